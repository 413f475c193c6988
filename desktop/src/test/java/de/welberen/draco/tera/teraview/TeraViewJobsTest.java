package de.welberen.draco.tera.teraview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.communication.broadcast.BroadcastServerConfig;
import de.welberen.draco.tera.datamodel.communication.broadcast.DefaultBroadcastServer;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.LayoutSerializer;
import de.welberen.draco.tera.switchpreview.LayoutsData;
import de.welberen.draco.tera.switchpreview.SPUtilities;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TeraView's start, default layout on the matrix, device finder answer and toolbar option. */
class TeraViewJobsTest {

    @BeforeAll
    static void charsetAsTheProgramSetsIt() {
        System.setProperty("default.charset", "windows-1252");
    }

    /** The file requests of the matrix protocol (keeps the files it is sent) and GET_CONDATA. */
    private static final class MatrixFiles extends Thread {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final Map<String, byte[]> files = new HashMap<>();
        volatile byte[] consoleRecords = new byte[0];

        MatrixFiles() throws IOException {
            setDaemon(true);
            start();
        }

        String host() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        @Override
        public void run() {
            while (true) {
                try (Socket s = server.accept()) {
                    serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
                } catch (IOException ex) {
                    return;
                }
            }
        }

        private void serve(final DataInputStream in, final OutputStream out) throws IOException {
            String open = null;
            boolean write = false;
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int read = 0;
            while (true) {
                final byte[] head = new byte[5];
                in.readFully(head);
                final byte[] body = new byte[((head[3] & 0xff) | (head[4] & 0xff) << 8) - 5];
                in.readFully(body);
                final int family = head[1] & 0xff, command = head[2] & 0xff;
                byte[] data = null;
                boolean ack = true;
                if (family == 0x28 && command == 0x61) { // SET_LEVEL: no reply
                    continue;
                } else if (family == 0x28 && command == 0x49) { // GET_CONDATA: first, count -> first, count, records
                    data = Arrays.copyOf(body, 4 + consoleRecords.length);
                    System.arraycopy(consoleRecords, 0, data, 4, consoleRecords.length);
                } else if (command == 0x41) { // GET_VERSION
                    data = Arrays.copyOf(body, 33);
                    System.arraycopy(String.format("%-30s", "MATL000   CPU0F050500250101").getBytes(StandardCharsets.US_ASCII), 0, data, 3, 30);
                } else if (command == 0x4a) { // SET_FILEOPEN: level, mode, name
                    open = new String(body, 3, body.length - 3, StandardCharsets.US_ASCII);
                    write = body[1] == 2 || body[1] == 4;
                    ack = write || files.containsKey(open);
                    buffer.reset();
                    read = 0;
                } else if (command == 0x4b) { // GET_FILEREAD: level, count
                    final byte[] all = files.get(open);
                    final int n = Math.min((body[1] & 0xff) | (body[2] & 0xff) << 8, all.length - read);
                    data = new byte[3 + n];
                    data[1] = (byte) n;
                    data[2] = (byte) (n >> 8);
                    System.arraycopy(all, read, data, 3, n);
                    read += n;
                } else if (command == 0x4c) { // SET_FILEWRITE: level, length, bytes
                    buffer.write(body, 3, body.length - 3);
                } else if (command == 0x4d && write) { // SET_FILECLOSE
                    files.put(open, buffer.toByteArray());
                }
                if (data == null) {
                    out.write(ack ? 0x06 : 0x15);
                } else {
                    final int size = 5 + data.length;
                    out.write(new byte[]{0x1b, (byte) (family == 0x28 ? 0x29 : family + 2), (byte) command, (byte) size, (byte) (size >> 8)});
                    out.write(data);
                }
                out.flush();
            }
        }
    }

    @Test
    void startsAsTeraView() {
        final ConfigurationToolApp.AppProvider provider = new ConfigurationToolApp.AppProvider();
        assertEquals(ConfigurationToolApp.class, provider.getApplicationClass());
        assertEquals("TeraView", provider.getApplicationName());
    }

