/*
 * Runs the Tera tool's device jobs through its own classes against a matrix this test serves on a
 * loopback TCP port, plus a few local UDP, SMTP and file-system peers. startMatrix opens a fresh
 * server before each test; every accepted connection is handled by serve() on its own daemon
 * thread. serve() reads one framed request at a time, keeps per-connection state for an open file,
 * and keeps uploaded files in the shared files map and recorded commands in the commands list,
 * both of which the test thread asserts on afterwards. The helpers le, frame, join and plane
 * encode and decode the frame bytes. Tests that connect must disconnect or close their connection
 * in finally, and the server is closed after each test.
 */
package de.welberen.draco.tera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.common.hidswitch.mscconfig.MscConfigWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.firmware.manual.FirmwareUpdateManager;
import de.welberen.draco.tera.firmware.manual.hidswitch.EnhancedFirmwareAnalyzer;
import de.welberen.draco.tera.firmware.snmp.EmergencyUpdateModel;
import de.welberen.draco.tera.ip.extender.IpExtenderFinderButtonPanel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.openide.WizardDescriptor;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.mail.data.MailSender;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.parser.CommandResponderEventParser;
import de.welberen.draco.syslog.panel.options.mail.SyslogMailReceiverData;
import de.welberen.draco.syslog.server.event.SyslogServerEvent;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.communication.IpExtenderController;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.communication.nio.TeraController;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The device jobs of the Tera tool through its own classes against a matrix on a loopback port
 * this test opens. The matrix answers as stubs/devices' matrix stand-in does (nio framing: 1b
 * family command, 16-bit size of the whole frame, little-endian body; replies 06/15 or a data
 * frame): the firmware string of an 80 port Linux matrix, the login, a module's resource
 * languages, the file requests (kept in memory) and SET_CMD (recorded). Connect, Upload with
 * activation and Download, the Matrix advanced commands, the resource information, and the refused
 * cases (wrong password, closed port, missing file).
 */
class TeraDeviceJobsTest {

    /** The stand-in's cpu firmware: name (a TeraVersion), type, ports, version, date, 3 more characters. */
    static final String FIRMWARE = "MATL080   CPU0F050500250101000";

    /**
     * Replaced before every test by startMatrix, so ports and accept threads never carry over
     * between tests.
     */
    private ServerSocket server;
    /**
     * Keyed by the file name exactly as sent in SET_FILEOPEN, such as "config/config01.dtc".
     * Connection threads write it and the test thread reads it, hence the concurrent map.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Only SET_CMD, SET_CPUCON_BLOCK and the update requests are recorded, in arrival order. A
     * test compares the whole list, so any extra command of one of those kinds fails it.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();
    /** What the matrix reports for a module (GET_VERSION); a PIC/SNMP board for the emergency update. */
    private volatile String firmware = FIRMWARE;

    @BeforeAll
    static void charsetAsTheProgramSetsIt() {
        // Set before any test, as the program itself sets it; classes that read it at load time
        // see the value.
        System.setProperty("default.charset", "windows-1252");
    }

