/*
 * Runs BasicTeraController against a loopback server that plays the matrix, to pin down how
 * requests are framed and how ack, nak, busy and data replies are read. The Device thread accepts
 * one connection, answers each framed request with its next canned reply and records every
 * request. The tests compare those requests byte for byte after disconnecting.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Tera nio protocol as the controller speaks it to a matrix (here a loopback socket): a
 * request is {@code 1b <family> <cmd>}, a 16-bit little-endian size counting the whole frame, then
 * the body; a reply is 06 (ack), 15 (nak), 07 (busy) or a frame {@code 1b <reply family> <cmd>
 * <size> <data>}.
 */
class BasicTeraControllerFramingTest {

    /** Answers each request with the next reply and keeps the requests it received. */
    private static final class Device extends Thread {
        final ServerSocket server;
        final byte[][] replies;
        /**
         * The device thread fills this under the list's lock; the tests read it after disconnect.
         */
        final List<byte[]> requests = new ArrayList<>();

        Device(final byte[]... replies) throws IOException {
            // Port 0 picks a free port, and a backlog of 1 is enough for the single connection the
            // controller opens.
            this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            this.replies = replies;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try (Socket socket = server.accept()) {
                final DataInputStream in = new DataInputStream(socket.getInputStream());
                final OutputStream out = socket.getOutputStream();
                for (byte[] reply : replies) {
                    final byte[] head = new byte[5];
                    in.readFully(head);
                    // The size in bytes 3 and 4 is little-endian and counts the whole frame, so
                    // the copy keeps the 5-byte head and makes room for the body; for example 34
                    // 01 gives 0x0134 = 308.
                    final byte[] frame = Arrays.copyOf(head, (head[3] & 0xff) | (head[4] & 0xff) << 8);
                    in.readFully(frame, 5, frame.length - 5);
                    synchronized (requests) {
                        requests.add(frame);
                    }
                    out.write(reply);
                    out.flush();
                }
                in.read();   // hold the connection until the controller closes it
            } catch (IOException ex) {
                // the test fails on the controller's side
            }
        }
    }

    private static BasicTeraController connect(final Device device) throws Exception {
        final BasicTeraController controller = new BasicTeraController();
        controller.setCharset(StandardCharsets.ISO_8859_1);
        controller.setConnection(1, "127.0.0.1:" + device.server.getLocalPort());
        controller.ensureConnection(1);
        return controller;
    }

    @Test
    void buildsFramesAndReadsAckAndDataReplies() throws Exception {
        final byte[] data = new byte[300];
        // Only the last byte is set, so comparing the recorded write also catches a body that was
        // cut short or shifted.
        data[299] = 0x42;
        // The second reply is a data frame: family 3e, cmd 4b, size 12 = 5 head bytes + 3 bytes
        // (7, count 04 00) + 4 data bytes.
        final Device device = new Device(new byte[]{0x06},
                new byte[]{0x1b, 0x3e, 0x4b, 12, 0, 0x07, 4, 0, (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef});
        final BasicTeraController controller = connect(device);
        try {
            controller.setFileWrite((byte) 7, data);
            assertArrayEquals(new byte[]{(byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef},
                    controller.getFileRead((byte) 7, 4));
        } finally {
            controller.disconnect(1);
        }

        final byte[] write = device.requests.get(0);
        // 308 = 5 head bytes + 3 body bytes (level 7, length 300 as 2c 01) + 300 data bytes.
        assertEquals(308, write.length);
        final ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0x1b, 0x3c, 0x4c, 0x34, 0x01, 7, 0x2c, 0x01});
        expected.write(data);
        assertArrayEquals(expected.toByteArray(), write);
        // The read request carries level 7 and the count 4 as 04 00, which makes a frame of 8
        // bytes.
        assertArrayEquals(new byte[]{0x1b, 0x3c, 0x4b, 8, 0, 7, 4, 0}, device.requests.get(1));
    }

    @Test
    void nakAndBusyRepliesFailTheRequest() throws Exception {
        final Device device = new Device(new byte[]{0x15}, new byte[]{0x07});
        final BasicTeraController controller = connect(device);
        try {
            final UnexpectedResponseException nak = assertThrows(UnexpectedResponseException.class,
                    () -> controller.setFileClose((byte) 7));
            // The nak byte 0x15 is kept on the exception.
            assertEquals(0x15, nak.getUnexpectedByte());
            // The device's second reply, 0x07, comes back as a BusyException.
            assertThrows(BusyException.class, () -> controller.setFileClose((byte) 7));
        } finally {
            controller.disconnect(1);
        }
        // Only the first request is checked: a close is the 5 head bytes plus the level, 6 bytes
        // in all.
        assertArrayEquals(new byte[]{0x1b, 0x3c, 0x4d, 6, 0, 7}, device.requests.get(0));
    }

    @Test
    void aFrameWithLengthZeroIsDroppedAndTheNextReplyIsRead() throws Exception {
        final Device device = new Device(new byte[]{0x1b, 0x3e, 0x4d, 0, 0}, new byte[]{0x06});
        final BasicTeraController controller = connect(device);
        try {
            // A reply frame of size 0 is reported as a connection error and is not taken as the
            // answer.
            assertThrows(DeviceConnectionException.class, () -> controller.setFileClose((byte) 7));
            // The connection stays usable afterwards: the second close reads the ack that the
            // device sends for it.
            controller.setFileClose((byte) 7);
        } finally {
            controller.disconnect(1);
        }
    }
}
