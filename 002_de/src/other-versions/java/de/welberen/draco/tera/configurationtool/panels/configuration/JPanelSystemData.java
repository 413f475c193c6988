/*
 * Builds a tabbed Swing editor for the system settings held in SystemConfigData and keeps it bound
 * to the data model in both directions. Model property changes reach each DefaultFormPanel through
 * listeners registered on getModel(). User edits come back through propertyChange, which moves
 * them onto the TeraRequestProcessor thread and writes them into SystemData, AutoIdData,
 * DisplayData or SystemConfigData under a UI threshold. updateImpl copies the whole model into the
 * forms, decides which fields are enabled, and marks that pass with the updatingFromDataModel
 * flag. Which tabs exist depends on SNMP mode, the config version and the firmware of module 0;
 * the form field of any tab that was not built stays null.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.util.allirog.AllirogDialog;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.Label;
import de.welberen.draco.components.TextArea;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.components.documents.RestrictedDocument;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.InfoPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AutoIdData;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.util.NbBundle;

/**
 * The annotation supplies the tab titles, the two global OSD info texts, the custom fast key label
 * and the device name error texts returned by the validator in createGeneralPanel. The class
 * itself is registered as the data change listener of every form it builds, so all user edits
 * arrive in propertyChange.
 */
@NbBundle.Messages({
        "JPanelSystemData.CpuId=CPU ID",
    "JPanelSystemData.ConId=Console ID",
    "JPanelSystemData.Title="
            + "",
    "JPanelSystemData.Tab.General=General",
    "JPanelSystemData.Tab.AutomaticId=Automatic ID",
    "JPanelSystemData.Tab.GlobalOsdSettings=Global OSD Settings",
    "JPanelSystemData.Tab.Osd=OSD",
    "JPanelSystemData.Tab.SynchronizationMode=Synchronization Mode",
    "JPanelSystemData.Tab.GlobalOsdSettings.Info.Grid=<html>The Global OSD Settings are inactive for a matrix<br>that is handled as a video wall matrix (Save/Discard Changes).<br><br>The hotkey must be configured before the save operation.</html>",
    "JPanelSystemData.Tab.GlobalOsdSettings.Info.Matrix=<html>All changes must be performed with Save/Discard changes.<br>The hotkey must be configured before the save operation.</html>",
    "JPanelSystemData.Tab.GlobalOsdSettings.FastKey.Custom=Custom key: {0}",
    "JPanelSystemData.Device.Error=Minimum 2 and Maximum 16 characters. Allowed characters: a-z, A-Z, 0-9, . - _",
    "JPanelSystemData.Device.Error2=Must start with a letter, separators only between two letters or digit (.,_)",
    "JPanelSystemData.Device.Error3=First character must be a letter.",
    "JPanelSystemData.Device.Error4=Last character must be a letter or digit.",
    "JPanelSystemData.Device.Error5=Must not be empty.",
    "JPanelSystemData.Device.Error6=Must not contain whitespaces.",})
