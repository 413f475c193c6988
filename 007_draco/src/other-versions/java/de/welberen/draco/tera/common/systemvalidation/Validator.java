/*
 * Runs consistency checks on a Tera configuration and shows the findings in a modeless dialog.
 * validate first asks for confirmation under the shared dialog lock. It then builds the dialog
 * around one reused MessagePanel and posts a background task. That task clears the panel and calls
 * the private validate methods in a fixed order; each one appends warnings or errors, and most add
 * one OK line when they find nothing. Firmware, multi-screen control, port and grid-line checks
 * run only for switch data models, and several checks are skipped when the config metadata reports
 * an SNMP version. The instance also listens for DisconnectFeature changes in its lookup to hide
 * or reshow an open dialog.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.MessagePanel;
import de.welberen.draco.tera.common.panels.MessagePanel.Type;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

/**
 * Holds one reusable panel and at most one dialog per instance; a second validate call while the
 * dialog is visible only brings it to front.
 */
public class Validator implements LookupListener {

    public static final Logger LOG = Logger.getLogger(Validator.class.getName());

    /**
     * Results returned by validateExtMsdFirmware: EXTMSD or EXTIMSD means outdated firmware of
     * that kind was found, OK means neither was; validateExtenderFirmware turns each into a panel
     * line.
     */
    public static enum MESSAGE_TYPE {
        EXTMSD, EXTIMSD, OK
    };

    /**
     * Minimum MATXCPU date for the two-byte check in validateExtenderFirmware; an earlier MATXCPU
     * combined with an extender inside the two-byte window makes that extender's port an error.
     * The next two dates are the limits used by validateExtMsdFirmware, and isBefore is strict
     * there, so a version dated exactly on a limit passes.
     */
    public static final LocalDate MATXCPU_2BYTE_REFDATE = new LocalDate(2013, 9, 4);
    public static final LocalDate EXTMSD_REFDATE = new LocalDate(2012, 5, 22);
    public static final LocalDate EXTIMSD_REFDATE = new LocalDate(2014, 1, 31);

