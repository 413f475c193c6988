package de.welberen.draco.stubs.devices.major;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The major stand-in keeps what the tool sends: switching shows up in the matrix it reports, an
 * activated configuration replaces config.sys at the restart, logins are checked against the
 * active configuration, and unknown requests are refused.
 */
class MajorStandInTest {

    @TempDir
    Path dir;

    private static byte[] request(final Socket s, final int answerLength, final int... payload) throws Exception {
        s.setSoTimeout(5000);
        final OutputStream out = s.getOutputStream();
        out.write(2);
        for (int b : payload) {
            out.write(b);
        }
        out.write(3);
        return s.getInputStream().readNBytes(answerLength);
    }

    @Test
    void switchingIsKeptAndReported() throws Exception {
        try (MajorStandIn unit = new MajorStandIn(new MajorStandIn.Options("127.0.0.1", 0, -1, dir, "pw"));
                Socket s = new Socket(InetAddress.getLoopbackAddress(), unit.port())) {
            assertArrayEquals(new byte[]{6}, request(s, 1, 0x4f, 0x82, 0x85));   // console 2 <-> CPU 5
            assertArrayEquals(new byte[]{6}, request(s, 1, 0x47, 0x81, 0x83));   // console 1 shows CPU 3
            final byte[] m = request(s, 51, 0x53);
            assertEquals(0x53, m[1]);
            assertEquals(0x83, 0xff & m[2]);
            assertEquals(0x85, 0xff & m[3]);
            assertEquals(0x82, 0xff & m[2 + 16 + 4]);
            assertEquals(0x80, 0xff & m[2 + 16 + 2]);
            assertArrayEquals(new byte[]{0x15}, request(s, 1, 0x7f));
        }
    }

    @Test
    void activatedConfigurationBecomesActiveAtRestart() throws Exception {
        try (MajorStandIn unit = new MajorStandIn(new MajorStandIn.Options("127.0.0.1", 0, -1, dir, "pw"))) {
            final byte[] other = SysFile.factory("secret", new byte[]{127, 0, 0, 1});
            Files.write(dir.resolve("config02.sys"), other);
            final MajorState state = new MajorState(dir, "pw", new byte[]{127, 0, 0, 1});
            assertEquals(SysFile.ALL_RIGHTS, state.rightsOf("admin", "pw"));
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), unit.port())) {
                assertArrayEquals(new byte[]{6}, request(s, 1, 0x67, 0x8c, 0x82));
                request(s, 0, 0x46, 0x8c);
                assertEquals(-1, s.getInputStream().read(), "the restart drops the connection");
            }
            assertArrayEquals(other, Files.readAllBytes(dir.resolve("config.sys")));
            assertEquals(-1, state.rightsOf("admin", "pw"));
            assertEquals(SysFile.ALL_RIGHTS, state.rightsOf("admin", "secret"));
        }
    }

    @Test
    void firmwareVersionsAndUploadedLines() throws Exception {
        try (MajorStandIn unit = new MajorStandIn(new MajorStandIn.Options("127.0.0.1", 0, -1, dir, "pw"));
                Socket s = new Socket(InetAddress.getLoopbackAddress(), unit.port())) {
            final byte[] line = request(s, 32, 0x40, 0x8c);
            assertEquals("\u0002@DRACOSW CPU 1 F04.10 15.06.09\u0003", new String(line, StandardCharsets.ISO_8859_1));
            assertArrayEquals(new byte[]{6}, request(s, 1, 0x42, 0x81));
            assertArrayEquals(new byte[]{6}, request(s, 1, 0x43, 0x81, ':', '0', '1'));
            assertArrayEquals(new byte[]{6}, request(s, 1, 0x45, 0x81));
            assertEquals(":01", Files.readString(dir.resolve("firmware-00.upd")).trim());
        }
    }
}
