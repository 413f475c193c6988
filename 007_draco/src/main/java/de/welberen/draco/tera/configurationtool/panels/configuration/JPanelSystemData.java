/*
 * Builds a tabbed settings panel for the system-wide configuration. The General tab is always
 * shown. The Automatic ID tab and the OSD form are built only when the model is not an SNMP
 * version, and the OSD tab is added only when the first module's firmware maps to a version with
 * DVI/HID. Model property changes flow into the form panels through listeners. User edits in the
 * forms come back through this panel's propertyChange, run on the TeraRequestProcessor thread, and
 * are written into SystemData, AutoIdData or DisplayData. updateImpl reloads enabled states and
 * values from the model, and removeNotify detaches listeners and drops the form references.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.text.document.NumberRangeDocument;
import de.welberen.draco.common.util.allirog.AllirogDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AutoIdData;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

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
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * The Panel displays the data of the root SystemData.
 *
 */
final class JPanelSystemData extends AbstractConfigPanel implements PropertyChangeListener {

    /**
     * Used only to log a firmware name that is not a TeraVersion constant.
     */
    private static final Logger LOG = Logger.getLogger(JPanelSystemData.class.getName());
     /**
      * Identifier handed to the superclass constructor as the panel name.
      */
     public static final String NAME = "SYSTEM_SYSTEMDATA";
    /**
     * Null until initComponent builds it and again after removeNotify; updateImpl returns early
     * while it is null.
     */
    private DefaultFormPanel generalForm;
    /**
     * Stays null for SNMP versions, so every use of it is null-checked.
     */
    private DefaultFormPanel automaticIdForm;
    /**
     * May exist without being shown as a tab, since it is built for every non-SNMP model but added
     * only when osdFormVisible is true.
     */
    private DefaultFormPanel osdForm;
    /**
     * Kept so the Device validator can read the current text of the field.
     */
    private ComponentPanel<TextField> cpDevice;
    /**
     * Kept so removeNotify can detach invalidIOCheckBoxListener; null for SNMP versions and after
     * teardown.
     */
    private ComponentPanel<CheckBox> cpInvalid;
    /**
     * Set once in initComponent from the first module's firmware version; also tells removeNotify
     * whether osdForm was ever added to the tab pane.
     */
    private boolean osdFormVisible = false;
    /**
     * True only while updateImpl pushes model values into the forms, so the Invalid checkbox
     * listener can tell model refreshes from user clicks.
     */
    private boolean updatingFromDataModel = false;
    /**
     * Held so the same listener instance can be removed from the checkbox in removeNotify.
     */
    private ItemListener invalidIOCheckBoxListener;
    /**
     * Held so the same instance can be unregistered from the global KeyboardFocusManager in
     * removeNotify.
     */
    private KeyEventPostProcessor allirogEvent;

    /**
     * Passes the panel name and the bundle key of its title to the superclass, which keeps the
     * lookup.
     */
    public JPanelSystemData(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelSystemData.Title", lookupModifiable); // NOI18N
    }

    /**
     * Builds the forms before calling super.initComponent, so createButtonPanel finds generalForm,
     * automaticIdForm and osdForm already set. It then decides OSD visibility, wraps the tabs in a
     * scroll pane, installs the key shortcut and loads the current values.
     */
    @Override
    protected void initComponent() {
        final JTabbedPane pane = new JTabbedPane();
        // The General tab is always the first tab; the assignment keeps the form in the field for
        // later updates.
        pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.General"), generalForm = createGeneralPanel());
        // For SNMP versions neither the Automatic ID tab nor the OSD form is created, so both
        // fields stay null.
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.AutomaticId"), automaticIdForm = createAutomaticIdPanel());
            // The OSD form is created here but added as a tab only further down, once
            // osdFormVisible is known.
            osdForm = createOsdPanel();
        }

        // Runs after the forms exist so the base initialization can work with them.
        super.initComponent();

