/*
 * Swing panel that shows the HID data of the extender held by the parent's object reference and
 * offers a toolbar of actions on it. initComponent builds the layout once: a toolbar and info
 * panel on top, a scrollable form in the middle, and a second info panel at the bottom. The form
 * holds a general section with ghost status and type, plus nested keyboard and mouse sub-forms
 * with USB descriptor fields. All displayed state is recomputed by updateComponent, which runs
 * when the panel is shown and whenever the switch model fires an indexed change whose index
 * matches the current object's OId. Button enablement is derived from the support state, the
 * config-mode feature, the forceDisabled flag and the HidData status flags.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.edid.EdidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceDescriptorData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType2Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType3Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType5Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbHidDescriptorData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Serves as the ObjectView for ExtenderData: the parent supplies the lookup and the object
 * reference, and this panel only reads the object to render it.
 */
public class HidFormPanel extends javax.swing.JPanel implements ObjectView<ExtenderData> {

    private final AbstractDefinitionAssignment<ExtenderData> parent;
    private final ObjectReference<ExtenderData> objectReference;
    private final LookupModifiable lm;
    private final TeraSwitchDataModel model;
    /**
     * Set from outside through setForceDisabled; when true, every config-mode-dependent button
     * stays disabled even if config mode is on.
     */
    private boolean forceDisabled = false;

    private DefaultFormPanel form;
    private DefaultFormPanel keyboardForm;
    private DefaultFormPanel mouseForm;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;
    /**
     * Stays false until setRemovable is called, which makes removeNotify skip the superclass call.
     */
    private boolean removable;

