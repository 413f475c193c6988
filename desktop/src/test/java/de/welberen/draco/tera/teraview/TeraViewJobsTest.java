/*
 * Runs TeraView jobs against loopback servers. MatrixFiles answers the matrix file requests and
 * GET_CONDATA over TCP, a datagram socket plays the matrix answering the device finder, and
 * JPanelOptions is searched for its toolbar box. The default-layout test swaps WindowManager's
 * singleton for one whose lookup comes from a TabPanel holding a stub LayoutView. That way the
 * menu actions find the tab's host and layouts, and the original singleton is restored in finally.
 */
package de.welberen.draco.tera.teraview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.ui.theme.UIDark;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.common.view.control.action.DeleteDefaultAction;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.broadcast.BroadcastServerConfig;
import de.welberen.draco.tera.datamodel.communication.broadcast.DefaultBroadcastServer;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.LayoutSerializer;
import de.welberen.draco.tera.switchpreview.LayoutsData;
import de.welberen.draco.tera.switchpreview.SPUtilities;
import de.welberen.draco.tera.switchpreview.action.SaveAsDefaultAction;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/** TeraView's default layout on the matrix, device finder answer and toolbar option. */
class TeraViewJobsTest {

    @BeforeAll
    static void charsetAsTheProgramSetsIt() {
        // Set once for the class and never cleared.
        System.setProperty("default.charset", "windows-1252");
    }

    /** The file requests of the matrix protocol (keeps the files it is sent) and GET_CONDATA. */
    private static final class MatrixFiles extends Thread {
        final ServerSocket server;
        /**
         * Holds the files stored on SET_FILECLOSE after a write, keyed by the name sent with
         * SET_FILEOPEN.
         */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /**
         * The test sets this before the reload; it is volatile because the server thread reads it.
         */
        volatile byte[] consoleRecords = new byte[0];

        MatrixFiles() throws IOException {
            this(new ServerSocket(0, 5, InetAddress.getLoopbackAddress()));
        }

        MatrixFiles(final ServerSocket server) {
            this.server = server;
            setDaemon(true);
            start();
        }

        String host() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        @Override
        public void run() {
            // Serves one connection at a time. Any IOException ends the thread, whether from
            // accept once the socket is closed or from serve when a client's stream ends.
            while (true) {
                try (Socket s = server.accept()) {
                    serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
                } catch (IOException ex) {
                    return;
                }
            }
        }

        private void serve(final DataInputStream in, final OutputStream out) throws IOException {
            // State of the open file: its name, whether it was opened for writing, the bytes
            // written so far and the read position.
            String open = null;
            boolean write = false;
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int read = 0;
            while (true) {
                final byte[] head = new byte[5];
                in.readFully(head);
                // The size counts the whole frame, so the body is the size minus the 5-byte head;
                // for example, size 8 leaves 3.
                final byte[] body = new byte[((head[3] & 0xff) | (head[4] & 0xff) << 8) - 5];
                in.readFully(body);
                final int family = head[1] & 0xff, command = head[2] & 0xff;
                byte[] data = null;
                boolean ack = true;
                if (family == 0x28 && command == 0x61) { // SET_LEVEL: no reply
                    continue;
                } else if (family == 0x28 && command == 0x49) { // GET_CONDATA: first, count -> first, count, records
                    // The reply keeps the request's first and count bytes, 4 in all, followed by
                    // every record.
                    data = Arrays.copyOf(body, 4 + consoleRecords.length);
                    System.arraycopy(consoleRecords, 0, data, 4, consoleRecords.length);
                } else if (command == 0x41) { // GET_VERSION
                    // 33 data bytes: the first 3 bytes of the request body, then a 30-character
                    // version string padded with spaces.
                    data = Arrays.copyOf(body, 33);
                    System.arraycopy(String.format("%-30s", "MATL000   CPU0F050500250101").getBytes(StandardCharsets.US_ASCII), 0, data, 3, 30);
                } else if (command == 0x4a) { // SET_FILEOPEN: level, mode, name
                    open = new String(body, 3, body.length - 3, StandardCharsets.US_ASCII);
                    // Modes 2 and 4 open the file for writing. Opening a name for reading that the
                    // map lacks gets a nak, 15, in place of the ack.
                    write = body[1] == 2 || body[1] == 4;
                    ack = write || files.containsKey(open);
                    buffer.reset();
                    read = 0;
                } else if (command == 0x4b) { // GET_FILEREAD: level, count
                    final byte[] all = files.get(open);
                    // The count is 16-bit little-endian and is cut down to what is left; for
                    // example, a 100-byte file read with count 64 gives 64, then 36, then 0.
                    final int n = Math.min((body[1] & 0xff) | (body[2] & 0xff) << 8, all.length - read);
                    data = new byte[3 + n];
                    // Reply data: a zero byte, the returned count in little-endian, then the
                    // bytes.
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
                    // Family 28 answers as 29 and every other family as family + 2, with the same
                    // command and a little-endian size that includes the head; 33 version bytes
                    // give size 38.
                    out.write(new byte[]{0x1b, (byte) (family == 0x28 ? 0x29 : family + 2), (byte) command, (byte) size, (byte) (size >> 8)});
                    out.write(data);
                }
                out.flush();
            }
        }
    }