    @BeforeEach
    void startMatrix() throws IOException {
        // Port 0 lets the OS pick a free port, read back by host(). The backlog is 5 and binding
        // to loopback keeps the socket unreachable from other hosts.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The accept loop ends when close() makes accept throw. Each connection gets its own
        // thread, so one client blocking in readFully cannot stall another connection.
        final Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    final Thread c = new Thread(() -> serve(s));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException ex) {
                    return;
                }
            }
        });
        // Daemon threads let the JVM exit even while a connection thread is still blocked reading.
        t.setDaemon(true);
        t.start();
    }

    @AfterEach
    void stopMatrix() throws IOException {
        // Only the listening socket is closed. Connection threads end when their client closes,
        // because readFully then throws.
        server.close();
    }

    private String host() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void serve(final Socket s) {
        // Per-connection file state: one file open at a time, its name, whether it was opened for
        // writing, the read position and the bytes written so far.
        String open = null;
        boolean write = false;
        int readPos = 0;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (s) {
            final DataInputStream in = new DataInputStream(s.getInputStream());
            final OutputStream out = s.getOutputStream();
            while (true) {
                // Five bytes are allocated but only three are read here. The two size bytes are
                // read separately below, because two requests carry none.
                final byte[] head = new byte[5];
                in.readFully(head, 0, 3);
                // The request code is the family byte shifted left 8 plus the command byte, for
                // example 0x28 and 0x41 give 0x2841. Byte 0 is not checked.
                final int request = (head[1] & 0xff) << 8 | head[2] & 0xff;
                final boolean noBody = request == 0x2843 || request == 0x5b7a; // GET_SYSDATA, GET_STATUS
                // The size is little-endian and counts the whole frame, so the body length is size
                // minus the 5 header bytes. A size of 13 gives an 8-byte body.
                final byte[] body = new byte[noBody ? 0 : in.readUnsignedByte() + (in.readUnsignedByte() << 8) - 5];
                in.readFully(body);
                // ACK (0x06) is the default reply for every request below that does not set its
                // own.
                byte[] reply = {0x06};
                // continue skips the write at the end, so the client gets no bytes back for this
                // request.
                if (request == 0x2861) {            // SET_LEVEL: no reply
                    continue;
                } else if (request == 0x2841) {     // GET_CFGDATA: offset, count -> version 5.05, system size 1556
                    // Count is the second little-endian int and offset the first. Only a read at
                    // offset 0 gets the version bytes and the size 1556, written as 0x14 then
                    // 0x06. Other offsets get zeros.
                    final byte[] data = new byte[le(body, 4)];
                    if (le(body, 0) == 0) {
                        data[0] = 5;
                        data[2] = 5;
                        data[4] = (byte) 1556;
                        data[5] = (byte) (1556 >> 8);
                    }
                    // The reply echoes the 8-byte offset/count header before the data. Replies to
                    // 0x28 requests use family 0x29; replies to 0x3c requests use 0x3e.
                    reply = frame(0x29, 0x41, join(java.util.Arrays.copyOf(body, 8), data));
                } else if (request == 0x2843) {     // GET_SYSDATA
                    reply = frame(0x29, 0x43, new byte[1556]);
                } else if (request == 0x3c41) {     // GET_VERSION
                    // The three level bytes are echoed before the firmware text. It is read from
                    // the volatile field at request time, so a test can change it before
                    // connecting.
                    reply = frame(0x3e, 0x41, join(new byte[]{body[0], body[1], body[2]}, firmware.getBytes(StandardCharsets.US_ASCII)));
                } else if (request == 0x3c4a) {     // SET_FILEOPEN: level, mode, name
                    // Byte 0 is the level and byte 1 the mode; the name runs from byte 3 to the
                    // end of the body.
                    open = new String(body, 3, body.length - 3, StandardCharsets.US_ASCII);
                    // Modes 2, 4 and 5 count as writes. Opening any new file resets the buffer and
                    // read position, so nothing leaks from a previous file.
                    write = body[1] == 2 || body[1] == 4 || body[1] == 5;
                    buffer.reset();
                    readPos = 0;
                    // A write-mode open always succeeds; a read-mode open of a name not in files
                    // gets NAK (0x15). The missing-file test relies on this.
                    reply = new byte[]{(byte) (write || files.containsKey(open) ? 0x06 : 0x15)};
                } else if (request == 0x3c4c) {     // SET_FILEWRITE: level, length, bytes
                    // The 3-byte level and length header is skipped. Every chunk is appended until
                    // SET_FILECLOSE.
                    buffer.write(body, 3, body.length - 3);
                } else if (request == 0x3c4b) {     // GET_FILEREAD: level, count
                    final byte[] all = files.get(open);
                    // The requested count is little-endian in bytes 1–2 and capped by what
                    // remains. With a 100-byte file, readPos 96 and count 64, n is 4; once the
                    // file is exhausted, n is 0.
                    final int n = Math.min((body[1] & 0xff) | (body[2] & 0xff) << 8, all.length - readPos);
                    reply = frame(0x3e, 0x4b, join(new byte[]{body[0], (byte) n, (byte) (n >> 8)}, java.util.Arrays.copyOfRange(all, readPos, readPos + n)));
                    readPos += n;
                } else if (request == 0x3c4d) {     // SET_FILECLOSE
                    if (write) {
                        // A file becomes visible to readers only when a write-mode open is closed.
                        // Closing after a read changes nothing.
                        files.put(open, buffer.toByteArray());
                    }
                } else if (request == 0x5b51) {     // SET_CPUCON_BLOCK: count, then cpu and console
                    // Byte 0 is the count, byte 2 the cpu, and bytes 4–5 the console
                    // little-endian. A console of 3001 is rebuilt from its two bytes.
                    commands.add("block " + (body[0] & 0xff) + " cpu " + (body[2] & 0xff) + " con " + ((body[4] & 0xff) | (body[5] & 0xff) << 8));
                } else if (request == 0x3c43) {     // SET_UPDATEWRITE: levels, offset, length, bytes
                    // Levels come from bytes 0–2, the offset from le at 3 and the length from le
                    // at 7; the data text starts at byte 11. The offset is printed in hex, so
                    // 0x50000 appears as "at 50000".
                    commands.add("update " + body[0] + "_" + body[1] + "_" + body[2] + " at " + Integer.toHexString(le(body, 3)) + ": " + new String(body, 11, le(body, 7), StandardCharsets.US_ASCII));
                } else if (request == 0x3c42 || request == 0x3c44) { // SET_UPDATEOPEN, SET_UPDATECLOSE
                    commands.add(request == 0x3c42 ? "open" : "close");
                } else if (request == 0x7b47) {     // SET_CMD: command and two arguments
                    // Three little-endian ints are joined as "command arg1 arg2". For example
                    // activateConfig(1) is recorded as "5 1 0".
                    commands.add(le(body, 0) + " " + le(body, 4) + " " + le(body, 8));
                } else if (request == 0x2878) {     // GET_RESINFO: module -> module, resource languages 1 and 2
                    // The module byte is echoed, followed by two 4-byte language fields padded
                    // with zero bytes.
                    reply = frame(0x29, 0x78, join(new byte[]{body[0]}, "EN\0\0DE\0\0".getBytes(StandardCharsets.US_ASCII)));
                } else if (request == 0x286f) {     // GET_ACCESS: administrator rights for admin/secret
                    // 0x20 is returned only when user plane 0 reads admin and password plane 4
                    // reads secret. Any other login gets 0.
                    reply = frame(0x29, 0x6f, new byte[]{(byte) ("admin".equals(plane(body, 0)) && "secret".equals(plane(body, 4)) ? 0x20 : 0)});
                } else {
                    // Any request not handled above is answered with NAK, so an unexpected request
                    // shows up as a refusal in the tool.
                    reply = new byte[]{0x15};
                }
                // Every reply is flushed at once, because the client waits for it before sending
                // the next request.
                out.write(reply);
                out.flush();
            }
        } catch (IOException ex) {
            // the tool closed the connection
        }
    }

    /** A text of the login: bit n of the 8 bytes a character holds its bits (8 characters to a bit). */
    private static String plane(final byte[] access, final int bit) {
        // Character c comes from bytes c*8 to c*8+7: bit i of the character is bit `bit` of byte
        // c*8+i. For 'a' (0x61), bytes 0, 5 and 6 of its group have that bit set. The array must
        // hold at least 64 bytes.
        final StringBuilder sb = new StringBuilder();
        for (int c = 0; c < 8; c++) {
            int ch = 0;
            for (int i = 0; i < 8; i++) {
                ch |= (access[c * 8 + i] >> bit & 1) << i;
            }
            // Zero characters are dropped, so a name shorter than 8 characters, padded with zeros,
            // compares equal to its plain text.
            sb.append(ch == 0 ? "" : (char) ch);
        }
        return sb.toString();
    }

    private static int le(final byte[] b, final int off) {
        // Returns 0 when fewer than 4 bytes remain, so a short body reads missing arguments as
        // zero instead of throwing.
        return off + 4 > b.length ? 0 : (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static byte[] frame(final int family, final int command, final byte[] payload) {
        // The size covers the 5 header bytes and is written low byte first. A 1556-byte payload
        // gives size 1561, sent as 0x19 then 0x06.
        final int size = payload.length + 5;
        return join(new byte[]{0x1b, (byte) family, (byte) command, (byte) size, (byte) (size >> 8)}, payload);
    }

    private static byte[] join(final byte[] a, final byte[] b) {
        // copyOf pads a with zeros to the combined length, and arraycopy then fills the tail with
        // b.
        final byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Opens connection slot 1 to the test matrix. The caller must call disconnect(1) in finally so
     * the connection thread ends.
     */
    private TeraController controller() throws Exception {
        final TeraController controller = new TeraController(new TeraSwitchDataModel());
        controller.setCharset(StandardCharsets.ISO_8859_1);
        controller.setConnection(1, host());
        controller.ensureConnection(1);
        return controller;
    }

    /** Connect: the login goes out as GET_ACCESS and gives the matrix's rights; a wrong password is refused. */
    @Test
    void connectLogsInWithTheRightsOfTheMatrix() throws Exception {
        final TeraSwitchDataModel model = new TeraSwitchDataModel();
        model.setPingEnabled(false);
        model.setConnection(host());
        try {
            assertEquals(0x20, model.login("admin", "secret"));
            // The wrong password makes the matrix report rights 0. login then throws
            // ConfigException with error -12.
            assertEquals(-12, assertThrows(ConfigException.class, () -> model.login("admin", "wrong")).getError());
        } finally {
            model.closeConnection();
        }
    }

    /** Upload (with activation of the slot) and Download of a configuration, as the wizards call them. */
    @Test
    void uploadActivateAndDownloadAConfiguration() throws Exception {
        final TeraConfigDataModel model = new TeraConfigDataModel();
        model.initDefaults();
        final ConsoleData console = model.getConfigDataManager().getFreeConsole();
        console.setId(3001);
        console.setName("Desk 1");
        console.setStatusActive(true);
        // Upload goes through file open, write and close, so the file appears under the exact path
        // the tool sends.
        model.writeServerFile(host(), "config/", "config01.dtc");
        assertTrue(files.containsKey("config/config01.dtc"), files.keySet().toString());

        final TeraController controller = controller();
        try {
            // Activation goes out as a single SET_CMD with slot 1.
            controller.activateConfig(1);
        } finally {
            controller.disconnect(1);
        }
        // File transfers are not recorded, so after upload and activation the list holds only the
        // activation command.
        assertEquals(List.of("5 1 0"), commands);

        final TeraConfigDataModel downloaded = new TeraConfigDataModel();
        // Download reads the file back from the matrix in GET_FILEREAD chunks. The console is
        // found by the OId it had in the uploaded model.
        downloaded.readServerFile(host(), "config/", "config01.dtc", true);
        assertEquals("Desk 1", downloaded.getConfigDataManager().getConsoleData(console.getOId()).getName());
    }

    /** Save online changes, Restart (I/O board), Shut down, Factory reset, I/O board factory reset, Service mode, WebCtl restart. */
    @Test
    void matrixAdvancedCommandsGoOutAsSetCmd() throws Exception {
        final TeraController controller = controller();
        try {
            controller.setSave();
            controller.setRestart(3, 0);
            controller.setShutdown(1);
            controller.setFactoryReset(0);
            controller.setFactoryReset(2);
            controller.setServiceMode(255, true);
            controller.setServiceMode(255, false);
            controller.restartWebCtl();
        } finally {
            controller.disconnect(1);
        }
        // One triple per call, in call order: setSave gives "3 0 0", setRestart(3,0) "2 3 0",
        // setShutdown(1) "8 255 1", the two factory resets "1 0 0" and "1 2 0", service mode on
        // and off "6 255 1" and "6 255 0", and restartWebCtl "18 2 0".
        assertEquals(List.of("3 0 0", "2 3 0", "8 255 1", "1 0 0", "1 2 0", "6 255 1", "6 255 0", "18 2 0"), commands);
    }

    /** System validation and Save status: the resource languages of a module (GET_RESINFO). */
    @Test
    void resourceInfoOfAModuleIsRead() throws Exception {
        final TeraSwitchDataModel model = new TeraSwitchDataModel();
        model.setPingEnabled(false);
        model.setConnection(host());
        try {
            final ResourceInfoData rid = model.getResourceInfo(3);
            // The slot is 3 because the matrix echoes the module byte of the request, and the two
            // languages come from the padded fields.
            assertEquals(List.of(3, "EN", "DE"), List.of(rid.getSlot(), rid.getLanguage1(), rid.getLanguage2()));
        } finally {
            model.closeConnection();
        }
    }

    /** Refused: nothing listens on the port, or the matrix has no such file. */
    @Test
    void closedPortAndMissingFileAreRefused() throws Exception {
        final int closed;
        // Binding and immediately closing gives a port number on which nothing listens for the
        // connect attempt.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        final TeraController controller = new TeraController(new TeraSwitchDataModel());
        controller.setConnection(1, "127.0.0.1:" + closed);
        assertThrows(DeviceConnectionException.class, () -> controller.ensureConnection(1));
        // The matrix NAKs a read-mode open of a name it does not hold, and the transfer reports
        // this as DeviceConnectionException.
        assertThrows(DeviceConnectionException.class, () -> FileTransfer.read(host(), "config/", "config07.dtc"));
        // Neither refused case must have sent any recorded command.
        assertTrue(commands.isEmpty());
    }

    /** Disconnect ports: every active console goes out with cpu 0 in one SET_CPUCON_BLOCK. */
    @Test
    void disconnectPortsSendsEachConsoleWithoutCpu() throws Exception {
        final TeraConfigDataModel model = new TeraConfigDataModel();
        model.initDefaults();
        final ConsoleData console = model.getConfigDataManager().getFreeConsole();
        console.setId(3001);
        final TeraController controller = controller();
        try {
            final Map<ConsoleData, de.welberen.draco.tera.datamodel.datacontainer.CpuData> map = new HashMap<>();
            // A null cpu for the console goes out as cpu 0, which disconnects that console.
            map.put(console, null);
            controller.setCpuConsoleBlock(map);
        } finally {
            controller.disconnect(1);
        }
        assertEquals(List.of("block 1 cpu 0 con 3001"), commands);
    }

    /** Monitoring: a syslog line as the matrix sends it (RFC 5424) fills the viewer's columns. */
    @Test
    void syslogLineOfTheMatrixIsParsed() throws Exception {
        // The priority 133 encodes facility 16 times 8 plus severity 5 (128 + 5). The two "-"
        // fields are nil values and are skipped by the parser.
        final byte[] line = "<133>1 2026-01-02T03:04:05.006+00:00 MATRIX matrix - SYSTEM - matrix started".getBytes(StandardCharsets.UTF_8);
        final SyslogServerEvent e = new SyslogServerEvent(line, line.length, InetAddress.getLoopbackAddress(), "UTF-8");
        assertEquals(List.of(16, 5, "MATRIX", "matrix", "SYSTEM", "matrix started"),
                List.of(e.getFacility(), e.getSeverity(), e.getHost(), e.getAppName(), e.getMessageID(), e.getMessage()));
    }

    /** Monitoring: the line's zone offset is read, and structured data with spaces stays whole. */
    @Test
    void syslogLineWithOffsetAndStructuredDataIsParsed() throws Exception {
        final byte[] line = "<133>1 2026-01-02T03:04:05.006+02:00 MATRIX matrix - SYSTEM [ex@1 a=\"x y\"] hello".getBytes(StandardCharsets.UTF_8);
        final SyslogServerEvent e = new SyslogServerEvent(line, line.length, InetAddress.getLoopbackAddress(), "UTF-8");
        // The +02:00 offset is subtracted, so 03:04:05.006 local becomes 01:04:05.006 UTC. The
        // quoted value with a space stays inside the structured data and out of the message.
        assertEquals(List.of(Instant.parse("2026-01-02T01:04:05.006Z"), "[ex@1 a=\"x y\"]", "hello"),
                List.of(e.getDate().toInstant(), e.getStructuredData(), e.getMessage()));
    }

    /** Monitoring: a v2c switch trap as the matrix sends it, received over loopback and parsed. */
    @Test
    void switchTrapOfTheMatrixIsParsed() throws Exception {
        final AtomicReference<SnmpData> parsed = new AtomicReference<>();
        // Port 0 gives an ephemeral loopback port, which the target reads back from the
        // transport's listen address.
        final DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), 0));
        final Snmp receiver = new Snmp(transport);
        // The responder runs on an SNMP4J thread. The AtomicReference publishes the parsed trap to
        // the test thread.
        receiver.addCommandResponder(e -> parsed.set(CommandResponderEventParser.parse(e)));
        receiver.listen();
        final Snmp sender = new Snmp(new DefaultUdpTransportMapping());
        try {
            final PDU pdu = new PDU();
            pdu.setType(PDU.TRAP);
            pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(100)));
            pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.38034.1.5.0.30")));
            pdu.add(new VariableBinding(new OID("1.3.6.1.4.1.38034.1.4.31.0"), new Integer32(3001)));
            pdu.add(new VariableBinding(new OID("1.3.6.1.4.1.38034.1.4.34.0"), new Integer32(0)));
            final CommunityTarget target = new CommunityTarget(new UdpAddress(InetAddress.getLoopbackAddress(), transport.getListenAddress().getPort()), new OctetString("public"));
            target.setVersion(SnmpConstants.version2c);
            sender.listen();
            sender.send(pdu, target);
            // Polls for up to 2 seconds (100 × 20 ms). If no trap arrives, parsed stays null and
            // the assertions below fail.
            for (int i = 0; i < 100 && parsed.get() == null; i++) {
                Thread.sleep(20);
            }
        } finally {
            sender.close();
            receiver.close();
        }
        // The parser reports v2c as the string "2". The trap message must include the 3001 value
        // of the first variable binding.
        assertEquals("2", parsed.get().getSNMPVersion());
        assertTrue(parsed.get().getTrapMessage().contains("3001"), parsed.get().getTrapMessage());
    }

    /** IP extender finder: the extender's answer is read, and settings go back as SET_IPEXTCFG. */
    @Test
    void ipExtenderIsReadAndConfigured() throws Exception {
        try (DatagramSocket extender = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            final List<byte[]> received = new CopyOnWriteArrayList<>();
            final Thread t = new Thread(() -> {
                try {
                    // The extender answers exactly two datagrams, the read and then the set, with
                    // the same fixed answer each time, sent back to the sender's address.
                    for (int i = 0; i < 2; i++) {
                        final DatagramPacket p = new DatagramPacket(new byte[512], 512);
                        extender.receive(p);
                        received.add(java.util.Arrays.copyOf(p.getData(), p.getLength()));
                        final ByteArrayOutputStream r = new ByteArrayOutputStream();
                        // The fourth byte, 81, equals the 21 + 32 + 16 + 12 bytes written to this
                        // buffer in total.
                        r.writeBytes(new byte[]{0x1b, 0x29, 0x79, 81, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0x10, 1, 0, 0, 0, 0, 0, 0});
                        // The hostname is padded with zero bytes to a fixed 32-byte field.
                        r.writeBytes(java.util.Arrays.copyOf("IPEXT-1".getBytes(StandardCharsets.US_ASCII), 32));
                        r.writeBytes(new byte[]{1, 0, 0, 0, 127, 0, 0, 1, 0, 0, 0, 0, 0x71, 0x17, 0, 0});
                        r.writeBytes(new byte[12]);
                        extender.send(new DatagramPacket(r.toByteArray(), r.size(), p.getSocketAddress()));
                    }
                } catch (IOException ex) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
            final IpExtenderController controller = new IpExtenderController();
            final IpExtenderConfigData data = controller.getIpExtenderData(new byte[]{127, 0, 0, 1}, extender.getLocalPort());
            assertEquals(List.of("IPEXT-1", 6001), List.of(data.getHostname(), data.getPort1()));
            // The settings are sent back to the same UDP port the answer came from.
            data.setCommunicationPort(extender.getLocalPort());
            controller.setIpExtenderData(data);
            for (int i = 0; i < 100 && received.size() < 2; i++) {
                Thread.sleep(20);
            }
            // The second datagram must carry 0x7a at byte 2 and include the hostname read earlier.
            assertEquals(0x7a, received.get(1)[2]);
            assertTrue(new String(received.get(1), StandardCharsets.US_ASCII).contains("IPEXT-1"));
        }
    }

    /** Firmware panel: an update file (levels, checksum, firmware string) is offered with its version. */
    @Test
    void updateFileIsRecognised(@TempDir final Path dir) throws Exception {
        final String fw = "MATL080   CPU0F050600250601000";
        // The file holds five zero bytes, then the firmware string, then a record line; its name
        // MATLCPU.UPD is what FirmwareAnalyzer looks for.
        Files.write(dir.resolve("MATLCPU.UPD"), join(new byte[5], (fw + "S9030000FC\r\n").getBytes(StandardCharsets.US_ASCII)));
        final FirmwareAnalyzer analyzer = new FirmwareAnalyzer(new PropertyChangeSupport(this));
        // The directory is scanned for update files of the TFW kind; the parsed version is then
        // looked up by UpdType.
        analyzer.setUpdatePath(dir.toFile(), TeraExtension.TFW, false);
        assertEquals("05.06.00.250601", analyzer.getFirmwareInformations().get(UpdType.MATLCPU).getVersion());
    }

    /** Mail: the syslog mail settings' sender delivers to an SMTP server on a loopback port. */
    @Test
    void mailGoesToTheSmtpServer() throws Exception {
        final List<String> lines = new CopyOnWriteArrayList<>();
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final Thread t = new Thread(() -> {
                try (Socket s = smtp.accept()) {
                    final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    final OutputStream out = s.getOutputStream();
                    out.write("220 ok\r\n".getBytes(StandardCharsets.US_ASCII));
                    String l;
                    boolean data = false;
                    while ((l = in.readLine()) != null) {
                        lines.add(l);
                        // A minimal SMTP dialogue: 220 on connect, 354 after DATA, silence for
                        // data lines until ".", then 250; 221 after QUIT and 250 for every other
                        // command.
                        final String reply = data ? (l.equals(".") ? "250 ok" : null) : l.startsWith("DATA") ? "354 go" : l.startsWith("QUIT") ? "221 bye" : "250 ok";
                        // Data mode starts after DATA and ends on a line holding only ".".
                        data = data ? !l.equals(".") : l.startsWith("DATA");
                        if (reply != null) {
                            out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        }
                    }
                } catch (IOException ex) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
            final MailData<SyslogMailReceiverData> mail = new MailData<>();
            mail.setHost("127.0.0.1");
            mail.setPort(smtp.getLocalPort());
            mail.setMailFrom("tool@example.org");
            mail.addReceiver(new SyslogMailReceiverData("admin@example.org", true, true, true, true, true, true));
            // sendToAll must report success for the single receiver.
            assertTrue(new MailSender<>(mail).sendToAll("Syslog Warning from MATRIX", "restart"));
        }
        // Header lines arrive as data lines, so the subject is found among the recorded lines.
        assertTrue(lines.contains("Subject: Syslog Warning from MATRIX"), lines.toString());
    }

    /** Emergency update: the PIC entry of a .tfw is listed and sent to a PIC board in service mode. */
    @Test
    void emergencyUpdateSendsThePicImage(@TempDir final Path dir) throws Exception {
        final String fw = "MATPSNMP  PIC0F010100251215000";
        // An S3 record: byte count 0x23 (35 = 4 address bytes + 30 firmware bytes + 1 checksum
        // byte) and address 00050000. The checksum sum starts with the count plus the single
        // nonzero address byte 0x05.
        final StringBuilder line = new StringBuilder("S32300050000");
        int sum = 0x23 + 5;
        for (byte b : fw.getBytes(StandardCharsets.US_ASCII)) {
            line.append(String.format("%02X", b));
            sum += b;
        }
        final Path tfw = dir.resolve("pic.tfw");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(tfw))) {
            zip.putNextEntry(new ZipEntry("MATPSNMP.UPD"));
            // The checksum is the ones' complement of the low byte of the sum, written as two hex
            // digits. The record follows five header bytes and the firmware string.
            zip.write(join(new byte[]{0, 0, 0, 0, 1}, (fw + line + String.format("%02X\n", ~sum & 0xff)).getBytes(StandardCharsets.US_ASCII)));
        }
        final EmergencyUpdateModel file = new EmergencyUpdateModel();
        file.setFileName(tfw.toString());
        // fireDataChanged runs on the EDT; it must fill the items from the archive before getItems
        // is checked.
        SwingUtilities.invokeAndWait(file::fireDataChanged);
        assertEquals("MATPSNMP", file.getItems().get(0).getName());

        // The module reports the same PIC name with a different version part. The field is
        // volatile, so connection threads see the change.
        firmware = fw.replace("F010100", "F010000");
        final TeraSwitchDataModel model = new TeraSwitchDataModel();
        model.setPingEnabled(false);
        model.setConnection(host());
        try {
            // NO_CACHE forces a fresh GET_VERSION, so the name comes from the firmware field as
            // just changed.
            assertTrue(ModuleData.isPic(model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE).getName()));
            model.setServiceMode(0, true);
            model.getFirmwareData().setUpdatePath(tfw.toFile(), TeraExtension.TFW);
            assertEquals(FirmwareUpdateException.UpdateState.OK, model.getFirmwareData().updateFirmware(0, 0, 0, 0, "MATPSNMP", 0));
        } finally {
            model.closeConnection();
        }
        // Service mode on for slot 0, then the update opens, writes the firmware text at the
        // record's address 0x50000, and closes.
        assertEquals(List.of("6 0 1", "open", "update 0_0_0 at 50000: " + fw, "close"), commands);
    }

    /** Manual update and MSC config on a U-switch drive: image, restart wait, CONFIG.TXT and back. */
    @Test
    void uswitchDriveTakesFirmwareAndMscConfig(@TempDir final Path dir) throws Exception {
        final Path drive = Files.createDirectories(dir.resolve("media/user/KMSWITCH"));
        // Each .BIN file holds a firmware string whose name is padded to 8 characters by %-8s.
        for (String m : List.of("HUSWITCH", "HUSWMSD", "HID4CON", "HIDCPU1", "HIDCPU2", "HIDCPU3", "HIDCPU4")) {
            Files.writeString(drive.resolve(m + ".BIN"), String.format("%-8s HID 1 B01.00 01.01.25", m));
        }
        final List<String> events = new CopyOnWriteArrayList<>();
        final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
        pcs.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        final FirmwareUpdateManager fum = new FirmwareUpdateManager(pcs);
        fum.write(drive.resolve("HUSWITCH.pfw"), "HUSWITCH HUS 1 B02.00 15.12.26 image".getBytes(StandardCharsets.US_ASCII));
        // the switch installs the image and restarts: its drive goes away and comes back
        Files.move(drive.resolve("HUSWITCH.pfw"), drive.resolve("HUSWITCH.BIN"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Moving the directory away makes the drive disappear. The thread puts it back after 1.2
        // s, as the switch does after installing the image.
        Files.move(drive, dir.resolve("away"));
        final Thread restart = new Thread(() -> {
            try {
                Thread.sleep(1200);
                Files.move(dir.resolve("away"), drive);
            } catch (Exception ex) {
                // the assertion below fails
            }
        });
        restart.start();
        // Blocks until the drive is back, then fires PROPERTY_WAITING_FINISHED on the given
        // PropertyChangeSupport, which the listener records.
        fum.waitForDriveAvailable(drive, true);
        assertTrue(Files.isWritable(drive) && events.contains(FirmwareUpdateManager.PROPERTY_WAITING_FINISHED), events.toString());
        final EnhancedFirmwareAnalyzer analyzer = new EnhancedFirmwareAnalyzer(null);
        // HUSWITCH.BIN now holds the image string written above, so the analyzer reads the new
        // name and date.
        analyzer.analyzeHidSwitchFiles(List.of(drive.resolve("HUSWITCH.BIN").toFile()));
        final String active = analyzer.getExtenderFileFirmwareStrings().get(0);
        assertEquals("HUSWITCH", ModuleData.getFirmwareName(active));
        assertEquals(java.time.LocalDate.of(2026, 12, 15), ModuleData.getFirmwareDate(active));

        final MscConfigWizardPanel msc = new MscConfigWizardPanel();
        // getComponent is called before readSettings so the panel's components exist when the
        // settings are read.
        msc.getComponent();
        final WizardDescriptor data = new WizardDescriptor(new WizardDescriptor.Panel[]{msc});
        data.putProperty("SearchWizardPanel.drive", drive.toString());
        msc.readSettings(data);
        // No CONFIG.TXT exists yet, so reading reports that no configuration was loaded.
        assertEquals("No MSC configuration loaded.", data.getProperty("WizardPanel_infoMessage"));
        // Writes CONFIG.TXT to the drive; the assertion below checks its first, second and last
        // entries.
        msc.saveConfigToHidSwitch();
        final List<String> cfg = Files.readAllLines(drive.resolve("CONFIG.TXT"));
        assertTrue(cfg.contains("ENAUSB20=1111") && cfg.get(1).startsWith("SCR1=") && cfg.get(cfg.size() - 1).startsWith("MODE="), cfg.toString());
        // A fresh panel reads the file just written back from the drive and reports a successful
        // load.
        final MscConfigWizardPanel again = new MscConfigWizardPanel();
        again.getComponent();
        again.readSettings(data);
        assertEquals("New MSC configuration successfully loaded.", data.getProperty("WizardPanel_infoMessage"));
        // refused: a drive without the switch's files is no supported switch
        final Path other = Files.createDirectories(dir.resolve("media/user/OTHER"));
        data.putProperty("SearchWizardPanel.drive", other.toString());
        // An anonymous subclass calls getComponent from its instance initializer, so the panel is
        // ready for readSettings.
        new MscConfigWizardPanel() {{ getComponent(); }}.readSettings(data);
        assertTrue(String.valueOf(data.getProperty("WizardPanel_errorMessage")).contains("later version of the firmware"));
    }

    /** IP extender finder: after a reload (an equal fresh copy), deleting the destination enables Apply. */
    @Test
    void applyFollowsTheEditedExtenderAfterAReload() {
        final ObjectReference<IpExtenderConfigData> ref = new ObjectReference<>();
        final IpExtenderFinderButtonPanel buttons = new IpExtenderFinderButtonPanel(ref, null);
        final IpExtenderConfigData shown = new IpExtenderConfigData();
        final IpExtenderConfigData reloaded = new IpExtenderConfigData();
        for (IpExtenderConfigData d : List.of(shown, reloaded)) {
            d.setId(1);
            d.setHostname("IPEXT-1");
            d.setDestIpAddress1(new byte[]{10, 0, 0, 1});
            d.setDestPort1(52001);
        }
        shown.setPropertyChangeSupport(new CustomPropertyChangeSupport(this));
        // The panel first sees shown, then an equal fresh copy, as happens on a reload. Apply must
        // then still follow the edits made to shown.
        ref.setObjects(List.of(shown));
        ref.setObjects(List.of(reloaded));
        // The threshold marks the following changes as local UI edits, so clearing the destination
        // counts as an unsaved change.
        shown.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        shown.setDestIpAddress1(new byte[4]);
        shown.setDestPort1(0);
        // The first button in component order is taken to be Apply.
        assertTrue(firstButton(buttons).isEnabled());
    }

    private static JButton firstButton(final java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            // Depth-first search in component order: a child JButton is returned at once, and a
            // container is searched before its later siblings. Returns null when the tree has no
            // button.
            final JButton b = child instanceof JButton ? (JButton) child : child instanceof java.awt.Container ? firstButton((java.awt.Container) child) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
