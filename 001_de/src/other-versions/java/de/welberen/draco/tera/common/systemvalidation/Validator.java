/*
 * Checks the configuration of the connected matrix and shows the findings as titled INFO, OK,
 * WARNING and ERROR entries in a modeless dialog. validate asks for confirmation and builds the
 * dialog around the shared messagePanel. It then posts one background task that clears the panel
 * and calls the validate* checks in a fixed order, each appending its own entries. Hardware and
 * firmware checks run only for a TeraSwitchDataModel, after its configuration and firmware lists
 * are reloaded, and several checks are skipped when the configuration metadata reports an SNMP
 * version. Links written into entries encode "className=id", the text pane's listener turns a
 * click back into the matching definition panel, and resultChanged hides or reshows the open
 * dialog as DisconnectFeature results change.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.MessagePanel;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

/**
 * The dlg field is the only state shared by validate, the dialog's close listener and
 * resultChanged; messagePanel is shared by every check and by every run.
 */
public class Validator implements LookupListener {

    /**
     * Logs, at SEVERE, the ConfigException or BusyException raised by the reloads in validate's
     * background task.
     */
    public static final Logger LOG = Logger.getLogger(Validator.class.getName());

    /**
     * A date read from the "0_0_0" extender-file entry that lies before this one is one of the
     * conditions under which validateExtenderFirmware reports a two-byte error.
     */
    public static final LocalDate MATXCPU_2BYTE_REFDATE = LocalDate.of(2013, 9, 4);
    // Note: Minimum supported EXTMSD is EXTMSD_REFDATE (22.05.2012)
    public static final LocalDate EXTMSD_REFDATE = LocalDate.of(2012, 5, 22);
    // Note: Minimum supported EXTIMSD is EXTIMSD_REFDATE (31.01.2014)
    public static final LocalDate EXTIMSD_REFDATE = LocalDate.of(2014, 1, 31);

    /**
     * With ONE_TWO_BYTES_REFERENCE_MAP this gives each firmware name a date window: this map holds
     * the included lower end and the other map the excluded upper end. Names missing from either
     * map are never flagged by the two-byte check.
     */
    public static final Map<String, LocalDate> TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    public static final Map<String, LocalDate> ONE_TWO_BYTES_REFERENCE_MAP = new HashMap<>();
    
