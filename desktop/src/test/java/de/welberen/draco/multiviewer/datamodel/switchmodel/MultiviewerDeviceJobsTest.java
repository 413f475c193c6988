/*
 * Runs the Multiviewer switch and config data models against a fake unit on a loopback socket.
 * Setup builds a configuration image with the tool's own writer, then starts an accept thread that
 * serves every connection on its own daemon thread. Each request is read as ESC, group and
 * command, then a little-endian total size and body unless it is listed as body-less. answer picks
 * the reply by group and command, records the commands the tests check as text, and keeps
 * per-connection file handles plus the files written to the unit. Tests compare that text with the
 * expected sequence or read state back through the model.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.DisplayMode;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.Edid;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;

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
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device jobs of the Multiviewer tool through MultiviewerSwitchDataModel against a unit on a
 * loopback port this test opens. The unit answers as the tool's nio controllers expect (ACK byte,
 * or ESC, reply group, command, size, payload), keeps the configuration image (made by the tool's
 * own writer) and the files it is sent, and records every command: Connect with login, Download,
 * config mode Apply and Save online changes, Load status, Restart, Shutdown, Factory reset,
 * Service mode, Upload and activate, firmware version and update, date and time, display mode and
 * full screen, a refused file, and the new connection after the unit dropped the old one (restart).
 */
class MultiviewerDeviceJobsTest {

    private ServerSocket server;
    /**
     * Text of each recorded command, such as "cmd 2 255" or "5b46 0300". Server threads append to
     * it and the test thread reads it.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();
    /**
     * Files stored by a finished upload, keyed by the name sent at open, such as
     * "config/config01.dmc".
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Every socket the unit accepted, so a test can close them all and count new connections.
     */
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /**
     * The image the download branch serves slices of; it is written once in setup, before the
     * server starts.
     */
    private byte[] image;
    /**
     * What the last SET_TIME carried; GET_TIME returns it. Volatile because different connection
     * threads may set and read it.
     */
    private volatile byte[] clock;
    /**
     * Set by the test thread and read by the serving thread before each reply.
     */
    private volatile boolean inPieces;
    private MultiviewerSwitchDataModel model;
    private String host;

    @BeforeEach
    void startUnit() throws Exception {
        final MultiviewerConfigDataModel factory = new MultiviewerConfigDataModel();
        factory.initDefaults();
        factory.getConfigData().getInputDatas().forEach(InputData::initDefaults);
        for (OutputData out : factory.getConfigData().getOutputDatas()) {
            out.initDefaults();
            out.setResolution(Edid.MONITOR);
        }
        // Input 1 gets a name and id that the download test reads back, which shows the bytes came
        // from this image.
        factory.getConfigData().getInputData(1).setName("Camera");
        factory.getConfigData().getInputData(1).setId(2);
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole configuration is written, so a download of any part can be served from this
        // one array.
        factory.writeData(os, ConfigData.IOMode.All);
        image = os.toByteArray();
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The host string carries the port, and the same string serves both the model and the file
        // upload calls.
        host = "127.0.0.1:" + server.getLocalPort();
        final Thread t = new Thread(this::accept);
        t.setDaemon(true);
        t.start();
        model = new MultiviewerSwitchDataModel();
        model.setPingEnabled(false);
        model.setConnection(host);
    }

    @AfterEach
    void stopUnit() throws IOException {
        // The model is closed before the server, so its connection ends before the accept loop
        // stops.
        model.closeConnection();
        server.close();
    }

    @Test
    void connectLoginAndDownload() throws Exception {
        // The unit answers 0x20 only when both user and password decode to admin, and the tool
        // returns that value.
        assertEquals(0x20, model.login("admin", "admin"));
        final ConfigException refused = assertThrows(ConfigException.class, () -> model.login("admin", "wrong"));
        // A reply of 0 is reported as error -12.
        assertEquals(-12, refused.getError());
        model.reloadConfigData();
        assertEquals("Camera", model.getConfigData().getInputData(1).getName());
        // The version comes from the meta data the tool's own writer put into the image.
        assertEquals(0x10008, model.getConfigMetaData().getVersion());
    }

    @Test
    void configModeApplySaveAndStatus() throws Exception {
        model.reloadConfigData();
        model.getConfigData().getSystemConfigData().getSystemData().setName("Lab");
        model.sendSystemData();
        // Sending system data leaves the unit needing a save, and save then sends command 3 with
        // argument 0.
        assertTrue(model.requiresSave());
        model.save();
        assertTrue(commands.contains("sysdata Lab"), commands::toString);
        assertTrue(commands.contains("cmd 3 0"), commands::toString);
        model.reloadDeviceStatus();
        // The status reply is the fixed eight bytes of the 0x5b7a branch, read back as quad split.
        assertEquals(DisplayMode.QUADSPLIT, model.getDeviceStatusData().getDisplayMode());
    }

