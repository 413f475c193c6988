/*
 * Builds display names for consoles and CPUs used in switching messages, returning a bracketed
 * placeholder when no device is given.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

public final class Utils {

    private static final String CON_DUMMY = "[CON]";
    private static final String CPU_DUMMY = "[CPU]";

    private Utils() {
        // NOOP
    }

    /**
     * With a virtual console the text reads virtual name, " @ ", then console name; e.g. virtual
     * "V1" on console "C1" gives "V1 @ C1".
     */
    public static String getConsoleText(ConsoleData consoleData) {
        if (consoleData != null) {

            ConsoleData virtualConsoleData = null;
            if (consoleData.getConsoleDataVirtual() != null) {
                virtualConsoleData = consoleData.getConsoleDataVirtual();
            }

            StringBuilder sb = new StringBuilder();
            if (virtualConsoleData != null) {
                sb.append(virtualConsoleData.getName());
                sb.append(" @ ");
            }
            sb.append(consoleData.getName());

            return sb.toString();
        }
        return CON_DUMMY;
    }


    /**
     * Returns only the CPU's name, or the CPU placeholder when cpuData is null.
     */
    public static String getCpuText(TeraConfigDataModel model, CpuData cpuData) {
       if (cpuData != null) {
            return cpuData.getName();
        }
        return CPU_DUMMY;
    }
}
