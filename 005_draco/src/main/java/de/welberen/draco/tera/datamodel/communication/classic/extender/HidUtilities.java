/*
 * Reads, writes, activates, deactivates, resets and exports the HID data of an extender, always
 * addressed by level1 and level2 with the fixed third level 10. It also reports, as a bit mask
 * built from cached firmware data, which HID features the extender supports. readHid parses the
 * device's bytes into the HidData held by ExtenderData. writeHid merges the CPU app configuration
 * into the raw bytes, commits and sends them, while resetHid, activateHid and deactivateHid send
 * short fixed payloads. Every write goes through writeHidImpl, which brackets setHid with entering
 * and leaving service mode and fixed waits; failures are logged and returned as false.
 */
package de.welberen.draco.tera.datamodel.communication.classic.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.HidParser;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.Arrays;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.WARNING;

public final class HidUtilities {

    private static final System.Logger LOG = System.getLogger(HidUtilities.class.getName());

    private HidUtilities() {
    }

    /**
     * Bit flags OR'ed together by getSupportState. For example, a connected classic extender that
     * passes the ghost check but not the app-config check yields CONNECTED|GHOST = 0x03, and a
     * next-gen one yields 0x07.
     */
    public interface Support {

        final static int CONNECTED = 0x01;
        final static int GHOST = 0x02;
        final static int HIDCPUAPPCONFIGV1 = 0x04;
    }
    
    /**
     * One-byte payload sent by activateHid; writeHid also puts this value into byte 0 of its
     * payload.
     */
    private static final byte[] ACTIVATE_DATA = new byte[] { 1 };

    public static boolean readHid(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) {
        return readHid(model, level1, level2, extenderData, true);
    }

