/*
 * Reads, writes, resets and saves an extender's configuration. It also inspects the extender's
 * firmware strings to decide which configuration features it offers. Reading and writing both get
 * an external read/write model for the extender's level1/level2 address, put it into service mode,
 * wait one second, transfer the bytes and leave service mode in a finally block. Writing first
 * serializes the ExtenderData configuration through CfgWriter into memory, while resetting sends a
 * fixed "#CFG" payload instead. The five query methods share one guard: a switch model in the
 * lookup, a CON or CPU extender that is not a fixed port, and non-negative levels; otherwise they
 * answer NOT_SUPPORTED, UNKNOWN or false.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.time.LocalDate;
import org.openide.util.Exceptions;

public class ConfigUtilities {

    /**
     * Answer of getSupportState: UNKNOWN only when a level cannot be resolved (negative),
     * NOT_SUPPORTED both for a failed precondition and for firmware that is too old or could not
     * be read.
     */
    public enum Support {
        SUPPORTED,
        NOT_SUPPORTED,
        UNKNOWN
    }

    private static final Logger LOG = Logger.getLogger(ConfigUtilities.class.getName());

    /**
     * Prevents instantiation; every member of the class is static.
     */
    private ConfigUtilities() {
    }

    /**
     * Returns true only when the device answered with non-empty data and ConfigParser filled
     * extenderData from it; false when no model exists or the answer is null or empty. Exceptions
     * from entering service mode or from getConfig propagate to the caller, but the finally block
     * still tries to leave service mode first.
     */
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel, int level1, int level2, final ExtenderData extenderData) throws ConfigException, BusyException {

        // A null model means no read/write access for this address; nothing is sent and a warning
        // is logged instead.
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;
        if (model != null) {
            try {
                // go into service mode
                model.setServiceMode((byte) level1, level2, true);
                // wait for the service mode to come up
                try {
                    // The one-second pause gives the extender time to switch into service mode
                    // before the configuration is requested; an interruption is only printed and
                    // the read goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // read the config
                final byte[] data = model.getConfig((byte) level1, (byte) level2);
                // A null or zero-length answer counts as failure, so the parser never runs and
                // extenderData keeps its previous content.
                if (data != null && data.length > 0) {
                    ConfigParser.parse(data, extenderData);
                    successful = true;
                }
            } finally {
                // reset service mode
                try {
                    // Runs even when the read threw, so the extender does not stay in service
                    // mode; failures here are only logged, so they neither replace the read's own
                    // exception nor change its result.
                    model.setServiceMode((byte) level1, (byte) level2, false);
                } catch (ConfigException | BusyException ex) {
                    LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", (byte) level1, (byte) level2, 11, ex.getMessage()));
                }
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
        }

        return successful;
    }

    /**
     * Serializes the current config data of extenderData, using the charset of its config data
     * manager, and writes the bytes via writeConfigImpl. A ConfigException from writeData
     * propagates before the device is touched at all.
     */
    public static boolean writeConfig(final TeraSwitchDataModel switchDataModel, int level1, int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        // 128 is only the initial capacity; the buffer grows with the data written by CfgWriter.
        final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
        final CfgWriter cfgWriter = new CfgWriter(os, extenderData.getConfigDataManager().getCharset());
        extenderData.getConfigData().writeData(cfgWriter);
        os.toString();

        return writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
    }

    /**
     * Uses the same write path as a full configuration but sends just the text "#CFG", encoded
     * with the platform default charset by getBytes().
     */
    public static boolean resetConfig(final TeraSwitchDataModel switchDataModel, int level1, int level2) throws ConfigException, BusyException {
        final String resetString = "#CFG";
        return writeConfigImpl(switchDataModel, level1, level2, resetString.getBytes());
    }

    /**
     * Shared by writeConfig and resetConfig: enter service mode, wait one second, send the data,
     * reset the extender, then leave service mode. Returns true once setConfig and reset both
     * returned normally. Unlike readConfig, the finally block does not catch, so a failure while
     * leaving service mode propagates to the caller.
     */
    private static boolean writeConfigImpl(final TeraSwitchDataModel switchDataModel, int level1, int level2, byte[] data) throws ConfigException, BusyException {
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;
        if (model != null) {
            try {
                // go into service mode
                model.setServiceMode((byte) level1, level2, true);
                // wait for the service mode to come up
                try {
                    Thread.sleep(1_000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }

                model.setConfig((byte) level1, (byte) level2, data);
                // Issued only after setConfig returned, so the reset happens after the new data
                // has been transferred; if setConfig throws, no reset is sent.
                model.reset((byte) level1, (byte) level2, (byte) 3);

                successful = true;
            } finally {
                // reset service mode
                model.setServiceMode((byte) level1, (byte) level2, false);
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, (byte) 11));
        }

        return successful;
    }

    /**
     * Writes the same serialized form as writeConfig to a local file instead of the device. Does
     * nothing and returns false when extenderData is null or its config status is not set. IO and
     * ConfigException failures are logged and yield false, and the stream is closed in finally
     * whether or not writing succeeded.
     */
    public static boolean saveConfig(final String fileName, final ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null && !extenderData.getConfigData().isStatusNotSet()) {
            OutputStream fos = null;
            try {
                // Throws FileNotFoundException when the path cannot be opened for writing, for
                // example when it names a directory.
                fos = new FileOutputStream(fileName);
                final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
                final CfgWriter cfgWriter = new CfgWriter(os, extenderData.getConfigDataManager().getCharset());
                extenderData.getConfigData().writeData(cfgWriter);
                fos.write(os.toByteArray());
                successful = true;
            } catch (FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (IOException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }

        return successful;
    }

    /**
     * Both firmware dates must lie strictly after their support dates, because isBefore is used.
     * For example, an FPGA firmware dated exactly on CPU_FPGA_CFG_SUPPORT_DATE gives false, and
     * the result is NOT_SUPPORTED. Cached firmware data is preferred over asking the device.
     */
    public static Support getSupportState(final LookupModifiable lm, final ExtenderData extenderData) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null || extenderData == null || (!extenderData.isConType() && !extenderData.isCpuType()) || extenderData.isStatusFixPort()) {
            return Support.NOT_SUPPORTED;
        }
        final int level1 = Utilities.getLevel1(model, extenderData);
        final int level2 = Utilities.getLevel2(model, extenderData);
        if (level1 <= -1 || level2 <= -1) {
            return Support.UNKNOWN;
        }

        try {
            // The firmware string fetched with the third argument 1 is turned into a date; a
            // string without a parsable date gives null and counts as unsupported.
            String versionString = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
            LocalDate date = ModuleData.getFirmwareDate(versionString);
            fpgaSupportsDDC = date != null && ReadableFirmwareData.CPU_FPGA_CFG_SUPPORT_DATE.isBefore(date);

            versionString = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
            date = ModuleData.getFirmwareDate(versionString);
            msdSupportsDDC = date != null && ReadableFirmwareData.MSD_CFG_SUPPORT_DATE.isBefore(date);
        } catch (BusyException ex) {
            Exceptions.printStackTrace(ex);
        }

        return fpgaSupportsDDC && msdSupportsDDC ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }

    /**
     * Returns false for any failed precondition or a BusyException; otherwise true when the
     * firmware string fetched with argument 1 contains "DL" anywhere (case-sensitive).
     */
    public static boolean isDualLink(final LookupModifiable lm, final ExtenderData extenderData) {
        boolean isDualLink = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null || extenderData == null || (!extenderData.isConType() && !extenderData.isCpuType()) || extenderData.isStatusFixPort()) {
            return isDualLink;
        }
        final int level1 = Utilities.getLevel1(model, extenderData);
        final int level2 = Utilities.getLevel2(model, extenderData);
        if (level1 <= -1 || level2 <= -1) {
            return isDualLink;
        }

        try {
            String versionString = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
            isDualLink = versionString.contains("DL");
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        return isDualLink;
    }

    /**
     * True when the firmware string fetched with argument 1 starts with the display name of one of
     * four UpdType values; false for any failed precondition or a BusyException.
     */
    public static boolean isHdmi(final LookupModifiable lm, final ExtenderData extenderData) {
        boolean isHdmi = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null || extenderData == null || (!extenderData.isConType() && !extenderData.isCpuType()) || extenderData.isStatusFixPort()) {
            return isHdmi;
        }
        final int level1 = Utilities.getLevel1(model, extenderData);
        final int level2 = Utilities.getLevel2(model, extenderData);
        if (level1 <= -1 || level2 <= -1) {
            return isHdmi;
        }

        try {
            String versionString = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
            isHdmi = versionString.startsWith(UpdType.EXT_EXT_HCON.getDisplayName()) || versionString.startsWith(UpdType.EXT_EXT_HRCON.getDisplayName()) ||
                    versionString.startsWith(UpdType.EXT_EXT_HCPU.getDisplayName()) || versionString.startsWith(UpdType.EXT_EXT_HRCPU.getDisplayName());
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        return isHdmi;
    }

    /**
     * Same guard as the other queries, but checks the firmware string fetched with argument 4 for
     * the prefix of either balanced-audio UpdType.
     */
    public static boolean hasBalancedAudio(final LookupModifiable lm, final ExtenderData extenderData) {
        boolean isBalancedAudio = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null || extenderData == null || (!extenderData.isConType() && !extenderData.isCpuType()) || extenderData.isStatusFixPort()) {
            return isBalancedAudio;
        }
        final int level1 = Utilities.getLevel1(model, extenderData);
        final int level2 = Utilities.getLevel2(model, extenderData);
        if (level1 <= -1 || level2 <= -1) {
            return isBalancedAudio;
        }

        try {
            String versionString = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
            isBalancedAudio = versionString.startsWith(UpdType.EXT_BAL_INP.getDisplayName()) || versionString.startsWith(UpdType.EXT_BAL_OUT.getDisplayName());
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        return isBalancedAudio;
    }

    /**
     * Like hasBalancedAudio: the firmware string fetched with argument 4 is matched against the
     * prefixes of the two digital-audio UpdType values.
     */
    public static boolean hasDigitalAudio(final LookupModifiable lm, final ExtenderData extenderData) {
        boolean isDigitalAudio = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null || extenderData == null || (!extenderData.isConType() && !extenderData.isCpuType()) || extenderData.isStatusFixPort()) {
            return isDigitalAudio;
        }
        final int level1 = Utilities.getLevel1(model, extenderData);
        final int level2 = Utilities.getLevel2(model, extenderData);
        if (level1 <= -1 || level2 <= -1) {
            return isDigitalAudio;
        }

        try {
            String versionString = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
            isDigitalAudio = versionString.startsWith(UpdType.EXT_DAD_INP.getDisplayName()) || versionString.startsWith(UpdType.EXT_DAD_OUT.getDisplayName());
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        return isDigitalAudio;
    }

}