final class JPanelSystemData extends AbstractConfigPanel implements PropertyChangeListener{
    // Used only to log a firmware name of module 0 that is not a TeraVersion constant; that
    // failure leaves the OSD tab hidden instead of stopping initialisation.
    private static final System.Logger LOG = System.getLogger(JPanelSystemData.class.getName());
     // Icon for the warning shown at the top of the Global OSD Settings tab; the loader is given
     // one path for the default look and one for the dark look.
     private static final ImageIcon WARNING_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/32x32/warning.png",
                                                                                "de/welberen/draco/common/ui/resources/darkui/36x36/warning.png");
     // Panel identifier passed to the superclass constructor together with the title key.
     public static final String NAME = "SYSTEM_SYSTEMDATA";
     // Pattern checked while the device field has focus: one or more letters, digits, '-', '_' or
     // '.' in any order, so a half-typed name such as "ab." still passes and only foreign
     // characters such as a space are flagged.
     private static final String DEVICE_REGEXP_TYPING = "^[a-zA-Z0-9\\-\\_\\.]+$";

    // One form per tab. Each stays null when its tab is not built and all are reset to null in
    // removeNotify; updateImpl, createButtonPanel and the enable logic test for null before
    // touching them.
    private DefaultFormPanel generalForm;
    private DefaultFormPanel automaticIdForm;
    private DefaultFormPanel globalOsdSettingsForm;
    private DefaultFormPanel osdForm;
    private DefaultFormPanel synchronizationModeForm;
    // Device text field, kept so the validator can read its text and focus state.
    private ComponentPanel<TextField> cpDevice;
    // Invalid I/O checkbox; it stays null under SNMP because the checkbox is only built for
    // non-SNMP models, and removeNotify checks for that.
    private ComponentPanel<CheckBox> cpInvalid;
    // Becomes true only when the module 0 firmware passes the test in initComponent. It decides
    // whether the OSD form becomes a tab and whether removeNotify must release that form itself.
    private boolean osdFormVisible = false;

    // True only while updateImpl writes model values into the forms, so the Invalid checkbox
    // listener can tell a model-driven selection from one made by the user.
    private boolean updatingFromDataModel = false;

    // Reference kept so removeNotify can detach this exact listener from the Invalid checkbox.
    private ItemListener invalidIOCheckBoxListener;

    // The post-processor is registered with the application-wide KeyboardFocusManager, not with
    // this panel, so the reference is kept so removeNotify can unregister it; otherwise it would
    // stay active after the panel is gone.
    private KeyEventPostProcessor allirogEvent;
    // Both patterns are compiled in initComponent and stay null until then; the device validator
    // uses devicePatternTyping while the field has focus and devicePatternFinal otherwise.
    private Pattern devicePatternFinal;
    private Pattern devicePatternTyping;

    // Shows the custom fast key code next to the fast key combo box. It exists only when the
    // Global OSD tab was built, and updateImpl writes it only inside the globalOsdSettingsForm
    // null check.
    private Label lblCustomKeyInfo;

    // Only passes the panel name, title key and lookup on; the tabs and listeners are created
    // later in initComponent.
    JPanelSystemData(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelSystemData.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // Tabs are added in this order: General, Automatic ID, Global OSD Settings, OSD,
        // Synchronization Mode. Any of them except General may be left out.
        JTabbedPane pane = new JTabbedPane();
        pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.General"), (generalForm = createGeneralPanel()));
        // SNMP configurations get no Automatic ID tab, no Global OSD tab and no OSD form at all.
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.AutomaticId"), (automaticIdForm = createAutomaticIdPanel()));
        // The Global OSD Settings tab is added only when the config version is at least 196616.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 196616)) {
            pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.GlobalOsdSettings"), (globalOsdSettingsForm = createGlobalOsdSettingsPanel()));
        }
            // The OSD form is always built for non-SNMP models, but it becomes a tab only later,
            // once osdFormVisible has been decided.
            osdForm = createOsdPanel();
        }

        // The superclass initialisation runs after the first tabs have been created; the firmware
        // check and the remaining tabs follow it.
        super.initComponent();
        if ((getModel() instanceof TeraSwitchDataModel) && !getModel().getConfigMetaData().isSnmpVersion()) {
            // Only module 0 is consulted. A null firmware name, a non-Tera model or an SNMP
            // version all leave osdFormVisible at its initial false.
            final String firmwareName = ((TeraSwitchDataModel)getModel()).getSwitchModuleData().getModuleData(0).getFirmwareName();
            if (firmwareName != null) {
                try {
                    // valueOf throws IllegalArgumentException when the firmware name matches no
                    // TeraVersion constant; the catch logs it and leaves the flag unchanged.
                    final TeraConstants.TeraVersion version = TeraConstants.TeraVersion.valueOf(firmwareName);
                    // For example, a version that is not flex and has PXP turns the OSD tab on,
                    // while any flex version turns it off, even if it has DVI HID.
                    if (!version.isFlex() && (version.hasDviHid() || version.hasPxp())) {
                        osdFormVisible = true;
                    } else {
                        osdFormVisible = false;
                    }
                } catch (final IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }
        }
        if (osdFormVisible) {
            pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.Osd"), osdForm);
        }
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.SynchronizationMode"), (synchronizationModeForm = createSynchronizationModePanel()));
        }
        setContentContainer(new DefaultScrollPane(pane));
        // Pressing Ctrl+Alt+G anywhere in the application opens an AllirogDialog over the main
        // frame. Returning false leaves the key event unconsumed, so other post-processors still
        // receive it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(allirogEvent = new KeyEventPostProcessor() {
            @Override
            public boolean postProcessKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_G && e.isAltDown() && e.isControlDown()){
                    AllirogDialog dlg = new AllirogDialog(WindowManager.getInstance().getMainFrame());
                    dlg.setVisible(true);
                }
                return false;
            }
        });
        // Final device name rule: dot-separated parts, where the first part starts with a letter,
        // later parts start with a letter or digit, and every part ends with a letter or digit,
        // with '-' or '_' allowed inside. "ab.c1" matches; "a-" and "1ab" do not.
        devicePatternFinal = Pattern.compile("^([a-zA-Z]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])*)*$");
        devicePatternTyping = Pattern.compile(DEVICE_REGEXP_TYPING);
        // Fills every built form from the model once the patterns exist, because the device
        // validator depends on them.
        updateImpl();
    }

    @Override
    public void removeNotify() {
        // The listener is detached before the reference is cleared; under SNMP cpInvalid was never
        // created and this step is skipped.
        if (cpInvalid != null) {
            cpInvalid.getComponent().removeItemListener(invalidIOCheckBoxListener);
            cpInvalid = null;
        }

         // The post-processor is unregistered here because it was added globally in initComponent.
         KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(allirogEvent);

         removeAll();

         // When the OSD form was built but never added as a tab, it is not part of this panel's
         // component tree, so it is given removeNotify directly.
         if (!osdFormVisible && osdForm != null) {
             osdForm.removeNotify();
         }
         // With generalForm null, any later call to updateImpl returns at once instead of writing
         // into released forms.
         generalForm = null;
         automaticIdForm = null;
         globalOsdSettingsForm = null;
         osdForm = null;
         synchronizationModeForm = null;
         cpDevice = null;

        super.removeNotify();
    }

    private DefaultFormPanel createGeneralPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();

        // Keeps the General form in step with later model changes to these keys. Events are
        // dropped while the panel is invisible, and updates are moved onto the event dispatch
        // thread when they arrive from another thread.
        getModel().addPropertyChangeListener(Arrays.asList("SystemConfigData.SystemData.ForceBits.Default",
                                                           "SystemConfigData.SystemData.ForceBits.AutoSave",
                                                           "SystemConfigData.SystemData.ForceBits.ComEcho",
                                                           "SystemConfigData.SystemData.ForceBits.Invalid",
                                                           "SystemConfigData.SystemData.ForceBits.LanEcho",
                                                           "SystemConfigData.SystemData.Device",
                                                           "SystemConfigData.SystemData.Info",
                                                           "SystemConfigData.SystemData.ForceBits.OldEcho",
                                                           "SystemConfigData.SystemData.Name",
                                                           "SystemConfigData.SystemData.ForceBits.Slave",
                                                           "SystemConfigData.SystemData.ForceBits.Redundancy",
                                                           "SystemConfigData.SystemData.ForceBits.Primary",
                                                           "SystemConfigData.SystemData.ForceBits.RemMonitor"),
                                         (final java.beans.PropertyChangeEvent pce) -> {
                                             // ignore model changes while the panel is hidden
                                             if (!isVisible()) {
                                                 return;
                                             }
                                             // Runs the update at once when already on the EDT, so
                                             // no extra invokeLater round is queued.
                                             if (SwingUtilities.isEventDispatchThread()) {
                                                 formPanel.update(pce.getPropertyName(), pce.getNewValue());
                                             } else {
                                                 SwingUtilities.invokeLater(() -> formPanel.update(pce.getPropertyName(), pce.getNewValue()));
                                             }
                                         });

        // The device field gets a LengthLimitationDocument built with 16; the name field below
        // gets the same kind of document.
        cpDevice = ComponentFactory.createTfComponent(getSystemDataBundle(), "SystemConfigData.SystemData.Device");
        formPanel.addComponent(cpDevice);
        cpDevice.getComponent().setDocument(new LengthLimitationDocument(16));
        ComponentPanel<TextField> cp;
        formPanel.addComponent(cp = ComponentFactory.createTfComponent(getSystemDataBundle(), "SystemConfigData.SystemData.Name"));
        cp.getComponent().setDocument(new LengthLimitationDocument(16));
         ComponentPanel<TextArea> taInfo;
        formPanel.addComponent(taInfo = ComponentFactory.createTaComponent(getSystemDataBundle(), "SystemConfigData.SystemData.Info"));
        // The info text area uses a RestrictedDocument built with 64 and the tab and newline
        // characters.
        taInfo.getComponent().setDocument(new RestrictedDocument(64, '\t', '\n'));
        // Non-SNMP models get the full set of force-bit checkboxes. SNMP models get only the
        // remote monitor checkbox, and only when remote SNMP is supported.
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.Slave"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.Default"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.AutoSave"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.Redundancy"));
            // The Primary checkbox exists only from config version 262144 upwards; older configs
            // never show it.
            if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 262144)) {
                formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.Primary"));
            }
            // The Invalid checkbox is stored in cpInvalid, and its listener is stored in
            // invalidIOCheckBoxListener, so both can be released in removeNotify.
            formPanel.addComponent(cpInvalid = ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.Invalid"));
            cpInvalid.getComponent().addItemListener(invalidIOCheckBoxListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Only a selection counts; clearing the box shows nothing. A selection made by
                    // updateImpl is skipped through the updatingFromDataModel flag.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (updatingFromDataModel) {
                            return;
                        }
                        // The warning dialog is queued with invokeLater, so it opens after the
                        // current item event has finished.
                        SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                                                                      NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData.ForceBits.Invalid.Tooltip"),
                                                                                      NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData.ForceBits.Invalid"),
                                                                                      javax.swing.JOptionPane.WARNING_MESSAGE));
                    }
                }
            });
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.ComEcho"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.LanEcho"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.OldEcho"));
        } else {
            // only show this one for remote SNMP devices
            if (getModel().getConfigMetaData().isSnmpRemoteSupported()) {
                formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.RemMonitor"));
            }
        }

        // User edits from this form are delivered to propertyChange, where they are written back
        // into the model.
        formPanel.addDataChangeListener(this);
        // The device field is checked loosely while it is being edited and strictly once focus
        // leaves it; both the result and the message depend on hasFocus at the time of the call.
        formPanel.setFormPanelValidator("SystemConfigData.SystemData.Device", new FormPanel.Validator() {

            // This flag is always true, so the form may always show the message from
            // getErrorMessage.
            private final boolean errorMessageEnabled = true;

            @Override
            public boolean isErrorMessageEnabled() {
                return errorMessageEnabled;
            }

            @Override
            public boolean isValid(boolean value) {
                // With focus, only the character set is checked: "ab-" passes. Without focus, the
                // same "ab-" fails devicePatternFinal because its last character is not a letter
                // or digit.
                if (cpDevice.getComponent().hasFocus()) {
                    String name = cpDevice.getComponent().getText();
                    // An empty or null text is invalid in both modes, before any pattern is tried.
                    if (name == null || name.isEmpty()) {
                        return false;
                    }
                    Matcher matcher = devicePatternTyping.matcher(name);
                    return matcher.matches();
                } else {
                    String name = cpDevice.getComponent().getText();
                    if (name == null || name.isEmpty()) {
                        return false;
                    }
                    Matcher matcher = devicePatternFinal.matcher(name);
                    return matcher.matches();
                }
            }

            @Override
            public String getErrorMessage() {
                // While the field has focus, the message is always the general length and
                // character set text. After focus leaves, the checks below run in order and the
                // first that applies picks the message.
                if (cpDevice.getComponent().hasFocus()) {
                    return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Device.Error");
                } else {
                    String device = cpDevice.getComponent().getText();
                    if (device == null || device.isEmpty()) {
                        return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Device.Error5");
                    } else if (Character.isDigit(device.charAt(0))) {
                        return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Device.Error3");
                    } else if (device.endsWith(".") || device.endsWith("-") || device.endsWith("_")) {
                        return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Device.Error4");
                    } else if (device.contains(" ")) {
                        return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Device.Error6");
                    } else {
                        return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Device.Error2");
                    }
                }
            }
        });
        return formPanel;
    }

    // Each of these helpers wraps a freshly looked-up NbBundle in a new SaveResourceBundle on
    // every call; the component factories take labels and texts from them.
    private ResourceBundle getSystemConfigDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemConfigData.class));
    }

    private ResourceBundle getSystemDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemData.class));
    }

    private ResourceBundle getAutoIdDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(AutoIdData.class));
    }

    private ResourceBundle getDisplayDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(DisplayData.class));
    }

    // Builds the Automatic ID tab: the auto-config checkbox and four numeric ID fields, each fed
    // by the model listener below.
    private DefaultFormPanel createAutomaticIdPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();

        // Unlike the General and synchronization listeners, this one does not check visibility or
        // the thread; it updates the form on whatever thread fires the event.
        getModel().addPropertyChangeListener(Arrays.asList("SystemConfigData.AutoIdData.ForceBits.AutoConfig",
                                                        "SystemConfigData.AutoIdData.AutoId"),
                                             (evt) -> formPanel.update(evt.getPropertyName(), evt.getNewValue()));

        formPanel.addComponent(ComponentFactory.createCkbComponent(getAutoIdDataBundle(), "SystemConfigData.AutoIdData.ForceBits.AutoConfig"));
        ComponentPanel<TextField> cp;
        // Each of the four ID fields is created with width 80 and given a NumberRangeDocument
        // built with 32000.
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(), "SystemConfigData.AutoIdData.AutoId.RealCpuId", 80));
        cp.getComponent().setDocument(new NumberRangeDocument(32000));
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(), "SystemConfigData.AutoIdData.AutoId.VirtualCpuId", 80));
        cp.getComponent().setDocument(new NumberRangeDocument(32000));
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(), "SystemConfigData.AutoIdData.AutoId.RealConId", 80));
        cp.getComponent().setDocument(new NumberRangeDocument(32000));
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(), "SystemConfigData.AutoIdData.AutoId.VirtualConId", 80));
        cp.getComponent().setDocument(new NumberRangeDocument(32000));

        formPanel.addDataChangeListener(this);

        return formPanel;
    }

    // Label width for the Global OSD form: 210 when the locale is Locale.JAPAN, 190 for any other
    // locale.
    private int getLabelWidth() {
        return getLocale() == Locale.JAPAN ? 210 : 190;
    }

    private DefaultFormPanel createGlobalOsdSettingsPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();

        final int labelWidth = getLabelWidth();

        // Model changes to the hot key, fast key and both encoding flags are passed straight to
        // the form, with no visibility or thread check.
        getModel().addPropertyChangeListener(Arrays.asList("DisplayData.HotKey",
                                                           "DisplayData.FastKey",
                                                           "SystemData.Status.Gb2312",
                                                           "SystemData.Status.JapaneseEncoding"),
                                             (final PropertyChangeEvent pce) -> {
            formPanel.update(pce.getPropertyName(), pce.getNewValue());
        });
        // The warning box appears only for a TeraSwitchDataModel. Its text is chosen once, when
        // the tab is built, by getInfoPanelText.
        if (getModel() instanceof TeraSwitchDataModel) {
            final JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            infoPanel.add(InfoPanel.createInfoPanel(getInfoPanelText(), WARNING_ICON, JLabel.LEFT, UIManager.getColor("text")));
            infoPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
            // Fixed preferred size of 100 by 55 for the info row, bordered above and below with
            // the nimbusBorder colour.
            infoPanel.setPreferredSize(new Dimension(100, 55));
            formPanel.addComponent(infoPanel);
        }

        ComponentPanel<ComboBox<TeraConstants.HotKey>> cpcHotKey;
        // The hot key combo box lists every HotKey constant in enum declaration order.
        formPanel.addComponent(cpcHotKey = ComponentFactory.createComboBoxComponent(getDisplayDataBundle(), "DisplayData.HotKey", TeraConstants.HotKey.values(), labelWidth, 200));
        cpcHotKey.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        // another one with horizontal spacing
        final JPanel fastKeyPanel = new JPanel(new HorizontalLayout(10));
        // The fast key combo box shares a row with lblCustomKeyInfo, which updateImpl fills only
        // when the CUSTOM fast key is selected.
        ComponentPanel<ComboBox<TeraConstants.FastKey>> cpcFastKey = ComponentFactory.createComboBoxComponent(getDisplayDataBundle(), "DisplayData.FastKey", TeraConstants.FastKey.values(), labelWidth, 200);
        fastKeyPanel.add(cpcFastKey);
        lblCustomKeyInfo = new Label();
        fastKeyPanel.add(lblCustomKeyInfo);
        // The combo box is registered with the form under its key with the flag false; the row
        // panel that holds it and the label is what is added to the form next.
        formPanel.addComponent(cpcFastKey, false);
        formPanel.addComponent(fastKeyPanel);
        cpcFastKey.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        // The GB2312 checkbox appears from version 327680 and the Japanese encoding checkbox from
        // version 327684. Between the two, only GB2312 is shown.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 327680)) {
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.Status.Gb2312", labelWidth));
        }
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 327684)) {
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemConfigDataBundle(), "SystemData.Status.JapaneseEncoding", labelWidth));
        }

        formPanel.addDataChangeListener(this);

        return formPanel;
    }

    // Chooses the video-wall text when the grid data status is active and the matrix text
    // otherwise.
    private String getInfoPanelText() {
        final MatrixData gridData = getModel().getConfigData().getGridData();
        if (gridData.isStatusActive()) {
            return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.GlobalOsdSettings.Info.Grid");
        } else {
            return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.GlobalOsdSettings.Info.Matrix");
        }
    }

    // Builds the OSD form with three speed spinners and a keyboard layout combo box. The form
    // becomes a tab only when osdFormVisible is set.
    private DefaultFormPanel createOsdPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();

        // Model changes to the three speeds and the keyboard are forwarded to the form without a
        // visibility or thread check.
        getModel().addPropertyChangeListener(Arrays.asList("DisplayData.H_Speed",
                                                           "DisplayData.V_Speed",
                                                           "DisplayData.C_Speed",
                                                           "DisplayData.Keyboard"),
                                             new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                formPanel.update(pce.getPropertyName(), pce.getNewValue());
            }
        });

        // Each spinner is given its numbers exactly as written here; nothing in this class checks
        // them again before writing the value to DisplayData.
        formPanel.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(), "DisplayData.H_Speed", 4, 1, 9, 1, -1, 100));
        formPanel.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(), "DisplayData.V_Speed", 5, 1, 9, 1, -1, 100));
        formPanel.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(), "DisplayData.C_Speed", 200, 100, 800, 10, -1, 100));
        // The keyboards are copied into a list and sorted case-insensitively by getName, so the
        // combo box shows them alphabetically, for example "A" before "b", rather than in enum
        // order.
        List<TeraConstants.Keyboard> keyboards = new ArrayList<>(Arrays.asList(TeraConstants.Keyboard.values()));
        Collections.sort(keyboards, new Comparator<TeraConstants.Keyboard>(){
            @Override
            public int compare(TeraConstants.Keyboard left, TeraConstants.Keyboard right){
                return left.getName().compareToIgnoreCase(right.getName());
            }
        });
        TeraConstants.Keyboard[] items = keyboards.toArray(TeraConstants.Keyboard[]::new);
        
        formPanel.addComponent(ComponentFactory.createComboBoxComponent(getDisplayDataBundle(), "DisplayData.Keyboard", items, -1, 160));
        
        formPanel.addDataChangeListener(this);

        return formPanel;
    }

    // Builds the Synchronization Mode form: LAN echo, synchronize, echo-only and one or two master
    // IP fields, whose enabled state follows the synchronize and echo-only flags.
    private DefaultFormPanel createSynchronizationModePanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();

        // Same pattern as the General form: changes are dropped while the panel is invisible and
        // moved to the EDT when needed.
        getModel().addPropertyChangeListener(Arrays.asList("SystemConfigData.SystemData.ForceBits.LanEcho",
                                                           "SystemConfigData.SystemData.MasterIP",
                                                           "SystemConfigData.SystemData.RedundantMasterIP",
                                                           "SystemConfigData.SystemData.ForceBits.Synchronize",
                                                           "SystemConfigData.SystemData.ForceBits.EchoOnly"),
                                             (final java.beans.PropertyChangeEvent pce) -> {
            // ignore model changes while the panel is hidden
            if (!isVisible()) {
                return;
            }
            if (SwingUtilities.isEventDispatchThread()) {
                formPanel.update(pce.getPropertyName(), pce.getNewValue());
            } else {
                SwingUtilities.invokeLater(() -> formPanel.update(pce.getPropertyName(), pce.getNewValue()));
            }
        });
        // When Synchronize changes, the master IP fields are re-enabled from the new synchronize
        // value and the model's current echo-only value. The check is skipped for a
        // SwitchDataModel that is not in online config mode.
        getModel().addPropertyChangeListener("SystemConfigData.SystemData.ForceBits.Synchronize", (final PropertyChangeEvent pce) -> {
            final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                // Example: at version 262144 the master IP field stays disabled whatever the flags
                // are. At version 327680 with synchronize turned on, both master IP fields are
                // enabled.
                final boolean isVersionNot0400 = getModel().getConfigMetaData().getVersion() != 262144;
                final boolean isVersion0500orGreater = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 327680);
                final boolean isEchoOnly = getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly();
                formPanel.setEnabled("SystemConfigData.SystemData.MasterIP", (isEchoOnly || Boolean.TRUE.equals(pce.getNewValue())) && isVersionNot0400);
                formPanel.setEnabled("SystemConfigData.SystemData.RedundantMasterIP", (isEchoOnly || Boolean.TRUE.equals(pce.getNewValue())) && isVersion0500orGreater);
            }
        });
        // Mirror of the Synchronize listener: here the new echo-only value is combined with the
        // model's current synchronize value.
        getModel().addPropertyChangeListener("SystemConfigData.SystemData.ForceBits.EchoOnly", (final PropertyChangeEvent pce) -> {
            final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                final boolean isVersionNot0400 = getModel().getConfigMetaData().getVersion() != 262144;
                final boolean isVersion0500orGreater = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 327680);
                final boolean isSync = getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize();
                formPanel.setEnabled("SystemConfigData.SystemData.MasterIP", (isSync || Boolean.TRUE.equals(pce.getNewValue())) && isVersionNot0400);
                formPanel.setEnabled("SystemConfigData.SystemData.RedundantMasterIP", (isSync || Boolean.TRUE.equals(pce.getNewValue())) && isVersion0500orGreater);
            }
        });

        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            // The label width is 210 for Locale.JAPAN; any other locale passes -1 to the factory.
            final int labelWidth = getLocale() == Locale.JAPAN ? 210 : -1;
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.LanEcho", labelWidth));

            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.Synchronize", labelWidth));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(), "SystemConfigData.SystemData.ForceBits.EchoOnly", labelWidth));
            ComponentPanel<IPTextField> cpIp;
            formPanel.addComponent(cpIp = ComponentFactory.createIpTfComponent(getSystemDataBundle(), "SystemConfigData.SystemData.MasterIP", labelWidth));
            cpIp.setInfoEnabled(true);
            cpIp.setInfoVisible(true);

            // At exactly version 262144, the master IP field shows an extra info text taken from
            // SystemData's bundle.
            if (getModel().getConfigMetaData().getVersion() == 262144) {
                cpIp.setInfoText(NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData.MasterIP400.Tooltip"));
            }

            // The redundant master IP field is added from version 262144. Its enabled state,
            // however, requires at least 327680, so between those two versions it is shown but
            // disabled.
            if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 262144)) {
                formPanel.addComponent(cpIp = ComponentFactory.createIpTfComponent(getSystemDataBundle(), "SystemConfigData.SystemData.RedundantMasterIP", labelWidth));
                cpIp.setInfoEnabled(true);
                cpIp.setInfoVisible(true);

                if (getModel().getConfigMetaData().getVersion() == 262144) {
                    cpIp.setInfoText(NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData.RedundantMasterIP400.Tooltip"));
                }
            }
        }
        formPanel.addDataChangeListener(this);
        return formPanel;
    }

    @Override
    public void updateImpl() {
        // Returns early before initComponent has built the forms and after removeNotify has
        // cleared them.
        if (getModel() == null || generalForm == null) {
            return;
        }
        // Set before any form is touched, so that Invalid checkbox selections caused by the
        // updates below do not open the warning dialog.
        updatingFromDataModel = true;
        // For a TeraSwitchDataModel every editable field follows online config mode. Device, Name,
        // Slave, Synchronize and EchoOnly are also disabled while the matrix grid is enabled.
        if (getModel() instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            final boolean isGridEnabled = ((TeraSwitchDataModel) getModel()).getConfigData().getSystemConfigData().isMatrixGridEnabled();
            generalForm.setEnabled("SystemConfigData.SystemData.Device", isConfigModeEnabled && !isGridEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.Name", isConfigModeEnabled && !isGridEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.Info", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.Slave", isConfigModeEnabled && !isGridEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.Default", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.AutoSave", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.ComEcho", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.LanEcho", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.Redundancy", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.Primary", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.Invalid", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.OldEcho", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.RemMonitor", isConfigModeEnabled);
            if (automaticIdForm != null) {
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.ForceBits.AutoConfig", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.RealCpuId", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.VirtualCpuId", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.RealConId", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.VirtualConId", isConfigModeEnabled);
            }
            if (globalOsdSettingsForm != null) {
                globalOsdSettingsForm.setEnabled("DisplayData.HotKey", isConfigModeEnabled);
                globalOsdSettingsForm.setEnabled("DisplayData.FastKey", isConfigModeEnabled);
                globalOsdSettingsForm.setEnabled("SystemData.Status.Gb2312", isConfigModeEnabled);
                globalOsdSettingsForm.setEnabled("SystemData.Status.JapaneseEncoding", isConfigModeEnabled);
            }
            if (osdForm != null) {
                osdForm.setEnabled("DisplayData.H_Speed", isConfigModeEnabled);
                osdForm.setEnabled("DisplayData.V_Speed", isConfigModeEnabled);
                osdForm.setEnabled("DisplayData.C_Speed", isConfigModeEnabled);
                osdForm.setEnabled("DisplayData.Keyboard", isConfigModeEnabled);
            }
            if (synchronizationModeForm != null) {
                // Master IP is enabled when synchronize or echo-only is set, config mode is on and
                // the version is not 262144. The redundant field needs the same flags, config mode
                // and a version of at least 327680.
                final boolean isVersionNot0400 = getModel().getConfigMetaData().getVersion() != 262144;
                final boolean isVersion0500orGreater = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 327680);
                final boolean isSync = getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize();
                final boolean isEchoOnly = getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly();
                synchronizationModeForm.setEnabled("SystemConfigData.SystemData.MasterIP", (isSync || isEchoOnly) && isConfigModeEnabled && isVersionNot0400);
                synchronizationModeForm.setEnabled("SystemConfigData.SystemData.RedundantMasterIP", (isSync || isEchoOnly) && isConfigModeEnabled && isVersion0500orGreater);
                synchronizationModeForm.setEnabled("SystemConfigData.SystemData.ForceBits.LanEcho", isConfigModeEnabled);
                synchronizationModeForm.setEnabled("SystemConfigData.SystemData.ForceBits.Synchronize", isConfigModeEnabled && !isGridEnabled);
                synchronizationModeForm.setEnabled("SystemConfigData.SystemData.ForceBits.EchoOnly", isConfigModeEnabled && !isGridEnabled);
            }
        } else {
            // For other models, only the two master IP keys get an enabled state, using the same
            // flag and version rule but without the config-mode condition.
            final boolean isVersionNot0400 = getModel().getConfigMetaData().getVersion() != 262144;
            final boolean isVersion0500orGreater = Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), 327680);
            final boolean isSync = getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize();
            final boolean isEchoOnly = getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly();
            generalForm.setEnabled("SystemConfigData.SystemData.MasterIP", (isSync || isEchoOnly) && isVersionNot0400);
            generalForm.setEnabled("SystemConfigData.SystemData.RedundantMasterIP", (isSync || isEchoOnly) && isVersion0500orGreater);
        }
        // After the enable pass, every built form is filled with the current model values, key by
        // key.
        generalForm.update("SystemConfigData.SystemData.Device", getModel().getConfigData().getSystemConfigData().getSystemData().getDevice());
        generalForm.update("SystemConfigData.SystemData.Name", getModel().getConfigData().getSystemConfigData().getSystemData().getName());
        generalForm.update("SystemConfigData.SystemData.Info", getModel().getConfigData().getSystemConfigData().getSystemData().getInfo());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Slave", getModel().getConfigData().getSystemConfigData().getSystemData().isSlave());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Default", getModel().getConfigData().getSystemConfigData().getSystemData().isDefault());
        generalForm.update("SystemConfigData.SystemData.ForceBits.AutoSave", getModel().getConfigData().getSystemConfigData().getSystemData().isAutoSave());
        generalForm.update("SystemConfigData.SystemData.ForceBits.ComEcho", getModel().getConfigData().getSystemConfigData().getSystemData().isComEcho());
        generalForm.update("SystemConfigData.SystemData.ForceBits.LanEcho", getModel().getConfigData().getSystemConfigData().getSystemData().isLanEcho());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Redundancy", getModel().getConfigData().getSystemConfigData().getSystemData().isRedundancy());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Primary", getModel().getConfigData().getSystemConfigData().getSystemData().isPrimary());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Invalid", getModel().getConfigData().getSystemConfigData().getSystemData().isInvalidIoBoard());
        generalForm.update("SystemConfigData.SystemData.ForceBits.OldEcho", getModel().getConfigData().getSystemConfigData().getSystemData().isOldEcho());
        generalForm.update("SystemConfigData.SystemData.ForceBits.RemMonitor", getModel().getConfigData().getSystemConfigData().getSystemData().isRemMonitor());
        if (automaticIdForm != null) {
            automaticIdForm.update("SystemConfigData.AutoIdData.ForceBits.AutoConfig", getModel().getConfigData().getSystemConfigData().getAutoIdData().isAutoConfig());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.RealCpuId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getRealCpuId());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.VirtualCpuId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getVirtualCpuId());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.RealConId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getRealConId());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.VirtualConId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getVirtualConId());
        }

        if (globalOsdSettingsForm != null) {
            globalOsdSettingsForm.update("DisplayData.HotKey", getModel().getConfigData().getSystemConfigData().getDisplayData().getHotKey());
            // The fast key is read separately because the custom key label depends on it.
            TeraConstants.FastKey fastKey = getModel().getConfigData().getSystemConfigData().getDisplayData().getFastKey();
            globalOsdSettingsForm.update("DisplayData.FastKey", fastKey);
            if (fastKey == TeraConstants.FastKey.CUSTOM) {
                int customKey = getModel().getConfigData().getSystemConfigData().getDisplayData().getCustomFastKey();
                // OR-ing with 0x100 and dropping the first hex digit always gives two upper-case
                // digits for values 0 to 255: 43 becomes 0x12B, then "12b", then "2B"; 5 becomes
                // "105", then "05".
                String hidScanCode = Integer.toHexString(0x100 | customKey).substring(1).toUpperCase();
                lblCustomKeyInfo.setText(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.GlobalOsdSettings.FastKey.Custom", hidScanCode));
            } else {
                // Any value other than CUSTOM clears the label, so an old custom code does not
                // stay visible.
                lblCustomKeyInfo.setText("");
            }
            globalOsdSettingsForm.update("SystemData.Status.Gb2312", getModel().getConfigData().getSystemConfigData().isGB2312());
            globalOsdSettingsForm.update("SystemData.Status.JapaneseEncoding", getModel().getConfigData().getSystemConfigData().isJapaneseEncoding());
        }

        if (osdForm != null) {
            osdForm.update("DisplayData.H_Speed", getModel().getConfigData().getSystemConfigData().getDisplayData().getHSpeed());
            osdForm.update("DisplayData.V_Speed", getModel().getConfigData().getSystemConfigData().getDisplayData().getVSpeed());
            osdForm.update("DisplayData.C_Speed", getModel().getConfigData().getSystemConfigData().getDisplayData().getCSpeed());
            osdForm.update("DisplayData.Keyboard", getModel().getConfigData().getSystemConfigData().getDisplayData().getKeyboard());
        }

        if (synchronizationModeForm != null) {
            synchronizationModeForm.update("SystemConfigData.SystemData.ForceBits.LanEcho", getModel().getConfigData().getSystemConfigData().getSystemData().isLanEcho());
            synchronizationModeForm.update("SystemConfigData.SystemData.ForceBits.Synchronize", getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize());
            synchronizationModeForm.update("SystemConfigData.SystemData.ForceBits.EchoOnly", getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly());
            synchronizationModeForm.update("SystemConfigData.SystemData.MasterIP", getModel().getConfigData().getSystemConfigData().getSystemData().getMasterIP());
            synchronizationModeForm.update("SystemConfigData.SystemData.RedundantMasterIP", getModel().getConfigData().getSystemConfigData().getSystemData().getRedundantMasterIP());
        }

        // Cleared once all forms are filled, so later user selections of Invalid open the warning
        // again.
        updatingFromDataModel = false;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Edits that arrive while the panel is not on screen are dropped and never written to the
        // model.
        if (!isShowing()) {
            return;
        }

        // Model writes always run on the TeraRequestProcessor thread: the call runs directly when
        // already on that thread and is posted to it otherwise.
        if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                update(evt);
            });
        } else {
            update(evt);
        }
    }

    // Writes one user edit into the model. The property name picks the setter, and commit records
    // whether something was actually written.
    private void update(final PropertyChangeEvent evt) {
        final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
        final SystemData systemData = systemConfigData.getSystemData();
        final DisplayData displayData = systemConfigData.getDisplayData();
        final String name = evt.getPropertyName();
        boolean commit;
        // Online config mode can only be true for a SwitchDataModel; for any other model the
        // change is committed at the end.
        final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
        final AutoIdData autoIdData = systemConfigData.getAutoIdData();
        // The current threshold of each of the four containers is saved before all of them are
        // switched to the UI-local-changes threshold, so the setter below runs under that
        // threshold.
        final Threshold oldsystemConfigDataThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(SystemData.THRESHOLD_UI_LOCAL_CHANGES);

        final Threshold oldSystemThreshold = systemData.getThreshold();
        systemData.setThreshold(SystemData.THRESHOLD_UI_LOCAL_CHANGES);
        final Threshold oldThreshold = autoIdData.getThreshold();
        autoIdData.setThreshold(AutoIdData.THRESHOLD_UI_LOCAL_CHANGES);
        final Threshold oldDisplayThreshold = displayData.getThreshold();
        displayData.setThreshold(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);

        // The property name selects exactly one branch. Text values go through String.valueOf, and
        // booleans through Boolean.TRUE.equals, so any non-TRUE value counts as false.
        if ("SystemConfigData.SystemData.Device".equals(name)) {
            systemData.setDevice(String.valueOf(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.Name".equals(name)) {
            systemData.setName(String.valueOf(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.Info".equals(name)) {
            systemData.setInfo(String.valueOf(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.MasterIP".equals(name)) {
            // IP values are cast to byte[], as delivered by the IP text fields.
            systemData.setMasterIP((byte[])evt.getNewValue());
            commit = true;
        } else if ("SystemConfigData.SystemData.RedundantMasterIP".equals(name)) {
            systemData.setRedundantMasterIP((byte[])evt.getNewValue());
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Default".equals(name)) {
            systemData.setDefault(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.AutoSave".equals(name)) {
            systemData.setAutoSave(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.ComEcho".equals(name)) {
            systemData.setComEcho(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.LanEcho".equals(name)) {
            systemData.setLanEcho(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Redundancy".equals(name)) {
            systemData.setRedundancy(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Primary".equals(name)) {
            systemData.setPrimary(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Slave".equals(name)) {
            systemData.setSlave(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Synchronize".equals(name)) {
            final boolean sync = Boolean.TRUE.equals(evt.getNewValue());
            systemData.setSynchronize(sync);
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.EchoOnly".equals(name)) {
            final boolean echoonly = Boolean.TRUE.equals(evt.getNewValue());
            systemData.setEchoOnly(echoonly);
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Invalid".equals(name)) {
            systemData.setInvalidIoBoard(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.OldEcho".equals(name)) {
            systemData.setOldEcho(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemData.Status.Gb2312".equals(name)) {
            final boolean isGB2312 = Boolean.TRUE.equals(evt.getNewValue());
            systemConfigData.setGB2312(isGB2312);
            if (isGB2312) {
                systemConfigData.setJapaneseEncoding(false);
            }
            commit = true;
        } else if("SystemData.Status.JapaneseEncoding".equals(name)) {
            final boolean isJapaneseEncoding = Boolean.TRUE.equals(evt.getNewValue());
            systemConfigData.setJapaneseEncoding(isJapaneseEncoding);
            if (isJapaneseEncoding) {
                systemConfigData.setGB2312(false);
            }
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.RemMonitor".equals(name)) {
            systemData.setRemMonitor(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("DisplayData.H_Speed".equals(name)) {
            // Speed values are converted through toString and Integer.valueOf, so the spinner
            // value may be any object whose text is an integer.
            displayData.setHSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("DisplayData.V_Speed".equals(name)) {
            displayData.setVSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("DisplayData.C_Speed".equals(name)) {
            displayData.setCSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("DisplayData.Keyboard".equals(name)) {
            // The selected combo item's toString is looked up with valueOf, which needs it to
            // match a constant name; hot key and fast key use the same lookup.
            displayData.setKeyboard(TeraConstants.Keyboard.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("DisplayData.HotKey".equals(name)) {
            displayData.setHotKey(TeraConstants.HotKey.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("DisplayData.FastKey".equals(name)) {
            displayData.setFastKey(TeraConstants.FastKey.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("SystemConfigData.AutoIdData.ForceBits.AutoConfig".equals(name)) {
            autoIdData.setAutoConfig(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.AutoIdData.AutoId.RealCpuId".equals(name)) {
            String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setRealCpuId(Integer.valueOf(value));
                commit = true;
            } else {
                commit = false;
            }
        } else if ("SystemConfigData.AutoIdData.AutoId.VirtualCpuId".equals(name)) {
            String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setVirtualCpuId(Integer.valueOf(value));
                commit = true;
            } else {
                commit = false;
            }
        } else if ("SystemConfigData.AutoIdData.AutoId.RealConId".equals(name)) {
            String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setRealConId(Integer.valueOf(value));
                commit = true;
            } else {
                commit = false;
            }
        } else if ("SystemConfigData.AutoIdData.AutoId.VirtualConId".equals(name)) {
            String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setVirtualConId(Integer.valueOf(value));
                commit = true;
            } else {
                commit = false;
            }
        } else {
            // Names without a branch are ignored and nothing is committed.
            commit = false;
        }

        // The saved thresholds are restored on all four containers before any commit, whichever
        // branch ran.
        systemData.setThreshold(oldSystemThreshold);
        autoIdData.setThreshold(oldThreshold);
        displayData.setThreshold(oldDisplayThreshold);
        systemConfigData.setThreshold(oldsystemConfigDataThreshold);

        // Outside online config mode, the changes recorded under the UI-local threshold are
        // committed on SystemConfigData and DisplayData right away. In config mode they are left
        // uncommitted here.
        if (commit && !isConfigModeEnabled) {
            systemConfigData.commit(SystemData.THRESHOLD_UI_LOCAL_CHANGES);
            displayData.commit(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        // A button panel exists only for a TeraSwitchDataModel; for any other model this returns
        // null.
        if (getModel() instanceof TeraSwitchDataModel) {
        final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            // The forms that exist are collected in tab order, and the same set is given to the
            // button panel and to the Cancel listener.
            final List<DefaultFormPanel> formPanels = new ArrayList<>();
            formPanels.add(generalForm);
            if (automaticIdForm != null) {
                formPanels.add(automaticIdForm);
            }
            if (globalOsdSettingsForm != null) {
                formPanels.add(globalOsdSettingsForm);
            }
            if (osdForm != null) {
                formPanels.add(osdForm);
            }
            if (synchronizationModeForm != null) {
                formPanels.add(synchronizationModeForm);
            }
            // The button panel is bound to SystemConfigData and to its SystemData, along with
            // every form that was built.
            final SystemButtonPanel<SystemData> buttonPanel = new SystemButtonPanel<>(systemConfigData, systemConfigData.getSystemData(), getLookupModifiable(), formPanels.toArray(DefaultFormPanel[]::new));

            buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new CancelActionListener(getLookupModifiable(), formPanels.toArray(DefaultFormPanel[]::new)));
            return buttonPanel;
        }
        return null;
    }
}
