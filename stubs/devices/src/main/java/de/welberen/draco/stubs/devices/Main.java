/*
 * Start of the device stand-ins (they replace the real devices the desktop programs talk to).
 * One dispatch line per device, e.g. "matrix", the KVM matrix switch of the Tera configuration tool:
 *
 *   mvn -q -f stubs/devices compile exec:java -Dexec.args="matrix [options]"
 */
package de.welberen.draco.stubs.devices;

import de.welberen.draco.stubs.devices.matrix.MatrixStandIn;

public final class Main {

    private static final String USAGE = "usage: matrix|uswitch|conapp|multiviewer|major|video [options]"
            + " (a device with a wrong option lists its options)";

    private Main() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length > 0 && "matrix".equals(args[0])) { MatrixStandIn.main(args); return; }
        if (args.length > 0 && "uswitch".equals(args[0])) { de.welberen.draco.stubs.devices.matrix.UswitchStandIn.main(args); return; }
        if (args.length > 0 && "video".equals(args[0])) { de.welberen.draco.stubs.devices.video.VideoStandIn.main(args); return; }
        if (args.length > 0 && de.welberen.draco.stubs.devices.conapp.ConAppStandIn.handles(args[0])) { de.welberen.draco.stubs.devices.conapp.ConAppStandIn.main(args); return; }
        if (args.length > 0 && "multiviewer".equals(args[0])) { de.welberen.draco.stubs.devices.multiviewer.MultiviewerStandIn.main(args); return; }
        if (args.length > 0 && "major".equals(args[0])) { de.welberen.draco.stubs.devices.major.MajorStandIn.main(java.util.Arrays.copyOfRange(args, 1, args.length)); return; }
        System.err.println(USAGE);
        System.exit(2);
    }
}
