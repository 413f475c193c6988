/*
 * Test of the KVM matrix stand-in (it replaces the matrix device for the Tera configuration tool):
 * request/reply round trips through a socket, with frames built here by hand from the tool's
 * framing (1b family command, size of the whole frame, little-endian body).
 */
package de.welberen.draco.stubs.devices.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatrixStandInTest {

    private DataInputStream in;
    private OutputStream out;

    @Test
    void configVersionFileUploadDownloadAndLogin(@TempDir final Path dir) throws Exception {
        final MatrixStandIn.Options o = new MatrixStandIn.Options("127.0.0.1", 0, 0, 0, 0, null, 5556, dir, "secret", null);
        try (MatrixStandIn matrix = new MatrixStandIn(o); Socket s = new Socket("127.0.0.1", matrix.port())) {
            s.setSoTimeout(5000);
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();

            // GET_CFGDATA offset 0, count 80: echo of offset and count, then the version word
            byte[] data = exchange(0x28, 0x41, join(le(0, 4), le(80, 4)), 0x29);
            assertEquals(8 + 80, data.length);
            assertEquals(80, data[4]);
            assertEquals(0x00050005, (data[8] & 0xff) | (data[9] & 0xff) << 8 | (data[10] & 0xff) << 16);

            // upload a file the way FileTransfer.write does, then read it back
            final byte[] file = "some configuration bytes".getBytes(StandardCharsets.US_ASCII);
            final byte[] name = "config/config01.dtc".getBytes(StandardCharsets.US_ASCII);
            assertEquals(0x06, ack(0x3c, 0x4a, join(new byte[]{0}, le(4, 2), name)));
            assertEquals(0x06, ack(0x3c, 0x4c, join(new byte[]{0}, le(file.length, 2), file)));
            assertEquals(0x06, ack(0x3c, 0x4d, new byte[]{0}));
            assertEquals(0x06, ack(0x3c, 0x4a, join(new byte[]{0}, le(3, 2), name)));
            data = exchange(0x3c, 0x4b, join(new byte[]{0}, le(2048, 2)), 0x3e);
            assertEquals(file.length, (data[1] & 0xff) | (data[2] & 0xff) << 8);
            assertArrayEquals(file, Arrays.copyOfRange(data, 3, data.length));

            // GET_ACCESS: the administrator's rights for the right password, none for a wrong one
            assertArrayEquals(new byte[]{0x20}, exchange(0x28, 0x6f, access("admin", "secret"), 0x29));
            assertArrayEquals(new byte[]{0}, exchange(0x28, 0x6f, access("admin", "wrong"), 0x29));
        }
    }

    /** Sends a request and returns the payload of the data frame that answers it. */
    private byte[] exchange(final int family, final int command, final byte[] body, final int replyFamily) throws Exception {
        send(family, command, body);
        final byte[] header = new byte[5];
        in.readFully(header);
        assertArrayEquals(new byte[]{0x1b, (byte) replyFamily, (byte) command}, Arrays.copyOf(header, 3));
        final byte[] payload = new byte[((header[3] & 0xff) | (header[4] & 0xff) << 8) - 5];
        in.readFully(payload);
        return payload;
    }

    private int ack(final int family, final int command, final byte[] body) throws Exception {
        send(family, command, body);
        return in.read();
    }

    private void send(final int family, final int command, final byte[] body) throws Exception {
        final int size = 5 + body.length;
        out.write(join(new byte[]{0x1b, (byte) family, (byte) command, (byte) size, (byte) (size >> 8)}, body));
        out.flush();
    }

    /** User and password as bit planes: bit i of each character in byte i, 8 characters a plane. */
    private static byte[] access(final String user, final String pwd) {
        final byte[] a = new byte[64];
        final byte[][] texts = {user.getBytes(StandardCharsets.US_ASCII), pwd.getBytes(StandardCharsets.US_ASCII)};
        for (int t = 0; t < 2; t++) {
            for (int c = 0; c < texts[t].length; c++) {
                final int plane = 4 * t + c / 8;
                for (int bit = 0; bit < 8; bit++) {
                    a[(c % 8) * 8 + bit] |= (byte) ((texts[t][c] >> bit & 1) << plane);
                }
            }
        }
        return a;
    }

    private static byte[] le(final int v, final int n) {
        final byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v >> 8 * i);
        }
        return b;
    }

    private static byte[] join(final byte[]... parts) {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.writeBytes(p);
        }
        return b.toByteArray();
    }
}
