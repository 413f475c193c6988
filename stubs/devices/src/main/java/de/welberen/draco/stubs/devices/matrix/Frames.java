/*
 * Stand-in for the KVM matrix switch (no real device is needed): framing of the matrix protocol
 * as the Tera configuration tool writes and reads it in
 * de.welberen.draco.tera.datamodel.communication.nio (CommunicationBuilder, ResponseHandler,
 * TeraIOController). Replaces the device side of that exchange.
 *
 * Request:  1b <family> <command> [<size lo> <size hi> <body>]  - size counts the whole frame,
 *           and a request without body is sent as the three header bytes alone.
 * Replies:  06 (ack), 15 (nak), 07 (busy), or a data frame
 *           1b <response family> <command> <size lo> <size hi> <payload>.
 * All numbers are little-endian.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

final class Frames {

    static final int ESC = 0x1b;
    static final int ACK = 0x06;
    static final int NAK = 0x15;
    static final int BUSY = 0x07;

    /** Request families and the family byte of their replies (TeraControllerConstants). */
    static final int SYSTEM = 0x28;
    static final int SWITCH = 0x5b;
    static final int PIC = 0x3c;
    static final int IOCARD = 0x7b;
    static final int IOCARD_RSP = 0x7d;
    static final int BROADCAST = 0x2a;

    static final Charset CHARSET = Charset.forName("windows-1252");

    private Frames() {
    }

    static int responseFamily(final int family) {
        switch (family) {
            case SYSTEM: return 0x29;
            case SWITCH: return 0x5d;
            case PIC: return 0x3e;
            default: return IOCARD_RSP; // 0x7b and 0x7d both answer under 0x7d
        }
    }

    /** One received request. */
    record Request(int family, int command, byte[] body) {
        Reader reader() {
            return new Reader(body);
        }
    }

    /** Tells whether a request carries a body: TRUE, FALSE, or null when the command is unknown. */
    interface BodyRule {
        Boolean hasBody(int family, int command);
    }

    /**
     * Reads the next request, or returns null at the end of the stream. Bytes before an escape byte
     * are skipped. For unknown commands a size is read only if bytes follow the header at once.
     */
    static Request read(final InputStream in, final BodyRule rule) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != ESC);
        final int family = readByte(in);
        final int command = readByte(in);
        Boolean hasBody = rule.hasBody(family, command);
        if (hasBody == null) {
            hasBody = waitForMore(in);
        }
        if (!hasBody) {
            return new Request(family, command, new byte[0]);
        }
        final int size = readByte(in) | readByte(in) << 8;
        if (size < 5) {
            throw new IOException("invalid frame size " + size);
        }
        return new Request(family, command, in.readNBytes(size - 5));
    }

    private static boolean waitForMore(final InputStream in) throws IOException {
        for (int i = 0; i < 10 && in.available() < 2; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return in.available() >= 2;
    }

    private static int readByte(final InputStream in) throws IOException {
        final int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /** A data reply: 1b, response family, command, size (whole frame), payload. */
    static byte[] data(final int family, final int command, final byte[] payload) {
        final int size = 5 + payload.length;
        if (size > 0xffff) {
            throw new IllegalArgumentException("payload too large: " + payload.length);
        }
        final byte[] frame = new byte[size];
        frame[0] = ESC;
        frame[1] = (byte) responseFamily(family);
        frame[2] = (byte) command;
        frame[3] = (byte) size;
        frame[4] = (byte) (size >> 8);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        return frame;
    }

    static String hex(final byte[] bytes, final int max) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(max, bytes.length); i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        if (bytes.length > max) {
            sb.append("..");
        }
        return sb.toString();
    }

    static int u32(final byte[] a, final int off) {
        return (a[off] & 0xff) | (a[off + 1] & 0xff) << 8 | (a[off + 2] & 0xff) << 16 | (a[off + 3] & 0xff) << 24;
    }

    static void putU32(final byte[] a, final int off, final int v) {
        a[off] = (byte) v;
        a[off + 1] = (byte) (v >> 8);
        a[off + 2] = (byte) (v >> 16);
        a[off + 3] = (byte) (v >> 24);
    }

    /** The bytes of a zero-terminated text field, without the terminator. */
    static byte[] cstring(final byte[] a, final int off, final int max) {
        int end = off;
        while (end < off + max && end < a.length && a[end] != 0) {
            end++;
        }
        return Arrays.copyOfRange(a, off, end);
    }

    /** Little-endian reader over a request body. */
    static final class Reader {
        private final byte[] data;
        private int pos;

        Reader(final byte[] data) {
            this.data = data;
        }

        int u8() throws EOFException {
            need(1);
            return data[pos++] & 0xff;
        }

        int u16() throws EOFException {
            return u8() | u8() << 8;
        }

        int u32() throws EOFException {
            return u16() | u16() << 16;
        }

        byte[] bytes(final int n) throws EOFException {
            need(n);
            final byte[] r = Arrays.copyOfRange(data, pos, pos + n);
            pos += n;
            return r;
        }

        byte[] rest() {
            final byte[] r = Arrays.copyOfRange(data, pos, data.length);
            pos = data.length;
            return r;
        }

        int available() {
            return data.length - pos;
        }

        private void need(final int n) throws EOFException {
            if (pos + n > data.length) {
                throw new EOFException("request body too short");
            }
        }
    }

    /** Little-endian writer for reply payloads. */
    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer u8(final int v) {
            out.write(v);
            return this;
        }

        Writer u16(final int v) {
            return u8(v & 0xff).u8(v >> 8 & 0xff);
        }

        Writer u32(final int v) {
            return u16(v & 0xffff).u16(v >>> 16);
        }

        Writer bytes(final byte[] b) {
            out.writeBytes(b);
            return this;
        }

        /** A text field of exactly len bytes, zero padded. */
        Writer text(final String s, final int len) {
            return bytes(Arrays.copyOf(s.getBytes(CHARSET), len));
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }
}
