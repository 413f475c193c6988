/*
 * Runs the Major switch data model against a fake unit on a loopback socket and checks both the
 * requests it sends and the state it builds from the replies. Setup opens a server on a free port
 * and starts a daemon thread that frames each request between STX and ETX, records its payload as
 * lowercase hex and writes a canned reply. It then connects the model's controller to that port.
 * Each test drives one job and compares the recorded hex with the expected sequence; the refuse
 * flag turns every reply into a NAK.
 */
package de.welberen.draco.major.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.MajorConstants.FileVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The switch jobs of the Major tool through MajorSwitchDataModel against a unit on a loopback
 * port this test opens, which answers as the tool's TelegrammBuilder expects (ACK, or STX, the
 * command, data, ETX) and records every request: Connect with login, Disconnect, status Reload
 * (matrix download), switching, Reset, Restart, activating a configuration, Load firmware status
 * from the switch, Update firmware of a module from its update file, and a refused request.
 */
class MajorDeviceJobsTest {

    private ServerSocket server;
    /**
     * The server thread appends and the test thread reads, hence a list safe for concurrent use.
     * Entries are payload hex such as "53" or "408c", without the framing bytes.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Set by the test thread and read by the server thread on each request; volatile keeps the
     * change visible across threads.
     */
    private volatile boolean refuse;
    private MajorSwitchDataModel model;

    @BeforeEach
    void startUnit() throws Exception {
        // Port 0 lets the system pick a free port, so runs do not collide on a fixed one; the
        // loopback address keeps the unit local.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final Thread t = new Thread(this::serve);
        // Daemon, so the accept loop never keeps the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        model = new MajorSwitchDataModel();
        // the tool always adds port 5555 to the host; the test points the controller at its own port
        model.getController().setConnection(model.getIdentifier(), "127.0.0.1:" + server.getLocalPort());
        // Connects during setup, so every test starts with the link open and connectAndDisconnect
        // can assert isConnected at once.
        model.getController().ensureConnection(model.getIdentifier());
    }

    @AfterEach
    void stopUnit() throws IOException {
        // The model is closed before the server, so the server thread sees end of stream, leaves
        // its read loop and then finds the server closed.
        model.closeConnection();
        server.close();
    }

