/*
 * Stand-in for the multiviewer device that the Multiviewer configuration tool (parts 003 and 009)
 * connects to: its TCP service on the tool's default port 7055 (one connection per controller of the
 * tool; the tool only tries TLS on 7065 when the plain port does not answer), and optionally the
 * device finder answer. A restart, an activated configuration or a factory reset take the device
 * off the network for a while (and install an operating system update ordered before), a shutdown
 * for longer. Every request is logged on standard output and into the device's trace log
 * ("log/trace" in the data directory), and sent to the syslog servers the configuration enables
 * (requests as info, the rest as notice).
 * Replaces the multiviewer for local runs.
 *
 *   mvn -q -f stubs/devices compile exec:java -Dexec.args="multiviewer [options]"
 */
package de.welberen.draco.stubs.devices.multiviewer;

import de.welberen.draco.stubs.devices.multiviewer.MultiviewerProtocol.After;
import de.welberen.draco.stubs.devices.multiviewer.MultiviewerProtocol.Answer;
import de.welberen.draco.stubs.devices.multiviewer.MultiviewerProtocol.Request;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MultiviewerStandIn implements Closeable {

    /**
     * Address and ports; port 0 picks a free port, finder port 0 leaves the finder off. Restart and
     * shutdown give the seconds the device stays off the network (the tool polls every 10 s, so it
     * notices an absence only when it lasts longer than that).
     */
    public record Options(String bind, int port, int finderPort, String finderGroup, Path dataDir,
            String adminPassword, int restartSeconds, int shutdownSeconds) {

        public static Options defaults() {
            return new Options("127.0.0.1", 7055, 0, "239.255.70.56", null, "admin", 15, 60);
        }
    }

    private static final String USAGE = String.join(System.lineSeparator(),
            "usage: multiviewer [options]",
            "  --bind ADDR           local address of the TCP service (default 127.0.0.1)",
            "  --port N              TCP port (default 7055, the tool's default; 0 = any free port)",
            "  --finder-port N       UDP port of the device finder answer (default off; the tool uses 7056)",
            "  --finder-group ADDR   multicast group to type into the tool's device finder (default 239.255.70.56)",
            "  --data-dir DIR        configuration files, firmware files and log (default: a new temporary directory)",
            "  --admin-password PWD  password of user admin in the factory configuration (default admin)",
            "  --restart-seconds N   time off the network after a restart (default 15)",
            "  --shutdown-seconds N  time off the network after a shutdown (default 60)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    private static final DateTimeFormatter SYSLOG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final Options options;
    private final InetAddress bind;
    private final MultiviewerState state;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread t = new Thread(r, "multiviewer-timer");
        t.setDaemon(true);
        return t;
    });
    private volatile ServerSocket server;
    private volatile int port;
    private volatile boolean closed;
    private MultiviewerFinder finder;
    private final DatagramSocket syslogSocket = new DatagramSocket();

    public MultiviewerStandIn(final Options o) throws IOException {
        options = o;
        bind = InetAddress.getByName(o.bind());
        final Path dataDir = o.dataDir() != null ? o.dataDir() : Files.createTempDirectory("multiviewer-stand-in");
        Files.createDirectories(dataDir);
        final InetAddress advertised = bind.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : bind;
        state = new MultiviewerState(dataDir.toAbsolutePath(), advertised.getAddress(), o.adminPassword());
        port = o.port();
        listen();
        log("multiviewer stand-in on %s:%d, data directory %s", bind.getHostAddress(), port, state.dataDir());
        log("configuration V01.08, %d inputs, %d outputs, user admin", MultiviewerState.PORTS_IN, MultiviewerState.PORTS_OUT);
        if (o.finderPort() > 0) {
            finder = new MultiviewerFinder(state, o.finderPort(), InetAddress.getByName(o.finderGroup()), advertised);
            log("device finder: UDP %d, multicast group %s (type the group into the tool's device finder)", o.finderPort(), o.finderGroup());
        }
    }

    public int port() {
        return port;
    }

    public Path dataDir() {
        return state.dataDir();
    }

    private synchronized void listen() throws IOException {
        final ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(bind, port), 50);
        port = s.getLocalPort();
        server = s;
        final Thread t = new Thread(() -> accept(s), "multiviewer-accept");
        t.setDaemon(true);
        t.start();
    }

    private void accept(final ServerSocket s) {
        while (!s.isClosed()) {
            try {
                final Socket c = s.accept();
                connections.add(c);
                final Thread t = new Thread(() -> serve(c), "multiviewer-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    private void serve(final Socket c) {
        final MultiviewerProtocol protocol = new MultiviewerProtocol(state);
        log("connection from %s", c.getRemoteSocketAddress());
        try (c; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream out = c.getOutputStream()) {
            while (true) {
                final Request r = read(in);
                if (r == null) {
                    break;
                }
                final Answer a = protocol.handle(r);
                log(6, "%s %s -> %s", r.name(), a.note(), a.bytes().length == 0 ? "no answer" : a.bytes().length == 1
                        ? (a.bytes()[0] == MultiviewerProtocol.ACK ? "ACK" : "NAK") : a.bytes().length + " bytes");
                if (a.bytes().length > 0) {
                    // one write per answer: the tool splits what one read brings
                    out.write(a.bytes());
                    out.flush();
                }
                if (a.after() != After.NONE) {
                    down(a.after() == After.RESTART ? options.restartSeconds() : options.shutdownSeconds());
                    break;
                }
            }
        } catch (IOException ex) {
            // connection ends
        } finally {
            connections.remove(c);
        }
    }

    /** Reads one request; null at the end of the stream. */
    static Request read(final InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
        } while (b != -1 && b != MultiviewerProtocol.ESC);
        if (b == -1) {
            return null;
        }
        final int group = next(in), command = next(in);
        byte[] body = new byte[0];
        if (MultiviewerProtocol.hasBody(group, command)) {
            final int size = next(in) | next(in) << 8;
            body = in.readNBytes(Math.max(0, size - 5));
            if (body.length < size - 5) {
                throw new EOFException();
            }
        }
        return new Request(group, command, body);
    }

    private static int next(final InputStream in) throws IOException {
        final int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    /** The device leaves the network (connections closed, port shut) and comes back after the given seconds. */
    void down(final int seconds) {
        log("off the network for %d s", seconds);
        final String os = state.restarting();
        if (os != null) {
            log("operating system installed: %s", os);
        }
        try {
            server.close();
        } catch (IOException ex) {
            // closing anyway
        }
        for (Socket c : connections) {
            try {
                c.close();
            } catch (IOException ex) {
                // closing anyway
            }
        }
        if (closed) {
            return;
        }
        timer.schedule(() -> {
            if (!closed) {
                try {
                    listen();
                    log("back on the network");
                } catch (IOException ex) {
                    log("cannot listen again: %s", ex.getMessage());
                }
            }
        }, seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        closed = true;
        timer.shutdownNow();
        server.close();
        for (Socket c : connections) {
            c.close();
        }
        if (finder != null) {
            finder.close();
        }
        syslogSocket.close();
    }

    private void log(final String format, final Object... args) {
        log(5, format, args);
    }

    /** Standard output, the trace log, and the syslog servers that take this severity. */
    private void log(final int severity, final String format, final Object... args) {
        final String text = String.format(format, args);
        final String line = LocalTime.now().format(TIME) + " " + text;
        System.out.println(line);
        if (state != null) {
            syslog(severity, text);
        }
        try {
            final Path trace = state == null ? null : state.dataDir().resolve("log/trace");
            if (trace != null) {
                Files.createDirectories(trace.getParent());
                Files.writeString(trace, line + System.lineSeparator(), StandardCharsets.ISO_8859_1,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException ex) {
            // the trace log is a courtesy
        }
    }

    /** One RFC 5424 message (as the tool's syslog viewer reads it) to each enabled server. */
    private void syslog(final int severity, final String text) {
        final String host = MultiviewerState.string(state.systemData(), MultiviewerState.SYS_DEVICE, 16);
        for (Object[] server : state.syslogServers(severity)) {
            final byte[] msg = String.format("<%d>1 %s %s multiviewer - - - %s", (Integer) server[2] + severity,
                    LocalDateTime.now().format(SYSLOG_TIME), host.isEmpty() ? "-" : host, text).getBytes(StandardCharsets.UTF_8);
            try {
                syslogSocket.send(new DatagramPacket(msg, msg.length, InetAddress.getByAddress((byte[]) server[0]), (Integer) server[1]));
            } catch (IOException ex) {
                // syslog is sent without answer; a lost message is lost
            }
        }
    }

    /** Starts the stand-in from the command line (args[0] is "multiviewer"). */
    public static void main(final String[] args) throws Exception {
        final Options d = Options.defaults();
        String bind = d.bind(), group = d.finderGroup(), pwd = d.adminPassword();
        int port = d.port(), finder = d.finderPort(), restart = d.restartSeconds(), shutdown = d.shutdownSeconds();
        Path dir = d.dataDir();
        for (int i = 1; i < args.length; i += 2) {
            if ("--help".equals(args[i])) {
                System.out.println(USAGE);
                return;
            }
            if (i + 1 >= args.length) {
                System.err.println("missing value for " + args[i] + System.lineSeparator() + USAGE);
                System.exit(2);
            }
            final String v = args[i + 1];
            switch (args[i]) {
                case "--bind": bind = v; break;
                case "--port": port = Integer.parseInt(v); break;
                case "--finder-port": finder = "off".equals(v) ? 0 : Integer.parseInt(v); break;
                case "--finder-group": group = v; break;
                case "--data-dir": dir = Path.of(v); break;
                case "--admin-password": pwd = v; break;
                case "--restart-seconds": restart = Integer.parseInt(v); break;
                case "--shutdown-seconds": shutdown = Integer.parseInt(v); break;
                default:
                    System.err.println("unknown option " + args[i] + System.lineSeparator() + USAGE);
                    System.exit(2);
            }
        }
        final MultiviewerStandIn standIn = new MultiviewerStandIn(new Options(bind, port, finder, group, dir, pwd, restart, shutdown));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (IOException ex) {
                // stopping anyway
            }
        }));
        Thread.currentThread().join();
    }
}
