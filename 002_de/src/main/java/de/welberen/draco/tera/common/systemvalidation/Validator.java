/*
 * Runs a series of configuration and status checks over the data model held in the supplied lookup
 * and writes the results into one shared MessagePanel, which is shown in a modeless dialog.
 * validate() asks for confirmation, builds the dialog and posts the checks to a background
 * RequestProcessor task. That task clears the panel and calls the check methods in a fixed order,
 * and each check appends titled INFO, WARNING, ERROR or OK messages. Links made by createHyperlink
 * carry a class name and an id, and the text pane's listener parses them back to open the matching
 * definition panel. The class also listens for DisconnectFeature changes in the lookup so it can
 * hide or show an open dialog.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.MessagePanel;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

/**
 * General system validator.
 */
public class Validator implements LookupListener {

    /**
     * Exceptions the checks catch go to this logger, not to the panel. These are busy or config
     * exceptions and unparseable firmware names, so such a failure only makes a check report less.
     */
    public static final System.Logger LOG = System.getLogger(Validator.class.getName());
    /**
     * Lowest OS version that supports the dual interface. validateBasicConfig compares it as a
     * plain String with the module's OS firmware version, so "01.06" sorts below it and produces
     * the error, while "01.07" and "01.08" pass.
     */
    public static final String MATLOS_DUAL_INTERFACE_SUPPORT_VERSION_1_7 = "01.07";

    public enum MessageType {

        EXTMSD, EXTIMSD, OK
    }
    /**
     * Accepts dot-separated labels. The first label must start with a letter and later labels may
     * start with a letter or digit. Every label ends with a letter or digit, and hyphens and
     * underscores may only appear inside a label. "sw-1.site2" and "a" match; "1sw", "sw-" and
     * "sw..a" do not.
     */
    private static final Pattern DEVICE_PATTERN = Pattern.compile("^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$");
    /**
     * For switch models this runs first in each pass and writes straight into messagePanel through
     * the observer set in the constructor.
     */
    private final FirmwareValidator firmwareValidator;
    /**
     * A single panel reused by every run. Each run clears it first, so the dialog only shows the
     * latest results.
     */
    private final MessagePanel messagePanel;
    /**
     * Data models and DisconnectFeature are looked up here each time they are needed rather than
     * at construction, so a run uses whatever model the lookup holds at that moment.
     */
    private final LookupModifiable lm;
    /**
     * The dialog currently open, or null. validate sets it, and the window listener resets it to
     * null on close. A hidden but unclosed dialog stays referenced, so resultChanged can show it
     * again.
     */
    private BaseDialog dlg;
    /**
     * Kept in a field because a NetBeans Lookup.Result that is no longer referenced can be
     * garbage-collected and then stops notifying its listeners.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;

    /**
     * Builds the text pane and message panel once, connects firmwareValidator to the panel and
     * subscribes to DisconnectFeature changes; no check runs until validate is called.
     */
    public Validator(LookupModifiable lm) {
        this.lm = lm;
        // create text pane
        JTextPane textPane = new JTextPane();
        textPane.setFocusable(false);
        // Reverses createHyperlink: the href "fully.qualified.ClassName=id" is split back into
        // class name and id, and the object is looked up by that id.
        textPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // The switch model is taken from the lookup at click time, so a link resolves
                // against whatever model is present when it is clicked.
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                String keyValue = e.getDescription();
                // Exactly two parts are required. For "...ExtenderData=17", className becomes the
                // ExtenderData class name and id becomes "17". An href with no "=" or with several
                // leaves both null, so no branch matches and the click does nothing.
                String[] pair = keyValue.split("=");
                String className = null;
                String id = null;
                if (pair.length == 2) {
                    className = pair[0];
                    id = pair[1];
                }
                // Each branch compares against the runtime class name that createHyperlink wrote,
                // then parses the id and asks the config data manager for that object before
                // opening its definition panel.
                if (ExtenderData.class.getName().equals(className) && id != null && !id.isEmpty()) {
                    ExtenderData extenderData = model.getConfigDataManager().getExtenderDataById(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", extenderData);
                } else if (CpuData.class.getName().equals(className) && id != null && !id.isEmpty()) {
                    CpuData cpuData = model.getConfigDataManager().getCpuData4ID(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_CPU", cpuData);
                } else if (ConsoleData.class.getName().equals(className) && id != null && !id.isEmpty()) {
                    ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", consoleData);
                } else if (UserData.class.getName().equals(className) && id != null && !id.isEmpty()) {
                    UserData userData = model.getConfigDataManager().getUserData(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_USER", userData);
                }
            }
        });
        // The panel wraps the pane, and its preferred size decides the dialog size when validate
        // packs it.
        messagePanel = new MessagePanel(textPane);
        messagePanel.setPreferredSize(new Dimension(850, 600));
        messagePanel.setFocusable(false);
        firmwareValidator = new FirmwareValidator(lm); // the FirmwareValidator got the MessagePanel as observer so that it can directly add messages
        firmwareValidator.setObserver(messagePanel); // inject before calling validate
        // With this listener registered, resultChanged runs whenever DisconnectFeature instances
        // are added to or removed from lm's lookup.
        lookupResult = lm.getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
    }

    /**
     * HTML-code to display a hyperlink for an object with a unique ID by implementing the interface. The link value is used for the events and contains its full system qualified name and the ID.
     *
     * @param object an object with a unique ID
     * @return the generated link.
     */
    private String createHyperlink(IDable object) {
        // For a CpuData with id 5 this yields <a color='blue' href='<class name>=5'><u>5</u></a>.
        // The visible text is the id, and the href is what the pane's listener splits at "=".
        return String.format("<a color='blue' href='%s=%s'><u>%s</u></a>", object.getClass().getName(), object.getId(), object.getId());
    }

    /**
     * The visible text is the user's name and the href holds getOId. Java picks this overload at
     * compile time whenever the argument's static type is UserData, which is how validateUser
     * calls it.
     */
    private String createHyperlink(UserData userData) {
        return String.format("<a color='blue' href='%s=%s'><u>%s</u></a>", userData.getClass().getName(), userData.getOId(), userData.getName());
    }

