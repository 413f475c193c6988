/*
 * Reads, writes, resets and saves the EDID of an extender addressed by level1, level2 and level3,
 * and decides whether its firmware supports DDC. The device methods first obtain an external
 * read-write model for that address, switch it into service mode, wait two seconds, do their work
 * and switch service mode off again in a finally block. Each returns true only when its steps
 * completed, and logs rather than rethrows BusyException and ConfigException.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.openide.util.Exceptions;

public final class EdidUtilities {
    private static final System.Logger LOG = System.getLogger(EdidUtilities.class.getName());

    private EdidUtilities() {
    }
    
    /**
     * Result of getSupportState; UNKNOWN is returned only when the extender's level1 or level2
     * cannot be determined.
     */
    public enum Support {
        SUPPORTED, NOT_SUPPORTED, UNKNOWN
    }

    /**
     * Same as the full overload with service mode switched on around the read.
     */
    public static boolean readEdid(TeraSwitchDataModel switchDataModel, int level1, int level2, int level3, ExtenderData extenderData) {
        return readEdid(switchDataModel, level1, level2, level3, extenderData, true);
    }

    /**
     * Returns true when the device returned a non-empty byte array and it was parsed into the
     * EdidData for level3, even if the parser then marks it INVALID or leaves defaults because
     * fewer than 128 bytes arrived.
     */
    public static boolean readEdid(TeraSwitchDataModel switchDataModel, int level1, int level2, int level3, ExtenderData extenderData, boolean enableServiceMode) {

        boolean successful = false;

        try {
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3,
                    TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {
                try {
                    if (enableServiceMode) {
                        model.setServiceMode(level1, level2, true);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            // no op
                        }
                    }
                    byte[] data = model.getEdid(level1, level2, level3);
                    // A null or empty result leaves the stored EdidData untouched and the method
                    // returns false.
                    if (data != null && data.length > 0) {
                        EdidData edidData = extenderData.getEdidData(level3);
                        EdidParser.parse(data, edidData);
                        successful = true;
                    }
                } finally {
                    // Errors from switching service mode off are caught here, so they do not
                    // change the return value.
                    if (enableServiceMode) {
                        try {
                            model.setServiceMode(level1, level2, false);
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s",
                                    level1, level2, level3, ex.getMessage()));
                        }
                    }
                }
            } else {
                LOG.log(System.Logger.Level.WARNING, String.format("%d_%d_%d: no model available",
                        level1, level2, level3));
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, String.format("readEdid failed - %d_%d_%d: %s",
                    level1, level2, level3, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Commits pending EdidData changes for level3 before sending its raw bytes, so the device
     * receives the committed data.
     */
    public static boolean writeEdid(TeraSwitchDataModel switchDataModel, int level1, int level2, int level3, ExtenderData extenderData) {

        boolean successful = false;
        try {
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3,
                    TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {

                try {
                    model.setServiceMode(level1, level2, true);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    extenderData.getEdidData(level3).commit();
                    model.setEdid(level1, level2, level3, extenderData.getEdidData(level3).getRawData());
                    // The final reset uses the fixed value 3 as its third argument rather than
                    // level3.
                    model.reset(level1, level2, 3);
                    successful = true;
                } finally {
                    // An exception thrown here reaches the outer catch, which logs it; successful
                    // keeps the value set before, so a completed write still returns true.
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(System.Logger.Level.WARNING, String.format("%d_%d_%d: no model available",
                        level1, level2, level3));
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, String.format("writeEdid failed - %d_%d_%d: %s",
                    level1, level2, level3, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Returns false without logging when no model is available for the address.
     */
    public static boolean resetEdid(TeraSwitchDataModel switchDataModel, int level1, int level2, int level3) {
        boolean successful = false;
        try {
            final int resetTime = 500;
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3,
                    TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {

                try {
                    model.setServiceMode(level1, level2, true);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    model.reset(level1, level2, level3);
                    try {
                        // Pauses between the reset of level3 and the reset with the fixed value 3.
                        TimeUnit.MILLISECONDS.sleep(resetTime);
                    } catch (InterruptedException ex) {
                        // no op
                    }
                    model.reset(level1, level2, 3);
                    successful = true;
                } finally {
                    model.setServiceMode(level1, level2, false);
                }
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, String.format("resetEdid failed - %d_%d_%d: %s",
                    level1, level2, level3, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Writes the raw EDID bytes of edidLevel to fileName; nothing is written and false is returned
     * when extenderData is null or its status was never set.
     */
    public static boolean saveEdid(String fileName, ExtenderData extenderData, int edidLevel) {
        boolean successful = false;
        if (extenderData != null && !extenderData.getEdidData(edidLevel).isStatusNotSet()) {
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                fos.write(extenderData.getEdidData(edidLevel).getRawData());
                successful = true;
            } catch (FileNotFoundException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } finally {
                // The stream is closed even after a failed write; a close failure is only logged
                // and leaves the return value unchanged.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                }
            }
        }
        return successful;
    }

    /**
     * Returns NOT_SUPPORTED when the extender is not a qualifying CPU type or, unless the
     * configuration is an SNMP version, its port is missing or not connected.
     */
    public static Support getSupportState(TeraSwitchDataModel model, ExtenderData extenderData) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;
        if (model != null &&
                extenderData != null &&
                extenderData.isCpuType() &&
                !extenderData.isStatusTransparentFixPort() &&
                !extenderData.isUniCpuType() &&
                (model.getConfigMetaData().isSnmpVersion() ||
                        extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected())) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                ModuleFirmwareData mfd;
                try {
                    // Firmware entry 1 is checked first; a missing name or one containing either
                    // listed display name rules out support without reading entry 3.
                    mfd = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.getName() == null || mfd.getName().contains(UpdType.EXT_EXT_SCPU.getDisplayName()) || mfd.getName().contains(UpdType.EXT_FCT_SCPU.getDisplayName())) {
                        return Support.NOT_SUPPORTED;
                    }
                    // Both dates must be strictly later than their reference dates; a null date
                    // counts as unsupported.
                    fpgaSupportsDDC = mfd.getDate() != null && ReadableFirmwareData.FPGA_DDC_GHOST_SUPPORT_DATE.isBefore(mfd.getDate());
                    mfd = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                    msdSupportsDDC = mfd.getDate() != null && ReadableFirmwareData.MSD_DDC_GHOST_SUPPORT_DATE.isBefore(mfd.getDate());
                } catch (BusyException ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                return Support.UNKNOWN;
            }
        }
        return fpgaSupportsDDC && msdSupportsDDC ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }

}
