/*
 * Shows and edits the HID settings of one extender in a Swing panel made of a toolbar, a status
 * info panel, a scrollable form and a bottom info panel. The panel reads the extender through the
 * parent's shared ObjectReference. updateComponent rebuilds the visible fields and button states,
 * and it runs when the panel is shown and when the switch model fires a matching indexed property
 * change for that extender. Keyboard and mouse descriptor fields are read-only, while the CPU
 * application config checkboxes and combo box are editable. Edits to those reach
 * HidCpuAppConfigData through Updater on the request processor thread.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.communication.classic.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidCpuAppConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceDescriptorData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType2Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType3Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType5Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbEndPointDescriptorData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbHidDescriptorData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class HidFormPanel extends JPanel implements ObjectView<ExtenderData> {

    /**
     * Source of the lookup, the object reference and the assign-to wizard action, so all of them
     * act on the same extender selection as the parent.
     */
    private final AbstractDefinitionAssignment<ExtenderData> parent;
    /**
     * Shared with every toolbar action and with Updater, so each of them reads whichever extender
     * the parent currently holds rather than a copy fixed at construction.
     */
    private ObjectReference<ExtenderData> objectReference;
    private final LookupModifiable lm;
    /**
     * Set to null by removeNotify after the listener is detached; a null model makes the
     * SwitchDataModel check in updateComponent fail, which disables all buttons.
     */
    private TeraSwitchDataModel model;
    /**
     * Folded into the config-mode test in updateComponent; changing it takes effect only on the
     * next updateComponent call, because the setter does not refresh the panel.
     */
    private boolean forceDisabled = false;
    private DefaultFormPanel form;
    private DefaultFormPanel keyboardForm;
    private DefaultFormPanel mouseForm;
    private DefaultFormPanel hidCpuAppConfigForm;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;
    /**
     * Gates the cleanup in removeNotify; while false, removing the panel leaves listener and
     * actions attached so it can be shown again.
     */
    private boolean removable;
    private JPanel generalTitle;
    private JPanel keyboardTitle;
    private JPanel mouseTitle;
    private JPanel hidCpuAppConfigTitle;
    private Action actionAssignTo;
    private JButton btnBrowse;
    private JButton btnSaveAs;
    private JButton btnRead;
    private JButton btnTransmit;
    private JButton btnActivate;
    private JButton btnDeactivate;
    private JButton btnReset;
    private JButton btnAssignTo;
    /**
     * Kept in a field so removeNotify can pass the same instance to removePropertyChangeListener.
     */
    private PropertyChangeListener propertyChangeListener;
    /**
     * Cleared once by removeNotify and never set again, so a removed panel ignores late events and
     * componentShown calls instead of touching the nulled button fields.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    public HidFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent) {
        super(new BorderLayout());
        this.parent = parent;
        this.lm = parent.getLookupModifiable();

        // Captured once; the reference object itself may change later, which is why every use
        // calls getObject() again instead of caching the extender.
        objectReference = parent.getObjectReference();
        model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // The anonymous listener is stored as it is registered; without the stored reference
            // it could never be removed in removeNotify.
            model.addPropertyChangeListener(propertyChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    // Only indexed events are considered, since the index is compared with the
                    // extender's OId to skip changes that belong to other extenders.
                    if (null !=objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // updateComponent touches Swing components, so events from other
                            // threads are re-queued onto the event dispatch thread instead of
                            // being handled inline.
                            if (SwingUtilities.isEventDispatchThread()) {
                                // Only a state change of the HID data or a change of the CPU app
                                // config flags triggers a refresh; other property names from the
                                // model are ignored.
                                if ("HidData.State".equals(ipce.getPropertyName()) || "HidCpuAppConfigData.Flags".equals(ipce.getPropertyName())) {
                                    updateComponent();
                                }
                            } else {
                                // The property name check is repeated inside the lambda because
                                // the event is handled later on the event dispatch thread; ipce is
                                // final so it can be captured.
                                SwingUtilities.invokeLater(() -> {
                                    if ("HidData.State".equals(ipce.getPropertyName()) || "HidCpuAppConfigData.Flags".equals(ipce.getPropertyName())) {
                                        updateComponent();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
        // Runs after the listener is registered, so an event arriving during construction would
        // reach updateComponent before the fields exist; the isShowing guard there returns early
        // because the panel is not yet shown.
        initComponent();

        // Refreshes on each show, so data that changed while the panel was hidden (when
        // updateComponent returned early) is picked up once it becomes visible again.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Lays the panel out as toolbar plus first info panel at the top, the form in a borderless
     * scroll pane in the center, and a second info panel with a fixed 50 pixel preferred height at
     * the bottom.
     */
    private void initComponent() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        // The top info panel reports the read or transmit state of the HID data, while the bottom
        // one set up below reports the support state; updateComponent drives both.
        infoPanel1 = new InfoPanel(Bundle.HidFormPanel_name(), 2);
        panel.add(infoPanel1, BorderLayout.CENTER);
        add(panel, BorderLayout.NORTH);

        final JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);

        infoPanel2 = new InfoPanel(Bundle.HidFormPanel_name(), 0);
        add(infoPanel2, BorderLayout.SOUTH);
        infoPanel2.setBackground(UIManager.getColor("CustomInfoBackground"));
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Each form panel gets a transparent content panel with a vertical layout and a 4 pixel gap,
     * so nested forms stack their rows and show the outer background.
     */
    private DefaultFormPanel createDefaultFormPanel() {
        return new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                final DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(4));
                return contentPanel;
            }
        };
    }

    /**
     * Builds one outer form that nests three sub-forms: CPU app config first, then the two general
     * fields directly, then keyboard and mouse. Keyboard and mouse reuse the same property keys,
     * so each group needs its own DefaultFormPanel; updateComponent addresses them by key and
     * would otherwise not know which of the two fields to change.
     */
    private JPanel createFormPanel() {
        ComponentPanel cp;
        form = createDefaultFormPanel();

        final List<ComponentPanel> components = new ArrayList<>();
        // Its four controls are the only editable ones; updateComponent enables them when the
        // support state has mask 4, and their changes reach the data through the Updater
        // registered below.
        hidCpuAppConfigForm = createDefaultFormPanel();
        hidCpuAppConfigForm.addComponent(hidCpuAppConfigTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_msc()));
        hidCpuAppConfigForm.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(HidCpuAppConfigData.class), "HidCpuAppConfigData.Flags.CpuKeepAliveEnabled", 200));
        components.add(cp);
        hidCpuAppConfigForm.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(HidCpuAppConfigData.class), "HidCpuAppConfigData.Flags.MscLinuxSupportEnabled", 200));
        components.add(cp);
        hidCpuAppConfigForm.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(HidCpuAppConfigData.class), "HidCpuAppConfigData.Flags.MscParkingEnabled", 200));
        components.add(cp);
        hidCpuAppConfigForm.addComponent(cp = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(HidCpuAppConfigData.class), "HidCpuAppConfigData.MscParkingState", HidCpuAppConfigData.MscParkingState.values(), 200, 250));
        components.add(cp);
        form.addComponent(hidCpuAppConfigForm);
        // The Updater listens only on this sub-form, so edits elsewhere in the outer form are
        // never written back to the data.
        hidCpuAppConfigForm.addDataChangeListener(new Updater());
        form.addComponent(generalTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_general()));
        // The transformer is set on both general text fields because updateComponent passes them
        // non-string values from getGhostStatus and getType rather than text.
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(HidData.class), "HidData.GhostStatus", 200, 250));
        ((TextField)cp.getComponent()).setTransformer(Nameable.TRANSFORMER_NAME);
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(HidData.class), "HidData.Type", 200, 250));
        ((TextField)cp.getComponent()).setTransformer(Nameable.TRANSFORMER_NAME);
        components.add(cp);
        // Keyboard fields are added only to their sub-form, so keyboardForm.update with a key
        // reaches exactly these seven fields.
        keyboardForm = createDefaultFormPanel();
        keyboardForm.addComponent(keyboardTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_keyboard()));
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.VendorId", 200, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.VendorName", 200, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.ProductId", 200, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.DeviceName", 200, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.BcdUSB", 200, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbHidDescriptorData.class), "UsbHidDescriptorData.BcdHID", 200, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbEndPointDescriptorData.class), "UsbEndPointDescriptorData.Interval", 200, 250));
        components.add(cp);
        form.addComponent(keyboardForm);
        // Each mouse field is added to mouseForm and also to the outer form with the flag false,
        // which the keyboard fields are not.
        mouseForm = createDefaultFormPanel();
        mouseForm.addComponent(mouseTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_mouse()));
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.VendorId", 200, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.VendorName", 200, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.ProductId", 200, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.DeviceName", 200, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.BcdUSB", 200, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbHidDescriptorData.class), "UsbHidDescriptorData.BcdHID", 200, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbEndPointDescriptorData.class), "UsbEndPointDescriptorData.Interval", 200, 250));
        form.addComponent(cp, false);
        components.add(cp);
        form.addComponent(mouseForm);
        // Every collected field starts disabled with info hidden and tooltips on; updateComponent
        // later enables only the CPU app config controls, keeping the descriptor and general
        // fields read-only.
        for (final ComponentPanel component : components) {
            component.setInfoVisible(false);
            component.setToolTipEnabled(true);
            component.setEnabled(false);
        }
        return form;
    }

    /**
     * Builds a non-floating toolbar with four groups: file actions, read and transmit, activate,
     * deactivate and reset, then the assign-to wizard.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(UIManager.getColor("CustomToolBarBackground"));
        // Each action receives the lookup and the shared object reference, so it works on whatever
        // extender is current when it is invoked.
        btnBrowse = toolbar.add(new BrowseAction(lm, objectReference));
        btnSaveAs = toolbar.add(new SaveAsAction(lm, objectReference));
        toolbar.addSeparator();
        btnRead = toolbar.add(new ReadAction(lm, objectReference));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));
        toolbar.addSeparator();
        btnActivate = toolbar.add(new ActivateAction(lm, objectReference));
        btnDeactivate = toolbar.add(new DeactivateAction(lm, objectReference));
        btnReset = toolbar.add(new ResetAction(lm, objectReference));
        toolbar.addSeparator();
        // The wizard action is also kept in actionAssignTo because updateComponent copies its
        // enabled state onto the button on every refresh.
        btnAssignTo = toolbar.add(actionAssignTo = new HidAssignToWizardAction(parent));
        // setHideActionText(false) makes each button show its action's text next to any icon; the
        // loop touches only JButton children and skips separators.
        for (final Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }
        return toolbar;
    }

    /**
     * Must be set to true before the panel is removed for removeNotify to release the listener and
     * actions.
     */
    public void setRemovable(final boolean removable) {
        this.removable = removable;
    }

    @Override
    public void removeNotify() {
        // The whole body, including the call to super.removeNotify, runs only for removable
        // panels.
        if (removable) {
            // Blocks updateComponent first, because the button fields are set to null below and a
            // later refresh would otherwise dereference them.
            updateAllowed.getAndSet(false);
            if (model != null) {
                model.removePropertyChangeListener(propertyChangeListener);
                model = null;
            }
            // setAction(null) unbinds each button from its action before the field is dropped; the
            // null checks let a second call pass without error.
            if (btnBrowse != null) {
                btnBrowse.setAction(null);
                btnBrowse = null;
            }
            if (btnSaveAs != null) {
                btnSaveAs.setAction(null);
                btnSaveAs = null;
            }
            if (btnRead != null) {
                btnRead.setAction(null);
                btnRead = null;
            }
            if (btnTransmit != null) {
                btnTransmit.setAction(null);
                btnTransmit = null;
            }
            if (btnActivate != null) {
                btnActivate.setAction(null);
                btnActivate = null;
            }
            if (btnDeactivate != null) {
                btnDeactivate.setAction(null);
                btnDeactivate = null;
            }
            if (btnReset != null) {
                btnReset.setAction(null);
                btnReset = null;
            }
            if (btnAssignTo != null) {
                btnAssignTo.setAction(null);
                btnAssignTo = null;
                actionAssignTo = null;
            }
            super.removeNotify();
        }
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }

    /**
     * May return null after removeNotify; updateComponent treats a null model like an unsupported
     * one because instanceof fails on null.
     */
    public TeraSwitchDataModel getModel() {
        return model;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Resets every group to hidden, then reveals sections and enables buttons according to the
     * current extender. Example: object present, SwitchDataModel, support mask 2 set, config mode
     * on, status set, data changed, not a demo model: Read, Transmit, Browse, Save As and Reset
     * are enabled, Activate and Deactivate are disabled, the general section is shown and the top
     * info panel shows the transmit info.
     */
    @Override
    public void updateComponent() {
        // Skipping while hidden avoids work on an invisible panel; componentShown calls this again
        // when it appears.
        if (!updateAllowed.get() || !isShowing()) {
            return;
        }
        // Everything is hidden first so that sections shown for an earlier extender or state do
        // not stay visible when the new state does not reveal them.
        generalTitle.setVisible(false);
        keyboardTitle.setVisible(false);
        mouseTitle.setVisible(false);
        hidCpuAppConfigTitle.setVisible(false);
        form.setVisible("HidData.GhostStatus", false);
        form.setVisible("HidData.Type", false);
        setHidCpuAppConfigFormVisible(hidCpuAppConfigForm, false);
        setKeyBoardMouseFormVisible(keyboardForm, false);
        setKeyBoardMouseFormVisible(mouseForm, false);
        // The assign-to button follows its own action's enabled state regardless of the extender
        // and support state below.
        btnAssignTo.setEnabled(actionAssignTo.isEnabled());
        // With no extender selected, every action button except assign-to is disabled and the
        // bottom info panel is left as it was.
        if (null == getObjectReference().getObject()) {
            infoPanel1.reset();
            btnRead.setEnabled(false);
            btnTransmit.setEnabled(false);
            btnBrowse.setEnabled(false);
            btnSaveAs.setEnabled(false);
            btnReset.setEnabled(false);
            btnActivate.setEnabled(false);
            btnDeactivate.setEnabled(false);
        } else {
            // The support state bits drive three decisions: mask 2 unlocks the buttons and the
            // form, mask 4 adds the CPU app config section, and masks 2 and 1 select the bottom
            // info message.
            final int hidSupportBits = HidUtilities.getSupportState(getModel(), getObjectReference().getObject());
            if ((getModel() instanceof SwitchDataModel) && Utilities.areBitsSet(hidSupportBits, 2)) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // Config mode counts as enabled only when the feature is present in the lookup,
                // reports enabled, and the panel is not force-disabled; every button below
                // requires it.
                final boolean isConfigModeEnabled = (configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled());
                final HidData hidData = getObjectReference().getObject().getHidData();
                // A demo model still allows Browse and Save As but disables Read, Transmit, Reset,
                // Activate and Deactivate.
                btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                // Transmit and Save As additionally need HID data whose status is set, since
                // before a read there is nothing to send or save.
                btnTransmit.setEnabled(!hidData.isStatusNotSet() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                btnBrowse.setEnabled(isConfigModeEnabled);
                btnSaveAs.setEnabled(!hidData.isStatusNotSet() && isConfigModeEnabled);
                btnReset.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                // Activate and Deactivate need unchanged data with a description and are mutually
                // exclusive through isGhostActive: an inactive ghost enables only Activate, an
                // active one only Deactivate.
                btnActivate.setEnabled(!hidData.isDataChanged() && !hidData.hasNoDescription() && !hidData.isGhostActive() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                btnDeactivate.setEnabled(!hidData.isDataChanged() && !hidData.hasNoDescription() && hidData.isGhostActive() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                // With no status yet, only the read hint is shown and all form sections stay
                // hidden from the reset above.
                if (hidData.isStatusNotSet()) {
                    infoPanel1.showReadInfo();
                } else {
                    // The general fields are shown but disabled, so the ghost status and type are
                    // displayed read-only.
                    generalTitle.setVisible(true);
                    form.setVisible("HidData.GhostStatus", true);
                    form.setVisible("HidData.Type", true);
                    form.setEnabled("HidData.GhostStatus", false);
                    form.setEnabled("HidData.Type", false);
                    form.update("HidData.GhostStatus", hidData.getGhostStatus());
                    form.update("HidData.Type", hidData.getType());
                    // The CPU app config controls are loaded from the data on each refresh, so a
                    // flag cleared by Updater appears unticked only after this reload.
                    if (Utilities.areBitsSet(hidSupportBits, 4)) {
                        hidCpuAppConfigTitle.setVisible(true);
                        setHidCpuAppConfigFormVisible(hidCpuAppConfigForm, true);
                        setHidCpuAppConfigFormEnabled(hidCpuAppConfigForm, true);
                        hidCpuAppConfigForm.update("HidCpuAppConfigData.Flags.MscLinuxSupportEnabled", hidData.getHidCpuAppConfigData().isMscLinuxSupportEnabled());
                        hidCpuAppConfigForm.update("HidCpuAppConfigData.Flags.MscParkingEnabled", hidData.getHidCpuAppConfigData().isMscParkingEnabled());
                        hidCpuAppConfigForm.update("HidCpuAppConfigData.Flags.CpuKeepAliveEnabled", hidData.getHidCpuAppConfigData().isCpuKeepAliveEnabled());
                        hidCpuAppConfigForm.update("HidCpuAppConfigData.MscParkingState", hidData.getHidCpuAppConfigData().getMscParkingState());
                    }
                    // A type of NO_DESCRIPTION hides both device sections; any other type shows
                    // keyboard and mouse together, each filled from its own device, which may be
                    // null.
                    if (hidData.getType() != HidData.GhostType.NO_DESCRIPTION) {
                        keyboardTitle.setVisible(true);
                        mouseTitle.setVisible(true);
                        setKeyBoardMouseFormVisible(keyboardForm, true);
                        setKeyBoardMouseFormVisible(mouseForm, true);
                        setKeyboardMouseFormEnabled(keyboardForm, false);
                        setKeyboardMouseFormEnabled(mouseForm, false);
                        updateKeyboardMouseForm(keyboardForm, hidData.getKeyboardDevice(), HidData.GhostType.KEYBOARD);
                        updateKeyboardMouseForm(mouseForm, hidData.getMouseDevice(), HidData.GhostType.MOUSE);
                    }
                    // Pending local changes are flagged with the transmit hint; otherwise the top
                    // info panel is cleared.
                    if (hidData.isDataChanged()) {
                        infoPanel1.showTransmitInfo();
                    } else {
                        infoPanel1.reset();
                    }
                }
            } else {
                // Reached when the model is not a SwitchDataModel (including null) or mask 2 is
                // not set; all buttons are disabled here but the bottom info panel is still
                // updated below.
                infoPanel1.reset();
                btnRead.setEnabled(false);
                btnTransmit.setEnabled(false);
                btnBrowse.setEnabled(false);
                btnSaveAs.setEnabled(false);
                btnReset.setEnabled(false);
                btnActivate.setEnabled(false);
                btnDeactivate.setEnabled(false);
            }
            // Checked independently of the model type, so the bottom panel reflects the support
            // bits even when the buttons above were all disabled.
            if (Utilities.areBitsSet(hidSupportBits, 2)) {
                infoPanel2.showWarningInfo();
            } else if (Utilities.areBitsSet(hidSupportBits, 1)) {
                infoPanel2.showNotSupportedInfo();
            } else {
                infoPanel2.showNotConnectedInfo();
            }
        }
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Shows or hides the four CPU app config controls of the given form together, addressed by
     * their property keys.
     */
    private void setHidCpuAppConfigFormVisible(final DefaultFormPanel form, final boolean visible) {
        form.setVisible("HidCpuAppConfigData.Flags.MscLinuxSupportEnabled", visible);
        form.setVisible("HidCpuAppConfigData.Flags.MscParkingEnabled", visible);
        form.setVisible("HidCpuAppConfigData.Flags.CpuKeepAliveEnabled", visible);
        form.setVisible("HidCpuAppConfigData.MscParkingState", visible);
    }

    /**
     * Shows or hides the seven device fields of a keyboard or mouse form; the Interval field is
     * touched only when the system property developerAccess is "true".
     */
    private void setKeyBoardMouseFormVisible(final DefaultFormPanel form, final boolean visible) {
        form.setVisible("UsbDeviceDescriptorData.VendorId", visible);
        form.setVisible("UsbDeviceData.VendorName", visible);
        form.setVisible("UsbDeviceDescriptorData.ProductId", visible);
        form.setVisible("UsbDeviceData.DeviceName", visible);
        form.setVisible("UsbDeviceDescriptorData.BcdUSB", visible);
        form.setVisible("UsbHidDescriptorData.BcdHID", visible);
        // Without the property, Interval is neither shown nor hidden here, so its visibility stays
        // as it was when the form was built.
        if (Boolean.getBoolean("developerAccess")) {
            form.setVisible("UsbEndPointDescriptorData.Interval", visible);
        }
    }

    private void setHidCpuAppConfigFormEnabled(final DefaultFormPanel form, final boolean enabled) {
        form.setEnabled("HidCpuAppConfigData.Flags.MscLinuxSupportEnabled", enabled);
        form.setEnabled("HidCpuAppConfigData.Flags.MscParkingEnabled", enabled);
        form.setEnabled("HidCpuAppConfigData.Flags.CpuKeepAliveEnabled", enabled);
        form.setEnabled("HidCpuAppConfigData.MscParkingState", enabled);
    }

    /**
     * Unlike the visibility helper, this sets Interval too, whether or not developerAccess is set.
     */
    private void setKeyboardMouseFormEnabled(final DefaultFormPanel form, final boolean enabled) {
        form.setEnabled("UsbDeviceDescriptorData.VendorId", enabled);
        form.setEnabled("UsbDeviceData.VendorName", enabled);
        form.setEnabled("UsbDeviceDescriptorData.ProductId", enabled);
        form.setEnabled("UsbDeviceData.DeviceName", enabled);
        form.setEnabled("UsbDeviceDescriptorData.BcdUSB", enabled);
        form.setEnabled("UsbHidDescriptorData.BcdHID", enabled);
        form.setEnabled("UsbEndPointDescriptorData.Interval", enabled);
    }

    /**
     * Fills one device form from a USB device; a null device blanks all seven fields so values
     * from an earlier extender do not remain.
     */
    private void updateKeyboardMouseForm(final DefaultFormPanel form, final UsbDeviceData device, final HidData.GhostType type) {
        if (device == null) {
            form.update("UsbDeviceDescriptorData.VendorId", "");
            form.update("UsbDeviceData.VendorName", "");
            form.update("UsbDeviceDescriptorData.ProductId", "");
            form.update("UsbDeviceData.DeviceName", "");
            form.update("UsbDeviceDescriptorData.BcdUSB", "");
            form.update("UsbHidDescriptorData.BcdHID", "");
            form.update("UsbEndPointDescriptorData.Interval", "");
        } else {
            // Vendor and product IDs are shown as four-digit hex, the USB version as a BCD version
            // string.
            form.update("UsbDeviceDescriptorData.VendorId", getHexValue(device.getDeviceDescriptor().getVendorId()));
            form.update("UsbDeviceData.VendorName", device.getVendorName());
            form.update("UsbDeviceDescriptorData.ProductId", getHexValue(device.getDeviceDescriptor().getProductId()));
            form.update("UsbDeviceData.DeviceName", device.getDeviceName());
            form.update("UsbDeviceDescriptorData.BcdUSB", getBcdVersion(device.getDeviceDescriptor().getBcdUSB()));
            // Only type 2, 3 and 5 devices fill BcdHID, and only type 2 fills Interval; for other
            // types, or a type 2 device with no matching interface, those fields are left empty.
            form.update("UsbHidDescriptorData.BcdHID", "");
            form.update("UsbEndPointDescriptorData.Interval", "");
            // Only types 2, 3 and 5 are checked; any other device type leaves BcdHID and Interval
            // at the empty values just written.
            final UsbDeviceType udt = device.getUsbDeviceType();
            if (udt instanceof UsbDeviceType2Data) {
                final UsbDeviceType2Data udt2 = (UsbDeviceType2Data) udt;
                form.update("UsbHidDescriptorData.BcdHID", getBcdVersion(udt2.getHidDescriptor1().getBcdHID()));
                // Interface protocol 1 matches the keyboard form and 2 the mouse form. The first
                // interface is tried first, and the endpoint with the same index supplies the
                // interval. Example: mouse form, interface 1 protocol 1 and interface 2 protocol 2
                // gives endpoint 2's interval.
                if ((udt2.getInterfaceDescriptor1().getInterfaceProtocol() == 1 && type == HidData.GhostType.KEYBOARD)
                        || (udt2.getInterfaceDescriptor1().getInterfaceProtocol() == 2 && type == HidData.GhostType.MOUSE)) {
                    form.update("UsbEndPointDescriptorData.Interval", udt2.getEndPointDescriptor1().getInterval());
                } else if ((udt2.getInterfaceDescriptor2().getInterfaceProtocol() == 1 && type == HidData.GhostType.KEYBOARD)
                        || (udt2.getInterfaceDescriptor2().getInterfaceProtocol() == 2 && type == HidData.GhostType.MOUSE)) {
                    form.update("UsbEndPointDescriptorData.Interval", udt2.getEndPointDescriptor2().getInterval());
                }
            } else if (udt instanceof UsbDeviceType3Data) {
                final UsbDeviceType3Data udt3 = (UsbDeviceType3Data) udt;
                form.update("UsbHidDescriptorData.BcdHID", getBcdVersion(udt3.getHidDescriptor().getBcdHID()));
            } else if (udt instanceof UsbDeviceType5Data) {
                final UsbDeviceType5Data udt5 = (UsbDeviceType5Data) udt;
                form.update("UsbHidDescriptorData.BcdHID", getBcdVersion(udt5.getHidDescriptor1().getBcdHID()));
            }
        }
    }

    /**
     * Pads to at least four uppercase hex digits: 255 gives "0x00FF", 0x12345 gives "0x12345", and
     * a negative int prints as its unsigned form, so -1 gives "0xFFFFFFFF".
     */
    private String getHexValue(final int value) {
        return String.format("0x%04X", value);
    }

    /**
     * Reads the low 16 bits as four nibbles and prints each one in decimal, so bits above 16 are
     * ignored. A nibble from 10 to 15 prints as two digits: 0x0A00 gives "010.00".
     */
    private String getBcdVersion(final int bcdValue) {
        final int v1 = (0xF000 & bcdValue) >> 12;
        final int v2 = (0x0F00 & bcdValue) >> 8;
        final int v4 = (0x00F0 & bcdValue) >> 4;
        final int v3 = (0x000F & bcdValue);
        // nibbles from most to least significant, e.g. 0x0110 -> "01.10"
        return String.format("%d%d.%d%d", v1, v2, v4, v3);
    }

    /**
     * Writes edits of the CPU app config controls back into the selected extender's
     * HidCpuAppConfigData.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Modification markers from the input components are skipped; only the events named
            // after a data property are applied.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // All writes run on the Tera request processor thread: an event from another thread is
            // posted there, one already on it is applied at once.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    update(evt);
                });
            } else {
                update(evt);
            }
        }

        /**
         * Ignores the event when no extender is selected or the HID data has no CPU app config
         * part.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final HidData hidData = objectReference.getObject().getHidData();
                final HidCpuAppConfigData hidCpuAppConfigData = hidData.getHidCpuAppConfigData();
                if (hidCpuAppConfigData != null) {
                    // The local-changes threshold is applied around the setter calls and the
                    // previous threshold is put back afterwards, so only these UI edits are made
                    // under it.
                    final Threshold oldThreshold = hidCpuAppConfigData.getThreshold();
                    hidCpuAppConfigData.setThreshold(HidData.THRESHOLD_UI_LOCAL_CHANGES);
                    if ("HidCpuAppConfigData.Flags.MscLinuxSupportEnabled".equals(evt.getPropertyName())) {
                        boolean isLinuxSupportEnabled = Boolean.TRUE.equals(evt.getNewValue());
                        // Linux support and parking are kept exclusive: enabling one clears the
                        // other first. Example: parking on, user ticks Linux support, so parking
                        // is set false and then Linux support true. Turning one off leaves the
                        // other as it is.
                        if (isLinuxSupportEnabled && hidCpuAppConfigData.isMscParkingEnabled()) {
                            hidCpuAppConfigData.setMscParkingEnabled(false);
                        }
                        hidCpuAppConfigData.setMscLinuxSupportEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                    } else if ("HidCpuAppConfigData.Flags.MscParkingEnabled".equals(evt.getPropertyName())) {
                        boolean isMscParkingEnabled = Boolean.TRUE.equals(evt.getNewValue());
                        if (isMscParkingEnabled && hidCpuAppConfigData.isMscLinuxSupportEnabled()) {
                            hidCpuAppConfigData.setMscLinuxSupportEnabled(false);
                        }
                        hidCpuAppConfigData.setMscParkingEnabled(isMscParkingEnabled);
                    } else if ("HidCpuAppConfigData.Flags.CpuKeepAliveEnabled".equals(evt.getPropertyName())) {
                        hidCpuAppConfigData.setCpuKeepAliveEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                    } else if ("HidCpuAppConfigData.MscParkingState".equals(evt.getPropertyName())) {
                        // The combo box supplies a MscParkingState value; it is cast directly and
                        // passed to the setter.
                        hidCpuAppConfigData.setMscParkingState((HidCpuAppConfigData.MscParkingState) evt.getNewValue());
                    }
                    // Restored after whichever branch ran, including when the property name
                    // matched none of them.
                    hidCpuAppConfigData.setThreshold(oldThreshold);
                }
            }
        }
    }
}
