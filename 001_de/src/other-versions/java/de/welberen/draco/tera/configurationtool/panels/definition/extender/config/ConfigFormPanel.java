/*
 * A Swing panel that shows and edits the configuration of a single extender held in a shared
 * object reference. The constructor listens for model changes, builds a toolbar, a scrollable form
 * and two info panels, and refreshes itself whenever it is shown. updateComponent hides every form
 * group, then shows and fills only the groups the extender's type and the ConfigUtilities checks
 * allow, and enables the buttons from the support state and config mode. Edits made in the form
 * reach the Updater, which writes them back into the extender's ConfigData on the request
 * processor thread and then marks the data as changed. Every form field is addressed by a property
 * key string, and the form, updateComponent and the Updater must all use the same key for it.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.CpuData;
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
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Read-only and editable view of an extender's ConfigData that implements ObjectView, so callers
 * reach the edited object through getObjectReference and trigger a refresh through
 * updateComponent. Form keys carry the name of the data part they map to: "ConfigData.",
 * "CpuData." or "ConsoleData.".
 */
public class ConfigFormPanel extends JPanel implements ObjectView<ExtenderData> {

    /**
     * Set by the ObjectView caller; while true, updateComponent treats config mode as off, so
     * every field is disabled and only the assign button can still be enabled.
     */
    private boolean forceDisabled = false;

    /**
     * Owner of the panel; the lookup, the object reference and the assign wizard action all come
     * from it.
     */
    private final AbstractDefinitionAssignment<ExtenderData> parent;
    /**
     * Shared holder of the extender being edited; it may hold null, and every read path checks for
     * that before touching ConfigData.
     */
    private final ObjectReference<ExtenderData> objectReference;
    /**
     * Lookup source for the switch data model, the ConfigModeFeature and the request processor
     * used by the Updater.
     */
    private final LookupModifiable lm;
    /**
     * May be null when the lookup holds no TeraSwitchDataModel; in that case no model listener is
     * installed, and the ConfigUtilities checks receive null through getModel.
     */
    private final TeraSwitchDataModel model;
    /**
     * Created in createFormPanel before any listener can fire; each visible field is shown,
     * enabled and filled through it by property key.
     */
    private DefaultFormPanel form;
    /**
     * Top info panel beside the toolbar; it shows read, transmit or no info, depending on whether
     * config data is present and changed.
     */
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;
    /**
     * Defaults to false, so removeNotify does nothing until setRemovable(true) is called.
     */
    private boolean removable;
    /**
     * Kept as a field because updateComponent swaps its combo box model between the full sample
     * rate list and a reduced list for digital audio.
     */
    private ComponentPanel<ComboBox> cpSampleRate;
    /**
     * The section title panels are kept so updateComponent can hide and show whole groups together
     * with their fields.
     */
    private JPanel localSwitchtingTitle;
    private JPanel usb20EmbeddedTitle;
    private JPanel generalTitle;
    private JPanel outputTitle;
    private JPanel ddcManagementTitle;
    private JPanel digitalAudioTitle;
    private JPanel balancedAudioTitle;
    private JPanel compressionTitle;
    /**
     * Kept so updateComponent can copy its enabled state onto btnAssignTo.
     */
    private Action actionAssignTo;
    private JButton btnBrowse;
    private JButton btnSaveAs;
    private JButton btnRead;
    private JButton btnTransmit;
    private JButton btnReset;
    private JButton btnAssignTo;

    /**
     * Exists only when the "developerAccess" system property is set; otherwise null, and every use
     * is guarded by a null check.
     */
    private JTextArea taRawData;

