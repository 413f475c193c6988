/*
 * Builds the Swing form for the system and on-screen-display settings of a multiviewer
 * configuration, and keeps it in step with the data model in both directions. Model property
 * changes reach the form through a listener that always applies them on the event dispatch thread.
 * User edits come back through propertyChange, which moves them onto the request processor thread
 * and writes them into SystemData, SystemConfigData or DisplayData under a local-change threshold.
 * updateImpl pulls the whole model state into the form. initComponent must run first to create the
 * form, and removeNotify detaches the listener and clears the form so later callbacks do nothing.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextArea;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.components.documents.RestrictedDocument;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.DisplayData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.actions.ConfigModeAction;
import de.welberen.draco.multiviewer.tool.panels.SystemButtonPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/** Menu: SYSTEM; Main Tab: SYSTEM DATA */
@NbBundle.Messages({
    "JPanelSystemData.Title=System Data",
    "JPanelSystemData.Group1=System",
    "JPanelSystemData.Group2=OSD",
    "JPanelSystemData.Device.Error1=Device may only contain numbers, letters, hyphens and dots.",
    "JPanelSystemData.Device.Error2=Device contains invalid format.",
    "JPanelSystemData.Device.Error3=Device must not start with a number.",
    "JPanelSystemData.Device.Error4=Device must not end with a dot, hyphen or underscore.",
    "JPanelSystemData.Device.Error5=Device must not be empty.",
    "JPanelSystemData.Device.Error6=Device must not contain spaces.",
    "JPanelSystemData.FastKey.Custom=<html><b>CUSTOM: 0x{0}</b></html>"
})
final class JPanelSystemData extends AbstractConfigPanel implements PropertyChangeListener {
    
    private static final Logger LOG = Logger.getLogger(ConfigModeAction.class.getName());
    
    private static final String HELP_ID = "01";
    
    public static final String NAME = "SYSTEM_SYSTEMDATA";
    
    // Used while the device field has focus: it allows any non-empty run of letters, digits,
    // hyphens, underscores and dots, so that half-typed names such as "mv-" are not flagged
    // mid-edit.
    private static final String DEVICE_REGEXP_TYPING = "^[a-zA-Z0-9\\-\\_\\.]+$";
    
    // Shared by every method here; set to null in removeNotify, and both updateImpl and the status
    // listener check for null so that late calls after removal are ignored.
    private DefaultFormPanel form;
    // Kept as a field because the device validator reads its text and focus state on every check.
    private ComponentPanel<TextField> cpDevice;
    // Kept as a field so updateImpl can set the combo box's unit text to show the custom scan
    // code.
    private ComponentPanel<ComboBox<MultiviewerConstants.FastKey>> cpcFastKey;

    // Strict device-name rule, applied once the field has lost focus; compiled near the end of
    // initComponent.
    private Pattern devicePatternFinal;
    private Pattern devicePatternTyping;
    
    // Kept so removeNotify can unregister the same listener instance from the model.
    private PropertyChangeListener statusListener;

    // Shared by all rows so labels line up; computed in initComponent before any row is created.
    private int labelWidth;
    
    private int componentWidth;

