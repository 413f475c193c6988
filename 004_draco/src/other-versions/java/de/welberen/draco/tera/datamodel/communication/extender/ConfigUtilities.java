/*
 * Reads, writes, resets and saves extender configuration, and infers extender capabilities from
 * firmware version strings held by a switch data model. readConfig and writeConfigImpl get an
 * external read-write model from Utilities and wrap device access in service mode on/off with a
 * 2-second pause; writeConfig and resetConfig both end in writeConfigImpl, and saveConfig writes
 * the same serialized form to a file. Every capability check shares one guard: non-null model and
 * extender, the right CON/CPU type, not a fix port, and level1/level2 both resolvable. It then
 * reads a version string, preferring the cache, and matches prefixes or substrings or compares
 * dates with ReadableFirmwareData tables. Most failures are logged and become false; readConfig
 * instead lets ConfigException and BusyException from the device read reach its caller.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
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

/**
 * Static-only holder: the class is final and its constructor is private, so it can be neither
 * instantiated nor subclassed.
 */
public final class ConfigUtilities {

    /**
     * Result of getSupportState. UNKNOWN comes back only when the extender passes the type checks
     * but level1 or level2 cannot be resolved; null input, wrong type, fix ports and read failures
     * all give NOT_SUPPORTED.
     */
    public enum Support {
        SUPPORTED,
        NOT_SUPPORTED,
        UNKNOWN;
    }

    /**
     * Shared by every method here; most caught exceptions end up here instead of reaching the
     * caller.
     */
    private static final Logger LOG = Logger.getLogger(ConfigUtilities.class.getName());

    private ConfigUtilities() {
    }