    @Test
    void restartShutdownFactoryResetServiceModeActivate() throws Exception {
        model.restart();
        model.shutdown();
        model.factoryReset();
        model.setServiceMode(0, true);
        model.activateConfig(2);
        // Each job is one group 0x7b command of two ints; restart, shutdown and factory reset
        // carry 255 as their second value.
        assertEquals(List.of("cmd 2 255", "cmd 8 255", "cmd 1 255", "cmd 6 0", "cmd 5 2"), commands);
        // The version text comes from the 0x3c41 reply, and its zero padding to 30 bytes does not
        // appear in the result.
        assertEquals("DPSWITCH CPU 1 1.05 01.02.24", model.getVersion(UpdType.DPSWITCH));
    }

    @Test
    void reconnectsAfterTheUnitRestarted() throws Exception {
        model.reloadDeviceStatus();
        // the unit drops its connections (restart, shutdown, factory reset): the next requests
        // open a new connection and are answered again
        for (Socket s : clients) {
            // Closing the server side ends the model's connection, as a restart of the unit would.
            s.close();
        }
        // The pause gives the closes time to reach the model before the next request.
        Thread.sleep(300);
        model.reloadDeviceStatus();
        // Two accepted sockets: the first connection and the one opened for the second request.
        assertEquals(2, clients.size());
    }

    @Test
    void uploadAndDownloadFiles() throws Exception {
        final MultiviewerConfigDataModel offline = new MultiviewerConfigDataModel();
        offline.initDefaults();
        offline.getConfigData().getSystemConfigData().getSystemData().setName("Uploaded");
        // The upload opens, writes and closes a file, and the close stores it under the path and
        // name joined.
        offline.writeServerFile(host, "config/", "config01.dmc");
        assertTrue(files.containsKey("config/config01.dmc"));
        final MultiviewerConfigDataModel back = new MultiviewerConfigDataModel();
        // Reading back can only get the stored bytes through the 0x3c4b read branch.
        back.readServerFile(host, "config/", "config01.dmc", true);
        assertEquals("Uploaded", back.getConfigData().getSystemConfigData().getSystemData().getName());
        // a file the unit does not have: the open is refused
        assertThrows(ConfigException.class, () -> back.readServerFile(host, "config/", "config05.dmc", true));
    }

    /** Date and time panel: the clock set is read back; status panel: display mode and full screen. */
    @Test
    void clockDisplayModeAndFullScreen() throws Exception {
        final LocalDateTime time = LocalDateTime.of(2025, 12, 24, 12, 30, 5);
        model.setTime(time);
        // The time round-trips through the clock field. Neither time request is recorded, so only
        // the two group 0x5b commands appear in the list.
        assertEquals(time, model.getTime());
        model.reloadConfigData();
        model.sendDisplayMode(DisplayMode.QUADSPLIT);
        model.sendFullScreen(model.getConfigData().getInputData(1), model.getConfigData().getOutputData(0));
        assertEquals(List.of("5b46 0300", "5b50 02000000"), commands);
    }

    /** A reply that arrives in three pieces, the first shorter than its header, is read whole. */
    @Test
    void aReplyInPiecesIsReadWhole() throws Exception {
        final LocalDateTime time = LocalDateTime.of(2025, 12, 24, 12, 30, 5);
        model.setTime(time);
        // Set after setTime, so only the GET_TIME reply is split: 3 bytes, 3 more, then the rest.
        inPieces = true;
        assertEquals(time, model.getTime());
    }

    /** Firmware panel: an I/O update file goes to its module, its S3 records to level 3 = 0. */
    @Test
    void firmwareUpdateSendsTheRecordsToTheModule(@TempDir final Path dir) throws Exception {
        // The module header is the version text padded with spaces to 30 characters.
        final String header = String.format("%-30s", "HIDCON HID 4 1.10 01.03.24");
        // Five leading bytes, the header, then one S3 record with four data bytes at address
        // 0x00050000.
        Files.write(dir.resolve("HIDCON.UPD"), join(new byte[]{1, 0, 2, 64, 0}, (header + "S3090005000001020304E7\r\n").getBytes(StandardCharsets.ISO_8859_1)));
        model.getFirmwareData().setUpdatePath(dir.toFile(), MultiviewerExtension.UPD);
        assertEquals(FirmwareUpdateException.UpdateState.OK, model.getFirmwareData().updateFirmware(1, 0, 2, "HIDCON", 0));
        // Open, one write carrying the record and close, each recorded as group and command in hex
        // followed by the body.
        assertEquals(List.of("3c42 010002", "3c43 010000000005000400000001020304c400", "3c44 010002"), commands);
    }