    /** Save as default, Load default and Delete default, as the actions call FileTransfer. */
    @Test
    void defaultLayoutIsSavedLoadedAndDeletedOnTheMatrix() throws Exception {
        final MatrixFiles matrix = new MatrixFiles();
        final LayoutsData layouts = LayoutSerializer.deserialize(null, new java.io.ByteArrayInputStream(
                ("<Layouts version=\"1.1\"><PreviewURL>rtsp://127.0.0.1/preview</PreviewURL>"
                + "<Layout><Name>Desk</Name><Cpus><CpuId>1001</CpuId></Cpus></Layout></Layouts>").getBytes(StandardCharsets.UTF_8)));
        final String name = SPUtilities.DEFAULT_LAYOUT_NAME;

        FileTransfer.write(LayoutSerializer.serialize(layouts), matrix.host(), "config/", name);
        assertTrue(matrix.files.containsKey("config/" + name));
        final LayoutsData loaded = LayoutSerializer.deserialize(null, new java.io.ByteArrayInputStream(FileTransfer.read(matrix.host(), "config/", name)));
        assertEquals("rtsp://127.0.0.1/preview", loaded.getPreviewUrl());
        assertEquals(1001, loaded.getLayouts().get(0).getCpus().iterator().next());

        // Delete default writes one zero byte; the preview counts a file of one byte as no layout.
        FileTransfer.write(new byte[]{0}, matrix.host(), "config/", name);
        assertArrayEquals(new byte[]{0}, FileTransfer.read(matrix.host(), "config/", name));
        // A matrix without the file refuses to open it.
        assertThrows(DeviceConnectionException.class, () -> FileTransfer.read(matrix.host(), "config/", "missing.dvl"));
    }

    /** The device finder lists what the matrix answers to its request on the broadcast port. */
    @Test
    void deviceFinderHandlerReportsTheMatrixAnswer() throws Exception {
        final int port;
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        final Server server = new DefaultBroadcastServer("test");
        server.initialize(new BroadcastServerConfig("127.0.0.1", port));
        final GridInfoEventHandler handler = new GridInfoEventHandler();
        server.getConfig().addEventHandler(handler);
        final BlockingQueue<GridData> found = new ArrayBlockingQueue<>(1);
        handler.addPropertyChangeListener(evt -> found.offer((GridData) evt.getNewValue()));
        BroadcastServerManager.getThreadedInstance(server);
        try (DatagramSocket matrix = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            final byte[] frame = new byte[95];
            frame[0] = 0x1b;
            frame[1] = 0x2a;
            frame[2] = 0x56; // RET_GRIDINFO
            frame[3] = (byte) frame.length;
            frame[5] = 127;
            frame[8] = 1;
            System.arraycopy("grid".getBytes(StandardCharsets.US_ASCII), 0, frame, 17, 4);
            System.arraycopy("studio".getBytes(StandardCharsets.US_ASCII), 0, frame, 37, 6);
            System.arraycopy("MATL080".getBytes(StandardCharsets.US_ASCII), 0, frame, 57, 7);
            frame[89] = 2;
            GridData data = null;
            for (int i = 0; i < 20 && data == null; i++) { // until the server thread listens
                matrix.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), port));
                data = found.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull(data);
            assertEquals("studio", data.getDevicename());
            assertArrayEquals(new byte[]{127, 0, 0, 1}, data.getAddress());
        } finally {
            server.shutdown();
        }
    }

    /** Reload after a switch: a console's CPU field holds the CPU record's index + 1, as the matrix keeps it. */
    @Test
    void reloadedConsoleShowsTheCpuItIsSwitchedTo() throws Exception {
        final MatrixFiles matrix = new MatrixFiles();
        final TeraSwitchDataModel model = new TeraSwitchDataModel();
        model.initDefaults();
        model.getConfigDataManager().getCpuData(2).setId(1001);
        final ConsoleData console = model.getConfigDataManager().getConsoleData(3);
        matrix.consoleRecords = new byte[model.getConfigMetaData().getConsoleSize()];
        matrix.consoleRecords[24] = 3; // after name (16 + 4) and status: cpu record 2
        model.setPingEnabled(false);
        model.setConnection(matrix.host());
        try {
            model.reloadConsoleData(List.of(console));
        } finally {
            model.closeConnection();
        }
        assertEquals(1001, console.getCpuData().getId());
    }

    /** Options: the toolbar box shows the "default.toolbar" setting ("1" shows the toolbar). */
    @Test
    void optionsShowTheToolbarSetting() {
        System.setProperty("default.toolbar", "0");
        assertFalse(toolbarBox(new JPanelOptions()).isSelected());
        System.setProperty("default.toolbar", JPanelOptions.DEFAULT_TOOLBAR);
        assertTrue(toolbarBox(new JPanelOptions()).isSelected());
        System.clearProperty("default.toolbar");
    }

    private static JCheckBox toolbarBox(final Component c) {
        JCheckBox box = "chkToolbar".equals(c.getName()) ? (JCheckBox) c : null;
        for (int i = 0; box == null && c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
            box = toolbarBox(((Container) c).getComponent(i));
        }
        return box;
    }
}
