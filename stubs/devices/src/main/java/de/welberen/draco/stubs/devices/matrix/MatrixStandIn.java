/*
 * Stand-in for the KVM matrix switch that the Tera configuration tool (part 002) connects to:
 * starts its TCP service (plain and TLS), the FTP server for files, and optionally the device
 * finder answer, all on a settable local address. Replaces the matrix device for local runs.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class MatrixStandIn implements Closeable {

    /**
     * Ports and addresses; port -1 leaves the plain port off (the tool then tries TLS), a port of 0
     * for tls, ftp or finder leaves that service off.
     */
    public record Options(String bind, int port, int tlsPort, int ftpPort, int finderPort,
            String finderBind, int finderReplyPort, Path dataDir, String adminPassword, Path config) {

        /** The ports the tool uses by default: 5555 plain, 5565 TLS, FTP 21; finder off. */
        public static Options defaults() {
            return new Options("127.0.0.1", 5555, 5565, 21, 0, null, 5556, null, "admin", null);
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final MatrixState state;
    private final MatrixServer server;
    private final int port;
    private FtpStandIn ftp;
    private DeviceFinder finder;

    public MatrixStandIn(final Options o) throws IOException {
        final InetAddress bind = InetAddress.getByName(o.bind());
        final Path dataDir = o.dataDir() != null ? o.dataDir() : Files.createTempDirectory("matrix-stand-in");
        state = new MatrixState(dataDir, o.adminPassword());
        trace = state.dataDir().resolve("log/trace");
        if (o.config() != null) {
            state.load(o.config());
            log("active configuration from %s", o.config());
        }
        server = new MatrixServer(state);
        port = o.port() < 0 ? -1 : server.listen(bind, o.port());
        log("matrix stand-in on %s, plain port %s, data directory %s", bind.getHostAddress(), port < 0 ? "off" : port, state.dataDir());
        log("configuration version %x, user admin, firmware \"%s\"", state.config().version(), MatrixState.FIRMWARE.trim());
        if (o.tlsPort() > 0) {
            try {
                // the key store stays outside the data directory, which FTP and GET_DIRECTORY show
                final int tls = server.listenTls(bind, o.tlsPort(), Files.createTempDirectory("matrix-stand-in-tls"));
                log("TLS on %s:%d (self-signed certificate)", bind.getHostAddress(), tls);
            } catch (IOException ex) {
                log("TLS not started: %s", ex.getMessage());
            }
        }
        if (o.ftpPort() > 0) {
            try {
                ftp = new FtpStandIn(state, bind, o.ftpPort());
                log("FTP on %s:%d, root %s", bind.getHostAddress(), o.ftpPort(), state.dataDir());
            } catch (Exception ex) {
                log("FTP not started on port %d: %s", o.ftpPort(), ex.getMessage());
            }
        }
        if (o.finderPort() > 0) {
            final InetAddress finderBind = InetAddress.getByName(o.finderBind() != null ? o.finderBind() : o.bind());
            final InetAddress advertised = bind.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : bind;
            try {
                finder = new DeviceFinder(state, finderBind, o.finderPort(), advertised, o.finderReplyPort());
                log("device finder on UDP %s:%d, replies to port %d", finderBind.getHostAddress(), finder.port(), o.finderReplyPort());
            } catch (IOException ex) {
                log("device finder not started on UDP %d: %s", o.finderPort(), ex.getMessage());
            }
        }
    }

    /** The plain TCP port (the one asked for, or the one chosen for port 0; -1 when off). */
    public int port() {
        return port;
    }

    public Path dataDir() {
        return state.dataDir();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (ftp != null) {
            ftp.close();
        }
        if (finder != null) {
            finder.close();
        }
    }

    /** The request log is also kept in the data directory as "log/trace" (Save status reads it). */
    private static volatile Path trace;

    static void log(final String format, final Object... args) {
        final String line = LocalTime.now().format(TIME) + " " + String.format(format, args);
        System.out.println(line);
        final Path t = trace;
        if (t != null) {
            try {
                Files.writeString(t, line + System.lineSeparator(), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } catch (IOException ex) {
                trace = null;
            }
        }
    }
}
