/*
 * Stand-in for the IP gateways of a KVM matrix that offer dynamic extender ports to the ConApp GUI
 * (part 008). Replaces the gateways' UDP service on port 5580 as the GUI's code uses it:
 *  - announces one record per gateway (ESC 125 0x52, what FinderEvent reads: type 1, matrix
 *    hostname, device name, gateway hostname, address, slot, bit mask of the free channels) to the
 *    GUI's FinderServer, by default to 127.0.0.1:5580 once a second, and answers the GUI's
 *    GET_IPGATEWAY broadcast (ESC 123 0x52) with the same records;
 *  - takes SET_IPGATEWAY_CHANNEL (ESC 123 0x53: channel, session address and UDP port as text) and
 *    answers ACK, or NAK for a channel it has not or that streams to another session. It keeps the
 *    assignment (a channel taken is no longer announced as free; the same session moving to another
 *    channel frees its old one) and sends the assigned session one datagram a second from the
 *    channel's own socket, the "stream" the session learns its source from;
 *  - then asks the session's host, as a matrix does, for its IP extenders (GET_IPEXTCFG, ESC 40 'y',
 *    to UDP 6001; the GUI answers each running session to port 5558) and keeps what comes back.
 * There are no licences in this protocol; the stand-in has none to report.
 */
