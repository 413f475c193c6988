/*
 * Checks a switch's matrix and extender firmware, and some of its hardware, for consistency, and
 * reports each finding as a titled message to an attached MessagePanel. The entry point validate
 * reloads configuration and firmware data first, so every later check reads fresh firmware maps
 * keyed by underscore-separated level strings. Matrix checks run only for non-SNMP configurations.
 * Extender checks are skipped on NextGen platforms. Most checks compare a date taken from the text
 * after the last dot of a firmware version against per-name reference dates, or against the first
 * date seen for the same name. The panel must be set with setObserver before validate runs,
 * because some paths call it directly.
 */
package de.welberen.draco.tera.common.systemvalidation;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.WARNING;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.MessagePanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.Version.ClassicConfig;
import de.welberen.draco.tera.datamodel.Version.NextGenConfig;
import de.welberen.draco.tera.datamodel.datacontainer.DriveInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Instances keep only the lookup and the observer panel, so one validator can run validate
 * repeatedly on different models.
 */
public class FirmwareValidator {

    private static final System.Logger LOG = System.getLogger(FirmwareValidator.class.getName());
    /**
     * The MSD firmware named exactly EXTMSD must be dated after this to pass
     * validateExtMsdFirmware; an equal date passes because the test is isBefore.
     */
    public static final LocalDate EXTMSD_REFDATE = LocalDate.of(2012, 5, 22);
    /**
     * The reference date for the firmware named EXTIMSD, used the same way as EXTMSD_REFDATE.
     */
    public static final LocalDate EXTIMSD_REFDATE = LocalDate.of(2014, 1, 31);
    /**
     * Upper bound of the flagged date window in validateExtenderFirmware, keyed by UpdType display
     * name. It holds the same six types as TWO_BYTES_REFERENCE_MAP, so the two lookups either both
     * hit or both miss.
     */
    private final static Map<String, LocalDate> ONE_TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    /**
     * Lower bound, inclusive, of the flagged date window in validateExtenderFirmware, keyed by
     * UpdType display name; a firmware dated inside the window is reported as a two-byte error.
     */
    public final static Map<String, LocalDate> TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    /**
     * Receives all reports; stays null until setObserver is called, in which case message only
     * logs a warning.
     */
    private MessagePanel messagePanel;

    /**
     * Passed to Utilities.getMatrixDefinition in validateHardware to find the module range to
     * scan.
     */
    private final LookupModifiable lm;