    public ConfigFormPanel(AbstractDefinitionAssignment<ExtenderData> parent) {
        super(new BorderLayout());
        this.parent = parent;
        this.lm = parent.getLookupModifiable();
        objectReference = parent.getObjectReference();

        // The model is looked up once, so a model added to the lookup later is neither listened to
        // nor used by this panel.
        this.model = this.lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (this.model != null) {
            // Forwards indexed model events to the form, but only those whose index equals the OId
            // of the extender currently held, so changes to other extenders are ignored.
            this.model.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    // Events that are not indexed, or that arrive while no extender is held, are
                    // dropped without effect.
                    if (null != objectReference.getObject() && (pce instanceof IndexedPropertyChangeEvent)) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // Form updates must run on the Swing event thread, so an event raised
                            // on any other thread is handed to invokeLater and handled there with
                            // the same property name and value.
                            if (SwingUtilities.isEventDispatchThread()) {
                                form.update(ipce.getPropertyName(), ipce.getNewValue());
                                // A change of the config state can change which groups apply and
                                // which buttons are enabled, so it triggers a full rebuild of
                                // visibility rather than a single field update.
                                if ("ConfigData.State".equals(ipce.getPropertyName())) {
                                    updateComponent();
                                }
                            } else {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        form.update(ipce.getPropertyName(), ipce.getNewValue());
                                        if ("ConfigData.State".equals(ipce.getPropertyName())) {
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

        // Runs after the model listener is added; that listener only uses form when an event
        // arrives, by which time initComponent has created it.
        initComponent();

        // updateComponent returns early while the panel is invisible, so this listener repeats the
        // refresh each time the panel becomes shown.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Lays out the toolbar and first info panel in the north, the scrollable form in the centre
     * and the second info panel in the south, with a fixed white background and preferred size for
     * the bottom one.
     */
    private void initComponent() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.ConfigFormPanel_name(), 2), BorderLayout.CENTER);
        add(panel, BorderLayout.NORTH);

        // createFormPanel also assigns the form field and all section title fields, so nothing may
        // call updateComponent before this line has run.
        final JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);

        add(infoPanel2 = new InfoPanel(Bundle.ConfigFormPanel_name(), 0), BorderLayout.SOUTH);
        infoPanel2.setBackground(Color.WHITE);
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Builds every field the panel can ever show, in a fixed vertical order grouped under titled
     * separators; updateComponent later chooses which of them are visible. Each field is
     * registered with its property key, and the resource bundle passed with it supplies its text.
     */
    private JPanel createFormPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        // The content panel is replaced by one with a vertical layout and no gap, so hidden fields
        // take up no space and the visible ones stack without holes.
        form = new DefaultFormPanel() {

            @Override
            protected JPanel createContentPanel() {
                final DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }

        };

        // Collects every input field, titles excluded, so the loop after the last group can set
        // the same start state on all of them.
        final List<ComponentPanel> components = new ArrayList<>();
        ComponentPanel cp;
        ComponentPanel<NumberSpinner> cps;
        ComponentPanel<ComboBox> cpcmb;
        ComboBoxValueTransformerListCellRenderer renderer;
        // General Settings
        generalTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_generalsettings());
        form.addComponent(generalTitle);
        // The trailing 140 and the later 150 values are passed to ComponentFactory as given; their
        // meaning is defined there.
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "ConsoleData.Display2", 140));
        components.add(cp);
        // The key of this spinner matches the one updateComponent fills with a default of 2
        // whenever the stored release time is negative.
        form.addComponent(cps = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(CpuData.class), "CpuData.ReleaseTime", 2, 0, 9, 1, 140, 150));
        components.add(cps);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.EnaDp11", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.EnaLola", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.EnaFilter", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "ConfigData.EnaSync", 140));
        components.add(cp);
        form.addComponent(cpcmb = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.SdiResolution", 140, 150));
        components.add(cpcmb);
        // Each combo box gets all constants of its enum as its model, and a renderer using
        // Nameable.TRANSFORMER_NAME so the list shows each constant's name instead of its raw
        // toString.
        cpcmb.getComponent().setModel(new DefaultComboBoxModel<>(ConsoleData.SdiResolution.values()));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpcmb.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcmb.getComponent().setRenderer(renderer);
        form.addComponent(cpcmb = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(CpuData.class), "CpuData.SdiResolution", 140, 150));
        components.add(cpcmb);
        cpcmb.getComponent().setModel(new DefaultComboBoxModel<>(CpuData.SdiResolution.values()));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpcmb.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcmb.getComponent().setRenderer(renderer);
        form.addComponent(cpcmb = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(ConfigData.class), "CpuData.Audiochp", 140, 150));
        components.add(cpcmb);
        cpcmb.getComponent().setModel(new DefaultComboBoxModel<>(CpuData.AudioChp.values()));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpcmb.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcmb.getComponent().setRenderer(renderer);
        // Local Switching
        localSwitchtingTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_localswitching());
        form.addComponent(localSwitchtingTitle);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Blankscr", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Privatemode", 140));
        components.add(cp);
        // USB 2.0 Embedded
        usb20EmbeddedTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_usb20embedded());
        form.addComponent(usb20EmbeddedTitle);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Enausb11", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConsoleData.Disusbaud", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConsoleData.Enamicamp", 140));
        components.add(cp);
        // Output Settings
        outputTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_outputsettings());
        form.addComponent(outputTitle);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.1080p50Hz", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Disextosd", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaframe", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaredfrm", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaholdpic", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enalostmr", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaddctx", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enadvi", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enahdmi", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Centermode", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Param", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaaudio", 140));
        components.add(cp);
        // DDC Management
        ddcManagementTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_ddcmanagement());
        form.addComponent(ddcManagementTitle);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Enahpdet", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Lockedid", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.WrEdid2", 140));
        components.add(cp);
        // Compression
        compressionTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_compression());
        form.addComponent(compressionTitle);
        form.addComponent(cpcmb = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(CpuData.class), "CpuData.Compression", 140, 150));
        components.add(cpcmb);
        cpcmb.getComponent().setModel(new DefaultComboBoxModel<>(CpuData.Compression.values()));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpcmb.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcmb.getComponent().setRenderer(renderer);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Enadither", 140));
        components.add(cp);
        // Digital Audio
        digitalAudioTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_digitalaudio());
        form.addComponent(digitalAudioTitle);
        // Balanced Audio
        balancedAudioTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_balancedaudio());
        form.addComponent(balancedAudioTitle);
        // Assigned to the field instead of the local cpcmb because updateComponent later replaces
        // its model depending on the audio kind.
        form.addComponent(cpSampleRate = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(CpuData.class), "CpuData.SampleRate", 140, 150));
        components.add(cpSampleRate);
        cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<>(CpuData.SampleRate.values()));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpSampleRate.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpSampleRate.getComponent().setRenderer(renderer);
        // Like the release time spinner, its numeric arguments go unchanged to
        // ComponentFactory.createSpinnerComponent.
        form.addComponent(cps = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(CpuData.class), "CpuData.Gain", 10, 10, 65, 1, 140, 150));
        components.add(cps);

        // Every field starts disabled, with its info hidden and tooltips on; updateComponent
        // enables each visible field later according to config mode.
        for (ComponentPanel componentPanel : components) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }

        // A single Updater receives the data change events of all fields and tells them apart by
        // property name.
        form.addDataChangeListener(new Updater());

        mainPanel.add(form, BorderLayout.CENTER);

        // Any value of the property enables the raw data area, including an empty string; only its
        // absence leaves taRawData null.
        if (System.getProperty("developerAccess") != null) {
            taRawData = new JTextArea();
            taRawData.setPreferredSize(new Dimension(200, 100));
            mainPanel.add(taRawData, BorderLayout.EAST);
        }

        return mainPanel;
    }

    /**
     * The buttons are kept in fields so updateComponent can enable them on their own, apart from
     * the state of their actions.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(Color.WHITE);

        // Each action gets the lookup and the shared object reference, so it works on whichever
        // extender the reference holds when it runs.
        btnBrowse = toolbar.add(new BrowseAction(lm, objectReference));
        btnSaveAs = toolbar.add(new SaveAsAction(lm, objectReference));

        toolbar.addSeparator();

        btnRead = toolbar.add(new ReadAction(lm, objectReference));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));

        toolbar.addSeparator();

        btnReset = toolbar.add(new ResetAction(lm, objectReference));

        toolbar.addSeparator();

        // The assign wizard action gets the parent instead, and is also kept as actionAssignTo for
        // updateComponent.
        btnAssignTo = toolbar.add(actionAssignTo = new ConfigAssignToWizardAction(parent));

        // JToolBar.add hides an action's text on the button by default; this loop turns the text
        // back on and applies the "PanelFontInfo" font from UIManager to every button.
        for (Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }
        return toolbar;
    }

    /**
     * Must be set to true before the panel is taken out of its container if Swing's normal
     * removeNotify handling is wanted.
     */
    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * Calls the JPanel removeNotify only while removable is true; with the default false the call
     * returns without doing anything.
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

    /**
     * Package-private accessor, so classes in this package can reach the same lookup without it
     * being part of the public API.
     */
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
     * Rebuilds the whole view from the current extender. The first pass hides every group and
     * field and disables every button; the second pass shows, enables and fills only what the
     * extender's type and the ConfigUtilities checks allow. Doing it in this order means nothing
     * from an earlier extender or state stays visible.
     */
    @Override
    public void updateComponent() {
        // A hidden panel is not refreshed here; the componentShown listener runs this method again
        // once the panel becomes visible.
        if (!isVisible()) {
            return;
        }
        // The raw data area is cleared here and made read-only; it gets text again only when
        // config is supported.
        if (taRawData != null) {
            taRawData.setText("");
            taRawData.setEditable(false);
        }
        // Hides every section title and every field key registered in createFormPanel, so the list
        // must be kept in step with the keys added there.
        localSwitchtingTitle.setVisible(false);
        form.setVisible("ConfigData.Blankscr", false);
        form.setVisible("ConfigData.Privatemode", false);
        usb20EmbeddedTitle.setVisible(false);
        form.setVisible("ConfigData.Enausb11", false);
        form.setVisible("ConsoleData.Disusbaud", false);
        form.setVisible("ConsoleData.Enamicamp", false);
        generalTitle.setVisible(false);
        form.setVisible("ConsoleData.Display2", false);
        form.setVisible("CpuData.ReleaseTime", false);
        form.setVisible("ConfigData.EnaSync", false);
        form.setVisible("CpuData.EnaDp11", false);
        form.setVisible("CpuData.EnaLola", false);
        form.setVisible("CpuData.EnaFilter", false);
        form.setVisible("ConsoleData.SdiResolution", false);
        form.setVisible("CpuData.SdiResolution", false);
        form.setVisible("CpuData.Audiochp", false);
        outputTitle.setVisible(false);
        form.setVisible("ConsoleData.1080p50Hz", false);
        form.setVisible("ConsoleData.Disextosd", false);
        form.setVisible("ConsoleData.Enaframe", false);
        form.setVisible("ConsoleData.Enaholdpic", false);
        form.setVisible("ConsoleData.Enalostmr", false);
        form.setVisible("ConsoleData.Enaddctx", false);
        form.setVisible("ConsoleData.Enadvi", false);
        form.setVisible("ConsoleData.Enahdmi", false);
        form.setVisible("ConsoleData.Centermode", false);
        form.setVisible("ConsoleData.Param", false);
        form.setVisible("ConsoleData.Enaaudio", false);
        form.setVisible("ConsoleData.Enaredfrm", false);
        ddcManagementTitle.setVisible(false);
        form.setVisible("CpuData.Enahpdet", false);
        form.setVisible("CpuData.Lockedid", false);
        form.setVisible("CpuData.WrEdid2", false);
        compressionTitle.setVisible(false);
        form.setVisible("CpuData.Compression", false);
        form.setVisible("CpuData.Enadither", false);
        digitalAudioTitle.setVisible(false);
        balancedAudioTitle.setVisible(false);
        form.setVisible("CpuData.SampleRate", false);
        form.setVisible("CpuData.Gain", false);

        // The assign button follows its action's own enabled state, while the other buttons start
        // disabled and are enabled only when config is supported below.
        btnAssignTo.setEnabled(actionAssignTo.isEnabled());
        btnRead.setEnabled(false);
        btnTransmit.setEnabled(false);
        btnBrowse.setEnabled(false);
        btnSaveAs.setEnabled(false);
        btnReset.setEnabled(false);

        // With no extender held, only the top info panel is reset, and the bottom one keeps
        // whatever it last showed.
        if (null != getObjectReference().getObject()) {
            // The support state is calculated once per refresh and then used both for the enable
            // logic and for the switch over the bottom info panel.
            ConfigUtilities.Support configSupported = ConfigUtilities.getSupportState(getModel(),
                    getObjectReference().getObject());
            if (configSupported == ConfigUtilities.Support.SUPPORTED) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // Config mode counts as on only when a ConfigModeFeature is in the lookup, it is
                // enabled, and forceDisabled is false; each field and button below is enabled only
                // while this holds.
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled()
                        && !isForceDisabled();
                // Read, transmit and reset stay disabled on a DemoSwitchDataModel, even with
                // config mode on; browse and save-as do not check for it.
                btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                // Transmit and save-as also need config data whose status is set, so there is
                // something to send or save.
                btnTransmit.setEnabled(!objectReference.getObject().getConfigData().isStatusNotSet()
                        && isConfigModeEnabled
                        && !(getModel() instanceof DemoSwitchDataModel));
                btnBrowse.setEnabled(isConfigModeEnabled);
                btnSaveAs.setEnabled(!objectReference.getObject().getConfigData().isStatusNotSet() && isConfigModeEnabled);
                btnReset.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));

                if (taRawData != null) {
                    taRawData.setText(getObjectReference().getObject().getConfigData().getRawData());
                }
                // Fields are filled only once config data has a status; before that the top info
                // panel shows read info instead.
                if (!objectReference.getObject().getConfigData().isStatusNotSet()) {
                    final ExtenderData extenderData = getObjectReference().getObject();
                    // Local switching fields belong to the ConfigData itself, so they are checked
                    // apart from the console and CPU branches and can show for any extender type.
                    if (ConfigUtilities.isHdmi(getModel(), extenderData)) {
                        localSwitchtingTitle.setVisible(true);
                        form.setVisible("ConfigData.Blankscr", true);
                        form.setEnabled("ConfigData.Blankscr", isConfigModeEnabled);
                        form.update("ConfigData.Blankscr",
                                getObjectReference().getObject().getConfigData().isBlankscr());
                        form.setVisible("ConfigData.Privatemode", true);
                        form.setEnabled("ConfigData.Privatemode", isConfigModeEnabled);
                        form.update("ConfigData.Privatemode",
                                getObjectReference().getObject().getConfigData().isPrivatemode());
                    }
                    // The USB group shows the two console fields for console-side upgrade types
                    // and the single ConfigData field for CPU-side upgrade types; since these
                    // checks are if and else if, the console case wins when both are true.
                    if (extenderData.isUsbUpgradeConType()) {
                        usb20EmbeddedTitle.setVisible(true);
                        form.setVisible("ConsoleData.Disusbaud", true);
                        form.setVisible("ConsoleData.Enamicamp", true);
                        form.setEnabled("ConsoleData.Disusbaud", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enamicamp", isConfigModeEnabled);
                        form.update("ConsoleData.Disusbaud", extenderData.getConfigData().getConsoleData().isDisusbaud());
                        form.update("ConsoleData.Enamicamp", extenderData.getConfigData().getConsoleData().isEnamicamp());
                    } else if (extenderData.isUsbUpgradeCpuType()) {
                        usb20EmbeddedTitle.setVisible(true);
                        form.setVisible("ConfigData.Enausb11", true);
                        form.setEnabled("ConfigData.Enausb11", isConfigModeEnabled);
                        form.update("ConfigData.Enausb11", extenderData.getConfigData().isEnausb11());
                    }
                    // The type branches are exclusive and checked in this order: console, then HID
                    // CPU, then plain CPU. An extender that passes more than one check only gets
                    // the first matching branch.
                    if (extenderData.isConType()) {
                        generalTitle.setVisible(true);
                        form.setVisible("ConsoleData.Display2", true);
                        form.setEnabled("ConsoleData.Display2", isConfigModeEnabled);
                        form.update("ConsoleData.Display2", extenderData.getConfigData().getConsoleData().isDisplay2());
                        // The sync field is shown for HID console types only when the same
                        // ConfigUtilities check holds that hides the 1080p and centre mode fields
                        // just below.
                        if (extenderData.isHidConType() && ConfigUtilities.isFraunhofer(getModel(), extenderData)) {
                            form.setVisible("ConfigData.EnaSync", true);
                            form.setEnabled("ConfigData.EnaSync", isConfigModeEnabled);
                            form.update("ConfigData.EnaSync", extenderData.getConfigData().isEnaSync());
                        }
                        outputTitle.setVisible(true);
                        // The 1080p field, and the centre mode field inside this block, show only
                        // when that check is false; centre mode also needs one of the two
                        // ConfigUtilities checks below.
                        if (!ConfigUtilities.isFraunhofer(getModel(), extenderData)) {
                            form.setVisible("ConsoleData.1080p50Hz", true);
                            form.setEnabled("ConsoleData.1080p50Hz", isConfigModeEnabled);
                            form.update("ConsoleData.1080p50Hz",
                                    extenderData.getConfigData().getConsoleData().isR1080p50Hz());
                            if (ConfigUtilities.isDisplayPort11(getModel(), extenderData) || ConfigUtilities.isDualLink(
                                    getModel(), extenderData)) {
                                form.setVisible("ConsoleData.Centermode", true);
                                form.setEnabled("ConsoleData.Centermode", isConfigModeEnabled);
                                form.update("ConsoleData.Centermode",
                                        extenderData.getConfigData().getConsoleData().isCentermode());
                            }
                        }
                        if (ConfigUtilities.isEXTHxCON(getModel(), extenderData)) {
                            form.setVisible("ConsoleData.Enadvi", true);
                            form.setEnabled("ConsoleData.Enadvi", isConfigModeEnabled);
                            form.update("ConsoleData.Enadvi", extenderData.getConfigData().getConsoleData().isEnaDvi());
                            form.setVisible("ConsoleData.Enahdmi", true);
                            form.setEnabled("ConsoleData.Enahdmi", isConfigModeEnabled);
                            form.update("ConsoleData.Enahdmi", extenderData.getConfigData().getConsoleData().isEnaHdmi());
                        }
                        // These seven console output fields are shown, enabled and filled for
                        // every console type, with no further check.
                        form.setVisible("ConsoleData.Disextosd", true);
                        form.setVisible("ConsoleData.Enaframe", true);
                        form.setVisible("ConsoleData.Enaholdpic", true);
                        form.setVisible("ConsoleData.Enalostmr", true);
                        form.setVisible("ConsoleData.Enaddctx", true);
                        form.setVisible("ConsoleData.Param", true);
                        form.setVisible("ConsoleData.Enaaudio", true);
                        form.setEnabled("ConsoleData.Disextosd", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaframe", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaholdpic", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enalostmr", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaddctx", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Param", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaaudio", isConfigModeEnabled);
                        form.update("ConsoleData.Disextosd", extenderData.getConfigData().getConsoleData().isDisextosd());
                        form.update("ConsoleData.Enaframe", extenderData.getConfigData().getConsoleData().isEnaframe());
                        form.update("ConsoleData.Enaholdpic", extenderData.getConfigData().getConsoleData().isEnaholdpic());
                        form.update("ConsoleData.Enalostmr", extenderData.getConfigData().getConsoleData().isEnalostmr());
                        form.update("ConsoleData.Enaddctx", extenderData.getConfigData().getConsoleData().isEnaddctx());
                        form.update("ConsoleData.Param", extenderData.getConfigData().getConsoleData().isParamV());
                        form.update("ConsoleData.Enaaudio", extenderData.getConfigData().getConsoleData().isEnaaudio());
                        // The redundant frame field is shown only for extenders that
                        // ConfigUtilities reports as redundant.
                        final boolean isRedundant = ConfigUtilities.isRedundant(getModel(), extenderData);
                        if (isRedundant) {
                            form.setVisible("ConsoleData.Enaredfrm", true);
                            form.setEnabled("ConsoleData.Enaredfrm", isConfigModeEnabled);
                            form.update("ConsoleData.Enaredfrm",
                                    extenderData.getConfigData().getConsoleData().isEnaRedFrm());
                        }
                        if (ConfigUtilities.isSdi(getModel(), extenderData)) {
                            form.setVisible("ConsoleData.SdiResolution", true);
                            form.setEnabled("ConsoleData.SdiResolution", isConfigModeEnabled);
                            form.update("ConsoleData.SdiResolution",
                                    extenderData.getConfigData().getConsoleData().getSdiResolution());
                        }
                    } else if (extenderData.isHidCpuType()) {
                        // The four flags are computed once; the general group title is shown if
                        // any of the first three holds, and each field inside it is then shown by
                        // its own flag.
                        final boolean isRedundant = ConfigUtilities.isRedundant(getModel(), extenderData);
                        final boolean isFraunhofer = ConfigUtilities.isFraunhofer(getModel(), extenderData);
                        final boolean isFraunhoferDisplayPort = ConfigUtilities.isFraunhoferDisplayPort490(getModel(),
                                extenderData);
                        final boolean isICpu = ConfigUtilities.isICpu(getModel(), extenderData);
                        if (isRedundant || isFraunhofer || isFraunhoferDisplayPort) {
                            generalTitle.setVisible(true);
                            if (isRedundant) {
                                form.setVisible("CpuData.ReleaseTime", true);
                                form.setEnabled("CpuData.ReleaseTime", isConfigModeEnabled);
                                // A negative stored release time is shown as 2; for example,
                                // getReleaseTime() returning -1 puts 2 in the spinner. The stored
                                // value is not changed by this.
                                if (extenderData.getConfigData().getCpuData().getReleaseTime() < 0) {
                                    form.update("CpuData.ReleaseTime", 2);
                                } else {
                                    form.update("CpuData.ReleaseTime",
                                            extenderData.getConfigData().getCpuData().getReleaseTime());
                                }
                            }
                            if (isFraunhofer) {
                                form.setVisible("ConfigData.EnaSync", true);
                                form.setEnabled("ConfigData.EnaSync", isConfigModeEnabled);
                                form.update("ConfigData.EnaSync", extenderData.getConfigData().isEnaSync());
                            }
                            if (isFraunhoferDisplayPort) {
                                form.setVisible("CpuData.EnaDp11", true);
                                form.setEnabled("CpuData.EnaDp11", isConfigModeEnabled);
                                form.update("CpuData.EnaDp11", extenderData.getConfigData().getCpuData().isEnaDp11());
                            }
                            if (isFraunhofer) {
                                form.setVisible("CpuData.EnaLola", true);
                                form.setEnabled("CpuData.EnaLola", isConfigModeEnabled);
                                form.update("CpuData.EnaLola", extenderData.getConfigData().getCpuData().isEnaLola());
                            }
                            // The filter field is checked inside the outer condition, so it shows
                            // only when isICpu is true and at least one of the other three flags
                            // is true as well.
                            if (isICpu) {
                                form.setVisible("CpuData.EnaFilter", true);
                                form.setEnabled("CpuData.EnaFilter", isConfigModeEnabled);
                                form.update("CpuData.EnaFilter", extenderData.getConfigData().getCpuData().isEnaFilter());
                            }
                        }
                        // DDC hot-plug and locked-ID fields are shown for every HID CPU type; the
                        // second EDID field needs the dual-link check as well.
                        ddcManagementTitle.setVisible(true);
                        form.setVisible("CpuData.Enahpdet", true);
                        form.setVisible("CpuData.Lockedid", true);
                        form.setEnabled("CpuData.Enahpdet", isConfigModeEnabled);
                        form.setEnabled("CpuData.Lockedid", isConfigModeEnabled);
                        form.update("CpuData.Enahpdet", extenderData.getConfigData().getCpuData().isEnahpdet());
                        form.update("CpuData.Lockedid", extenderData.getConfigData().getCpuData().isLockedid());
                        if (ConfigUtilities.isDualLink(getModel(), extenderData)) {
                            form.setVisible("CpuData.WrEdid2", true);
                            form.setEnabled("CpuData.WrEdid2", isConfigModeEnabled);
                            form.update("CpuData.WrEdid2", extenderData.getConfigData().getCpuData().isWriteEdid2());
                        }
                        if (extenderData.isAudioType()) {
                            // Balanced audio takes priority: digital audio is only asked for when
                            // balanced audio is false, so at most one of the two audio groups is
                            // shown.
                            final boolean hasBalancedAudio = ConfigUtilities.hasBalancedAudio(getModel(), extenderData);
                            boolean hasDigitalAudio = false;
                            if (!hasBalancedAudio) {
                                hasDigitalAudio = ConfigUtilities.hasDigitalAudio(getModel(), extenderData);
                            }
                            // Balanced audio shows sample rate and gain and rebuilds the combo box
                            // model with every SampleRate constant, undoing any reduced list left
                            // from an earlier digital audio refresh.
                            if (hasBalancedAudio) {
                                balancedAudioTitle.setVisible(true);
                                form.setVisible("CpuData.SampleRate", true);
                                form.setEnabled("CpuData.SampleRate", isConfigModeEnabled);
                                form.setVisible("CpuData.Gain", true);
                                form.setEnabled("CpuData.Gain", isConfigModeEnabled);
                                form.update("CpuData.Gain", extenderData.getConfigData().getCpuData().getGain());

                                List<CpuData.SampleRate> sampleRate = new ArrayList<>(Arrays.asList(CpuData.SampleRate.values()));
                                cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<>(sampleRate.toArray(new CpuData.SampleRate[sampleRate.size()])));
                            } else if (hasDigitalAudio) {
                                digitalAudioTitle.setVisible(true);
                                form.setVisible("CpuData.SampleRate", true);
                                form.setEnabled("CpuData.SampleRate", isConfigModeEnabled);
                                // digital audio offers no sample rates above 48 kHz
                                List<CpuData.SampleRate> sampleRate = new ArrayList<>(Arrays.asList(CpuData.SampleRate.values()));
                                // List.remove on these enum constants removes their single entry,
                                // and has no effect for a constant that is not present.
                                sampleRate.remove(CpuData.SampleRate.SRC88200);
                                sampleRate.remove(CpuData.SampleRate.SRC176400);
                                sampleRate.remove(CpuData.SampleRate.SRC192000);

                                cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<>(sampleRate.toArray(new CpuData.SampleRate[sampleRate.size()])));
                            }
                            // The stored sample rate is pushed to the form even when neither audio
                            // group applies; in that case the combo box stays hidden.
                            form.update("CpuData.SampleRate", extenderData.getConfigData().getCpuData().getSampleRate());
                        }
                        // The compression group shows only when the ConfigUtilities check used for
                        // sync and the low-latency fields is false; the same rule is repeated in
                        // the plain CPU branch.
                        if (!ConfigUtilities.isFraunhofer(getModel(), extenderData)) {
                            compressionTitle.setVisible(true);
                            form.setVisible("CpuData.Compression", true);
                            form.setVisible("CpuData.Enadither", true);
                            form.setEnabled("CpuData.Compression", isConfigModeEnabled);
                            form.setEnabled("CpuData.Enadither", isConfigModeEnabled);
                            form.update("CpuData.Compression", extenderData.getConfigData().getCpuData().getCompression());
                            form.update("CpuData.Enadither", extenderData.getConfigData().getCpuData().isEnadither());
                        }

                    } else if (extenderData.isCpuType()) {
                        // For plain CPU types the SDI check reveals the resolution field and the
                        // audio channel field together, without a group title of their own.
                        if (ConfigUtilities.isSdi(getModel(), extenderData)) {
                            form.setVisible("CpuData.SdiResolution", true);
                            form.setEnabled("CpuData.SdiResolution", isConfigModeEnabled);
                            form.update("CpuData.SdiResolution",
                                    extenderData.getConfigData().getCpuData().getSdiResolution());
                            form.setVisible("CpuData.Audiochp", true);
                            form.setEnabled("CpuData.Audiochp", isConfigModeEnabled);
                            form.update("CpuData.Audiochp",
                                    extenderData.getConfigData().getCpuData().getAudioChp());
                        }
                        if (!ConfigUtilities.isFraunhofer(getModel(), extenderData)) {
                            compressionTitle.setVisible(true);
                            form.setVisible("CpuData.Compression", true);
                            form.setVisible("CpuData.Enadither", true);
                            form.setEnabled("CpuData.Compression", isConfigModeEnabled);
                            form.setEnabled("CpuData.Enadither", isConfigModeEnabled);
                            form.update("CpuData.Compression", extenderData.getConfigData().getCpuData().getCompression());
                            form.update("CpuData.Enadither", extenderData.getConfigData().getCpuData().isEnadither());
                        }

                    }
                    // With a status set, the top info panel shows transmit info when the config
                    // data is marked as changed locally, and is reset otherwise.
                    if (extenderData.getConfigData().isDataChanged()) {
                        infoPanel1.showTransmitInfo();
                    } else {
                        infoPanel1.reset();
                    }
                } else {
                    infoPanel1.showReadInfo();
                }
            } else {
                // An extender whose config is not supported leaves the top info panel empty.
                infoPanel1.reset();
            }

            // The bottom info panel always reflects the support state: SUPPORTED shows warning
            // info, NOT_SUPPORTED shows not supported info, and any other Support value falls
            // through to not connected info.
            switch (configSupported) {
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
        } else {
            infoPanel1.reset();
        }
    }

    /**
     * Takes effect only at the next updateComponent, which reads it through isForceDisabled when
     * computing config mode.
     */
    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Receives the form's data change events and writes each new value into the matching setter of
     * the held extender's ConfigData, CpuData or ConsoleData. Writes run on the
     * TeraRequestProcessor thread; an event already on that thread is handled in place, any other
     * is posted there.
     */
    private final class Updater implements PropertyChangeListener {

        public Updater() {
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // "InputComponent.modified" events report that a field was touched without a new value
            // to store, so they are ignored here.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }

            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {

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
         * Does nothing when the reference holds no extender at the moment the task runs, which may
         * be later than when the event was raised.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                ConfigData configData = objectReference.getObject().getConfigData();
                // the following changes are user changes, so we use the user change threshold
                final Threshold oldThreshold = configData.getThreshold();
                // The UI threshold is set on ConfigData and on only one sub-part: CpuData when
                // present, otherwise ConsoleData. Restoring follows the same rule, so both steps
                // cover the same object.
                configData.setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                if (configData.getCpuData() != null) {
                    configData.getCpuData().setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                } else if (configData.getConsoleData() != null) {
                    configData.getConsoleData().setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                }
                // Property names are compared one after another, and a name that matches no branch
                // changes nothing but still goes through the threshold swap and reevaluate.
                // Boolean fields store true only for Boolean.TRUE, so null or a non-Boolean value
                // stores false.
                if ("ConfigData.Blankscr".equals(evt.getPropertyName())) {
                    configData.setBlankscr(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConfigData.Privatemode".equals(evt.getPropertyName())) {
                    configData.setPrivatemode(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConfigData.Enausb11".equals(evt.getPropertyName())) {
                    configData.setEnausb11(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Disusbaud".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setDisusbaud(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enamicamp".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnamicamp(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConfigData.EnaSync".equals(evt.getPropertyName())) {
                    configData.setEnaSync(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.EnaDp11".equals(evt.getPropertyName())) {
                    configData.getCpuData().setEnaDp11(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.EnaLola".equals(evt.getPropertyName())) {
                    configData.getCpuData().setEnaLola(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.EnaFilter".equals(evt.getPropertyName())) {
                    configData.getCpuData().setEnaFilter(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.SdiResolution".equals(evt.getPropertyName())) {
                    // Enum values are rebuilt with valueOf on the new value's toString, so that
                    // string must equal a constant name of the target enum. Otherwise valueOf
                    // throws IllegalArgumentException, and a null value throws
                    // NullPointerException.
                    configData.getConsoleData().setSdiResolution(
                            ConsoleData.SdiResolution.valueOf(evt.getNewValue().toString()));
                } else if ("CpuData.SdiResolution".equals(evt.getPropertyName())) {
                    configData.getCpuData().setSdiResolution(CpuData.SdiResolution.valueOf(evt.getNewValue().toString()));
                } else if ("CpuData.ReleaseTime".equals(evt.getPropertyName())) {
                    // Integer.class.cast needs an Integer or null; any other number type throws
                    // ClassCastException.
                    configData.getCpuData().setReleaseTime(Integer.class.cast(evt.getNewValue()));
                } else if ("ConsoleData.Display2".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setDisplay2(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.1080p50Hz".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setR1080p50Hz(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Disextosd".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setDisextosd(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enaframe".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaframe(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enaholdpic".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaholdpic(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enalostmr".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnalostmr(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enaddctx".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaddctx(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enadvi".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaDvi(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enahdmi".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaHdmi(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Centermode".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setCentermode(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Param".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setParamV(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enaaudio".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaaudio(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enaredfrm".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaRedFrm(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Enahpdet".equals(evt.getPropertyName())) {
                    configData.getCpuData().setEnahpdet(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Lockedid".equals(evt.getPropertyName())) {
                    configData.getCpuData().setLockedid(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.WrEdid2".equals(evt.getPropertyName())) {
                    configData.getCpuData().setWriteEdid2(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Compression".equals(evt.getPropertyName())) {
                    configData.getCpuData().setCompression(
                            CpuData.Compression.valueOf(evt.getNewValue().toString()));
                } else if ("CpuData.Enadither".equals(evt.getPropertyName())) {
                    configData.getCpuData().setEnadither(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.SampleRate".equals(evt.getPropertyName())) {
                    configData.getCpuData().setSampleRate(
                            CpuData.SampleRate.valueOf(evt.getNewValue().toString()));
                } else if ("CpuData.Gain".equals(evt.getPropertyName())) {
                    configData.getCpuData().setGain(Integer.class.cast(evt.getNewValue()));
                } else if ("CpuData.Audiochp".equals(evt.getPropertyName())) {
                    // Unlike the other enum fields, the audio channel value is cast directly
                    // instead of being looked up by name.
                    configData.getCpuData().setAudioChp(CpuData.AudioChp.class.cast(evt.getNewValue()));
                }
                // Reset previous threshold again after update
                configData.setThreshold(oldThreshold);
                // Restores the threshold read before the change onto the same sub-part chosen at
                // the start, CpuData first and ConsoleData otherwise.
                if (configData.getCpuData() != null) {
                    configData.getCpuData().setThreshold(oldThreshold);
                } else if (configData.getConsoleData() != null) {
                    configData.getConsoleData().setThreshold(oldThreshold);
                }
                // Runs after the thresholds are restored, and checks whether the user change
                // should mark the config data as changed.
                reevaluate();
            }
        }

    }

    /**
     * Sets dataChanged and shows transmit info in the top panel when its equals check against
     * THRESHOLD_UI_LOCAL_CHANGES holds for ConfigData or, in the same CpuData-before-ConsoleData
     * order, for one sub-part. It never clears dataChanged.
     */
    private void reevaluate() {
        // Locks the panel, so calls from different threads run this check one at a time.
        synchronized (this) {
            boolean changed = false;
            ConfigData configData = getObjectReference().getObject().getConfigData();
            // Reads the object reference without a null check, so it must only be called while an
            // extender is held, as Updater.update ensures.
            if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                changed = true;
            } else if (configData.getCpuData() != null) {
                if (configData.getCpuData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                    changed = true;
                }
            } else if (configData.getConsoleData() != null) {
                if (configData.getConsoleData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                    changed = true;
                }
            }
            if (changed) {
                configData.setDataChanged(true);
                infoPanel1.showTransmitInfo();
            }
        }
    }

    /**
     * Applies the same changed-check as reevaluate, but only for "InputComponent.modified" events,
     * which the Updater ignores.
     */
    private final class ModificationListener implements PropertyChangeListener {

        public ModificationListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Locks this listener instance and not the panel, so it does not keep reevaluate from
            // running at the same time.
            synchronized (this) {
                // Other property names pass through untouched; for this one the reference is read
                // without a null check, so an extender must be held.
                if ("InputComponent.modified".equals(evt.getPropertyName())) {
                    boolean changed = false;
                    ConfigData configData = getObjectReference().getObject().getConfigData();
                    if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        changed = true;
                    } else if (configData.getCpuData() != null) {
                        if (configData.getCpuData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            changed = true;
                        }
                    } else if (configData.getConsoleData() != null) {
                        if (configData.getConsoleData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            changed = true;
                        }
                    }
                    if (changed) {
                        configData.setDataChanged(true);
                        infoPanel1.showTransmitInfo();
                    }
                }
            }
        }

    }

}