package de.welberen.draco.stubs.devices.conapp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class GatewayStandIn implements Closeable {

    /** Port of the GUI's finder server and of the gateways' service (JPanelOverview: 5580). */
    public static final int FINDER_PORT = 5580;

    /**
     * @param bind       address of the request socket
     * @param port       port of the request socket (the GUI sends to 5580; off = -1, the default)
     * @param address    address announced in the records, the one the GUI sends the channel to
     * @param announceTo where the records go unasked (null = nowhere)
     * @param announceMs interval of the announcements
     * @param replyPort  port the answer to GET_IPGATEWAY goes to on the asking host
     * @param gateways   number of gateways; gateway i (from 1) has slot i and channels 4(i-1)..4i-1
     */
    public record Options(String bind, int port, String address, InetSocketAddress announceTo, long announceMs,
            int replyPort, String matrix, int gateways) {

        public static Options defaults() {
            // no gateway service by default: on the GUI's host its finder server holds 5580, and a
            // stand-in started first would keep the finder from opening it
            return new Options("127.0.0.1", -1, null, new InetSocketAddress("127.0.0.1", FINDER_PORT), 1000,
                    FINDER_PORT, "MATRIX", 2);
        }
    }

    /** The session a channel streams to. */
    public record Assignment(int channel, String ip, int port) {
    }

    /** An IP extender as the GUI reports a running session (FindExtenderEventHandler.writeData). */
    public record Extender(String name, String ip, int configPort, int videoPort, String destination, int destinationPort) {

        static Extender parse(final byte[] d, final int length) {
            final Frames.Frame f = Frames.parse(d, length);
            if (f == null || f.server() != 41 || f.request() != 'y' || f.body().length < 76) {
                return null;
            }
            final byte[] b = f.body();
            return new Extender(Frames.string(b, 16, 32), ip(b, 52), Frames.u16(b, 60), Frames.u16(b, 62), ip(b, 64), Frames.u16(b, 72));
        }

        private static String ip(final byte[] b, final int off) {
            return (b[off] & 0xff) + "." + (b[off + 1] & 0xff) + "." + (b[off + 2] & 0xff) + "." + (b[off + 3] & 0xff);
        }
    }

    /** Port of the GUI's extender service and the port its answers go to. */
    static final int TOOL_PORT = 6001;
    static final int EXTENDER_ANSWER_PORT = 5558;

    private final Options options;
    private final InetAddress address;
    private final DatagramSocket requests;
    private final DatagramSocket announcer;
    private final Map<Integer, Assignment> assignments = new TreeMap<>();
    private final Map<Integer, DatagramSocket> streams = new TreeMap<>();
    private final Map<String, Extender> extenders = new TreeMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread t = new Thread(r, "conapp-gateway-timer");
        t.setDaemon(true);
        return t;
    });

    public GatewayStandIn(final Options options) throws IOException {
        this.options = options;
        this.address = InetAddress.getByName(options.address() != null ? options.address() : options.bind());
        DatagramSocket s = null;
        if (options.port() >= 0) {
            try {
                s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(options.bind()), options.port()));
                s.setBroadcast(true);
                final DatagramSocket socket = s;
                final Thread t = new Thread(() -> serve(socket), "conapp-gateway");
                t.setDaemon(true);
                t.start();
                log("gateway service on " + s.getLocalSocketAddress());
            } catch (SocketException ex) {
                // On the GUI's own host its finder server holds UDP 5580 on every address.
                log("cannot listen on " + options.bind() + ":" + options.port() + " (" + ex.getMessage()
                        + "); announcing only - channel assignments need the stand-in on another host or network namespace");
            }
        }
        requests = s;
        announcer = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(options.bind()), 0));
        if (options.announceTo() != null && options.announceMs() > 0) {
            timer.scheduleAtFixedRate(this::announce, 0, options.announceMs(), TimeUnit.MILLISECONDS);
            log("announcing " + options.gateways() + " gateway(s) at " + address.getHostAddress() + " to " + options.announceTo());
        }
        timer.scheduleAtFixedRate(this::stream, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /** Port of the request socket, -1 without one. */
    public int port() {
        return requests != null ? requests.getLocalPort() : -1;
    }

    public synchronized List<Extender> extenders() {
        return new ArrayList<>(extenders.values());
    }

    public synchronized List<Assignment> assignments() {
        return new ArrayList<>(assignments.values());
    }

    /** All channels of gateway g (from 1): 4 each. */
    static int channelMask(final int gateway) {
        return 0x0f << (4 * (gateway - 1));
    }

    /** The records of all gateways, each with the mask of its channels that are still free. */
    public synchronized List<byte[]> records() {
        final List<byte[]> list = new ArrayList<>();
        for (int g = 1; g <= options.gateways(); g++) {
            int free = channelMask(g);
            for (int channel : assignments.keySet()) {
                free &= ~(1 << channel);
            }
            list.add(record(g, free));
        }
        return list;
    }

    private byte[] record(final int gateway, final int freeMask) {
        final byte[] body = new Frames.Builder()
                .bytes(new byte[3])
                .i32(1)                                                    // type: a gateway record
                .string(options.matrix(), 16, 4)                           // matrix hostname
                .string("Matrix " + gateway, 16, 4)                        // device name
                .string("gateway-" + gateway, 64, 4)                       // gateway hostname
                .bytes(address.getAddress())                               // where channels are set
                .i32(gateway)                                              // slot
                .i32(freeMask)                                             // free channels, one bit each
                .toByteArray();
        return Frames.frame(Frames.GATEWAY_RESPONSE, Frames.GET_IPGATEWAY, body);
    }

    /** Handles one request; returns the answer for its sender, or null. */
    synchronized byte[] handle(final byte[] data, final int length) {
        final Frames.Frame f = Frames.parse(data, length);
        if (f == null || f.server() != Frames.GATEWAY_REQUEST) {
            return null;
        }
        if (f.request() == Frames.SET_IPGATEWAY_CHANNEL && f.body().length >= 95) {
            final byte[] b = f.body();
            final int channel = Frames.i32(b, 3);
            final String ip = Frames.string(b, 63, 16);
            final String portText = Frames.string(b, 83, 8);
            final int port;
            try {
                port = Integer.parseInt(portText.trim());
                InetAddress.getByName(ip);
            } catch (IOException | NumberFormatException ex) {
                log("SET_IPGATEWAY_CHANNEL " + channel + " -> '" + ip + "':'" + portText + "' refused: not an address and port");
                return new byte[]{Frames.NAK};
            }
            final boolean known = channel >= 0 && channel < 4 * options.gateways();
            final Assignment held = assignments.get(channel);
            if (!known || held != null && !(held.ip().equals(ip) && held.port() == port)) {
                log("SET_IPGATEWAY_CHANNEL " + channel + " -> " + ip + ":" + port + " refused: "
                        + (known ? "channel streams to " + held.ip() + ":" + held.port() : "no such channel"));
                return new byte[]{Frames.NAK};
            }
            // the same session moving to this channel gives up the one it had
            assignments.values().removeIf(a -> a.ip().equals(ip) && a.port() == port && a.channel() != channel);
            assignments.put(channel, new Assignment(channel, ip, port));
            log("SET_IPGATEWAY_CHANNEL " + channel + " (gateway " + (channel / 4 + 1) + ") -> " + ip + ":" + port + ", ACK");
            timer.schedule(() -> askExtenders(ip), 3, TimeUnit.SECONDS);
            return new byte[]{Frames.ACK};
        }
        if (f.request() == Frames.GET_IPGATEWAY) {
            log("GET_IPGATEWAY");
            return new byte[0];     // answered with the records, see serve
        }
        return null;
    }

    private void serve(final DatagramSocket socket) {
        final byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                final DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                socket.receive(p);
                final byte[] answer = handle(p.getData(), p.getLength());
                if (answer == null) {
                    continue;
                }
                if (answer.length == 0) {
                    for (byte[] r : records()) {
                        socket.send(new DatagramPacket(r, r.length, p.getAddress(), options.replyPort()));
                    }
                } else {
                    socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (IOException ex) {
                if (!socket.isClosed()) {
                    log("request failed: " + ex);
                }
            }
        }
    }

    /** Asks the session's host for its IP extenders, as a matrix does, and keeps the answers. */
    void askExtenders(final String ip) {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(address.isAnyLocalAddress() ? null : address, EXTENDER_ANSWER_PORT))) {
            s.setSoTimeout(2000);
            final byte[] q = {Frames.ESC, 40, 'y', 0, 0, 0};
            s.send(new DatagramPacket(q, q.length, InetAddress.getByName(ip), TOOL_PORT));
            final byte[] buffer = new byte[512];
            while (true) {
                final DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                s.receive(p);
                final Extender e = Extender.parse(p.getData(), p.getLength());
                if (e != null) {
                    synchronized (this) {
                        extenders.put(e.ip() + ":" + e.videoPort(), e);
                    }
                    log("extender '" + e.name() + "' at " + e.ip() + ", video " + e.videoPort() + ", configuration " + e.configPort()
                            + ", receives from " + e.destination() + ":" + e.destinationPort());
                }
            }
        } catch (java.net.SocketTimeoutException ex) {
            // all answers in
        } catch (IOException ex) {
            log("GET_IPEXTCFG to " + ip + " failed: " + ex);
        }
    }

    private void announce() {
        try {
            for (byte[] r : records()) {
                announcer.send(new DatagramPacket(r, r.length, options.announceTo()));
            }
        } catch (IOException ex) {
            log("announcement failed: " + ex);
        }
    }

    /** One datagram a second to each assigned session, from the channel's own socket. */
    private synchronized void stream() {
        streams.keySet().removeIf(ch -> {
            if (!assignments.containsKey(ch)) {
                streams.get(ch).close();
                return true;
            }
            return false;
        });
        for (Assignment a : assignments.values()) {
            try {
                DatagramSocket s = streams.get(a.channel());
                if (s == null) {
                    s = new DatagramSocket(new InetSocketAddress(options.address() != null ? address : InetAddress.getByName(options.bind()), 0));
                    streams.put(a.channel(), s);
                }
                final byte[] d = ("channel " + a.channel()).getBytes(Frames.TEXT);
                s.send(new DatagramPacket(d, d.length, InetAddress.getByName(a.ip()), a.port()));
            } catch (IOException ex) {
                log("stream of channel " + a.channel() + " failed: " + ex);
            }
        }
    }

    @Override
    public synchronized void close() {
        timer.shutdownNow();
        if (requests != null) {
            requests.close();
        }
        announcer.close();
        streams.values().forEach(DatagramSocket::close);
    }

    static void log(final String line) {
        System.out.println(java.time.LocalTime.now().withNano(0) + " conapp-gateway " + line);
    }
}