    static {
        // Both maps are keyed by display name, so the lookups in validateExtenderFirmware must use
        // the firmware name as it appears in the file data.
        final DateTimeFormatter sdf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), LocalDate.parse("2013-09-04", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), LocalDate.parse("2013-12-05", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), LocalDate.parse("2013-09-04", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), LocalDate.parse("2013-09-04", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), LocalDate.parse("2013-09-12", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), LocalDate.parse("2013-09-13", sdf));

        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), LocalDate.parse("2014-01-20", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), LocalDate.parse("2014-02-07", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), LocalDate.parse("2014-01-21", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), LocalDate.parse("2014-02-04", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), LocalDate.parse("2014-01-20", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), LocalDate.parse("2014-02-04", sdf));

    }

    /**
     * The lookup is stored as given and read only when validateHardware runs.
     */
    public FirmwareValidator(final LookupModifiable lm) {
        this.lm = lm;
    }

    public void setObserver(final MessagePanel messagePanel) {
        this.messagePanel = messagePanel;
    }

    /**
     * Every report except two goes through here; validate's error path and the video codec check
     * call the panel directly and so need an observer set.
     */
    private void message(final String title, final String message, final String description, final MessagePanel.Type type) {
        if (messagePanel != null) {
            messagePanel.addMessage(title, message, description, type);
        } else {
            LOG.log(WARNING, "no message observer set");
        }
    }

    /**
     * Runs all checks in a fixed order after reloading data with NO_CACHE. Later getEFirmware
     * calls use PREFER_CACHE, so they can reuse what this reload fetched. A ConfigException or
     * BusyException from the reload or the matrix checks stops all later checks and posts one
     * firmware error.
     */
    public void validate(final TeraSwitchDataModel model) {
        try {
            model.reloadConfigData();
            model.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.MATRIX_AND_EXTENDER, FirmwareData.CacheRule.NO_CACHE);
            if (!model.getConfigMetaData().isSnmpVersion()) {
                // Hardware problems are reported but do not clear valid, so a matrix OK can still
                // appear next to a hardware error.
                validateHardware(model);
                boolean valid = validateMatrixFirmware(model);
                // Both matrix checks always run, even when the first fails, so each can post its
                // own warnings before the combined result decides on the OK message.
                if (!validateMatrixIOFirmwareLanguage(model)) {
                    valid = false;
                }

                if (valid) {
                    message(Bundle.FirmwareValidator_matrix(), "", "", MessagePanel.Type.OK);
                }
            }
            // the extender checks are skipped on NextGen platforms
            if (model.getConfigDataManager().getPlatform().isNextGen()) {
                return;
            }
            // The extender checks run in sequence and do not depend on each other's results; each
            // posts its own messages.
            validateExtenderFirmware(model);
            validateMsdAndGpio(model);
            validateMsdAndFpgaEnaredfrm(model);
            validateVideoCodecExtenderFirmware(model);
        } catch (ConfigException | BusyException ex) {
            LOG.log(ERROR, "",  ex);
            messagePanel.addMessage(Bundle.FirmwareValidator_firmware(), Bundle.FirmwareValidator_firmware_err(), "", MessagePanel.Type.ERROR);
        }
    }

    /**
     * Scans every module index of the local matrix definition and reports an ERROR for each
     * available module whose drive reports a total of zero. If there is no matrix definition,
     * nothing is checked, and exceptions are only logged.
     */
    private void validateHardware(final TeraSwitchDataModel model) {
        try {
            final MatrixDefinitionData mdd = Utilities.getMatrixDefinition(lm);
            // Starts as the local model and may be switched to a slave model inside the loop; once
            // switched, it stays switched for every later module.
            TeraSwitchDataModel externalModel = model;
            if (mdd != null) {
                for (int idx = mdd.getFirstModule(); idx <= mdd.getLastModule(); ++idx) {
                    final ModuleData moduleData = model.getSwitchModuleData().getModuleData(idx);
                    // getOId() > 0 skips modules without a positive OId, so only modules that take
                    // part in the system are checked.
                    if (moduleData != null && moduleData.isStatusAvailable() && moduleData.getOId() > 0) {
                        // Only on a matrix with the same port count as MATL576M that runs as
                        // master or slave CPU. Modules whose id exceeds the first module index
                        // plus 35 are read through the slave CPU model; with a first module of 1,
                        // module 37 and higher go to the slave.
                        if (mdd.getPorts() == TeraVersion.MATL576M.getPorts()
                            && (externalModel.getConfigData().getSystemConfigData().isMasterCpu() || externalModel.getConfigData().getSystemConfigData().isSlaveCpu())
                            && mdd.getFirstModule() - 1 + 36 < moduleData.getId()) {
                            externalModel = Utilities.getExternalRWModel(model, moduleData.getId(), 0, 0, TeraConstants.CpuType.SLAVE, false);
                        }
                        final DriveInfoData driveInfo = externalModel.getDriveInfo(idx);
                        // A null drive info is not an error; only a reported total of exactly zero
                        // is.
                        if (driveInfo != null && driveInfo.getTotal() == 0L) {
                            message(Bundle.FirmwareValidator_hardware(),
                                    Bundle.FirmwareValidator_hardware_io_mem_err(String.valueOf(moduleData.getId())),
                                    Bundle.FirmwareValidator_hardware_io_mem_desc(),
                                    MessagePanel.Type.ERROR);
                        }
                    }
                }
            }

        } catch (ConfigException | BusyException ex) {
            LOG.log(ERROR, "", ex);
        }
    }

    /**
     * Returns false on the first failed check of each pass and posts one warning per failed pass,
     * so a maintainer sees at most two warnings here. Entries that are not initialized are ignored
     * in both passes.
     */
    public boolean validateMatrixFirmware(final TeraSwitchDataModel model) {
        boolean valid = true;
        final Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getMatrixFileFirmware();
        // The 0_0_0 entry is the reference version; when it is absent, cpuVersion stays null and
        // the first pass compares nothing.
        ModuleFirmwareData mfd = firmware.get("0_0_0");
        final String cpuVersion = mfd != null ? mfd.getVersion() : null;
        for (Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            mfd = entry.getValue();
            if (!mfd.isInitialized()) {
                continue;
            }
            // Keys ending in _0_0 include 0_0_0 itself, which always equals the reference. Any
            // other such entry with a null or different version fails; for example, 0_0_0 at 1.2
            // and 5_0_0 at 1.3 gives one warning and stops the loop.
            if (cpuVersion != null && entry.getKey().endsWith("_0_0")) {
                final String ioVersion = mfd.getVersion();
                if (ioVersion == null || !ioVersion.equals(cpuVersion)) {

                    message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(), Bundle.FirmwareValidator_matrix_desc(), MessagePanel.Type.WARNING);
                    valid = false;
                    break;
                }
            }
        }

        // Shared by both branches below and keyed by firmware name, so the first version seen for
        // a name becomes the reference for later entries of that name under either _9_ or _10_.
        final Map<String, String> osdRefDate = new HashMap<>();
        for (Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            mfd = entry.getValue();
            if (!mfd.isInitialized()) {
                continue;
            }
            // Entries with _9_ in the key report the OSD warning and entries with _10_ report the
            // OS warning; the break stops the whole second pass at the first mismatch of either
            // kind.
            if (entry.getKey().contains("_9_")) {
                String version = mfd.getVersion();
                String name = mfd.getName();
                if (!osdRefDate.containsKey(name)) {
                    osdRefDate.put(name, version);
                } else if (version == null || !version.equals(osdRefDate.get(name))) {
                    message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_osd_err(), Bundle.FirmwareValidator_matrix_osd_desc(),
                            MessagePanel.Type.WARNING);
                    valid = false;
                    break;
                }
            } else if (entry.getKey().contains("_10_")) {
                String version = mfd.getVersion();
                String name = mfd.getName();
                if (!osdRefDate.containsKey(name)) {
                    osdRefDate.put(name, version);
                } else if (version == null || !version.equals(osdRefDate.get(name))) {
                    message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_os_err(), Bundle.FirmwareValidator_matrix_os_desc(),
                            MessagePanel.Type.WARNING);
                    valid = false;
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * Checks the IO8 and OSD modules of the matrix firmware map for development builds and for
     * mixed OSD categories. On configurations at or above the given version, it also checks that
     * every module's language2 matches that of OId 0. Each failed check posts its own warning and
     * clears the result.
     */
    private boolean validateMatrixIOFirmwareLanguage(final TeraSwitchDataModel model) {
        boolean valid = true;
        final Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getMatrixFileFirmware();
        final List<Integer> devVersionList = new ArrayList<>();
        final Map<Integer, List<Integer>> differentFunctionalityMap = new HashMap<>();
        for (Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            final ModuleFirmwareData mfd = entry.getValue();
            if (!mfd.isInitialized()) {
                continue;
            }
            // Keys starting with 0_ belong to module 0 and are excluded from the IO and OSD
            // checks.
            if (entry.getKey().startsWith("0_")) {
                continue;
            }
            // The first key level is read as the module id; a non-numeric first level would throw
            // NumberFormatException out of validate.
            final String level1 = entry.getKey().split("_")[0];
            final int moduleId = Integer.parseInt(level1);
            if (!"IO8".equals(mfd.getType()) && !"OSD".equals(mfd.getType())) {
                continue;
            }

            // Every IO8 or OSD module that is not a release build is listed by id in a single
            // warning.
            if (!mfd.getFirmwareLanguage().isReleaseVersion()) {
                devVersionList.add(moduleId);
            }

            // Only OSD modules are grouped by category. More than one category in the map means
            // the OSD functionality differs between modules; for example, categories 1 and 2
            // produce one warning with a line per category listing its module ids.
            if ("OSD".equals(mfd.getType())) {
                if (differentFunctionalityMap.containsKey(mfd.getFirmwareLanguage().getCategory())) {
                    differentFunctionalityMap.get(mfd.getFirmwareLanguage().getCategory()).add(moduleId);
                } else {
                    final List<Integer> list = new ArrayList<>();
                    list.add(moduleId);
                    differentFunctionalityMap.put(mfd.getFirmwareLanguage().getCategory(), list);
                }
            }
        }
        if (!devVersionList.isEmpty()) {
            message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(),
                Bundle.FirmwareValidator_matrix_dev_desc(devVersionList.stream().map(String::valueOf).collect(Collectors.joining(","))), MessagePanel.Type.WARNING);
            valid = false;
        }
        if (differentFunctionalityMap.size() > 1) {
            StringBuilder newMessage = new StringBuilder(Bundle.FirmwareValidator_matrix_functionality_desc());
            for (var entry : differentFunctionalityMap.entrySet()) {
                newMessage.append(Bundle.FirmwareValidator_matrix_functionality2_desc(entry.getKey(), entry.getValue().stream().map(String::valueOf).collect(Collectors.joining(","))));
            }
            message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(), newMessage.toString(), MessagePanel.Type.WARNING);
            valid = false;
        }
        // The language check needs a config version of at least V0401 on classic or V0100 on
        // NextGen, as decided by Version.greaterOrEquals.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), ClassicConfig.V0401, NextGenConfig.V0100)) {
            // Declared outside the matrix loop, so the reference language read from OId 0 also
            // applies to modules of later matrices. Modules met before OId 0 are not compared.
            String language2 = null;
            Map<String, List<Integer>> languageMismatchMap = new HashMap<>();
            for (var mdd : Utilities.getActiveMatrices(model)) {
                try {
                    // Deactivated matrix addresses are skipped before any connection is attempted.
                    if (IpUtil.isDeactivated(mdd.getAddress())) {
                        continue;
                    }
                    TeraSwitchDataModel externalDataModel = Utilities.getExternalModel(model, mdd.getAddress(), false);

                    // The module list comes from the local model, but resource info is read from
                    // the external model of the matrix whose module range holds the module's OId.
                    for (var moduleData : model.getSwitchModuleData().getModuleDatas()) {
                        // if the matrix is connected and the module belongs to this matrix
                        if (externalDataModel != null && moduleData.getStatus() != 0 && moduleData.getOId() >= mdd.getFirstModule() && moduleData.getOId() <= mdd.getLastModule()) {
                            try {
                                // A failure on one module is logged and the loop moves on, so one
                                // unreachable module does not stop the check of the others.
                                ResourceInfoData rid = externalDataModel.getResourceInfo(moduleData.getId());
                                if (rid != null) {
                                    if (moduleData.getOId() == 0) {
                                        language2 = rid.getLanguage2();
                                    } else if (language2 != null && !rid.getLanguage2().equals(language2)) {
                                        // Mismatching modules are grouped by the language they
                                        // report, and their slots are listed under each language
                                        // in one warning.
                                        if (languageMismatchMap.containsKey(rid.getLanguage2())) {
                                            languageMismatchMap.get(rid.getLanguage2()).add(rid.getSlot());
                                        } else {
                                            var list = new ArrayList<Integer>();
                                            list.add(rid.getSlot());
                                            languageMismatchMap.put(rid.getLanguage2(), list);
                                        }
                                    }
                                }
                            } catch (BusyException | ConfigException | DeviceConnectionException | UnexpectedResponseException ex) {
                                LOG.log(ERROR, "languageMismatch",  ex);
                            }
                        }
                    }
                } catch (BusyException | ConfigException ex) {
                    LOG.log(ERROR, ex);
                }
            }

            if (!languageMismatchMap.isEmpty()) {
                StringBuilder newMessage = new StringBuilder(Bundle.FirmwareValidator_matrix_language_mismatch_desc());
                for (var entry : languageMismatchMap.entrySet()) {
                    newMessage.append(Bundle.FirmwareValidator_matrix_functionality2_desc(entry.getKey(), entry.getValue().stream().map(String::valueOf).collect(Collectors.joining(","))));
                }
                message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(), newMessage.toString(), MessagePanel.Type.WARNING);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Checks extender firmware entries whose keys match the three-level pattern. It reports
     * unknown firmware names, firmware in the two-byte date window, and, once only, differing
     * dates for the same name. Then it adds the MSD results from validateExtMsdFirmware and warns
     * about extenders with a second link but no first port.
     */
    public void validateExtenderFirmware(final TeraSwitchDataModel model) {
        boolean valid = true;
        final Map<String, ModuleFirmwareData> extenderFirmware = model.getFirmwareData().getExtenderFileFirmware();
        // Matches keys of three levels: a first level of up to three digits, where only a leading
        // 1 or 2 may start a three-digit value, a second level from 1 to 8 and a third level from
        // 1 to 5; for example, 12_3_1 matches and 12_9_1 does not.
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        Map<String, LocalDate> referenceMap = new HashMap<>();
        List<Integer> twoByteCheckErrorPorts = new ArrayList<>();
        // Limits the differing-dates warning to one message per run, however many names conflict.
        boolean conflictWarning = false;

        for (Entry<String, ModuleFirmwareData> entry : extenderFirmware.entrySet()) {
            String key = entry.getKey();
            Matcher m = p.matcher(key);
            if (m.matches()) {
                final ModuleFirmwareData mfd = entry.getValue();
                if (mfd.getName() == null) {
                    continue;
                }
                final UpdType updType = UpdType.getType(mfd.getName());
                // Unknown names are warned about but not skipped; they go on to the support-type
                // test like any other type.
                if (updType == UpdType.UNKNOWN) {
                    message(Bundle.FirmwareValidator_extender_firmware(),
                            Bundle.FirmwareValidator_extender_firmware_unknown_err(
                                    mfd.getName(), Utils.levelToPort(key)),
                            Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.WARNING);
                    valid = false;
                }

                if (updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.NONE) {
                    continue;
                }

                // Types whose display name has both EXT and MSD are checked only by
                // validateExtMsdFirmware, so they are excluded from the reference-date comparison
                // here.
                if (updType.getDisplayName().contains("EXT") && updType.getDisplayName().contains("MSD")) {
                    /* handled in validateExtMsdFirmware */
                    continue;
                }

                if (mfd.getVersion() == null) {
                    continue;
                }

                // getDate throws if the text after the last dot does not parse with VERSION_DF;
                // that exception is not caught here and ends validate.
                final LocalDate date = getDate(mfd.getVersion());

                LocalDate twoBytesRefDate = TWO_BYTES_REFERENCE_MAP.get(mfd.getName());
                LocalDate oneTwoBytesRefDate = ONE_TWO_BYTES_REFERENCE_MAP.get(mfd.getName());

                // Flags a date equal to the lower bound, or strictly between the two bounds. With
                // bounds L and U, a date equal to L is flagged, a date equal to U is not, and a
                // date before L is not.
                if (twoBytesRefDate != null && oneTwoBytesRefDate != null
                        && (date.isEqual(twoBytesRefDate) || (date.isAfter(twoBytesRefDate) && date.isBefore(oneTwoBytesRefDate)))) {
                    twoByteCheckErrorPorts.add(Utils.levelToPort(key));
                    valid = false;
                }

                // The first date seen for a name becomes its reference; any later entry of that
                // name with another date triggers the single conflict warning.
                if (referenceMap.containsKey(mfd.getName())) {
                    final LocalDate refDate = referenceMap.get(mfd.getName());
                    if (!conflictWarning && (refDate == null || date == null || !refDate.isEqual(date))) {
                        message(Bundle.FirmwareValidator_extender_firmware(),
                                Bundle.FirmwareValidator_extender_firmware_err(),
                                Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.WARNING);
                        conflictWarning = true;
                        valid = false;
                    }
                } else {
                    referenceMap.put(mfd.getName(), date);
                }
            }
        }

        // Ports are sorted so the message lists them in ascending order.
        if (!twoByteCheckErrorPorts.isEmpty()) {
            Collections.sort(twoByteCheckErrorPorts);
            // Strips brackets, dots, whitespace and plus signs from the list text, so [3, 7, 12]
            // becomes 3,7,12.
            final String ports = twoByteCheckErrorPorts.toString().replaceAll("[\\[.\\].\\s+]", "");
            message(Bundle.FirmwareValidator_extender_firmware(),
                    Bundle.FirmwareValidator_extender_firmware_2byte_err(),
                    Bundle.FirmwareValidator_extender_firmware_2byte_desc(ports),
                    MessagePanel.Type.ERROR);
        }

        // The OK message for extender firmware depends on both this result and this method's own
        // valid flag, so it appears only when every check above passed.
        final List<Validator.MessageType> messages = validateExtMsdFirmware(model);
        for (Validator.MessageType message : messages) {
            switch (message) {
                case EXTMSD:
                    message(Bundle.FirmwareValidator_extender_firmware(),
                            Bundle.FirmwareValidator_extender_extmsd_err(),
                            Bundle.FirmwareValidator_extender_extmsd_desc(), MessagePanel.Type.WARNING);
                    break;
                case EXTIMSD:
                    message(Bundle.FirmwareValidator_extender_firmware(),
                            Bundle.FirmwareValidator_extender_extimsd_err(),
                            Bundle.FirmwareValidator_extender_extimsd_desc(), MessagePanel.Type.WARNING);
                    break;
                case OK:
                    if (valid) {
                        message(Bundle.FirmwareValidator_extender_firmware(), "", "", MessagePanel.Type.OK);
                    }
                    break;
                default:
                // other message types are ignored here
            }
        }

        // An extender with a non-zero second-link port but port 0 gets its own warning; this does
        // not change valid, and runs after the OK message may already have been posted.
        for (var extenderData : model.getConfigData().getExtenderDatas()) {
            if (extenderData.getRdPort() != 0 && extenderData.getPort() == 0) {
                message(Bundle.FirmwareValidator_extender_firmware(),
                        Bundle.FirmwareValidator_extender_link2_err(createHyperlink(extenderData), extenderData.getName(), extenderData.getRdPort()),
                        Bundle.FirmwareValidator_extender_link2_desc(), MessagePanel.Type.WARNING);

            }
        }
    }

    /**
     * Static so it can be used without a panel; returns at most one EXTMSD, at most one EXTIMSD,
     * and OK only when neither was added. The caller turns these into messages.
     */
    public static List<Validator.MessageType> validateExtMsdFirmware(final TeraSwitchDataModel model) {
        final Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        final List<Validator.MessageType> messages = new ArrayList<>();
        final Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getExtenderFileFirmware();
        boolean validExtMsd = true;
        boolean validExtIMsd = true;

        for (final Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            final String key = entry.getKey();
            final Matcher m = p.matcher(key);
            if (m.matches()) {
                final ModuleFirmwareData mfd = entry.getValue();
                // Entries without a name or a version are skipped before any date is parsed.
                if (mfd.getName() == null || mfd.getVersion() == null) {
                    continue;
                }
                // The date is parsed for every matching entry with a version, not only MSD ones,
                // so an unparsable version on any extender entry throws here.
                final LocalDate date = getDate(mfd.getVersion());
                if (validExtMsd) {
                    // Names containing MSD_Boot or USBPIC count as outdated MSD firmware whatever
                    // their date.
                    if (mfd.getName().contains("MSD_Boot") || mfd.getName().contains("USBPIC")) {
                        messages.add(Validator.MessageType.EXTMSD);
                        validExtMsd = false;
                    } else if (mfd.getName().equals("EXTMSD") && date.isBefore(EXTMSD_REFDATE)) {
                        messages.add(Validator.MessageType.EXTMSD);
                        validExtMsd = false;
                    }
                }
                if (validExtIMsd) {
                    if (mfd.getName().equals("EXTIMSD") && date.isBefore(EXTIMSD_REFDATE)) {
                        messages.add(Validator.MessageType.EXTIMSD);
                        validExtIMsd = false;
                    }
                }

            }
        }

        // OK is added only when both flags are still true, so the list never holds OK together
        // with a warning type.
        if (validExtMsd && validExtIMsd) {
            messages.add(Validator.MessageType.OK);
        }

        return messages;
    }

    /**
     * For each active CON or HID-CON extender that is not a transparent fixed port and has a GPIO
     * module, checks that its MSD firmware is new enough for GPIO. For HUSWITCH MSD firmware, it
     * also checks the HUSWITCH firmware date. A BusyException for one extender is logged and the
     * next one is checked.
     */
    private void validateMsdAndGpio(final TeraSwitchDataModel model) {
        if (model != null) {
            for (ExtenderData extenderData : model.getConfigDataManager().getActiveExtenders()) {
                if (extenderData != null && (extenderData.isConType() || extenderData.isHidConType())
                        && !extenderData.isStatusTransparentFixPort()) {
                    final int level1 = Utilities.getLevel1(model, extenderData);
                    final int level2 = Utilities.getLevel2(model, extenderData);
                    // Both levels must be found, as returned by the Utilities level lookups, or
                    // the extender is skipped.
                    if (level1 > -1 && level2 > -1) {
                        try {
                            if (checkGpioModule(model, level1, level2)) {
                                // The MSD firmware sits on level 3 of the extender.
                                ModuleFirmwareData mfdMsd = model.getFirmwareData().getEFirmware(
                                        level1,
                                        level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                                // MSD firmware whose name starts with the HUSWMSD display name is
                                // measured against the HUSWITCH support date; any other name uses
                                // the general one.
                                final boolean isHuswitchMsd = mfdMsd.getName() != null && mfdMsd.getName().startsWith(UpdType.HUSWMSD.getDisplayName());
                                final LocalDate msdSupportedDate = isHuswitchMsd ? ReadableFirmwareData.HUSWITCH_MSD_GPIO_SUPPORT_DATE : ReadableFirmwareData.MSD_GPIO_SUPPORT_DATE;
                                final LocalDate msdDate = mfdMsd.getVersion() != null ? getDate(mfdMsd.getVersion()) : null;
                                // Reports an error when the MSD date is on or before the support
                                // date. With support date S, a firmware dated S fails, and one
                                // dated the day after S passes. No version means no date, and then
                                // no report.
                                if (msdSupportedDate != null && msdDate != null && !msdSupportedDate.isBefore(msdDate)) {
                                    message(Bundle.FirmwareValidator_extender_firmware(),
                                            Bundle.FirmwareValidator_extender_firmware_msd_gpio_err(createHyperlink(extenderData), extenderData.getName(), extenderData.getPort()),
                                            Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.ERROR);
                                }
                                if (isHuswitchMsd && !checkHuswitchVersion(model, level1, level2)) {
                                    message(Bundle.FirmwareValidator_extender_firmware(),
                                            Bundle.FirmwareValidator_extender_firmware_huswitch_gpio_err(createHyperlink(extenderData), extenderData.getName(), extenderData.getPort()),
                                            Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.ERROR);
                                }
                            }
                        } catch (BusyException ex) {
                            LOG.log(ERROR, "",  ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when level 4 or level 5 of the extender holds firmware whose name starts with
     * the EXT_MOD_GPIO display name; returns false if neither does, or if reading either level is
     * busy.
     */
    private boolean checkGpioModule(final TeraSwitchDataModel model, final int level1, final int level2) {
        try {
            final ModuleFirmwareData mfdModGpioLevel4 = model.getFirmwareData().getEFirmware(
                    level1,
                    level2, 4, FirmwareData.CacheRule.PREFER_CACHE);
            final ModuleFirmwareData mfdModGpioLevel5 = model.getFirmwareData().getEFirmware(
                    level1,
                    level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
            if ((mfdModGpioLevel4.getName() == null || !mfdModGpioLevel4.getName().startsWith((UpdType.EXT_MOD_GPIO.getDisplayName())))
                    && (mfdModGpioLevel5.getName() == null || !mfdModGpioLevel5.getName().startsWith((UpdType.EXT_MOD_GPIO.getDisplayName())))) {
                return false;
            }
        } catch (BusyException ex) {
            LOG.log(ERROR, "",  ex);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a GPIO module is present on level 4 or 5 and the HUSWITCH firmware,
     * read at the level 3 defined for the HUSWITCH type, is dated strictly after
     * HUSWITCH_GPIO_SUPPORT_DATE. A missing version or a busy read gives false.
     */
    private boolean checkHuswitchVersion(final TeraSwitchDataModel model, final int level1, final int level2) {
        try {
            final ModuleFirmwareData mfdModGpioLevel4 = model.getFirmwareData().getEFirmware(
                    level1,
                    level2, 4, FirmwareData.CacheRule.PREFER_CACHE);
            final ModuleFirmwareData mfdModGpioLevel5 = model.getFirmwareData().getEFirmware(
                    level1,
                    level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
            final ModuleFirmwareData mfdHuswitch = model.getFirmwareData().getEFirmware(
                    level1,
                    level2, UpdType.HUSWITCH.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);
            if ((mfdModGpioLevel4.getName() == null || !mfdModGpioLevel4.getName().startsWith((UpdType.EXT_MOD_GPIO.getDisplayName())))
                    && (mfdModGpioLevel5.getName() == null || !mfdModGpioLevel5.getName().startsWith((UpdType.EXT_MOD_GPIO.getDisplayName())))) {
                return false;
            }

            final LocalDate date = mfdHuswitch.getVersion() != null ? getDate(mfdHuswitch.getVersion()) : null;
            if (date != null) {
                return ReadableFirmwareData.HUSWITCH_GPIO_SUPPORT_DATE.isBefore(date);
            }
        } catch (BusyException ex) {
            LOG.log(ERROR, "",  ex);
            return false;
        }
        return false;
    }

    /**
     * For each active, redundant CON extender that is not a transparent fixed port, posts an INFO
     * message when its MSD firmware supports the redundant-frame feature but its FPGA firmware
     * does not.
     */
    private void validateMsdAndFpgaEnaredfrm(final TeraSwitchDataModel model) {
        if (model != null) {
            for (ExtenderData extenderData : model.getConfigDataManager().getActiveExtenders()) {
                if (extenderData != null && extenderData.isConType()
                        && !extenderData.isStatusTransparentFixPort()
                        && extenderData.isStatusRedundant()) {
                    final int level1 = Utilities.getLevel1(model, extenderData);
                    final int level2 = Utilities.getLevel2(model, extenderData);
                    if (level1 > -1 && level2 > -1) {
                        if (checkMsdSupportEnaredfrm(model, level1, level2)) {
                            if (!checkFpgaSupportEnaredfrm(model, level1, level2)) {
                                message(Bundle.FirmwareValidator_extender_firmware(),
                                        Bundle.FirmwareValidator_extender_firmware_msd_fpga_enaredfrm_err(createHyperlink(extenderData), extenderData.getName(), extenderData.getPort()),
                                        Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.INFO);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the FPGA firmware from level 1 and delegates the date test; a busy read is logged and
     * counts as unsupported.
     */
    private boolean checkFpgaSupportEnaredfrm(final TeraSwitchDataModel model, final int level1, final int level2) {
        try {
            final ModuleFirmwareData mfdFpga = model.getFirmwareData().getEFirmware(
                    level1,
                    level2, 1, FirmwareData.CacheRule.PREFER_CACHE);

            return checkFpgaSupportEnaredfrm(mfdFpga);
        } catch (BusyException ex) {
            LOG.log(ERROR, "",  ex);
        }

        return false;
    }

    private boolean checkFpgaSupportEnaredfrm(final ModuleFirmwareData mfdFpga) {

        final LocalDate date = mfdFpga.getVersion() != null ? getDate(mfdFpga.getVersion()) : null;
        // Needs a version date. A name absent from the support map counts as supported; a listed
        // name needs a date strictly after its map entry.
        return date != null && (!ReadableFirmwareData.FPGA_ENAREDFRAME_SUPPORTDATE_MAP.containsKey(mfdFpga.getName())
                || ReadableFirmwareData.FPGA_ENAREDFRAME_SUPPORTDATE_MAP.get(mfdFpga.getName()).isBefore(date));
    }

    /**
     * Unlike the FPGA test, a name absent from the support map counts as unsupported. Returns true
     * only for a non-blank listed name whose level 3 date is strictly after its support date.
     */
    private boolean checkMsdSupportEnaredfrm(final TeraSwitchDataModel model, final int level1, final int level2) {
        try {
            final ModuleFirmwareData mfdMsd = model.getFirmwareData().getEFirmware(
                    level1,
                    level2, 3, FirmwareData.CacheRule.PREFER_CACHE);

            final LocalDate date = mfdMsd.getVersion() != null ? getDate(mfdMsd.getVersion()) : null;
            if (!validateString(mfdMsd.getName()) || date == null
                    || !ReadableFirmwareData.MSD_ENAREDFRAME_SUPPORTDATE_MAP.containsKey(mfdMsd.getName())
                    || !ReadableFirmwareData.MSD_ENAREDFRAME_SUPPORTDATE_MAP.get(mfdMsd.getName()).isBefore(date)) {
                return false;
            }

        } catch (BusyException ex) {
            LOG.log(ERROR, "",  ex);
            return false;
        }
        return true;
    }

    /**
     * Compares the part before the first dot of the versions of extender firmware whose names
     * start with F. All of them must agree on whether that part starts with 02; for example, a
     * first version beginning 0201. followed by one beginning 0105. is an error. Only the error is
     * reported, never an OK.
     */
    private void validateVideoCodecExtenderFirmware(final TeraSwitchDataModel model) {
        boolean valid = true;
        String firstVideoCodecSuffix = null;
        final Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getExtenderFileFirmware();
        final Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        for (Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            final String key = entry.getKey();
            final Matcher m = p.matcher(key);
            if (!m.matches()) {
                continue;
            }
            final ModuleFirmwareData mfd = entry.getValue();
            // A version whose first dot is at index 0 or that has no dot is ignored, since there
            // is no part before the dot to compare.
            if (mfd.getName() != null && (mfd.getName().toUpperCase().startsWith("F") && mfd.getVersion() != null && mfd.getVersion().indexOf(".") > 0)) {

                String videoCodecSuffix = mfd.getVersion().substring(0, mfd.getVersion().indexOf("."));
                // The first matching entry in map iteration order becomes the reference that all
                // later ones are compared with.
                if (firstVideoCodecSuffix == null) {
                    firstVideoCodecSuffix = videoCodecSuffix;
                } else if ((firstVideoCodecSuffix.startsWith("02") && !videoCodecSuffix.startsWith("02"))
                    || (!firstVideoCodecSuffix.startsWith("02") && videoCodecSuffix.startsWith("02"))) {
                    valid = false;
                    break;
                }
            }
        }

        if (!valid) {
            // Calls the panel directly, so an observer must be set before this check runs.
            messagePanel.addMessage(Bundle.FirmwareValidator_extender_firmware(),
                    Bundle.FirmwareValidator_extender_firmware_videoCodec_error(),
                    Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.ERROR);
        }
    }

    /**
     * True for any string that has a character other than whitespace; used to reject null or blank
     * MSD names.
     */
    private boolean validateString(final String string) {
        return string != null && !string.trim().isEmpty();
    }

    private String createHyperlink(final IDable object) {
        // Builds an HTML anchor whose href is the object's class name and id joined by an equals
        // sign, shown as the underlined id.
        return String.format("<a color='blue' href='%s=%s'><u>%s</u></a>", object.getClass().getName(), object.getId(), object.getId());
    }

    /**
     * Parses the text after the last dot as a date with VERSION_DF. A version with no dot is
     * parsed whole, because lastIndexOf returns -1. Text that does not match the format throws
     * DateTimeParseException to the caller.
     */
    private static LocalDate getDate(final String version) {
        final String dateString = version.substring(version.lastIndexOf(".") + 1);
        return LocalDate.parse(dateString, FirmwareStringUtils.VERSION_DF);
    }
}
