/*
 * Reads, writes, resets and exports EDID blocks of an extender port addressed by three level
 * numbers, and judges from cached firmware data whether the extender can take them. The device
 * methods get a read/write model for the address from Utilities.getExternalRWModel, put the unit
 * into service mode, wait two seconds, act, and leave service mode again in a finally block. The
 * EDID itself lives in the EdidData that ExtenderData keeps per level3: readEdid parses into it,
 * writeEdid commits and sends it, and saveEdid dumps its raw bytes to a file. Failures are logged
 * and reported as false rather than thrown.
 */
package de.welberen.draco.tera.datamodel.communication.classic.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.EdidParser;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.WARNING;

/**
 * Only static helpers; the private constructor keeps the class from being instantiated.
 */
public final class EdidUtilities {
    
    private static final System.Logger LOG = System.getLogger(EdidUtilities.class.getName());

    private EdidUtilities() {
    }
    
    /**
     * Three-way result of getSupportState; UNKNOWN comes back only when level1 or level2 of the
     * extender cannot be resolved.
     */
    public enum Support { SUPPORTED, NOT_SUPPORTED, UNKNOWN }
    
    /**
     * Overload that always switches service mode on before the read and off after it.
     */
    public static boolean readEdid(final TeraSwitchDataModel model, final int level1, final int level2, final int level3, final ExtenderData extenderData) {
        return readEdid(model, level1, level2, level3, extenderData, true);
    }

