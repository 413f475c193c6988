/*
 * Stand-in for the devices of the ConApp GUI (part 008): the byte layout both of its device
 * stand-ins share. Replaces the framing of the matrix gateways and of the DracoCon backend as the
 * GUI's CommunicationBuilder, CfgReader and CfgWriter read and write it: ESC (27), a server byte
 * (request or response), the request byte, then - when a body follows - the frame length (header
 * included) as 2 bytes little endian and the body. Numbers are little endian, strings fixed-width,
 * zero-filled and followed by a number of padding bytes.
 */
package de.welberen.draco.stubs.devices.conapp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

final class Frames {

    static final int ESC = 27;
    static final int ACK = 6;
    static final int NAK = 21;

    /** Gateway requests: the GUI sends with 123 and reads answers with 125. */
    static final int GATEWAY_REQUEST = 123;
    static final int GATEWAY_RESPONSE = 125;
    static final int GET_IPGATEWAY = 0x52;
    static final int SET_IPGATEWAY_CHANNEL = 0x53;

    /** Requests to the extender (here: the DracoCon backend), 60 out and 62 back. */
    static final int PIC_REQUEST = 60;
    static final int PIC_RESPONSE = 62;
    static final int GET_UPDATEREAD = 0x54;

    /** The finder record's text is read as windows-1252. */
    static final Charset TEXT = Charset.forName("windows-1252");

    private Frames() {
    }

    /** A frame with a body: header, length of the whole frame, body. */
    static byte[] frame(final int server, final int request, final byte[] body) {
        final Builder b = new Builder();
        b.u8(ESC).u8(server).u8(request).u16(5 + body.length).bytes(body);
        return b.toByteArray();
    }

    /** Reads a frame; null when it is none (too short, no ESC, length beyond the data). */
    static Frame parse(final byte[] data, final int length) {
        if (length < 3 || (data[0] & 0xff) != ESC) {
            return null;
        }
        final int server = data[1] & 0xff;
        final int request = data[2] & 0xff;
        if (length < 5) {
            return new Frame(server, request, new byte[0]);
        }
        final int size = u16(data, 3);
        if (size < 5 || size > length) {
            return null;
        }
        final byte[] body = new byte[size - 5];
        System.arraycopy(data, 5, body, 0, body.length);
        return new Frame(server, request, body);
    }

    static int u16(final byte[] b, final int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    static int i32(final byte[] b, final int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** A fixed-width string: up to the first zero byte within count bytes. */
    static String string(final byte[] b, final int off, final int count) {
        int end = off;
        while (end < off + count && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, TEXT);
    }

    record Frame(int server, int request, byte[] body) {
    }

    /** Little-endian writer in the order the GUI's CfgReader reads. */
    static final class Builder {

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Builder u8(final int v) {
            out.write(v & 0xff);
            return this;
        }

        Builder u16(final int v) {
            return u8(v).u8(v >> 8);
        }

        Builder i32(final int v) {
            return u8(v).u8(v >> 8).u8(v >> 16).u8(v >> 24);
        }

        Builder bytes(final byte[] v) {
            out.writeBytes(v);
            return this;
        }

        /** count bytes of text (cut or zero-filled), then pad zero bytes. */
        Builder string(final String s, final int count, final int pad) {
            final byte[] t = s.getBytes(TEXT);
            for (int i = 0; i < count + pad; i++) {
                out.write(i < count && i < t.length ? t[i] : 0);
            }
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
