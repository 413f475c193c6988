/*
 * Start of the device stand-ins (they replace the real devices the desktop programs talk to).
 * For now one device: "matrix", the KVM matrix switch of the Tera configuration tool.
 *
 *   mvn -q -f stubs/devices compile exec:java -Dexec.args="matrix [options]"
 */
package de.welberen.draco.stubs.devices;

import de.welberen.draco.stubs.devices.matrix.MatrixStandIn;

import java.nio.file.Path;

public final class Main {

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
            "  --config FILE          active configuration at start: a .dtc file the tool wrote, unencrypted");

    private Main() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length > 0 && "video".equals(args[0])) { de.welberen.draco.stubs.devices.video.VideoStandIn.main(args); return; }
        if (args.length > 0 && de.welberen.draco.stubs.devices.conapp.ConAppStandIn.handles(args[0])) { de.welberen.draco.stubs.devices.conapp.ConAppStandIn.main(args); return; }
        if (args.length > 0 && "multiviewer".equals(args[0])) { de.welberen.draco.stubs.devices.multiviewer.MultiviewerStandIn.main(args); return; }
        if (args.length > 0 && "major".equals(args[0])) { de.welberen.draco.stubs.devices.major.MajorStandIn.main(java.util.Arrays.copyOfRange(args, 1, args.length)); return; }
        if (args.length == 0 || !"matrix".equals(args[0])) {
            System.err.println(USAGE);
            System.exit(2);
        }
        // one line per java.util.logging record (the FTP server logs through it)
        System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT.%1$tL %4$s %5$s%6$s%n");
        MatrixStandIn.Options o = MatrixStandIn.Options.defaults();
        String bind = o.bind(), finderBind = o.finderBind(), pwd = o.adminPassword();
        int port = o.port(), tls = o.tlsPort(), ftp = o.ftpPort(), finder = o.finderPort(), reply = o.finderReplyPort();
        Path dir = o.dataDir(), config = o.config();
        for (int i = 1; i < args.length; i++) {
            if (i + 1 >= args.length) {
                System.err.println("missing value for " + args[i] + System.lineSeparator() + USAGE);
                System.exit(2);
            }
            final String v = args[++i];
            switch (args[i - 1]) {
                case "--bind": bind = v; break;
                case "--port": port = "off".equals(v) ? -1 : Integer.parseInt(v); break;
                case "--tls-port": tls = "off".equals(v) ? 0 : Integer.parseInt(v); break;
                case "--ftp-port": ftp = "off".equals(v) ? 0 : Integer.parseInt(v); break;
                case "--finder-port": finder = "off".equals(v) ? 0 : Integer.parseInt(v); break;
                case "--finder-bind": finderBind = v; break;
                case "--finder-reply-port": reply = Integer.parseInt(v); break;
                case "--data-dir": dir = Path.of(v); break;
                case "--admin-password": pwd = v; break;
                case "--config": config = Path.of(v); break;
                default:
                    System.err.println("unknown option " + args[i - 1] + System.lineSeparator() + USAGE);
                    System.exit(2);
            }
        }
        final MatrixStandIn standIn = new MatrixStandIn(new MatrixStandIn.Options(bind, port, tls, ftp, finder, finderBind, reply, dir, pwd, config));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (Exception ex) {
                // stopping anyway
            }
        }));
        Thread.currentThread().join();
    }
}
