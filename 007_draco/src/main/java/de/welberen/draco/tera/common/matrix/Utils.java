/*
 * Builds display labels for consoles and CPUs. A linked virtual console or real CPU name is put in
 * front with " @ ", and a placeholder is returned for null input.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

public class Utils {
    
    /**
     * Placeholder labels returned when the data is null.
     */
    private static final String CON_DUMMY = "[CON]";
    private static final String CPU_DUMMY = "[CPU]";
    
    private Utils() {
        
    }
    
    /**
     * Gives "virtual @ console" when a virtual console is linked, for example "V1 @ Desk", and
     * otherwise just the console name; null yields "[CON]".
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
     * model must be non-null whenever cpuData is; for null cpuData the method returns "[CPU]"
     * without touching model.
     */
    public static String getCpuText(TeraConfigDataModel model, CpuData cpuData) {
        if (cpuData != null) {
            StringBuilder sb = new StringBuilder();
            // The real-CPU prefix is only considered when the configuration version is below
            // 196611; at or above it, just the CPU name is shown.
            if (model.getConfigMetaData().getVersion() < 196611) {
                CpuData virtualCpuData = null;
                // The prefix needs both isReal() and a linked real CPU; otherwise the result is
                // the plain name.
                if (cpuData.isReal() && cpuData.getRealCpuData() != null) {
                    virtualCpuData = cpuData.getRealCpuData();
                }
                if (virtualCpuData != null) {
                    sb.append(virtualCpuData.getName());
                    sb.append(" @ ");
                }
            }
            sb.append(cpuData.getName());
            return sb.toString();
        }
        return CPU_DUMMY;
    }
}
