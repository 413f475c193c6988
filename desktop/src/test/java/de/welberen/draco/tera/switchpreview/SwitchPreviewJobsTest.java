/*
 * Covers two paths of the switch preview. LayoutSerializer writes a designed layout to a file and
 * reads it back, and a damaged file gives an empty result. TeraSwitchDataModel sends a full-access
 * switch to a loopback server playing the matrix, which keeps the one request it looks for.
 */
package de.welberen.draco.tera.switchpreview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The designer's layout file and the switching the preview's screens send to the matrix. */
class SwitchPreviewJobsTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void charsetAsTheProgramSetsIt() {
        // This is set once for the class and never cleared, so later tests in the same JVM see it
        // too.
        System.setProperty("default.charset", "windows-1252");
    }

    @Test
    void designedLayoutIsSavedAndOpenedAgain() throws Exception {
        final ChangedListener edits = event -> { };
        // Reading an empty stream yields a LayoutsData to fill, tied to the given change listener.
        final LayoutsData layouts = LayoutSerializer.deserialize(edits, new java.io.ByteArrayInputStream(new byte[0]));
        layouts.setPreviewUrl("rtsp://127.0.0.1/preview");
        layouts.setPreviewDeviceId(3003);
        final LayoutData desk = new LayoutData(edits);
        desk.setName("Desk");
        final ScreenData screen = new ScreenData();
        // The fourth value comes back as the rectangle's height, 140, which is checked after
        // reopening.
        screen.setRect(20, 20, 210, 140);
        screen.setExtenderId(4001);
        desk.addScreenData(screen);
        desk.addCpuId(1001);
        layouts.setLayouts(List.of(desk));
        final String file = dir.resolve("studio.dvl").toString();
        LayoutSerializer.serialize(layouts, file);

        // The file is read back with a null listener, because only the values are checked.
        final LayoutsData opened = LayoutSerializer.deserialize(null, file);
        assertEquals("rtsp://127.0.0.1/preview", opened.getPreviewUrl());
        assertEquals(3003, opened.getPreviewDeviceId());
        final LayoutData layout = opened.getLayouts().get(0);
        assertEquals("Desk", layout.getName());
        assertEquals(4001, layout.getScreens().iterator().next().getExtenderId());
        assertEquals(140, layout.getScreens().iterator().next().getRect().height);
        assertEquals(List.of(1001), List.copyOf(layout.getCpus()));

        // a damaged file opens as no layout, so the preview offers to open another one
        Files.writeString(dir.resolve("broken.dvl"), "<Layouts><Layout>");
        assertTrue(LayoutSerializer.deserialize(null, dir.resolve("broken.dvl").toString()).getLayouts().isEmpty());
    }

    /** A CPU dropped on a screen gives the screen's console full access: SET_CPUCON_INT, mode 0. */
    @Test
    void switchingSendsFullAccessForTheConsoleToTheMatrix() throws Exception {
        try (ServerSocket matrix = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final TeraConfigDataModel config = new TeraConfigDataModel();
            config.initDefaults();
            final CpuData cpu = config.getConfigDataManager().getFreeCpu();
            cpu.setId(1001);
            final ConsoleData console = config.getConfigDataManager().getFreeConsole();
            console.setId(3002);
            // A one-slot array lets the device thread hand the recorded frame to the test.
            final byte[][] request = new byte[1][];
            final Thread device = new Thread(() -> {
                try (Socket s = matrix.accept()) {
                    final DataInputStream in = new DataInputStream(s.getInputStream());
                    // Frames other than family 5b, command 63 are read and left unanswered. The
                    // first matching frame is kept and acked with 06, which ends the loop.
                    while (request[0] == null) {
                        final byte[] head = new byte[5];
                        in.readFully(head);
                        final byte[] frame = Arrays.copyOf(head, (head[3] & 0xff) | (head[4] & 0xff) << 8);
                        in.readFully(frame, 5, frame.length - 5);
                        if (frame[1] == 0x5b && frame[2] == 0x63) {
                            request[0] = frame;
                            s.getOutputStream().write(0x06);
                        }
                    }
                    // Blocks until the model closes the socket, so the connection is not dropped
                    // right after the ack.
                    in.read();
                } catch (Exception ex) {
                    // the model reports a missing answer
                }
            });
            device.setDaemon(true);
            device.start();
            final TeraSwitchDataModel model = new TeraSwitchDataModel();
            model.setConnection("127.0.0.1:" + matrix.getLocalPort());
            // The test relies on this call returning only after the device has recorded the frame
            // and acked it.
            model.sendFullAccess(cpu, console);
            // body: user, 0, cpu 1001, console 3002, mode 0 (full access); 16-bit little-endian each
            assertArrayEquals(new byte[]{(byte) 0xe9, 0x03, (byte) 0xba, 0x0b, 0, 0}, Arrays.copyOfRange(request[0], 9, 15));
        }
    }
}