        //the OSD tab is shown only if the version of the first module has DVI/HID
        if (getModel() instanceof TeraSwitchDataModel) {
            // Only module index 0 is consulted. For models that are not a TeraSwitchDataModel this
            // block is skipped and osdFormVisible stays false.
            final String versionName = ((TeraSwitchDataModel) getModel()).getSwitchModuleData().getModuleData(0).getFirmwareName();
            if (versionName != null) {
                try {
                    // valueOf throws IllegalArgumentException when the firmware name matches no
                    // TeraVersion constant. That case is logged and osdFormVisible keeps its false
                    // value, so the OSD tab stays hidden.
                    osdFormVisible = TeraConstants.TeraVersion.valueOf(versionName).hasDviHid();
                } catch (final IllegalArgumentException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
        // Example: firmware name of a version whose hasDviHid() is true gives three tabs; any
        // other outcome gives at most two.
        if (osdFormVisible) {
            pane.addTab(NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Tab.Osd"), osdForm);
        }

        setContentContainer(new JScrollPane(pane));
        // Registers a post-processor on the application-wide focus manager, so it sees key events
        // from every window, not only this panel. Pressing Ctrl+Alt+G opens the AllirogDialog over
        // the main frame. Returning false lets the remaining post-processors still handle the
        // event.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(allirogEvent = new KeyEventPostProcessor() {
            @Override
            public boolean postProcessKeyEvent(final KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_G && e.isAltDown() && e.isControlDown()) {
                    final AllirogDialog dlg = new AllirogDialog(WindowManager.getInstance().getMainFrame());
                    dlg.setVisible(true);
                }
                return false;
            }
        });

        // Fills the freshly built forms with the model's current values and enabled states.
        updateImpl();
    }

    /**
     * Tears the panel down in an order where listeners are detached before the references to their
     * components are dropped.
     */
    @Override
    public void removeNotify() {
        if (cpInvalid != null) {
            // Removes the listener while cpInvalid is still reachable; nulling first would leave
            // the listener attached.
            cpInvalid.getComponent().removeItemListener(invalidIOCheckBoxListener);
            cpInvalid = null;
        }

        // Without this the post-processor would stay on the global focus manager after the panel
        // is gone and keep reacting to Ctrl+Alt+G.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(allirogEvent);

        // Removes the scroll pane and thus every tab that was actually added.
        removeAll();

        // A hidden OSD form was never added to the tab pane, so removeAll does not reach it; its
        // removeNotify is called directly instead.
        if (!osdFormVisible && osdForm != null) {
            osdForm.removeNotify();
        }

        // After these resets updateImpl returns at its null check, so later model events do not
        // touch the released forms.
        generalForm = null;
        automaticIdForm = null;
        osdForm = null;
        cpDevice = null;

        super.removeNotify();
    }