    /**
     * The same panel serves every run; the background task clears it before writing, so a new
     * dialog shows only the latest run's messages.
     */
    private final MessagePanel messagePanel = new MessagePanel(new JTextPane());
    /**
     * Source of the TeraConfigDataModel and of the DisconnectFeature lookup result; resultChanged
     * also compares it with the current TabPanel.
     */
    private final LookupModifiable lm;
    /**
     * The current result dialog, or null when none was created or after it was closed; set in
     * validate, cleared by the window listener and read by resultChanged.
     */
    private BaseDialog dlg;
    /**
     * Kept in a field so the lookup result, and the listener added to it in the constructor, stay
     * referenced for the lifetime of this validator.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    
    /**
     * Per extender firmware display name, the start of the two-byte window;
     * ONE_TWO_BYTES_REFERENCE_MAP gives its end. A version dated on the start, or strictly between
     * start and end, needs a MATXCPU dated from MATXCPU_2BYTE_REFDATE on. Names missing from
     * either map are never checked.
     */
    public static final Map<String, LocalDate> TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    static {
        // Parses the dd.MM.yyyy literals into LocalDate values; a malformed literal would throw
        // during class initialisation.
        DateTimeFormatter sdf = DateTimeFormat.forPattern("dd.MM.yyyy");
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), sdf.parseLocalDate("04.09.2013"));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), sdf.parseLocalDate("05.12.2013"));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), sdf.parseLocalDate("04.09.2013"));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), sdf.parseLocalDate("04.09.2013"));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), sdf.parseLocalDate("12.09.2013"));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), sdf.parseLocalDate("13.09.2013"));
    }
    /**
     * End of each window, exclusive. For EXT_EXT_CON the window runs from 04.09.2013 up to but
     * excluding 20.01.2014, so a version dated 20.01.2014 passes whatever the MATXCPU date is.
     */
    public static final Map<String, LocalDate> ONE_TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    static {
        DateTimeFormatter sdf = DateTimeFormat.forPattern("dd.MM.yyyy");
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), sdf.parseLocalDate("20.01.2014"));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), sdf.parseLocalDate("07.02.2014"));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), sdf.parseLocalDate("21.01.2014"));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), sdf.parseLocalDate("04.02.2014"));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), sdf.parseLocalDate("20.01.2014"));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), sdf.parseLocalDate("04.02.2014"));
    }

    /**
     * Sizes the panel and registers this instance for DisconnectFeature changes in lm's lookup,
     * which is also where validate finds the TeraConfigDataModel.
     */
    public Validator(LookupModifiable lm) {
        this.lm = lm;
        final int defaultWidth = 850;
        final int height = 600;
        messagePanel.setPreferredSize(new Dimension(defaultWidth, height));
        lookupResult = lm.getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
    }

    public void validate() {
        if (dlg != null && dlg.isVisible()) {
            dlg.toFront();
            return;
        }
        // The confirmation is shown while holding the DialogQueue lock, so it does not overlap
        // other dialogs that take the same lock; unlocking in finally releases the lock even if
        // showing the dialog throws.
        Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        // Stays -1 if the dialog call throws; -1 never equals OK_OPTION, so nothing would be
        // validated.
        int iResult = -1;
        try {
            iResult = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.Validator_validate_message(), Bundle.Validator_validate_title(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        } finally {
            lock.unlock();
        }

        // With YES_NO_OPTION the Yes button returns 0, the same value as OK_OPTION, so this branch
        // is the Yes answer; No or closing the dialog skips everything.
        if (iResult == JOptionPane.OK_OPTION) {

            final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            // The device name is appended to the title only when it is present, giving "<title> -
            // <device>"; otherwise the plain title is used.
            String deviceName = configDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            String title;
            if (deviceName != null && !deviceName.isEmpty()) {
                title = String.format("%s - %s", Bundle.Validator_title(), deviceName);
            } else {
                title = Bundle.Validator_title();
            }
            // Created modal and then switched to MODELESS, so the main window stays usable while
            // the results are shown and the background task fills the panel.
            dlg = BaseDialog.create(title, true, messagePanel, BaseDialog.Option.CLOSE);
            dlg.setDefaultButton(BaseDialog.Option.CLOSE);
            dlg.setModalityType(Dialog.ModalityType.MODELESS);

            // Clearing dlg on close makes the next validate call build a new dialog instead of
            // bringing a closed one to front.
            dlg.addWindowListener(new WindowAdapter() {
                
                @Override
                public void windowClosed(WindowEvent e) {
                    dlg = null;
                }
                });

            // Sizes the dialog from the panel's preferred size of 850 by 600 set in the
            // constructor.
            dlg.pack();

            // The checks run on the default RequestProcessor thread because they reload
            // configuration and firmware data; the dialog is shown right after posting, so the
            // task may still be writing messages while it is visible.
            RequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    // Wait cursor for the duration of the run, restored after the last check.
                    dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Removes the messages of a previous run, since the same panel instance is
                    // reused.
                    messagePanel.clearMessages();

                    // Looked up again inside the task, so the task uses whatever model the lookup
                    // holds when it runs.
                    final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);

                    messagePanel.addMainTitle(Bundle.Validator_title());
                    messagePanel.addInfoMessage(Bundle.Validator_description());

                    // The firmware checks need fresh data, so config and firmware versions are
                    // reloaded without cache first. A ConfigException or BusyException from any of
                    // these four calls skips the rest of the firmware validation and leaves a
                    // single firmware error line.
                    if (configDataModel instanceof TeraSwitchDataModel) {
                        TeraSwitchDataModel switchDataModel = (TeraSwitchDataModel) configDataModel;
                        try {
                            switchDataModel.reloadConfigData();
                            switchDataModel.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.MATRIX_AND_EXTENDER, FirmwareData.CacheRule.NO_CACHE);
                            validateMatrixFirmware(switchDataModel);
                            validateExtenderFirmware(switchDataModel);
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                            messagePanel.addMessage(Bundle.Validator_firmware(), Bundle.Validator_firmware_err(), "", Type.ERROR);
                        }
                    }

                    // Runs for any model type; a null model skips all remaining checks.
                    if (configDataModel != null) {
                        validateBasicConfig(configDataModel);
                    }

                    // Multi-screen control, ports and grid lines are checked only on switch
                    // models, and only when the metadata does not report an SNMP version.
                    if (configDataModel instanceof TeraSwitchDataModel) {
                        TeraSwitchDataModel switchDataModel = (TeraSwitchDataModel) configDataModel;
                        if (!switchDataModel.getConfigMetaData().isSnmpVersion()) {
                            validateMultiScreenControl(switchDataModel);
                            validatePorts(switchDataModel);
                            validateGridLines(switchDataModel);
                        }
                    }

                    if (configDataModel != null) {
                        // Extender and device checks are skipped for SNMP versions, while the user
                        // check always runs.
                        if (!configDataModel.getConfigMetaData().isSnmpVersion()) {
                            validateExtender(configDataModel);
                            validateDevices(configDataModel);
                        }
                        validateUser(configDataModel);
                    }
                    dlg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });

            dlg.setVisible(true);

        }
    }

    /**
     * Compares matrix firmware versions stored under keys of the form "x_y_z". For MATXCPU the
     * version at "0_0_0" is the reference, and every key ending in "_0_0" must carry the same
     * date. For MATOSD, keys containing "_9_" are grouped by firmware name and need one date per
     * name. Each loop stops at its first mismatch, so each check adds at most one warning, and the
     * OK line appears only when both pass.
     */
    private void validateMatrixFirmware(TeraSwitchDataModel model) {
        boolean valid = true;
        Map<String, String> versions = model.getFirmwareData().getMatrixFileVersions();
        LocalDate refDate;
        String versionString = versions.get("0_0_0");
        // A missing or unparsable "0_0_0" version gives a null refDate, which skips every entry of
        // the first loop, so no MATXCPU warning can occur.
        refDate = ModuleData.getVersionDate(versionString);

        //MATXCPU
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            versionString = entry.getValue();
            if (versionString == null || versionString.isEmpty() || refDate == null) {
                continue;
            }
            // "0_0_0" also ends with "_0_0" and passes against itself. Example: if "0_0_0" is
            // dated 04.09.2013 and "1_0_0" is dated 20.01.2014, the dates differ and the matrix
            // warning is added.
            if (entry.getKey().endsWith("_0_0")) {
                LocalDate date = ModuleData.getVersionDate(versionString);
                if (date == null || !date.isEqual(refDate)) {
                    messagePanel.addMessage(Bundle.Validator_matrix(), Bundle.Validator_matrix_err(), Bundle.Validator_matrix_desc(), Type.WARNING);
                    valid = false;
                    break;
                }

                
            }
        }

        //MATOSD
        Map<String, LocalDate> osdRefDate = new HashMap<>();
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            versionString = entry.getValue();
            if (versionString == null || versionString.isEmpty()) {
                continue;
            }
            if (entry.getKey().contains("_9_")) {
                LocalDate date = ModuleData.getVersionDate(versionString);
                String name = ModuleData.getVersionName(versionString);
                // The first version seen for a name becomes its reference, so which entry is the
                // reference follows the map's iteration order; a null date on a later entry, or a
                // null reference, counts as a mismatch.
                if(!osdRefDate.containsKey(name)) {
                    osdRefDate.put(name, date);
                } else if (date == null || osdRefDate.get(name) == null || !date.isEqual(osdRefDate.get(name))) {
                    messagePanel.addMessage(Bundle.Validator_matrix(), Bundle.Validator_matrix_osd_err(), Bundle.Validator_matrix_osd_desc(), Type.WARNING);
                    valid = false;
                    break;
                }
            }
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_matrix(), "", "", Type.OK);
        }
    }

    /**
     * Checks extender firmware with three checks on entries whose key matches the extender
     * pattern. The two-byte window is compared with the MATXCPU date, all extenders with the same
     * firmware name must share one date, and validateExtMsdFirmware looks for EXTMSD and EXTIMSD
     * problems. The OK line needs both valid and an OK result from validateExtMsdFirmware.
     */
    private void validateExtenderFirmware(TeraSwitchDataModel model) {
        boolean valid = true;
        Map<String, String> versions = model.getFirmwareData().getExtenderFileVersions();
        // Matches keys such as "5_2_3": an optional 1 or 2 and up to two more digits, then a part
        // in 1..8 and one in 1..5. "0_0_0" does not match, so that entry is never treated as an
        // extender.
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");

        // check correct update for MATXCPU >= 4. September 2013 (two byte addressing for many extender to matrix connections)
        Map<String, LocalDate> referenceMap = new HashMap<>();
        // When this version is absent or empty, matxcpuDate stays null and every extender skips
        // the two-byte check.
        String matxcpuVersionString = versions.get("0_0_0");//residing version string of MATXCPU
        LocalDate matxcpuDate = null;
        if(matxcpuVersionString != null && !matxcpuVersionString.isEmpty()) {
            matxcpuDate = ModuleData.getVersionDate(matxcpuVersionString);
        }
        // Ports that fail the two-byte check; they are reported together in one error after the
        // loop instead of one line per extender.
        List<Integer> twoByteCheckErrorPorts = new ArrayList<>();
        // Limits the same-name conflict warning to a single line, however many extenders differ.
        boolean conflictWarning = false;
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            String key = entry.getKey();
            Matcher m = p.matcher(key);
            if (m.matches()) {
                String versionString = entry.getValue();
                if (versionString == null || versionString.isEmpty()) {
                    continue;
                }
                String name = ModuleData.getVersionName(versionString);
                LocalDate date = ModuleData.getVersionDate(versionString);
                // Entries without a name, or whose name is in FirmwareData.NO_UPDATE_LIST, take
                // part in none of the checks below.
                if(name == null || FirmwareData.NO_UPDATE_LIST.contains(name)) {
                    continue;
                }
                if (matxcpuDate != null && date != null) {
                    LocalDate twoBytesRefDate = TWO_BYTES_REFERENCE_MAP.get(name);
                    LocalDate oneTwoBytesRefDate = ONE_TWO_BYTES_REFERENCE_MAP.get(name);
                    // Example with EXT_EXT_RCON, whose window is 12.09.2013 to 20.01.2014:
                    // versions dated 12.09.2013 or 01.12.2013 are inside it, one dated 20.01.2014
                    // is not. Inside the window, a MATXCPU dated before MATXCPU_2BYTE_REFDATE
                    // marks the port as an error.
                    if (twoBytesRefDate != null
                            && oneTwoBytesRefDate!= null
                            && (date.isEqual(twoBytesRefDate) || 
                            (date.isAfter(twoBytesRefDate) && date.isBefore(oneTwoBytesRefDate)))) {
                        if (matxcpuDate.isBefore(MATXCPU_2BYTE_REFDATE)) {
                            // The key is converted by Utils.convertLevelToPort, and the resulting
                            // integer is what the error text lists.
                            twoByteCheckErrorPorts.add(Utils.convertLevelToPort(key));
                            valid = false;
                        }
                    }
                }
                
                // all extenders with the same firmware name should have the same version date
                if(referenceMap.containsKey(name)) {
                    LocalDate refDate = referenceMap.get(name);
                    // A null date on either side counts as a conflict. Only the first extender of
                    // a name sets the reference, so versions dated A, B, B give two conflicts with
                    // A but still just one warning.
                    if (!conflictWarning && (refDate == null || date == null || !refDate.isEqual(date))) {
                        messagePanel.addMessage(Bundle.Validator_extender_firmware(), Bundle.Validator_extender_firmware_err(), Bundle.Validator_extender_firmware_desc(), Type.WARNING);
                        conflictWarning = true;
                        valid = false;
                    }
                } else {
                    // The reference may be null when the first extender's date could not be
                    // parsed; every later extender of that name then conflicts.
                    referenceMap.put(name, date);
                }
            }
        }
        if(!twoByteCheckErrorPorts.isEmpty()) {
            // Sorted so the ports appear in ascending order. The regex strips brackets, dots,
            // whitespace and plus signs from List.toString, so [12, 3] sorted to [3, 12] becomes
            // "3,12".
            Collections.sort(twoByteCheckErrorPorts);
            String ports = twoByteCheckErrorPorts.toString().replaceAll("[\\[.\\].\\s+]", "");
            messagePanel.addMessage(Bundle.Validator_extender_firmware(), Bundle.Validator_extender_firmware_2byte_err(), Bundle.Validator_extender_firmware_2byte_desc(ports), Type.ERROR);
        }

        //Special checks for EXTMSD and EXTIMSD firmware
        List<MESSAGE_TYPE> messages = validateExtMsdFirmware(model);
        
        //Print out all occurred messages
        for(MESSAGE_TYPE message : messages) {
            switch (message) {
                case EXTMSD:
                    messagePanel.addMessage(Bundle.Validator_extender_firmware(), Bundle.Validator_extender_extmsd_err(), Bundle.Validator_extender_extmsd_desc(), Type.WARNING);
                    break;
                case EXTIMSD:
                    messagePanel.addMessage(Bundle.Validator_extender_firmware(), Bundle.Validator_extender_extimsd_err(), Bundle.Validator_extender_extimsd_desc(), Type.WARNING);
                    break;
                case OK:
                    // OK is in the list only when validateExtMsdFirmware found no EXTMSD or
                    // EXTIMSD problem, and the OK line is also held back when the earlier checks
                    // in this method failed.
                    if (valid) {
                        messagePanel.addMessage(Bundle.Validator_extender_firmware(), "", "", Type.OK);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Checks the extender firmware for EXTMSD (MSD_Boot or USBPIC versions, date before 22.05.2012) and EXTIMSD (date before 31.01.2014).
     * 
     * @param model the switch data model
     * @return the found message types, OK if neither check failed
     */
    public static List<MESSAGE_TYPE> validateExtMsdFirmware(TeraSwitchDataModel model) {
        // Same extender key pattern as in validateExtenderFirmware; entries without a name or date
        // are skipped. Each type is added at most once because its flag turns false on the first
        // hit, so the list holds EXTMSD, EXTIMSD, both, or just OK.
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        List<MESSAGE_TYPE> messages = new ArrayList<>();
        Map<String, String> versions = model.getFirmwareData().getExtenderFileVersions();
        boolean validEXTMSD = true;
        boolean validEXTIMSD = true;
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            String key = entry.getKey();
            Matcher m = p.matcher(key);
            if (m.matches()) {
                String versionString = entry.getValue();
                if (versionString == null || versionString.isEmpty()) {
                    continue;
                }
                String name = ModuleData.getVersionName(versionString);
                LocalDate date = ModuleData.getVersionDate(versionString);

                if (name == null || date == null) {
                    continue;
                }

                // EXTMSD checks
                if (validEXTMSD) {
                    // A name containing MSD_Boot or USBPIC counts regardless of its date, while a
                    // name equal to EXTMSD counts only when it is dated strictly before
                    // EXTMSD_REFDATE.
                    if (name.contains("MSD_Boot") || name.contains("USBPIC")){
                        messages.add(MESSAGE_TYPE.EXTMSD);
                        validEXTMSD = false;
                    } else if (name.equals("EXTMSD") && date.isBefore(EXTMSD_REFDATE)) {
                        messages.add(MESSAGE_TYPE.EXTMSD);
                        validEXTMSD = false;
                    }
                }   
                // EXTIMSD Checks
                if (validEXTIMSD) {
                    if (name.equals("EXTIMSD") && date.isBefore(EXTIMSD_REFDATE)) {
                        messages.add(MESSAGE_TYPE.EXTIMSD);
                        validEXTIMSD = false;
                    }
                }
                
            } //end matcher
        } //end for-loop
        // An empty version map, or one with no matching keys, yields only OK.
        if (validEXTMSD && validEXTIMSD) {
            messages.add(MESSAGE_TYPE.OK);
        }
        return messages;
    }

    /**
     * Runs only when at least one console reports multi-screen control as active; otherwise it
     * adds no line at all, not even OK. It checks minimum firmware dates for MATOSD and four
     * extender types, then the control group configuration. Each firmware loop breaks on its first
     * failure, so each version map yields at most one firmware error.
     */
    private void validateMultiScreenControl(TeraSwitchDataModel model) {
        boolean multiScreenControlActivated = false;
        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            if (consoleData.isStatusMultiControlActive()) {
                multiScreenControlActivated = true;
                break;
            }
        }
        if (multiScreenControlActivated) {

            boolean valid = true;

            Map<String, String> matrixVersions = model.getFirmwareData().getMatrixFileVersions();
            Map<String, String> extenderVersions = model.getFirmwareData().getExtenderFileVersions();

            // These minimums are tested with isAfter on the reference date, so only strictly
            // earlier versions fail; a version dated exactly on its minimum passes.
            LocalDate osdRefDate = new LocalDate(2013, 1, 31);  // minimum date for MATOSD
            LocalDate extConRefDate = new LocalDate(2013, 2, 4);  // minimum date for EXT_EXT_CON
            LocalDate extCpuRefDate = new LocalDate(2013, 1, 24); // minimum date for EXT_EXT_CPU
            LocalDate hidRefDate = new LocalDate(2013, 2, 25); // minimum date for EXT_EXT_HCON and EXT_EXT_HCPU

            // check matosd version
            Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
            for (Map.Entry<String, String> entry : matrixVersions.entrySet()) {
                String versionString = entry.getValue();
                if (versionString == null || versionString.isEmpty()) {
                    continue;
                }
                // Every matrix key containing "_9_" is treated as MATOSD; a null date fails the
                // same way as a date that is too early.
                if (entry.getKey().contains("_9_")) {
                    LocalDate date = ModuleData.getVersionDate(versionString);
                    if (date == null || osdRefDate.isAfter(date)) {
                        messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), Type.ERROR);
                        valid = false;
                        break;
                    }
                }

            }

            for (Map.Entry<String, String> entry : extenderVersions.entrySet()) {
                String versionString = entry.getValue();
                if (versionString == null || versionString.isEmpty()) {
                    continue;
                }
                String key = entry.getKey();
                // Uses the same key pattern as validateExtenderFirmware, so a key like "5_2_3" is
                // checked here as well.
                Matcher m = p.matcher(key);
                if (!m.matches()) {
                    continue;
                }
                String name = ModuleData.getVersionName(versionString);
                LocalDate date = ModuleData.getVersionDate(versionString);
                // Only these four firmware names are checked and other extender firmware is
                // ignored. HCON and HCPU share hidRefDate, while CON and CPU each have their own
                // minimum.
                if (UpdType.EXT_EXT_HCON.getDisplayName().equals(name)
                        || UpdType.EXT_EXT_HCPU.getDisplayName().equals(name)
                        || UpdType.EXT_EXT_CON.getDisplayName().equals(name)
                        || UpdType.EXT_EXT_CPU.getDisplayName().equals(name)) {
                    
                    // A recognised name with an unparsable date is reported as the same firmware
                    // error.
                    if (date == null) {
                        messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), Type.ERROR);
                        valid = false;
                        break;
                    }

                    if (UpdType.EXT_EXT_HCON.getDisplayName().equals(name)) {
                        if (hidRefDate.isAfter(date)) {
                            messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), Type.ERROR);
                            valid = false;
                            break;
                        }
                    } else if (UpdType.EXT_EXT_HCPU.getDisplayName().equals(name)) {
                        if (hidRefDate.isAfter(date)) {
                            messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), Type.ERROR);
                            valid = false;
                            break;
                        }

                    } else if (UpdType.EXT_EXT_CON.getDisplayName().equals(name)) {
                        if (extConRefDate.isAfter(date)) {
                            messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), Type.ERROR);
                            valid = false;
                            break;
                        }

                    } else if (UpdType.EXT_EXT_CPU.getDisplayName().equals(name)) {
                        if (extCpuRefDate.isAfter(date)) {
                            messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), Type.ERROR);
                            valid = false;
                            break;
                        }

                    }


                }
            }

            // check control groups
            for (ControlGroupData cgp : model.getConfigDataManager().getAvailableControlGroupData()) {

                // Groups without any enabled slot are skipped entirely.
                if (!(cgp.isEnabled1() || cgp.isEnabled2() || cgp.isEnabled3() || cgp.isEnabled4())) {
                    continue;
                }

                // at least 1 control
                if (!(cgp.isControl1() || cgp.isControl2() || cgp.isControl3() || cgp.isControl4())) {
                    // One error per group, naming it; it can appear in addition to a
                    // redundant-link error for the same group.
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_config_err(cgp.getName()), Bundle.Validator_msc_config_desc(), Type.ERROR);
                    valid = false;
                }

                // Displays are checked in order 1 to 4, and checking stops after the first failing
                // display, so each group yields at most one redundant-link error.
                boolean redundantValid = true;
                // redundant links

                ConsoleData display;
                display = cgp.getDisplay1();
                if (display != null) {
                    redundantValid = validateMscRedundantLinks(cgp, display);
                }
                display = cgp.getDisplay2();
                if (redundantValid && display != null) {
                    redundantValid = validateMscRedundantLinks(cgp, display);
                }
                display = cgp.getDisplay3();
                if (redundantValid && display != null) {
                    redundantValid = validateMscRedundantLinks(cgp, display);
                }
                display = cgp.getDisplay4();
                if (redundantValid && display != null) {
                    redundantValid = validateMscRedundantLinks(cgp, display);
                }

                // Combines this group's result without losing an earlier failure.
                valid = valid && redundantValid;

            }


            // OK only when the firmware checks and every enabled group passed.
            if (valid) {
                messagePanel.addMessage(Bundle.Validator_msc(), "", "", Type.OK);
            }
        }
    }

    /**
     * Looks only at the extender at index 0 of the console; it adds an error naming the group and
     * returns false when that extender reports a multi-control error. A console without an
     * extender there passes.
     */
    private boolean validateMscRedundantLinks(ControlGroupData cgp, ConsoleData consoleData) {
        boolean valid = true;
        ExtenderData extenderData;

        extenderData = consoleData.getExtenderData(0);
        if (extenderData != null) {
            if (extenderData.isStatusMultiControlError()) {
                messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_redundant_err(cgp.getName()), Bundle.Validator_msc_redundant_desc(), Type.ERROR);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Flags a port that has an error status, or a connected port that lacks the extender id or
     * host id flag or has type 0. Each bad port gets its own line; OId is zero-based, so OId 0 is
     * shown as port 1.
     */
    private void validatePorts(TeraSwitchDataModel model) {
        boolean valid = true;
        Collection<PortData> portDatas = model.getConfigDataManager().getAvailablePorts();
        for (PortData portData : portDatas) {
            if (portData.isStatusError() || 
                    (portData.isStatusConnected() && (!portData.isStatusWithExtenderId() || !portData.isStatusWithHostId()  || portData.getType() == 0))) {
                messagePanel.addMessage(Bundle.Validator_ports(), Bundle.Validator_ports_invalid_err(portData.getOId() + 1), Bundle.Validator_ports_invalid_desc(), Type.ERROR);
                valid = false;
            }
        }
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_ports(), "", "", Type.OK);
        }
    }

    /**
     * Checks CPUs first and then consoles, each with its own OK line. Among active devices,
     * duplicate ids are errors and duplicate names are warnings. Devices whose isReal is true also
     * need at least one extender, and their fix-port extenders must sit at the common level.
     */
    private void validateDevices(TeraConfigDataModel model) {
        boolean valid;

        /* CPUs */
        valid = true;
        Map<Integer, CpuData> cpuIds = new HashMap<>();
        Map<String, CpuData> cpuNames = new HashMap<>();
        CpuData refCpuData;

        // The first extender index (0..7) holding a fix-port extender, scanning all CPUs before
        // all consoles; it stays -1 when there is none, and then the level checks below never
        // fire.
        int fixedPortExtenderLevel = -1;
        for (CpuData cpuData : model.getConfigData().getCpuDatas()) {
            for (int i = 0; i < 8; ++i) {
                ExtenderData extenderData = cpuData.getExtenderData(i);
                if (extenderData != null) {
                    if (extenderData.isStatusFixPort()) {
                        if (fixedPortExtenderLevel < 0) {
                            fixedPortExtenderLevel = i;
                        }
                    }
                }
            }
        }
        
        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            for (int i = 0; i < 8; ++i) {
                ExtenderData extenderData = consoleData.getExtenderData(i);
                if (extenderData != null) {
                    if (extenderData.isStatusFixPort()) {
                        if (fixedPortExtenderLevel < 0) {
                            fixedPortExtenderLevel = i;
                        }
                    }
                }
            }
        }
        
        // Inactive CPUs are skipped and never enter the maps, so they cannot clash with active
        // ones.
        for (CpuData cpuData : model.getConfigData().getCpuDatas()) {
            if (!cpuData.isStatusActive()) {
                continue;
            }

            // check cpu id
            if (cpuIds.containsKey(cpuData.getId())) {
                // The first CPU with a given id stays the reference and every later duplicate is
                // reported against it, so three CPUs sharing an id give two errors.
                refCpuData = cpuIds.get(cpuData.getId());
                String text = Bundle.Validator_device_cpu_id_err(String.valueOf(cpuData.getId()), cpuData.getName(), String.valueOf(refCpuData.getId()), refCpuData.getName());
                String desc = Bundle.Validator_device_cpu_id_desc();
                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, Type.ERROR);
                valid = false;
            } else {
                cpuIds.put(cpuData.getId(), cpuData);
            }

            // check cpu name
            if (cpuNames.containsKey(cpuData.getName())) {
                refCpuData = cpuNames.get(cpuData.getName());
                String text = Bundle.Validator_device_cpu_name_err(String.valueOf(cpuData.getId()), cpuData.getName(), String.valueOf(refCpuData.getId()), refCpuData.getName());
                String desc = Bundle.Validator_device_cpu_name_desc();
                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, Type.WARNING);
                valid = false;
            } else {
                cpuNames.put(cpuData.getName(), cpuData);
            }

            // check cpu assign
            if (!cpuData.isReal()) {
                // CPUs whose isReal is false take part in the id and name checks but skip the
                // assignment and level checks.
                continue;
            }
            Collection<ExtenderData> extenderDatas = cpuData.getExtenderDatas();
            if (extenderDatas.isEmpty()) {
                String text = Bundle.Validator_device_cpu_assign_err(String.valueOf(cpuData.getId()), cpuData.getName());
                String desc = Bundle.Validator_device_cpu_assign_desc();
                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, Type.WARNING);
                valid = false;
            } else {

                for (int i = 0; i < 8; ++i) {

                    ExtenderData extenderData = cpuData.getExtenderData(i);
                    if (extenderData != null) {
                        if (extenderData.isStatusFixPort()) {
                            // Example: if the first fix-port extender found is at index 2, a CPU
                            // with a fix-port extender at index 0 gets a warning showing level 1,
                            // because i + 1 turns the index into a one-based level.
                            if (fixedPortExtenderLevel != i) {
                                String text = Bundle.Validator_device_cpu_level_err(String.valueOf(cpuData.getId()), cpuData.getName(), String.valueOf(extenderData.getId()), extenderData.getName(), i + 1);
                                String desc = Bundle.Validator_device_cpu_level_desc();
                                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, Type.WARNING);
                                valid = false;
                            }
                        }
                    }
                }
            }
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_device_cpu(), "", "", Type.OK);
        }

        /* Consoles */
        valid = true;
        // Same rules as for CPUs, but with separate maps, so a console may share an id or a name
        // with a CPU without being flagged.
        Map<Integer, ConsoleData> conIds = new HashMap<>();
        Map<String, ConsoleData> conNames = new HashMap<>();
        ConsoleData refConData;

        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            if (!consoleData.isStatusActive()) {
                continue;
            }

            // check con id
            if (conIds.containsKey(consoleData.getId())) {
                refConData = conIds.get(consoleData.getId());
                String text = Bundle.Validator_device_con_id_err(String.valueOf(consoleData.getId()), consoleData.getName(), String.valueOf(refConData.getId()), refConData.getName());
                String desc = Bundle.Validator_device_con_id_desc();
                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, Type.ERROR);
                valid = false;
            } else {
                conIds.put(consoleData.getId(), consoleData);
            }

            // check con name
            if (conNames.containsKey(consoleData.getName())) {
                refConData = conNames.get(consoleData.getName());
                String text = Bundle.Validator_device_con_name_err(String.valueOf(consoleData.getId()), consoleData.getName(), String.valueOf(refConData.getId()), refConData.getName());
                String desc = Bundle.Validator_device_con_name_desc();
                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, Type.WARNING);
                valid = false;
            } else {
                conNames.put(consoleData.getName(), consoleData);
            }

            // check con assign     
            if (!consoleData.isReal()) {
                continue;
            }
            Collection<ExtenderData> extenderDatas = consoleData.getExtenderDatas();
            if (extenderDatas.isEmpty()) {
                String text = Bundle.Validator_device_con_assign_err(String.valueOf(consoleData.getId()), consoleData.getName());
                String desc = Bundle.Validator_device_con_assign_desc();
                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, Type.WARNING);
                valid = false;
            } else {

                for (int i = 0; i < 8; ++i) {

                    ExtenderData extenderData = consoleData.getExtenderData(i);
                    if (extenderData != null) {
                        if (extenderData.isStatusFixPort()) {
                            if (fixedPortExtenderLevel != i) {
                                String text = Bundle.Validator_device_con_level_err(String.valueOf(consoleData.getId()), consoleData.getName(), String.valueOf(extenderData.getId()), extenderData.getName(), i + 1);
                                String desc = Bundle.Validator_device_con_level_desc();
                                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, Type.WARNING);
                                valid = false;
                            }
                        }
                    }
                }

            }

        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_device_con(), "", "", Type.OK);
        }

    }

    /**
     * Checks each active extender for a duplicate id (error), a duplicate name (warning), an
     * assignment value of 0, the uni/combi type and port usage. Extenders whose main port and rd
     * port are both zero are counted and reported in one summary warning after the loop.
     */
    private void validateExtender(TeraConfigDataModel model) {

        Map<Integer, ExtenderData> ids = new HashMap<>();
        Map<String, ExtenderData> names = new HashMap<>();
        Map<Integer, ExtenderData> portNumber = new HashMap<>();
        ExtenderData refExtData;
        boolean valid = true;
        int zeroPortCounter = 0;

        for (ExtenderData extenderData : model.getConfigData().getExtenderDatas()) {

            if (!extenderData.isStatusActive()) {
                continue;
            }

            // check extender id
            if (ids.containsKey(extenderData.getId())) {
                refExtData = ids.get(extenderData.getId());
                String text = Bundle.Validator_extender_id_err(String.valueOf(extenderData.getId()), extenderData.getName(), String.valueOf(refExtData.getId()), refExtData.getName());
                String desc = Bundle.Validator_extender_id_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, Type.ERROR);
                valid = false;
            } else {
                ids.put(extenderData.getId(), extenderData);
            }

            // check extender name
            if (names.containsKey(extenderData.getName())) {
                refExtData = names.get(extenderData.getName());
                String text = Bundle.Validator_extender_name_err(String.valueOf(extenderData.getId()), extenderData.getName(), String.valueOf(refExtData.getId()), refExtData.getName());
                String desc = Bundle.Validator_extender_name_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, Type.WARNING);
                valid = false;
            } else {
                names.put(extenderData.getName(), extenderData);
            }

            // check extender assign
            if (extenderData.getCpuCon() == 0) {
                // A getCpuCon value of 0 is reported as an assignment warning. Con, custom con and
                // USB con types get the console description; every other type gets the CPU
                // description.
                String text = Bundle.Validator_extender_assign_err(String.valueOf(extenderData.getId()), extenderData.getName());
                String desc;
                if (extenderData.isConType() || extenderData.isCustConType() || extenderData.isUsbConType()) {
                    desc = Bundle.Validator_extender_con_assign_desc();
                } else {
                    desc = Bundle.Validator_extender_cpu_assign_desc();
                }
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, Type.WARNING);
                valid = false;
            }

            // check extender uni/combi
            if (extenderData.isUniCombiType()) {
                // This warning leaves valid unchanged, so the OK line can still follow.
                String text = Bundle.Validator_extender_uni_err(String.valueOf(extenderData.getId()), extenderData.getName(), extenderData.getPort());
                String desc = Bundle.Validator_extender_uni_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, Type.WARNING);
            }

            //check port
            if (extenderData.getPort() == 0 && extenderData.getRdPort() == 0) {
                // An extender with both ports zero is only counted; it is not compared with other
                // extenders and does not record a port.
                zeroPortCounter++;
                valid = false;
            } else if (portNumber.containsKey(extenderData.getPort())) {
                refExtData = portNumber.get(extenderData.getPort());
                // Chooses which of the reference extender's ports to show: its main port if that
                // equals this extender's main port, otherwise its rd port.
                int refPort = (refExtData.getPort() == extenderData.getPort()) ? refExtData.getPort() : refExtData.getRdPort();
                String text = Bundle.Validator_extender_port_err(String.valueOf(extenderData.getId()), extenderData.getName(), extenderData.getPort(), String.valueOf(refExtData.getId()), refExtData.getName(), refPort);
                String desc = Bundle.Validator_extender_port_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, Type.ERROR);
                valid = false;
            } else if (portNumber.containsKey(extenderData.getRdPort())) {
                refExtData = portNumber.get(extenderData.getRdPort());
                int refPort = (refExtData.getPort() == extenderData.getPort()) ? refExtData.getPort() : refExtData.getRdPort();
                String text = Bundle.Validator_extender_port_err(String.valueOf(extenderData.getId()), extenderData.getName(), extenderData.getRdPort(), String.valueOf(refExtData.getId()), refExtData.getName(), refPort);
                String desc = Bundle.Validator_extender_port_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, Type.ERROR);
                valid = false;
            } else {
                // Only one port per extender is recorded: getPort when non-zero, otherwise
                // getRdPort. Example: extender A with port 5 records 5, and a later extender B
                // with port 5 is reported against A.
                if (extenderData.getPort() != 0) {
                    portNumber.put(extenderData.getPort(), extenderData);
                } else if (extenderData.getRdPort() != 0) {
                    portNumber.put(extenderData.getRdPort(), extenderData);
                }
            }
        }

        // One summary warning carrying the count, instead of a line per extender.
        if (zeroPortCounter > 0) {
            messagePanel.addMessage(Bundle.Validator_extender(), Bundle.Validator_extender_port_zero_err(zeroPortCounter), Bundle.Validator_extender_port_zero_desc(), Type.WARNING);
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_extender(), "", "", Type.OK);
        }
    }

    /**
     * Warns for every user who has the admin right but not the FTP right, one line per user; users
     * are not filtered by any status.
     */
    private void validateUser(TeraConfigDataModel model) {

        boolean valid = true;

        for (UserData userData : model.getConfigData().getUserDatas()) {
            if (userData.hasRightAdmin() && !userData.hasRightFTP()) {
                messagePanel.addMessage(Bundle.Validator_user(), Bundle.Validator_user_ftp_err(userData.getName()), Bundle.Validator_user_ftp_desc(), Type.WARNING);
                valid = false;
            }
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_user(), "", "", Type.OK);
        }

    }

    /**
     * Collects system-level findings: device name, OSD timeout, auto logout, disconnect timeout,
     * debug log levels and the IO board flag. The device name problem is the only error here; all
     * the other findings are warnings.
     */
    private void validateBasicConfig(TeraConfigDataModel model) {

        boolean valid = true;

        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        int osdTimeOut = systemConfigData.getAccessData().getTimeoutDisplay();
        String device = systemConfigData.getSystemData().getDevice();

        // A name containing a space is rejected along with a missing one; "MATRIX 1" fails while
        // "MATRIX_1" passes.
        if (device == null || device.isEmpty() || device.contains(" ")) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_device_err(), Bundle.Validator_system_device_desc(), Type.ERROR);
            valid = false;
        }

        final int lowerThreshold = 10;
        // A timeout of 0 is not flagged, while 1 to 9 are; 5 warns and 10 does not.
        if (osdTimeOut > 0 && osdTimeOut < lowerThreshold) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_osdtimeout_err(osdTimeOut), Bundle.Validator_system_osdtimeout_desc(), Type.WARNING);
            valid = false;
        }

        int autoLogout = systemConfigData.getAccessData().getTimeoutLogout();
        // Only the exact value 999 warns, here and for the disconnect timeout below.
        if (autoLogout == 999) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_autologout_err(), Bundle.Validator_system_autologout_desc(), Type.WARNING);
            valid = false;
        }

        int cpuTimeOut = systemConfigData.getSwitchData().getTimeoutDisconnect();
        if (cpuTimeOut == 999) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_cputimeout_err(), Bundle.Validator_system_cputimeout_desc(), Type.WARNING);
            valid = false;
        }

        if (systemConfigData.isInternalLogLevelDebug()) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_trace_err(), Bundle.Validator_system_trace_desc(), Type.WARNING);
            valid = false;
        }
        
        boolean checkSyslog = true;
        // Only switch models can turn the syslog check off, which happens when they lack the
        // syslog license; other model types always check syslog.
        if (model instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel switchModel = (TeraSwitchDataModel) model;
            if (!switchModel.getLicenseData().hasLicenseSyslog()) {
                checkSyslog = false;
            }
        }
        // the second syslog data is only checked from config version 196609 on
        if (checkSyslog && 
                ( systemConfigData.getSyslogData().isSysLevelDebug()
                || model.getConfigMetaData().getVersion() >= 196609
                && systemConfigData.getSyslogData2().isSysLevelDebug())) {
            // && binds tighter than ||, so this fires when the first syslog is at debug level, or
            // when both the version condition and the second syslog's debug level hold.
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_syslog_err(), Bundle.Validator_system_syslog_desc(), Type.WARNING);
            valid = false;
        }

        if (systemConfigData.getSystemData().isInvalidIoBoard()) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_invalidioboard_err(), Bundle.Validator_system_invalidioboard_desc(), Type.WARNING);
            valid = false;
        }
        
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_system(), "", "", Type.OK);
        }
    }

    /**
     * Runs only when the matrix grid is enabled. For each active matrix it walks that matrix's
     * ports and warns when no grid-line port exists or when grid lines cross. Afterwards one INFO
     * line reports how many grid lines have output on either end. It never adds an OK line.
     */
    private void validateGridLines(TeraSwitchDataModel model) {

        if (model.getConfigData().getSystemConfigData().isMatrixGridEnabled()) {


            Map<MatrixData, Integer> matrixPortMap = new HashMap<>();
            PortData portData;
            MatrixData matrixData, matrixDataOfLastPort;
            boolean hasGridLine, channel1Used, channel2Used;
            int firstConnectedPort, connectedPort;
            for (Iterator<MatrixData> iterator = model.getConfigDataManager().getActiveMatrices().iterator(); iterator.hasNext();) {
                matrixData = iterator.next();

                hasGridLine = false;
                firstConnectedPort = -1;
                // matrixPortMap records, per target matrix, the far-end port of the last grid line
                // seen. It starts with -1 for the current matrix and is cleared after each matrix,
                // so only crossings among lines from the same source matrix are found.
                matrixPortMap.put(matrixData, -1);

                // search for at least one used grid line
                for (int i = matrixData.getFirstPort() - 1; i < matrixData.getLastPort(); ++i) {
                    // Port numbers are one-based and the index is zero-based, so a matrix with
                    // ports 1 to 16 visits indices 0 to 15.
                    portData = model.getConfigData().getPortData(i);

                    if (portData.isStatusMatrix()) {

                        // Any port with matrix status counts as a grid line for this matrix.
                        // getType holds the one-based number of the far-end port. Comparing it
                        // with the zero-based OId handles each line only from its lower end: OId 4
                        // linked to port 20 is handled, while OId 19 linked to port 5 is skipped.
                        hasGridLine = true;

                        // check grid line crossing
                        if (portData.getOId() <= portData.getType()) {

                            // search matrix of last port
                            matrixDataOfLastPort = null;
                            // Finds the active matrix whose port range contains the far end; when
                            // none does it stays null, and null is still a valid HashMap key.
                            for (MatrixData md : model.getConfigDataManager().getActiveMatrices()) {
                                if (md.getFirstPort() <= portData.getType() && portData.getType() <= md.getLastPort()) {
                                    matrixDataOfLastPort = md;
                                    break;
                                }
                            }

                            // Ports are walked in ascending order, so far ends in the same matrix
                            // must ascend as well. Example: port 3 to 40 followed by port 4 to 35
                            // records 40 first, and 40 > 35 reports a crossing. Nothing breaks out
                            // of the loop, so each crossing adds its own warning.
                            if (matrixPortMap.get(matrixDataOfLastPort) != null && matrixPortMap.get(matrixDataOfLastPort) > portData.getType()) {
                                messagePanel.addMessage(Bundle.Validator_gridlines(), Bundle.Validator_gridlines_cross_err(), Bundle.Validator_gridlines_cross_desc(), Type.WARNING);
                            }

                            matrixPortMap.put(matrixDataOfLastPort, portData.getType());
                            if (firstConnectedPort == -1) {
                                firstConnectedPort = matrixPortMap.get(matrixDataOfLastPort);
                            }
                        }
                    }
                }

                // Cleared so the next matrix starts without entries from this one.
                matrixPortMap.clear();

                if (!hasGridLine) {
                    messagePanel.addMessage(Bundle.Validator_gridlines(), Bundle.Validator_gridlines_no_err(matrixData.getDevice()), Bundle.Validator_gridlines_no_desc(), Type.WARNING);
                }

            }

            // A second pass over all ports counts each grid line once, from its lower end, and
            // counts it as free when neither end has an output greater than zero.
            int gridLinesCount = 0;
            int gridLinesFreeCount = 0;
            for (Iterator<PortData> iterator = model.getConfigData().getPortDatas().iterator(); iterator.hasNext();) {
                portData = iterator.next();
                if (!portData.isStatusMatrix()) {
                    continue;
                }
                if (portData.getOId() <= portData.getType()) {
                    gridLinesCount++;
                    connectedPort = portData.getType();
                    channel1Used = portData.getOutput() > 0;
                    channel2Used = false;
                    // connectedPort is one-based, hence the minus one; if no far-end port is
                    // found, channel2Used stays false.
                    PortData connectedPortData = model.getConfigData().getPortData(connectedPort - 1);
                    if (connectedPortData != null) {
                        channel2Used = connectedPortData.getOutput() > 0;
                    }
                    if (!channel1Used && !channel2Used) {
                        gridLinesFreeCount++;
                    }
                }

            }
            // Example: 4 grid lines with 1 free give inUse 3 and the plural text, while inUse 1
            // uses the singular text. No line is added when there are no grid lines.
            if (gridLinesCount > 0) {
                int inUse = gridLinesCount - gridLinesFreeCount;
                String text;
                if (inUse == 1) {
                    text = Bundle.Validator_gridlines_used_single_info(inUse, gridLinesCount);
                } else {
                    text = Bundle.Validator_gridlines_used_info(inUse, gridLinesCount);
                }
                messagePanel.addMessage(Bundle.Validator_gridlines(), text, "", Type.INFO);
            }

        }

    }
    
    /**
     * Called when the DisconnectFeature lookup result changes. With a dialog present, it hides the
     * dialog when the feature is gone or when the TabPanel in the WindowManager lookup is not lm,
     * and shows it again when it is. When dlg is null nothing happens.
     */
    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (dlg != null) {
            if (lm.getLookup().lookup(DisconnectFeature.class) == null) {
                dlg.setVisible(false);
            } else if (!((tabPanel).equals(lm))) {
                dlg.setVisible(false);
            } else if ((tabPanel).equals(lm)) {
                dlg.setVisible(true);
            } 
        }
    }
}
