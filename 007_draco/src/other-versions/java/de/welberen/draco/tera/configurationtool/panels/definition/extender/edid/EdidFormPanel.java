/*
 * Shows the EDID data held at one level of the extender in a definition panel's object reference,
 * with toolbar actions to browse, save, read, transmit, reset and assign it. The constructor takes
 * the lookup and object reference from the parent assignment, listens to the switch data model,
 * and builds the toolbar, a read-only field form and two info panels. updateComponent alone
 * decides which fields show, which buttons are enabled and which info messages appear. It runs
 * when the panel is shown and when a model event for this extender changes the EDID state; other
 * such events only refresh the matching field.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Read-only view of one extender's EDID data; every field stays disabled, and editing is done only
 * through the toolbar actions, which get the same lookup, object reference and EDID level.
 */
public class EdidFormPanel extends JPanel implements ObjectView<ExtenderData> {

    private final AbstractDefinitionAssignment<ExtenderData> parent;
    /**
     * Selects which EdidData of the extender is shown, through getEdidData(edidLevel); it is also
     * passed to every toolbar action so they work on the same level.
     */
    private final int edidLevel;
    private final ObjectReference<ExtenderData> objectReference;
    private final LookupModifiable lm;
    private final TeraSwitchDataModel model;
    /**
     * When true, it turns off the config-mode-dependent buttons even if config mode is enabled; it
     * is read on the next updateComponent, so setting it does not refresh the buttons by itself.
     */
    private boolean forceDisabled = false;
    private DefaultFormPanel form;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;
    /**
     * Decides whether removeNotify is passed on to Swing; see removeNotify.
     */
    private boolean removable;
    private JPanel generalTitle;
    private JPanel extendedTitle;
    private Action actionAssignTo;
    private JButton btnBrowse;
    private JButton btnSaveAs;
    private JButton btnRead;
    private JButton btnTransmit;
    private JButton btnReset;
    private JButton btnAssignTo;