    /** Switch menu: Save as default puts the preview's layouts on the tab's matrix; Delete default overwrites them with one zero byte. */
    @Test
    void defaultLayoutIsSavedAndDeletedOnTheMatrix() throws Exception {
        // The actions take the matrix from the tab's FTP address, which carries no port: this matrix
        // listens on the tool's port 5555, on a loopback address apart from the stand-ins' 127.0.0.1.
        final MatrixFiles matrix = new MatrixFiles(new ServerSocket(5555, 5, InetAddress.getByName("127.0.0.26")));
        SwingUtilities.invokeAndWait(UIDark::loadDefaults); // the colours the tab's status bar takes, loaded at start
        final TeraSwitchDataModel model = new TeraSwitchDataModel();
        model.initDefaults();
        final TabPanel<TeraSwitchDataModel> tab = new TabPanel<>(model);
        // The actions read the matrix address from this tab value.
        tab.putValue("hostname", "127.0.0.26");
        // These layouts carry a preview URL, which is checked again after the round trip through
        // the matrix.
        final LayoutsData layouts = LayoutSerializer.deserialize(null, new ByteArrayInputStream(
                "<Layouts version=\"1.1\"><PreviewURL>rtsp://127.0.0.1/preview</PreviewURL><Layout><Name>Desk</Name></Layout></Layouts>".getBytes(StandardCharsets.UTF_8)));
        final CountDownLatch deleted = new CountDownLatch(1);
        // the shown switch preview in the tab's lookup (JPanelSwitchPreview opens a frame, which a headless test cannot)
        tab.addLookupItem(new LayoutView<LayoutsData>() {
            @Override
            public boolean loadDefaultLayout() {
                return false;
            }

            @Override
            public void createLayouts(final String baseName) {
            }

            @Override
            public String getFilename() {
                return null;
            }

            @Override
            public LayoutsData getLayoutsData() {
                return layouts;
            }

            @Override
            public void defaultLayoutDeleted() {
                deleted.countDown();
            }
        });
        // The actions reach WindowManager through its static instance field, so swapping that
        // field makes them see the tab's lookup.
        final Field instance = WindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        final Object previous = instance.get(null);
        instance.set(null, new WindowManager() {
            @Override
            public Lookup getLookup() {
                return tab.getLookup();
            }
        });
        // The actions store the default layout under config/ on the matrix.
        final String file = "config/" + SPUtilities.DEFAULT_LAYOUT_NAME;
        try {
            new SaveAsDefaultAction(SPUtilities.DEFAULT_LAYOUT_NAME).actionPerformed(null);
            // Polls up to 100 times at 50 ms, 5 s in all, because the file may reach the matrix
            // after actionPerformed returns.
            for (int i = 0; i < 100 && !matrix.files.containsKey(file); i++) {
                Thread.sleep(50);
            }
            // The stored bytes parse back into layouts with the same preview URL.
            assertEquals("rtsp://127.0.0.1/preview", LayoutSerializer.deserialize(null, new ByteArrayInputStream(matrix.files.get(file))).getPreviewUrl());
            new DeleteDefaultAction(SPUtilities.DEFAULT_LAYOUT_NAME).actionPerformed(null);
            // The delete reports back through defaultLayoutDeleted on the stub view.
            assertTrue(deleted.await(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[]{0}, matrix.files.get(file));
        } finally {
            instance.set(null, previous);
            matrix.server.close();
        }
    }

    /** The device finder lists what the matrix answers to its request on the broadcast port. */
    @Test
    void deviceFinderHandlerReportsTheMatrixAnswer() throws Exception {
        final int port;
        // Binding port 0 and closing again gives a free UDP port for the broadcast server.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        final Server server = new DefaultBroadcastServer("test");
        server.initialize(new BroadcastServerConfig("127.0.0.1", port));
        final GridInfoEventHandler handler = new GridInfoEventHandler();
        server.getConfig().addEventHandler(handler);
        // With capacity 1 and offer, the queue keeps the first answer and drops any repeat.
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
            // The device name field sits at offset 37 and is checked below through getDevicename.
            System.arraycopy("studio".getBytes(StandardCharsets.US_ASCII), 0, frame, 37, 6);
            System.arraycopy("MATL080".getBytes(StandardCharsets.US_ASCII), 0, frame, 57, 7);
            frame[89] = 2;
            GridData data = null;
            for (int i = 0; i < 20 && data == null; i++) { // until the server thread listens
                // A datagram sent before the server listens is lost, so the frame is resent every
                // 100 ms for up to 2 s.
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
        // One zeroed console record of the size the model expects.
        matrix.consoleRecords = new byte[model.getConfigMetaData().getConsoleSize()];
        matrix.consoleRecords[24] = 3; // after name (16 + 4) and status: cpu record 2
        model.setPingEnabled(false);
        model.setConnection(matrix.host());
        try {
            // The reload asks the matrix for the console's record and maps its CPU field back to
            // the CPU with id 1001.
            model.reloadConsoleData(List.of(console));
        } finally {
            model.closeConnection();
        }
        assertEquals(1001, console.getCpuData().getId());
    }

    /** Options: the toolbar box shows the "default.toolbar" setting ("1" shows the toolbar). */
    @Test
    void optionsShowTheToolbarSetting() {
        // With "0" the box is unchecked and with DEFAULT_TOOLBAR it is checked; the property is
        // cleared at the end so it does not carry over to other tests.
        System.setProperty("default.toolbar", "0");
        assertFalse(toolbarBox(new JPanelOptions()).isSelected());
        System.setProperty("default.toolbar", JPanelOptions.DEFAULT_TOOLBAR);
        assertTrue(toolbarBox(new JPanelOptions()).isSelected());
        System.clearProperty("default.toolbar");
    }

    /**
     * Searches depth-first for the component named chkToolbar and returns null if the tree has
     * none.
     */
    private static JCheckBox toolbarBox(final Component c) {
        JCheckBox box = "chkToolbar".equals(c.getName()) ? (JCheckBox) c : null;
        for (int i = 0; box == null && c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
            box = toolbarBox(((Container) c).getComponent(i));
        }
        return box;
    }
}