    static {
        // Both maps are keyed by UpdType display names because validateExtenderFirmware looks them
        // up with the name ModuleData.getVersionName reads from a version string. The pattern
        // expects day.month.four-digit-year, which the literals below follow.
        final DateTimeFormatter sdf = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), LocalDate.parse("04.09.2013", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), LocalDate.parse("05.12.2013", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), LocalDate.parse("04.09.2013", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), LocalDate.parse("04.09.2013", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), LocalDate.parse("12.09.2013", sdf));
        TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), LocalDate.parse("13.09.2013", sdf));
        
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_CON.getDisplayName(), LocalDate.parse("20.01.2014", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_DLCON.getDisplayName(), LocalDate.parse("07.02.2014", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HRCON.getDisplayName(), LocalDate.parse("21.01.2014", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_HVCON.getDisplayName(), LocalDate.parse("04.02.2014", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_RCON.getDisplayName(), LocalDate.parse("20.01.2014", sdf));
        ONE_TWO_BYTES_REFERENCE_MAP.put(UpdType.EXT_EXT_VCON.getDisplayName(), LocalDate.parse("04.02.2014", sdf));
    }
    
    /**
     * Result codes of validateExtMsdFirmware. EXTMSD and EXTIMSD each appear at most once in a
     * result, and OK appears only when neither does.
     */
    public static enum MESSAGE_TYPE {
        EXTMSD,
        EXTIMSD,
        OK
    };
    
    /**
     * Device names are one or more dot-separated labels. The first label starts with a letter and
     * later labels start with a letter or digit; every label ends with a letter or digit and may
     * hold hyphens or underscores inside. "core-sw.rack_2" matches, while "2core", "core-" and
     * "core..sw" do not.
     */
    private static final Pattern devicePattern = Pattern.compile("^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$");
    /**
     * One panel serves every run; each background task clears it first, so a new run replaces the
     * previous report instead of adding to it.
     */
    private final MessagePanel messagePanel;
    private final LookupModifiable lm;
    /**
     * The open dialog, or null. validate sets it, the windowClosed listener nulls it, and
     * resultChanged hides or shows it; while it is non-null and visible, validate only brings it
     * to the front.
     */
    private BaseDialog dlg;
    /**
     * Held in a field so the result, and the listener registered on it, stays reachable for as
     * long as the Validator is.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;

    /**
     * Builds the text pane with a link listener that reverses createHyperlink, wraps it in the
     * message panel and subscribes to DisconnectFeature results. No dialog exists until validate
     * runs.
     */
    public Validator(final LookupModifiable lm) {
        this.lm = lm;
        JTextPane textPane = new JTextPane();
        textPane.setFocusable(false);
        // Only ACTIVATED events, which are clicks, open a panel; entering or leaving a link does
        // nothing.
        textPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                String keyValue = e.getDescription();
                // The description is the href written by createHyperlink,
                // "fully.qualified.ClassName=id". A value with no "=" or with more than one leaves
                // className null, and then no branch below matches. Example: "<ExtenderData class
                // name>=12" opens the definition panel of extender 12.
                String[] pair = keyValue.split("=");
                String className = null;
                String id = null;
                if(pair.length==2) {
                    className = pair[0];
                    id = pair[1];
                }
                
                // The href holds the runtime class name, so it must equal one of these four names
                // exactly; an instance of a subclass produces a name that none of the branches
                // accept.
                if(ExtenderData.class.getName().equals(className) && id!=null && !id.isEmpty()) {
                    // The extender, CPU and console branches look up by the id that
                    // createHyperlink(IDable) wrote.
                    ExtenderData extenderData = model.getConfigDataManager().getExtenderDataById(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", extenderData);
                }
                else if (CpuData.class.getName().equals(className) && id!=null && !id.isEmpty()) {
                    CpuData cpuData = model.getConfigDataManager().getCpuData4ID(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_CPU", cpuData);
                }
                else if (ConsoleData.class.getName().equals(className) && id!=null && !id.isEmpty()) {
                    ConsoleData consoleData = model.getConfigDataManager().getConsoleData4ID(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", consoleData);
                }
                else if (UserData.class.getName().equals(className) && id!=null && !id.isEmpty()) {
                    // User links carry getOId rather than an id (see createHyperlink(UserData)),
                    // so getUserData is given that value.
                    UserData userData = model.getConfigDataManager().getUserData(Integer.parseInt(id));
                    ObjectToPanelProvider.showPanel("DEFINITION_USER", userData);
                }
            }
        });
        messagePanel = new MessagePanel(textPane);
        // dlg.pack in validate uses this preferred size to set the dialog's first size.
        messagePanel.setPreferredSize(new Dimension(850, 600));
        messagePanel.setFocusable(false);
            
            
        // resultChanged fires whenever the set of DisconnectFeature instances in lm's lookup
        // changes.
        lookupResult = lm.getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
    }

    /**
     * Link text is the object's id and the href is "ClassName=id", which the constructor's
     * listener splits on "=". Overloads are chosen by static type, so a caller holding a UserData
     * variable gets the other overload.
     */
    private String createHyperlink(IDable object) {
        return String.format("<a color='blue' href='%s=%s'><u>%s</u></a>", object.getClass().getName(), object.getId(), object.getId());
    }
    
    /**
     * Users are linked by getOId, with their name as the visible text.
     */
    private String createHyperlink(UserData userData) {
        return String.format("<a color='blue' href='%s=%s'><u>%s</u></a>", userData.getClass().getName(), userData.getOId(), userData.getName());
    }

    /**
     * Runs a full check in the background and shows the report. A second call while the dialog is
     * visible starts nothing new.
     */
    public void validate() {
        // A dialog hidden by resultChanged does not count as open here; a new dialog is built and
        // replaces it in dlg.
        if (dlg != null && dlg.isVisible()) {
            dlg.toFront();
            return;
        }
        
        // Only YES proceeds; any other answer returns without creating a dialog.
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.Validator_validate_message(), Bundle.Validator_validate_title(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        if (state == JOptionPane.YES_OPTION) {
            TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            String deviceName = configDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            String title;
            // A set device name is appended to the title, for example "<title> - core-sw"; with no
            // device name the plain title is used.
            if (deviceName != null && !deviceName.isEmpty()) {
                title = String.format("%s - %s", Bundle.Validator_title(), deviceName);
            } else {
                title = Bundle.Validator_title();
            }

            // The dialog is modeless, so the main window stays usable while the background task
            // fills the panel.
            dlg = BaseDialog.create(title, Dialog.ModalityType.MODELESS, messagePanel, BaseDialog.Option.CLOSE);
            dlg.setDefaultButton(BaseDialog.Option.CLOSE);
            // Clearing dlg on close lets the next validate build a fresh dialog and keeps
            // resultChanged from acting on a closed window.
            dlg.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    dlg = null;
                }
            });
            // The dialog is packed before the task is posted, so its size comes from the panel's
            // preferred size and not from the entries.
            dlg.pack();
            // The task works on this local copy rather than on dlg, because windowClosed can null
            // the field while the task is still running.
            final BaseDialog dialog = dlg;
            // The checks run on a RequestProcessor thread. setVisible below returns at once
            // because the dialog is modeless, so entries appear while the task is still appending
            // them.
            RequestProcessor.getDefault().post(() -> {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                // The previous run's entries are cleared before the headings are written.
                messagePanel.clearMessages();
                
                // The model is looked up again inside the task; the null and instanceof tests
                // below decide which checks apply.
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                messagePanel.addMainTitle(Bundle.Validator_title());
                messagePanel.addInfoMessage(Bundle.Validator_description());

                // The reloads come first so the hardware and firmware checks see current data. A
                // ConfigException or BusyException in this block skips the rest of the block and
                // adds one firmware error, and the checks after it still run.
                if(model instanceof TeraSwitchDataModel) {
                    TeraSwitchDataModel switchDataModel = (TeraSwitchDataModel) model;
                    try {
                        switchDataModel.reloadConfigData();
                        switchDataModel.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.MATRIX_AND_EXTENDER, FirmwareData.CacheRule.NO_CACHE);
                        validateHardware(switchDataModel);
                        validateMatrixFirmware(switchDataModel);
                        validateExtenderFirmware(switchDataModel);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                        messagePanel.addMessage(Bundle.Validator_firmware(), Bundle.Validator_firmware_err(), "", MessagePanel.Type.ERROR);
                    }
                }

                // The basic system checks apply to switch and non-switch models alike.
                if (model != null) {
                    validateBasicConfig(model);
                }

                if(model instanceof TeraSwitchDataModel) {
                    TeraSwitchDataModel switchDataModel = (TeraSwitchDataModel) model;
                    // skipped for SNMP versions
                    if(!switchDataModel.getConfigMetaData().isSnmpVersion()) {
                        // The call order here sets the order of sections in the report:
                        // multi-screen control, ports, grid license, grid lines.
                        validateMultiScreenControl(switchDataModel);
                        validatePorts(switchDataModel);
                        validateGrid(switchDataModel);
                        validateGridLines(switchDataModel);
                    }
                }

                if (model != null) {
                    // skipped for SNMP versions
                    if(!model.getConfigMetaData().isSnmpVersion()) {
                        // Extender and device checks follow the SNMP rule, but the user check runs
                        // for SNMP versions too.
                        validateExtender(model);
                        validateDevices(model);
                    }
                    validateUser(model);
                }

                // The default cursor comes back only after the last check has returned.
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            });
            // The dialog is shown after the task has been posted, so entries may already be
            // appearing when it opens.
            dlg.setVisible(true);            
        }        
    }

    /**
     * Reports an ERROR for each available module in the matrix definition's module range whose
     * directory info has a total of 0.
     */
    private void validateHardware(final TeraSwitchDataModel model) {
        try {
            MatrixDefinitionData mdd = Utilities.getMatrixDefinition(lm);
            TeraSwitchDataModel externalModel = model;
            // The module range is inclusive at both ends; indices with no module data, or whose
            // status is not available, are skipped.
            for(int idx=mdd.getFirstModule(); idx<=mdd.getLastModule(); idx++) {
                ModuleData moduleData = model.getSwitchModuleData().getModuleData(idx);
                if(moduleData != null && moduleData.isStatusAvailable()) {
                    // On a matrix with the MATL576M port count, a module with an id above
                    // firstModule-1+36 is read through the model from
                    // Utilities.getExternalRWModel. With firstModule 1, modules 37 and up take
                    // this path.
                    if ( mdd.getPorts() == TeraConstants.TeraVersion.MATL576M.getPorts() && mdd.getFirstModule()-1 + 36 < moduleData.getId()) {
                        externalModel = Utilities.getExternalRWModel(model, moduleData.getId(), 0, 0, TeraConstants.CpuType.SLAVE, false);
                    }
                    
                    // Directory info is fetched by loop index while the message names
                    // moduleData.getId(); a null result adds no entry.
                    DirInfoData dirInfoData = externalModel.getDirInfo(idx);
                    if(dirInfoData!=null && dirInfoData.getTotal()==0) {
                        messagePanel.addMessage(
                                Bundle.Validator_hardware(), 
                                Bundle.Validator_hardware_io_mem_err(String.valueOf(moduleData.getId())), 
                                Bundle.Validator_hardware_io_mem_desc(),
                                MessagePanel.Type.ERROR);
                    }
                }
            }
        }
        catch(ConfigException | BusyException e) {
        }
    }
    /**
     * Runs two consistency checks on matrix file versions and adds one OK entry if both pass.
     * First, every key ending in "_0_0" must carry the same date as "0_0_0". Second, entries with
     * "_9_" or "_10_" keys must carry the same date as every other entry with the same version
     * name.
     */
    private void validateMatrixFirmware(final TeraSwitchDataModel model) {
        boolean valid = true;
        
        Map<String, String> versions = model.getFirmwareData().getMatrixFileVersions();
        // The "0_0_0" entry is the reference. When it is missing or yields no date, refDate is
        // null and the first loop skips every entry.
        String versionString = versions.get("0_0_0");
        LocalDate refDate = ModuleData.getVersionDate(versionString);
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            versionString = entry.getValue();
            if (versionString == null || versionString.isEmpty() || refDate == null) {
                continue;
            }
            // "0_0_0" ends with "_0_0" too and matches itself; a key such as "3_0_0" must carry
            // the same date. The first mismatch writes one warning and ends the loop.
            if (entry.getKey().endsWith("_0_0")) {
                LocalDate date = ModuleData.getVersionDate(versionString);
                if (date == null || !date.isEqual(refDate)) {
                    messagePanel.addMessage(Bundle.Validator_matrix(),
                            Bundle.Validator_matrix_err(),
                            Bundle.Validator_matrix_desc(),
                            MessagePanel.Type.WARNING);
                    valid = false;
                    break;
                }
            }
        }

        // The first date seen for each version name becomes that name's reference. "_9_" and
        // "_10_" keys share this map, so a name found under both is held to one date, and which
        // entry sets the reference depends on the map's iteration order.
        Map<String, LocalDate> osdRefDate = new HashMap<>();
        for (Map.Entry<String, String> entry : versions.entrySet()) {
            versionString = entry.getValue();
            if (versionString == null || versionString.isEmpty()) {
                continue;
            }
            // A mismatch warns as OSD for "_9_" keys and as OS for "_10_" keys. The first mismatch
            // of either kind ends the loop, so at most one of the two warnings appears. A null
            // reference date makes every later entry with that name a mismatch.
            if (entry.getKey().contains("_9_")) {
                LocalDate date = ModuleData.getVersionDate(versionString);
                String name = ModuleData.getVersionName(versionString);
                if (!osdRefDate.containsKey(name)) {
                    osdRefDate.put(name, date);
                    continue;
                } else if (date == null || osdRefDate.get(name) == null || !date.isEqual(osdRefDate.get(name))) {
                    messagePanel.addMessage(Bundle.Validator_matrix(),
                            Bundle.Validator_matrix_osd_err(),
                            Bundle.Validator_matrix_osd_desc(),
                            MessagePanel.Type.WARNING);
                    valid = false;
                    break;
                }
            } else if (entry.getKey().contains("_10_")) {
                LocalDate date = ModuleData.getVersionDate(versionString);
                String name = ModuleData.getVersionName(versionString);
                if (!osdRefDate.containsKey(name)) {
                    osdRefDate.put(name, date);
                    continue;
                } else if (date == null || osdRefDate.get(name) == null || !date.isEqual(osdRefDate.get(name))) {
                    messagePanel.addMessage(Bundle.Validator_matrix(),
                            Bundle.Validator_matrix_os_err(),
                            Bundle.Validator_matrix_os_desc(),
                            MessagePanel.Type.WARNING);
                    valid = false;
                    break;
                }
            }
        }
        
        // The OK entry needs both loops to finish without a warning.
        if (valid) {
            messagePanel.addMessage(Bundle.Validator_matrix(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Scans extender file entries whose keys match the pattern, skipping types without update
     * support and EXT MSD types. It collects ports that fall in the two-byte window and warns once
     * on a date conflict within one firmware name. It then adds the results of
     * validateExtMsdFirmware and a warning for each extender with an rdPort but no port.
     */
    private void validateExtenderFirmware(final TeraSwitchDataModel model) {
        boolean valid = true;
        Map<String, String> versions = model.getFirmwareData().getExtenderFileVersions();

        // Keys are an optional 1 or 2 and up to two more digits, then "_1" to "_8", then "_1" to
        // "_5". So "35_1_1" matches, while "0_0_0", which is read separately below, does not.
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        
        // Holds the date of the first entry seen for each firmware name; later entries with that
        // name must carry the same date.
        Map<String, LocalDate> referenceMap = new HashMap<>();
        
        LocalDate matxcpuDate = null;
        // A missing or empty "0_0_0" entry leaves matxcpuDate null, which turns the two-byte check
        // off for every entry.
        String matxcpuVersionString = versions.get("0_0_0");
        if (matxcpuVersionString != null && !matxcpuVersionString.isEmpty()) {
            matxcpuDate = ModuleData.getVersionDate(matxcpuVersionString);
        } 
        
        // Ports are collected so that all two-byte hits lead to a single ERROR entry after the
        // loop.
        List<Integer> twoByteCheckErrorPorts = new ArrayList<>();

        // Limits the conflict warning to one entry per run, even when several names conflict.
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

                // An entry whose name cannot be read is ignored entirely. An entry with a name but
                // no date still takes part in the conflict check.
                if(name == null) {
                    continue;
                }

                UpdType updType = UpdType.getExtenderType(name);
                
                // skip types without update support and EXT MSD types
                if (updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.NONE || (updType.getDisplayName().contains("EXT") && updType.getDisplayName().contains("MSD"))) {
                    continue;
                }

                // check matxcpu two byte addressing support in ext firmware
                if (matxcpuDate != null && date != null) {
                    LocalDate twoBytesRefDate = TWO_BYTES_REFERENCE_MAP.get(name);
                    LocalDate oneTwoBytesRefDate = ONE_TWO_BYTES_REFERENCE_MAP.get(name);

                    // && binds tighter than ||, so the date test reads: equal to the two-byte
                    // date, or after it and before the one-two-byte date. Example: an EXT_EXT_CON
                    // file dated between its two map dates adds its port when the "0_0_0" date
                    // lies before MATXCPU_2BYTE_REFDATE.
                    if (twoBytesRefDate != null && oneTwoBytesRefDate != null
                            && (date.isEqual(twoBytesRefDate) || date.isAfter(twoBytesRefDate) && date.isBefore(oneTwoBytesRefDate))
                            && matxcpuDate.isBefore(MATXCPU_2BYTE_REFDATE)) {
                        // Utils.levelToPort turns the version key into the port number shown in
                        // the error.
                        twoByteCheckErrorPorts.add(Utils.levelToPort(key));
                        valid = false;
                    }
                }

                if (referenceMap.containsKey(name)) {
                    LocalDate refDate = referenceMap.get(name);

                    // A null date on either side counts as a conflict; the first conflict also
                    // clears valid.
                    if (!conflictWarning && (refDate == null || date == null || !refDate.isEqual(date))) {
                        messagePanel.addMessage(Bundle.Validator_extender_firmware(),
                                Bundle.Validator_extender_firmware_err(),
                                Bundle.Validator_extender_firmware_desc(),
                                MessagePanel.Type.WARNING);
                        conflictWarning = true;
                        valid = false;
                    }
                } else {
                    // The first entry seen stores its date even when it is null, so any later
                    // entry with that name conflicts.
                    referenceMap.put(name, date);
                }
            }
        }

        if (!twoByteCheckErrorPorts.isEmpty()) {
            Collections.sort(twoByteCheckErrorPorts);
            // The character class removes brackets, dots, '+' and whitespace from the list's text,
            // so a sorted [3, 17, 40] becomes "3,17,40".
            String ports = twoByteCheckErrorPorts.toString().replaceAll("[\\[.\\].\\s+]", "");
            messagePanel.addMessage(Bundle.Validator_extender_firmware(),
                    Bundle.Validator_extender_firmware_2byte_err(),
                    Bundle.Validator_extender_firmware_2byte_desc(ports),
                    MessagePanel.Type.ERROR);
        }

        // validateExtMsdFirmware is public and static and reports through its return value instead
        // of the panel; here each returned code becomes one entry.
        List<MESSAGE_TYPE> messages = Validator.validateExtMsdFirmware(model);
        for(MESSAGE_TYPE message:messages) {
            switch(message) {
                case EXTMSD:
                    messagePanel.addMessage(Bundle.Validator_extender_firmware(),
                            Bundle.Validator_extender_extmsd_err(),
                            Bundle.Validator_extender_extmsd_desc(),
                            MessagePanel.Type.WARNING);
                    break;
                case EXTIMSD:
                    messagePanel.addMessage(Bundle.Validator_extender_firmware(),
                            Bundle.Validator_extender_extimsd_err(),
                            Bundle.Validator_extender_extimsd_desc(),
                            MessagePanel.Type.WARNING);
                    break;
                case OK:
                    // The OK entry needs an OK result from the MSD check and no two-byte hit or
                    // conflict above.
                    if(valid) {
                        messagePanel.addMessage(Bundle.Validator_extender_firmware(), "", "", MessagePanel.Type.OK);
                    }
                    break;
            }
        }
        
        // check for non configured extender link2
        for (ExtenderData extenderData : model.getConfigData().getExtenderDatas()) {
            // An extender with a non-zero rdPort but port 0 gets a link-2 warning with a link to
            // its definition; this adds no OK or error state.
            if (extenderData.getRdPort() != 0 && extenderData.getPort() == 0) {
                messagePanel.addMessage(
                        Bundle.Validator_extender_firmware(),
                        Bundle.Validator_extender_link2_err(
                                createHyperlink(extenderData), extenderData.getName(), extenderData.getRdPort()),
                        Bundle.Validator_extender_link2_desc(),
                        MessagePanel.Type.WARNING);
            }
        }
    }
    
    /**
     * Returns a list with only OK when nothing is found, including when there are no file
     * versions. Otherwise it returns EXTMSD, EXTIMSD or both, once each, in the order they were
     * first found. Names containing "MSD_Boot" or "USBPIC" count as EXTMSD whatever their date;
     * the exact name "EXTMSD" counts only when dated before EXTMSD_REFDATE, and "EXTIMSD" only
     * before EXTIMSD_REFDATE.
     */
    public static List<MESSAGE_TYPE> validateExtMsdFirmware(final TeraSwitchDataModel model) {
        Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");
        List<MESSAGE_TYPE> messages = new ArrayList<>();
        boolean validEXTMSD = true;
        boolean validEXTIMSD = true;

        Map<String, String> versions = model.getFirmwareData().getExtenderFileVersions();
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
                
                // Unlike validateExtenderFirmware, entries with no date are skipped here, so a
                // dateless "MSD_Boot" file is not reported.
                if(name == null || date == null) {
                    continue;
                }
                
                // Adding a code turns its flag false, so later entries cannot add it again and the
                // loop only goes on looking for the other code.
                if(validEXTMSD) {
                    if (name.contains("MSD_Boot") || name.contains("USBPIC")) {
                        messages.add(MESSAGE_TYPE.EXTMSD);
                        validEXTMSD = false;
                    } else if(name.equals("EXTMSD")) {
                        if (date.isBefore(EXTMSD_REFDATE)) {
                            messages.add(MESSAGE_TYPE.EXTMSD);
                            validEXTMSD = false;
                        }
                    }
                }
                if(validEXTIMSD) {
                    if(name.equals("EXTIMSD")) {
                        if (date.isBefore(EXTIMSD_REFDATE)) {
                            messages.add(MESSAGE_TYPE.EXTIMSD);
                            validEXTIMSD = false;
                        }
                    }
                }
            }
        }
        
        // Because OK is added only when neither flag was cleared, the list never mixes OK with a
        // warning code.
        if(validEXTMSD && validEXTIMSD) {
            messages.add(MESSAGE_TYPE.OK);
        }
        return messages;
    }
    
    /**
     * Applies only when at least one console has multi-control active; otherwise it adds nothing
     * at all, not even an OK entry.
     */
    private void validateMultiScreenControl(final TeraSwitchDataModel model) {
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

            // These are minimum firmware dates: osdRefDate for matrix "_9_" entries, extConRefDate
            // for EXT_EXT_CON, extCpuRefDate for EXT_EXT_CPU, and hidRefDate for EXT_EXT_HCON and
            // EXT_EXT_HCPU. Below, "ref.isAfter(date)" means the file is older than its minimum.
            LocalDate osdRefDate = LocalDate.of(2013, 1, 31);
            LocalDate extConRefDate = LocalDate.of(2013, 2, 4);
            LocalDate extCpuRefDate = LocalDate.of(2013, 1, 24);
            LocalDate hidRefDate = LocalDate.of(2013, 2, 25);

            // The same key pattern as in validateExtenderFirmware, so "35_1_1" is checked too.
            Pattern p = Pattern.compile("^[1-2]?[0-9]{0,2}_[1-8]_[1-5]$");

            for (Map.Entry<String, String> entry : matrixVersions.entrySet()) {
                String versionString = entry.getValue();
                if (versionString == null || versionString.isEmpty()) {
                    continue;
                }
                // The first "_9_" entry that has no date or is older than osdRefDate writes one
                // error and ends this loop.
                if (entry.getKey().contains("_9_")) {
                    LocalDate date = ModuleData.getVersionDate(versionString);
                    if (date == null || osdRefDate.isAfter(date)) {
                        messagePanel.addMessage(Bundle.Validator_msc(), 
                                Bundle.Validator_msc_firmware_osd_err(), 
                                Bundle.Validator_msc_firmware_osd_desc(), 
                                MessagePanel.Type.ERROR);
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
                Matcher m = p.matcher(key);

                if (!m.matches()) {
                    continue;
                }

                String name = ModuleData.getVersionName(versionString);

                LocalDate date = ModuleData.getVersionDate(versionString);

                // These four names must have a date. The first failing extender entry writes one
                // error and breaks, so this loop adds at most one entry.
                if (UpdType.EXT_EXT_HCON.getDisplayName().equals(name) || UpdType.EXT_EXT_HCPU.getDisplayName().equals(name)
                        || UpdType.EXT_EXT_CON.getDisplayName().equals(name) || UpdType.EXT_EXT_CPU.getDisplayName().equals(name)) {
                    if (date == null) {
                        messagePanel.addMessage(Bundle.Validator_msc(),
                                Bundle.Validator_msc_firmware_err(),
                                Bundle.Validator_msc_firmware_desc(),
                                MessagePanel.Type.ERROR);
                        valid = false;
                        break;
                    }

                    if (UpdType.EXT_EXT_HCON.getDisplayName().equals(name)
                            && hidRefDate.isAfter(date)) {
                        messagePanel.addMessage(Bundle.Validator_msc(),
                                Bundle.Validator_msc_firmware_err(),
                                Bundle.Validator_msc_firmware_desc(),
                                MessagePanel.Type.ERROR);
                        valid = false;
                        break;
                    }

                    if (UpdType.EXT_EXT_HCPU.getDisplayName().equals(name)
                            && hidRefDate.isAfter(date)) {
                        messagePanel.addMessage(Bundle.Validator_msc(),
                                Bundle.Validator_msc_firmware_err(),
                                Bundle.Validator_msc_firmware_desc(),
                                MessagePanel.Type.ERROR);
                        valid = false;
                        break;
                    }

                    if (UpdType.EXT_EXT_CON.getDisplayName().equals(name)
                            && extConRefDate.isAfter(date)) {
                        messagePanel.addMessage(Bundle.Validator_msc(),
                                Bundle.Validator_msc_firmware_err(),
                                Bundle.Validator_msc_firmware_desc(),
                                MessagePanel.Type.ERROR);
                        valid = false;
                        break;
                    }
                }

                if (UpdType.EXT_EXT_CPU.getDisplayName().equals(name) && extCpuRefDate.isAfter(date)) {
                    messagePanel.addMessage(Bundle.Validator_msc(),
                            Bundle.Validator_msc_firmware_err(),
                            Bundle.Validator_msc_firmware_desc(),
                            MessagePanel.Type.ERROR);
                    valid = false;
                    break;
                }
            }

            // For each control group, isEnabled and isControl are OR-ed over all its screens. The
            // group is reported when some screen is enabled but no screen is marked as control.
            for (ControlGroupData cgp : model.getConfigDataManager().getAvailableControlGroupData()) {
                // Check if necessary conditions fulfilled
                boolean isEnabled = false;
                boolean isControl = false;
                for (final MscScreenData msc : cgp.getMscScreenDatas()) {
                    isEnabled |= msc.isEnabled();
                    isControl |= msc.isControl();

                    // Check if redundant lines were enabled properly
                    boolean redundantValid = true;
                    // The redundant-link check runs for each screen that has a display. Each
                    // failing screen adds its own entry, so one group can show several.
                    ConsoleData display = msc.getDisplay();
                    if(display != null)
                        redundantValid &= validateMscRedundantLinks(cgp, display);
                    valid &= redundantValid;
                }
                if (isEnabled && !isControl) {
                    messagePanel.addMessage(Bundle.Validator_msc(),
                            Bundle.Validator_msc_config_err(cgp.getName()),
                            Bundle.Validator_msc_config_desc(),
                            MessagePanel.Type.ERROR);
                    valid = false;
                }
            }

            if (valid) {
                messagePanel.addMessage(Bundle.Validator_msc(), "", "", MessagePanel.Type.OK);
            }
        }
    }

    /**
     * Looks only at the console's extender at index 0; a multi-control error status on it produces
     * an ERROR naming the group and returns false.
     */
    private boolean validateMscRedundantLinks(ControlGroupData cgp, ConsoleData consoleData) {
        boolean valid = true;
        // Check if the redundant lines was enabled
        // in this case be sure that is working
        ExtenderData extenderData = consoleData.getExtenderData(0);
        if (extenderData != null && extenderData.isStatusMultiControlError()) {
            messagePanel.addMessage(Bundle.Validator_msc(),
                    Bundle.Validator_msc_redundant_err(cgp.getName()),
                    Bundle.Validator_msc_redundant_desc(),
                    MessagePanel.Type.ERROR);
            valid = false;

        }
        return valid;
    }

    /**
     * Adds one ERROR per faulty port, and an OK entry only if none was found.
     */
    private void validatePorts(final TeraSwitchDataModel model) {
        boolean valid = true;

        Collection<PortData> portDatas = model.getConfigDataManager().getAvailablePorts();

        for (PortData portData : portDatas) {
            // This parses as error || (connected && (no extender id || no host id || type 0)). A
            // connected port fails when any of the three is missing, and a port that is neither in
            // error nor connected passes. The message shows OId+1, so OId 0 appears as port 1.
            if (portData.isStatusError()
                    || portData.isStatusConnected()
                    && (!portData.isStatusWithExtenderId() || !portData.isStatusWithHostId() || portData.getType() == 0)) {
                messagePanel.addMessage(Bundle.Validator_ports(), Bundle.Validator_ports_invalid_err(portData.getOId() + 1),
                        Bundle.Validator_ports_invalid_desc(), MessagePanel.Type.ERROR);
                valid = false;
            }
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_ports(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Checks active CPUs and then active consoles, each section with its own valid flag, count
     * entry and OK entry. Both look for duplicate ids and names, missing extender assignment, and
     * fixed-port extenders of the wrong type or on a level other than the shared fixed-port level.
     */
    private void validateDevices(final TeraConfigDataModel model) {
        boolean valid = true;
        // CPU
        Map<Integer, CpuData> cpuIds = new HashMap<>();
        Map<String, CpuData> cpuNames = new HashMap<>();
        // determine fixed port level
        int fixedPortExtenderLevel = -1;
        for (final CpuData cpuData : model.getConfigData().getCpuDatas()) {
            for (int i = 0; i < 8; i++) {
                ExtenderData extenderData = cpuData.getExtenderData(i);
                if (extenderData != null && extenderData.isStatusFixPort() && fixedPortExtenderLevel < 0) {
                    fixedPortExtenderLevel = i;
                }
            }
        }
        for (final ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            for (int i = 0; i < 8; i++) {
                ExtenderData extenderData = consoleData.getExtenderData(i);
                if (extenderData != null && extenderData.isStatusFixPort() && fixedPortExtenderLevel < 0) {
                    fixedPortExtenderLevel = i;
                }
            }
        }

        // The count comes from getActiveCpus, while the loop below filters getCpuDatas by
        // isStatusActive.
        int cpuCount = model.getConfigDataManager().getActiveCpus().size();
        messagePanel.addMessage(Bundle.Validator_device_cpu(),
                Bundle.Validator_device_cpu_count(cpuCount),
                "",
                MessagePanel.Type.INFO);

        for (final CpuData cpuData : model.getConfigData().getCpuDatas()) {
            if (!cpuData.isStatusActive()) {
                continue;
            }

            // ID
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

            // Name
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

            // Port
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
                        if (extenderData != null && extenderData.isStatusFixPort()) {
                            // A fixed-port extender on a CPU must be of a CPU, USB CPU, custom CPU
                            // or UNI CPU type; otherwise it is reported as an error.
                            if (!extenderData.isCpuType() && !extenderData.isUsbCpuType()
                                    && !extenderData.isCustCpuType() && !extenderData.isUniCpuType()) {
                                String text = Bundle.Validator_device_cpu_type_err(
                                        createHyperlink(cpuData), cpuData.getName(),
                                        String.valueOf(extenderData.getId()), extenderData.getName());
                                String desc = Bundle.Validator_device_cpu_type_desc();
                                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.ERROR);
                            }
                            // fixed port extenders are expected on the common fixed port level
                            if (fixedPortExtenderLevel != i) {
                                // The level is shown counting from 1, as i + 1.
                                String text = Bundle.Validator_device_cpu_level_err(
                                        createHyperlink(cpuData), cpuData.getName(),
                                        String.valueOf(extenderData.getId()),
                                        extenderData.getName(),
                                        i + 1);
                                String desc = Bundle.Validator_device_cpu_level_desc();
                                messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.WARNING);
                                valid = false;
                            }
                        }
                    }
                }
            } else if (cpuData.isRemote()) {
                boolean isConfigured = false;
                for (CpuData activeCpuData : model.getConfigDataManager().getActiveCpus()) {
                    if (activeCpuData.isSession() && cpuData.equals(activeCpuData.getSwitchCpuData())) {
                        isConfigured = true;
                        break;
                    }
                }

                if (!isConfigured) {
                    String text = Bundle.Validator_device_ipcpu_assign_err(
                            createHyperlink(cpuData), cpuData.getName());
                    String desc = Bundle.Validator_device_ipcpu_assign_desc();
                    messagePanel.addMessage(Bundle.Validator_device_cpu(), text, desc, MessagePanel.Type.WARNING);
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

        // Console
        valid = true;

        Map<Integer, ConsoleData> conIds = new HashMap<>();
        Map<String, ConsoleData> conNames = new HashMap<>();

        int conCount = model.getConfigDataManager().getActiveConsoles().size();
        messagePanel.addMessage(Bundle.Validator_device_con(),
                Bundle.Validator_device_con_count(conCount),
                "",
                MessagePanel.Type.INFO);

        for (final ConsoleData consoleData : model.getConfigData().getConsoleDatas()) {
            if (!consoleData.isStatusActive()) {
                continue;
            }

            // ID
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

            // Name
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

            // Port
            if (consoleData.isReal()) {
                Collection<ExtenderData> extenderDatas = consoleData.getExtenderDatas();
                if (extenderDatas.isEmpty()) {
                    String text = Bundle.Validator_device_con_assign_err(
                            createHyperlink(consoleData), consoleData.getName());
                    String desc = Bundle.Validator_device_con_assign_desc();
                    messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, MessagePanel.Type.WARNING);
                    valid = false;
                } else {
                    for (int i = 0; i < 8; i++) {
                        ExtenderData extenderData = consoleData.getExtenderData(i);
                        if (extenderData != null && extenderData.isStatusFixPort()) {
                            // A fixed-port extender on a console must be of a console, USB
                            // console, custom console or UNI console type.
                            if (!extenderData.isConType() && !extenderData.isUsbConType()
                                    && !extenderData.isCustConType() && !extenderData.isUniConType()) {
                                String text = Bundle.Validator_device_con_type_err(
                                        createHyperlink(consoleData), consoleData.getName(),
                                        String.valueOf(extenderData.getId()), extenderData.getName());
                                String desc = Bundle.Validator_device_con_type_desc();
                                messagePanel.addMessage(Bundle.Validator_device_con(), text, desc, MessagePanel.Type.ERROR);
                            }
                            // fixed port extenders are expected on the common fixed port level
                            if (fixedPortExtenderLevel != i) {
                                String text = Bundle.Validator_device_con_level_err(
                                        createHyperlink(consoleData), consoleData.getName(),
                                        String.valueOf(extenderData.getId()), extenderData.getName(),
                                        i + 1);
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
     * Checks active extenders for duplicate ids, names and ports, missing CPU or console
     * assignment, and UNI combi type. Extenders with neither port are summarised in one warning
     * with their count.
     */
    private void validateExtender(final TeraConfigDataModel model) {
        Map<Integer, ExtenderData> ids = new HashMap<>();
        Map<String, ExtenderData> names = new HashMap<>();
        Map<Integer, ExtenderData> portNumber = new HashMap<>();

        boolean valid = true;

        int zeroPortCounter = 0;

        int count = model.getConfigDataManager().getActiveExtenders().size();
        messagePanel.addMessage(Bundle.Validator_extender(),
                Bundle.Validator_extender_count(count),
                "",
                MessagePanel.Type.INFO);

        for (final ExtenderData extenderData : model.getConfigData().getExtenderDatas()) {
            if (!extenderData.isStatusActive()) {
                continue;
            }

            // ID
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

            // Name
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

            // A getCpuCon of 0 means the extender is not assigned. Console, custom console and USB
            // console types get the console description, and every other type gets the CPU
            // description.
            if (extenderData.getCpuCon() == 0) {
                String text = Bundle.Validator_extender_assign_err(createHyperlink(extenderData), extenderData.getName());
                String desc;
                if (extenderData.isConType() || extenderData.isCustConType() || extenderData.isUsbConType()) {
                    desc = Bundle.Validator_extender_con_assign_desc();
                } else {
                    desc = Bundle.Validator_extender_cpu_assign_desc();
                }
                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.WARNING);
                valid = false;
            }
            if (extenderData.isUniCombiType()) {
                // Extender of type UNI is not allowed.
                String text = Bundle.Validator_extender_uni_err(
                        createHyperlink(extenderData), extenderData.getName(),
                        extenderData.getPort());
                String desc = Bundle.Validator_extender_uni_desc();

                messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.WARNING);
            }

            // Port
            if (extenderData.getPort() == 0 && extenderData.getRdPort() == 0) {
                zeroPortCounter++;
                valid = false;
            } else {
                // port is tested before rdPort, and each collision adds one ERROR. Port 0 is never
                // put into portNumber, so a zero port cannot collide.
                if (portNumber.containsKey(extenderData.getPort())) {
                    ExtenderData refExtData = portNumber.get(extenderData.getPort());
                    // refPort names whichever of the reference extender's two ports holds the
                    // colliding number, for the message.
                    int refPort = (refExtData.getPort() == extenderData.getPort()) ? refExtData.getPort() : refExtData.getRdPort();
                    String text = Bundle.Validator_extender_port_err(
                            createHyperlink(extenderData), extenderData.getName(),
                            extenderData.getPort(),
                            createHyperlink(refExtData), refExtData.getName(), refPort);
                    String desc = Bundle.Validator_extender_port_desc();

                    messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.ERROR);
                    valid = false;
                } else if (portNumber.containsKey(extenderData.getRdPort())) {
                    ExtenderData refExtData = portNumber.get(extenderData.getRdPort());
                    int refPort = (refExtData.getPort() == extenderData.getRdPort()) ? refExtData.getPort() : refExtData.getRdPort();
                    String text = Bundle.Validator_extender_port_err(
                            createHyperlink(extenderData), extenderData.getName(),
                            extenderData.getRdPort(),
                            createHyperlink(refExtData), refExtData.getName(), refPort);
                    String desc = Bundle.Validator_extender_port_desc();

                    messagePanel.addMessage(Bundle.Validator_extender(), text, desc, MessagePanel.Type.ERROR);
                    valid = false;
                } else {
                    // Each extender registers one port: port when it is non-zero, otherwise
                    // rdPort. The rdPort of an extender with a non-zero port is not registered.
                    // Example: A with port 5 and rdPort 6 registers 5; B with port 6 finds no
                    // collision; C with port 9 and rdPort 5 collides with A's port 5.
                    if (extenderData.getPort() != 0) {
                        portNumber.put(extenderData.getPort(), extenderData);
                    } else if (extenderData.getRdPort() != 0) {
                        portNumber.put(extenderData.getRdPort(), extenderData);
                    }
                }
            }
        }
        // One warning reports how many active extenders have no port at all.
        if (zeroPortCounter > 0) {
            messagePanel.addMessage(Bundle.Validator_extender(),
                    Bundle.Validator_extender_port_zero_err(zeroPortCounter),
                    Bundle.Validator_extender_port_zero_desc(),
                    MessagePanel.Type.WARNING);
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_extender(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Warns about admin users without the FTP right on configuration versions below 196613, and
     * warns once when more than one user holds the SNMP right.
     */
    private void validateUser(final TeraConfigDataModel model) {
        boolean valid = true;
        int snmpCount = 0;
        int ldapCount = 0;

        for (final UserData userData : model.getConfigData().getUserDatas()) {
            if (userData.hasRightAdmin()) {
                if(!userData.hasRightFTP() && model.getConfigMetaData().getVersion() < 196613) {
                    messagePanel.addMessage(Bundle.Validator_user(),
                            Bundle.Validator_user_ftp_err(createHyperlink(userData)),
                            Bundle.Validator_user_ftp_desc(),
                            MessagePanel.Type.WARNING);
                    valid = false;
                }
            }
            if (userData.hasRightSNMP()) {
                snmpCount++;
                valid = false;
            }
        }
        // The SNMP warning appears once, and only when at least two users have the right.
        if (snmpCount > 1) {
            messagePanel.addMessage(Bundle.Validator_user(),
                    Bundle.Validator_user_snmp_err(),
                    Bundle.Validator_user_snmp_desc(),
                    MessagePanel.Type.WARNING);
            valid = false;
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_user(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Checks system-wide settings: device name, OSD timeout, auto logout, CPU disconnect timeout,
     * internal debug logging, syslog debug level and the invalid IO board flag.
     */
    private void validateBasicConfig(final TeraConfigDataModel model) {
        boolean valid = true;

        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        final int osdTimeOut = systemConfigData.getAccessData().getTimeoutDisplay();
        final String device = systemConfigData.getSystemData().getDevice();
        // A null or empty device name is an error; a non-empty one is matched against
        // devicePattern.
        if (device == null || device.isEmpty()) {
            messagePanel.addMessage(Bundle.Validator_system(),
                    Bundle.Validator_system_device_err(),
                    Bundle.Validator_system_device_desc1(),
                    MessagePanel.Type.ERROR);
            valid = false;
        } else {
            final Matcher matcher = devicePattern.matcher(device);
            if (!matcher.matches()) {
                messagePanel.addMessage(Bundle.Validator_system(),
                        Bundle.Validator_system_device_err(),
                        Bundle.Validator_system_device_desc2(),
                        MessagePanel.Type.ERROR);
                
            }
        }

        // Only timeouts from 1 to 9 warn; 0 and values of 10 or more pass.
        if (osdTimeOut > 0 && osdTimeOut < 10) {
            messagePanel.addMessage(Bundle.Validator_system(),
                    Bundle.Validator_system_osdtimeout_err(osdTimeOut),
                    Bundle.Validator_system_osdtimeout_desc(),
                    MessagePanel.Type.WARNING);
            valid = false;
        }

        final int autoLogout = systemConfigData.getAccessData().getTimeoutLogout();
        // Only exactly 999 warns; for example 998 passes.
        if (autoLogout == 999) {
            messagePanel.addMessage(Bundle.Validator_system(),
                    Bundle.Validator_system_autologout_err(),
                    Bundle.Validator_system_autologout_desc(),
                    MessagePanel.Type.WARNING);
            valid = false;
        }

        // The CPU disconnect timeout is tested against the same value, 999.
        final int cpuTimeOut = systemConfigData.getSwitchData().getTimeoutDisconnect();
        if (cpuTimeOut == 999) {
            messagePanel.addMessage(Bundle.Validator_system(),
                    Bundle.Validator_system_cputimeout_err(),
                    Bundle.Validator_system_cputimeout_desc(),
                    MessagePanel.Type.WARNING);
            valid = false;
        }

        if (systemConfigData.isInternalLogLevelDebug()) {
            messagePanel.addMessage(Bundle.Validator_system(),
                    Bundle.Validator_system_trace_err(),
                    Bundle.Validator_system_trace_desc(),
                    MessagePanel.Type.WARNING);
            valid = false;
        }

        // A switch model without a syslog license skips the syslog check; non-switch models are
        // always checked.
        boolean checkSyslog = true;
        if(model instanceof TeraSwitchDataModel && !((TeraSwitchDataModel)model).getLicenseData().hasLicenseSyslog()) {
            checkSyslog = false;
        }
        
        // The second syslog data is read only for configuration versions of 196609 and above.
        if (checkSyslog && (
                systemConfigData.getSyslogData().isSysLevelDebug() ||
                        (model.getConfigMetaData().getVersion() >= 196609 && systemConfigData.getSyslogData2().isSysLevelDebug()))) {
            messagePanel.addMessage(Bundle.Validator_system(),
                    Bundle.Validator_system_syslog_err(),
                    Bundle.Validator_system_syslog_desc(),
                    MessagePanel.Type.WARNING);
            valid = false;
        }

        if (systemConfigData.getSystemData().isInvalidIoBoard()) {
            messagePanel.addMessage(Bundle.Validator_system(),
                    Bundle.Validator_system_invalidioboard_err(),
                    Bundle.Validator_system_invalidioboard_desc(),
                    MessagePanel.Type.WARNING);
            valid = false;
        }

        if (valid) {
            messagePanel.addMessage(Bundle.Validator_system(), "", "", MessagePanel.Type.OK);
        }

    }

    /**
     * Reports an ERROR when there is at least one active matrix and the cascading license is
     * missing; it never adds an OK entry.
     */
    private void validateGrid(final TeraSwitchDataModel model) {
        if (!model.getConfigDataManager().getActiveMatrices().isEmpty()
                && !model.getLicenseData().hasLicenseCascading()) {
            messagePanel.addMessage(Bundle.Validator_grid(),
                    Bundle.Validator_grid_license_err(),
                    Bundle.Validator_grid_license_desc(),
                    MessagePanel.Type.ERROR);
        }
    }

    /**
     * Runs only when the matrix grid is enabled. It warns for each active matrix without a grid
     * line, adds INFO for crossing lines, and ends with one INFO entry counting lines in use.
     */
    private void validateGridLines(final TeraSwitchDataModel model) {
        if (model.getConfigData().getSystemConfigData().isMatrixGridEnabled()) {
            Map<MatrixData, Integer> matrixPortMap = new HashMap<>();

            for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                // Conditions
                // 1) At least one grid line present for every matrix
                // 2) No crossed grid lines
                boolean hasGridLine = false;
                int firstConnectedPort = -1;
                matrixPortMap.put(matrixData, -1);
                // The loop shifts port numbers down by one, the same offset used by
                // getPortData(connectedPort - 1) below.
                for (int i = matrixData.getFirstPort() - 1; i < matrixData.getLastPort(); i++) {
                    final PortData portData = model.getConfigData().getPortData(i);
                    // A port with matrix status is a grid line, and its type holds the port number
                    // at the other end, as connectedPort below shows.
                    if (portData.isStatusMatrix()) {
                        hasGridLine = true;
                        // Check for crossed grid lines
                        // Check only once for each grid line; when less or equal
                        // the other side is already checked
                        if (portData.getOId() <= portData.getType()) {
                            MatrixData matrixDataOfLastPort = null;
                            // Figure out to which matrix the type port belongs
                            // to
                            for (MatrixData md : model.getConfigDataManager().getActiveMatrices()) {
                                // Finds the first active matrix whose port range contains the far
                                // end.
                                if (md.getFirstPort() <= portData.getType()
                                        && portData.getType() <= md.getLastPort()) {
                                    matrixDataOfLastPort = md;
                                    break;
                                }
                            }

                            // For each far matrix the map holds the far port reached by the
                            // previous line of this matrix. Local ports are visited in ascending
                            // order, so far ports must ascend too. Example: lines reaching far
                            // ports 40 and then 38 add an INFO entry.
                            if (matrixPortMap.get(matrixDataOfLastPort) != null
                                    && matrixPortMap.get(matrixDataOfLastPort) > portData.getType()) {
                                // The previously connected port is higher than
                                // the current one: the grid lines cross
                                messagePanel.addMessage(Bundle.Validator_gridlines(),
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

                // Clearing after each matrix limits the crossing test to lines that leave the same
                // matrix.
                matrixPortMap.clear();

                if (!hasGridLine) {
                    messagePanel.addMessage(Bundle.Validator_gridlines(),
                            Bundle.Validator_gridlines_no_err(matrixData.getDevice()),
                            Bundle.Validator_gridlines_no_desc(),
                            MessagePanel.Type.WARNING);
                }
            }

            // iterate over all ports and check how many grid lines are in use
            int gridLinesCount = 0, gridLinesFreeCount = 0;
            // Each grid line is counted once, from the side whose OId is not above its type. It
            // counts as free when neither end has an output above 0.
            for (final PortData portData : model.getConfigData().getPortDatas()) {
                if (portData.isStatusMatrix() && portData.getOId() <= portData.getType()) {
                    // only check for original values, avoid to count the link type
                    gridLinesCount++;
                    int connectedPort = portData.getType();
                    boolean channel1Used = portData.getOutput() > 0;
                    boolean channel2Used = false;
                    final PortData connectedPortData = model.getConfigData().getPortData(connectedPort - 1);
                    if (connectedPortData != null) {
                        channel2Used = connectedPortData.getOutput() > 0;
                    }
                    if (!channel1Used && !channel2Used) {
                        gridLinesFreeCount++;
                    }
                }
            }
            // Example: 5 lines with 2 free give 3 in use out of 5; exactly 1 in use selects the
            // singular text. No entry appears when there are no grid lines.
            if (gridLinesCount > 0) {
                int inUse = gridLinesCount - gridLinesFreeCount;
                String text;
                if (inUse == 1) {
                    text = Bundle.Validator_gridlines_used_single_info(inUse, gridLinesCount);
                } else {
                    text = Bundle.Validator_gridlines_used_info(inUse, gridLinesCount);
                }
                messagePanel.addMessage(Bundle.Validator_gridlines(),
                        text,
                        "", MessagePanel.Type.INFO);
            }

        }
    }

    /**
     * Hides or reshows the open dialog when DisconnectFeature instances appear in or leave lm's
     * lookup; with no dialog open it does nothing.
     */
    @Override
    public void resultChanged(LookupEvent le) {
        // hide the dialog when disconnected or when its tab is not the shown one
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (dlg != null) {
            // With no DisconnectFeature in lm's lookup the dialog is hidden. Hiding does not close
            // the window, so dlg keeps its value and the dialog can be shown again later.
            if(lm.getLookup().lookup(DisconnectFeature.class) == null) {
                dlg.setVisible(false);
            } else {
                // While the feature is present, the dialog is shown only when the window manager's
                // TabPanel equals lm, and hidden otherwise.
                if(!(tabPanel.equals(lm))) {
                    dlg.setVisible(false);
                } else {
                    if (tabPanel.equals(lm)) {
                        dlg.setVisible(true);
                    }
                }
            }
        }
    }
}
