package de.welberen.draco.tera.common.extendedswitch;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

/**
 * Front end to ExtendedSwitchingUtility. Each method posts the switch operation to the
 * TeraRequestProcessor found for the given lookup and returns at once, so the caller does not wait
 * for the switch to finish.
 */
public final class ExtendedSwitchUtility {

    public enum SwitchType {

        FULL, FULL_SHARED, SHARED, VIDEO, PRIVATE, NOT_SWITCHED
    }

    private ExtendedSwitchUtility() {
    }

    /**
     * The arguments are captured by the posted task, and immediately is passed through unchanged.
     */
    public static void fullAccess(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.fullAccess(model, consoleData, cpuData, immediately);
        });
    }

    public static void videoAccess(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.videoAccess(model, consoleData, cpuData, immediately);
        });
    }

    public static void privateMode(final LookupModifiable lm, final ConfigDataModel model, final ConsoleData consoleData, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.privateMode(model, consoleData, cpuData, immediately);
        });
    }

    /**
     * Disconnect by console; the overload below disconnects by CPU.
     */
    public static void disconnect(final LookupModifiable lm, final TeraConfigDataModel model, final ConsoleData consoleData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.disconnect(model, consoleData, immediately);
        });
    }

    public static void disconnect(final LookupModifiable lm, final TeraConfigDataModel model, final CpuData cpuData, final boolean immediately) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            ExtendedSwitchingUtility.disconnect(model, cpuData, immediately);
        });
    }
}
