/*
 * Each test wires a real server or controller call to DatagramSockets on loopback, sends
 * hand-built packets and waits on a queue or latch with a time limit, so a lost packet fails the
 * test rather than hanging it. Servers run on a daemon thread started by start, which returns only
 * once the server reports a property change and isRunning; finally blocks shut them down.
 * gatewayRecord builds finder answers and assign plays the gateway for a channel request. The last
 * test checks UdpEvent's request parsing without any socket.
 */
package de.welberen.draco.conappgui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.ui.panel.message.MessageTableModel;
import de.welberen.draco.common.panel.message.Constants.InsertOrder;
import de.welberen.draco.conappgui.datamodel.FinderData;
import de.welberen.draco.conappgui.datamodel.communication.Controller;
import de.welberen.draco.conappgui.datamodel.communication.DefaultControllerConstants;
import de.welberen.draco.conappgui.datamodel.communication.UdpEvent;
import de.welberen.draco.conappgui.finder.FindDynExtPortEventHandler;
import de.welberen.draco.conappgui.finder.FinderServer;
import de.welberen.draco.conappgui.finder.FinderServerConfig;
import de.welberen.draco.conappgui.log.LogEvent;
import de.welberen.draco.conappgui.log.LogServer;
import de.welberen.draco.conappgui.log.LogServerConfig;
import de.welberen.draco.conappgui.log.TableModelServerEventHandler;
import de.welberen.draco.datamodel.utils.CfgWriter;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The finder, the channel assignment of a session, the log server and the extender request: the
 * program's servers and controller on loopback sockets, fed with the bytes the gateway and the
 * DracoCon backend send.
 */
class ConAppDeviceTest {

