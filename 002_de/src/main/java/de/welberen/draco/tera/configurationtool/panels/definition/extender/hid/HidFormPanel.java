/*
 * Shows the HID data of one extender object in a Swing panel, with a toolbar of actions above a
 * read-only form. The constructor listens to the switch data model for indexed property changes
 * whose index matches the current object's OId, and routes them to updateComponent on the event
 * dispatch thread. The panel also refreshes whenever it is shown. updateComponent hides every
 * section first, then shows the general, keyboard and mouse sections and enables the buttons based
 * on the support state, config mode, demo model and HidData flags. When the panel is marked
 * removable, removeNotify detaches the listener and the button actions, and blocks later updates.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceDescriptorData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType2Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType3Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbDeviceType5Data;
import de.welberen.draco.tera.datamodel.datacontainer.hid.UsbHidDescriptorData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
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

/**
 * Acts as the ObjectView for the HID part of an ExtenderData definition. It reads the lookup and
 * object reference from its parent assignment, so the parent must supply both before construction.
 */
public class HidFormPanel extends JPanel implements ObjectView<ExtenderData> {

    private final AbstractDefinitionAssignment<ExtenderData> parent;
    /**
     * Taken once from the parent; the listener, the toolbar actions and updateComponent all read
     * the object through this same reference, so they always see the same current object.
     */
    private ObjectReference<ExtenderData> objectReference;
    private final LookupModifiable lm;
    /**
     * May be null if the lookup holds no TeraSwitchDataModel; in that case no listener is
     * registered. removeNotify also sets it to null, after which getModel returns null.
     */
    private TeraSwitchDataModel model;
    /**
     * Set through setForceDisabled and read only in updateComponent, where true makes config mode
     * count as off, so every config-mode dependent button is disabled.
     */
    private boolean forceDisabled = false;

    private DefaultFormPanel form;
    /**
     * The keyboard and mouse sub-forms use the same field keys, which is why setFormVisible,
     * setFormEnabled and updateForm can each take either form as a parameter.
     */
    private DefaultFormPanel keyboardForm;
    private DefaultFormPanel mouseForm;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;

    /**
     * Guards the teardown in removeNotify; it stays false unless setRemovable(true) is called.
     */
    private boolean removable;

    private JPanel generalTitle;
    private JPanel keyboardTitle;
    private JPanel mouseTitle;

    // actions
    private Action actionAssignTo;

    private JButton btnBrowse;
    private JButton btnSaveAs;
    private JButton btnRead;
    private JButton btnTransmit;
    private JButton btnActivate;
    private JButton btnDeactivate;
    private JButton btnReset;
    private JButton btnAssignTo;

    private PropertyChangeListener propertyChangeListener;

