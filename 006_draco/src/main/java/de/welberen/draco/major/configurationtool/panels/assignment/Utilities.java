package de.welberen.draco.major.configurationtool.panels.assignment;

import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.SwitchMatrixData;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

/**
 * Helpers that decide which AP entries may be assigned.
 */
public class Utilities {

    /**
     * Check if the destination is reached with KM access by any CPU in the switch matrix.
     *
     * @param configDataModel the config data model
     * @param conIdx destination index
     * @return true if a CPU has KM access to the destination
     */
    public static boolean isKMAccess(MajorConfigDataModel configDataModel, int conIdx) {
        // KM access is only checked on a switch data model; any other model reports none.
        if (configDataModel instanceof MajorSwitchDataModel) {
            final SwitchMatrixData switchMatrix = MajorSwitchDataModel.class.cast(configDataModel).getSwitchMatrixData();
            // Scans all 32 CPU rows of the matrix for the destination column.
            for (int cpu = 0; cpu < 32; cpu++) {
                int value = switchMatrix.getCPU(cpu, conIdx);
                // bit 2 marks KM access
                if ((value & 2) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the AP is single headed.
     *
     * @param configData the config data
     * @param idx destination index
     * @return true if the AP type is single head
     */
    public static boolean isApSingleHead(ConfigData configData, int idx) {
        return MajorConstants.APType.SingleHead.equals(configData.getSysConfigData().getSysApData().getType(idx));
    }

    /**
     * Check if any AP uses the given index as its splitter master.
     *
     * @param configData the config data
     * @param masterIdx destination index
     * @return true if another AP is assigned to this master
     */
    public static boolean isLoop(ConfigData configData, int masterIdx) {

        for (int conIdx = 0; conIdx < 16; ++conIdx) {
            // Splitter values are one-based, so a value of 5 names master index 4, and 0 never
            // matches an index.
            if (masterIdx == configData.getSysConfigData().getSysApData().getSplitter(conIdx) - 1) {
                return true;
            }
        }
        return false;
    }
}