    /**
     * Reads the configuration of the extender with service mode enabled.
     */
    public static boolean readConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        // Passes enableServiceMode as true, so the device is switched into service mode and the
        // 2-second pause runs before the read.
        return readConfig(switchDataModel, level1, level2, extenderData, true);
    }

    /**
     * Reads the configuration of the extender, optionally enabling service mode while reading.
     */
    public static boolean readConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData, boolean enableServiceMode) throws ConfigException, BusyException {
        // The same lookup as in writeConfigImpl; the literal 11 passed here is also printed as the
        // third number in this method's log messages.
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;

        if (model != null) {
            try {
                // When false, the config is read straight away, with no mode switch and no pause.
                if (enableServiceMode) {
                    model.setServiceMode(level1, level2, true);

                    try {
                        // Waits 2000 ms between entering service mode and reading; if interrupted,
                        // the trace is printed and the read goes ahead at once.
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                // A ConfigException or BusyException from this call or from entering service mode
                // reaches the caller, but only after the finally block has tried to leave service
                // mode.
                final byte[] data = model.getConfig(level1, level2);

                // A null or empty reply leaves extenderData unchanged and the method returns false
                // without throwing.
                if (data != null && data.length > 0) {
                    // set configuration data
                    ConfigParser.parse(data, extenderData);

                    // Set only after parsing returns, so true means extenderData now holds the
                    // device's configuration.
                    successful = true;
                }
            } finally {
                // Leaves service mode whether the read succeeded or threw. A failure here is
                // logged at SEVERE and swallowed, so it changes neither the return value nor any
                // exception already on its way out.
                if (enableServiceMode) {
                    try {
                        model.setServiceMode(level1, level2, false);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
                    }
                }
            }
        } else {
            // No model means no device access at all: a warning is logged and false is returned.
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
        }
        return successful;
    }

    /**
     * Writes configuration data to device and resets system.
     */
    public static boolean writeConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData) {
        // Stays false if serialization fails or writeConfigImpl reports failure.
        boolean successful = false;

        try {
            // Initial capacity only; the buffer grows as CfgWriter writes more than 128 bytes.
            final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
            final CfgWriter cfgWriter = new CfgWriter(os);
            // Serializes the in-memory configuration first. A ConfigException here is caught below
            // before writeConfigImpl runs, so the device is never contacted.
            extenderData.getConfigData().writeData(cfgWriter);

            // writeConfigImpl catches and logs its own device errors, so its boolean is the only
            // failure signal from this step.
            successful = writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
        } catch (ConfigException ex) {
            // Only serialization failures reach this catch; device errors are logged inside
            // writeConfigImpl.
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Resets configuration data to default, writes them to device and resets system.
     */
    public static boolean resetConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData) {
        // A header-only configuration. The local copy is overwritten before the device write, so
        // the local data is reset even when the write fails and false is returned.
        String resetString = "#CFG\r\n";
        // update local data
        extenderData.getConfigData().setRawData(resetString);

        // getBytes uses the platform default charset; the string is plain ASCII, so the bytes
        // match in common charsets.
        return writeConfigImpl(switchDataModel, level1, level2, resetString.getBytes());
    }

    /**
     * Enables service mode, writes data and resets system.
     */
    private static boolean writeConfigImpl(TeraSwitchDataModel switchDataModel, int level1, int level2, byte[] data) {
        // Becomes true only when setConfig and reset both return without an exception.
        boolean successful = false;

        try {
            // Same model lookup as readConfig. Exceptions it declares are caught by the outer
            // catch below.
            final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 11, TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {
                try {
                    // Service mode is entered before writing; the finally block below tries to
                    // leave it on every path once this call has been reached.
                    model.setServiceMode(level1, level2, true);

                    try {
                        // Same 2000 ms pause as in readConfig; an interruption is printed and the
                        // write continues.
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    // Written before the reset so the extender restarts with the new data; the 3
                    // passed to reset is forwarded unchanged.
                    model.setConfig(level1, level2, data);

                    // reset extender
                    model.reset(level1, level2, 3);

                    // Reached only after both the write and the reset return normally.
                    successful = true;
                } finally {
                    // Unlike readConfig, a failure here is not caught locally. It goes to the
                    // outer catch, which logs it; if it happens after successful was set, the
                    // method still returns true.
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                // No model: nothing is written and false is returned.
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 11));
            }
        } catch (ConfigException | BusyException ex) {
            // Catches failures from the model lookup, the mode switches, setConfig and reset
            // alike, turning them all into false.
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 11, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Save extender configuration file to given location.
     */
    public static boolean saveConfig(String fileName, ExtenderData extenderData) {
        // False unless the whole buffer was written without an exception.
        boolean successful = false;

        // Nothing is written when extenderData is null or its config status was never set; the
        // method then returns false.
        if (extenderData != null && !extenderData.getConfigData().isStatusNotSet()) {
            OutputStream fos = null;
            try {
                // The file is opened before serialization, so a FileNotFoundException stops the
                // method before any config data is built.
                fos = new FileOutputStream(fileName);

                final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
                final CfgWriter cfgWriter = new CfgWriter(os);
                extenderData.getConfigData().writeData(cfgWriter);
                // The serialized configuration is written in one call from the in-memory buffer.
                fos.write(os.toByteArray());

                successful = true;
            } catch (FileNotFoundException ex) {
                // Logged with no message; the exception itself carries the path detail.
                LOG.log(Level.SEVERE, null, ex);
            } catch (IOException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                // Closed on every path once opened; a close failure is logged but does not reset
                // successful.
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
     * Returns whether the extender supports configuration, based on the FPGA and MSD firmware dates.
     */
    public static Support getSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        // Both flags must become true for SUPPORTED; any skipped or failed check leaves its flag
        // false.
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;

        // When this guard fails, no version is read and control falls through to the final return
        // with both flags false, giving NOT_SUPPORTED rather than UNKNOWN.
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            // Either level being negative means the extender's position is unknown, which is the
            // one case returning UNKNOWN.
            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    // Date and name are parsed before versionString is tested for null, so
                    // ModuleData sees whatever getEVersion returned.
                    LocalDate date = ModuleData.getVersionDate(versionString);
                    String version = ModuleData.getVersionName(versionString);

                    if (versionString != null) {
                        // CON version strings are checked against a per-version date table;
                        // everything else uses one CPU-wide support date.
                        if (versionString.contains("CON")) {
                            if (date != null && version != null) {
                                // A missing or null date or name leaves fpgaSupportsDDC false, so
                                // the whole result is NOT_SUPPORTED.
                                final LocalDate supportedDate = ReadableFirmwareData.CON_FPGA_CFG_SUPPORTDATE_MAP.get(version);
                                if (supportedDate != null) {
                                    // isBefore is strict: a firmware dated the same day as its
                                    // table entry is not supported; only a date at least one day
                                    // later counts.
                                    fpgaSupportsDDC = supportedDate.isBefore(date);
                                } else {
                                    // versions without an entry in the table are treated as supported
                                    fpgaSupportsDDC = true;
                                }
                            }
                        } else {
                            // Same strict comparison against a single date; a null date gives
                            // false.
                            fpgaSupportsDDC = date != null && ReadableFirmwareData.CPU_FPGA_CFG_SUPPORT_DATE.isBefore(date);
                        }
                    }

                    // CHECK MSD VERSION
                    versionString = model.getFirmwareData().getEVersion(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                    // The MSD check runs even when the FPGA check already failed, but the final
                    // AND still needs both.
                    date = ModuleData.getVersionDate(versionString);
                    // A missing MSD version date counts as unsupported, unlike an unknown CON
                    // version name above.
                    msdSupportsDDC = date != null && ReadableFirmwareData.MSD_CFG_SUPPORT_DATE.isBefore(date);
                } catch (BusyException ex) {
                    // A BusyException from either read leaves the flags not yet set at false; if
                    // it comes from the MSD read after the FPGA passed, the result is still
                    // NOT_SUPPORTED.
                    LOG.log(Level.SEVERE, null, ex);
                }
            } else {
                return Support.UNKNOWN;
            }
        }

        // SUPPORTED only when both FPGA and MSD checks passed; every other path reaching this line
        // gives NOT_SUPPORTED.
        return fpgaSupportsDDC && msdSupportsDDC ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }

    /**
     * Returns TRUE if the FPGA version of the extender is a dual link version.
     */
    public static boolean isDualLink(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isDualLink = false;

        // Shared guard: null input, a type that is neither CON nor CPU, or a fix port returns
        // false without reading any version.
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Plain substring test, so "DL" anywhere in the version string counts, not
                        // only in a fixed field.
                        isDualLink = versionString.contains("DL");
                    }
                } catch (BusyException ex) {
                    // A busy device is logged as a warning and reported as not dual link.
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isDualLink;
    }

    /**
     * Returns TRUE if the FPGA version of the extender is a DisplayPort version.
     */
    public static boolean isDisplayPort11(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isDualLink = false;

        // Same guard and version read as isDualLink; only the substring differs.
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // True when "DP" appears anywhere in the slot 1 version string.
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
     * Returns TRUE if extender supports HDMI.
     */
    public static boolean isHdmi(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isHdmi = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Prefix match against four UpdType display names; any string beginning
                        // with one of them counts, whatever follows.
                        isHdmi = versionString.startsWith((UpdType.EXT_EXT_HCON.getDisplayName())) || versionString.startsWith((UpdType.EXT_EXT_HRCON.getDisplayName()))
                                || versionString.startsWith(UpdType.EXT_EXT_HCPU.getDisplayName()) || versionString.startsWith(UpdType.EXT_EXT_HRCPU.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isHdmi;
    }

    /**
     * Reads the version name through ModuleData and tests its suffix; a null name gives false.
     */
    public static boolean isICon(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isIcon = false;

        // Only CON-type extenders are checked. CPU-type extenders always return false here.
        if (model != null && extenderData != null && extenderData.isConType() && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                    final String name = ModuleData.getVersionName(versionString);

                    if (name != null) {
                        // Case-sensitive suffix test on the parsed name, not on the raw version
                        // string.
                        isIcon = name.endsWith("ICON");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isIcon;
    }

    /**
     * Mirror of isICon for CPU-type extenders: CON-type extenders are rejected by the guard and
     * always return false.
     */
    public static boolean isICpu(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isICpu = false;

        if (model != null && extenderData != null && extenderData.isCpuType() && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                    final String name = ModuleData.getVersionName(versionString);

                    if (name != null) {
                        // Case-sensitive suffix test on the parsed version name.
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
     * Returns TRUE if extender supports EXT-HxCON.
     */
    public static boolean isEXTHxCON(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isHdmi = false;

        // The guard admits CPU-type extenders too, so a CPU whose version begins with one of these
        // CON display names also returns true.
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Three prefixes, two of them shared with isHdmi; only the HVCON name is
                        // unique to this check.
                        isHdmi = versionString.startsWith((UpdType.EXT_EXT_HRCON.getDisplayName())) || versionString.startsWith((UpdType.EXT_EXT_HCON.getDisplayName()))
                                || versionString.startsWith(UpdType.EXT_EXT_HVCON.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isHdmi;
    }

    /**
     * Returns TRUE if extender supports DisplayPort.
     */
    public static boolean isFraunhoferDisplayPort490(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isFraunhoferDisplayPort = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Requires both conditions, so any string passing here also passes
                        // isFraunhofer.
                        isFraunhoferDisplayPort = versionString.startsWith("F")
                                && versionString.contains("VDE");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isFraunhoferDisplayPort;
    }

    /**
     * Returns TRUE if the FPGA version of the extender is a Fraunhofer version.
     */
    public static boolean isFraunhofer(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isFraunhoferDisplayPort = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Only the first character is tested, a wider condition than
                        // isFraunhoferDisplayPort490.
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
     * Returns TRUE if extender supports SDI.
     */
    public static boolean isSdi(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isSdi = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Either substring counts anywhere in the version string; the CON/CPU type
                        // from the guard is not matched against it.
                        isSdi = versionString.contains("SCON")
                                || versionString.contains("SCPU");
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isSdi;
    }

    /**
     * Returns TRUE if the FPGA version type of the extender is a redundant one.
     */
    public static boolean isRedundant(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isRedundant = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                    // Compares the parsed version type, not the raw string; a null type gives
                    // false.
                    final String type = ModuleData.getVersionType(versionString);

                    if (type != null) {
                        // Exact, case-sensitive match; any other type, including a longer one
                        // beginning with "EXR", is not redundant.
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
     * Returns TRUE if extender supports Balanced-Audio.
     */
    public static boolean hasBalancedAudio(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isBalancedAudio = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK AUDIO VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE);

                    // Uses the version from slot 4, not slot 1, and matches the two balanced audio
                    // display names as prefixes.
                    if (versionString != null) {
                        isBalancedAudio = versionString.startsWith((UpdType.EXT_BAL_INP.getDisplayName()))
                                || versionString.startsWith(UpdType.EXT_BAL_OUT.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isBalancedAudio;
    }

    /**
     * Returns TRUE if extender supports BXE host.
     */
    public static boolean hasBxe(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        // Stays false for CON-type extenders, which this guard rejects.
        boolean isBXE = false;

        if (model != null && extenderData != null && extenderData.isCpuType() && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // Slot 5 is read only here; a null string leaves the result false.
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Only the single EXT_USB_EFS display name is accepted, as a prefix.
                        isBXE = versionString.startsWith(UpdType.EXT_USB_EFS.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isBXE;
    }

    /**
     * Same slot 4 read as hasBalancedAudio, but matched against the digital audio input and output
     * display names.
     */
    public static boolean hasDigitalAudio(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isDigitalAudio = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK AUDIO VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE);

                    if (versionString != null) {
                        // Prefix test; an extender can match neither this nor hasBalancedAudio and
                        // so report no special audio.
                        isDigitalAudio = versionString.startsWith(UpdType.EXT_DAD_INP.getDisplayName())
                                || versionString.startsWith(UpdType.EXT_DAD_OUT.getDisplayName());
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isDigitalAudio;
    }

    /**
     * Only CON-type extenders are checked; CPU types return false from the guard.
     */
    public static boolean isFramerateSupported(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isFramerateSupported = false;

        if (model != null && extenderData != null && (extenderData.isConType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                    final LocalDate versionDate = ModuleData.getVersionDate(versionString);
                    final String version = ModuleData.getVersionName(versionString);

                    if (versionString != null) {
                        // Looked up by parsed version name; a name absent from the table yields
                        // null and therefore false below.
                        final LocalDate localDate = ReadableFirmwareData.CON_EXT_FRAMERATE_SUPPORTDATE_MAP.get(version);

                        // Both dates are needed, and isAfter is strict: same-day firmware gives
                        // false. Unlike getSupportState, a missing table entry here means
                        // unsupported.
                        isFramerateSupported = localDate != null && versionDate != null ? versionDate.isAfter(localDate) : false;
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isFramerateSupported;
    }

    public static boolean isParamXSupported(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isParamXSupported = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final boolean isRedundant = ConfigUtilities.isRedundant(model, extenderData);

                    if (isRedundant) {
                        // A second read of the same slot 1 version; PREFER_CACHE lets the cache
                        // serve it after the read inside isRedundant.
                        final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                        final LocalDate versionDate = ModuleData.getVersionDate(versionString);
                        final String version = ModuleData.getVersionName(versionString);

                        if (versionString != null) {
                            final LocalDate localDate = ReadableFirmwareData.PARAMX_SUPPORTDATE_MAP.get(version);

                            // Strict isAfter against the PARAMX table; a missing entry, null date
                            // or same-day firmware gives false.
                            isParamXSupported = localDate != null && versionDate != null ? versionDate.isAfter(localDate) : false;
                        }
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isParamXSupported;
    }

    /**
     * Same structure as isParamXSupported but looks the version up in the PARAMY table;
     * non-redundant extenders always return false.
     */
    public static boolean isParamYSupported(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        boolean isParamYSupported = false;

        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                try {
                    // CHECK FPGA VERSION
                    final boolean isRedundant = ConfigUtilities.isRedundant(model, extenderData);

                    if (isRedundant) {
                        final String versionString = model.getFirmwareData().getEVersion(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                        final LocalDate versionDate = ModuleData.getVersionDate(versionString);
                        final String version = ModuleData.getVersionName(versionString);

                        if (versionString != null) {
                            final LocalDate localDate = ReadableFirmwareData.PARAMY_SUPPORTDATE_MAP.get(version);

                            // Strict comparison as in isParamXSupported: the firmware date must be
                            // at least one day after the table date.
                            isParamYSupported = localDate != null && versionDate != null ? versionDate.isAfter(localDate) : false;
                        }
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }

        return isParamYSupported;
    }

}
