/*
 * Reads, writes, resets and saves an extender's configuration through the switch data model, and
 * answers feature questions from the extender's firmware version strings. Device access uses a
 * read/write model from Utilities.getExternalRWModel. Each transfer enters service mode, waits two
 * seconds, moves the data, then leaves service mode in a finally block, though readConfig can skip
 * the service-mode steps. On read, ConfigParser parses the text into the extender's ConfigData; on
 * write or save, CfgWriter serializes it back. Most feature checks share one guard, resolve the
 * extender's level1 and level2, then match prefixes or substrings of a version string fetched with
 * cache preference.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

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
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public final class ConfigUtilities {

    private final static Logger LOG = Logger.getLogger(ConfigUtilities.class.getName());

    /**
     * Result of getSupportState: UNKNOWN only when a level lookup is negative, NOT_SUPPORTED also
     * when the guard rejects the input.
     */
    public enum Support {

        SUPPORTED,
        NOT_SUPPORTED,
        UNKNOWN;
    }

    private ConfigUtilities() {
    }

    /**
     * Overload that always enters and leaves service mode around the read.
     */
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        return readConfig(switchDataModel, level1, level2, extenderData, true);
    }

    /**
     * Returns true only when the device returned a non-empty block that was parsed into
     * extenderData; a null model or null/empty data gives false. ConfigException and BusyException
     * from entering service mode or reading propagate to the caller.
     */
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData, final boolean enableServiceMode) throws ConfigException, BusyException {
        // The constant 11 is the third level value also printed in this method's log messages.
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;

        if (model != null) {
            try {
                // When false, the read runs in whatever mode the extender is already in, and the
                // finally block does nothing.
                if (enableServiceMode) {
                    model.setServiceMode(level1, level2, true);
                    try {
                        // wait 2 seconds after entering the service mode
                        Thread.sleep(2000L);
                    } catch (final InterruptedException ex) {
                        // An interrupted wait is only printed; the read still goes ahead.
                        Exceptions.printStackTrace(ex);
                    }
                }
                final byte[] data = model.getConfig((byte) level1, (byte) level2);
                if (data != null && data.length > 0) {
                    // parse the configuration data
                    ConfigParser.parse(data, extenderData);
                    successful = true;
                }
            } finally {
                if (enableServiceMode) {
                    // Errors leaving service mode are only logged, so they never replace an
                    // exception already thrown from the try block or change the result.
                    try {
                        // leave service mode
                        model.setServiceMode(level1, level2, false);
                    } catch (final ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
                    }
                }
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
        }
        return successful;
    }

    /**
     * Returns false when serialization throws ConfigException, in which case nothing is sent;
     * device errors are handled inside writeConfigImpl.
     */
    public static boolean writeConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) {
        boolean successful = false;

        try {
            // 128 is only the initial capacity; the buffer grows as CfgWriter writes.
            final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
            final CfgWriter cfgWriter = new CfgWriter(os);
            // serialize the config data into the buffer
            extenderData.getConfigData().writeData(cfgWriter);
            // write the data to the extender
            successful = writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
        } catch (final ConfigException ex) {
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Sends "#CFG\r\n" as the whole configuration and first stores it as the local ConfigData raw
     * data. The raw data therefore shows the reset string even when the write returns false.
     */
    public static boolean resetConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) {
        final String resetString = "#CFG\r\n";

        extenderData.getConfigData().setRawData(resetString);

        // getBytes with the platform default charset encodes this ASCII text as six bytes.
        return writeConfigImpl(switchDataModel, level1, level2, resetString.getBytes());
    }

    /**
     * Writes the config to a given extender and resets the extender afterwards
     *
     * @param  switchDataModel the data model
     * @param  level1 level 1 of the extender
     * @param  level2 level 2 of the extender
     * @param  data the config data
     * @return true if saving and resetting the extender was successful, false otherwise
     */
    private static boolean writeConfigImpl(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final byte[] data) {
        boolean successful = false;
        try {
            // Unlike readConfig, device errors here reach the outer catch and become a false
            // result instead of being thrown.
            final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {
                try {
                    model.setServiceMode(level1, level2, true);

                    try {
                        // wait 2 seconds after entering the service mode
                        Thread.sleep(2000L);
                    } catch (final InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    // The data is stored first and the reset follows, both while service mode is
                    // still on.
                    model.setConfig((byte) level1, (byte) level2, data);
                    // reset the extender
                    model.reset((byte) level1, (byte) level2, (byte) 3);
                    // successful is set before the finally block runs. A ConfigException or
                    // BusyException from leaving service mode is then logged by the outer catch,
                    // yet the method still returns true.
                    successful = true;
                } finally {
                    // Runs even when entering service mode, storing or resetting threw, so leaving
                    // service mode is always attempted.
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
            }
        } catch (final ConfigException | BusyException ex) {
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Returns true only when the serialized bytes were written to fileName. When extenderData is
     * null or its ConfigData status is not set, nothing is written and false is returned.
     */
    public static boolean saveConfig(final String fileName, final ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null && !extenderData.getConfigData().isStatusNotSet()) {
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);

                // Serializing into memory first lets the file receive the complete block in a
                // single write call.
                final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
                final CfgWriter cfgWriter = new CfgWriter(os);

                // serialize the config data into the buffer
                extenderData.getConfigData().writeData(cfgWriter);

                fos.write(os.toByteArray());

                successful = true;
            } catch (final FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (final IOException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                // fos stays null when the FileOutputStream constructor failed, so close runs only
                // on an opened stream; close errors are logged without changing the result.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        return successful;
    }

    /**
     * SUPPORTED needs both the FPGA and the MSD version to carry a date strictly later than its
     * threshold. A version string containing "CON" selects the CON thresholds, any other the CPU
     * ones. Example: an FPGA date past CON_FPGA_CFG_SUPPORT_DATE but an MSD version with no date
     * gives NOT_SUPPORTED.
     */
    public static Support getSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;
        // If this guard fails, both flags stay false, so a null model, a non-CON/CPU extender or a
        // fixed port yields NOT_SUPPORTED rather than UNKNOWN.
        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    // get FPGA version
                    String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    LocalDate date = ModuleData.getVersionDate(versionString);
                    if (versionString != null) {
                        if (versionString.contains("CON")) {
                            // isBefore is strict, so a firmware dated exactly on the threshold
                            // does not count.
                            fpgaSupportsDDC = date != null && ReadableFirmwareData.CON_FPGA_CFG_SUPPORT_DATE.isBefore(date);
                        } else {
                            fpgaSupportsDDC = date != null && ReadableFirmwareData.CPU_FPGA_CFG_SUPPORT_DATE.isBefore(date);
                        }
                    }
                    // get MSD version
                    versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 3, FirmwareData.CacheRule.PREFER_CACHE);
                    date = ModuleData.getVersionDate(versionString);
                    if (versionString != null) {
                        if (versionString.contains("CON")) {
                            msdSupportsDDC = date != null && ReadableFirmwareData.CON_MSD_CFG_SUPPORT_DATE.isBefore(date);
                        } else {
                            msdSupportsDDC = date != null && ReadableFirmwareData.CPU_MSD_CFG_SUPPORT_DATE.isBefore(date);
                        }
                    }
                } catch (final BusyException ex) {
                    // The flags keep whatever was set before the exception, and control falls
                    // through to the final check, so the result is NOT_SUPPORTED.
                    Exceptions.printStackTrace(ex);
                }
            } else {
                // Only a negative level lookup produces UNKNOWN.
                return Support.UNKNOWN;
            }
        }
        return (fpgaSupportsDDC && msdSupportsDDC) ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }

    /**
     * Guard shared by most checks below: model and extenderData non-null, CON or CPU type, not a
     * fixed port, and both levels non-negative; otherwise false. The version fetched with index 1
     * is tested for the substring "DL", and a BusyException is logged and gives false.
     */
    public static boolean isDualLink(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isDualLink = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isDualLink = versionString.contains("DL");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isDualLink;
    }

    /**
     * Same guard and lookup as isDualLink, but tests for "DP" anywhere in the string, not only as
     * a prefix.
     */
    public static boolean isDisplayPort11(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isDualLink = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isDualLink = versionString.contains("DP");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isDualLink;
    }

    /**
     * Compares prefixes, not whole names, against the display names of EXT_EXT_HCON,
     * EXT_EXT_HRCON, EXT_EXT_HCPU and EXT_EXT_HRCPU; any one match gives true.
     */
    public static boolean isHdmi(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isHdmi = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isHdmi = versionString.startsWith(UpdType.EXT_EXT_HCON.getDisplayName()) ||
                                 versionString.startsWith(UpdType.EXT_EXT_HRCON.getDisplayName()) ||
                                 versionString.startsWith(UpdType.EXT_EXT_HCPU.getDisplayName()) ||
                                 versionString.startsWith(UpdType.EXT_EXT_HRCPU.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isHdmi;
    }

    /**
     * Only CPU-type extenders pass this guard, and the test runs on the name extracted by
     * ModuleData.getVersionName instead of the full string; a null name gives false.
     */
    public static boolean isICpu(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isICpu = false;

        if ((model != null) && (extenderData != null) && extenderData.isCpuType() && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    final String name = ModuleData.getVersionName(versionString);

                    if (name != null) {
                        isICpu = name.endsWith("ICPU");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isICpu;
    }

    /**
     * Like isHdmi but matches only the HRCON, HCON and HVCON display names, so CPU-type extenders
     * pass the guard but fail unless their version starts with one of these.
     */
    public static boolean isEXTHxCON(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isHdmi = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isHdmi = versionString.startsWith(UpdType.EXT_EXT_HRCON.getDisplayName()) ||
                                 versionString.startsWith(UpdType.EXT_EXT_HCON.getDisplayName()) ||
                                 versionString.startsWith(UpdType.EXT_EXT_HVCON.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isHdmi;
    }

    /**
     * Requires both a leading "F" and "VDE" anywhere; a version starting with "F" but lacking
     * "VDE" gives false.
     */
    public static boolean isFraunhoferDisplayPort490(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isFraunhoferDisplayPort = false;
        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isFraunhoferDisplayPort = versionString.startsWith("F") && versionString.contains("VDE");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isFraunhoferDisplayPort;
    }

    /**
     * Looser than the previous check: any version string starting with "F" gives true.
     */
    public static boolean isFraunhofer(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isFraunhoferDisplayPort = false;
        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isFraunhoferDisplayPort = versionString.startsWith("F");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isFraunhoferDisplayPort;
    }

    /**
     * Substring tests, so "SCON" or "SCPU" anywhere in the version string counts.
     */
    public static boolean isSdi(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isSdi = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isSdi = versionString.contains("SCON") || versionString.contains("SCPU");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isSdi;
    }

    /**
     * Compares the type extracted by ModuleData.getVersionType with "EXR" exactly and
     * case-sensitively; a null type gives false.
     */
    public static boolean isRedundant(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isRedundant = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);

                    final String type = ModuleData.getVersionType(versionString);

                    if (type != null) {
                        isRedundant = type.equals("EXR");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isRedundant;
    }

    /**
     * Unlike the video checks, this fetches the version with index 4 and matches its prefix
     * against the balanced input and output display names.
     */
    public static boolean hasBalancedAudio(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isBalancedAudio = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 4, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isBalancedAudio = versionString.startsWith(UpdType.EXT_BAL_INP.getDisplayName()) ||
                                          versionString.startsWith(UpdType.EXT_BAL_OUT.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isBalancedAudio;
    }

    /**
     * Same lookup as hasBalancedAudio with index 4, but matched against the digital audio input
     * and output display names.
     */
    public static boolean hasDigitalAudio(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isDigitalAudio = false;

        if ((model != null) && (extenderData != null) && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 4, FirmwareData.CacheRule.PREFER_CACHE);
                    if (versionString != null) {
                        isDigitalAudio = versionString.startsWith(UpdType.EXT_DAD_INP.getDisplayName()) ||
                                         versionString.startsWith(UpdType.EXT_DAD_OUT.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isDigitalAudio;
    }

}