    /**
     * Serves one connection at a time until the server is closed; a read error ends only the
     * current connection.
     */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                final InputStream in = s.getInputStream();
                final OutputStream out = s.getOutputStream();
                ByteArrayOutputStream req = null;
                // Reads byte by byte until the client closes. Bytes outside a frame are dropped,
                // and an STX discards any unfinished frame.
                for (int b; (b = in.read()) >= 0;) {
                    if (b == 2) {
                        req = new ByteArrayOutputStream();
                    } else if (b == 3 && req != null) {
                        // The reply is written only once ETX arrives, so the model gets it after
                        // its whole request.
                        out.write(answer(req.toByteArray()));
                        req = null;
                    } else if (req != null) {
                        req.write(b);
                    }
                }
            } catch (IOException ex) {
                // closed
            }
        }
    }

    /**
     * Records the request and picks the reply by its first payload byte. An empty reply means the
     * request gets no answer at all.
     */
    private byte[] answer(final byte[] p) {
        final StringBuilder sb = new StringBuilder();
        for (byte b : p) {
            sb.append(String.format("%02x", b));
        }
        requests.add(sb.toString());
        final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // A refused request gets a single NAK, whatever it asked for.
        if (refuse) {
            reply.write(0x15);
        } else if (p[0] == 0x53) {
            reply.writeBytes(new byte[]{2, 0x53});
            for (int i = 0; i < SwitchMatrixData.MATRIX_SIZE; i++) {
                // Every byte carries 0x80. Byte 1 is 0x85, so console 2 shows CPU 5, and byte 20
                // (16 + 4) is 0x82, so CPU 5 is driven by console 2. Console 1 stays at 0x80,
                // which the reload test reads back as output 0.
                reply.write(i == 1 ? 0x85 : i == 16 + 4 ? 0x82 : 0x80);
            }
            reply.write(3);
        } else if (p[0] == 0x40) {
            reply.writeBytes(new byte[]{2, 0x40});
            // The module number in the text is the address less 0x81, so request 408c reports
            // module 11 and firmware entry i carries the word i.
            reply.writeBytes(("DRACOSW CPU " + ((p[1] & 0xff) - 0x81) + " F04.10 15.06.09").getBytes(StandardCharsets.ISO_8859_1));
            reply.write(3);
        } else if (p[0] != 0x46 || (p[1] & 0xff) != 0x8c) {
            reply.write(6);
        }
        return reply.toByteArray();
    }

    @Test
    void connectAndDisconnect() throws Exception {
        assertTrue(model.isConnected());
        // the login is checked against the users of the configuration read from the switch
        model.initWithDefaults();
        assertTrue(model.login("admin", "admin") != 0);
        // A wrong password surfaces as a ConfigException with error -12.
        assertEquals(-12, assertThrows(ConfigException.class, () -> model.login("admin", "wrong")).getError());
        model.closeConnection();
        assertFalse(model.isConnected());
        assertFalse(model.getSwitchMatrixData().isValid());
    }

    @Test
    void reloadDownloadsTheMatrixIntoTheConfiguration() throws Exception {
        model.getSwitchMatrixData().downloadMatrix();
        // One download is exactly one 0x53 request.
        assertEquals(List.of("53"), requests);
        // getCPU(4, 1) counts from zero: CPU 5 and console 2, matching byte 20 of the canned
        // matrix. Output 1 = 5 is console 2 showing CPU 5.
        assertEquals(SwitchMatrixData.MONITOR | SwitchMatrixData.K_M, model.getSwitchMatrixData().getCPU(4, 1));
        assertEquals(5, model.getConfigData().getSysConfigData().getSysApData().getOutput(1));
        assertEquals(0, model.getConfigData().getSysConfigData().getSysApData().getOutput(0));
    }

    @Test
    void switchingSendsVideoAndKeyboardChannels() throws Exception {
        model.getSwitchMatrixData().downloadMatrix();
        requests.clear();
        // Switching console 1 to CPU 3 sends three requests and updates output 0 to 3 locally,
        // without a new download.
        model.getSwitchMatrixData().sendElement(2, 0, (byte) (SwitchMatrixData.MONITOR | SwitchMatrixData.K_M), true);
        assertEquals(List.of("4881", "478183", "4b8381"), requests);
        assertEquals(3, model.getConfigData().getSysConfigData().getSysApData().getOutput(0));
    }

    @Test
    void resetClearsAndReloadsTheMatrix() throws Exception {
        model.getSwitchMatrixData().resetMatrix();
        // Reset sends 0x52 and is followed by a download, so the matrix is valid again afterwards.
        assertEquals(List.of("52", "53"), requests);
        assertTrue(model.getSwitchMatrixData().isValid());
    }

    @Test
    void restartAndActivateAddressTheCpuBoard() throws Exception {
        model.activateConfig(1);
        model.restart();
        // a restart is not acknowledged, so the request is awaited on the unit's side
        for (int i = 0; i < 100 && requests.size() < 2; i++) {
            Thread.sleep(10);
        }
        // Activate sends 0x67 to address 0x8c followed by 81 for configuration 1; restart sends
        // 0x46 to the same address.
        assertEquals(List.of("678c81", "468c"), requests);
    }

    @Test
    void firmwareStatusIsReadFromAllModules() throws Exception {
        model.getFirmwareData().downloadFirmware();
        // One status request per firmware entry. Entry 11 goes to address 0x8c, so the addresses
        // run from 0x81 upward.
        assertEquals(FirmwareData.FIRMWARE_ENTRIES, requests.size());
        assertEquals("408c", requests.get(11));
        // Word 2 of entry 7 is the module number the unit wrote into its text.
        assertEquals("7", model.getFirmwareData().getFirmWord(7, 2));
        assertTrue(model.getFirmwareData().isFirmAllowed(11));
        // Reading the firmware status also sets the configuration's file version.
        assertEquals(FileVersion.SYS_37, model.getConfigData().getFileVersion());
    }

    /** An update file: eight little endian header words (version, date, block size) and hex records. */
    private static byte[] updateFile(final int version) {
        // 32 header bytes for the eight ints, then room for the text records; the two bytes the
        // records leave unfilled stay zero.
        final ByteBuffer b = ByteBuffer.allocate(32 + 60).order(ByteOrder.LITTLE_ENDIAN);
        // Words in order: 0, the version, the date value, three zeros, block size 16 and 0. The
        // version's high half is the major and its low half the minor number, so 0x00040006 reads
        // as F04.06.
        b.putInt(0).putInt(version).putInt(1267444800).putInt(0).putInt(0).putInt(0).putInt(16).putInt(0);
        // Two Intel HEX records: one data record of 16 bytes at 0x1000, then the end record.
        return b.put(":10100000000102030405060708090A0B0C0D0E0F68\r\n:00000001FF\r\n".getBytes(StandardCharsets.ISO_8859_1)).array();
    }

    @Test
    void firmwareUpdateSendsTheMatchingFileToItsModule(@TempDir final Path dir) throws Exception {
        final FirmwareData firmware = model.getFirmwareData();
        firmware.downloadFirmware();
        firmware.setDirectory(dir.toFile());
        Files.write(dir.resolve("matrix.upd"), updateFile(0x00030006));
        // The unit reports F04.10 for every module, so a file with major version 3 does not match
        // module 10.
        assertFalse(firmware.getFirmwareInformation(10, new boolean[2], new boolean[2], new int[2]).isCompatible(),
                "an F03 file does not fit the F04 matrix module");
        Files.write(dir.resolve("matrix.upd"), updateFile(0x00040006));
        assertEquals("F04.06", firmware.getFirmwareInformation(10, new boolean[2], new boolean[2], new int[2]).getVersion());
        requests.clear();
        assertTrue(firmware.updateFirmware(10, new ProgressBar()));
        // Module 10 is addressed as 0x8b, that is 10 + 0x81.
        assertEquals("428b", requests.get(0));
        // 3a3130 are the ASCII codes of ":10", the start of the data record.
        assertTrue(requests.get(1).startsWith("438b3a3130"), "the record goes out as text");
        // Three closing requests follow the records, and each is acknowledged.
        assertEquals(List.of("448b", "458b", "468b"), requests.subList(2, requests.size()));
    }

    @Test
    void aFlashFileOfOneFullPacketSendsEachLineOnce(@TempDir final Path dir) throws Exception {
        final FirmwareData firmware = model.getFirmwareData();
        firmware.downloadFirmware();
        firmware.setDirectory(dir.toFile());
        final StringBuilder flash = new StringBuilder();
        for (int i = 10; i < 30; i++) {
            // Twenty S1 lines that differ only in their last two characters, which run from 10 to
            // 29.
            flash.append("S1130000000102030405060708090A0B0C0D0E").append(i).append("\r\n");
        }
        Files.writeString(dir.resolve("dracosw.flash"), flash);
        requests.clear();
        // Module 11 takes the flash file and is addressed as 0x8c.
        assertTrue(firmware.updateFirmware(11, new ProgressBar()));
        // Each line is one 0x43 request, so 20 lines give exactly 20.
        assertEquals(20, requests.stream().filter(r -> r.startsWith("438c")).count());
    }

    @Test
    void refusedRequestEndsAsConnectionError() {
        refuse = true;
        // A NAK is reported as a ConfigException with error -7.
        assertEquals(-7, assertThrows(ConfigException.class, () -> model.activateConfig(2)).getError());
    }
}
