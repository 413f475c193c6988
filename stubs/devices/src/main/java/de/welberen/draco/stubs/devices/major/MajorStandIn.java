/*
 * Stand-in for the major KVM switch that the Major configuration tool (part 006) connects to:
 * starts its TCP command service (MajorServer, port 5555) and its FTP server for the
 * configuration files (MajorFtp, port 21) on a settable local address, with a data directory that
 * holds the files. It has no licences to report and takes no licence keys (the tool asks for
 * none). Replaces the major switch for local runs.
 *
 *   mvn -q -f stubs/devices compile exec:java -Dexec.args="major [options]"
 */
package de.welberen.draco.stubs.devices.major;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class MajorStandIn implements Closeable {

    /** Address, ports (0 = any free port; an FTP port of -1 leaves FTP off), data directory. */
    public record Options(String bind, int port, int ftpPort, Path dataDir, String adminPassword) {

        /** The ports the tool uses: 5555 for commands, 21 for FTP. */
        public static Options defaults() {
            return new Options("127.0.0.1", 5555, 21, null, "admin");
        }
    }

    private static final String USAGE = String.join(System.lineSeparator(),
            "usage: major [options]",
            "  --bind ADDR            local address of both services (default 127.0.0.1)",
            "  --port N               command port (default 5555, the port the tool uses; 0 = any)",
            "  --ftp-port N           FTP port (default 21, the port the tool uses; off = none)",
            "  --data-dir DIR         configuration and firmware files (default: a new temporary directory)",
            "  --admin-password PWD   password of user admin in the factory configuration (default admin)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final MajorState state;
    private final MajorServer server;
    private MajorFtp ftp;

    public MajorStandIn(final Options o) throws IOException {
        final InetAddress bind = InetAddress.getByName(o.bind());
        final Path dir = o.dataDir() != null ? o.dataDir() : Files.createTempDirectory("major-stand-in");
        final InetAddress own = bind.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : bind;
        state = new MajorState(dir, o.adminPassword(), own.getAddress());
        server = new MajorServer(state, bind, o.port());
        log("major stand-in on %s, command port %d, data directory %s", bind.getHostAddress(), server.port(), dir);
        log("active configuration %s, user admin", SysFile.describe(Files.readAllBytes(dir.resolve(MajorState.ACTIVE))));
        if (o.ftpPort() >= 0) {
            try {
                ftp = new MajorFtp(state, bind, o.ftpPort());
                log("FTP on %s:%d", bind.getHostAddress(), ftp.port());
            } catch (Exception ex) {
                log("FTP not started on port %d: %s", o.ftpPort(), ex.getMessage());
            }
        }
    }

    public int port() {
        return server.port();
    }

    /** The FTP port, -1 when FTP is off. */
    public int ftpPort() {
        return ftp == null ? -1 : ftp.port();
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
    }

    static void log(final String format, final Object... args) {
        System.out.println(LocalTime.now().format(TIME) + " " + String.format(format, args));
    }

    /** Options as given after "major" on the command line; runs until the process ends. */
    public static void main(final String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT.%1$tL %4$s %5$s%6$s%n");
        final Options d = Options.defaults();
        String bind = d.bind(), pwd = d.adminPassword();
        int port = d.port(), ftpPort = d.ftpPort();
        Path dir = d.dataDir();
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 >= args.length) {
                System.err.println("missing value for " + args[i] + System.lineSeparator() + USAGE);
                System.exit(2);
            }
            final String v = args[i + 1];
            switch (args[i]) {
                case "--bind": bind = v; break;
                case "--port": port = Integer.parseInt(v); break;
                case "--ftp-port": ftpPort = "off".equals(v) ? -1 : Integer.parseInt(v); break;
                case "--data-dir": dir = Path.of(v); break;
                case "--admin-password": pwd = v; break;
                default:
                    System.err.println("unknown option " + args[i] + System.lineSeparator() + USAGE);
                    System.exit(2);
            }
        }
        final MajorStandIn standIn = new MajorStandIn(new Options(bind, port, ftpPort, dir, pwd));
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