    /**
     * Returns true only when the device gave back a non-empty EDID that was parsed into the
     * EdidData of level3. A missing device model, a null or empty reply, or a BusyException or
     * ConfigException gives false, and no parse happens in those cases. With enableServiceMode
     * false, both the mode switch and the two-second wait are skipped.
     */
    public static boolean readEdid(final TeraSwitchDataModel model, final int level1, final int level2, final int level3, final ExtenderData extenderData, final boolean enableServiceMode) {
        boolean successful = false;
        try {
            final TeraSwitchDataModel device = Utilities.getExternalRWModel(model, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
            if (device != null) {
                try {
                    if (enableServiceMode) {
                        device.setServiceMode(level1, level2, true);
                        try {
                            // Gives the unit two seconds after entering service mode before it is
                            // queried; an interrupt just ends the wait early.
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                        }
                    }
                    final byte[] data = device.getEdid(level1, level2, level3);
                    if (data != null && data.length > 0) {
                        final EdidData edidData = extenderData.getEdidData(level3);
                        EdidParser.parse(data, edidData);
                        successful = true;
                    }
                } finally {
                    // Leaving service mode is attempted even when getEdid or parsing throws. A
                    // failure here is logged at ERROR and does not change the returned result.
                    if (enableServiceMode) {
                        try {
                            device.setServiceMode(level1, level2, false);
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(ERROR, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
                        }
                    }                        
                }
            } else {
                LOG.log(WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(WARNING, String.format("readEdid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Commits the EdidData of level3, sends its raw bytes, and on non-next-gen platforms follows
     * with a reset using the fixed argument 3. Leaving service mode has no catch of its own here.
     * A BusyException or ConfigException there reaches the outer catch and is logged as a write
     * failure, yet the result stays true if the write had already finished.
     */
    public static boolean writeEdid(final TeraSwitchDataModel model, final int level1, final int level2, final int level3, final ExtenderData extenderData) {
        boolean successful = false;
        try {
            final TeraSwitchDataModel devices = Utilities.getExternalRWModel(model, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
            if (devices != null) {
                try {
                    devices.setServiceMode(level1, level2, true);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                    }
                    // The commit runs before getRawData is read, so the bytes sent are those
                    // present after the commit. A later setEdid failure leaves the data committed
                    // but not written.
                    extenderData.getEdidData(level3).commit();
                    devices.setEdid(level1, level2, level3, extenderData.getEdidData(level3).getRawData());
                    // The platform test reads the passed-in model, not the device model fetched
                    // for this address.
                    if (!model.getConfigDataManager().getPlatform().isNextGen()) {
                        devices.reset(level1, level2, 3);
                    }
                    successful = true;
                } finally {
                    devices.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(WARNING, String.format("writeEdid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
        }
        return successful;
    }
    
    /**
     * Clears the EDID at level3: classic platforms reset that level, and next-gen platforms
     * overwrite it with eight zero bytes. It then waits 500 ms and, on classic platforms only,
     * issues a second reset with the fixed argument 3. A missing device model returns false
     * without any log entry.
     */
    public static boolean resetEdid(final TeraSwitchDataModel model, final int level1, final int level2, final int level3) {
        boolean successful = false;
        try {
            int MSD_EDID_RESET_WAIT_TIME = 500;
            final TeraSwitchDataModel fDevice = Utilities.getExternalRWModel(model, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
            if (fDevice != null) {
                try {
                    fDevice.setServiceMode(level1, level2, true);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                    }
                    if (!model.getConfigDataManager().getPlatform().isNextGen()) {
                        fDevice.reset(level1, level2, level3);
                    } else {
                        fDevice.setEdid(level1, level2, level3, new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                    }
                    try {
                        // The 500 ms pause separates the clear from the follow-up reset; on
                        // next-gen it is the only delay between setEdid and leaving service mode.
                        TimeUnit.MILLISECONDS.sleep(MSD_EDID_RESET_WAIT_TIME);
                    } catch (InterruptedException e) {
                    }
                                        
                    if (!model.getConfigDataManager().getPlatform().isNextGen()) {
                        fDevice.reset(level1, level2, 3);
                    }
                    successful = true;
                } finally {
                    fDevice.setServiceMode(level1, level2, false);
                }
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(WARNING, String.format("resetEdid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
        }
        return successful;
    }
    
    /**
     * Writes the raw EDID bytes of edidLevel to fileName, replacing any existing content. A null
     * extenderData, or a level whose status is not set, returns false without touching the file
     * system. Open and write errors are logged and give false; a close error is only logged and
     * leaves the result as it was.
     */
    public static boolean saveEdid(final String fileName, final ExtenderData extenderData, final int edidLevel) {
        boolean successful = false;
        if (extenderData != null && !extenderData.getEdidData(edidLevel).isStatusNotSet()) {
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                fos.write(extenderData.getEdidData(edidLevel).getRawData());
                successful = true;
            } catch (FileNotFoundException ex) {
                LOG.log(ERROR, "", ex);
            } catch (IOException ex) {
                LOG.log(ERROR, "", ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        LOG.log(ERROR, "", ex);
                    }
                }
            }
        }  
        return successful;
    }

    /**
     * Decides from cached firmware entries 1 and 3 of the extender whether EDID can be used at
     * edidLevel. Next-gen firmware counts as supported outright, while classic firmware needs both
     * entries dated after their support dates. Every path other than unresolved levels ends in
     * SUPPORTED or NOT_SUPPORTED.
     */
    public static Support getSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData, final int edidLevel) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;
        // A null model, or an extender that is not a connected default-CPU one, falls through with
        // both flags false, so the result is NOT_SUPPORTED, not UNKNOWN.
        if (model != null && Utilities.isDefaultCpuExtenderAndConnected(model, extenderData)) {          
            final int lvl1 = Utilities.getLevel1(model, extenderData);
            final int lvl2 = Utilities.getLevel2(model, extenderData);
            if(lvl1 <= -1 || lvl2 <= -1) {
                return Support.UNKNOWN;
            }
            try {
                // Firmware entry 1 decides the family: a null name, or one containing either
                // single-CPU update type display name, rules out EDID support altogether.
                ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(lvl1, lvl2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                if ((mfd.getName()==null)||(mfd.getName().contains(UpdType.EXT_EXT_SCPU.getDisplayName()) || (mfd.getName().contains(UpdType.EXT_FCT_SCPU.getDisplayName())))) {
                    return Support.NOT_SUPPORTED;
                } else {
                    // Level 9 additionally needs a firmware name containing DL, DH or DD; other
                    // levels skip this test.
                    if ((edidLevel == 9) && (!mfd.getName().contains("DL") && !mfd.getName().contains("DH") && !mfd.getName().contains("DD"))) {
                        return Support.NOT_SUPPORTED;
                    } else {
                        if (mfd.isNextGen()) {
                            fpgaSupportsDDC = true;
                            msdSupportsDDC = true;
                        } else {
                            // isBefore is strict, so a firmware dated on the support date itself
                            // fails. For a support date D, firmware dated D gives false and D plus
                            // one day gives true. A version with no parseable date yields null and
                            // also false.
                            LocalDate fpgaDate = FirmwareStringUtils.getDate(mfd.getVersion());
                            fpgaSupportsDDC = fpgaDate != null && ReadableFirmwareData.FPGA_DDC_GHOST_SUPPORT_DATE.isBefore(fpgaDate);
                        
                            // Entry 3 is checked against the second date; both entries must pass
                            // for SUPPORTED.
                            mfd = model.getFirmwareData().getEFirmware(lvl1, lvl2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                            LocalDate msdDate = FirmwareStringUtils.getDate(mfd.getVersion());
                            msdSupportsDDC = msdDate != null && ReadableFirmwareData.MSD_DDC_GHOST_SUPPORT_DATE.isBefore(msdDate);
                        }
                    }
                }
            } catch (BusyException ex) {
                // A BusyException can only occur before both flags are set, so after this log
                // entry the method returns NOT_SUPPORTED.
                LOG.log(ERROR, ex);
            }
        }
        return (fpgaSupportsDDC && msdSupportsDDC) ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }
}
