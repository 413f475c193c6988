/*
 * Start of the stand-ins for the devices of the ConApp GUI (part 008); they replace the matrix
 * gateways with dynamic extender ports ("conapp", GatewayStandIn) and the DracoCon backend that the
 * GUI runs as ./sys/DracoCon ("dracocon", DracoConStandIn; conapp-sys/DracoCon is its launcher).
 *
 *   mvn -q -f stubs/devices compile exec:java -Dexec.args="conapp [options]"
 */
package de.welberen.draco.stubs.devices.conapp;

import java.net.InetSocketAddress;
import java.util.Arrays;

public final class ConAppStandIn {

    static final String USAGE = String.join(System.lineSeparator(),
            "usage: conapp [options]      matrix gateways with dynamic extender ports for the ConApp GUI",
            "  --bind ADDR            address of the gateway service (default 127.0.0.1; 0.0.0.0 for broadcasts)",
            "  --port N               UDP port of the gateway service (default off; 5580, the GUI's, on another host or namespace)",
            "  --address ADDR         address announced to the GUI, where it sets channels (default: --bind)",
            "  --announce HOST:PORT   where the records go unasked (default 127.0.0.1:5580, the GUI's finder; off = none)",
            "  --announce-ms N        interval of the announcements (default 1000)",
            "  --reply-port N         port the answer to a GET_IPGATEWAY broadcast goes to (default 5580)",
            "  --matrix NAME          matrix hostname in the records (default MATRIX)",
            "  --gateways N           number of gateways, 4 channels each (default 2)",
            "usage: dracocon -v | -h | --cf FILE[+FILE...]   the DracoCon backend (launcher: stubs/devices/conapp-sys/DracoCon)");

    private ConAppStandIn() {
    }

    /** The device names this package answers to in Main. */
    public static boolean handles(final String device) {
        return "conapp".equals(device) || "dracocon".equals(device);
    }

    public static void main(final String[] args) throws Exception {
        if ("dracocon".equals(args[0])) {
            System.exit(DracoConStandIn.run(Arrays.copyOfRange(args, 1, args.length)));
        }
        GatewayStandIn.Options o = GatewayStandIn.Options.defaults();
        String bind = o.bind(), address = o.address(), matrix = o.matrix();
        int port = o.port(), reply = o.replyPort(), gateways = o.gateways();
        long every = o.announceMs();
        InetSocketAddress announce = o.announceTo();
        for (int i = 1; i < args.length; i++) {
            if (i + 1 >= args.length) {
                fail("missing value for " + args[i]);
            }
            final String v = args[++i];
            switch (args[i - 1]) {
                case "--bind": bind = v; break;
                case "--port": port = "off".equals(v) ? -1 : Integer.parseInt(v); break;
                case "--address": address = v; break;
                case "--announce":
                    announce = "off".equals(v) ? null
                            : new InetSocketAddress(v.substring(0, v.lastIndexOf(':')), Integer.parseInt(v.substring(v.lastIndexOf(':') + 1)));
                    break;
                case "--announce-ms": every = Long.parseLong(v); break;
                case "--reply-port": reply = Integer.parseInt(v); break;
                case "--matrix": matrix = v; break;
                case "--gateways": gateways = Integer.parseInt(v); break;
                default: fail("unknown option " + args[i - 1]);
            }
        }
        if (gateways < 1 || gateways > 2) {
            fail("--gateways takes 1 or 2 (the GUI reads channels 0 to 7)");
        }
        final GatewayStandIn standIn = new GatewayStandIn(new GatewayStandIn.Options(bind, port, address, announce, every, reply, matrix, gateways));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        Thread.currentThread().join();
    }

    private static void fail(final String message) {
        System.err.println(message + System.lineSeparator() + USAGE);
        System.exit(2);
    }
}
