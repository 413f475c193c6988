/*
 * Shows one EDID record of the extender held by the parent's object reference as a read-only form,
 * with a toolbar of EDID actions and two info panels. The constructor subscribes to the switch
 * model's property events, builds the layout and re-runs updateComponent whenever the panel is
 * shown. updateComponent is the single place that decides which form rows are visible, which
 * buttons are enabled and which hint each info panel shows. Model events for the current extender
 * update single fields, and a state change triggers a full updateComponent. removeNotify releases
 * the listener and the toolbar actions, but only after setRemovable(true) has been called.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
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
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

public class EdidFormPanel extends JPanel implements ObjectView<ExtenderData> {

    private final AbstractDefinitionAssignment<ExtenderData> parent;
    /**
     * Index passed to getEdidData and to every toolbar action, so each panel instance works on
     * exactly one EDID record of the extender.
     */
    private final int edidLevel;
    private final ObjectReference<ExtenderData> objectReference;
    private final LookupModifiable lm;
    /**
     * Not final because removeNotify sets it to null after unregistering the listener, so getModel
     * returns null from then on.
     */
    private TeraSwitchDataModel model;
    /**
     * Read only by updateComponent through isForceDisabled; changing it has no visible effect
     * until the next updateComponent call.
     */
    private boolean forceDisabled = false;

    private DefaultFormPanel form;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;

    /**
     * Gates the whole teardown in removeNotify; it stays false unless the owner calls
     * setRemovable(true).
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

    private PropertyChangeListener propertyChangeListener;
    
    /**
     * Cleared by removeNotify before the buttons are nulled, so an updateComponent queued by the
     * listener afterwards returns at once instead of touching null fields.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    
    /**
     * Formats frequencies with two decimals, rounding up through the CEILING mode set in the
     * constructor: 59.941 becomes "59.95", and 60 becomes "60.00".
     */
    private final DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Everything is resolved from the parent: the lookup, the shared object reference and the
     * switch model found in that lookup. If the lookup has no model, no listener is registered and
     * the form only changes through updateComponent.
     */
    public EdidFormPanel(AbstractDefinitionAssignment<ExtenderData> parent,  int edidLevel) {
        super(new BorderLayout());
        this.parent = parent;
        this.edidLevel = edidLevel;
        
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        df.setRoundingMode(RoundingMode.CEILING);
        if (model != null) {
            this.model.addPropertyChangeListener(propertyChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    // Only indexed events are handled, and the index must equal the OId of the
                    // extender currently shown, so events for other extenders are dropped.
                    if (null != objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        if (ipce.getIndex() != objectReference.getObject().getOId()) {
                            return;
                        }
                        // Swing components may only be touched on the event dispatch thread, so
                        // events from other threads are re-posted with invokeLater instead of
                        // being applied directly.
                        if (SwingUtilities.isEventDispatchThread()) {
                            form.update(ipce.getPropertyName(), ipce.getNewValue());
                            // The state decides whether the form rows are visible at all and which
                            // buttons are enabled, so a state change needs the full refresh rather
                            // than a single field update.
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
            });
        }

        initComponent();
        // updateComponent does nothing while the panel is not showing, so this listener catches up
        // with any changes that came in while the panel was hidden.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Top strip holds the toolbar on the left and the first info panel; the form scrolls in the
     * centre; the second info panel sits at the bottom with its own background and a fixed
     * preferred height of 50 pixels.
     */
    private void initComponent() {
        JPanel panel = new JPanel();

        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.EdidFormPanel_name(), 2), BorderLayout.CENTER);
        add(panel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        add(infoPanel2 = new InfoPanel(Bundle.EdidFormPanel_name(), 0), BorderLayout.SOUTH);
        infoPanel2.setBackground(UIManager.getColor("CustomInfoBackground"));
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Builds every form row once, keyed by its EdidData property name. updateComponent and the
     * model listener address rows only by these same keys, so a key added here must also be added
     * there.
     */
    private JPanel createFormPanel() {
        form = new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                // The content panel is made transparent and stacks rows vertically with no gap
                // between them.
                ContentPanel contentPanel = new ContentPanel();

                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }
        };
        form.addComponent(generalTitle = ComponentFactory.createTitledSeparator(Bundle.EdidFormPanel_group_general()));
        List<ComponentPanel> components = new ArrayList<>();

        // Labels are 150 pixels wide when getLocale() returns Locale.JAPAN and 140 otherwise;
        // every text field is 250 pixels wide.
        int labelWidth = (getLocale() == Locale.JAPAN) ? 150 : 140;
        ComponentPanel cp;
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerID", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerProductCode", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.SerialNumber", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerWeek", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.ManufacturerYear", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.EdidVersion", labelWidth, 250));
        components.add(cp);
        
        final ComponentPanel<TextField> cpTfState;
        form.addComponent(cpTfState = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.State", labelWidth, 250));
        // The fields are disabled, so the disabled text colour is what the user sees: red for an
        // INVALID state and the theme's disabled colour for any other state. Non-state values pass
        // through unchanged.
        cpTfState.getComponent().setTransformer(new ObjectTransformer() {
            @Override
            public Object transform(Object value) {
                if (value instanceof EdidData.State) {
                    EdidData.State state = (EdidData.State) value;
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
        form.addComponent(cpTfPixelClock = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.PixelClock", labelWidth, 250));
        cpTfPixelClock.getComponent().setTransformer(new PixelClockTransformer());
        components.add(cpTfPixelClock);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.HorizontalActivePixel", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.VerticalActivePixel", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.HorizontalFrequency", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createTfComponent(NbBundle.getBundle(EdidData.class), "EdidData.VerticalFrequency", labelWidth, 250));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(EdidData.class), "EdidData.Audio", labelWidth));
        components.add(cp);
        // Every row collected above becomes read-only, with its info hidden and its tooltip
        // enabled. Rows added to the form but not to this list would stay editable.
        for (ComponentPanel componentPanel : components) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }
        
        return form;
    }

    /**
     * Each action gets the lookup, the object reference and the EDID level. The assign-to action
     * gets the parent instead and is kept in a field so updateComponent can mirror its enabled
     * state.
     */
    private JToolBar createToolBar() {
        JToolBar toolbar = new JToolBar();

        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(UIManager.getColor("CustomToolBarBackground"));
        btnBrowse = toolbar.add(new BrowseAction(lm, objectReference, edidLevel));
        btnSaveAs = toolbar.add(new SaveAsAction(lm, objectReference, edidLevel));
        toolbar.addSeparator();

        btnRead = toolbar.add(new ReadAction(lm, objectReference, edidLevel));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference, edidLevel));
        toolbar.addSeparator();

        btnReset = toolbar.add(new ResetAction(lm, objectReference, edidLevel));
        toolbar.addSeparator();

        btnAssignTo = toolbar.add(actionAssignTo = new EdidAssignToWizardAction(parent, edidLevel));
        // Buttons in a toolbar normally hide their action text; this loop forces the text to show
        // and applies the info font. It runs after all buttons have been added, so it covers every
        // one of them.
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
     * Detaching the actions with setAction(null) and removing the model listener lets the panel
     * release its references once it leaves the hierarchy. When removable is false, this override
     * does nothing at all.
     */
    @Override
    public void removeNotify() {
        if (removable) {
            // Cleared first, so an updateComponent call that runs after this point never
            // dereferences the buttons that are nulled below.
            updateAllowed.getAndSet(false);
            if (model != null) {
                model.removePropertyChangeListener(propertyChangeListener);
                model = null;
            }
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
     * Each refresh starts by hiding both titles and all thirteen rows, so rows become visible
     * again only on the path where EDID data is present. It must run on the event dispatch thread,
     * which the model listener and componentShown both ensure.
     */
    @Override
    public void updateComponent() {
        if (!updateAllowed.get() || !isShowing()) {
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
        // The assign-to button simply mirrors its action's own enabled state, independent of the
        // checks below.
        btnAssignTo.setEnabled(actionAssignTo.isEnabled());
        // With no extender selected, every EDID action is disabled and the first info panel is
        // cleared. The second info panel is left as it was, because the switch below only runs
        // when an extender is present.
        if (null == getObjectReference().getObject()) {
            infoPanel1.reset();
            btnRead.setEnabled(false);
            btnTransmit.setEnabled(false);
            btnBrowse.setEnabled(false);
            btnSaveAs.setEnabled(false);
            btnReset.setEnabled(false);
        } else {
            EdidUtilities.Support edidSupported = EdidUtilities.getSupportState(getModel(), getObjectReference().getObject());
            if (edidSupported == EdidUtilities.Support.SUPPORTED) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // Config mode must exist in the lookup, be enabled and not be overridden by the
                // force-disabled flag. Every enabled button below needs this.
                boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                // Read, Transmit and Reset also need a live switch, so they stay disabled when the
                // model is a DemoSwitchDataModel. Transmit and Save As additionally need EDID data
                // whose status is set; Browse needs only config mode.
                btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                btnTransmit.setEnabled(!getObjectReference().getObject().getEdidData(edidLevel).isStatusNotSet() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                btnBrowse.setEnabled(isConfigModeEnabled);
                btnSaveAs.setEnabled(!getObjectReference().getObject().getEdidData(edidLevel).isStatusNotSet() &&isConfigModeEnabled);
                btnReset.setEnabled(isConfigModeEnabled &&  !(getModel() instanceof DemoSwitchDataModel));
                // With no EDID data yet, the rows stay hidden and the user is prompted to read the
                // data first.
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
                    // Rows are disabled again on every refresh, so the red or default disabled
                    // colour from the state transformer always applies.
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

                    form.update("EdidData.ManufacturerID", getObjectReference().getObject().getEdidData(edidLevel).getManufacturerID());
                    form.update("EdidData.ManufacturerProductCode", getObjectReference().getObject().getEdidData(edidLevel).getManufacturerProductCode());
                    form.update("EdidData.SerialNumber", getObjectReference().getObject().getEdidData(edidLevel).getSerialNumber());
                    form.update("EdidData.ManufacturerWeek", getObjectReference().getObject().getEdidData(edidLevel).getManufactureWeek());
                    form.update("EdidData.ManufacturerYear", getObjectReference().getObject().getEdidData(edidLevel).getManufactureYear());
                    form.update("EdidData.EdidVersion", getObjectReference().getObject().getEdidData(edidLevel).getEdidVersion());
                    form.update("EdidData.State", getObjectReference().getObject().getEdidData(edidLevel).getState());
                    // The pixel clock goes in as a locale-independent string and is then divided
                    // by 100 by PixelClockTransformer. For example, 14850 is passed as "14850" and
                    // displayed as "148.50".
                    form.update("EdidData.PixelClock", String.valueOf(getObjectReference().getObject().getEdidData(edidLevel).getPixelClock()));
                    form.update("EdidData.HorizontalActivePixel", getObjectReference().getObject().getEdidData(edidLevel).getHorizontalActivePixel());
                    form.update("EdidData.VerticalActivePixel", getObjectReference().getObject().getEdidData(edidLevel).getVerticalActivePixel());
                    // Frequencies are passed as strings already formatted with df, so the form
                    // shows exactly two decimals rounded up.
                    form.update("EdidData.HorizontalFrequency", df.format(getObjectReference().getObject().getEdidData(edidLevel).getHorizontalFrequency()));
                    form.update("EdidData.VerticalFrequency", df.format(getObjectReference().getObject().getEdidData(edidLevel).getVerticalFrequency()));
                    form.update("EdidData.Audio", getObjectReference().getObject().getEdidData(edidLevel).hasAudio());

                    // Locally changed data that has not been sent yet is flagged with the transmit
                    // hint; otherwise the first info panel is cleared.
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
            // The bottom panel reflects the support state: a warning when supported, a
            // not-supported notice for NOT_SUPPORTED, and the not-connected notice for every other
            // value.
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
     * Turns a pixel clock in hundredths into a two-decimal string: the Integer 14850 and the
     * String "14850" both give "148.50". String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    private final static class PixelClockTransformer implements ObjectTransformer {

        @Override
        public Object transform(final Object value) {
            if (value instanceof Integer) {
                return String.format("%.2f", (double) ((Integer) value) / 100);
            } else {
                // Any value that is not an Integer is cast to String, so other types throw
                // ClassCastException, a null String makes parseFloat throw NullPointerException,
                // and text that is not a number throws NumberFormatException.
                return String.format("%.2f", Float.parseFloat((String) value) / 100.0);
            }
        }

    }

}