    /**
     * Starts true and is cleared once in removeNotify. updateComponent checks it first, so
     * runnables already queued with invokeLater and later componentShown events do nothing after
     * teardown.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    public HidFormPanel(AbstractDefinitionAssignment<ExtenderData> parent) {
        super(new BorderLayout());
        this.parent = parent;
        lm = parent.getLookupModifiable();
        objectReference = parent.getObjectReference();

        model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // The listener is kept in a field so removeNotify can detach exactly this instance
            // from the model.
            model.addPropertyChangeListener(propertyChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    // Plain PropertyChangeEvents and events fired while no object is set are
                    // ignored; only indexed events carry an index that can be compared with an
                    // object id.
                    if (null != objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent)pce;
                        // Example: if the shown extender has OId 7, an indexed event with index 7
                        // refreshes the panel, while an event with index 8 is ignored.
                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // Model events may arrive on any thread, but Swing components must
                            // only be touched on the event dispatch thread, so off-thread events
                            // are queued with invokeLater.
                            if(SwingUtilities.isEventDispatchThread())
                                updateComponent();
                            else
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateComponent();
                                    }
                                });
                        }
                    }
                }
            });
        }

        // Builds the components after the listener is registered. An event arriving earlier is
        // harmless, because updateComponent returns early while the panel is not showing.
        initComponent();

        // Refreshes on show because updateComponent skips all work while isShowing is false, so
        // changes made while hidden would otherwise not appear.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Places the toolbar and first info panel in the north, the scrolled form in the center, and
     * the second info panel in the south. The south panel gets a preferred height of 50 so it
     * keeps a fixed band.
     */
    private void initComponent() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.HidFormPanel_name(), 2), BorderLayout.CENTER);
        add(panel, BorderLayout.NORTH);

        final JScrollPane scrollPane = new JScrollPane(createFormPanel());
        // Removes the scroll pane border so the form blends into the panel.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);

        add(infoPanel2 = new InfoPanel(Bundle.HidFormPanel_name(), 0), BorderLayout.SOUTH);
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Every form, including the nested keyboard and mouse forms, uses a transparent content panel
     * that stacks its rows vertically with no gap.
     */
    private DefaultFormPanel createDefaultFormPanel() {
        return new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                final ContentPanel contentPanel = new ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }
        };
    }

    /**
     * Builds the outer form: a general header and two text fields, then the keyboard sub-form and
     * the mouse sub-form nested inside it. The string keys passed here are the same keys that
     * updateComponent and the helper methods use to show, enable and fill the fields, so a renamed
     * key must be changed in every place.
     */
    private JPanel createFormPanel() {
        form = createDefaultFormPanel();

        // add general header
        form.addComponent(generalTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_general()));

        // all form and detail components
        final List<ComponentPanel> components = new ArrayList<>();
        // general form components
        ComponentPanel<TextField> cpTf;
        // The two general fields display their values through the name transformer, since
        // updateComponent passes them the ghost status and type objects, not strings.
        form.addComponent(cpTf = ComponentFactory.createTfComponent(NbBundle.getBundle(HidData.class), "HidData.GhostStatus", 140, 250));
        cpTf.getComponent().setTransformer(Nameable.TRANSFORMER_NAME);
        components.add(cpTf);

        form.addComponent(cpTf = ComponentFactory.createTfComponent(NbBundle.getBundle(HidData.class), "HidData.Type", 140, 250));
        cpTf.getComponent().setTransformer(Nameable.TRANSFORMER_NAME);
        components.add(cpTf);

        // add keyboard header
        keyboardForm = createDefaultFormPanel();
        keyboardForm.addComponent(keyboardTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_keyboard()));
        ComponentPanel cp;
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.VendorId", 140, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.VendorName", 140, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.ProductId", 140, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.DeviceName", 140, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.BcdUSB", 140, 250));
        components.add(cp);
        keyboardForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbHidDescriptorData.class), "UsbHidDescriptorData.BcdHID", 140, 250));
        components.add(cp);

        form.addComponent(keyboardForm);

        // add mouse header
        mouseForm = createDefaultFormPanel();
        mouseForm.addComponent(mouseTitle = ComponentFactory.createTitledSeparator(Bundle.HidFormPanel_group_mouse()));
        // Each mouse field is added to the mouse sub-form and is also passed to the outer form
        // with the flag false.
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.VendorId", 140, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.VendorName", 140, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.ProductId", 140, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceData.class), "UsbDeviceData.DeviceName", 140, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbDeviceDescriptorData.class), "UsbDeviceDescriptorData.BcdUSB", 140, 250));
        form.addComponent(cp, false);
        components.add(cp);
        mouseForm.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(UsbHidDescriptorData.class), "UsbHidDescriptorData.BcdHID", 140, 250));
        form.addComponent(cp, false);
        components.add(cp);

        form.addComponent(mouseForm);

        // set properties for all form and detail components
        for (ComponentPanel componentPanel : components) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }

        return form;
    }

    /**
     * Each action gets the same lookup and object reference as the panel, so all of them operate
     * on the object currently shown. The buttons are kept in fields because updateComponent
     * enables them one by one.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(Color.WHITE);

        // Separators group the buttons as file actions (browse, save as), device transfer (read,
        // transmit), ghost state (activate, deactivate, reset), and assignment.
        btnBrowse = toolbar.add(new BrowseAction(lm, objectReference));
        btnSaveAs = toolbar.add((new SaveAsAction(lm, objectReference)));
        toolbar.addSeparator();
        btnRead = toolbar.add(new ReadAction(lm, objectReference));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));
        toolbar.addSeparator();
        btnActivate = toolbar.add(new ActivateAction(lm, objectReference));
        btnDeactivate = toolbar.add(new DeactivateAction(lm, objectReference));
        btnReset = toolbar.add(new ResetAction(lm, objectReference));
        toolbar.addSeparator();
        // The assign action is kept in a field because updateComponent copies its enabled state
        // onto its button.
        btnAssignTo = toolbar.add(actionAssignTo = new HidAssignToWizardAction(parent));

        // Forces text to show next to each icon and applies the font registered under the
        // UIManager key PanelFontInfo to every toolbar button.
        for (Component component : toolbar.getComponents()) {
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
     * All teardown happens only when removable is true; otherwise this method does nothing.
     */
    @Override
    public void removeNotify() {
        if (removable) {
            // Blocks updates first, so any refresh still queued on the event dispatch thread
            // returns early instead of touching the buttons that are set to null below.
            updateAllowed.getAndSet(false);
            if (model != null) {
                model.removePropertyChangeListener(propertyChangeListener);
                model = null;
            }
            // Setting a null action detaches the button from its action's property listener, so
            // the action no longer holds a reference to the button.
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

    /**
     * Works as reset-then-reveal: every title and field is hidden first, then only the parts that
     * apply to the current state are shown again. Because of this a section never stays visible
     * from an earlier object.
     */
    @Override
    public void updateComponent() {
        if (updateAllowed.get() && isShowing()) {
            generalTitle.setVisible(false);

            keyboardTitle.setVisible(false);
            mouseTitle.setVisible(false);

            form.setVisible("HidData.GhostStatus", false);
            form.setVisible("HidData.Type", false);

            setFormVisible(keyboardForm, false);
            setFormVisible(mouseForm, false);

            // The assign button follows its action's own enabled state, whatever the object or
            // support state.
            btnAssignTo.setEnabled(actionAssignTo.isEnabled());

            // With no object selected, every other button is disabled and the info panel is reset;
            // the second info panel is left as it was.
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
                final EdidUtilities.Support hidSupported = EdidUtilities.getSupportState(getModel(), getObjectReference().getObject());

                // Editing is possible only for a SwitchDataModel whose object reports SUPPORTED;
                // any other case goes to the branch that disables all buttons.
                if (getModel() instanceof SwitchDataModel && hidSupported == EdidUtilities.Support.SUPPORTED) {
                    final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                    // Config mode counts as on only if the feature exists in the lookup, reports
                    // enabled, and the panel is not force disabled.
                    final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();

                    final HidData hidData = getObjectReference().getObject().getHidData();

                    // enable buttons as appropriate
                    btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                    btnTransmit.setEnabled(!hidData.isStatusNotSet() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                    btnBrowse.setEnabled(isConfigModeEnabled);
                    btnSaveAs.setEnabled(!hidData.isStatusNotSet() && isConfigModeEnabled);
                    btnReset.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                    // Activate and deactivate are mutually exclusive through isGhostActive.
                    // Example: with unchanged data, a description present, ghost active and config
                    // mode on, only deactivate is enabled; any pending change disables both.
                    btnActivate.setEnabled(!hidData.isDataChanged() && !hidData.hasNoDescription() && !hidData.isGhostActive() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                    btnDeactivate.setEnabled(!hidData.isDataChanged() && !hidData.hasNoDescription() && hidData.isGhostActive() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                    // While the status is not set, only the read hint is shown and all fields stay
                    // hidden from the reset step.
                    if (hidData.isStatusNotSet()) {
                        infoPanel1.showReadInfo();
                    } else {
                        generalTitle.setVisible(true);
                        form.setVisible("HidData.GhostStatus", true);
                        form.setVisible("HidData.Type", true);

                        form.setEnabled("HidData.GhostStatus", false);
                        form.setEnabled("HidData.Type", false);

                        form.update("HidData.GhostStatus", hidData.getGhostStatus());
                        form.update("HidData.Type", hidData.getType());

                        // A NO_DESCRIPTION type shows only the general fields; the keyboard and
                        // mouse sections stay hidden.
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

                        // Pending local changes show the transmit hint; otherwise the hint area is
                        // cleared.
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

                // The second info panel depends only on the support state, even when the model
                // check above failed. Any state other than SUPPORTED or NOT_SUPPORTED shows the
                // not-connected info.
                switch (hidSupported) {
                    case SUPPORTED:
                        infoPanel2.showWarningInfo();
                        break;
                    case NOT_SUPPORTED:
                        infoPanel2.showNotSupportedInfo();
                        break;
                    default:
                        infoPanel2.showNotConnectedInfo();
                        break;
                }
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
     * Toggles all six device fields of the given sub-form; the section titles are toggled
     * separately in updateComponent.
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
     * Always disables, despite the name, so the device fields stay read-only each time they are
     * revealed.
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
     * A null device blanks all six fields, so values from an earlier object or the other device do
     * not remain visible.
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
            // IDs are shown as hex and USB versions as BCD text, both through the helpers below.
            form.update("UsbDeviceDescriptorData.VendorId", getHexValue(device.getDeviceDescriptor().getVendorId()));
            form.update("UsbDeviceData.VendorName", device.getVendorName());
            form.update("UsbDeviceDescriptorData.ProductId", getHexValue(device.getDeviceDescriptor().getProductId()));
            form.update("UsbDeviceData.DeviceName", device.getDeviceName());
            form.update("UsbDeviceDescriptorData.BcdUSB", getBcdVersion(device.getDeviceDescriptor().getBcdUSB()));

            // Only type 2, 3 and 5 carry a HID descriptor here. For any other type, BcdHID is
            // left empty.
            form.update("UsbHidDescriptorData.BcdHID", "");
            // Only device types 2, 3 and 5 are read for a HID descriptor; types 2 and 5 use their
            // first descriptor, type 3 its single one.
            final UsbDeviceType udt = device.getUsbDeviceType();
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
     * Formats as uppercase hex with at least four digits. Example: 255 gives 0x00FF, while 70000
     * gives 0x11170, because the width is a minimum, not a limit.
     */
    private String getHexValue(int value) {
        return String.format("0x%04X", value);
    }

    /**
     * Reads the low 16 bits as four BCD digits and puts the dot after the second digit. Example:
     * 0x0110 gives 01.10 and 0x0200 gives 02.00. A nibble above 9 prints as its decimal value, so
     * 0x0A00 gives 010.00, and bits above 16 are ignored.
     */
    private String getBcdVersion(int bcdValue) {
        final int highestNibble = (bcdValue & 0xF000) >> 12;
        final int secondNibble = (bcdValue & 0xF00) >> 8;
        final int thirdNibble = (bcdValue & 0xF0) >> 4;
        final int lowestNibble = (bcdValue & 0xF);
        return String.format("%d%d.%d%d", highestNibble, secondNibble, thirdNibble, lowestNibble);
    }

}