    JPanelSystemData(final LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelSystemData_Title(), lookupModifiable);
    }
    
    @Override
    protected void initComponent() {
        form = new DefaultFormPanel();
        form.setHelpID(HELP_ID);
        // The listener is registered only for these property names, so a model change to any other
        // property never reaches the form.
        getModel().addPropertyChangeListener(
                Arrays.asList(
                     "SystemConfigData.SystemData.Device",
                     "SystemConfigData.SystemData.Info",
                     "SystemConfigData.SystemData.SerialNumber",
                     "SystemConfigData.SystemData.Name",
                     "SystemConfigData.SystemData.ForceBits.Default",
                     "SystemConfigData.SystemData.ForceBits.LanEcho",
                     "SystemConfigData.SystemData.ForceBits.DualHeadAsync",
                     "SystemConfigData.SystemData.ForceBits.LockEdid",
                     "SystemConfigData.SystemData.ForceBits.AudioMixing",
                     "SystemConfigData.SystemData.ForceBits.EnableMsc",
                     "SystemConfigData.SystemData.ForceBits.HotMouse",
                     "SystemConfigData.SystemData.DisplayTimeout",
                     "SystemConfigData.SystemData.DefaultDisplayMode",
                     "DisplayData.H_Speed", 
                     "DisplayData.V_Speed", 
                     "DisplayData.C_Speed", 
                     "DisplayData.Keyboard",
                     "DisplayData.HotKey",
                     "DisplayData.FastKey"),
                statusListener = (final PropertyChangeEvent evt) -> {
                    // Form components must be touched on the event dispatch thread, so calls from
                    // any other thread are re-posted with invokeLater.
                    if (SwingUtilities.isEventDispatchThread()) {
                        if (form != null) {
                            form.update(evt.getPropertyName(), evt.getNewValue());
                        }
                    } else {
                        SwingUtilities.invokeLater(() -> {
                            // Checked again inside the posted task because removeNotify may have
                            // cleared the form between posting and running.
                            if (form != null) {
                                form.update(evt.getPropertyName(), evt.getNewValue());
                            }
                        });
                    }
                });
        
        // With getLocale() returning Locale.FRENCH, labels get 215 and components 200; otherwise
        // they get 190 and 170. Both values must be set before createSystemData and createOsdData
        // use them.
        labelWidth = 190 + (getLocale() == Locale.FRENCH ? 25 : 0);
        componentWidth = 170 + (getLocale() == Locale.FRENCH ? 30 : 0);
        
        createSystemData();
        createOsdData();

        // From here on, user edits in the form are delivered to this panel's propertyChange.
        form.addDataChangeListener(this);
        
        super.initComponent();
        
        // The device field has two rules: a loose one while typing and a strict one after focus
        // leaves. An empty or null text is invalid in both states.
        form.setFormPanelValidator("SystemConfigData.SystemData.Device", new FormPanel.Validator() {
            
            private final boolean errorMessageEnabled = true;
            
            @Override
            public boolean isErrorMessageEnabled() {
                return errorMessageEnabled;
            }

            @Override
            public boolean isValid(final boolean checkParent) {
                if (cpDevice.getComponent().hasFocus()) {
                    final String name = cpDevice.getComponent().getText();
                    if (name != null && !name.isEmpty()) {
                        // Example: "mv_1." passes here while typing, because dots and underscores
                        // are allowed anywhere.
                        final Matcher matcher = devicePatternTyping.matcher(name);
                        return matcher.matches();
                    }
                }
                else {
                    final String name = cpDevice.getComponent().getText();
                    if (name != null && !name.isEmpty()) {
                        // The strict rule needs dot-separated labels. The first label must start
                        // with a letter, every label must end with a letter or digit, and only
                        // later labels may start with a digit. "mv-01.lab" matches, while "1mv",
                        // "mv-" and "a..b" fail.
                        final Matcher matcher = devicePatternFinal.matcher(name);
                        return matcher.matches();
                    }
                }
                return false;
            }

            @Override
            public String getErrorMessage() {
                // While focused, only the loose rule can fail, so the character-set message is the
                // one that applies.
                if (cpDevice.getComponent().hasFocus()) {
                    return Bundle.JPanelSystemData_Device_Error1();
                }
                else {
                    // The checks run in a fixed order and return the first that applies. For
                    // example, "9box-" gets the leading-digit message, not the trailing-hyphen
                    // one.
                    final String device = cpDevice.getComponent().getText();
                    if (device == null || device.isEmpty()) {
                        return Bundle.JPanelSystemData_Device_Error5();
                    }
                    if (Character.isDigit(device.charAt(0))) {
                        return Bundle.JPanelSystemData_Device_Error3();
                    }
                    if (device.endsWith(".") || device.endsWith("-") || device.endsWith("_")) {
                        return Bundle.JPanelSystemData_Device_Error4();
                    }
                    if (device.contains(" ")) {
                        return Bundle.JPanelSystemData_Device_Error6();
                    }
                    // Reached for texts that pass every specific check but still fail the strict
                    // pattern, such as "a..b".
                    return Bundle.JPanelSystemData_Device_Error2();
                }
            }
        });
        
        devicePatternFinal = Pattern.compile("^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$");
        // Both patterns are assigned only here, after the validator that reads them has been
        // registered.
        devicePatternTyping = Pattern.compile(DEVICE_REGEXP_TYPING);
        
        setContentContainer(new DefaultScrollPane(form));
        
        // Fills the freshly built form with the current model values.
        updateImpl();
    }
    
    private void createSystemData() {
        form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelSystemData_Group1()));
        
        form.addComponent(cpDevice = ComponentFactory.createTfComponent(getSystemDataBundle(), "SystemConfigData.SystemData.Device", 
                labelWidth, 260));
        ((TextField) cpDevice.getComponent()).setDocument(new LengthLimitationDocument(16));
        
        ComponentPanel<TextField> cp;
        form.addComponent(cp = ComponentFactory.createTfComponent(getSystemDataBundle(), "SystemConfigData.SystemData.Name", 
                labelWidth, 260));
        ((TextField) cp.getComponent()).setDocument(new LengthLimitationDocument(16));
        
        ComponentPanel<TextArea> taInfo;
        form.addComponent(taInfo = ComponentFactory.createTaComponent(getSystemDataBundle(), "SystemConfigData.SystemData.Info",
                labelWidth, 100, 60));
        ((TextArea) taInfo.getComponent()).setDocument(new RestrictedDocument(64, '\t', '\n'));
        
        // Serial number has no setter in update; updateImpl always disables it and fills it from
        // getSerialNumber.
        form.addComponent(ComponentFactory.createTfComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.SerialNumber", 
                labelWidth, 260));

        form.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.ForceBits.Default", labelWidth));
        
        // Check boxes depend on the configuration version. LanEcho needs a version above V0106 and
        // LockEdid one above V0103, while AudioMixing and EnableMsc need V0106 or later and
        // HotMouse V0107 or later.
        if (getModel().getConfigMetaData().getVersion() > Version.V0106) {
            form.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.ForceBits.LanEcho", labelWidth));
        }
        if (getModel().getConfigMetaData().getVersion() > Version.V0103) {
            form.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.ForceBits.LockEdid", labelWidth));
        }
        if (getModel().getConfigMetaData().getVersion() >= Version.V0106) {
            form.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.ForceBits.AudioMixing", labelWidth));
            form.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.ForceBits.EnableMsc", labelWidth));
        }
        if (getModel().getConfigMetaData().getVersion() >= Version.V0107) {
            form.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.ForceBits.HotMouse", labelWidth));
        }
        
        // The display-mode choices are narrowed to what the configuration version supports; see
        // getCurrentDisplayModeValues.
        form.addComponent(ComponentFactory.createComboBoxComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.DefaultDisplayMode", getCurrentDisplayModeValues(), labelWidth, componentWidth));
    }

    // Starts from every DisplayMode constant and removes those not offered for the current
    // configuration version.
    private MultiviewerConstants.DisplayMode[] getCurrentDisplayModeValues() {
        final List<MultiviewerConstants.DisplayMode> customLayouts =  new ArrayList<>(Arrays.asList(MultiviewerConstants.DisplayMode.values()));
        
        // The branches are exclusive, so each version range removes only its own listed modes.
        // Below V0105, PREVIEW, TWOPLUSTWO and FREE1 go; below V0106, FREE1 goes; below V0107,
        // FREE2 to FREE4 go. At V0107 or later every mode stays.
        if(getModel().getConfigMetaData().getVersion() < Version.V0105) {
            customLayouts.remove(MultiviewerConstants.DisplayMode.PREVIEW);
            customLayouts.remove(MultiviewerConstants.DisplayMode.TWOPLUSTWO);
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE1);
        } else if(getModel().getConfigMetaData().getVersion() < Version.V0106) {
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE1);
        } else if(getModel().getConfigMetaData().getVersion() < Version.V0107) {
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE2);
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE3);
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE4);
        }
        
        // A mutable copy was needed because Arrays.asList alone would reject remove; it is turned
        // back into an array for the combo box.
        return customLayouts.toArray(new MultiviewerConstants.DisplayMode[customLayouts.size()]);
    }
    
    private void createOsdData() {
        form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelSystemData_Group2()));
        
        ComponentPanel<TextField> cpt;
        form.addComponent(cpt = ComponentFactory.createNfComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.DisplayTimeout", 
                labelWidth, 80));
        ((TextField) cpt.getComponent()).setDocument(new NumberRangeDocument(0, 999));
        
        form.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(), "DisplayData.H_Speed", 
                4, 1, 9, 1, labelWidth, 80));
        form.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(), "DisplayData.V_Speed", 
                5, 1, 9, 1, labelWidth, 80));
        form.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(), "DisplayData.C_Speed", 
                200, 100, 800, 10, labelWidth, 80));
        
        final List<MultiviewerConstants.Keyboard> keyboards = new ArrayList<>(Arrays.asList(MultiviewerConstants.Keyboard.values()));
        // Keyboards are listed alphabetically by getName, ignoring case, instead of in constant
        // declaration order.
        Collections.sort(keyboards, new Comparator<MultiviewerConstants.Keyboard>() {
            @Override
            public int compare(final MultiviewerConstants.Keyboard o1, final MultiviewerConstants.Keyboard o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        // The sorted copy is what the combo box shows; the enum's own order is left untouched.
        final MultiviewerConstants.Keyboard[] items = keyboards.toArray(new MultiviewerConstants.Keyboard[keyboards.size()]);
        
        form.addComponent(ComponentFactory.createComboBoxComponent(getDisplayDataBundle(), "DisplayData.Keyboard", items, 
                labelWidth, componentWidth));
        
        ComponentPanel<ComboBox<MultiviewerConstants.HotKey>> cpcHotKey;
        form.addComponent(cpcHotKey = ComponentFactory.createComboBoxComponent(getDisplayDataBundle(), "DisplayData.HotKey", MultiviewerConstants.HotKey.values(), 
                labelWidth, componentWidth));
        // HotKey and FastKey both mark their labels with the same client property, read by code
        // outside this class.
        cpcHotKey.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        
        // Built separately from form.addComponent so the reference can be stored in cpcFastKey
        // first.
        cpcFastKey = ComponentFactory.createComboBoxComponent(getDisplayDataBundle(), "DisplayData.FastKey", MultiviewerConstants.FastKey.values(), 
                labelWidth, componentWidth);
        form.addComponent(cpcFastKey);
        cpcFastKey.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
    }

    @Override
    public void removeNotify() {
        if (getModel() != null) {
            getModel().removePropertyChangeListener(statusListener);
        }
        form = null;
        removeAll();
        cpDevice = null;
        super.removeNotify();
    }

    // Each call wraps a fresh bundle lookup; the three getters differ only in which data class's
    // bundle they load.
    private ResourceBundle getSystemDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemData.class));
    }
    
    private ResourceBundle getSystemConfigDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemConfigData.class));
    }
    
    private ResourceBundle getDisplayDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(DisplayData.class));
    }
    
    // Pulls every value from the model into the form; it returns early when the model or form is
    // missing, such as before initComponent or after removeNotify.
    @Override
    public void updateImpl() {
        if (getModel() == null || form == null) {
            return;
        }
        
        // The serial number is display-only in every mode.
        form.setEnabled("SystemConfigData.SystemData.SerialNumber", false);
        
        // For a SwitchDataModel, every editable field follows online config mode. Other models
        // skip this block and keep whatever enabled state the fields already have.
        if(getModel() instanceof SwitchDataModel) {
            final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            form.setEnabled("SystemConfigData.SystemData.Device", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.Name", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.Info", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.ForceBits.Default", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.ForceBits.LanEcho", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.ForceBits.DualHeadAsync", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.DisplayTimeout", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.DefaultDisplayMode", isConfigModeEnabled);
            form.setEnabled("DisplayData.H_Speed", isConfigModeEnabled);
            form.setEnabled("DisplayData.V_Speed", isConfigModeEnabled);
            form.setEnabled("DisplayData.C_Speed", isConfigModeEnabled);
            form.setEnabled("DisplayData.Keyboard", isConfigModeEnabled);
            form.setEnabled("DisplayData.HotKey", isConfigModeEnabled);
            form.setEnabled("DisplayData.FastKey", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.ForceBits.LockEdid", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.ForceBits.AudioMixing", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.ForceBits.EnableMsc", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SystemData.ForceBits.HotMouse", isConfigModeEnabled);
        }
        
        // Values are read from the model on each call, so the form shows the model's current state
        // rather than any earlier edits.
        form.update("SystemConfigData.SystemData.Device", getModel().getConfigData().getSystemConfigData().getSystemData().getDevice());
        form.update("SystemConfigData.SystemData.Name", getModel().getConfigData().getSystemConfigData().getSystemData().getName());
        form.update("SystemConfigData.SystemData.Info", getModel().getConfigData().getSystemConfigData().getSystemData().getInfo());
        form.update("SystemConfigData.SystemData.SerialNumber", getSerialNumber());
        form.update("SystemConfigData.SystemData.ForceBits.Default", getModel().getConfigData().getSystemConfigData().isDefault());
        form.update("SystemConfigData.SystemData.ForceBits.LanEcho", getModel().getConfigData().getSystemConfigData().isLanEcho());
        form.update("SystemConfigData.SystemData.ForceBits.DualHeadAsync", getModel().getConfigData().getSystemConfigData().isDualHeadAsync());
        form.update("SystemConfigData.SystemData.DisplayTimeout", getModel().getConfigData().getSystemConfigData().getDisplayTimeout());
        form.update("SystemConfigData.SystemData.DefaultDisplayMode", getModel().getConfigData().getSystemConfigData().getDefaultDisplaMode());
        form.update("DisplayData.H_Speed", getModel().getConfigData().getSystemConfigData().getDisplayData().getHSpeed());
        form.update("DisplayData.V_Speed", getModel().getConfigData().getSystemConfigData().getDisplayData().getVSpeed());
        form.update("DisplayData.C_Speed", getModel().getConfigData().getSystemConfigData().getDisplayData().getCSpeed());
        form.update("DisplayData.Keyboard", getModel().getConfigData().getSystemConfigData().getDisplayData().getKeyboard());
        form.update("DisplayData.HotKey", getModel().getConfigData().getSystemConfigData().getDisplayData().getHotKey());
        
        final MultiviewerConstants.FastKey fastKey = getModel().getConfigData().getSystemConfigData().getDisplayData().getFastKey();
        form.update("DisplayData.FastKey", fastKey);
        
        // extended fast key display for custom scancodes
        if (cpcFastKey != null) {
            if (fastKey == MultiviewerConstants.FastKey.CUSTOM) {
                final int customKey = getModel().getConfigData().getSystemConfigData().getDisplayData().getCustomFastKey();
                // OR-ing in 0x100 and dropping the first hex digit pads values 0 to 255 to two
                // upper-case digits. For example, 0x4 becomes "104", then "04".
                final String hidScanCode = Integer.toHexString(0x100 | customKey).substring(1).toUpperCase();
                cpcFastKey.setUnitText(Bundle.JPanelSystemData_FastKey_Custom(hidScanCode));
            } else {
                cpcFastKey.setUnitText("");
            }
        }
        
        form.update("SystemConfigData.SystemData.ForceBits.LockEdid", getModel().getConfigData().getSystemConfigData().isLockEdid());
        form.update("SystemConfigData.SystemData.ForceBits.AudioMixing", getModel().getConfigData().getSystemConfigData().isAudioMixing());
        form.update("SystemConfigData.SystemData.ForceBits.EnableMsc", getModel().getConfigData().getSystemConfigData().isEnableMsc());
        form.update("SystemConfigData.SystemData.ForceBits.HotMouse", getModel().getConfigData().getSystemConfigData().isHotMouse());
    }
    
    // Returns the device serial as text, or an empty string when it cannot be obtained or is not
    // positive.
    private String getSerialNumber() {
        final MultiviewerSwitchDataModel switchModel = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        int serialNumber = 0;
        if(switchModel != null) {
            // A live model asks the switch directly, while a demo model reads only the
            // "serial.number" entry from the serial cache.
            if(!(getModel() instanceof DemoSwitchDataModel)) {
                try {
                    // On ConfigException or BusyException the exception is logged and serialNumber
                    // stays 0, so the field shows "".
                    serialNumber = switchModel.getSerial(0, 0, 0);
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } 
            } else {
                if(switchModel.getSerialCache().containsKey("serial.number")) {
                    serialNumber = (Integer) switchModel.getSerialCache().get("serial.number");
                }
            }
        }
        
        // For example, 12345 gives "12345", while 0 or a negative value gives "".
        return serialNumber > 0 ? String.valueOf(serialNumber) : "";
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (!isShowing()) {
            return;
        }
        
        // Model writes are made on the request processor thread; calls from any other thread are
        // posted there, and calls already on it run at once.
        if (!MultiviewerRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    update(evt);
                }
            });
        }
        else {
            update(evt);
        }
    }
    
    // Writes one edited form value into the model. Each target object's threshold is raised to
    // THRESHOLD_UI_LOCAL_CHANGES around the setter and then restored, and the change is committed
    // unless online config mode is on.
    private void update(final PropertyChangeEvent evt) {
        final SystemData systemData = getModel().getConfigData().getSystemConfigData().getSystemData();
        final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
        final DisplayData displayData = getModel().getConfigData().getSystemConfigData().getDisplayData();
        final String name = evt.getPropertyName();
        boolean commit = false;
        // Any model that is not a SwitchDataModel counts as not in config mode, so its edits are
        // always committed.
        final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
        
        // The old thresholds are saved so the raised threshold lasts only for this single setter
        // call.
        final Threshold oldSystemDataThreshold = systemData.getThreshold();
        systemData.setThreshold(SystemData.THRESHOLD_UI_LOCAL_CHANGES);
        
        final Threshold oldSystemConfigDataThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(SystemConfigData.THRESHOLD_UI_LOCAL_CHANGES);
        
        final Threshold oldDisplayDataThreshold = displayData.getThreshold();
        displayData.setThreshold(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);
        
        // The chain is tested in order, and only the first matching name is applied. An unknown
        // name changes nothing and leaves commit false.
        if ("SystemConfigData.SystemData.Device".equals(name)) {
            systemData.setDevice(String.valueOf(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.Name".equals(name)) {
            systemData.setName(String.valueOf(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.Info".equals(name)) {
            systemData.setInfo(String.valueOf(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.ForceBits.Default".equals(name)) {
            // Only Boolean.TRUE sets a flag; null or any other value clears it.
            systemConfigData.setDefault(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.ForceBits.LanEcho".equals(name)) {
            systemConfigData.setLanEcho(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.ForceBits.DualHeadAsync".equals(name)) {
            systemConfigData.setDualHeadAsync(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.ForceBits.LockEdid".equals(name)) {
            systemConfigData.setLockEdid(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.ForceBits.AudioMixing".equals(name)) {
            systemConfigData.setAudioMixing(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.ForceBits.EnableMsc".equals(name)) {
            systemConfigData.setEnableMsc(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.ForceBits.HotMouse".equals(name)) {
            systemConfigData.setHotMouse(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.DisplayTimeout".equals(name)) {
            // An empty text leaves the timeout unchanged, but commit is still set, so the three
            // objects are committed anyway.
            final String value = evt.getNewValue().toString();
            if (!value.isEmpty()) {
                systemConfigData.setDisplayTimeout(Integer.valueOf(value));
            }
            commit = true;
        }
        else
        if ("SystemConfigData.SystemData.DefaultDisplayMode".equals(name)) {
            // Enum and integer values are rebuilt from toString, so the new value must be exactly
            // a constant name or decimal text; null would throw before commit.
            systemConfigData.setDefaultDisplayMode(MultiviewerConstants.DisplayMode.valueOf(evt.getNewValue().toString()));
            commit = true;
        }
        else
        if ("DisplayData.H_Speed".equals(name)) {
            displayData.setHSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit = true;
        }
        else
        if ("DisplayData.V_Speed".equals(name)) {
            displayData.setVSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit = true;
        }
        else
        if ("DisplayData.C_Speed".equals(name)) {
            displayData.setCSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit = true;
        }
        else
        if ("DisplayData.Keyboard".equals(name)) {
            displayData.setKeyboard(MultiviewerConstants.Keyboard.valueOf(evt.getNewValue().toString()));
            commit = true;
        }
        else
        if ("DisplayData.HotKey".equals(name)) {
            displayData.setHotKey(MultiviewerConstants.HotKey.valueOf(evt.getNewValue().toString()));
            commit = true;
        }
        else
        if ("DisplayData.FastKey".equals(name)) {
            displayData.setFastKey(MultiviewerConstants.FastKey.valueOf(evt.getNewValue().toString()));
            commit = true;
        }
        
        // Restored before committing, whether or not a setter ran.
        systemData.setThreshold(oldSystemDataThreshold);
        systemConfigData.setThreshold(oldSystemConfigDataThreshold);
        displayData.setThreshold(oldDisplayDataThreshold);
        
        // In online config mode the changes are left uncommitted at the UI-local threshold;
        // otherwise all three objects are committed, even though only one was changed.
        if (commit && !isConfigModeEnabled) {
            systemData.commit(SystemData.THRESHOLD_UI_LOCAL_CHANGES);
            systemConfigData.commit(SystemConfigData.THRESHOLD_UI_LOCAL_CHANGES);
            displayData.commit(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }
    
    @Override
    protected SystemButtonPanel createButtonPanel() {
        if(getModel() instanceof MultiviewerSwitchDataModel) {
            final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            SystemButtonPanel<SystemData> buttonPanel = new SystemButtonPanel<>(systemConfigData,
                    systemConfigData.getSystemData(), getLookupModifiable(), form);
            buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new CancelActionListener(getLookupModifiable(), form));
            return buttonPanel;
        }

        return null;
    }
}
