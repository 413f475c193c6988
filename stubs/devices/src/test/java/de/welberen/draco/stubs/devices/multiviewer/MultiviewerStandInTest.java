/*
 * Test of the multiviewer stand-in (it replaces the multiviewer device for the Multiviewer
 * configuration tool): request/reply round trips through a loopback socket, with frames built here
 * from the tool's framing (ESC, group, command, size of the whole frame, little-endian body).
 */
package de.welberen.draco.stubs.devices.multiviewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiviewerStandInTest {

    private DataInputStream in;
    private OutputStream out;

    @Test
    void loginConfigurationFilesAndActivation(@TempDir final Path dir) throws Exception {
        final MultiviewerStandIn.Options o = new MultiviewerStandIn.Options("127.0.0.1", 0, 0, "239.255.70.56", dir, "secret", 1, 1);
        try (MultiviewerStandIn mv = new MultiviewerStandIn(o); Socket s = new Socket("127.0.0.1", mv.port())) {
            s.setSoTimeout(5000);
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();

            // GET_ACCESS: administrator rights for the right password, none for a wrong one
            assertArrayEquals(new byte[]{0x20}, exchange(0x28, 0x6f, access("admin", "secret")));
            assertArrayEquals(new byte[]{0}, exchange(0x28, 0x6f, access("admin", "wrong")));

            // GET_CFGDATA echoes offset and count; the first word is the version V01.08
            byte[] data = exchange(0x28, 0x41, le(0, 48));
            assertEquals(8 + 48, data.length);
            assertEquals(0x10008, le(data).getInt(8));
            // out of range is refused
            assertEquals(0x15, ack(0x28, 0x41, le(5980, 100)));

            // SET_SYSDATA keeps the system data; GET_SYSDATA gives it back
            final byte[] sys = exchange(0x28, 0x43, new byte[0]);
            sys[4] = 'X';
            assertEquals(0x06, ack(0x28, 0x44, sys));
            assertArrayEquals(sys, exchange(0x28, 0x43, new byte[0]));

            // a configuration file written the way FileTransfer.write does, then activated
            final byte[] file = MultiviewerState.toFile(mv.state().image());
            final byte[] name = "config/config02.dmc".getBytes(StandardCharsets.ISO_8859_1);
            assertEquals(0x06, ack(0x3c, 0x4a, join(new byte[]{0, 4, 0}, name)));
            assertEquals(0x06, ack(0x3c, 0x4c, join(new byte[]{0, (byte) file.length, (byte) (file.length >> 8)}, file)));
            assertEquals(0x06, ack(0x3c, 0x4d, new byte[]{0}));
            data = exchange(0x3c, 0x4b, new byte[]{0, 0, 8});
            assertEquals(0x15, data[0], "no file open for reading");
            assertEquals(0x06, ack(0x3c, 0x4a, join(new byte[]{0, 3, 0}, name)));
            data = exchange(0x3c, 0x4b, new byte[]{0, 0, 8});
            assertArrayEquals(Arrays.copyOf(file, 2048), Arrays.copyOfRange(data, 3, data.length));
            // no configuration number 9: refused
            assertEquals(0x15, ack(0x7b, 0x47, join(le(5, 9), le(0, 0))));
            // SET_CMD activate configuration 2: acknowledged, then the device restarts
            assertEquals(0x06, ack(0x7b, 0x47, join(le(5, 2), le(0, 0))));
            assertThrows(IOException.class, () -> in.readByte());
        }
    }

    @Test
    void clockSwitchingAndStatus(@TempDir final Path dir) throws Exception {
        final MultiviewerStandIn.Options o = new MultiviewerStandIn.Options("127.0.0.1", 0, 0, "239.255.70.56", dir, "admin", 1, 1);
        try (MultiviewerStandIn mv = new MultiviewerStandIn(o); Socket s = new Socket("127.0.0.1", mv.port())) {
            s.setSoTimeout(5000);
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            // SET_TIME in BCD (seconds first), GET_TIME gives the same clock back
            assertEquals(0x06, ack(0x28, 0x54, new byte[]{0x00, 0x30, 0x12, 0x03, 0x24, 0x12, 0x25}));
            final byte[] t = exchange(0x28, 0x53, new byte[0]);
            assertArrayEquals(new byte[]{0x30, 0x12, 0x03, 0x24, 0x12, 0x25}, Arrays.copyOfRange(t, 1, 7));
            // display mode quad split and input 3 full screen on output 2 show in the status words
            assertEquals(0x06, ack(0x5b, 0x46, new byte[]{3, 0}));
            assertEquals(0x06, ack(0x5b, 0x50, new byte[]{3, 0, 2, 0}));
            final ByteBuffer status = le(exchange(0x5b, 0x7a, new byte[0]));
            assertEquals(3, status.getInt(0) >>> 28);
            assertEquals(1 << (24 + 4 + 2), status.getInt(4) & 1 << (24 + 4 + 2));
        }
    }

    @Test
    void slotsFirmwareRecordsAndSyslog(@TempDir final Path dir) throws Exception {
        final MultiviewerStandIn.Options o = new MultiviewerStandIn.Options("127.0.0.1", 0, 0, "239.255.70.56", dir, "admin", 1, 1);
        try (MultiviewerStandIn mv = new MultiviewerStandIn(o); Socket s = new Socket("127.0.0.1", mv.port());
                DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            s.setSoTimeout(5000);
            syslog.setSoTimeout(5000);
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            // all eight configuration slots are there from the start (Save status fetches them)
            assertNotNull(mv.state().readFile("config/config08.dmc"));
            // an IO firmware: opened for processor 1_0_2, its records written with level 3 = 0,
            // the version text inside the image becomes the module's version
            final byte[] image = Arrays.copyOf("HIDCON HID 4 1.10 01.03.24".getBytes(StandardCharsets.ISO_8859_1), 64);
            assertEquals(0x06, ack(0x3c, 0x42, new byte[]{1, 0, 2}));
            assertEquals(0x06, ack(0x3c, 0x43, join(new byte[]{1, 0, 0}, le(0x50000, 64), image)));
            assertEquals(0x06, ack(0x3c, 0x44, new byte[]{1, 0, 2}));
            assertEquals("HIDCON HID 4 1.10 01.03.24", new String(exchange(0x3c, 0x41, new byte[]{1, 0, 2}), 3, 26, StandardCharsets.ISO_8859_1));
            // syslog server 1 enabled for info at the test's port: the requests arrive there
            final byte[] sys = exchange(0x28, 0x43, new byte[0]);
            le(sys).putInt(300, 0x40).putInt(304, 1).putInt(316, 127).putInt(320, syslog.getLocalPort()).putInt(328, 2);
            assertEquals(0x06, ack(0x28, 0x44, sys));
            exchange(0x5b, 0x7a, new byte[0]);
            final DatagramPacket p = new DatagramPacket(new byte[512], 512);
            syslog.receive(p);
            final String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            assertTrue(msg.startsWith("<6>1 ") && msg.contains(" MV-STANDIN multiviewer - - - "), msg);
        }
    }

    private byte[] exchange(final int group, final int command, final byte[] body) throws IOException {
        out.write(MultiviewerProtocol.frame(group, command, body));
        final int first = in.readUnsignedByte();
        if (first != 0x1b) {
            return new byte[]{(byte) first};
        }
        in.readUnsignedByte();
        in.readUnsignedByte();
        final int size = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        final byte[] payload = new byte[size - 5];
        in.readFully(payload);
        return payload;
    }

    private int ack(final int group, final int command, final byte[] body) throws IOException {
        out.write(MultiviewerProtocol.frame(group, command, body));
        return in.readUnsignedByte();
    }

    /** The tool's login encoding: 8 bit planes, user in planes 0-3, password in planes 4-7. */
    private static byte[] access(final String user, final String pwd) {
        final byte[] a = new byte[32];
        for (String[] p : new String[][]{{user, "0"}, {pwd, "4"}}) {
            for (int idx = 0; idx < p[0].length(); idx++) {
                for (int i = 0; i < 8; i++) {
                    if ((p[0].charAt(idx) >> i & 1) != 0) {
                        a[(idx % 4) * 8 + i] |= 1 << (Integer.parseInt(p[1]) + idx / 4);
                    }
                }
            }
        }
        return a;
    }

    private static byte[] le(final int a, final int b) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(a).putInt(b).array();
    }

    private static ByteBuffer le(final byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] join(final byte[]... parts) {
        return MultiviewerProtocol.join(parts);
    }
}