    /**
     * Returns true only when getHid gave a non-empty array that was parsed into the HidData of
     * extenderData. A null or empty reply, a missing device model, or a BusyException or
     * ConfigException gives false. With enableServiceMode false, the mode switch and the
     * two-second wait are skipped.
     */
    public static boolean readHid(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData, final boolean enableServiceMode) {
        boolean successful = false;
        try {
            final TeraSwitchDataModel fDevice = Utilities.getExternalRWModel(model, level1, level2, 10, TeraConstants.CpuType.DEFAULT, false);
            if (fDevice != null) {
                try {
                    if (enableServiceMode) {
                        fDevice.setServiceMode(level1, level2, true);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                        }
                    }
                    final byte[] data = fDevice.getHid(level1, level2);
                    if (data != null && data.length > 0) {
                        final HidData hidData = extenderData.getHidData();
                        HidParser.parse(data, hidData);
                        successful = true;
                    }
                } finally {
                    // Leaving service mode runs even when reading or parsing throws; its failure
                    // is logged at ERROR and does not alter the result.
                    if (enableServiceMode) {
                        try {
                            fDevice.setServiceMode(level1, level2, false);
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(ERROR, String.format("Level %d_%d_%d: %s", level1, level2, 10, ex.getMessage()));
                        }
                    }
                }
            } else {
                LOG.log(WARNING, String.format("%d_%d_%d: no model available", level1, level2, 10));
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(WARNING, String.format("readHid failed - %d_%d_%d: %s", level1, level2, 10, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Serializes the HidCpuAppConfigData through a CfgWriter using the model's charset and copies
     * those bytes into the raw HID data starting at offset 668. The raw data must therefore be at
     * least 668 plus the serialized length long, or System.arraycopy throws
     * IndexOutOfBoundsException. If serialization throws ConfigException, it is logged and
     * whatever bytes reached the buffer are still copied.
     */
    public static boolean writeHid(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) {
        byte[] data = extenderData.getHidData().getRawData();

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final CfgWriter writer = new CfgWriter(baos, model.getCharset());

        try {
            extenderData.getHidData().getHidCpuAppConfigData().writeData(writer);
        } catch (ConfigException ex) {
            LOG.log(ERROR, ex);
        }

        final byte[] hidCpuAppConfigData = baos.toByteArray();

        System.arraycopy(hidCpuAppConfigData, 0, data, 668, hidCpuAppConfigData.length);
        // Only this copy gets the activation value in byte 0, and only when the ghost type is not
        // NO_DESCRIPTION; the array from getRawData keeps its byte 0 but already holds the copied
        // configuration bytes.
        final byte[] activatedGhostData = Arrays.copyOf(data, data.length);
        if (extenderData.getHidData().getType() != HidData.GhostType.NO_DESCRIPTION) {
            activatedGhostData[0] = ACTIVATE_DATA[0];
        }
        
        // The commit happens before the device write and regardless of its outcome, so a false
        // return still leaves the HidData committed.
        extenderData.getHidData().commit();

        return writeHidImpl(model, level1, level2, activatedGhostData);
    }

    /**
     * Sends the two-byte payload {0, 0}.
     */
    public static boolean resetHid(final TeraSwitchDataModel model, final int level1, final int level2) {
        final byte[] data = new byte[] { 0, 0 };

        return writeHidImpl(model, level1, level2, data);
    }

    public static boolean activateHid(final TeraSwitchDataModel model, final int level1, final int level2) {
        return writeHidImpl(model, level1, level2, ACTIVATE_DATA);
    }

    /**
     * Sends the single byte 2, where activateHid sends 1.
     */
    public static boolean deactivateHid(final TeraSwitchDataModel model, final int level1, final int level2) {
        final byte[] data = new byte[] { 2 };

        return writeHidImpl(model, level1, level2, data);
    }

    /**
     * Runs the sequence enter service mode, wait 2 s, setHid, wait 1 s, reset with the fixed
     * argument 3 on classic platforms only, and finally leave service mode. The platform test uses
     * the passed-in model. A BusyException or ConfigException from leaving service mode in the
     * finally block reaches the outer catch and is logged, yet the method returns true if the
     * write had already finished.
     */
    private static boolean writeHidImpl(final TeraSwitchDataModel model, final int level1, final int level2, final byte[] data) {
        boolean successful = false;
        try {
            final TeraSwitchDataModel fDevice = Utilities.getExternalRWModel(model, level1, level2, 10, TeraConstants.CpuType.DEFAULT, false);
            if (fDevice != null) {
                try {
                    fDevice.setServiceMode(level1, level2, true);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                    }
                    fDevice.setHid(level1, level2, data);
                    try {
                        // Allows one second after setHid before the reset or leaving service mode;
                        // an interrupt ends the wait early.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }

                    if (!model.getConfigDataManager().getPlatform().isNextGen()) {
                        fDevice.reset(level1, level2, 3);
                    }
                    successful = true;
                } finally {
                    fDevice.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(WARNING, String.format("%d_%d_%d: no model available", level1, level2, 10));
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(WARNING, String.format("writeHid failed - %d_%d_%d: %s", level1, level2, 10, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Writes the raw HID bytes to fileName, replacing any existing content. A null extenderData,
     * or HidData whose status is not set, returns false without touching the file system. Open and
     * write errors are logged and give false; a close error is only logged.
     */
    public static boolean saveHid(final String fileName, final ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null && !extenderData.getHidData().isStatusNotSet()) {
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                fos.write(extenderData.getHidData().getRawData());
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
     * Returns 0 when model is null, the extender is not a connected default-CPU one, or either
     * level is negative; otherwise the result always includes CONNECTED. A BusyException while
     * reading firmware is logged and the flags gathered so far are returned, which is CONNECTED
     * and possibly GHOST.
     */
    public static int getSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        if (model != null && Utilities.isDefaultCpuExtenderAndConnected(model, extenderData)) {
            final int lvl1 = Utilities.getLevel1(model, extenderData);
            final int lvl2 = Utilities.getLevel2(model, extenderData);

            if (lvl1 < 0 || lvl2 < 0) {
                return 0;
            }
            int supportFlags = Support.CONNECTED;
            try {
                ModuleFirmwareData mfdFpga = model.getFirmwareData().getEFirmware(lvl1, lvl2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                if ((mfdFpga.getName() == null) || (mfdFpga.getName().contains(UpdType.EXT_EXT_SCPU.getDisplayName()) || (mfdFpga.getName().contains(UpdType.EXT_FCT_SCPU.getDisplayName())))) {
                    // unnamed or single CPU firmware: only reported as connected
                } else {
                    // Next-gen firmware gets GHOST and HIDCPUAPPCONFIGV1 without any date check.
                    if (mfdFpga.isNextGen()) {
                        supportFlags |= (Support.GHOST | Support.HIDCPUAPPCONFIGV1);
                    } else {
                        boolean supportedByFpga = false;
                        boolean supportedByMsd = false;
                        
                        LocalDate fpgaDate = FirmwareStringUtils.getDate(mfdFpga.getVersion());
                        // Dates compare strictly through isBefore, so firmware built on the
                        // support date itself does not qualify, and a version with no parseable
                        // date gives null and no flag.
                        if (fpgaDate != null && ReadableFirmwareData.FPGA_DDC_GHOST_SUPPORT_DATE.isBefore(fpgaDate)) {
                            supportedByFpga = true;
                        }

                        // The variable is reused for entries 3 and 2. GHOST needs entries 1 and 3
                        // both newer than their dates, while HIDCPUAPPCONFIGV1 depends only on
                        // entry 2.
                        mfdFpga = model.getFirmwareData().getEFirmware(lvl1, lvl2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                        LocalDate msdDate = FirmwareStringUtils.getDate(mfdFpga.getVersion());
                        if (msdDate != null && ReadableFirmwareData.MSD_DDC_GHOST_SUPPORT_DATE.isBefore(msdDate)) {
                            supportedByMsd = true;
                        }
                        if (supportedByFpga && supportedByMsd) {
                            supportFlags |= Support.GHOST;
                        }
                        
                        mfdFpga = model.getFirmwareData().getEFirmware(lvl1, lvl2, 2, FirmwareData.CacheRule.PREFER_CACHE);
                        LocalDate hidDate = FirmwareStringUtils.getDate(mfdFpga.getVersion());
                        if (hidDate != null && ReadableFirmwareData.HID_CPU_APP_CONFIG_SUPPORT_DATA.isBefore(hidDate)) {
                            supportFlags |= Support.HIDCPUAPPCONFIGV1;
                        }
                    }
                }
            } catch (BusyException ex) {
                LOG.log(ERROR, ex);
            }
            return supportFlags;
        } else {
            return 0;
        }
    }   
}