    private JPanel generalTitle;
    private JPanel keyboardTitle;
    private JPanel mouseTitle;
    /**
     * Kept so that updateComponent can copy this action's enabled state onto btnAssignTo.
     */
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
     * The parent must already provide its lookup and object reference. If the lookup has no
     * TeraSwitchDataModel, no model listener is registered, and the panel refreshes only when it
     * is shown.
     */
    public HidFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent) {
        super(new BorderLayout());

        this.parent = parent;
        lm = parent.getLookupModifiable();
        objectReference = parent.getObjectReference();
        model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        if (model != null) {
            model.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    // Only indexed events whose index equals the current object's OId cause a
                    // refresh. Plain events, and any event while no object is set, are ignored.
                    if (null != objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;

                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // The model may fire from a worker thread. Swing components must be
                            // touched on the event dispatch thread, so off-EDT events are queued
                            // with invokeLater.
                            if (SwingUtilities.isEventDispatchThread()) {
                                updateComponent();
                            } else {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateComponent();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

        initComponent();

        // updateComponent returns early while the panel is invisible, so this listener catches up
        // on changes that arrived while it was hidden.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }

        });
    }

    private void initComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        // The info panel is assigned inside the add call, because updateComponent later switches
        // between its read, transmit and reset states.
        panel.add(infoPanel1 = new InfoPanel(Bundle.HidFormPanel_name(), SwingConstants.LEFT), BorderLayout.CENTER);
        infoPanel1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        add(panel, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        add(infoPanel2 = new InfoPanel(Bundle.HidFormPanel_name(), SwingConstants.CENTER), BorderLayout.SOUTH);
        // Gives the bottom info panel a fixed preferred height of 50 px; it shows the
        // support-state message.
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Factory shared by the outer form and both sub-forms: each gets a transparent content panel
     * that stacks its rows vertically with no gap.
     */
    private DefaultFormPanel createDefaultFormPanel() {
        return new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                ContentPanel contentPanel = new ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }
        };
    }

    /**
     * Builds the outer form with the general fields and nests the keyboard and mouse sub-forms in
     * it. Every field panel is also collected in a list, so the common setup at the end reaches
     * all of them.
     */
    private JPanel createFormPanel() {
        form = createDefaultFormPanel();

        form.addComponent(generalTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_general()));
        final List<ComponentPanel> components = new ArrayList<>();
        ComponentPanel<TextField> cpTf;
        form.addComponent(cpTf = ComponentFactory.createTfComponent(NbBundle.getBundle(HidData.class), "HidData.GhostStatus", 140, 170));
        // Ghost status and type are passed to update as objects, not strings, and this transformer
        // turns them into display names.
        cpTf.getComponent().setTransformer(Nameable.TRANSFORMER_NAME);
        components.add(cpTf);
        form.addComponent(cpTf = ComponentFactory.createTfComponent(NbBundle.getBundle(HidData.class), "HidData.Type", 140, 170));
        cpTf.getComponent().setTransformer(Nameable.TRANSFORMER_NAME);
        components.add(cpTf);

        keyboardForm = createDefaultFormPanel();
        keyboardForm.addComponent(keyboardTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_keyboard()));
        ComponentPanel cp;
        // Both sub-forms use the same property keys, so each form looks up its own fields by key
        // and setFormVisible, setFormEnabled and updateForm work on either sub-form unchanged.
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.VendorId", 140, 170));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.VendorName", 140, 170));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.ProductId", 140, 170));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.DeviceName", 140, 170));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.BcdUSB", 140, 170));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbHidDescriptorData.class), "UsbHidDescriptorData.BcdHID", 140, 170));
        components.add(cp);
        form.addComponent(keyboardForm);

        mouseForm = createDefaultFormPanel();
        mouseForm.addComponent(mouseTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_mouse()));
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.VendorId", 140, 170));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.VendorName", 140, 170));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.ProductId", 140, 170));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.DeviceName", 140, 170));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.BcdUSB", 140, 170));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbHidDescriptorData.class), "UsbHidDescriptorData.BcdHID", 140, 170));
        form.addComponent(cp, false);
        components.add(cp);
        form.addComponent(mouseForm);

        // Every field is shown read-only: the info area is hidden, the tooltip is on and input is
        // disabled. updateComponent disables them again after showing them.
        for (final ComponentPanel componentPanel : components) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }

        return form;
    }

    /**
     * Each file, device and ghost action gets the lookup and object reference, while the assign-to
     * action gets the parent. The returned buttons are kept in fields so that updateComponent can
     * enable them one by one.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(Color.WHITE);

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
        btnAssignTo = toolbar.add(actionAssignTo = new HidAssignToWizardAction(parent));
        // Makes each button show its action text, even if the action has an icon, and use the font
        // stored under the PanelFontInfo UIManager key.
        for (final Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }
        return toolbar;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * Unless setRemovable(true) was called, JPanel's removeNotify is not run when the panel is
     * taken out of its container.
     */
    @Override
    public void removeNotify() {
        if (removable) {
            super.removeNotify();
        }
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }

    LookupModifiable getLookupModifiable() {
        return lm;
    }

    public TeraSwitchDataModel getModel() {
        return model;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void updateComponent() {
        // optimize gui updates in case panel is currently not visible
        if (!isVisible()) {
            return;
        }

        // Starts from a state where everything is hidden and reveals only what the current object
        // allows, so fields from an earlier object or status never linger.
        generalTitle.setVisible(false);
        keyboardTitle.setVisible(false);
        mouseTitle.setVisible(false);
        form.setVisible("HidData.GhostStatus", false);
        form.setVisible("HidData.Type", false);
        setFormVisible(keyboardForm, false);
        setFormVisible(mouseForm, false);

        // The assign-to button follows its action's own enabled state in every branch, including
        // when no object is set.
        btnAssignTo.setEnabled(actionAssignTo.isEnabled());

        // With no object, every button except assign-to is disabled. This branch leaves infoPanel2
        // as it was, because the support switch below runs only when an object exists.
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
            // The support state is read once and reused both for the button logic and for the
            // message in infoPanel2.
            final EdidUtilities.Support hidSupported = EdidUtilities.getSupportState(lm, getObjectReference().getObject());
            // Buttons are enabled only when the model is a SwitchDataModel and HID is SUPPORTED;
            // any other combination falls through to the all-disabled branch.
            if (getModel() instanceof SwitchDataModel && hidSupported == EdidUtilities.Support.SUPPORTED) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // For example, a present and enabled feature with forceDisabled true gives false,
                // and so does a missing feature. In either case every button in this branch is
                // disabled.
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();

                final HidData hidData = getObjectReference().getObject().getHidData();
                btnRead.setEnabled(isConfigModeEnabled);
                // Transmit and Save As need HID data that has been read or loaded, so they stay
                // off while the status is not set.
                btnTransmit.setEnabled(!hidData.isStatusNotSet() && isConfigModeEnabled);
                btnBrowse.setEnabled(isConfigModeEnabled);
                btnSaveAs.setEnabled(!hidData.isStatusNotSet() && isConfigModeEnabled);
                btnReset.setEnabled(isConfigModeEnabled);
                // Activate and Deactivate exclude each other through isGhostActive. For example,
                // with ghost active, no pending change, a description present and config mode on,
                // only Deactivate is enabled. Both stay off while there are untransmitted changes
                // or no description.
                btnActivate.setEnabled(!hidData.isDataChanged() && !hidData.hasNoDescription() && !hidData.isGhostActive() && isConfigModeEnabled);
                btnDeactivate.setEnabled(!hidData.isDataChanged() && !hidData.hasNoDescription() && hidData.isGhostActive() && isConfigModeEnabled);

                // With no status yet, only the read hint is shown and all form sections remain
                // hidden.
                if (hidData.isStatusNotSet()) {
                    infoPanel1.showReadInfo();
                } else {
                    generalTitle.setVisible(true);
                    form.setVisible("HidData.GhostStatus", true);
                    form.setVisible("HidData.Type", true);
                    // Re-disabled after being made visible, so the general fields stay read-only.
                    form.setEnabled("HidData.GhostStatus", false);
                    form.setEnabled("HidData.Type", false);
                    form.update("HidData.GhostStatus", hidData.getGhostStatus());
                    form.update("HidData.Type", hidData.getType());

                    // A NO_DESCRIPTION type has no device details, so the keyboard and mouse
                    // sections stay hidden.
                    if (hidData.getType() != HidData.GhostType.NO_DESCRIPTION) {
                        keyboardTitle.setVisible(true);
                        mouseTitle.setVisible(true);
                        setFormVisible(keyboardForm, true);
                        setFormVisible(mouseForm, true);
                        setFormEnabled(keyboardForm);
                        setFormEnabled(mouseForm);
                        updateForm(keyboardForm, hidData.getKeyboardDevice());
                        updateForm(mouseForm, hidData.getMouseDevice());
                    }
                    // Local changes that have not been transmitted yet make infoPanel1 show the
                    // transmit hint; otherwise it is reset.
                    if (hidData.isDataChanged()) {
                        infoPanel1.showTransmitInfo();
                    } else {
                        infoPanel1.reset();
                    }
                }
            } else {
                infoPanel1.reset();
                btnRead.setEnabled(false);
                btnTransmit.setEnabled(false);
                btnBrowse.setEnabled(false);
                btnSaveAs.setEnabled(false);
                btnReset.setEnabled(false);
                btnActivate.setEnabled(false);
                btnDeactivate.setEnabled(false);
            }

            // The bottom message depends only on the support state, not on config mode or the
            // data. Every state other than SUPPORTED and NOT_SUPPORTED shows the not-connected
            // message.
            switch (hidSupported) {
                case SUPPORTED:
                    infoPanel2.showWarningInfo();
                    break;
                case NOT_SUPPORTED:
                    infoPanel2.showNotSupportedInfo();
                    break;
                default:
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
     * These keys must match the ones used when the sub-forms were built in createFormPanel,
     * because fields are looked up by key.
     */
    private void setFormVisible(DefaultFormPanel form, boolean visible) {
        form.setVisible("UsbDeviceDescriptorData.VendorId", visible);
        form.setVisible("UsbDeviceData.VendorName", visible);
        form.setVisible("UsbDeviceDescriptorData.ProductId", visible);
        form.setVisible("UsbDeviceData.DeviceName", visible);
        form.setVisible("UsbDeviceDescriptorData.BcdUSB", visible);
        form.setVisible("UsbHidDescriptorData.BcdHID", visible);
    }

    /**
     * Despite its name, it always disables the six fields; the panel never allows editing them.
     */
    private void setFormEnabled(DefaultFormPanel form) {
        form.setEnabled("UsbDeviceDescriptorData.VendorId", false);
        form.setEnabled("UsbDeviceData.VendorName", false);
        form.setEnabled("UsbDeviceDescriptorData.ProductId", false);
        form.setEnabled("UsbDeviceData.DeviceName", false);
        form.setEnabled("UsbDeviceDescriptorData.BcdUSB", false);
        form.setEnabled("UsbHidDescriptorData.BcdHID", false);
    }

    /**
     * A null device blanks all six fields. Otherwise IDs are shown in hex and the USB and HID
     * release numbers are decoded from BCD.
     */
    private void updateForm(DefaultFormPanel form, UsbDeviceData device) {
        if (device == null) {
            form.update("UsbDeviceDescriptorData.VendorId", "");
            form.update("UsbDeviceData.VendorName", "");
            form.update("UsbDeviceDescriptorData.ProductId", "");
            form.update("UsbDeviceData.DeviceName", "");
            form.update("UsbDeviceDescriptorData.BcdUSB", "");
            form.update("UsbHidDescriptorData.BcdHID", "");
        } else {
            form.update("UsbDeviceDescriptorData.VendorId", getHexValue(device.getDeviceDescriptor().getVendorId()));
            form.update("UsbDeviceData.VendorName", device.getVendorName());
            form.update("UsbDeviceDescriptorData.ProductId", getHexValue(device.getDeviceDescriptor().getProductId()));
            form.update("UsbDeviceData.DeviceName", device.getDeviceName());
            form.update("UsbDeviceDescriptorData.BcdUSB", getBcdVersion(device.getDeviceDescriptor().getBcdUSB()));

            final UsbDeviceType udt = device.getUsbDeviceType();

            // BcdHID is written only for device types 2, 3 and 5. For any other type the field
            // is left empty.
            form.update("UsbHidDescriptorData.BcdHID", "");
            // The HID release number comes from getHidDescriptor1 for types 2 and 5 and from
            // getHidDescriptor for type 3.
            if (udt instanceof UsbDeviceType2Data) {
                final UsbDeviceType2Data udt2 = (UsbDeviceType2Data) udt;
                form.update("UsbHidDescriptorData.BcdHID", getBcdVersion(udt2.getHidDescriptor1().getBcdHID()));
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
     * Pads to at least four uppercase hex digits, e.g. 1133 gives "0x046D". Larger values print
     * wider, and a negative int prints as eight digits in two's complement.
     */
    private String getHexValue(int value) {
        return String.format("0x%04X", value);
    }

    /**
     * Reads the low 16 bits as four BCD nibbles and prints them as "dd.dd", e.g. 0x0210 gives 2,
     * 1, 1, 0 and so "02.10". A nibble above 9 prints as two decimal digits, e.g. 0xA becomes
     * "10".
     */
    private String getBcdVersion(int bcdValue) {
        final int v1 = (bcdValue & 0xF000) >> 12;
        final int v2 = (bcdValue & 0x0F00) >> 8;
        final int v4 = (bcdValue & 0x00F0) >> 4;
        final int v3 = (bcdValue & 0x000F);

        return String.format("%d%d.%d%d", v1, v2, v4, v3);
    }
}
