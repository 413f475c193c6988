/*
 * Moves extender configurations between the switch and the application, and classifies extender
 * hardware from firmware version strings. Reading, writing and resetting share one device
 * sequence: get an external read/write model for the level1/level2 address, switch service mode
 * on, wait two seconds, transfer, and switch service mode off again in a finally block. saveConfig
 * writes the same serialized form to a local file instead. The capability checks share one guard:
 * a switch model in the lookup, an extender of CON or CPU type that is not a fixed port, and
 * non-negative levels. Each check then tests one cached firmware version string by prefix or
 * substring and treats a BusyException as false.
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
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDate;
import org.openide.util.Exceptions;

public class ConfigUtilities {
    private static final Logger LOG = Logger.getLogger(ConfigUtilities.class.getName());

    /**
     * Result of getSupportState. UNKNOWN is returned only when the guard passes but a level cannot
     * be resolved.
     */
    public static enum Support {
        SUPPORTED,
        NOT_SUPPORTED,
        UNKNOWN;
    }

    private ConfigUtilities() {
    }

    /**
     * Returns true only when the device returned non-empty data that was parsed into extenderData.
     * Exceptions from getting the model, entering service mode or reading propagate to the caller.
     * A failure to leave service mode is only logged.
     */
    public static boolean readConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData)
            throws ConfigException, BusyException {
        TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2,
                11, TeraConstants.CpuType.DEFAULT);

        boolean successful = false;

        if (model != null) {
            try {
                model.setServiceMode(level1, level2, true);

                try {
                    // The two-second pause after entering service mode comes before the read; if
                    // the sleep is interrupted, the trace is printed and the read goes ahead
                    // anyway.
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }

                byte[] data = model.getConfig((byte) level1, (byte) level2);

                // On null or empty data the result stays false and extenderData is left untouched.
                if (data != null && data.length > 0) {
                    ConfigParser.parse(data, extenderData);
                    successful = true;
                }
            } finally {
                try {
                    model.setServiceMode(level1, level2, false);
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", (byte) level1, (byte) level2, 11, ex.getMessage()));
                } catch (BusyException ex) {
                    LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", (byte) level1, (byte) level2, 11, ex.getMessage()));
                }
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
        }

        return successful;
    }

    /**
     * Serializes the extender's ConfigData into memory and sends it through writeConfigImpl. A
     * serialization ConfigException is logged and yields false without contacting the device.
     */
    public static boolean writeConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData) {
        boolean successful = false;

        try {
            // 128 is only the initial buffer capacity; the stream grows as needed.
            ByteArrayOutputStream os = new ByteArrayOutputStream(128);
            CfgWriter cfgWriter = new CfgWriter(os);
            extenderData.getConfigData().writeData(cfgWriter);
            successful = writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, (byte) 11, ex.getMessage()));
        }

        return successful;
    }

    /**
     * Resets the mpu config to it's default values.
     *
     * @param switchDataModel The switch data model that contains the mpu to reset.
     * @param level1          The level1 address.
     * @param level2          The level2 address.
     * @return true on success, false otherwise.
     */
    public static boolean resetConfig(TeraSwitchDataModel switchDataModel, int level1, int level2) {
        // This fixed text is sent as the whole config through the normal write path, so the device
        // is also reset afterwards. getBytes uses the platform default charset.
        final String resetString = "#CFG";
        return writeConfigImpl(switchDataModel, level1, level2, resetString.getBytes());
    }

    /**
     * Writes the given byte array to the mpu config file.
     *
     * @param switchDataModel Switch data model used to flash the config file.
     * @param level1          The level1 address of the mpu.
     * @param level2          The level2 address of the mpu.
     * @param data            The byte array that will be used as config file.
     * @return true on success, false otherwise.
     */
    private static boolean writeConfigImpl(TeraSwitchDataModel switchDataModel, int level1, int level2, byte[] data) {
        boolean successful = false;
        try {
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2,
                    11, TeraConstants.CpuType.DEFAULT);

            if (model != null) {
                try {
                    // Order: service mode on, pause, write, reset, service mode off. If setConfig
                    // throws, no reset is issued and the result stays false.
                    model.setServiceMode(level1, level2, true);

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    model.setConfig((byte) level1, (byte) level2, data);
                    model.reset((byte) level1, (byte) level2, (byte) 3);
                    // Set before the finally block runs, so an exception from leaving service mode
                    // is logged by the outer catches while the method still returns true.
                    successful = true;
                } finally {
                    // An exception thrown here is caught by the outer
                    // ConfigException/BusyException handlers, not rethrown.
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                // A null model means nothing is written and false is returned.
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, (byte) 11));
            }
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, (byte) 11, ex.getMessage()));
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, (byte) 11, ex.getMessage()));
        }

        return successful;
    }

    /**
     * Writes the serialized config to a local file, but only when extenderData is non-null and its
     * config status is not "not set"; otherwise it returns false without touching the file.
     */
    public static boolean saveConfig(String fileName, ExtenderData extenderData) {
        boolean successful = false;

        if (extenderData != null && !extenderData.getConfigData().isStatusNotSet()) {

            OutputStream fos = null;
            try
            {
                // The file is opened, and so created or truncated, before serialization; a
                // ConfigException in writeData therefore leaves an empty file and returns false.
                fos = new FileOutputStream(fileName);
                ByteArrayOutputStream os = new ByteArrayOutputStream(128);
                CfgWriter cfgWriter = new CfgWriter(os);
                extenderData.getConfigData().writeData(cfgWriter);
                fos.write(os.toByteArray());
                successful = true;
            } catch (FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                // The stream is closed on every path once it has been opened; a failing close is
                // logged and does not undo a true result.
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
     * Both version strings must show a date strictly after the matching threshold. Index 1 feeds
     * the FPGA flag and index 3 the MSD flag. A "CON" substring selects the CON threshold; any
     * other string uses the CPU threshold. For example, a date equal to the threshold gives false,
     * because isBefore is strict. When the guard fails, the result is NOT_SUPPORTED rather than
     * UNKNOWN.
     */
    public static Support getSupportState(LookupModifiable lm, final ExtenderData extenderData) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            // A negative level stops the check before any firmware query, returning UNKNOWN here
            // and false in the boolean checks below.
            if (level1 <= -1 || level2 <= -1) {
                return Support.UNKNOWN;
            }
            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion((byte) level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                // A null date, where no date could be taken from the string, makes the flag false.
                LocalDate date = ModuleData.getVersionDate(versionString);

                if (versionString.contains("CON")) {
                    fpgaSupportsDDC = date != null && ReadableFirmwareData.CON_FPGA_CFG_SUPPORT_DATE.isBefore(date);
                } else {
                    fpgaSupportsDDC = date != null && ReadableFirmwareData.CPU_FPGA_CFG_SUPPORT_DATE.isBefore(date);
                }

                versionString = firmwareData.getEVersion((byte) level1, (byte) level2, (byte) 3, FirmwareData.CacheRule.PREFER_CACHE);
                date = ModuleData.getVersionDate(versionString);

                if (versionString.contains("CON")) {
                    msdSupportsDDC = date != null && ReadableFirmwareData.CON_MSD_CFG_SUPPORT_DATE.isBefore(date);
                } else {
                    msdSupportsDDC = date != null && ReadableFirmwareData.CPU_MSD_CFG_SUPPORT_DATE.isBefore(date);
                }
            } catch (BusyException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return fpgaSupportsDDC && msdSupportsDDC ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }

    /**
     * True when the index-1 version string contains "DL" anywhere, not only as a prefix.
     */
    public static boolean isDualLink(LookupModifiable lm, ExtenderData extenderData) {
        boolean isDualLink = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                isDualLink = versionString.contains("DL");
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isDualLink;
    }

    /**
     * True when the index-1 version string contains "DP" anywhere.
     */
    public static boolean isDisplayPort11(LookupModifiable lm, ExtenderData extenderData) {
        boolean isDualLink = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;

            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                isDualLink = versionString.contains("DP");
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isDualLink;
    }

    /**
     * Prefix match against the display names of four UpdType entries; any one of them gives true.
     */
    public static boolean isHdmi(LookupModifiable lm, ExtenderData extenderData) {
        boolean isHdmi = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                isHdmi = versionString.startsWith(UpdType.EXT_EXT_HCON.getDisplayName())
                        || versionString.startsWith(UpdType.EXT_EXT_HRCON.getDisplayName())
                        || versionString.startsWith(UpdType.EXT_EXT_HCPU.getDisplayName())
                        || versionString.startsWith(UpdType.EXT_EXT_HRCPU.getDisplayName());
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isHdmi;
    }

    /**
     * Matches only the EXT_EXT_HRCON prefix, so every extender for which this returns true also
     * makes isHdmi true.
     */
    public static boolean isEXTHRCON(LookupModifiable lm, ExtenderData extenderData) {
        boolean isHdmi = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                isHdmi = versionString.startsWith(UpdType.EXT_EXT_HRCON.getDisplayName());
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isHdmi;
    }

    /**
     * Requires both a leading "F" and a "VDE" substring, so any true result here also makes
     * isFraunhofer true.
     */
    public static boolean isFraunhoferDisplayPort490(LookupModifiable lm, ExtenderData extenderData) {
        boolean isFraunhoferDisplayPort = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                isFraunhoferDisplayPort = versionString.startsWith("F") && versionString.contains("VDE");
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isFraunhoferDisplayPort;
    }

    /**
     * Tests only the first character of the index-1 version string.
     */
    public static boolean isFraunhofer(LookupModifiable lm, ExtenderData extenderData) {
        boolean isFraunhoferDisplayPort = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                isFraunhoferDisplayPort = versionString.startsWith("F");
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isFraunhoferDisplayPort;
    }

    /**
     * A "SCON" or "SCPU" substring anywhere in the index-1 string is enough.
     */
    public static boolean isSdi(LookupModifiable lm, ExtenderData extenderData) {
        boolean isSdi = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);

                isSdi = versionString.contains("SCON") || versionString.contains("SCPU");
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isSdi;
    }

    /**
     * Compares the type that ModuleData extracts from the version string, not the raw string, with
     * "EXR".
     */
    public static boolean isRedundant(LookupModifiable lm, ExtenderData extenderData) {
        boolean isRedundant = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                String type = ModuleData.getVersionType(versionString);

                isRedundant = type.equals("EXR");
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isRedundant;
    }

    /**
     * Uses the index-4 version string, unlike the video checks that use index 1; a prefix of
     * either balanced-audio display name gives true.
     */
    public static boolean hasBalancedAudio(LookupModifiable lm, ExtenderData extenderData) {
        boolean isBalancedAudio = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;

            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 4, FirmwareData.CacheRule.PREFER_CACHE);
                isBalancedAudio = versionString.startsWith(UpdType.EXT_BAL_INP.getDisplayName())
                        || versionString.startsWith(UpdType.EXT_BAL_OUT.getDisplayName());
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isBalancedAudio;
    }

    /**
     * Same index-4 lookup as hasBalancedAudio, matched against the two EXT_DAD display names
     * instead.
     */
    public static boolean hasDigitalAudio(LookupModifiable lm, ExtenderData extenderData) {
        boolean isDigitalAudio = false;

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 <= -1 || level2 <= -1) {
                return false;
            }

            FirmwareData firmwareData = null;
            try {
                firmwareData = model.getFirmwareData();
                String versionString = firmwareData.getEVersion(level1, (byte) level2, (byte) 4, FirmwareData.CacheRule.PREFER_CACHE);
                isDigitalAudio = versionString.startsWith(UpdType.EXT_DAD_INP.getDisplayName())
                        || versionString.startsWith(UpdType.EXT_DAD_OUT.getDisplayName());
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return isDigitalAudio;
    }
}