    /**
     * Everything binds and sends on loopback, so no packet leaves the host.
     */
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * Binding port 0 lets the system pick a free port; the socket is closed again and only the
     * number is returned.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
            return s.getLocalPort();
        }
    }

    /**
     * A throwaway socket on an ephemeral port sends one datagram and is then closed.
     */
    private static void send(final byte[] data, final int port) throws Exception {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
            s.send(new DatagramPacket(data, data.length, LOOPBACK, port));
        }
    }

    /** Starts a server on a loopback port and waits until its socket is open. */
    private static void start(final AbstractServer server, final Consumer<PropertyChangeListener> listen) throws Exception {
        final CountDownLatch up = new CountDownLatch(1);
        // Registered before the thread starts so the first event cannot be missed; any property
        // change counts as started.
        listen.accept(e -> up.countDown());
        final Thread t = new Thread(server, server.getName());
        // A daemon thread cannot keep the test JVM alive if shutdown fails.
        t.setDaemon(true);
        server.setThread(t);
        t.start();
        assertTrue(up.await(5, TimeUnit.SECONDS));
        assertTrue(server.isRunning());
    }

    /** A gateway record as FinderEvent reads it: ESC 125 0x52, length, type 1, names, address, slot, channels. */
    private static byte[] gatewayRecord(final int server, final int slot, final int channels) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final CfgWriter w = new CfgWriter(body, StandardCharsets.ISO_8859_1);
        w.writeByteArray(new byte[3]);
        w.writeInteger(1);
        // The three names go out with count and padding 16/4, 16/4 and 64/4; the finder reads them
        // back as the strings asserted below.
        w.writeString("MATRIX", 16, 4);
        w.writeString("Matrix 1", 16, 4);
        w.writeString("gateway-1", 64, 4);
        w.writeByteArray(LOOPBACK.getAddress());
        w.writeInteger(slot);
        w.writeInteger(channels);
        final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The length counts the 5 header bytes too and goes out low byte first; for example, a
        // 127-byte body gives 132, sent as 132, 0.
        final int size = 5 + body.size();
        // Byte 1 gives the direction: 125 here, and 123 for the request the test expects to be
        // ignored.
        frame.write(new byte[]{27, (byte) server, 0x52, (byte) size, (byte) (size >> 8)});
        frame.write(body.toByteArray());
        return frame.toByteArray();
    }

    @Test
    void finderListsTheGatewayPortsItIsSentAndIgnoresOtherPackets() throws Exception {
        final FinderServer server = new FinderServer();
        final FinderServerConfig config = new FinderServerConfig();
        // Host and port are set before initialize(config).
        config.setHost(LOOPBACK.getHostAddress());
        config.setPort(freePort());
        server.initialize(config);
        final FindDynExtPortEventHandler handler = new FindDynExtPortEventHandler();
        final BlockingQueue<FinderData> found = new LinkedBlockingQueue<>();
        // Each FinderData the handler announces as a property's new value lands in the queue.
        handler.addPropertyChangeListener(e -> found.add((FinderData) e.getNewValue()));
        // The handler is attached to the config, not to the server.
        config.addEventHandler(handler);
        start(server, l -> server.addPropertyChangeListener(l));
        try {
            send(gatewayRecord(123, 1, 0x0f), config.getPort());  // a request, not an answer
            // Slot 2 and mask 0x05 differ from the ignored request, so the assertions show which
            // packet was taken.
            send(gatewayRecord(125, 2, 0x05), config.getPort());
            final FinderData fd = found.poll(5, TimeUnit.SECONDS);
            assertNotNull(fd);
            assertEquals("MATRIX", fd.getMatrixHostname());
            assertEquals("Matrix 1", fd.getDeviceName());
            assertEquals("gateway-1", fd.getGatewayHostname());
            assertArrayEquals(LOOPBACK.getAddress(), fd.getAddress());
            assertEquals(2, fd.getSlot());
            assertEquals(0x05, fd.getChannel());
            // Nothing else arrives: the request produced no record, and mask 0x05 was not split
            // into one record per channel.
            assertNull(found.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            // Shut down in finally so the port is released even when an assertion fails.
            server.shutdown();
        }
    }

    /** A gateway on a loopback socket that answers one SET_IPGATEWAY_CHANNEL with the given byte. */
    private static boolean assign(final byte answer, final byte[][] received) throws Exception {
        try (DatagramSocket gateway = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
            // Plays the gateway: it takes one packet, keeps a copy trimmed to the received length
            // and answers the sender with the single byte.
            final Thread t = new Thread(() -> {
                try {
                    final DatagramPacket p = new DatagramPacket(new byte[256], 256);
                    gateway.receive(p);
                    received[0] = java.util.Arrays.copyOf(p.getData(), p.getLength());
                    // Sent back to the packet's source address, which is the controller's socket.
                    gateway.send(new DatagramPacket(new byte[]{answer}, 1, p.getSocketAddress()));
                } catch (Exception ex) {
                    // test ends
                }
            });
            t.start();
            // The arguments are the gateway address and port, channel 5, the session address and
            // the session video port, as checked in the request below.
            final boolean ok = Controller.setIpGatewayChannel(LOOPBACK.getAddress(), gateway.getLocalPort(), 5, "127.0.0.1", 52001);
            // join makes the thread's write to received visible here; after 5 s the test goes on
            // regardless.
            t.join(5000);
            return ok;
        }
    }

    @Test
    void sessionConnectsToTheChosenPortOnlyWhenTheGatewayAcknowledges() throws Exception {
        // A one-element holder that the gateway thread fills with the request it received.
        final byte[][] request = new byte[1][];
        // An answer of 6 makes setIpGatewayChannel return true.
        assertTrue(assign((byte) 6, request));
        final byte[] r = request[0];
        // The header is 27, request marker 123, command 0x53, then the total length low byte
        // first, which must equal the packet length.
        assertEquals(27, r[0]);
        assertEquals(123, r[1]);
        assertEquals(0x53, r[2]);
        assertEquals(r.length, (r[3] & 0xff) | (r[4] & 0xff) << 8);
        // Body offsets start after the 5-byte header: the channel is at 3, the session address at
        // 63, and the video port as decimal text at 83.
        assertEquals(5, r[5 + 3], "channel");
        assertEquals("127.0.0.1", new String(r, 5 + 63, 9, StandardCharsets.ISO_8859_1), "session address");
        assertEquals("52001", new String(r, 5 + 83, 5, StandardCharsets.ISO_8859_1), "session video port");

        assertFalse(assign((byte) 21, request), "a refused channel is no connection");
    }

    @Test
    void logServerListsTheEventsItReceives() throws Exception {
        final LogServer server = new LogServer();
        final LogServerConfig config = new LogServerConfig();
        config.setHost(LOOPBACK.getHostAddress());
        config.setPort(freePort());
        server.initialize(config);
        // InsertOrder.LAST appends, so the first message is row 0.
        final MessageTableModel table = new MessageTableModel(InsertOrder.LAST);
        config.addEventHandler(new TableModelServerEventHandler(table));
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // A second handler on the same config also sees every event, formatted as severity and
        // message.
        config.addEventHandler(e -> seen.add(((LogEvent) e).getData().getSeverity() + " " + ((LogEvent) e).getData().getMessage()));
        start(server, l -> server.addPropertyChangeListener(l));
        try {
            // The leading [WRN] tag becomes the WARNING severity and is removed from the message.
            send("[WRN]Session Desk 1: stream lost".getBytes(StandardCharsets.ISO_8859_1), config.getPort());
            assertEquals("WARNING Session Desk 1: stream lost", seen.poll(5, TimeUnit.SECONDS));
            send("[XYZ]unknown tag".getBytes(StandardCharsets.ISO_8859_1), config.getPort());
            // The unrecognised tag is also stripped from the message.
            assertEquals("ERROR unknown tag", seen.poll(5, TimeUnit.SECONDS), "an unknown tag counts as error");
            // Waits until the Swing event queue has run everything queued so far, so rows the
            // table handler adds there are in place.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(2, table.getRowCount());
            assertEquals("Session Desk 1: stream lost", table.getValueAt(0, MessageTableModel.MESSAGE).toString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void onlyTheExtenderRequestOfAMatrixIsAnswered() {
        // 27, 40, 'y' and three more bytes is recognised as GET_IPEXTCFG.
        final byte[] request = {27, 40, 'y', 0, 0, 0};
        assertEquals(DefaultControllerConstants.SystemRequest.GET_IPEXTCFG, new UdpEvent(request, request.length, LOOPBACK, "UTF-8").getRequestType());
        // A second byte of 41 instead of 40 gives no request type.
        final byte[] other = {27, 41, 'y', 0, 0, 0};
        assertNull(new UdpEvent(other, other.length, LOOPBACK, "UTF-8").getRequestType());
        // Three bytes are too short and also give null.
        final byte[] shortOne = {27, 40, 'y'};
        assertNull(new UdpEvent(shortOne, shortOne.length, LOOPBACK, "UTF-8").getRequestType());
    }
}