    /**
     * The parent must already provide its lookup and object reference, because both are stored as
     * final fields and shared with the toolbar actions built in initComponent.
     */
    public EdidFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent, final int edidLevel) {
        super(new BorderLayout());
        this.parent = parent;
        this.edidLevel = edidLevel;
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
        // The model may be missing from the lookup; then no listener is added and the form changes
        // only through updateComponent.
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    // Only indexed events whose index equals the shown extender's OId are handled.
                    // For example, an event with index 5 is ignored unless the current extender
                    // has OId 5, and every event is ignored while no extender is set.
                    if (null != objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // The form is Swing state, so a change that arrives on another thread
                            // is moved onto the event dispatch thread with invokeLater rather than
                            // applied in place.
                            if (SwingUtilities.isEventDispatchThread()) {
                                form.update(ipce.getPropertyName(), ipce.getNewValue());
                                // A state change can switch between the "not set" layout and the
                                // full field layout, so it needs the full updateComponent; any
                                // other property only replaces the one field named by the event.
                                if ("EdidData.State".equals(ipce.getPropertyName())) {
                                    updateComponent();
                                }
                            } else {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        form.update(ipce.getPropertyName(), ipce.getNewValue());
                                        if ("EdidData.State".equals(ipce.getPropertyName())) {
                                            updateComponent();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
        initComponent();
        // updateComponent returns early while the panel is invisible, so it is run again each time
        // the panel becomes shown to catch up on changes missed while hidden.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * The toolbar and the first info panel sit together at the top, the form scrolls in the
     * centre, and the second info panel is fixed at the bottom. createToolBar must run before
     * updateComponent, because that method reads the button fields.
     */
    private void initComponent() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.EdidFormPanel_name(), 2), BorderLayout.CENTER);
        infoPanel1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        add(panel, BorderLayout.NORTH);
        final JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        add(infoPanel2 = new InfoPanel(Bundle.EdidFormPanel_name(), 0), BorderLayout.SOUTH);
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * The form is rebuilt once here and only updated afterwards. Each field is registered under
     * its EdidData property key, and updateComponent and the model listener use the same key
     * strings through form.setVisible, setEnabled and update, so a renamed key must be changed in
     * all three places.
     */
    private JPanel createFormPanel() {
        // The content panel is replaced by a transparent one with a vertical layout and zero gap,
        // so the fields stack one under another.
        form = new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                final DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }
        };
        form.addComponent(generalTitle = ComponentFactory.createTitledSeparator(Bundle.EdidFormPanel_group_general()));
        // Collects the field panels so the loop at the end can give them all the same settings;
        // the two titled separators are left out of it.
        final List<ComponentPanel> components = new ArrayList<>();
        ComponentPanel cp;
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerID", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerProductCode", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.SerialNumber", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerWeek", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerYear", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.EdidVersion", 140, 170));
        components.add(cp);
        final ComponentPanel<TextField> cpTfState;
        form.addComponent(cpTfState = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.State", 140, 170));
        // The state field turns an EdidData.State into its name, and it also sets the text colour
        // here, since the field is disabled and shows its disabled text colour. INVALID shows in
        // red, and every other state restores the look-and-feel's disabled text colour, so going
        // from INVALID back to valid clears the red. Values that are not a State pass through
        // unchanged.
        cpTfState.getComponent().setTransformer(new ObjectTransformer() {
            @Override
            public Object transform(Object value) {
                if (value instanceof EdidData.State) {
                    final EdidData.State state = (EdidData.State) value;
                    if (state == EdidData.State.INVALID) {
                        cpTfState.getComponent().setDisabledTextColor(Color.red);
                    } else {
                        cpTfState.getComponent().setDisabledTextColor(UIManager.getColor("nimbusDisabledText"));
                    }
                    return state.getName();
                }
                return value;
            }
        });
        components.add(cpTfState);
        form.addComponent(extendedTitle = ComponentFactory.createTitledSeparator(Bundle.EdidFormPanel_group_extended()));
        final ComponentPanel<TextField> cpTfPixelClock;
        form.addComponent(cpTfPixelClock = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.PixelClock", 140, 170));
        // Turns the stored integer into a two-decimal string; see PixelClockTransformer.
        cpTfPixelClock.getComponent().setTransformer(new PixelClockTransformer());
        components.add(cpTfPixelClock);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.HorizontalActivePixel", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.VerticalActivePixel", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.HorizontalFrequency", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.VerticalFrequency", 140, 170));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(EdidData.class), "EdidData.Audio", 140));
        components.add(cp);
        // Every field starts disabled with its info hidden and its tooltip on. updateComponent
        // disables them again each time it fills them, so the form stays read-only.
        for (final ComponentPanel componentPanel : components) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }
        return form;
    }

    /**
     * JToolBar.add(Action) returns the JButton it creates, so the casts keep references to the
     * buttons that updateComponent enables and disables one by one.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(Color.WHITE);
        btnBrowse = (JButton) toolbar.add(new BrowseAction(lm, objectReference, edidLevel));
        btnSaveAs = (JButton) toolbar.add(new SaveAsAction(lm, objectReference, edidLevel));
        toolbar.addSeparator();
        btnRead = (JButton) toolbar.add(new ReadAction(lm, objectReference, edidLevel));
        btnTransmit = (JButton) toolbar.add(new TransmitAction(lm, objectReference, edidLevel));
        toolbar.addSeparator();
        btnReset = (JButton) toolbar.add(new ResetAction(lm, objectReference, edidLevel));
        toolbar.addSeparator();
        btnAssignTo = (JButton) toolbar.add(actionAssignTo = new EdidAssignToWizardAction(parent, edidLevel));
        // Text is shown next to any icon and every button uses the info panel font, so all buttons
        // look the same.
        for (final Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }
        return toolbar;
    }

    /**
     * Must be set to true before the panel is finally removed, so that normal Swing teardown runs.
     */
    public void setRemovable(final boolean removable) {
        this.removable = removable;
    }

    /**
     * Swing's removeNotify is called only after setRemovable(true); until then, taking the panel
     * out of its container does not pass the notification on to the panel or its children.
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

    /**
     * Refresh order: the titles and every field are hidden first, then shown again only when there
     * is EDID data to show, so no field from an earlier extender stays visible. The button state
     * depends on three cases: no extender, EDID supported, or not supported. The bottom info panel
     * is set only when an extender exists, so with no extender it keeps its last message.
     */
    @Override
    public void updateComponent() {
        if (!isVisible()) {
            return;
        }
        generalTitle.setVisible(false);
        extendedTitle.setVisible(false);
        form.setVisible("EdidData.ManufacturerID", false);
        form.setVisible("EdidData.ManufacturerProductCode", false);
        form.setVisible("EdidData.SerialNumber", false);
        form.setVisible("EdidData.ManufacturerWeek", false);
        form.setVisible("EdidData.ManufacturerYear", false);
        form.setVisible("EdidData.EdidVersion", false);
        form.setVisible("EdidData.State", false);
        form.setVisible("EdidData.PixelClock", false);
        form.setVisible("EdidData.HorizontalActivePixel", false);
        form.setVisible("EdidData.VerticalActivePixel", false);
        form.setVisible("EdidData.HorizontalFrequency", false);
        form.setVisible("EdidData.VerticalFrequency", false);
        form.setVisible("EdidData.Audio", false);
        // The assign button copies the enabled state of its own action, which is separate from the
        // config-mode rules below.
        btnAssignTo.setEnabled(actionAssignTo.isEnabled());
        if (null == getObjectReference().getObject()) {
            infoPanel1.reset();
            btnRead.setEnabled(false);
            btnTransmit.setEnabled(false);
            btnBrowse.setEnabled(false);
            btnSaveAs.setEnabled(false);
            btnReset.setEnabled(false);
        } else {
            // The support state is worked out from the lookup and the extender; only SUPPORTED
            // lets any of the other buttons be enabled.
            final EdidUtilities.Support edidSupported = EdidUtilities.getSupportState(lm, getObjectReference().getObject());
            if (edidSupported == EdidUtilities.Support.SUPPORTED) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // A missing ConfigModeFeature counts as disabled. For example, with config mode on
                // and forceDisabled false, Read, Browse and Reset are enabled; Transmit and Save
                // As also need EDID data whose status is set.
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                btnRead.setEnabled(isConfigModeEnabled);
                btnTransmit.setEnabled(!getObjectReference().getObject().getEdidData(edidLevel).isStatusNotSet() && isConfigModeEnabled);
                btnBrowse.setEnabled(isConfigModeEnabled);
                btnSaveAs.setEnabled(!getObjectReference().getObject().getEdidData(edidLevel).isStatusNotSet() && isConfigModeEnabled);
                btnReset.setEnabled(isConfigModeEnabled);
                // With no EDID status yet, the fields stay hidden and the top info panel asks for
                // a read instead.
                if (getObjectReference().getObject().getEdidData(edidLevel).isStatusNotSet()) {
                    infoPanel1.showReadInfo();
                } else {
                    generalTitle.setVisible(true);
                    extendedTitle.setVisible(true);
                    form.setVisible("EdidData.ManufacturerID", true);
                    form.setVisible("EdidData.ManufacturerProductCode", true);
                    form.setVisible("EdidData.SerialNumber", true);
                    form.setVisible("EdidData.ManufacturerWeek", true);
                    form.setVisible("EdidData.ManufacturerYear", true);
                    form.setVisible("EdidData.EdidVersion", true);
                    form.setVisible("EdidData.State", true);
                    form.setVisible("EdidData.PixelClock", true);
                    form.setVisible("EdidData.HorizontalActivePixel", true);
                    form.setVisible("EdidData.VerticalActivePixel", true);
                    form.setVisible("EdidData.HorizontalFrequency", true);
                    form.setVisible("EdidData.VerticalFrequency", true);
                    form.setVisible("EdidData.Audio", true);
                    // The fields are disabled again even though createFormPanel already disabled
                    // them, so the form stays read-only on every refresh.
                    form.setEnabled("EdidData.ManufacturerID", false);
                    form.setEnabled("EdidData.ManufacturerProductCode", false);
                    form.setEnabled("EdidData.SerialNumber", false);
                    form.setEnabled("EdidData.ManufacturerWeek", false);
                    form.setEnabled("EdidData.ManufacturerYear", false);
                    form.setEnabled("EdidData.EdidVersion", false);
                    form.setEnabled("EdidData.State", false);
                    form.setEnabled("EdidData.PixelClock", false);
                    form.setEnabled("EdidData.HorizontalActivePixel", false);
                    form.setEnabled("EdidData.VerticalActivePixel", false);
                    form.setEnabled("EdidData.HorizontalFrequency", false);
                    form.setEnabled("EdidData.VerticalFrequency", false);
                    form.setEnabled("EdidData.Audio", false);
                    // Every field is refreshed from the current EdidData, not only the one that
                    // changed, so the form always matches the model after a state change or after
                    // the panel is shown.
                    form.update("EdidData.ManufacturerID", getObjectReference().getObject().getEdidData(edidLevel).getManufacturerID());
                    form.update("EdidData.ManufacturerProductCode", getObjectReference().getObject().getEdidData(edidLevel).getManufacturerProductCode());
                    form.update("EdidData.SerialNumber", getObjectReference().getObject().getEdidData(edidLevel).getSerialNumber());
                    form.update("EdidData.ManufacturerWeek", getObjectReference().getObject().getEdidData(edidLevel).getManufactureWeek());
                    form.update("EdidData.ManufacturerYear", getObjectReference().getObject().getEdidData(edidLevel).getManufactureYear());
                    form.update("EdidData.EdidVersion", getObjectReference().getObject().getEdidData(edidLevel).getEdidVersion());
                    form.update("EdidData.State", getObjectReference().getObject().getEdidData(edidLevel).getState());
                    form.update("EdidData.PixelClock", getObjectReference().getObject().getEdidData(edidLevel).getPixelClock());
                    form.update("EdidData.HorizontalActivePixel", getObjectReference().getObject().getEdidData(edidLevel).getHorizontalActivePixel());
                    form.update("EdidData.VerticalActivePixel", getObjectReference().getObject().getEdidData(edidLevel).getVerticalActivePixel());
                    form.update("EdidData.HorizontalFrequency", getObjectReference().getObject().getEdidData(edidLevel).getHorizontalFrequency());
                    form.update("EdidData.VerticalFrequency", getObjectReference().getObject().getEdidData(edidLevel).getVerticalFrequency());
                    form.update("EdidData.Audio", getObjectReference().getObject().getEdidData(edidLevel).hasAudio());
                    // Data that was changed locally but not sent yet makes the top info panel
                    // suggest a transmit; otherwise its message is cleared.
                    if (getObjectReference().getObject().getEdidData(edidLevel).isDataChanged()) {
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
            }
            // The bottom panel reports support separately from the buttons. SUPPORTED shows the
            // warning info, NOT_SUPPORTED shows not supported, and any other value shows not
            // connected.
            switch (edidSupported) {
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

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Shows the pixel clock, held in units of 10 kHz, with two decimals.
     */
    private static final class PixelClockTransformer implements ObjectTransformer {

        @Override
        public Object transform(Object value) {
            if (value instanceof Integer) {
                // For example, 14850 becomes "148.50". String.format uses the default locale, so
                // the decimal separator can be a comma. Values that are not an Integer, such as
                // null, pass through unchanged.
                return String.format("%.2f", ((int) value / 100.0));
            }
            return value;
        }

    }

}