    /**
     * Builds the General tab: text fields for device and name, an info area, and for non-SNMP
     * versions the force-bit checkboxes and the master IP field. It wires model listeners in, this
     * panel as data-change listener out, and a validator on the Device field.
     */
    private DefaultFormPanel createGeneralPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();
        // Forwards changes of these model properties into the matching form fields, so external
        // changes show up in the General tab.
        getModel()
                .addPropertyChangeListener(
                Arrays.asList(new String[]{
                    "SystemConfigData.SystemData.ForceBits.AutoSave",
                    "SystemConfigData.SystemData.ForceBits.ComEcho",
                    "SystemConfigData.SystemData.ForceBits.Invalid",
                    "SystemConfigData.SystemData.ForceBits.OldEcho",
                    "SystemConfigData.SystemData.Device",
                    "SystemConfigData.SystemData.Info",
                    "SystemConfigData.SystemData.ForceBits.LanEcho",
                    "SystemConfigData.SystemData.MasterIP",
                    "SystemConfigData.SystemData.Name",
                    "SystemConfigData.SystemData.ForceBits.Slave",
                    "SystemConfigData.SystemData.ForceBits.Synchronize",
                    "SystemConfigData.SystemData.ForceBits.Redundancy",
                    "SystemConfigData.SystemData.ForceBits.EchoOnly",}),
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent pce) {
                        // Form components are Swing objects, so the update runs directly on the
                        // event dispatch thread and is otherwise queued there with invokeLater.
                        if (SwingUtilities.isEventDispatchThread()) {
                            formPanel.update(pce.getPropertyName(), pce.getNewValue());
                        } else {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    formPanel.update(pce.getPropertyName(), pce.getNewValue());
                                }
                            });
                        }
                    }
                });
        // Keeps MasterIP editable only while Synchronize or EchoOnly is set. The check runs for
        // models that are not a SwitchDataModel, or when online config mode is on. Example:
        // EchoOnly true and Synchronize turned off still leaves the field enabled; both false
        // disables it.
        getModel().addPropertyChangeListener("SystemConfigData.SystemData.ForceBits.Synchronize", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    final boolean isEchoOnly = getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly();
                    formPanel.setEnabled("SystemConfigData.SystemData.MasterIP", isEchoOnly || Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });
        // Mirror of the Synchronize listener: the new EchoOnly value is combined with the stored
        // Synchronize flag to decide whether MasterIP is enabled.
        getModel().addPropertyChangeListener("SystemConfigData.SystemData.ForceBits.EchoOnly", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    final boolean isSync = getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize();
                    formPanel.setEnabled("SystemConfigData.SystemData.MasterIP", isSync || Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });
        // Device text is limited to 16 characters, and cpDevice is kept because the validator
        // below reads its text.
        formPanel.addComponent(cpDevice = ComponentFactory.createTfComponent(getSystemDataBundle(),
                "SystemConfigData.SystemData.Device"));
        cpDevice.getComponent().setDocument(new LengthLimitationDocument(16));
        ComponentPanel<TextField> cp;
        formPanel.addComponent(cp = ComponentFactory.createTfComponent(getSystemDataBundle(),
                "SystemConfigData.SystemData.Name"));
        // Name gets the same 16-character limit as Device.
        cp.getComponent().setDocument(new LengthLimitationDocument(16));
        formPanel.addComponent(ComponentFactory.createTaComponent(getSystemDataBundle(),
                "SystemConfigData.SystemData.Info"));
        // SNMP versions show only Device, Name and Info; the checkboxes and the master IP field
        // below exist only for other versions.
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.Slave"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.Default"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.AutoSave"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.ComEcho"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.LanEcho"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.Redundancy"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.Synchronize"));
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.EchoOnly"));
            ComponentPanel<IPTextField> cpIp;
            formPanel.addComponent(cpIp = ComponentFactory.createIpTfComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.MasterIP"));
            // Turns on and shows the info area of the IP field.
            cpIp.setInfoEnabled(true);
            cpIp.setInfoVisible(true);
            formPanel.addComponent(cpInvalid = ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.Invalid"));
            // Warns the user when the Invalid checkbox becomes selected; deselecting shows
            // nothing.
            cpInvalid.getComponent().addItemListener(invalidIOCheckBoxListener = new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Selections caused by updateImpl loading model values are ignored, so the
                        // warning appears only for user clicks.
                        if (updatingFromDataModel) {
                            return;
                        }

                        // Deferred to a later event-dispatch turn, so the modal dialog opens after
                        // the checkbox event has been handled.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The DialogQueue lock is held while the modal message is open;
                                // unlocking in finally releases it even if showing the dialog
                                // throws.
                                final Lock lock = DialogQueue.getInstance().getLock();
                                lock.lock();
                                try {
                                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                            NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.InvalidIoBoard.message"),
                                            NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.InvalidIoBoard.title"),
                                            JOptionPane.WARNING_MESSAGE);
                                } finally {
                                    lock.unlock();
                                }
                            }
                        });
                    }
                }
            });
            formPanel.addComponent(ComponentFactory.createCkbComponent(getSystemDataBundle(),
                    "SystemConfigData.SystemData.ForceBits.OldEcho"));
        }
        // Makes this panel receive every user edit of the General form through propertyChange.
        formPanel.addDataChangeListener(this);
        // Rejects a Device name that is empty, only whitespace, or contains a space; the boolean
        // passed in is ignored. Example: "SW1" passes, while "   " and "SW 1" fail and show the
        // bundle's Device.Error text.
        formPanel.setFormPanelValidator("SystemConfigData.SystemData.Device", new FormPanel.Validator() {
            private final boolean errorMessageEnabled = true;

            @Override
            public boolean isErrorMessageEnabled() {
                return errorMessageEnabled;
            }

            @Override
            public boolean isValid(final boolean isValid) {
                // Reads the text straight from the kept Device field instead of from the model, so
                // the check sees what the user typed.
                final String name = ((TextField) cpDevice.getComponent()).getText();
                return null != name && !name.trim().isEmpty() && !name.contains(" ");
            }

            @Override
            public String getErrorMessage() {
                return NbBundle.getMessage(JPanelSystemData.class, "JPanelSystemData.Device.Error");
            }
        });
        return formPanel;
    }

    /**
     * Each call wraps a fresh SaveResourceBundle around the NetBeans bundle of SystemData; the
     * factory reads labels for the keys from it.
     */
    private ResourceBundle getSystemDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemData.class));
    }

    /**
     * Same wrapping for the bundle of AutoIdData, used by the Automatic ID tab.
     */
    private ResourceBundle getAutoIdDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(AutoIdData.class));
    }

    /**
     * Same wrapping for the bundle of DisplayData, used by the OSD tab.
     */
    private ResourceBundle getDisplayDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(DisplayData.class));
    }

    /**
     * Builds the Automatic ID tab with one AutoConfig checkbox and four numeric ID fields, each 80
     * wide and bound by NumberRangeDocument(32000). This panel is the data-change listener for the
     * tab.
     */
    private DefaultFormPanel createAutomaticIdPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();
        // Unlike the General tab's listener, this one calls formPanel.update on whichever thread
        // fires the model event.
        getModel().addPropertyChangeListener(Arrays.asList(
                new String[]{"SystemConfigData.AutoIdData.ForceBits.AutoConfig",
                    "SystemConfigData.AutoIdData.AutoId",}), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                formPanel.update(evt.getPropertyName(), evt.getNewValue());
            }
        });
        formPanel.addComponent(ComponentFactory.createCkbComponent(getAutoIdDataBundle(),
                "SystemConfigData.AutoIdData.ForceBits.AutoConfig"));
        ComponentPanel<TextField> cp;
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(),
                "SystemConfigData.AutoIdData.AutoId.RealCpuId", 80));
        // Each numeric field gets its own NumberRangeDocument instance; the same cp variable is
        // reused for all four fields.
        cp.getComponent().setDocument(new NumberRangeDocument(32000));
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(),
                "SystemConfigData.AutoIdData.AutoId.VirtualCpuId", 80));
        cp.getComponent().setDocument(new NumberRangeDocument(32000));
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(),
                "SystemConfigData.AutoIdData.AutoId.RealConId", 80));
        cp.getComponent().setDocument(new NumberRangeDocument(32000));
        formPanel.addComponent(cp = ComponentFactory.createNfComponent(getAutoIdDataBundle(),
                "SystemConfigData.AutoIdData.AutoId.VirtualConId", 80));
        cp.getComponent().setDocument(new NumberRangeDocument(32000));
        formPanel.addDataChangeListener(this);
        return formPanel;
    }

    /**
     * Builds the OSD tab with three spinners for the horizontal, vertical and C speeds and a
     * keyboard combo box, fed by model listeners and sending edits to this panel.
     */
    private DefaultFormPanel createOsdPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();
        // Like the Automatic ID tab, these updates run on the thread that fires the model event.
        getModel().addPropertyChangeListener(Arrays.asList(new String[]{"DisplayData.H_Speed",
            "DisplayData.V_Speed", "DisplayData.C_Speed", "DisplayData.Keyboard"}),
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent pce) {
                        formPanel.update(pce.getPropertyName(), pce.getNewValue());
                    }
                });
        formPanel.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(),
                "DisplayData.H_Speed", 4, 1, 9, 1, -1, 100));
        formPanel.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(),
                "DisplayData.V_Speed", 5, 1, 9, 1, -1, 100));
        formPanel.addComponent(ComponentFactory.createSpinnerComponent(getDisplayDataBundle(),
                "DisplayData.C_Speed", 200, 100, 800, 10, -1, 100));
        ComponentPanel<? extends ComboBox> cpCombo;
        formPanel.addComponent(cpCombo = ComponentFactory.createComboBoxComponent(getDisplayDataBundle(),
                "DisplayData.Keyboard", -1, 160));
        // Copies all Keyboard constants and sorts them by getName() ignoring case, so the list
        // order does not depend on declaration order; for example "de" sorts before "US".
        final List<TeraConstants.Keyboard> keyboards = new ArrayList<>(Arrays.asList(TeraConstants.Keyboard.values()));
        Collections.sort(keyboards, new Comparator<TeraConstants.Keyboard>() {
            @Override
            public int compare(final TeraConstants.Keyboard t, final TeraConstants.Keyboard t1) {
                return t.getName().compareToIgnoreCase(t1.getName());
            }
        });
        // The combo model holds Keyboard constants themselves, so the selected item is a constant,
        // not its display name.
        cpCombo.getComponent().setModel(new DefaultComboBoxModel<>(keyboards.toArray(new TeraConstants.Keyboard[keyboards.size()])));
        // The renderer turns each constant into text through Nameable.TRANSFORMER_NAME, so the
        // list shows names rather than toString output.
        final ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpCombo.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpCombo.getComponent().setRenderer(renderer);
        formPanel.addDataChangeListener(this);
        return formPanel;
    }

    /**
     * Reloads every form from the model. It returns early when there is no model or the forms are
     * not built yet or were released by removeNotify.
     */
    @Override
    public void updateImpl() {
        if (this.getModel() == null || generalForm == null) {
            return;
        }

        // Marks programmatic updates so the Invalid checkbox listener skips its warning while
        // values are loaded.
        updatingFromDataModel = true;
        // For a TeraSwitchDataModel every field follows online config mode. Device, Name, Slave,
        // Synchronize and EchoOnly are also locked while the matrix grid is enabled. Example:
        // config mode on with grid on disables Device but leaves Info enabled.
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
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.Synchronize", isConfigModeEnabled && !isGridEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.EchoOnly", isConfigModeEnabled && !isGridEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.Invalid", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.SystemData.ForceBits.OldEcho", isConfigModeEnabled);
            final boolean isSync = getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize();
            final boolean isEchoOnly = getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly();
            // MasterIP needs config mode plus Synchronize or EchoOnly. Example: config mode on,
            // Synchronize false, EchoOnly true gives enabled; config mode off always gives
            // disabled.
            generalForm.setEnabled("SystemConfigData.SystemData.MasterIP", (isSync || isEchoOnly) && isConfigModeEnabled);
            // The Automatic ID and OSD fields depend only on config mode and are touched only when
            // their forms exist.
            if (automaticIdForm != null) {
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.ForceBits.AutoConfig", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.RealCpuId", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.VirtualCpuId", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.RealConId", isConfigModeEnabled);
                automaticIdForm.setEnabled("SystemConfigData.AutoIdData.AutoId.VirtualConId", isConfigModeEnabled);
            }
            if (osdForm != null) {
                osdForm.setEnabled("DisplayData.H_Speed", isConfigModeEnabled);
                osdForm.setEnabled("DisplayData.V_Speed", isConfigModeEnabled);
                osdForm.setEnabled("DisplayData.C_Speed", isConfigModeEnabled);
                osdForm.setEnabled("DisplayData.Keyboard", isConfigModeEnabled);
            }
        } else {
            // Other models leave every field as built and only toggle MasterIP by Synchronize or
            // EchoOnly, without any config-mode condition.
            final boolean isSync = getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize();
            final boolean isEchoOnly = getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly();
            generalForm.setEnabled("SystemConfigData.SystemData.MasterIP", (isSync || isEchoOnly));
        }

        // Values are loaded after the enabled states and for every model type, so disabled fields
        // still show the stored data.
        generalForm.update("SystemConfigData.SystemData.Device",
                getModel().getConfigData().getSystemConfigData().getSystemData().getDevice());
        generalForm.update("SystemConfigData.SystemData.Name",
                getModel().getConfigData().getSystemConfigData().getSystemData().getName());
        generalForm.update("SystemConfigData.SystemData.Info",
                getModel().getConfigData().getSystemConfigData().getSystemData().getInfo());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Slave",
                getModel().getConfigData().getSystemConfigData().getSystemData().isSlave());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Default",
                getModel().getConfigData().getSystemConfigData().getSystemData().isDefault());
        generalForm.update("SystemConfigData.SystemData.ForceBits.AutoSave",
                getModel().getConfigData().getSystemConfigData().getSystemData().isAutoSave());
        generalForm.update("SystemConfigData.SystemData.ForceBits.ComEcho",
                getModel().getConfigData().getSystemConfigData().getSystemData().isComEcho());
        generalForm.update("SystemConfigData.SystemData.ForceBits.LanEcho",
                getModel().getConfigData().getSystemConfigData().getSystemData().isLanEcho());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Redundancy",
                getModel().getConfigData().getSystemConfigData().getSystemData().isRedundancy());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Synchronize",
                getModel().getConfigData().getSystemConfigData().getSystemData().isSynchronize());
        generalForm.update("SystemConfigData.SystemData.ForceBits.EchoOnly",
                getModel().getConfigData().getSystemConfigData().getSystemData().isEchoOnly());
        generalForm.update("SystemConfigData.SystemData.MasterIP",
                getModel().getConfigData().getSystemConfigData().getSystemData().getMasterIP());
        generalForm.update("SystemConfigData.SystemData.ForceBits.Invalid",
                getModel().getConfigData().getSystemConfigData().getSystemData().isInvalidIoBoard());
        generalForm.update("SystemConfigData.SystemData.ForceBits.OldEcho",
                getModel().getConfigData().getSystemConfigData().getSystemData().isOldEcho());
        // The optional forms are null for SNMP versions, so they are refreshed only when they
        // exist.
        if (automaticIdForm != null) {
            automaticIdForm.update("SystemConfigData.AutoIdData.ForceBits.AutoConfig",
                    getModel().getConfigData().getSystemConfigData().getAutoIdData().isAutoConfig());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.RealCpuId",
                    getModel().getConfigData().getSystemConfigData().getAutoIdData().getRealCpuId());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.VirtualCpuId",
                    getModel().getConfigData().getSystemConfigData().getAutoIdData().getVirtualCpuId());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.RealConId",
                    getModel().getConfigData().getSystemConfigData().getAutoIdData().getRealConId());
            automaticIdForm.update("SystemConfigData.AutoIdData.AutoId.VirtualConId",
                    getModel().getConfigData().getSystemConfigData().getAutoIdData().getVirtualConId());
        }
        if (osdForm != null) {
            osdForm.update("DisplayData.H_Speed",
                    getModel().getConfigData().getSystemConfigData().getDisplayData().getHSpeed());
            osdForm.update("DisplayData.V_Speed",
                    getModel().getConfigData().getSystemConfigData().getDisplayData().getVSpeed());
            osdForm.update("DisplayData.C_Speed",
                    getModel().getConfigData().getSystemConfigData().getDisplayData().getCSpeed());
            osdForm.update("DisplayData.Keyboard",
                    getModel().getConfigData().getSystemConfigData().getDisplayData().getKeyboard());
        }
        // Cleared only on normal completion, after all updates, so no listener sees the flag reset
        // midway.
        updatingFromDataModel = false;
    }

    /**
     * Entry point for user edits from all three forms. The work is moved to the
     * TeraRequestProcessor thread unless the call is already on it, so model writes stay off the
     * Swing thread.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    update(evt);
                }
            });
        } else {
            update(evt);
        }
    }

    /**
     * Writes one edited form value into the model. The property name picks a setter on SystemData,
     * DisplayData or AutoIdData, and the new value is converted to that setter's type. While the
     * setters run, all three objects use their UI-local-changes threshold; the previous thresholds
     * are restored afterwards, and the result is committed when online config mode is off.
     */
    private void update(final PropertyChangeEvent evt) {
        final SystemData systemData = getModel().getConfigData().getSystemConfigData().getSystemData();
        final DisplayData displayData = getModel().getConfigData().getSystemConfigData().getDisplayData();
        final String name = evt.getPropertyName();
        // False for models that are not a SwitchDataModel, which makes such models commit every
        // recognised edit at once.
        final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
        final AutoIdData autoIdData = getModel().getConfigData().getSystemConfigData().getAutoIdData();
        // Each previous threshold is saved before being replaced, so it can be put back after the
        // setter.
        Threshold oldSystemThreshold = systemData.getThreshold();
        systemData.setThreshold(SystemData.THRESHOLD_UI_LOCAL_CHANGES);
        Threshold oldThreshold = autoIdData.getThreshold();
        autoIdData.setThreshold(AutoIdData.THRESHOLD_UI_LOCAL_CHANGES);
        Threshold oldDisplayThreshold = displayData.getThreshold();
        displayData.setThreshold(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);

        // Set in every branch; it records whether a model value was changed and should be
        // committed.
        final boolean commit;
        if ("SystemConfigData.SystemData.Device".equals(name)) {
            systemData.setDevice(String.valueOf(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.Name".equals(name)) {
            systemData.setName(String.valueOf(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.Info".equals(name)) {
            systemData.setInfo(String.valueOf(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.MasterIP".equals(name)) {
            // The IP field delivers its value as a byte array, which is passed to the setter as
            // is.
            systemData.setMasterIP((byte[]) evt.getNewValue());
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Default".equals(name)) {
            // Checkbox values become true only for Boolean.TRUE; any other new value, including
            // null, counts as false.
            systemData.setDefault(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.AutoSave".equals(name)) {
            systemData.setAutoSave(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.ComEcho".equals(name)) {
            systemData.setComEcho(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.LanEcho".equals(name)) {
            systemData.setLanEcho(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Redundancy".equals(name)) {
            systemData.setRedundancy(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Slave".equals(name)) {
            systemData.setSlave(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Synchronize".equals(name)) {
            final boolean sync = Boolean.TRUE.equals(evt.getNewValue());
            systemData.setSynchronize(sync);
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.EchoOnly".equals(name)) {
            boolean echoonly = Boolean.TRUE.equals(evt.getNewValue());
            systemData.setEchoOnly(echoonly);
            commit = true;
        } else if ("SystemConfigData.SystemData.ForceBits.Invalid".equals(name)) {
            systemData.setInvalidIoBoard(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.SystemData.ForceBits.OldEcho".equals(name)) {
            systemData.setOldEcho(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("DisplayData.H_Speed".equals(name)) {
            // Spinner values are converted through their text, so any number type the spinner
            // reports is accepted if its text parses as an integer.
            displayData.setHSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit                    = true;
        } else if ("DisplayData.V_Speed".equals(name)) {
            displayData.setVSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit                    = true;
        } else if ("DisplayData.C_Speed".equals(name)) {
            displayData.setCSpeed(Integer.valueOf(evt.getNewValue().toString()));
            commit                    = true;
        } else if ("DisplayData.Keyboard".equals(name)) {
            // The keyboard constant is looked up by the text of the selected item; valueOf throws
            // when that text names no constant.
            displayData.setKeyboard(TeraConstants.Keyboard.valueOf(evt.getNewValue().toString()));
            commit                    = true;
        } else if ("SystemConfigData.AutoIdData.ForceBits.AutoConfig".equals(name)) {
            autoIdData.setAutoConfig(Boolean.TRUE.equals(evt.getNewValue()));
            commit                    = true;
        } else if ("SystemConfigData.AutoIdData.AutoId.RealCpuId".equals(name)) {
            // An empty ID field leaves the stored ID unchanged and skips the commit. Example:
            // clearing RealCpuId gives "" and nothing is written; typing "12" calls
            // setRealCpuId(12) and commits.
            final String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setRealCpuId(Integer.valueOf(value));
                commit                    = true;
            } else {
                commit                    = false;
            }
        } else if ("SystemConfigData.AutoIdData.AutoId.VirtualCpuId".equals(name)) {
            final String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setVirtualCpuId(Integer.valueOf(value));
                commit                    = true;
            } else {
                commit                    = false;
            }
        } else if ("SystemConfigData.AutoIdData.AutoId.RealConId".equals(name)) {
            final String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setRealConId(Integer.valueOf(value));
                commit                    = true;
            } else {
                commit                    = false;
            }
        } else if ("SystemConfigData.AutoIdData.AutoId.VirtualConId".equals(name)) {
            final String value = evt.getNewValue().toString();
            if (value.length() > 0) {
                autoIdData.setVirtualConId(Integer.valueOf(value));
                commit                    = true;
            } else {
                commit                    = false;
            }
        } else {
            // Property names not listed here change nothing and commit nothing.
            commit = false;
        }
        // Thresholds are restored before committing, so later changes made outside this method are
        // not recorded under the UI threshold.
        systemData.setThreshold(oldSystemThreshold);
        autoIdData.setThreshold(oldThreshold);
        displayData.setThreshold(oldDisplayThreshold);

        // Commits right away only when online config mode is off; with it on, the edits stay
        // uncommitted here. SystemConfigData and DisplayData are committed as separate calls.
        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(SystemData.THRESHOLD_UI_LOCAL_CHANGES);
            displayData.commit(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    /**
     * Only a TeraSwitchDataModel gets Apply and Cancel buttons, other models get null. The button
     * panel receives the system config data and every form that exists, so both buttons cover all
     * tabs.
     */
    @Override
    protected SystemButtonPanel createButtonPanel() {
        if (getModel() instanceof TeraSwitchDataModel) {
            final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            // The General form is always included, while the Automatic ID and OSD forms join only
            // when they were built.
            final List<DefaultFormPanel> formPanels = new ArrayList<>();
            formPanels.add(generalForm);
            if (automaticIdForm != null) {
                formPanels.add(automaticIdForm);
            }
            if (osdForm != null) {
                formPanels.add(osdForm);
            }
            final SystemButtonPanel<SystemData> buttonPanel = new SystemButtonPanel<>(systemConfigData, systemConfigData.getSystemData(), getLookupModifiable(), formPanels.toArray(new DefaultFormPanel[formPanels.size()]));
            buttonPanel.addApplyButtonActionListener(new AbstractConfigPanel.ApplyActionListener());
            // The cancel listener gets its own array of the same forms, so cancel acts on every
            // tab that exists.
            buttonPanel.addCancelButtonActionListener(new AbstractConfigPanel.CancelActionListener(getLookupModifiable(), formPanels.toArray(new DefaultFormPanel[formPanels.size()])));
            return buttonPanel;
        } else {
            return null;
        }
    }
}