    /**
     * asks for confirmation and runs all validations in a modeless dialog
     */
    public void validate() {
        // When a dialog is already showing, it is brought forward and no new run starts, so a
        // visible report is not cleared under the user. A dialog hidden by resultChanged fails
        // isVisible, so it does not block a new one here.
        if (dlg != null && dlg.isVisible()) {
            dlg.toFront();
            return;
        }
        // Any answer other than YES, including closing the confirmation, returns without building
        // a dialog or running a check.
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.Validator_validate_message(), Bundle.Validator_validate_title(), OptionPane.YES_NO_OPTION, OptionPane.INFORMATION_MESSAGE);
        if (state == OptionPane.YES_OPTION) {
            // TeraConfigDataModel is the base type used by every check. Switch-only checks later
            // test for TeraSwitchDataModel before casting.
            TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            String deviceName = configDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            String title;
            // With a device name such as "sw1" the title becomes "<validator title> - sw1"; an
            // empty or null name leaves only the plain title.
            if (deviceName != null && !deviceName.isEmpty()) {
                title = String.format("%s - %s", Bundle.Validator_title(), deviceName);
            } else {
                title = Bundle.Validator_title();
            }
            // MODELESS lets the main window stay usable, so panels opened from the report's links
            // can be worked on while the report stays open.
            dlg = BaseDialog.create(
                    title,
                    Dialog.ModalityType.MODELESS, messagePanel, BaseDialog.Option.CLOSE);
            dlg.setDefaultButton(BaseDialog.Option.CLOSE);
            // Clearing dlg on close lets the next validate build a fresh dialog instead of calling
            // toFront on a closed one.
            dlg.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    dlg = null;
                }
            });
            dlg.pack();
            // The task keeps its own final reference because the field may be set to null by
            // windowClosed while the background checks are still running.
            final BaseDialog dialog = dlg;
            // Checks run on the default RequestProcessor thread, not the event thread. setVisible
            // below returns at once, so the dialog is shown while the task fills the panel.
            RequestProcessor.getDefault().post(() -> {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Clearing must come before the title and checks; otherwise messages from the
                // previous run would stay above the new ones.
                messagePanel.clearMessages();
                messagePanel.addMainTitle(Bundle.Validator_title());
                messagePanel.addInfoMessage(Bundle.Validator_description());
                if (configDataModel instanceof TeraSwitchDataModel) {
                    firmwareValidator.validate((TeraSwitchDataModel) configDataModel);
                }
                // SNMP-type configurations skip the macro, multi-screen, port, grid, extender and
                // device checks. Status, basic configuration and user checks always run.
                if (!configDataModel.getConfigMetaData().isSnmpVersion()) {
                    validateMacros(configDataModel);
                }
                // The checks share nothing but messagePanel, so this call order only sets the
                // order of sections in the report.
                validateStatus(configDataModel);
                validateBasicConfig(configDataModel);

                if (configDataModel instanceof TeraSwitchDataModel) {
                    TeraSwitchDataModel switchDataModel = (TeraSwitchDataModel) configDataModel;
                    if (!switchDataModel.getConfigMetaData().isSnmpVersion()) {
                        validateMultiScreenControl(switchDataModel);
                        validatePorts(switchDataModel);
                        validateGrid(switchDataModel);
                        validateGridLines(switchDataModel);
                    }
                }
                if (!configDataModel.getConfigMetaData().isSnmpVersion()) {
                    validateExtender(configDataModel);
                    validateDevices(configDataModel);
                }
                validateUser(configDataModel);

                // The wait cursor set at the start of the task is replaced once the last check has
                // added its messages.
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            });
            dlg.setVisible(true);
        }
    }

    /**
     * Counts function-key entries whose key is not 0 and compares that count with the capacity
     * from the meta data. For example, 64 of 64 is a WARNING and 10 of 64 is INFO. This section
     * never reports OK or ERROR.
     */
    private void validateMacros(TeraConfigDataModel model) {
        int maxMacroCount = model.getConfigMetaData().getFunctionKeyCount();
        Iterable<FunctionKeyData> datas = model.getConfigData().getFunctionKeyDatas();

        int activeMacros = 0;
        for (FunctionKeyData data : datas) {
            if (0 != data.getKey()) {
                activeMacros++;
            }
        }

        messagePanel.addMessage(Bundle.Validator_macros(), Bundle.Validator_macros_info(String.valueOf(activeMacros), String.valueOf(maxMacroCount)), "", activeMacros == maxMacroCount ? MessagePanel.Type.WARNING : MessagePanel.Type.INFO);
    }

    /**
     * Adds nothing at all, not even OK, unless at least one console has multi-screen control
     * active. Otherwise it checks board firmware, extender firmware and control-group screens and
     * reports OK only if none of them failed.
     */
    private void validateMultiScreenControl(TeraSwitchDataModel model) {
        boolean multiScreenControlActivated = false;
        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            if (consoleData.isStatusMscActive()) {
                multiScreenControlActivated = true;
                break;
            }
        }

        if (multiScreenControlActivated) {
            // availability has to be checked on:
            // - individual versions of board and extender firmware
            // - MSC on screens/console
            // - power-USB on extender on console
            boolean valid = true;
            // Both maps are keyed by a module location string and hold firmware records; only
            // records whose isInitialized is true are looked at.
            Map<String, ModuleFirmwareData> matrixFirmware = model.getFirmwareData().getMatrixFileFirmware();
            Map<String, ModuleFirmwareData> extenderFirmware = model.getFirmwareData().getExtenderFileFirmware();

            // board
            LocalDate osdRefDate = LocalDate.of(2013, 1, 31);
            // HDCON extender
            LocalDate extConRefDate = LocalDate.of(2013, 2, 4);
            // HDCPU extender
            LocalDate extCpuRefDate = LocalDate.of(2013, 1, 24);
            // HID extender
            LocalDate hidRefDate = LocalDate.of(2013, 2, 25);

            // Only extender firmware keys of this shape are checked: a slot below 300, then '_', a
            // digit from 1 to 8, '_', and a digit from 1 to 5 (the pattern of FirmwareValidator).
            // "12_3_1" and "3_1_1" match; "1_9_1" and "1_3_6" do not.
            Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");

            // Only board entries whose key contains "_9_" are checked. A missing date or one
            // before osdRefDate gives one error and ends the loop. isAfter is strict, so a date
            // equal to the reference passes.
            for (Map.Entry<String, ModuleFirmwareData> entry : matrixFirmware.entrySet()) {
                ModuleFirmwareData mfd = entry.getValue();
                if (!mfd.isInitialized()) {
                    continue;
                }
                if (entry.getKey().contains("_9_")
                        && (mfd.getDate() == null || osdRefDate.isAfter(mfd.getDate()))) {
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_osd_err(), Bundle.Validator_msc_firmware_osd_desc(), MessagePanel.Type.ERROR);
                    valid = false;
                    break;

                }
            }

            // Only keys matching p with one of the four listed extender update names are checked.
            // The HCON and HCPU types use hidRefDate, CON uses extConRefDate and CPU uses
            // extCpuRefDate. The first failing entry adds one error and breaks, so this loop
            // reports at most one extender firmware error.
            for (Map.Entry<String, ModuleFirmwareData> entry : extenderFirmware.entrySet()) {
                ModuleFirmwareData mdf = entry.getValue();
                if (!mdf.isInitialized()) {
                    continue;
                }
                String key = entry.getKey();
                Matcher m = p.matcher(key);
                if (!m.matches() || (!UpdType.EXT_EXT_HCON.getDisplayName().equals(mdf.getName())
                        && !UpdType.EXT_EXT_HCPU.getDisplayName().equals(mdf.getName())
                        && !UpdType.EXT_EXT_CON.getDisplayName().equals(mdf.getName())
                        && !UpdType.EXT_EXT_CPU.getDisplayName().equals(mdf.getName()))) {
                    continue;
                }
                // A missing date fails for any of the four types before any type-specific date is
                // compared.
                if (mdf.getDate() == null) {
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), MessagePanel.Type.ERROR);
                    valid = false;
                    break;
                } else if (UpdType.EXT_EXT_HCON.getDisplayName().equals(mdf.getName()) && hidRefDate.isAfter(mdf.getDate())) {
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), MessagePanel.Type.ERROR);
                    valid = false;
                    break;
                } else if (UpdType.EXT_EXT_HCPU.getDisplayName().equals(mdf.getName()) && hidRefDate.isAfter(mdf.getDate())) {
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), MessagePanel.Type.ERROR);
                    valid = false;
                    break;
                } else if (UpdType.EXT_EXT_CON.getDisplayName().equals(mdf.getName()) && extConRefDate.isAfter(mdf.getDate())) {
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), MessagePanel.Type.ERROR);
                    valid = false;
                    break;
                } else if (UpdType.EXT_EXT_CPU.getDisplayName().equals(mdf.getName()) && extCpuRefDate.isAfter(mdf.getDate())) {
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_firmware_err(), Bundle.Validator_msc_firmware_desc(), MessagePanel.Type.ERROR);
                    valid = false;
                    break;
                }
            }
            // For each available control group, the enabled and control flags are ORed over all
            // its screens, and each screen that has a display also gets the redundant-link check.
            for (ControlGroupData cgp : model.getConfigDataManager().getAvailableControlGroupData()) {
                boolean isEnabled = false;
                boolean isControl = false;
                for (MscScreenData msc : cgp.getMscScreenDatas()) {
                    isEnabled |= msc.isEnabled();
                    isControl |= msc.isControl();
                    // add code for msc redundant link
                    boolean redundantValid = true;
                    ConsoleData display = msc.getDisplay();
                    if (display != null) {
                        // validateMscRedundantLinks adds its own message. Several screens sharing
                        // one display each call it, so the same group and console can be reported
                        // more than once.
                        redundantValid &= validateMscRedundantLinks(cgp, display);
                    }
                    // The AND keeps valid false once any screen's redundant-link check has failed.
                    valid &= redundantValid;
                }

                // Because the flags are aggregated, one enabled screen plus a different screen
                // marked as control passes. A group whose screens include an enabled one but no
                // control screen gets an error naming the group.
                if (isEnabled && !isControl) {
                    messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_config_err(cgp.getName()), Bundle.Validator_msc_config_desc(), MessagePanel.Type.ERROR);
                    valid = false;
                }
            }
            // OK appears only when the board, extender and control-group parts all passed.
            if (valid) {
                messagePanel.addMessage(Bundle.Validator_msc(), "", "", MessagePanel.Type.OK);
            }
        }
    }

    /**
     * Looks only at the extender in slot 0 of the console. It returns false and adds an error
     * naming the group when that extender reports a multi-control error; a null extender counts as
     * valid.
     */
    private boolean validateMscRedundantLinks(ControlGroupData cgp, ConsoleData consoleData) {
        // get extender data of redundant link
        boolean valid = true;
        ExtenderData extenderData = consoleData.getExtenderData(0);
        if (extenderData != null) {
            if (extenderData.isStatusMultiControlError()) {
                messagePanel.addMessage(Bundle.Validator_msc(), Bundle.Validator_msc_redundant_err(cgp.getName()), Bundle.Validator_msc_redundant_desc(), MessagePanel.Type.ERROR);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * A port fails when its error status is set, or when it is connected but lacks the extender
     * id, lacks the host id or has type 0. Each failing port gives its own error and suppresses
     * OK.
     */
    private void validatePorts(TeraSwitchDataModel model) {
        boolean valid = true;
        Collection<PortData> portDatas = model.getConfigDataManager().getAvailablePorts();
        for (PortData portData : portDatas) {
            if (portData.isStatusError() || (portData.isStatusConnected()
                    && (!portData.isStatusWithExtenderId()
                            || !portData.isStatusWithHostId()
                            || portData.getType() == 0))) {
                // The reported number is getOId()+1, so the port with OId 0 is shown as port 1.
                messagePanel.addMessage(Bundle.Validator_ports(), Bundle.Validator_ports_invalid_err(String.valueOf(portData.getOId() + 1)), Bundle.Validator_ports_invalid_desc(), MessagePanel.Type.ERROR);
                valid = false;
            }
        }
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_ports(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Checks active CPUs and then active consoles, each section with its own valid flag and OK
     * message. Ids must be unique, names should be unique, real devices need assigned extenders,
     * and fix-port extenders must sit at one common slot index.
     */
    private void validateDevices(TeraConfigDataModel model) {
        boolean valid = true;
        Map<Integer, CpuData> cpuIds = new HashMap<>();
        Map<String, CpuData> cpuNames = new HashMap<>();
        // Holds the first slot index (0 to 7) where any CPU, scanned before any console, has a
        // transparent fix-port extender, or -1 if none has one. If CPU A has one at index 2 and
        // console B at index 0, the level is 2 and B's extender is later reported as level 1.
        int fixedPortExtenderLevel = -1;
        // preprocess fixed port extender
        for (CpuData cpuData : model.getConfigData().getCpuDatas()) {
            // The scan goes on after a match, but the < 0 test keeps only the first index found.
            for (int i = 0; i < 8; i++) {
                ExtenderData extenderData = cpuData.getExtenderData(i);
                if (extenderData != null
                        && extenderData.isStatusTransparentFixPort()
                        && fixedPortExtenderLevel < 0) {
                    fixedPortExtenderLevel = i;
                }
            }
        }
        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            for (int i = 0; i < 8; i++) {
                ExtenderData extenderData = consoleData.getExtenderData(i);
                if (extenderData != null
                        && extenderData.isStatusTransparentFixPort()
                        && fixedPortExtenderLevel < 0) {
                    fixedPortExtenderLevel = i;
                }
            }
        }
        // The count comes from the active-CPU list and is reported as INFO; it does not affect
        // valid.
        int cpuCount = model.getConfigDataManager().getActiveCpus().size();
        messagePanel.addMessage(Bundle.Validator_device_cpu(), Bundle.Validator_device_cpu_count(cpuCount), "", MessagePanel.Type.INFO);
        for (CpuData cpuData : model.getConfigData().getCpuDatas()) {
            if (!cpuData.isStatusActive()) {
                continue;
            }
            // Geräte-IDs müssen unique sein
            if (cpuIds.containsKey(cpuData.getId())) {
                CpuData refCpuData = cpuIds.get(cpuData.getId());
                String text = Bundle.Validator_device_cpu_id_err(
                        createHyperlink(cpuData), cpuData.getName(),
                        createHyperlink(refCpuData), refCpuData.getName());
                String desc = Bundle.Validator_device_cpu_id_desc();
                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.ERROR);
                valid = false;
            } else {
                cpuIds.put(cpuData.getId(), cpuData);
            }
            // Geräte-Namen müssen unique sein
            if (cpuNames.containsKey(cpuData.getName())) {
                CpuData refCpuData = cpuNames.get(cpuData.getName());
                String text = Bundle.Validator_device_cpu_name_err(
                        createHyperlink(cpuData), cpuData.getName(),
                        createHyperlink(refCpuData), refCpuData.getName());
                String desc = Bundle.Validator_device_cpu_name_desc();
                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.WARNING);
                valid = false;
            } else {
                cpuNames.put(cpuData.getName(), cpuData);
            }
            // Only real CPUs that are neither groups nor sessions need assigned extenders. With
            // none assigned they get a warning and the slot checks are skipped.
            if (cpuData.isReal() && !cpuData.isGroup() && !cpuData.isSession()) {
                Collection<ExtenderData> extenderDatas = cpuData.getExtenderDatas();
                if (extenderDatas.isEmpty()) {
                    String text = Bundle.Validator_device_cpu_assign_err(
                            createHyperlink(cpuData), cpuData.getName());
                    String desc = Bundle.Validator_device_cpu_assign_desc();
                    messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.WARNING);
                    valid = false;
                } else {
                    for (int i = 0; i < 8; i++) {
                        ExtenderData extenderData = cpuData.getExtenderData(i);
                        if (extenderData != null
                                && extenderData.isStatusTransparentFixPort()) {
                            if (!extenderData.isCpuType()
                                    && !extenderData.isUsbCpuType()
                                    && !extenderData.isCustCpuType()
                                    && !extenderData.isUniCpuType()) {
                                String text = Bundle.Validator_device_cpu_type_err(
                                        createHyperlink(cpuData), cpuData.getName(),
                                        String.valueOf(extenderData.getId()), extenderData.getName());
                                String desc = Bundle.Validator_device_cpu_type_desc();
                                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.ERROR);
                            }
                            // The slot is shown 1-based. If fixedPortExtenderLevel is 0, a
                            // fix-port extender in slot index 1 is reported as level 2.
                            if (fixedPortExtenderLevel != i) {
                                String text = Bundle.Validator_device_cpu_level_err(
                                        createHyperlink(cpuData), cpuData.getName(),
                                        String.valueOf(extenderData.getId()), extenderData.getName(), i + 1);
                                String desc = Bundle.Validator_device_cpu_level_desc();
                                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.WARNING);
                                valid = false;
                            }
                        }
                    }
                }
            }
            // verify the connected IP-CPU to the extender data
            if (cpuData.isRemote()) {
                if (!validateIpCpu(model, cpuData)) {
                    valid = false;
                }
            } else if (cpuData.isSession() && cpuData.getSessionConfigData() == null) {
                String text = Bundle.Validator_ipsession_config_assign_err(
                        createHyperlink(cpuData), cpuData.getName());
                String desc = Bundle.Validator_ipsession_config_assign_desc();
                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.WARNING);
                valid = false;
            }
        }
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_device_cpu(), "", "", MessagePanel.Type.OK);
        }
        // Resets the flag so console results decide the console OK message on their own,
        // regardless of the CPU section.
        valid = true;
        Map<Integer, ConsoleData> conIds = new HashMap<>();
        Map<String, ConsoleData> conNames = new HashMap<>();
        int conCount = model.getConfigDataManager().getActiveConsoles().size();
        messagePanel.addMessage(Bundle.Validator_device_con(), Bundle.Validator_device_con_count(conCount), "", MessagePanel.Type.INFO);
        for (ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            if (!consoleData.isStatusActive()) {
                continue;
            }
            // Geräte-IDs müssen unique sein
            if (conIds.containsKey(consoleData.getId())) {
                ConsoleData refConData = conIds.get(consoleData.getId());
                String text = Bundle.Validator_device_con_id_err(
                        createHyperlink(consoleData), consoleData.getName(),
                        createHyperlink(refConData), refConData.getName());
                String desc = Bundle.Validator_device_con_id_desc();
                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, MessagePanel.Type.ERROR);
                valid = false;
            } else {
                conIds.put(consoleData.getId(), consoleData);
            }
            if (conNames.containsKey(consoleData.getName())) {
                ConsoleData refConData = conNames.get(consoleData.getName());
                String text = Bundle.Validator_device_con_name_err(
                        createHyperlink(consoleData), consoleData.getName(),
                        createHyperlink(refConData), refConData.getName());
                String desc = Bundle.Validator_device_con_name_desc();
                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, MessagePanel.Type.WARNING);
                valid = false;
            } else {
                conNames.put(consoleData.getName(), consoleData);
            }
            // Unlike CPUs, every real console is checked for assigned extenders, with no exclusion
            // for groups or sessions.
            if (consoleData.isReal()) {
                Collection<ExtenderData> extenderDatas = consoleData.getExtenderDatas();
                if (extenderDatas.isEmpty()) {
                    String text = Bundle.Validator_device_con_assign_err(
                            createHyperlink(consoleData), consoleData.getName());
                    String desc = Bundle.Validator_device_con_assign_desc();
                    messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, MessagePanel.Type.WARNING);
                    valid = false;
                } else {
                    // Überprüfung ob alle angesteckten Extender Device-Extender sind
                    for (int i = 0; i < 8; i++) {
                        ExtenderData extenderData = consoleData.getExtenderData(i);
                        if (extenderData != null
                                && extenderData.isStatusTransparentFixPort()) {
                            if (!extenderData.isConType()
                                    && !extenderData.isUsbConType()
                                    && !extenderData.isCustConType()
                                    && !extenderData.isUniConType()) {
                                String text = Bundle.Validator_device_con_type_err(
                                        createHyperlink(consoleData), consoleData.getName(),
                                        String.valueOf(extenderData.getId()), extenderData.getName());
                                String desc = Bundle.Validator_device_con_type_desc();
                                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.ERROR);
                            }
                            if (fixedPortExtenderLevel != i) {
                                String text = Bundle.Validator_device_con_level_err(
                                        createHyperlink(consoleData), consoleData.getName(),
                                        String.valueOf(extenderData.getId()), extenderData.getName(), i + 1);
                                String desc = Bundle.Validator_device_con_level_desc();
                                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, MessagePanel.Type.WARNING);
                                valid = false;
                            }
                        }
                    }
                }
            }
        }
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_device_con(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Gathers session configs for a remote CPU: its own config if it has one, otherwise the
     * configs of active session CPUs that point to it. It warns when neither exists. For switch
     * models it then checks session user-name length against older extender firmware. The result
     * is false if any message was added.
     */
    private boolean validateIpCpu(TeraConfigDataModel model, CpuData cpuData) {
        boolean valid = true;
        List<RemoteData> sessions = new ArrayList<>();
        boolean configuredCpuSession = false;
        if (cpuData.getSessionConfigData() != null) {
            configuredCpuSession = true;
            sessions.add(cpuData.getSessionConfigData());
        } else {
            // look up the related IP-VIEW-Sessions (CPU)
            for (CpuData cpu : model.getConfigDataManager().getActiveCpus()) {
                // A session CPU pointing here counts as configured even when its own session
                // config is null; it only adds nothing to sessions, which can end the check early
                // below.
                if (cpu.isSession() && cpuData.equals(cpu.getSwitchCpuData())) {
                    configuredCpuSession = true;
                    if (cpu.getSessionConfigData() != null) {
                        sessions.add(cpu.getSessionConfigData());
                    }
                }
            }
        }
        if (!configuredCpuSession) {
            String text = Bundle.Validator_device_ipcpu_assign_err(
                    createHyperlink(cpuData), cpuData.getName());
            String desc = Bundle.Validator_device_ipcpu_assign_desc();
            messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.WARNING);
            valid = false;
        }
        // Without a switch model there is no firmware to read, and with no sessions there are no
        // names to check, so the method returns early.
        if (!(model instanceof TeraSwitchDataModel) || sessions.isEmpty()) {
            return valid;
        }
        // verify the length of the CPU session username (max 16 chars) if an extender with older firmware is connected to the CPU
        boolean checkUserNameSize = false;
        for (ExtenderData extenderData : cpuData.getExtenderDatas()) {
            try {
                // Each extender's firmware record is read through its two level values from the
                // switch model, preferring cached data.
                int level1 = Utilities.getLevel1((TeraSwitchDataModel) model, extenderData);
                int level2 = Utilities.getLevel2((TeraSwitchDataModel) model, extenderData);
                ModuleFirmwareData mfd = ((TeraSwitchDataModel) model).getFirmwareData().getEFirmware(level1, level2,
                        15, FirmwareData.CacheRule.PREFER_CACHE);
                if (mfd.isInitialized()) {
                    // verify if the firmware is supported
                    if (UpdType.EXT_IPCPU_APP.getDisplayName().equals(mfd.getName())) {
                        // String comparison, so "01.13.221207" sorts below the reference and turns
                        // on the name-length check, while the reference itself and anything above
                        // it do not. The first extender that needs the check ends the scan.
                        if ("01.13.221208".compareTo(mfd.getVersion()) > 0) {
                            checkUserNameSize = true;
                            break;
                        }
                    } else if (UpdType.EXT_IDCPU_APP.getDisplayName().equals(mfd.getName())) {
                        if ("01.05.221209".compareTo(mfd.getVersion()) > 0) {
                            checkUserNameSize = true;
                            break;
                        }
                    }
                }
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "", ex);
            }
        }
        if (checkUserNameSize) {
            for (RemoteData sessionData : sessions) {
                // Names over 16 characters fail, so a 17-character name gets an error while
                // exactly 16 passes. Each too-long session adds its own error naming the CPU.
                if (sessionData.getFullName().length() > 16) {
                    String text = Bundle.Validator_device_ipcpu_session_username_err(16, createHyperlink(cpuData), cpuData.getName());
                    String desc = Bundle.Validator_device_ipcpu_session_username_desc();
                    messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.ERROR);
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Checks active extenders for unique ids, unique names, assignment to a CPU or console,
     * Uni-Combi type and unique port numbers. Extenders with both ports at 0 are counted and
     * reported in one summary warning after the loop.
     */
    private void validateExtender(TeraConfigDataModel model) {
        Map<Integer, ExtenderData> ids = new HashMap<>();
        Map<String, ExtenderData> names = new HashMap<>();
        Map<Integer, ExtenderData> portNumber = new HashMap<>();
        boolean valid = true;
        int zeroPortCounter = 0;

        int count = model.getConfigDataManager().getActiveExtenders().size();

        messagePanel.addMessage(Bundle.Validator_extender(), Bundle.Validator_extender_count(count), "", MessagePanel.Type.INFO);
        for (ExtenderData extenderData : model.getConfigData().getExtenderDatas()) {
            if (!extenderData.isStatusActive()) {
                continue;
            }
            // Extender-IDs müssen unique sein
            if (ids.containsKey(extenderData.getId())) {
                ExtenderData refExtData = ids.get(extenderData.getId());
                String text = Bundle.Validator_extender_id_err(
                        createHyperlink(extenderData), extenderData.getName(),
                        createHyperlink(refExtData), refExtData.getName());
                String desc = Bundle.Validator_extender_id_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.ERROR);
                valid = false;
            } else {
                ids.put(extenderData.getId(), extenderData);
            }
            // Extender-Namen müssen unique sein
            if (names.containsKey(extenderData.getName())) {
                ExtenderData refExtData = names.get(extenderData.getName());
                String text = Bundle.Validator_extender_name_err(
                        createHyperlink(extenderData), extenderData.getName(),
                        createHyperlink(refExtData), refExtData.getName());
                String desc = Bundle.Validator_extender_name_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.WARNING);
                valid = false;
            } else {
                names.put(extenderData.getName(), extenderData);
            }
            // A getCpuCon of 0 means no assignment. The console wording is used for CON, CUST CON
            // and USB CON types and the CPU wording for every other type.
            if (extenderData.getCpuCon() == 0) {
                String text = Bundle.Validator_extender_assign_err(
                        createHyperlink(extenderData), extenderData.getName());
                // Funktionstyp der Card berücksichtigen
                String desc;
                if (extenderData.isConType()
                        || extenderData.isCustConType()
                        || extenderData.isUsbConType()) {
                    desc = Bundle.Validator_extender_con_assign_desc();
                } else {
                    desc = Bundle.Validator_extender_cpu_assign_desc();
                }
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.WARNING);
                valid = false;
            }
            if (extenderData.isUniCombiType()) {
                String text = Bundle.Validator_extender_uni_err(
                        createHyperlink(extenderData), extenderData.getName(), String.valueOf(extenderData.getPort()));
                String desc = Bundle.Validator_extender_uni_desc();
                // Uni-Combi-Extender werden nur als Warnung gemeldet
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.WARNING);
            }
            // An extender with both ports at 0 is counted, clears valid and skips the port checks.
            // Three such extenders produce one warning with the count 3.
            if (extenderData.getPort() == 0 && extenderData.getRdPort() == 0) {
                zeroPortCounter++;
                valid = false;
                continue;
            }
            // Extender Port1 muss unique sein
            if (portNumber.containsKey(extenderData.getPort())) {
                ExtenderData refExtData = portNumber.get(extenderData.getPort());
                // When the registered extender's first port equals this port, that number is
                // reported; otherwise its second port is.
                int refPort = refExtData.getPort() == extenderData.getPort() ? refExtData.getPort() : refExtData.getRdPort();
                String text = Bundle.Validator_extender_port_err(
                        createHyperlink(extenderData), extenderData.getName(), String.valueOf(extenderData.getPort()),
                        createHyperlink(refExtData), refExtData.getName(), String.valueOf(refPort));
                String desc = Bundle.Validator_extender_port_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.ERROR);
                valid = false;
                continue;
            }
            // Extender Port2 muss unique sein
            if (portNumber.containsKey(extenderData.getRdPort())) {
                ExtenderData refExtData = portNumber.get(extenderData.getRdPort());
                int refPort = refExtData.getPort() == extenderData.getPort() ? refExtData.getPort() : refExtData.getRdPort();
                String text = Bundle.Validator_extender_port_err(
                        createHyperlink(extenderData), extenderData.getName(), String.valueOf(extenderData.getRdPort()),
                        createHyperlink(refExtData), refExtData.getName(), String.valueOf(refPort));
                String desc = Bundle.Validator_extender_port_desc();
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.ERROR);
                valid = false;
                continue;
            }
            // Extender-Port1 vormerken, um später unique zu überprüfen
            if (extenderData.getPort() != 0) {
                portNumber.put(extenderData.getPort(), extenderData);
            } else if (extenderData.getRdPort() != 0) {
                // Extender-Port2 vormerken, um später unique zu überprüfen
                portNumber.put(extenderData.getRdPort(), extenderData);
            }
        }
        // One aggregated warning, issued after the loop so the full count is known.
        if (zeroPortCounter > 0) {
            messagePanel.addMessage(Bundle.Validator_extender(), Bundle.Validator_extender_port_zero_err(zeroPortCounter), Bundle.Validator_extender_port_zero_desc(), MessagePanel.Type.WARNING);
        }
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_extender(), "", "", MessagePanel.Type.OK);
        }

    }

    /**
     * Warns about admin users without the FTP right, only for configurations whose version is
     * below V0305. It reports active user and group counts as INFO and warns when more than one
     * user holds the SNMP right.
     */
    private void validateUser(TeraConfigDataModel model) {
        boolean valid = true;
        int snmpCount = 0;
        for (UserData userData : model.getConfigData().getUserDatas()) {
            // jedem Admin Benutzer sollte auch der FTP Rechte zugewiesen sein
            if (userData.hasRightAdmin()) {
                if (!userData.hasRightFTP()
                        &&   // nur bei älteren Versionen anzeigen
                        model.getConfigMetaData().getVersion() < Version.V0305) {
                    messagePanel.addMessage(Bundle.Validator_user(),
                            Bundle.Validator_user_ftp_err(createHyperlink(userData)),
                            Bundle.Validator_user_ftp_desc(), MessagePanel.Type.WARNING);
                    valid = false;
                }
            }
            if (userData.hasRightSNMP()) {
                snmpCount++;
            }
        }
        int usersCount = model.getConfigDataManager().getActiveUsers().size();
        messagePanel.addMessage(Bundle.Validator_user(), Bundle.Validator_device_users_count(usersCount), "", MessagePanel.Type.INFO);
        int userGroupsCount = model.getConfigDataManager().getActiveUserGroups().size();
        messagePanel.addMessage(Bundle.Validator_user(), Bundle.Validator_device_user_groups_count(userGroupsCount), "", MessagePanel.Type.INFO);
        // Zero or one SNMP user passes; two or more give a single warning rather than one per
        // user.
        if (snmpCount > 1) {
            messagePanel.addMessage(Bundle.Validator_user(), Bundle.Validator_user_snmp_err(), Bundle.Validator_user_snmp_desc(), MessagePanel.Type.WARNING);
            valid = false;
        }
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_user(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Only switch models are checked. A secondary CPU is reported as ERROR when the system
     * property productionAccess is "true", since Boolean.getBoolean reads a system property, and
     * as WARNING otherwise. Non-SNMP models also get the power-supply check.
     */
    private void validateStatus(TeraConfigDataModel model) {
        if (model instanceof TeraSwitchDataModel) {
            if (model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                if (Boolean.getBoolean("productionAccess")) {
                    messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_secondaryCpu_err(), Bundle.Validator_status_secondaryCpu_desc(), MessagePanel.Type.ERROR);
                } else {
                    messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_secondaryCpu_err(), Bundle.Validator_status_secondaryCpu_desc(), MessagePanel.Type.WARNING);
                }
            }

            if (!model.getConfigMetaData().isSnmpVersion()) {
                validatePsuStatus((TeraSwitchDataModel) model);
            }
        }
    }

    /**
     * For non-demo models, each active matrix with a usable address gets its own external model,
     * its serial read and a fresh status loaded before the power-supply check. The demo model only
     * checks the matrix whose device equals the configured device name, then stops.
     */
    private void validatePsuStatus(TeraSwitchDataModel model) {
        for (MatrixDefinitionData mdd : Utilities.getActiveMatrices(model)) {
            if (IpUtil.isDeactivated(mdd.getAddress())) {
                continue;
            }
            try {
                // The ignore list is read from the resource again for every matrix visited.
                ArrayList<String> ignoreSerialList = getIgnoreSerialList();
                if (!(model instanceof DemoSwitchDataModel)) {
                    TeraSwitchDataModel externalDataModel = Utilities.getExternalModel(model, mdd.getAddress(), false);

                    int serial = externalDataModel.getSerial(0, 1, mdd.getId());

                    // A serial of -1 skips the power-supply check for that matrix.
                    if (serial != -1) {
                        externalDataModel.reloadMatrixStatus();
                        ignoreSerial(externalDataModel, serial, ignoreSerialList, mdd);
                    }
                    // This continue jumps past the break below, so the non-demo path visits every
                    // matrix, while the demo path ends after its first matching matrix.
                    continue;
                } else {
                    String device = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                    if (!device.equals(mdd.getDevice())) {
                        continue;
                    }
                    int serial = model.getSerial(0, 1, mdd.getId());
                    ignoreSerial(model, serial, ignoreSerialList, mdd);
                }
                // the demo model only checks its own matrix
                break;
            } catch (BusyException | ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    /**
     * Reports power-supply problems for one matrix unless its serial is in the ignore list. For
     * the listed board versions a missing supply 1 or 2 is an ERROR. For supplies 1 to 4, one that
     * is present but not OK is a WARNING.
     */
    private void ignoreSerial(TeraSwitchDataModel model, int serial, ArrayList<String> ignoreSerials, MatrixDefinitionData mdd) {
        // The status comes from the model passed in. For external models this is the status just
        // reloaded by validatePsuStatus.
        int status = model.getMatrixStatusData().getStatus1();
        try {
            ModuleFirmwareData mfd = model.getFirmwareData()
                    .getMFirmware(
                            0,
                            0,
                            mdd.getId(),
                            TeraConstants.CpuType.NONE,
                            FirmwareData.CacheRule.NO_CACHE);
            if (mfd.isInitialized()) {
                if (mfd.getName() != null) {
                    TeraConstants.TeraVersion version = null;
                    try {
                        // An unknown firmware name makes valueOf throw. The name is logged and
                        // version stays null, and since the list does not contain null only the
                        // present-but-not-OK warnings can follow.
                        version = TeraConstants.TeraVersion.valueOf(mfd.getName());
                    } catch (IllegalArgumentException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                    // for these boards a missing power supply is reported as error
                    List<TeraConstants.TeraVersion> versionList = Arrays.asList(
                            TeraConstants.TeraVersion.MATL160,
                            TeraConstants.TeraVersion.MATX160,
                            TeraConstants.TeraVersion.MATL288,
                            TeraConstants.TeraVersion.MATX288,
                            TeraConstants.TeraVersion.MATL576,
                            TeraConstants.TeraVersion.MATL576M,
                            TeraConstants.TeraVersion.MATX576M,
                            TeraConstants.TeraVersion.MATL576S,
                            TeraConstants.TeraVersion.MATX576S);
                    // The serial is compared as a decimal string, so serial 12345 is skipped when
                    // the file holds the token "12345".
                    if (!ignoreSerials.contains(Integer.toString(serial))) {
                        if (versionList.contains(version)) {
                            // areBitsSet tests status against the bit mask. When only
                            // POWER2AVAILABLE is clear, one ERROR with supply number 2 is added.
                            if (!de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER1AVAILABLE)) {
                                messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_powerSupply_err(mdd.getDevice()), Bundle.Validator_status_powerSupply_desc1(1), MessagePanel.Type.ERROR);
                            }
                            if (!de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER2AVAILABLE)) {
                                messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_powerSupply_err(mdd.getDevice()), Bundle.Validator_status_powerSupply_desc1(2), MessagePanel.Type.ERROR);
                            }
                        }
                        if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER1AVAILABLE)
                                && !de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER1OK)) {
                            messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_powerSupply_err(mdd.getDevice()), Bundle.Validator_status_powerSupply_desc2(1), MessagePanel.Type.WARNING);

                        }
                        if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER2AVAILABLE)
                                && !de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER2OK)) {
                            messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_powerSupply_err(mdd.getDevice()), Bundle.Validator_status_powerSupply_desc2(2), MessagePanel.Type.WARNING);
                        }
                        if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER3AVAILABLE)
                                && !de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER3OK)) {
                            messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_powerSupply_err(mdd.getDevice()), Bundle.Validator_status_powerSupply_desc2(3), MessagePanel.Type.WARNING);
                        }
                        if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER4AVAILABLE)
                                && !de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status, TeraConstants.Matrix.SystemStatus.POWER4OK)) {
                            messagePanel.addMessage(Bundle.Validator_status(), Bundle.Validator_status_powerSupply_err(mdd.getDevice()), Bundle.Validator_status_powerSupply_desc2(4), MessagePanel.Type.WARNING);
                        }
                    }
                }
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Reads every whitespace-separated token of the resource stored next to this class into a
     * list; try-with-resources closes the Scanner and its stream.
     */
    private ArrayList<String> getIgnoreSerialList() {
        ArrayList<String> list;
        try (Scanner s = new Scanner(this.getClass().getResourceAsStream("ignorepsucheck.txt"))) {
            list = new ArrayList<>();

            while (s.hasNext()) {
                list.add(s.next());
            }
        }
        return list;
    }

    /**
     * Checks system settings: the device name format, short OSD timeouts, infinite logout and
     * disconnect timeouts, debug log levels, invalid IO boards, gateways and the dual-interface
     * requirements. OK is added only if valid is still true at the end.
     */
    private void validateBasicConfig(TeraConfigDataModel model) {
        boolean valid = true;
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        int osdTimeOut = systemConfigData.getAccessData().getTimeoutDisplay();
        String device = systemConfigData.getSystemData().getDevice();
        // An empty or null name gives the desc1 error. A name that fails DEVICE_PATTERN gives the
        // desc2 error with the same title.
        if (device != null && !device.isEmpty()) {
            Matcher matcher = DEVICE_PATTERN.matcher(device);
            if (!(matcher.matches())) {
                messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_device_err(), Bundle.Validator_system_device_desc2(), MessagePanel.Type.ERROR);
            }
        } else {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_device_err(), Bundle.Validator_system_device_desc1(), MessagePanel.Type.ERROR);
            valid = false;
        }
        // OSD Delay
        if (osdTimeOut > 0 && osdTimeOut < 10) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_osdtimeout_err(osdTimeOut), Bundle.Validator_system_osdtimeout_desc(), MessagePanel.Type.WARNING);
            valid = false;
        }
        // auto-logout check for infinity (999)
        int autoLogout = systemConfigData.getAccessData().getTimeoutLogout();
        // Only exactly 999 is flagged; 998 passes.
        if (autoLogout == 999) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_autologout_err(), Bundle.Validator_system_autologout_desc(), MessagePanel.Type.WARNING);
            valid = false;
        }

        // CPU-Timeout check for infinity (999)
        int cpuTimeOut = systemConfigData.getSwitchData().getTimeoutDisconnect();
        if (cpuTimeOut == 999) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_cputimeout_err(), Bundle.Validator_system_cputimeout_desc(), MessagePanel.Type.WARNING);
            valid = false;
        }
        // check the loglevel for DEBUG
        if (systemConfigData.isInternalLogLevelDebug()) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_trace_err(), Bundle.Validator_system_trace_desc(), MessagePanel.Type.WARNING);
            valid = false;
        }
        // check the loglevel on syslog for DEBUG
        boolean checkSyslog = true;
        // Non-switch models always get the syslog check; switch models only get it when they hold
        // a syslog license.
        if (model instanceof TeraSwitchDataModel
                && !((TeraSwitchDataModel) model).getLicenseData().hasLicenseSyslog()) {
            checkSyslog = false;
        }
        // Either of the two syslog configurations at debug level is enough for one warning.
        if (checkSyslog
                && (systemConfigData.getSyslogData().isSysLevelDebug() || systemConfigData.getSyslogData2().isSysLevelDebug())) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_syslog_err(), Bundle.Validator_system_syslog_desc(), MessagePanel.Type.WARNING);
            valid = false;
        }
        // check for invalid IO-boards
        if (systemConfigData.getSystemData().isInvalidIoBoard()) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_invalidioboard_err(), Bundle.Validator_system_invalidioboard_desc(), MessagePanel.Type.WARNING);
            valid = false;
        }
        // check for empty network gateways
        valid &= validateGatewayAddress(model);
        // verify if the maintenance network is configured
        if (systemConfigData.getNetworkDataPreset1().isMaintenance() || systemConfigData.getNetworkDataPreset1().isMaintenance2()) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_network_maintenance_info(), Bundle.Validator_system_network_maintenance_desc(), MessagePanel.Type.INFO);
        }
        // check the dual-interface configuration
        if (model instanceof TeraSwitchDataModel
            && systemConfigData.getNetworkDataPreset1().isDualInterface()) {
            boolean isLinux = ((TeraSwitchDataModel)model).getSwitchModuleData().getModuleData(0).isLinux();
            if (isLinux) {
                // check minimum version of the LINUX on MATLOS
                try {
                    ModuleFirmwareData mfdOs = ((TeraSwitchDataModel)model).getFirmwareData().getMFirmware(0, 10, 0, TeraConstants.CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfdOs.getVersion() != null && MATLOS_DUAL_INTERFACE_SUPPORT_VERSION_1_7.compareTo(mfdOs.getVersion()) > 0) {
                        messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_network_dual_matlos_err(), Bundle.Validator_system_network_dual_matlos_desc(MATLOS_DUAL_INTERFACE_SUPPORT_VERSION_1_7), MessagePanel.Type.ERROR);
                        valid = false;
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            } else {
                messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_network_dual_linux_err(), Bundle.Validator_system_network_dual_linux_desc(), MessagePanel.Type.ERROR);
                valid = false;
            }
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_system(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Returns false and adds one warning when any static (non-DHCP) gateway that needs checking is
     * deactivated. That is preset 1's first gateway, preset 2's first gateway unless the model is
     * SNMP or NIOS compact, and both second gateways when preset 1 uses the dual interface.
     */
    private boolean validateGatewayAddress(TeraConfigDataModel model) {
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        boolean valid = true;
        if (!systemConfigData.getNetworkDataPreset1().isDhcp()
                && IpUtil.isDeactivated(IpUtil.getAddressString(systemConfigData.getNetworkDataPreset1().getGateway1()))) {
            valid = false;
        }
        // The && chain short-circuits, so isNiosCompact is only called for switch models, and the
        // preset 2 gateway is not read for SNMP models.
        if (!model.getConfigMetaData().isSnmpVersion()
            && !(model instanceof TeraSwitchDataModel && isNiosCompact((TeraSwitchDataModel) model))
            && !systemConfigData.getNetworkDataPreset2().isDhcp()
                && IpUtil.isDeactivated(IpUtil.getAddressString(systemConfigData.getNetworkDataPreset2().getGateway1()))) {
            valid = false;
        }
        // check for empty second gateways of preset 1 / 2
        if (model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isDualInterface()) {
            // if dhcp, there is no need to check if the gateway is empty
            if (!systemConfigData.getNetworkDataPreset1().isDhcp2()
                    && IpUtil.isDeactivated(IpUtil.getAddressString(systemConfigData.getNetworkDataPreset1().getGateway2()))) {
                valid = false;
            }
            if (!systemConfigData.getNetworkDataPreset2().isDhcp2()
                    && IpUtil.isDeactivated(IpUtil.getAddressString(systemConfigData.getNetworkDataPreset2().getGateway2()))) {
                valid = false;
            }
        }
        // Several empty gateways still give a single warning.
        if (!valid) {
            messagePanel.addMessage(Bundle.Validator_system(), Bundle.Validator_system_network_gateway_info(), Bundle.Validator_system_network_gateway_desc(), MessagePanel.Type.WARNING);
        }
        return valid;
    }

    /**
     * Any active matrices without a cascading license give an error. With the grid enabled, there
     * must be at least one active matrix and every active matrix needs a non-empty device name;
     * otherwise one error is added. No OK message is added here.
     */
    private void validateGrid(TeraSwitchDataModel model) {
        if (!model.getConfigDataManager().getActiveMatrices().isEmpty()) {
            if (!model.getLicenseData().hasLicenseCascading()) {
                messagePanel.addMessage(Bundle.Validator_grid(), Bundle.Validator_grid_license_err(), Bundle.Validator_grid_license_desc(), MessagePanel.Type.ERROR);
            }
        }
        if (model.getConfigData().getSystemConfigData().isMatrixGridEnabled()) {
            boolean isValid = !model.getConfigDataManager().getActiveMatrices().isEmpty();
            if (isValid) {
                for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                    if (matrixData.getDevice() == null || matrixData.getDevice().isEmpty()) {
                        isValid = false;
                        break;
                    }
                }
            }
            if (!isValid) {
                messagePanel.addMessage(Bundle.Validator_grid(), Bundle.Validator_grid_config_err(), Bundle.Validator_grid_config_desc(), MessagePanel.Type.ERROR);
            }
        }
    }

    /**
     * For each active matrix, scans its port range for grid-line ports and reports lines that loop
     * back into the same matrix, lines in crossed order and matrices with no grid line. It then
     * counts all grid lines and how many are in use.
     */
    private void validateGridLines(TeraSwitchDataModel model) {
        if (model.getConfigData().getSystemConfigData().isMatrixGridEnabled()) {
            // check port validation
            Map<MatrixData, Integer> matrixPortMap = new HashMap<>();
            for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                boolean hasGridLine = false; // set when a grid line port is found
                int firstConnectedPort = -1;
                matrixPortMap.put(matrixData, -1);
                // getFirstPort and getLastPort are 1-based while getPortData takes a 0-based
                // index, hence the -1; for ports 1 to 8 the loop runs over indexes 0 to 7.
                for (int i = matrixData.getFirstPort() - 1; i < matrixData.getLastPort(); i++) {
                    PortData portData = model.getConfigData().getPortData(i);
                    if (portData.isStatusMatrix()) {
                        hasGridLine = true;
                        // check the matrix grid line
                        if (portData.getOId() <= portData.getType()) {
                            // A line whose other end lies inside the same matrix's port range is
                            // reported as a local error.
                            if (portData.getType() >= matrixData.getFirstPort() && portData.getType() <= matrixData.getLastPort()) {
                                messagePanel.addMessage(
                                        Bundle.Validator_gridlines(),
                                        Bundle.Validator_gridlines_local_err(matrixData.getDevice(), portData.getOId() + 1, portData.getType()),
                                        Bundle.Validator_gridlines_local_desc(), MessagePanel.Type.ERROR);
                            }
                            // check to which matrix the grid line points at
                            MatrixData matrixDataOfLastPort = null;
                            // Finds the active matrix that owns the far-end port. The result stays
                            // null when no matrix owns it, and HashMap accepts null as a key
                            // below.
                            for (MatrixData md : model.getConfigDataManager().getActiveMatrices()) {
                                if (md.getFirstPort() <= portData.getType()
                                        && portData.getType() <= md.getLastPort()) {
                                    matrixDataOfLastPort = md;
                                    break;
                                }
                            }
                            // verify the right order of the grid lines
                            if (matrixPortMap.get(matrixDataOfLastPort) != null
                                    && matrixPortMap.get(matrixDataOfLastPort) > portData.getType()) {
                                messagePanel.addMessage(
                                        Bundle.Validator_gridlines(),
                                        Bundle.Validator_gridlines_cross_err(),
                                        Bundle.Validator_gridlines_cross_desc(),
                                        MessagePanel.Type.INFO);
                            }
                            matrixPortMap.put(matrixDataOfLastPort, portData.getType());
                            if (firstConnectedPort == -1) {
                                firstConnectedPort = matrixPortMap.get(matrixDataOfLastPort);
                            }

                        }
                    }
                }
                // Clearing after each source matrix means order is only compared among lines
                // leaving the same matrix.
                matrixPortMap.clear();
                if (!hasGridLine) {
                    messagePanel.addMessage(Bundle.Validator_gridlines(), Bundle.Validator_gridlines_no_err(matrixData.getDevice()), Bundle.Validator_gridlines_no_desc(), MessagePanel.Type.WARNING);
                }
            }
            // A grid line is counted once from its lower end, as above. It counts as free when
            // neither that port nor the far-end port has an output above 0, and a missing far-end
            // port counts as unused.
            int gridLinesCount = 0;
            int gridLinesFreeCount = 0;
            for (PortData portData : model.getConfigData().getPortDatas()) {
                if (portData.isStatusMatrix()) {
                    if (portData.getOId() <= portData.getType()) {
                        gridLinesCount++;
                        int connectedPort = portData.getType();
                        // check that not all ports of this grid line in use
                        boolean channel1Used = portData.getOutput() > 0;
                        boolean channel2Used = false;
                        PortData connectedPortData = model.getConfigData().getPortData(connectedPort - 1);
                        if (connectedPortData != null) {
                            channel2Used = connectedPortData.getOutput() > 0;
                        }
                        if (!channel1Used && !channel2Used) {
                            gridLinesFreeCount++;
                        }
                    }
                }
            }
            // With 4 lines of which 1 is free, inUse is 3 and the plural text is used; the
            // singular text appears only when inUse is exactly 1. No message is added when there
            // are no grid lines.
            if (gridLinesCount > 0) {
                int inUse = gridLinesCount - gridLinesFreeCount;
                String text;
                if (inUse == 1) {
                    text = Bundle.Validator_gridlines_used_single_info(inUse, gridLinesCount);
                } else {
                    text = Bundle.Validator_gridlines_used_info(inUse, gridLinesCount);
                }
                messagePanel.addMessage(Bundle.Validator_gridlines(), text, "", MessagePanel.Type.INFO);
            }
        }
    }

    /**
     * Parses module 0's firmware name as a TeraVersion and returns its NIOS-compact flag. A null
     * or unknown name returns false, and the unknown name is logged.
     */
    private boolean isNiosCompact(TeraSwitchDataModel model) {
        boolean isNiosCompact = false;
        String firmwareName = model.getSwitchModuleData().getModuleData(0).getFirmwareName();
        if (firmwareName != null) {
            try {
                TeraConstants.TeraVersion version = TeraConstants.TeraVersion.valueOf(firmwareName);
                isNiosCompact = version.isNiosCompact();
            } catch (Exception e) {
                LOG.log(System.Logger.Level.WARNING, "", e);
            }
        }
        return isNiosCompact;
    }

    /**
     * Keeps an open report tied to its tab. It hides the dialog when lm no longer has a
     * DisconnectFeature or is not the tab panel found in the window manager's lookup, and shows it
     * again when it is. dlg stays set while hidden, so the same dialog can reappear.
     */
    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (dlg != null) {
            if (lm.getLookup().lookup(DisconnectFeature.class) == null) {
                dlg.setVisible(false);
            } else if (!tabPanel.equals(lm)) {
                dlg.setVisible(false);
            } else if (tabPanel.equals(lm)) {
                dlg.setVisible(true);
            }
        }
    }
}
