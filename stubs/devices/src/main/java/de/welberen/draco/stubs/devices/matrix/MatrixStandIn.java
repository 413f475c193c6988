/*
 * Stand-in for the KVM matrix switch that the Tera configuration tool (part 002) connects to:
 * starts its TCP service (plain and TLS), the FTP server for files, its syslog/SNMP trap output,
 * and optionally the device finder answer, an IP extender and an SMTP receiver for the tool's
 * mail, all on a settable local address. Replaces the matrix device (and the extender and mail
 * server around it) for local runs.
 */
package de.welberen.draco.stubs.devices.matrix;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class MatrixStandIn implements Closeable {

    private static final String USAGE = String.join(System.lineSeparator(),
            "usage: matrix [options]",
            "  --bind ADDR            local address of all services (default 127.0.0.1)",
            "  --port N               plain TCP port (default 5555, 0 = any free port, off = none)",
            "  --tls-port N           TLS port with a self-signed certificate (default 5565, 0/off = none)",
            "  --ftp-port N           FTP port (default 21, the port the tool uses; 0/off = none)",
            "  --finder-port N        UDP port for device-finder requests (default off; the tool uses 5556)",
            "  --finder-bind ADDR     address for finder requests (default: --bind; broadcasts need 0.0.0.0)",
            "  --finder-reply-port N  UDP port the finder reply goes to (default 5556)",
            "  --data-dir DIR         files and saved configuration (default: a new temporary directory)",
            "  --admin-password PWD   password of user admin in the factory configuration (default admin)",
            "  --config FILE          active configuration at start: a .dtc file the tool wrote, unencrypted",
            "  --restart-seconds N    time off the network after a restart or factory reset (default 10)",
            "  --shutdown-seconds N   time off the network after a shutdown (default 60)",
            "  --syslog HOST[:PORT]   syslog server 1 of the active configuration (default: as configured)",
            "  --snmp-trap HOST[:PORT] SNMP trap receiver 1 of the active configuration (default: as configured)",
            "  --smtp-port N          SMTP receiver for the tool's mail (default 25, 0/off = none)",
            "  --ipext-port N         an IP extender on this UDP port, 6001 or 52100 (default off)",
            "  --ipext-bind ADDR      address it receives on (default: --bind; broadcasts need 0.0.0.0)",
            "  --board MATP|MATC|MATH present a PIC/SNMP board (module 0 \"MATPSNMP\" ...) for the emergency update",
            "  --tfw FILE             only write an emergency update archive (.tfw) for --board (default MATP) and exit",
            "  --extender PORT:ID     an extender with this id plugged into port PORT (repeatable): the matrix reports it there",
            "  --efw FILE             only write an extender update archive (.efw: EXTCON, EXTCPU B01.01) and exit");

    /** Ports and addresses; port -1 leaves the plain port off (the tool then tries TLS), 0 leaves the others off. */
    public static final class Options {
        public String bind = "127.0.0.1";
        public int port = 5555;
        public int tlsPort = 5565;
        public int ftpPort = 21;
        public int finderPort;
        public String finderBind;
        public int finderReplyPort = 5556;
        public Path dataDir;
        public String adminPassword = "admin";
        public Path config;
        public int restartSeconds = 10;
        public int shutdownSeconds = 60;
        public String syslog;
        public String snmpTrap;
        public int smtpPort = 25;
        public int ipextPort;
        public String ipextBind;
        public String board;
        /** Extenders plugged into ports: [port, id]. */
        public final java.util.List<int[]> extenders = new java.util.ArrayList<>();

        /** The ports the tool uses by default: 5555 plain, 5565 TLS, FTP 21; finder and IP extender off. */
        public static Options defaults() {
            return new Options();
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final MatrixState state;
    private final MatrixServer server;
    private final int port;
    private FtpStandIn ftp;
    private DeviceFinder finder;
    private Notifier notifier;
    private SmtpStandIn smtp;
    private IpExtenderStandIn ipExtender;

    public MatrixStandIn(final Options o) throws IOException {
        final InetAddress bind = InetAddress.getByName(o.bind);
        final Path dataDir = o.dataDir != null ? o.dataDir : Files.createTempDirectory("matrix-stand-in");
        state = new MatrixState(dataDir, o.adminPassword);
        trace = state.dataDir().resolve("log/trace");
        if (o.config != null) {
            state.load(o.config);
            log("active configuration from %s", o.config);
        }
        final InetAddress advertised = bind.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : bind;
        state.setNetwork(advertised.getAddress(), netmask(advertised));
        state.restartSeconds = o.restartSeconds;
        state.shutdownSeconds = o.shutdownSeconds;
        for (int[] e : o.extenders) {
            state.plugExtender(e[0], e[1]);
            log("extender %d plugged into port %d", e[1], e[0]);
        }
        if (o.board != null) {
            state.board(o.board);
            log("presents a PIC/SNMP board: module 0 \"%s\"", state.firmware(0, 0).trim());
        }
        if (o.syslog != null) {
            state.configureMonitoring(true, InetAddress.getByName(host(o.syslog)), port(o.syslog, 514));
        }
        if (o.snmpTrap != null) {
            state.configureMonitoring(false, InetAddress.getByName(host(o.snmpTrap)), port(o.snmpTrap, 162));
        }
        server = new MatrixServer(state);
        port = o.port < 0 ? -1 : server.listen(bind, o.port);
        log("matrix stand-in on %s, plain port %s, data directory %s", bind.getHostAddress(), port < 0 ? "off" : port, state.dataDir());
        log("configuration version %x, user admin, firmware \"%s\"", state.config().version(), state.firmware(0, 0).trim());
        if (o.tlsPort > 0) {
            try {
                // the key store stays outside the data directory, which FTP and GET_DIRECTORY show
                final int tls = server.listenTls(bind, o.tlsPort, Files.createTempDirectory("matrix-stand-in-tls"));
                log("TLS on %s:%d (self-signed certificate)", bind.getHostAddress(), tls);
            } catch (IOException ex) {
                log("TLS not started: %s", ex.getMessage());
            }
        }
        if (o.ftpPort > 0) {
            try {
                ftp = new FtpStandIn(state, bind, o.ftpPort);
                log("FTP on %s:%d, root %s", bind.getHostAddress(), o.ftpPort, state.dataDir());
            } catch (Exception ex) {
                log("FTP not started on port %d: %s", o.ftpPort, ex.getMessage());
            }
        }
        if (o.finderPort > 0) {
            final InetAddress finderBind = InetAddress.getByName(o.finderBind != null ? o.finderBind : o.bind);
            try {
                finder = new DeviceFinder(state, finderBind, o.finderPort, advertised, o.finderReplyPort);
                log("device finder on UDP %s:%d, replies to port %d", finderBind.getHostAddress(), finder.port(), o.finderReplyPort);
            } catch (IOException ex) {
                log("device finder not started on UDP %d: %s", o.finderPort, ex.getMessage());
            }
        }
        try {
            notifier = new Notifier(state, bind);
            state.setNotifier(notifier);
            log("syslog and SNMP traps go to the servers of the active configuration");
            state.syslog(Notifier.NOTICE, "SYSTEM", "matrix started");
            state.trap(Notifier.TRAPS, Notifier.COLD_START);
        } catch (IOException ex) {
            log("no syslog and SNMP output: %s", ex.getMessage());
        }
        if (o.smtpPort > 0) {
            try {
                smtp = new SmtpStandIn(bind, o.smtpPort, state.dataDir());
                log("SMTP on %s:%d, mails kept in %s", bind.getHostAddress(), smtp.port(), state.dataDir().resolve("mail"));
            } catch (IOException ex) {
                log("SMTP not started on port %d: %s", o.smtpPort, ex.getMessage());
            }
        }
        if (o.ipextPort > 0) {
            try {
                ipExtender = new IpExtenderStandIn(advertised, InetAddress.getByName(o.ipextBind != null ? o.ipextBind : o.bind),
                        o.ipextPort, 1, "IPEXT-STAND-IN");
            } catch (IOException ex) {
                log("IP extender not started on UDP %d: %s", o.ipextPort, ex.getMessage());
            }
        }
    }

    /** Netmask of the interface holding the address (255.255.255.0 when none is found). */
    private static byte[] netmask(final InetAddress address) {
        try {
            final NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            if (ni != null) {
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getAddress().equals(address)) {
                        final int bits = ia.getNetworkPrefixLength();
                        final int mask = bits == 0 ? 0 : -1 << (32 - bits);
                        return new byte[]{(byte) (mask >> 24), (byte) (mask >> 16), (byte) (mask >> 8), (byte) mask};
                    }
                }
            }
        } catch (IOException ex) {
            // default below
        }
        return new byte[]{(byte) 255, (byte) 255, (byte) 255, 0};
    }

    private static String host(final String hostPort) {
        final int i = hostPort.lastIndexOf(':');
        return i < 0 ? hostPort : hostPort.substring(0, i);
    }

    private static int port(final String hostPort, final int def) {
        final int i = hostPort.lastIndexOf(':');
        return i < 0 ? def : Integer.parseInt(hostPort.substring(i + 1));
    }

    /** The plain TCP port (the one asked for, or the one chosen for port 0; -1 when off). */
    public int port() {
        return port;
    }

    /** The SMTP port (the one chosen for port 0; -1 when off). */
    public int smtpPort() {
        return smtp == null ? -1 : smtp.port();
    }

    public Path dataDir() {
        return state.dataDir();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Closeable c : new Closeable[]{ftp, finder, notifier, smtp, ipExtender}) {
            if (c != null) {
                c.close();
            }
        }
    }

    /** "matrix [options]": starts the stand-in until the process is stopped. */
    public static void main(final String[] args) throws Exception {
        // one line per java.util.logging record (the FTP server logs through it)
        System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT.%1$tL %4$s %5$s%6$s%n");
        final Options o = Options.defaults();
        Path tfw = null;
        Path efw = null;
        for (int i = 1; i < args.length; i++) {
            if ("--help".equals(args[i])) {
                System.out.println(USAGE);
                System.exit(0);
            }
            if (i + 1 >= args.length) {
                System.err.println("missing value for " + args[i] + System.lineSeparator() + USAGE);
                System.exit(2);
            }
            final String v = args[++i];
            final boolean off = "off".equals(v);
            switch (args[i - 1]) {
                case "--bind": o.bind = v; break;
                case "--port": o.port = off ? -1 : Integer.parseInt(v); break;
                case "--tls-port": o.tlsPort = off ? 0 : Integer.parseInt(v); break;
                case "--ftp-port": o.ftpPort = off ? 0 : Integer.parseInt(v); break;
                case "--finder-port": o.finderPort = off ? 0 : Integer.parseInt(v); break;
                case "--finder-bind": o.finderBind = v; break;
                case "--finder-reply-port": o.finderReplyPort = Integer.parseInt(v); break;
                case "--data-dir": o.dataDir = Path.of(v); break;
                case "--admin-password": o.adminPassword = v; break;
                case "--config": o.config = Path.of(v); break;
                case "--restart-seconds": o.restartSeconds = Integer.parseInt(v); break;
                case "--shutdown-seconds": o.shutdownSeconds = Integer.parseInt(v); break;
                case "--syslog": o.syslog = v; break;
                case "--snmp-trap": o.snmpTrap = v; break;
                case "--smtp-port": o.smtpPort = off ? 0 : Integer.parseInt(v); break;
                case "--ipext-port": o.ipextPort = off ? 0 : Integer.parseInt(v); break;
                case "--ipext-bind": o.ipextBind = v; break;
                case "--board": o.board = v; break;
                case "--tfw": tfw = Path.of(v); break;
                case "--efw": efw = Path.of(v); break;
                case "--extender": {
                    final String[] pi = v.split(":");
                    o.extenders.add(new int[]{Integer.parseInt(pi[0]), Integer.parseInt(pi[1])});
                    break;
                }
                default:
                    System.err.println("unknown option " + args[i - 1] + System.lineSeparator() + USAGE);
                    System.exit(2);
            }
        }
        if (tfw != null) {
            MatrixState.writeTfw(tfw, o.board != null ? o.board : "MATP");
            System.out.println("wrote " + tfw);
            return;
        }
        if (efw != null) {
            PortExtender.writeEfw(efw);
            System.out.println("wrote " + efw);
            return;
        }
        final MatrixStandIn standIn = new MatrixStandIn(o);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (Exception ex) {
                // stopping anyway
            }
        }));
        Thread.currentThread().join();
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
