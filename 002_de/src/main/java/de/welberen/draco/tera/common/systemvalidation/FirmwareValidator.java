/*
 * Checks the firmware and hardware state read from a switch data model for consistency and reports
 * each finding as a titled message with a severity. The public validate entry point first reloads
 * configuration and firmware without the cache, then runs the matrix checks (skipped when the
 * config metadata reports an SNMP version) and the extender checks in a fixed order. Firmware is
 * looked up in maps keyed by level strings such as "slot_block_port", and most checks compare one
 * entry's date against a reference date taken from the first matching entry. Findings go to an
 * optional MessagePanel observer, and a warning is logged when none is set; some paths call the
 * panel directly. The LookupModifiable given at construction is used only to fetch the matrix
 * definition for the hardware check.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.MessagePanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.WARNING;

public class FirmwareValidator {

    private static final System.Logger LOG = System.getLogger(FirmwareValidator.class.getName());

    /**
     * Reference date for EXTMSD firmware; validateExtMsdFirmware reports EXTMSD when an extender's
     * EXTMSD firmware is dated strictly before it.
     */
    public static final LocalDate EXTMSD_REFDATE = LocalDate.of(2012, 5, 22);
    /**
     * Reference date for EXTIMSD firmware; firmware dated strictly before it produces the EXTIMSD
     * message type.
     */
    public static final LocalDate EXTIMSD_REFDATE = LocalDate.of(2014, 1, 31);
    /**
     * Per firmware display name, the upper bound of the two-byte check window; an extender dated
     * on or after this date is not flagged. Only the six EXT_EXT_* types put in the static block
     * have entries.
     */
    private static final Map<String, LocalDate> ONE_TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    /**
     * Per firmware display name, the date from which the two-byte check window starts (inclusive).
     * Names missing from either map are never two-byte checked.
     */
    public static final Map<String, LocalDate> TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    /**
     * Matrix CPU firmware dated strictly before this date is the condition under which windowed
     * extender firmware is reported as two-byte incompatible.
     */
    public static final LocalDate MATXCPU_2BYTE_REFDATE = LocalDate.of(2013, 9, 4);

    static {
        // Both maps are filled once at class load with the same display names, so a name present
        // in one map is present in the other; each window start is earlier than its end.
        DateTimeFormatter sdf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), LocalDate.parse("2013-09-04",sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), LocalDate.parse("2013-12-05",sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), LocalDate.parse("2013-09-04",sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), LocalDate.parse("2013-09-04",sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), LocalDate.parse("2013-09-12",sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), LocalDate.parse("2013-09-13",sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), LocalDate.parse("2014-01-20",sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), LocalDate.parse("2014-02-07",sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), LocalDate.parse("2014-01-21",sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), LocalDate.parse("2014-02-04",sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), LocalDate.parse("2014-01-20",sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), LocalDate.parse("2014-02-04",sdf));
    }

    /**
     * Optional sink for findings; it stays null until setObserver is called.
     */
    private MessagePanel messagePanel;
    private LookupModifiable lm;

    public FirmwareValidator(LookupModifiable lm) {
       this.lm = lm;
    }

    public void setObserver(MessagePanel messagePanel) {
        this.messagePanel = messagePanel;
    }

    /**
     * Routes a finding to the observer, or only logs a warning when none is set so validation can
     * run headless. The title groups the finding, and the message and description may be empty, as
     * for OK results.
     */
    private void message(String title, String message, String description, MessagePanel.Type type) {
        if (messagePanel != null) {
            messagePanel.addMessage(title, message, description, type);
        } else {
            LOG.log(WARNING, "no message observer set");
        }
    }

    /**
     * Runs the full validation. ConfigException or BusyException from the reload or any step ends
     * the run early and posts one firmware error.
     */
    public void validate(TeraSwitchDataModel model) {
        try {
            // Reloading config and then firmware with NO_CACHE first means every later check reads
            // current device data instead of cached values.
            model.reloadConfigData();
            model.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.MATRIX_AND_EXTENDER, FirmwareData.CacheRule.NO_CACHE);
            if (!model.getConfigMetaData().isSnmpVersion()) {
                // The hardware check only posts errors and does not affect the matrix OK result.
                validateHardware(model);
                boolean valid = validateMatrixFirmware(model);
                // Both matrix checks always run so each can post its own warnings; the matrix OK
                // message is posted only if neither found a problem.
                if (!validateMatrixIOFirmwareLanguage(model)) {
                    valid = false;
                }
                if (valid) {
                    message(Bundle.FirmwareValidator_matrix(), "", "", MessagePanel.Type.OK);
                }
            }
            // Extender checks run for SNMP systems too, because only the matrix block is guarded.
            validateExtenderFirmware(model);
            validateMsdAndGpio(model);
            validateMsdAndFpgaEnaredfrm(model);
            validateVideoCodecExtenderFirmware(model);
        } catch (ConfigException | BusyException ex) {
            LOG.log(ERROR, "", ex);
            messagePanel.addMessage(Bundle.FirmwareValidator_firmware(), Bundle.FirmwareValidator_firmware_err(), "", MessagePanel.Type.ERROR);
        }
    }

    /**
     * Posts an error for every available module whose directory info reports a total of zero.
     * Without a matrix definition nothing is checked, and config or busy errors are only logged.
     */
    private void validateHardware(TeraSwitchDataModel model) {
        try {
            MatrixDefinitionData mdd = Utilities.getMatrixDefinition(lm);
            // Starts as the local model and is swapped for a slave-CPU external model on large
            // master/slave systems; once swapped it stays in use for later indices.
            TeraSwitchDataModel externalModel = model;
            if (mdd != null) {
                for (int idx = mdd.getFirstModule(); idx <= mdd.getLastModule(); idx++) {
                    ModuleData moduleData = model.getSwitchModuleData().getModuleData(idx);
                    // Skips absent modules, modules without available status and modules whose OId
                    // is zero or negative.
                    if (moduleData != null && moduleData.isStatusAvailable() && moduleData.getOId() > 0) {
                        if (mdd.getPorts() == TeraConstants.TeraVersion.MATL576M.getPorts() && (externalModel.getConfigData().getSystemConfigData().isMasterCpu() || externalModel.getConfigData().getSystemConfigData().isSlaveCpu())) {
                            // Modules beyond the first 36 of the definition live on the slave
                            // side. For example, with first module 1 the bound is 0 + 36, so
                            // modules with id 37 and up read their directory info from the
                            // external model.
                            if ((mdd.getFirstModule() - 1) + 36 < moduleData.getId()) {
                                externalModel = Utilities.getExternalRWModel(model, moduleData.getId(), 0, 0, TeraConstants.CpuType.SLAVE, false);
                            }
                        }
                        DirInfoData dirInfoData = externalModel.getDirInfo(idx);
                        if (dirInfoData != null && dirInfoData.getTotal() == 0) {
                            message(Bundle.FirmwareValidator_hardware(), Bundle.FirmwareValidator_hardware_io_mem_err(String.valueOf(moduleData.getId())), Bundle.FirmwareValidator_hardware_io_mem_desc(), MessagePanel.Type.ERROR);
                        }
                    }
                }
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(ERROR, "", ex);
        }
    }

    /**
     * Checks that matrix firmware dates agree and returns false if any warning was posted. Each of
     * the three kinds of mismatch posts at most one warning, because each loop stops at its first
     * mismatch.
     */
    public boolean validateMatrixFirmware(TeraSwitchDataModel model) {
        boolean valid = true;
        Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getMatrixFileFirmware();

        ModuleFirmwareData mfd;
        // The "0_0_0" entry is the reference; if it is absent or has no date, the first loop skips
        // every entry.
        mfd = firmware.get("0_0_0");
        LocalDate refDate = (mfd != null) ? mfd.getDate() : null;
        for (Map.Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            mfd = entry.getValue();
            if (!mfd.isInitialized() || refDate == null) {
                continue;
            }

            // Keys ending in "_0_0" must carry exactly the reference date; a missing date counts
            // as a mismatch.
            if (entry.getKey().endsWith("_0_0")) {
                LocalDate date = mfd.getDate();
                if (date == null || !date.isEqual(refDate)) {
                    message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(), Bundle.FirmwareValidator_matrix_desc(), MessagePanel.Type.WARNING);
                    valid = false;
                    break;
                }
            }
        }

        // Holds the first date seen per firmware name for both the "_9_" and "_10_" groups, so the
        // reference for a name depends on map iteration order, and an entry in one group is
        // compared against a same-named entry in the other.
        Map<String, LocalDate> osdRefDate = new HashMap<>();
        for (Map.Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            mfd = entry.getValue();
            if (!mfd.isInitialized()) {
                continue;
            }

            if (entry.getKey().contains("_9_")) {
                LocalDate date = mfd.getDate();
                String name = mfd.getName();
                if (!osdRefDate.containsKey(name)) {
                    osdRefDate.put(name, date);
                } else {
                    // A null date on either side counts as a mismatch, so a name whose first entry
                    // had no date fails as soon as a second entry with that name appears.
                    if (date == null || osdRefDate.get(name) == null || !date.isEqual(osdRefDate.get(name))) {
                        message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_osd_err(), Bundle.FirmwareValidator_matrix_osd_desc(), MessagePanel.Type.WARNING);
                        valid = false;
                        // This break ends the whole second loop, so "_10_" entries seen after an
                        // OSD mismatch are not checked.
                        break;
                    }
                }
            } else if (entry.getKey().contains("_10_")) {
                LocalDate date = mfd.getDate();
                String name = mfd.getName();
                if (!osdRefDate.containsKey(name)) {
                    osdRefDate.put(name, date);
                } else {
                    if (date == null || osdRefDate.get(name) == null || !date.isEqual(osdRefDate.get(name))) {
                        message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_os_err(), Bundle.FirmwareValidator_matrix_os_desc(), MessagePanel.Type.WARNING);
                        valid = false;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Checks that IO and OSD modules run release builds, that all OSD modules share one firmware
     * language category, and, on version 0401 or newer, that every module's language2 matches the
     * module with OId 0. Returns false if any warning was posted.
     */
    private boolean validateMatrixIOFirmwareLanguage(TeraSwitchDataModel model) {
        boolean valid = true;
        Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getMatrixFileFirmware();
        List<Integer> devVersionList = new ArrayList<>();
        Map<Integer, List<Integer>> differentFunctionalityMap = new HashMap<>();
        for (Map.Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            ModuleFirmwareData mfd = entry.getValue();
            if (!mfd.isInitialized()) {
                continue;
            }
            // Keys starting with "0_" belong to level one 0 and are left out of these checks.
            if (entry.getKey().startsWith("0_")) {
                continue;
            }
            // The module id is the first underscore-separated segment of the key, e.g. 12 for
            // "12_9_0"; a non-numeric segment would throw NumberFormatException out of this
            // method.
            String level1 = entry.getKey().split("_")[0];
            int moduleId = Integer.parseInt(level1);
            if ("IO8".equals(mfd.getType()) || "OSD".equals(mfd.getType())) {
                if (!mfd.getFirmwareLanguage().isReleaseVersion()) {
                    devVersionList.add(moduleId);
                }
                if ("OSD".equals(mfd.getType())) {
                    // Groups OSD module ids by language category; a single category means no
                    // mismatch.
                    if (differentFunctionalityMap.containsKey(mfd.getFirmwareLanguage().getCategory())) {
                        differentFunctionalityMap.get(mfd.getFirmwareLanguage().getCategory()).add(moduleId);
                    } else {
                        List<Integer> list = new ArrayList<>();
                        list.add(moduleId);
                        differentFunctionalityMap.put(mfd.getFirmwareLanguage().getCategory(), list);
                    }
                }
            }
        }
        if (!devVersionList.isEmpty()) {
            message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(), Bundle.FirmwareValidator_matrix_dev_desc(devVersionList.stream().map(String::valueOf).collect(Collectors.joining(","))), MessagePanel.Type.WARNING);
            valid = false;
        }
        // With more than one category the description lists every category with its modules, e.g.
        // categories 1 and 2 give two appended parts such as "1: 3,5" and "2: 7", depending on the
        // bundle text.
        if (differentFunctionalityMap.size() > 1) {
            String newMessage = Bundle.FirmwareValidator_matrix_functionality_desc();
            for(Map.Entry<Integer, List<Integer>> entry : differentFunctionalityMap.entrySet()) {
                newMessage += Bundle.FirmwareValidator_matrix_functionality2_desc(entry.getKey(), entry.getValue().stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
            message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(), newMessage, MessagePanel.Type.WARNING);
            valid = false;
        }

        // Language2 is compared only from this version on.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0401)) {
            String language2 = null;
            Map<String, List<Integer>> languageMismatchMap = new HashMap<>();
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                // Status 0 modules are skipped, and one module's read failure is logged without
                // stopping the loop over the rest.
                if (moduleData.getStatus() != 0) {
                    try {
                        ResourceInfoData rid = model.getResourceInfo(moduleData.getId());
                        if (rid != null) {
                            // The OId 0 module supplies the reference language2; modules iterated
                            // before it are not compared, because the reference is still null
                            // then.
                            if (moduleData.getOId() == 0) {
                                language2 = rid.getLanguage2();
                            } else {
                                if (language2 != null && !rid.getLanguage2().equals(language2)) {
                                    // Mismatching modules are grouped by their own language2 and
                                    // reported by slot number, not by module id.
                                    if (languageMismatchMap.containsKey(rid.getLanguage2())) {
                                        languageMismatchMap.get(rid.getLanguage2()).add(rid.getSlot());
                                    } else {
                                        List<Integer> list = new ArrayList<>();
                                        list.add(rid.getSlot());
                                        languageMismatchMap.put(rid.getLanguage2(), list);
                                    }
                                }
                            }
                        }
                    } catch (BusyException | ConfigException | DeviceConnectionException | UnexpectedResponseException ex) {
                        LOG.log(ERROR,"languageMismatch",ex);
                    }
                }
            }

            if (!languageMismatchMap.isEmpty()) {
                String newMessage = Bundle.FirmwareValidator_matrix_language_mismatch_desc();
                for(Map.Entry<String, List<Integer>> entry : languageMismatchMap.entrySet()) {
                    newMessage += Bundle.FirmwareValidator_matrix_functionality2_desc(entry.getKey(), entry.getValue().stream().map(String::valueOf).collect(Collectors.joining(",")));
                }
                message(Bundle.FirmwareValidator_matrix(), Bundle.FirmwareValidator_matrix_err(), newMessage, MessagePanel.Type.WARNING);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Checks extender firmware found in the file firmware map: unknown types, the two-byte
     * compatibility window against the matrix CPU date, and date conflicts between same-named
     * firmware. Then it posts the EXTMSD/EXTIMSD results and checks redundant links.
     */
    public void validateExtenderFirmware(TeraSwitchDataModel model) {
        boolean valid = true;
        Map<String, ModuleFirmwareData> matrixFirmware = model.getFirmwareData().getMatrixFileFirmware();
        Map<String, ModuleFirmwareData> extenderFirmware = model.getFirmwareData().getExtenderFileFirmware();
        // Pattern for slot_block_port, e.g. 32_1_5 for Slot32, Block1, Port5
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        Matcher m;

        // First date seen per firmware name; later entries with that name must match it.
        Map<String, LocalDate> referenceMap = new HashMap<>();
        ModuleFirmwareData mfd, mfdCpu = matrixFirmware.get("0_0_0");
        LocalDate matxcpuDate = mfdCpu != null ? mfdCpu.getDate() : null;
        List<Integer> twoByteCheckErrorPorts = new ArrayList<>();
        // Ensures the date conflict warning appears at most once, however many names conflict.
        boolean conflictWarning = false;
        for (Map.Entry<String, ModuleFirmwareData> entry : extenderFirmware.entrySet()) {
            String key = entry.getKey();
            m = p.matcher(key);
            if (!m.matches()) {
                continue;
            }

            mfd = entry.getValue();
            if (mfd.getName() != null) {
                UpdType updType = UpdType.getType(mfd.getName());
                if (updType == UpdType.UNKNOWN) {
                    message(Bundle.FirmwareValidator_extender_firmware(), Bundle.FirmwareValidator_extender_firmware_unknown_err(mfd.getName(), Utils.levelToPort(key)), Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.WARNING);
                    valid = false;
                }
                // Types with no supported update, and EXT*MSD types that validateExtMsdFirmware
                // judges separately, are excluded from the two-byte and conflict checks. An
                // UNKNOWN type still reaches this test after its warning.
                if (updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.NONE || (updType.getDisplayName().contains("EXT") && updType.getDisplayName().contains("MSD"))) {
                    continue;
                }

                // Prüfung auf nicht vorhandene Zweibytekompatiblität
                if (matxcpuDate != null && mfd.getDate() != null) {
                    LocalDate twoBytesRefDate = TWO_BYTES_REFERENCE_MAP.get(mfd.getName());
                    LocalDate oneTwoBytesRefDate = ONE_TWO_BYTES_REFERENCE_MAP.get(mfd.getName());
                    // Flags the port when the extender date is on the window start, or strictly
                    // between start and end, while the matrix CPU date is strictly before
                    // MATXCPU_2BYTE_REFDATE. An extender dated exactly on the end date is not
                    // flagged.
                    if (twoBytesRefDate != null && oneTwoBytesRefDate != null
                            && (mfd.getDate().isEqual(twoBytesRefDate) || (mfd.getDate().isAfter(twoBytesRefDate)
                                    && mfd.getDate().isBefore(oneTwoBytesRefDate)))
                            && matxcpuDate.isBefore(MATXCPU_2BYTE_REFDATE)) {
                        twoByteCheckErrorPorts.add(Utils.levelToPort(key));
                        valid = false;
                    }
                }

                if (referenceMap.containsKey(mfd.getName())) {
                    LocalDate refDate = referenceMap.get(mfd.getName());
                    // Null dates count as a conflict, so two same-named entries without dates also
                    // trigger the warning.
                    if (!conflictWarning && (refDate == null || mfd.getDate() == null || !refDate.isEqual(mfd.getDate()))) {
                        message(Bundle.FirmwareValidator_extender_firmware(), Bundle.FirmwareValidator_extender_firmware_err(), Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.WARNING);
                        conflictWarning = true;
                        valid = false;
                    }
                } else {
                    referenceMap.put(mfd.getName(), mfd.getDate());
                }
            }
        }

        if (!twoByteCheckErrorPorts.isEmpty()) {
            Collections.sort(twoByteCheckErrorPorts);
            // Sorting first gives an ordered list; the regex strips brackets, dots, whitespace and
            // plus signs, so a list of [3, 17] becomes "3,17".
            String ports = twoByteCheckErrorPorts.toString().replaceAll("[\\[.\\].\\s+]", "");
            message(Bundle.FirmwareValidator_extender_firmware(), Bundle.FirmwareValidator_extender_firmware_2byte_err(), Bundle.FirmwareValidator_extender_firmware_2byte_desc(ports), MessagePanel.Type.ERROR);
        }

        List<Validator.MessageType> messages = validateExtMsdFirmware(model);
        for (Validator.MessageType message : messages) {
            switch (message) {
                case OK:
                    // OK comes only when validateExtMsdFirmware found no MSD problem, and it is
                    // posted only when no earlier check in this method failed.
                    if (valid) {
                        message(Bundle.FirmwareValidator_extender_firmware(), "", "", MessagePanel.Type.OK);
                    }
                    break;
                case EXTIMSD:
                    message(Bundle.FirmwareValidator_extender_firmware(), Bundle.FirmwareValidator_extender_extimsd_err(), Bundle.FirmwareValidator_extender_extimsd_desc(), MessagePanel.Type.WARNING);
                    break;
                case EXTMSD:
                    message(Bundle.FirmwareValidator_extender_firmware(), Bundle.FirmwareValidator_extender_extmsd_err(), Bundle.FirmwareValidator_extender_extmsd_desc(), MessagePanel.Type.WARNING);
                    break;
            }
        }

        for (ExtenderData extenderData : model.getConfigData().getExtenderDatas()) {
            // An extender with a redundant port set but no primary port is reported with a link to
            // its object.
            if (extenderData.getRdPort() != 0) {
                if (extenderData.getPort() == 0) {
                    message(Bundle.FirmwareValidator_extender_firmware(),
                            Bundle.FirmwareValidator_extender_link2_err(createHyperlink(extenderData), extenderData.getName(), extenderData.getRdPort()),
                            Bundle.FirmwareValidator_extender_link2_desc(), MessagePanel.Type.WARNING);
                }
            }
        }
    }

    /**
     * Scans extender file firmware for outdated MSD firmware and returns message types instead of
     * posting them: at most one EXTMSD, at most one EXTIMSD, or OK when neither occurs. Static so
     * that callers can run it without a validator instance.
     */
    public static List<Validator.MessageType> validateExtMsdFirmware(TeraSwitchDataModel model) {
        // Pattern for slot_block_port, e.g. 32_1_5 for Slot32, Block1, Port5
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        Matcher m;
        ModuleFirmwareData mfd;
        List<Validator.MessageType> messages = new ArrayList<>();

        Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getExtenderFileFirmware();
        boolean validExtMsd = true;
        boolean validExtIMsd = true;
        for (Map.Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            String key = entry.getKey();
            m = p.matcher(key);
            if (!m.matches()) {
                continue;
            }

            mfd = entry.getValue();
            // Entries without a name or a date are ignored entirely, including boot-loader names.
            if (mfd.getName() != null && mfd.getDate() != null) {
                if (validExtMsd) {
                    // Names containing "MSD_Boot" or "USBPIC" count as an EXTMSD problem whatever
                    // their date; the flag then stops further EXTMSD checks so the type is added
                    // only once.
                    if (mfd.getName().contains("MSD_Boot") || mfd.getName().contains("USBPIC")) {
                        messages.add(Validator.MessageType.EXTMSD);
                        validExtMsd = false;
                    } else {
                        if (mfd.getName().equals("EXTMSD")) {
                            if (mfd.getDate().isBefore(EXTMSD_REFDATE)) {
                                messages.add(Validator.MessageType.EXTMSD);
                                validExtMsd = false;
                            }
                        }
                    }
                }
                // Checked independently of the EXTMSD branch, so one scan can yield both message
                // types.
                if (validExtIMsd) {
                    if (mfd.getName().equals("EXTIMSD")) {
                        if (mfd.getDate().isBefore(EXTIMSD_REFDATE)) {
                            messages.add(Validator.MessageType.EXTIMSD);
                            validExtIMsd = false;
                        }
                    }
                }
            }
        }

        if (validExtMsd && validExtIMsd) {
            messages.add(Validator.MessageType.OK);
        }
        return messages;
    }

    /**
     * For each active CON or HID-CON extender that is not on a transparent fixed port and has a
     * GPIO module, reports MSD firmware too old for GPIO and, for HUSWITCH MSD, HUSWITCH firmware
     * too old. A busy error skips that extender only.
     */
    private void validateMsdAndGpio(TeraSwitchDataModel model) {
        if (model != null) {
            for (ExtenderData extenderData : model.getConfigDataManager().getActiveExtenders()) {
                if (extenderData != null && (extenderData.isConType() || extenderData.isHidConType()) && !extenderData.isStatusTransparentFixPort()) {
                    int level1 = Utilities.getLevel1(model, extenderData);
                    int level2 = Utilities.getLevel2(model, extenderData);
                    // A level of -1 means the extender could not be placed on a matrix slot, so
                    // its firmware cannot be read.
                    if (level1 > -1 && level2 > -1) {
                        try {
                            if (checkGpioModule(model, level1, level2)) {
                                // Level three 3 is read as the MSD firmware slot here and in the
                                // ENAREDFRM check.
                                ModuleFirmwareData mfdMsd = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
                                boolean isHuswitchMsd = mfdMsd.getName() != null && mfdMsd.getName().startsWith(UpdType.HUSWMSD.getDisplayName());

                                // HUSWITCH MSD firmware, recognised by its name prefix, has its
                                // own GPIO support date.
                                LocalDate msdSupportedDate = isHuswitchMsd ? ReadableFirmwareData.HUSWITCH_MSD_GPIO_SUPPORT_DATE : ReadableFirmwareData.MSD_GPIO_SUPPORT_DATE;
                                // An error is posted when the MSD date is on or before the support
                                // date, i.e. only firmware dated strictly after it passes; a
                                // missing date on either side skips the check.
                                if (msdSupportedDate != null && mfdMsd.getDate() != null && !msdSupportedDate.isBefore(mfdMsd.getDate())) {
                                    message(Bundle.FirmwareValidator_extender_firmware(),
                                            Bundle.FirmwareValidator_extender_firmware_msd_gpio_err(createHyperlink(extenderData), extenderData.getName(), extenderData.getPort()),
                                            Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.ERROR);
                                }

                                // checkHuswitchVersion also returns false on a busy error or a
                                // missing HUSWITCH date, so those cases are reported as errors
                                // here too.
                                if (isHuswitchMsd && !checkHuswitchVersion(model, level1, level2)) {
                                    message(Bundle.FirmwareValidator_extender_firmware(),
                                            Bundle.FirmwareValidator_extender_firmware_huswitch_gpio_err(createHyperlink(extenderData), extenderData.getName(), extenderData.getPort()),
                                            Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.ERROR);
                                }
                            }
                        } catch (BusyException ex) {
                            LOG.log(ERROR, "", ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the firmware at level three 4 or 5 has a name starting with the EXT_MOD_GPIO
     * display name; a busy error is logged and yields false.
     */
    private boolean checkGpioModule(TeraSwitchDataModel model, int level1, int level2) {
        try {
            ModuleFirmwareData mfdModGpioLevel4 = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE);
            ModuleFirmwareData mfdModGpioLevel5 = model.getFirmwareData().getEFirmware(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
            if ((mfdModGpioLevel4.getName() != null && mfdModGpioLevel4.getName().startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()))
                    || (mfdModGpioLevel5.getName() != null && mfdModGpioLevel5.getName().startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()))) {
                return true;
            }
        } catch (BusyException ex) {
            LOG.log(ERROR, "", ex);
        }
        return false;
    }

    /**
     * True only when a GPIO module sits at level three 4 or 5 and the HUSWITCH firmware, read at
     * the level three that UpdType.HUSWITCH defines, is dated strictly after
     * HUSWITCH_GPIO_SUPPORT_DATE.
     */
    private boolean checkHuswitchVersion(TeraSwitchDataModel model, int level1, int level2) {
        try {
            ModuleFirmwareData mfdModGpioLevel4 = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE);
            ModuleFirmwareData mfdModGpioLevel5 = model.getFirmwareData().getEFirmware(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
            ModuleFirmwareData mfdHuswitch = model.getFirmwareData().getEFirmware(level1, level2, UpdType.HUSWITCH.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);
            if ((mfdModGpioLevel4.getName() != null && mfdModGpioLevel4.getName().startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()))
                    || (mfdModGpioLevel5.getName() != null && mfdModGpioLevel5.getName().startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()))) {
                if (mfdHuswitch.getDate() != null && ReadableFirmwareData.HUSWITCH_GPIO_SUPPORT_DATE.isBefore(mfdHuswitch.getDate())) {
                    return true;
                }
            }
        } catch (BusyException ex) {
            LOG.log(ERROR, "", ex);
        }
        return false;
    }

    /**
     * For active CON extenders that are redundant and not on a transparent fixed port, posts an
     * INFO message when the MSD firmware supports ENAREDFRM but the FPGA firmware does not.
     */
    private void validateMsdAndFpgaEnaredfrm(TeraSwitchDataModel model) {
        if (model != null) {
            for (ExtenderData extenderData : model.getConfigDataManager().getActiveExtenders()) {
                if (extenderData != null && extenderData.isConType() && !extenderData.isStatusTransparentFixPort() && extenderData.isStatusRedundant()) {
                    int level1 = Utilities.getLevel1(model, extenderData);
                    int level2 = Utilities.getLevel2(model, extenderData);
                    if (level1 > -1 && level2 > -1) {
                        // MSD firmware supports ENAREDFRM
                        if (checkMsdSupportEnaredfrm(model, level1, level2)) {
                            // FPGA firmware does not support ENAREDFRM
                            if (!checkFpgaSupportEnaredfrm(model, level1, level2)) {
                                message(Bundle.FirmwareValidator_extender_firmware() ,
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
     * Reads the FPGA firmware at level three 1. A busy error returns false, which the caller
     * treats as unsupported, so the info message is still posted.
     */
    private boolean checkFpgaSupportEnaredfrm(TeraSwitchDataModel model, int level1, int level2) {
        try {
            ModuleFirmwareData mfdFpga = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
            return checkFpgaSupportEnaredfrm(mfdFpga);
        } catch (BusyException ex) {
            LOG.log(ERROR, "", ex);
        }
        return false;
    }

    /**
     * Supported when the FPGA firmware has a date and its name either has no entry in the support
     * map or maps to a date strictly before the firmware date. Names absent from the map count as
     * supported, while a null date never does.
     */
    private boolean checkFpgaSupportEnaredfrm(ModuleFirmwareData mfdFpga) {
        return (mfdFpga.getDate() != null && (!ReadableFirmwareData.FPGA_ENAREDFRAME_SUPPORTDATE_MAP.containsKey(mfdFpga.getName()) || ReadableFirmwareData.FPGA_ENAREDFRAME_SUPPORTDATE_MAP.get(mfdFpga.getName()).isBefore(mfdFpga.getDate())));
    }

    /**
     * Unlike the FPGA check, the MSD name must have a map entry: a blank name, a missing date, an
     * unknown name or a date on or before the support date all give false.
     */
    private boolean checkMsdSupportEnaredfrm(TeraSwitchDataModel model, int level1, int level2) {
        try {
            ModuleFirmwareData mfdMsd = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
            if (validateString(mfdMsd.getName()) && mfdMsd.getDate() != null) {
                if (ReadableFirmwareData.MSD_ENAREDFRAME_SUPPORTDATE_MAP.containsKey(mfdMsd.getName()) && ReadableFirmwareData.MSD_ENAREDFRAME_SUPPORTDATE_MAP.get(mfdMsd.getName()).isBefore(mfdMsd.getDate())) {
                    return true;
                }
            }
        } catch (BusyException ex) {
            LOG.log(ERROR, "", ex);
        }
        return false;
    }

    /**
     * Requires all extender firmware whose name starts with "F" (any case) to share the version
     * prefix before the first dot. For example, versions "3.10" and "3.22" agree on "3", while
     * "4.01" would not.
     */
    private void validateVideoCodecExtenderFirmware(TeraSwitchDataModel model) {
        boolean valid = true;
        String firstVideoCodecSuffix = null;
        Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getExtenderFileFirmware();
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$"); // Pattern for slot_block_port, e.g. 32_1_5 for Slot32, Block1, Port5
        Matcher m;
        ModuleFirmwareData mfd;
        for (Map.Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
            String key = entry.getKey();
            m = p.matcher(key);
            if (!m.matches()) {
                continue;
            }

            mfd = entry.getValue();
            if (mfd.getName() != null && mfd.getName().toUpperCase().startsWith("F")) {
                // Versions without a dot, or starting with one, are skipped rather than compared.
                if (mfd.getVersion() != null && mfd.getVersion().indexOf(".") > 0) {
                    String videoCodecSuffix = mfd.getVersion().substring(0, mfd.getVersion().indexOf("."));
                    // The first usable version becomes the reference; which entry that is depends
                    // on map iteration order, and the loop stops at the first mismatch.
                    if (firstVideoCodecSuffix == null) {
                        firstVideoCodecSuffix = videoCodecSuffix;
                        continue;
                    }
                    if (!firstVideoCodecSuffix.equals(videoCodecSuffix)) {
                        valid = false;
                        break;
                    }
                }
            }
        }
        if (!valid) {
            // This result is posted to the panel directly rather than through message().
            messagePanel.addMessage(Bundle.FirmwareValidator_extender_firmware(), Bundle.FirmwareValidator_extender_firmware_videoCodec_error(), Bundle.FirmwareValidator_extender_firmware_desc(), MessagePanel.Type.ERROR);
        }
    }

    /**
     * True only for a non-null string that contains something other than whitespace.
     */
    private boolean validateString(String string) {
        return string != null && !string.trim().isEmpty();
    }

    /**
     * Builds an HTML anchor whose href is the object's class name and id joined by '=', with the
     * underlined id as link text; e.g. id 5 gives text "5" and href "<class name>=5".
     */
    private String createHyperlink(IDable object) {
        return String.format("<a color='blue' href='%s=%s'><u>%s</u></a>", object.getClass().getName(), object.getId(), object.getId());
    }
}
