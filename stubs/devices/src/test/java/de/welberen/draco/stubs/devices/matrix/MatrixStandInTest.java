/*
 * Test of the KVM matrix stand-in (it replaces the matrix device for the Tera configuration tool):
 * request/reply round trips through a socket, with frames built here by hand from the tool's
 * framing (1b family command, size of the whole frame, little-endian body).
 */
package de.welberen.draco.stubs.devices.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatrixStandInTest {

    private DataInputStream in;
    private OutputStream out;

    @Test
    void configVersionFileUploadDownloadAndLogin(@TempDir final Path dir) throws Exception {
        final MatrixStandIn.Options o = options(dir);
        o.adminPassword = "secret";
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

    /**
     * A 4.4 file as the tool writes it (extender records 160 bytes, meta data 176) is activated;
     * switching then shows in the console's record and its port's output, the module list shows
     * the cpu (firmware of a TeraVersion, 30 characters without blank end) and service mode.
     */
    @Test
    void activatedFileKeepsSwitchingInRecordsAndPorts(@TempDir final Path dir) throws Exception {
        final int[] meta = {0x40004, 1556, 104, 1024, 1, 496, 1024, 1, 176, 2048, 2, 708, 256, 1, 8, 8192, 0,
            20, 2032, 0, 60, 32, 0, 312, 256, 0};
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (int v : meta) {
            file.writeBytes(le(v, 4));
        }
        file.writeBytes(new byte[1556]);
        file.writeBytes(join(le(0, 4), record(104, 32, 1001, 40, 1)));               // cpu 1001, extender 1
        file.writeBytes(join(le(0, 4), record(496, 40, 3001, 48, 2)));               // console 3001, extender 2
        file.writeBytes(join(le(0, 4), record(160, 24, 1, 0, 0), le(1, 4), record(160, 24, 2, 0, 0))); // ports 1, 2
        final byte[] user = record(708, 72, 0x80000000, 76, 0x20);
        System.arraycopy("admin".getBytes(StandardCharsets.US_ASCII), 0, user, 0, 5);
        file.writeBytes(join(le(0, 4), user));
        java.nio.file.Files.createDirectories(dir.resolve("config"));
        java.nio.file.Files.write(dir.resolve("config/config01.dtc"), file.toByteArray());

        final MatrixStandIn.Options o = options(dir);
        try (MatrixStandIn matrix = new MatrixStandIn(o); Socket s = new Socket("127.0.0.1", matrix.port())) {
            s.setSoTimeout(5000);
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            assertEquals(0x06, ack(0x7b, 0x47, join(le(5, 4), le(1, 4), le(0, 4))));   // activate config01
            assertEquals(0x06, ack(0x5b, 0x50, join(le(1001, 2), le(3001, 2))));       // SET_CPUCON
            byte[] data = exchange(0x28, 0x49, join(le(0, 2), le(1, 2)), 0x29);        // GET_CONDATA
            assertEquals(1001, (data[4 + 24] & 0xff) | (data[4 + 25] & 0xff) << 8);
            data = exchange(0x28, 0x45, join(le(1, 2), le(1, 2)), 0x29);               // port 2 (console)
            assertEquals(1, data[4 + 12]);

            assertEquals(0x06, ack(0x7b, 0x47, join(le(6, 4), le(255, 4), le(1, 4))));  // service mode on
            data = exchange(0x28, 0x4f, join(le(0, 2), le(2, 2)), 0x29);               // GET_MODLIST 0..1
            assertEquals(0x1f, data[4 + 8]);
            final String cpu = new String(data, 4 + 12, 30, StandardCharsets.US_ASCII);
            assertEquals("MATL080", cpu.substring(0, 10).strip());
            assertEquals(30, cpu.strip().length());
            assertEquals(8, data[4 + 44 + 4]);                                         // I/O board 1: 8 ports
        }
    }

    /**
     * Restart (all modules): syslog line and trap to the servers given with --syslog/--snmp-trap,
     * the ack, then no connections until it is back with the update file it was sent installed;
     * an IP extender answers the finder to port 5558; the SMTP receiver keeps a mail.
     */
    @Test
    void restartMonitoringUpdateIpExtenderAndMail(@TempDir final Path dir) throws Exception {
        try (DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                DatagramSocket traps = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            syslog.setSoTimeout(5000);
            traps.setSoTimeout(5000);
            final MatrixStandIn.Options o = options(dir);
            o.syslog = "127.0.0.1:" + syslog.getLocalPort();
            o.snmpTrap = "127.0.0.1:" + traps.getLocalPort();
            o.restartSeconds = 1;
            o.smtpPort = 0;
            try (MatrixStandIn matrix = new MatrixStandIn(o)) {
                assertTrue(receive(syslog).contains("SYSTEM - matrix started"));
                receive(traps); // cold start
                java.nio.file.Files.write(dir.resolve("update/MATLCPU.UPD"), join(new byte[5], "MATL080   CPU0F050600250601000".getBytes(StandardCharsets.US_ASCII)));
                try (Socket s = new Socket("127.0.0.1", matrix.port())) {
                    s.setSoTimeout(5000);
                    in = new DataInputStream(s.getInputStream());
                    out = s.getOutputStream();
                    assertEquals(0x06, ack(0x7b, 0x47, join(le(2, 4), le(255, 4), le(0, 4))));
                    assertEquals(-1, in.read()); // dropped
                }
                assertTrue(receive(syslog).endsWith("SYSTEM - restart"));
                try (Socket s = new Socket("127.0.0.1", matrix.port())) {
                    assertEquals(-1, s.getInputStream().read()); // restarting: closed at once
                }
                Thread.sleep(1500);
                try (Socket s = new Socket("127.0.0.1", matrix.port())) {
                    s.setSoTimeout(5000);
                    in = new DataInputStream(s.getInputStream());
                    out = s.getOutputStream();
                    final byte[] v = exchange(0x3c, 0x41, new byte[]{0, 0, 0}, 0x3e);
                    assertEquals("F050600", new String(v, 3 + 14, 7, StandardCharsets.US_ASCII));
                }
            }
        }
        try (DatagramSocket finder = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            finder.setSoTimeout(5000);
            try (IpExtenderStandIn ext = new IpExtenderStandIn(InetAddress.getLoopbackAddress(), InetAddress.getLoopbackAddress(), 0, 7, "EXT-7")) {
                // a unicast request (5 bytes) is answered to the asking port
                final byte[] req = {0x1b, 0x28, 0x79, 5, 0};
                finder.send(new DatagramPacket(req, req.length, InetAddress.getLoopbackAddress(), ext.port()));
                final DatagramPacket p = new DatagramPacket(new byte[256], 256);
                finder.receive(p);
                assertEquals(0x29, p.getData()[1]);
                assertEquals(7, p.getData()[5]);
                assertTrue(new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).contains("EXT-7"));
            }
        }
        try (SmtpStandIn smtp = new SmtpStandIn(InetAddress.getLoopbackAddress(), 0, dir);
                Socket s = new Socket("127.0.0.1", smtp.port())) {
            final java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            final OutputStream w = s.getOutputStream();
            r.readLine();
            for (String c : new String[]{"HELO t", "MAIL FROM:<a@b>", "RCPT TO:<c@d>", "DATA", "Subject: hi\r\n\r\nbody\r\n.", "QUIT"}) {
                w.write((c + "\r\n").getBytes(StandardCharsets.US_ASCII));
                w.flush();
                r.readLine();
            }
        }
        assertTrue(java.nio.file.Files.readString(dir.resolve("mail/001.eml")).contains("Subject: hi"));
    }

    private static String receive(final DatagramSocket socket) throws Exception {
        final DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        socket.receive(p);
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    }

    /** Plain port any free one, no TLS, FTP, SMTP. */
    static MatrixStandIn.Options options(final Path dir) {
        final MatrixStandIn.Options o = MatrixStandIn.Options.defaults();
        o.port = 0;
        o.tlsPort = 0;
        o.ftpPort = 0;
        o.smtpPort = 0;
        o.dataDir = dir;
        return o;
    }

    /** A zero record of a size with two little-endian ints set. */
    private static byte[] record(final int size, final int off1, final int v1, final int off2, final int v2) {
        final byte[] r = new byte[size];
        System.arraycopy(le(v1, 4), 0, r, off1, 4);
        if (off2 > 0) {
            System.arraycopy(le(v2, 4), 0, r, off2, 4);
        }
        return r;
    }

    /**
     * U-switch: an image the tool writes onto its drive replaces the module's file while the drive
     * restarts; CONFIG.TXT stays. PIC board: the S-record data of its emergency archive, sent as the
     * tool sends it, gives module 0 the new version.
     */
    @Test
    void uswitchUpdateAndPicBoard(@TempDir final Path dir) throws Exception {
        final Path hfw = dir.resolve("u.hfw");
        UswitchStandIn.writeHfw(hfw, UswitchStandIn.Type.U20, "B02.00");
        try (UswitchStandIn sw = new UswitchStandIn(dir.resolve("media/user/KMSWITCH"), UswitchStandIn.Type.U20, 0);
                ZipFile zip = new ZipFile(hfw.toFile())) {
            final Path drive = sw.drive();
            assertTrue(Files.readString(drive.resolve("HIDCPU1.BIN"), StandardCharsets.ISO_8859_1).startsWith("HIDCPU1  HID 1 B01.00 01.01.25"));
            Files.writeString(drive.resolve("CONFIG.TXT"), "#CFG\r\nMODE=1\r\n");
            Files.write(drive.resolve("HIDCPU1.pfw"), zip.getInputStream(zip.getEntry("HIDCPU1.pfw")).readAllBytes());
            for (int i = 0; i < 50 && (Files.exists(drive.resolve("HIDCPU1.pfw")) || !Files.isDirectory(drive)); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.readString(drive.resolve("HIDCPU1.BIN"), StandardCharsets.ISO_8859_1).startsWith("HIDCPU1  HID 1 B02.00"));
            assertTrue(Files.exists(drive.resolve("CONFIG.TXT")));
        }
        MatrixState.writeTfw(dir.resolve("pic.tfw"), "MATC");
        final String upd;
        try (ZipFile zip = new ZipFile(dir.resolve("pic.tfw").toFile())) {
            upd = new String(zip.getInputStream(zip.getEntry("MATCSNMP.UPD")).readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        final MatrixStandIn.Options o = options(dir);
        o.board = "MATC";
        try (MatrixStandIn matrix = new MatrixStandIn(o); Socket s = new Socket("127.0.0.1", matrix.port())) {
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            final byte[] image = new java.math.BigInteger(upd.substring(35 + 12, upd.length() - 3), 16).toByteArray();
            assertEquals(0x06, ack(0x3c, 0x42, new byte[3]));
            assertEquals(0x06, ack(0x3c, 0x43, join(new byte[3], le(0x50000, 4), le(image.length, 4), image)));
            assertEquals(0x06, ack(0x3c, 0x44, new byte[3]));
            // name, type, ports and the new version F010100 of the archive
            assertTrue(new String(exchange(0x3c, 0x41, new byte[3], 0x3e), StandardCharsets.ISO_8859_1).startsWith(upd.substring(5, 26), 3));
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