    /** A file that ends with a termination record still sends the records buffered before it. */
    @Test
    void firmwareUpdateSendsTheLastRecordsBeforeATerminationRecord(@TempDir final Path dir) throws Exception {
        final String header = String.format("%-30s", "HIDCON HID 4 1.10 01.03.24");
        // The same record is now followed by an S7 termination record.
        Files.write(dir.resolve("HIDCON.UPD"), join(new byte[]{1, 0, 2, 64, 0}, (header + "S3090005000001020304E7\r\nS70500000000FA\r\n").getBytes(StandardCharsets.ISO_8859_1)));
        model.getFirmwareData().setUpdatePath(dir.toFile(), MultiviewerExtension.UPD);
        assertEquals(FirmwareUpdateException.UpdateState.OK, model.getFirmwareData().updateFirmware(1, 0, 2, "HIDCON", 0));
        // The termination record adds no write of its own, and the buffered record still goes out
        // before the close.
        assertEquals(List.of("3c42 010002", "3c43 010000000005000400000001020304c400", "3c44 010002"), commands);
    }

    /**
     * Accepts until the server is closed. A failed accept returns, which is how stopUnit ends this
     * loop.
     */
    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                clients.add(s);
                // One daemon thread per connection, so a new connection is served while an old one
                // may still be open.
                final Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                return;
            }
        }
    }

    /** One connection: ESC, group, command, then size and body except for the body-less requests. */
    private void serve(final Socket s) {
        // Open file handles belong to this connection only. Each handle number maps to the name,
        // the written bytes and the read offset.
        final Map<Integer, Object[]> open = new ConcurrentHashMap<>();
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            // Without delay each piece below goes out at once instead of being held back to merge
            // with the next.
            s.setTcpNoDelay(true);
            // The first byte of each request is the ESC and is not checked; end of stream ends the
            // connection.
            for (int b = in.read(); b >= 0; b = in.read()) {
                final int g = in.read(), c = in.read();
                byte[] body = new byte[0];
                // Requests listed here have no size field. All others carry a 16-bit little-endian
                // size that counts the 5 header bytes, so a size of 13 is followed by 8 body
                // bytes.
                if (!List.of(0x2843, 0x2845, 0x2846, 0x2853, 0x5b7a).contains(g << 8 | c)) {
                    body = in.readNBytes((in.read() | in.read() << 8) - 5);
                }
                final byte[] reply = answer(g, c, body, le(body), open);
                // in pieces: 3 bytes, 3 more, then the rest, each sent on its own
                final int[] cuts = inPieces && reply.length > 6 ? new int[]{0, 3, 6, reply.length} : new int[]{0, reply.length};
                // For a 13-byte reply the cuts 0, 3, 6 and 13 write 3, 3 and 7 bytes, with a flush
                // and a 150 ms pause after each. Replies of 6 bytes or less go out whole.
                for (int i = 1; i < cuts.length; i++) {
                    out.write(reply, cuts[i - 1], cuts[i] - cuts[i - 1]);
                    out.flush();
                    Thread.sleep(inPieces ? 150 : 0);
                }
            }
        } catch (IOException | InterruptedException ex) {
            // connection closed
        }
    }

    /**
     * Chooses the reply from group and command; requests it does not know get a plain ACK.
     */
    private byte[] answer(final int g, final int c, final byte[] body, final ByteBuffer b, final Map<Integer, Object[]> open) {
        final byte[] ack = {0x06};
        if (g == 0x28 && c == 0x6f) {
            // Login: the user is decoded from bit plane 0 and the password from plane 4 of the
            // access bytes. The reply is 0x20 on a match and 0 otherwise.
            return data(0x29, c, new byte[]{(byte) ("admin".equals(decode(body, 0)) && "admin".equals(decode(body, 4)) ? 0x20 : 0)});
        } else if (g == 0x28 && c == 0x41) {
            // Download: body int 0 is the offset and int 4 the length into the image. The first 8
            // body bytes are echoed before the slice.
            return data(0x29, c, join(Arrays.copyOf(body, 8), Arrays.copyOfRange(image, b.getInt(0), b.getInt(0) + b.getInt(4))));
        } else if (g == 0x28 && c == 0x44) {
            // System data: the name sits in body bytes 4 to 19 and is trimmed of its padding.
            commands.add("sysdata " + new String(body, 4, 16, StandardCharsets.ISO_8859_1).trim());
            return ack;
        } else if (g == 0x28 && c == 0x61) {
            // An empty reply writes nothing, so the tool gets no answer to this request.
            return new byte[0];
        } else if (g == 0x5b && c == 0x7a) {
            // Status: eight bytes, with 0x3000000b as the first little-endian int and zeros after
            // it.
            return data(0x5d, c, le(new byte[8]).putInt(0, 0x3000_000b).array());
        } else if (g == 0x28 && (c == 0x53 || c == 0x54)) {     // GET_TIME gives what SET_TIME set
            // SET_TIME stores its body and is acknowledged; GET_TIME returns what was stored.
            clock = c == 0x54 ? body : clock;
            return c == 0x54 ? ack : data(0x29, c, clock);
        } else if (g == 0x5b || g == 0x3c && c >= 0x42 && c <= 0x44) { // switching, SET_UPDATEOPEN/WRITE/CLOSE
            // Recorded as group and command in hex, a space, then the body in hex, such as "5b46
            // 0300".
            commands.add(Integer.toHexString(g << 8 | c) + " " + HexFormat.of().formatHex(body));
            return ack;
        } else if (g == 0x7b) {
            // Commands carry two little-endian ints, recorded as in "cmd 2 255".
            commands.add("cmd " + b.getInt(0) + " " + b.getInt(4));
            return ack;
        } else if (g == 0x3c && c == 0x41) {
            // Version: the first 3 body bytes are echoed before the text, which is zero-padded to
            // 30 bytes.
            return data(0x3e, c, join(Arrays.copyOf(body, 3), Arrays.copyOf("DPSWITCH CPU 1 1.05 01.02.24".getBytes(StandardCharsets.ISO_8859_1), 30)));
        } else if (g == 0x3c && c == 0x4a) {
            // File open: handle in byte 0, a 16-bit mode in bytes 1 and 2, and the name from byte
            // 3 on.
            final String name = new String(body, 3, body.length - 3, StandardCharsets.ISO_8859_1);
            // Mode 3 for a file the unit does not hold gets a NAK; every other open starts an
            // empty buffer at read offset 0.
            if (b.getShort(1) == 3 && !files.containsKey(name)) {
                return new byte[]{0x15};
            }
            open.put((int) body[0], new Object[]{name, new ByteArrayOutputStream(), 0});
            return ack;
        } else if (g == 0x3c && c == 0x4c) {
            ((ByteArrayOutputStream) open.get((int) body[0])[1]).write(body, 3, body.length - 3);
            return ack;
        } else if (g == 0x3c && c == 0x4d) {
            final Object[] f = open.remove((int) body[0]);
            // Close stores only a non-empty buffer, so closing a file that was only read leaves
            // the stored file in place.
            if (((ByteArrayOutputStream) f[1]).size() > 0) {
                files.put((String) f[0], ((ByteArrayOutputStream) f[1]).toByteArray());
            }
            return ack;
        } else if (g == 0x3c && c == 0x4b) {
            final Object[] f = open.get((int) body[0]);
            final byte[] all = files.get((String) f[0]);
            // Sends at most the requested count, limited to what is left, and moves the offset on.
            // Past the end the count is 0 and the chunk is empty.
            final int from = (Integer) f[2], n = Math.min(b.getShort(1) & 0xffff, all.length - from);
            f[2] = from + n;
            // Reply body: the handle, the count as two little-endian bytes, then the data.
            return data(0x3e, c, join(new byte[]{body[0], (byte) n, (byte) (n >> 8)}, Arrays.copyOfRange(all, from, from + n)));
        }
        return ack;
    }

    private static byte[] data(final int reply, final int c, final byte[] payload) {
        final int size = 5 + payload.length;
        // Frame: ESC, reply group, command, then the size including these 5 bytes, low byte first.
        // A 1-byte payload gives 1b, group, command, 06, 00 and the byte.
        return join(new byte[]{0x1b, (byte) reply, (byte) c, (byte) size, (byte) (size >> 8)}, payload);
    }

    /** The login as the tool encodes it: 8 bytes per 4 characters, one bit plane per 4 characters. */
    private static String decode(final byte[] access, final int plane) {
        final StringBuilder sb = new StringBuilder();
        // Character idx takes bit plane + idx / 4 of bytes (idx % 4) * 8 to (idx % 4) * 8 + 7, low
        // bit first. With plane 0 the first four characters use bit 0 and the next four bit 1;
        // decoding stops at the first zero character.
        for (int idx = 0, ch = -1; idx < 16 && ch != 0; idx++) {
            ch = 0;
            for (int i = 0; i < 8; i++) {
                ch |= (access[(idx % 4) * 8 + i] >> (plane + idx / 4) & 1) << i;
            }
            if (ch != 0) {
                sb.append((char) ch);
            }
        }
        return sb.toString();
    }

    private static ByteBuffer le(final byte[] b) {
        // The buffer shares the array, so reads see the body exactly as received.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] join(final byte[] a, final byte[] b) {
        // copyOf pads to the combined length, and arraycopy fills the tail with the second array.
        final byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
