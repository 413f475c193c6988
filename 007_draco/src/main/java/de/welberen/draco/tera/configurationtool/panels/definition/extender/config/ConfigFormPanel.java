/*
 * Builds a Swing form for viewing and editing the configuration of one extender (ExtenderData),
 * with a toolbar of actions and two InfoPanel status areas around it. Each input is created once,
 * starts disabled and is keyed by a property name such as "ConfigData.Blankscr". updateComponent
 * hides everything, then shows, enables and fills only the sections that fit the extender's type
 * and support state. Edits flow back through Updater, which writes each value into ConfigData,
 * CpuData or ConsoleData on the TeraRequestProcessor thread under a temporary threshold, while
 * ModificationListener marks the data as changed. In the other direction, indexed events from
 * TeraSwitchDataModel for this extender's OId are pushed into the form on the event dispatch
 * thread.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.CpuData;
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
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Implements ObjectView so the surrounding assignment view can get the displayed component,
 * refresh it and force it read-only. The panel works on whatever ExtenderData the shared
 * ObjectReference holds at the moment, so each refresh reads the current object.
 */
public class ConfigFormPanel extends javax.swing.JPanel implements ObjectView<ExtenderData> {

    /**
     * Owner of the view: it supplies the lookup and object reference in the constructor and is
     * handed to the assign-to wizard action.
     */
    private final AbstractDefinitionAssignment<ExtenderData> parent;
    private final ObjectReference<ExtenderData> objectReference;
    /**
     * Lookup holder shared with every toolbar action and with ConfigUtilities; the data model and
     * ConfigModeFeature are both fetched from its lookup.
     */
    private final LookupModifiable lm;
    /**
     * Switch data model found in the lookup at construction. It may be null, in which case no
     * model events reach the form and only componentShown or explicit updateComponent calls
     * refresh it.
     */
    private final TeraSwitchDataModel model;
    /**
     * When true, updateComponent treats config mode as off, so every editing row and the read,
     * transmit, browse, save-as and reset buttons stay disabled even if ConfigModeFeature is
     * enabled.
     */
    private boolean forceDisabled = false;
    private DefaultFormPanel form;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;
    /**
     * Defaults to false, which makes removeNotify skip the standard Swing teardown until
     * setRemovable(true) is called.
     */
    private boolean removable;

    /**
     * Kept as a field because updateComponent replaces its combo box model with either the full or
     * the reduced sample rate list.
     */
    private ComponentPanel<? extends ComboBox> cpSampleRate;

    // TITLES
    private JPanel localSwitchtingTitle, usb20EmbeddedTitle, generalTitle, outputTitle, ddcManagementTitle, digitalAudioTitle, balancedAudioTitle,
            compressionTitle;

    // ACTIONS
    private Action actionAssignTo;

    // BUTTONS
    private JButton btnBrowse;
    /**
     * Buttons are kept so updateComponent can set the enabled state of each one on every refresh.
     */
    private JButton btnSaveAs;
    private JButton btnRead;
    private JButton btnTransmit;
    private JButton btnReset;
    private JButton btnAssignTo;

    /**
     * Creates new form ConfigFormPanel
     */
    public ConfigFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent) {
        // BorderLayout holds the toolbar and header info panel at NORTH, the scrolling form at
        // CENTER and the footer info panel at SOUTH.
        super(new BorderLayout());
        this.parent = parent;
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
        // Looked up once; a model added to the lookup later is not picked up by this panel.
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        if (model != null) {
            // Model events are narrowed to indexed events whose index equals the OId of the shown
            // extender, so changes to other extenders are ignored. A matching event's property
            // name is used as the form key and its new value is written straight into that input.
            model.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    if (null != objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // Swing components must be touched on the event dispatch thread, so
                            // events from other threads are replayed through invokeLater with the
                            // same event object; both branches do the same work.
                            if (SwingUtilities.isEventDispatchThread()) {
                                form.update(ipce.getPropertyName(), ipce.getNewValue());
                                // A change of "ConfigData.State" can change which sections apply
                                // or whether data has been read, so the whole panel is refreshed
                                // instead of one field.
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

        // Builds the toolbar, form and info panels, so all of them exist once the constructor
        // returns.
        initComponent();
        // updateComponent returns early while the panel is invisible, so showing the panel
        // triggers a full refresh to catch up on state that changed while it was hidden.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Assembles the three layout areas. It must run before updateComponent is ever called, because
     * updateComponent sets the state of the buttons, titles and info panels created here.
     */
    private void initComponent() {
        // GENERAL
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.ConfigFormPanel_name(), 2), BorderLayout.CENTER);
        // Only a bottom line is drawn, separating the header from the form, in the colour the look
        // and feel stores under "nimbusBorder".
        infoPanel1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        add(panel, BorderLayout.NORTH);

        // CONTENT
        final JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);

        // FOOTER
        add(infoPanel2 = new InfoPanel(Bundle.ConfigFormPanel_name(), 0), BorderLayout.SOUTH);
        // In BorderLayout's SOUTH slot only the preferred height of 50 is used; the width
        // stretches to the panel.
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Creates every input once, in display order, and registers both data-change listeners.
     * updateComponent later only toggles visibility, enabled state and values by the same property
     * keys, so a key used here must match the keys in updateComponent and Updater exactly.
     */
    private JPanel createFormPanel() {
        // The content panel is made transparent and stacks its rows vertically with no gap between
        // them.
        form = new DefaultFormPanel() {
            @Override
            protected JPanel createContentPanel() {
                final ContentPanel contentPanel = new ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }
        };

        // Collects only the input rows, not the title separators, so the default-settings loop
        // below touches inputs alone.
        final List<ComponentPanel> components = new ArrayList<>();

        ComponentPanel cp;
        ComponentPanel<NumberSpinner> cps;
        ComponentPanel<? extends ComboBox> cpcmb;
        ComboBoxValueTransformerListCellRenderer renderer;

        // GENERAL SETTINGS SECTION
        form.addComponent(generalTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_generalsettings()));
        // The key "ConsoleData.Display2" is what updateComponent shows only for dual-link console
        // extenders and what Updater writes into ConsoleData.
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "ConsoleData.Display2", 140));
        components.add(cp);
        // Updater reads this spinner's value with Integer.class.cast, which throws
        // ClassCastException for a non-Integer value.
        form.addComponent(cps = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(CpuData.class), "CpuData.ReleaseTime", 2, 0, 9, 1, 140, 150));
        components.add(cps);

        // LOCAL SWITCHTING SECTION
        form.addComponent(localSwitchtingTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_localswitching()));
        // Local switching rows are later shown only when ConfigUtilities reports an HDMI extender.
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Blankscr", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Privatemode", 140));
        components.add(cp);

        // USB 2.0 EMBEDDED SETTINGS SECTION
        form.addComponent(usb20EmbeddedTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_usb20embedded()));
        // The three USB rows are shown together, only for extenders of a USB upgrade console or
        // CPU type.
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Enausb11", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Disusbaud", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Enamicamp", 140));
        components.add(cp);

        // OUTPUT SETTINGS SECTION
        form.addComponent(outputTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_outputsettings()));
        // Output rows belong to console (HID con) extenders and are always shown as a group of
        // nine.
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.1080p50Hz", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Disextosd", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaframe", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaholdpic", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enalostmr", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaddctx", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Centermode", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Param", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaaudio", 140));
        components.add(cp);

        // DDC MANAGEMENT SECTION
        form.addComponent(ddcManagementTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_ddcmanagement()));
        // DDC rows are shown only for CPU (HID cpu) extenders.
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Enahpdet", 140));
        components.add(cp);
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Lockedid", 140));
        components.add(cp);

        form.addComponent(compressionTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_compression()));
        // The factory call only builds the row; its model and renderer are set right after.
        form.addComponent(cpcmb = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(CpuData.class), "CpuData.Compression", 140, 150));
        components.add(cpcmb);
        // The list holds every Compression constant in declaration order, and the model is built
        // from an array copy of it.
        final List<CpuData.Compression> compression = new ArrayList<>(Arrays.asList(CpuData.Compression.values()));
        cpcmb.getComponent().setModel(new DefaultComboBoxModel<>(compression.toArray(new CpuData.Compression[compression.size()])));
        // The renderer shows each constant through Nameable.TRANSFORMER_NAME instead of its
        // default toString.
        renderer = new ComboBoxValueTransformerListCellRenderer(cpcmb.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcmb.getComponent().setRenderer(renderer);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Enadither", 140));
        components.add(cp);

        form.addComponent(digitalAudioTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_digitalaudio()));
        // Both audio titles sit directly above the shared sample rate row. updateComponent shows
        // at most one of them, and the choices in the row depend on which one.
        form.addComponent(balancedAudioTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_balancedaudio()));
        // Stored in a field so updateComponent can swap its model; the full list set here is
        // replaced on each refresh of an audio CPU extender that has balanced or digital audio.
        form.addComponent(cpSampleRate = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(CpuData.class), "CpuData.SampleRate", 140, 150));
        components.add(cpSampleRate);
        final List<CpuData.SampleRate> sampleRate = new ArrayList<>(Arrays.asList(CpuData.SampleRate.values()));
        cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<>(sampleRate.toArray(new CpuData.SampleRate[sampleRate.size()])));
        renderer = new ComboBoxValueTransformerListCellRenderer(cpSampleRate.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpSampleRate.getComponent().setRenderer(renderer);
        // Gain is shown only with balanced audio; like release time, it is read back with
        // Integer.class.cast.
        form.addComponent(cps = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(CpuData.class), "CpuData.Gain", 10, 10, 65, 1, 140, 150));
        components.add(cps);

        /* default settings for the form elements */
        for (ComponentPanel componentPanel : components) {
            // Every input starts disabled, with its info hidden and tooltips on, so nothing is
            // editable until updateComponent enables rows for a supported extender in config mode.
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }

        // listen for changes
        form.addDataChangeListener(new Updater());
        // Both listeners receive every data change event: Updater writes values into the data and
        // ignores "InputComponent.modified", while ModificationListener acts only on that event.
        form.addDataChangeListener(new ModificationListener());
        return form;
    }

    /**
     * Builds a fixed, white toolbar. Each action receives the same lookup and object reference, so
     * each acts on whichever extender the reference holds when it is invoked.
     */
    private JToolBar createToolBar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(Color.WHITE);

        // ACTIONS
        btnBrowse = toolbar.add(new BrowseAction(lm, objectReference));
        btnSaveAs = toolbar.add(new SaveAsAction(lm, objectReference));
        toolbar.addSeparator();
        btnRead = toolbar.add(new ReadAction(lm, objectReference));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));
        toolbar.addSeparator();
        btnReset = toolbar.add(new ResetAction(lm, objectReference));
        toolbar.addSeparator();
        // The assign-to action is also kept as a field because updateComponent copies its enabled
        // state onto the button.
        btnAssignTo = toolbar.add(actionAssignTo = new ConfigAssignToWizardAction(parent));

        // JToolBar.add(Action) creates buttons that hide the action text; turning that off shows
        // each action's name, and the font comes from the look and feel's "PanelFontInfo" key.
        for (Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }

        return toolbar;
    }

    /**
     * Controls whether removeNotify runs; setting it true lets the next removal from a container
     * perform the standard Swing teardown.
     */
    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    @Override
    public void removeNotify() {
        // While not removable, the panel skips super.removeNotify, so removing it from a container
        // leaves it displayable and ready to be shown again.
        if (removable) {
            super.removeNotify();
        }
    }

    /**
     * Returns the shared reference, so callers see the same extender that the toolbar actions and
     * listeners use.
     */
    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }

    /**
     * Package-private access to the shared lookup for classes in this package.
     */
    LookupModifiable getLookupModifiable() {
        return lm;
    }

    public TeraSwitchDataModel getModel() {
        return model;
    }

    /**
     * The panel itself is the view component.
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Refreshes the whole panel in three stages: hide every section and disable the
     * state-dependent buttons, decide support and config mode, then show, enable and fill only the
     * sections that match the extender type. Resetting first means no section shown for an earlier
     * extender or state stays visible. Example: a supported HID CPU extender with balanced audio
     * in enabled config mode ends with general (release time), DDC, balanced audio (sample rate
     * and gain) and compression visible and editable.
     */
    @Override
    public void updateComponent() {
        // An invisible panel skips the refresh; the componentShown listener runs it again when the
        // panel appears.
        if (!isVisible()) {
            return;
        }

        // TITLES
        localSwitchtingTitle.setVisible(false);
        // Every section title and every row is hidden here, including the ones the branches below
        // show again.
        form.setVisible("ConfigData.Blankscr", false);
        form.setVisible("ConfigData.Privatemode", false);
        usb20EmbeddedTitle.setVisible(false);
        form.setVisible("ConfigData.Enausb11", false);
        form.setVisible("ConfigData.Disusbaud", false);
        form.setVisible("ConfigData.Enamicamp", false);
        generalTitle.setVisible(false);
        form.setVisible("ConsoleData.Display2", false);
        form.setVisible("CpuData.ReleaseTime", false);
        outputTitle.setVisible(false);
        form.setVisible("ConsoleData.1080p50Hz", false);
        form.setVisible("ConsoleData.Disextosd", false);
        form.setVisible("ConsoleData.Enaframe", false);
        form.setVisible("ConsoleData.Enaholdpic", false);
        form.setVisible("ConsoleData.Enalostmr", false);
        form.setVisible("ConsoleData.Enaddctx", false);
        form.setVisible("ConsoleData.Centermode", false);
        form.setVisible("ConsoleData.Param", false);
        form.setVisible("ConsoleData.Enaaudio", false);
        ddcManagementTitle.setVisible(false);
        form.setVisible("CpuData.Enahpdet", false);
        form.setVisible("CpuData.Lockedid", false);
        compressionTitle.setVisible(false);
        form.setVisible("CpuData.Compression", false);
        form.setVisible("CpuData.Enadither", false);
        digitalAudioTitle.setVisible(false);
        balancedAudioTitle.setVisible(false);
        form.setVisible("CpuData.SampleRate", false);
        form.setVisible("CpuData.Gain", false);

        // BUTTONS
        btnAssignTo.setEnabled(actionAssignTo.isEnabled());
        // The assign-to button follows its action's own enabled state, independent of the
        // extender; the other buttons start disabled and are enabled only in the SUPPORTED branch.
        btnRead.setEnabled(false);
        btnTransmit.setEnabled(false);
        btnBrowse.setEnabled(false);
        btnSaveAs.setEnabled(false);
        btnReset.setEnabled(false);

        // Assigned only when an extender is present; the switch that reads it lives inside the
        // same branch.
        ConfigUtilities.Support configSupported;

        // Enable/Disable elements based on controller state
        if (null != getObjectReference().getObject()) {
            // With no extender, every row stays hidden and only the header info is reset, in the
            // final else.
            configSupported = ConfigUtilities.getSupportState(lm, getObjectReference().getObject());
            // Only a SUPPORTED state enables anything; any other state keeps all rows hidden,
            // resets the header info and picks a footer message in the switch below.
            if (configSupported == ConfigUtilities.Support.SUPPORTED) {
                final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                // Config mode counts as on only when the feature is present in the lookup, reports
                // enabled and the panel is not force-disabled; a missing feature means read-only.
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                btnRead.setEnabled(isConfigModeEnabled);
                // Transmit and save-as also need config data that has been read: while the status
                // is not set there is nothing to send or save, whereas read, browse and reset are
                // available in config mode regardless.
                btnTransmit.setEnabled(!objectReference.getObject().getConfigData().isStatusNotSet() && isConfigModeEnabled);
                btnBrowse.setEnabled(isConfigModeEnabled);
                btnSaveAs.setEnabled(!objectReference.getObject().getConfigData().isStatusNotSet() && isConfigModeEnabled);
                btnReset.setEnabled(isConfigModeEnabled);

                // Sections are filled only after config data has been read; before that, the
                // header asks the user to read it.
                if (!objectReference.getObject().getConfigData().isStatusNotSet()) {
                    final ExtenderData extenderData = getObjectReference().getObject();

                    // LOCAL SWITCHTING SECTION
                    if (ConfigUtilities.isHdmi(lm, extenderData)) {
                        // Each shown row is enabled per config mode and loaded from the current
                        // ConfigData value, so a row can be visible but read-only.
                        localSwitchtingTitle.setVisible(true);
                        form.setVisible("ConfigData.Blankscr", true);
                        form.setEnabled("ConfigData.Blankscr", isConfigModeEnabled);
                        form.update("ConfigData.Blankscr", getObjectReference().getObject().getConfigData().isBlankscr());
                        form.setVisible("ConfigData.Privatemode", true);
                        form.setEnabled("ConfigData.Privatemode", isConfigModeEnabled);
                        form.update("ConfigData.Privatemode", getObjectReference().getObject().getConfigData().isPrivatemode());
                    }

                    // USB 2.0 EMBEDDED SETTINGS SECTION
                    if (extenderData.isUsbUpgradeConType() || extenderData.isUsbUpgradeCpuType()) {
                        // Either USB upgrade type shows the USB rows; they do not depend on the
                        // console/CPU branch below and can appear alongside it.
                        usb20EmbeddedTitle.setVisible(true);
                        form.setVisible("ConfigData.Enausb11", true);
                        form.setVisible("ConfigData.Disusbaud", true);
                        form.setVisible("ConfigData.Enamicamp", true);
                        form.setEnabled("ConfigData.Enausb11", isConfigModeEnabled);
                        form.setEnabled("ConfigData.Disusbaud", isConfigModeEnabled);
                        form.setEnabled("ConfigData.Enamicamp", isConfigModeEnabled);
                        form.update("ConfigData.Enausb11", extenderData.getConfigData().isEnausb11());
                        form.update("ConfigData.Disusbaud", extenderData.getConfigData().isDisusbaud());
                        form.update("ConfigData.Enamicamp", extenderData.getConfigData().isEnamicamp());
                    }

                    // Console and CPU types are exclusive here: the console check wins when both
                    // hold, and an extender of neither type gets no console or CPU sections.
                    if (extenderData.isHidConType()) {
                        // GENERAL SETTINGS SECTION
                        if (ConfigUtilities.isDualLink(lm, extenderData)) {
                            // Display 2 is offered only on dual-link console extenders; for other
                            // consoles the general title stays hidden.
                            generalTitle.setVisible(true);
                            form.setVisible("ConsoleData.Display2", true);
                            form.setEnabled("ConsoleData.Display2", isConfigModeEnabled);
                            form.update("ConsoleData.Display2", extenderData.getConfigData().getConsoleData().isDisplay2());
                        }

                        // OUTPUT SETTINGS SECTION
                        outputTitle.setVisible(true);
                        // All nine output rows appear together for any console extender.
                        form.setVisible("ConsoleData.1080p50Hz", true);
                        form.setVisible("ConsoleData.Disextosd", true);
                        form.setVisible("ConsoleData.Enaframe", true);
                        form.setVisible("ConsoleData.Enaholdpic", true);
                        form.setVisible("ConsoleData.Enalostmr", true);
                        form.setVisible("ConsoleData.Enaddctx", true);
                        form.setVisible("ConsoleData.Centermode", true);
                        form.setVisible("ConsoleData.Param", true);
                        form.setVisible("ConsoleData.Enaaudio", true);

                        form.setEnabled("ConsoleData.1080p50Hz", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Disextosd", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaframe", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaholdpic", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enalostmr", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaddctx", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Centermode", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Param", isConfigModeEnabled);
                        form.setEnabled("ConsoleData.Enaaudio", isConfigModeEnabled);

                        form.update("ConsoleData.1080p50Hz", extenderData.getConfigData().getConsoleData().isR1080p50Hz());
                        form.update("ConsoleData.Disextosd", extenderData.getConfigData().getConsoleData().isDisextosd());
                        form.update("ConsoleData.Enaframe", extenderData.getConfigData().getConsoleData().isEnaframe());
                        form.update("ConsoleData.Enaholdpic", extenderData.getConfigData().getConsoleData().isEnaholdpic());
                        form.update("ConsoleData.Enalostmr", extenderData.getConfigData().getConsoleData().isEnalostmr());
                        form.update("ConsoleData.Enaddctx", extenderData.getConfigData().getConsoleData().isEnaddctx());
                        form.update("ConsoleData.Centermode", extenderData.getConfigData().getConsoleData().isCentermode());
                        form.update("ConsoleData.Param", extenderData.getConfigData().getConsoleData().isParamV());
                        form.update("ConsoleData.Enaaudio", extenderData.getConfigData().getConsoleData().isEnaaudio());
                    } else if (extenderData.isHidCpuType()) {
                        // GENERAL SETTINGS SECTION
                        generalTitle.setVisible(true);
                        // CPU extenders use the general title for release time instead of the
                        // display 2 row.
                        form.setVisible("CpuData.ReleaseTime", true);
                        form.setEnabled("CpuData.ReleaseTime", isConfigModeEnabled);
                        form.update("CpuData.ReleaseTime", extenderData.getConfigData().getCpuData().getReleaseTime());

                        // DDC MANAGEMENT SECTION
                        ddcManagementTitle.setVisible(true);
                        form.setVisible("CpuData.Enahpdet", true);
                        form.setVisible("CpuData.Lockedid", true);
                        form.setEnabled("CpuData.Enahpdet", isConfigModeEnabled);
                        form.setEnabled("CpuData.Lockedid", isConfigModeEnabled);
                        form.update("CpuData.Enahpdet", extenderData.getConfigData().getCpuData().isEnahpdet());
                        form.update("CpuData.Lockedid", extenderData.getConfigData().getCpuData().isLockedid());

                        // Audio rows are considered only for audio-type CPU extenders; otherwise
                        // both audio titles, sample rate and gain stay hidden.
                        if (extenderData.isAudioType()) {
                            // Balanced audio takes precedence: digital audio is queried only when
                            // balanced audio is absent, so at most one audio section is shown.
                            final boolean hasBalancedAudio = ConfigUtilities.hasBalancedAudio(lm, extenderData);
                            boolean hasDigitalAudio = false;
                            if (!hasBalancedAudio) {
                                hasDigitalAudio = ConfigUtilities.hasDigitalAudio(lm, extenderData);
                            }

                            if (hasBalancedAudio) {
                                // BALANCED AUDIO SECTION
                                balancedAudioTitle.setVisible(true);
                                // The balanced section shows both sample rate and gain, and puts
                                // back the full sample rate list in case a previous refresh had
                                // reduced it.
                                form.setVisible("CpuData.SampleRate", true);
                                form.setEnabled("CpuData.SampleRate", isConfigModeEnabled);
                                form.setVisible("CpuData.Gain", true);
                                form.setEnabled("CpuData.Gain", isConfigModeEnabled);
                                form.update("CpuData.Gain", extenderData.getConfigData().getCpuData().getGain());
                                final List<CpuData.SampleRate> sampleRate = new ArrayList<>(Arrays.asList(CpuData.SampleRate.values()));
                                cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<CpuData.SampleRate>(sampleRate.toArray(new CpuData.SampleRate[sampleRate.size()])));
                            } else if (hasDigitalAudio) {
                                // DIGITAL AUDIO SECTION
                                digitalAudioTitle.setVisible(true);
                                // The digital section shows sample rate only; gain stays hidden.
                                form.setVisible("CpuData.SampleRate", true);
                                form.setEnabled("CpuData.SampleRate", isConfigModeEnabled);

                                // DIGITAL AUDIO DOES NOT SUPPORT 88 KHz, 176 KHz and 192 KHz
                                final List<CpuData.SampleRate> sampleRate = new ArrayList<>(Arrays.asList(CpuData.SampleRate.values()));
                                // List.remove(Object) drops each named constant; removing one that
                                // is already absent does nothing. The combo box then offers the
                                // remaining rates, the full count minus three.
                                sampleRate.remove(CpuData.SampleRate.SRC88200);
                                sampleRate.remove(CpuData.SampleRate.SRC176400);
                                sampleRate.remove(CpuData.SampleRate.SRC192000);
                                cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<CpuData.SampleRate>(sampleRate.toArray(new CpuData.SampleRate[sampleRate.size()])));
                            }

                            // The selection is set after any model swap, because a newly built
                            // DefaultComboBoxModel selects its own first item. For an audio
                            // extender with neither section, the row stays hidden but still
                            // receives the value.
                            form.update("CpuData.SampleRate", extenderData.getConfigData().getCpuData().getSampleRate());
                        }

                        // COMPRESSION SECTION
                        compressionTitle.setVisible(true);
                        // Compression and dithering are shown for every CPU extender, audio or
                        // not.
                        form.setVisible("CpuData.Compression", true);
                        form.setVisible("CpuData.Enadither", true);
                        form.setEnabled("CpuData.Compression", isConfigModeEnabled);
                        form.setEnabled("CpuData.Enadither", isConfigModeEnabled);
                        form.update("CpuData.Compression", extenderData.getConfigData().getCpuData().getCompression());
                        form.update("CpuData.Enadither", extenderData.getConfigData().getCpuData().isEnadither());
                    }
                    // The header shows the transmit hint while local edits are pending
                    // (dataChanged); otherwise it is cleared.
                    if (extenderData.getConfigData().isDataChanged()) {
                        infoPanel1.showTransmitInfo();
                    } else {
                        infoPanel1.reset();
                    }
                } else {
                    // Config data has not been read yet, so the header asks for a read.
                    infoPanel1.showReadInfo();
                }

            } else {
                infoPanel1.reset();
            }
            // The footer reflects the support state: SUPPORTED shows the warning info,
            // NOT_SUPPORTED its own message, and any other state the not-connected message.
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
            // No extender is selected: only the header is reset, and the footer keeps whatever it
            // showed before.
            infoPanel1.reset();
        }
    }

    /**
     * Takes effect at the next updateComponent call; setting it does not refresh the panel.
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
     * Turns each form edit into a write on the extender's config data. Events from any thread are
     * routed to the TeraRequestProcessor thread, and each write is bracketed by a temporary
     * threshold on the data objects.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // we know the input component does not pass data to use, it just
            // tells us something has been modified in it and we don't care
            // until we have real data
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                // "InputComponent.modified" carries no value; ModificationListener handles it.
                return;
            }

            // assure to be in request processor and update data model
            if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
                // From any other thread, such as the event dispatch thread, the write is posted
                // and may run after this method returns; the event object is captured as it is.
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
         * This method must be called in
         * {@link TeraRequestProcessor#getDefault() } thread.
         *
         * @param evt
         */
        private void update(PropertyChangeEvent evt) {
            // With no extender in the reference, the edit is dropped.
            if (null != objectReference.getObject()) {
                final ConfigData configData = objectReference.getObject().getConfigData();

                // The previous threshold is saved and restored after the setter, so only this one
                // write runs under THRESHOLD_UI_LOCAL_CHANGES. Besides ConfigData, only one child
                // gets the threshold: CpuData when present, otherwise ConsoleData.
                final Threshold oldThreshold = configData.getThreshold();
                configData.setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                if (configData.getCpuData() != null) {
                    configData.getCpuData().setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                } else if (configData.getConsoleData() != null) {
                    configData.getConsoleData().setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                }

                // Properties are matched by the same keys used in createFormPanel; an unknown key
                // matches no branch, and only the threshold is set and restored. Boolean rows use
                // Boolean.TRUE.equals, so null or any non-Boolean value stores false.
                if ("ConfigData.Blankscr".equals(evt.getPropertyName())) {
                    configData.setBlankscr(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConfigData.Privatemode".equals(evt.getPropertyName())) {
                    configData.setPrivatemode(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConfigData.Enausb11".equals(evt.getPropertyName())) {
                    configData.setEnausb11(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConfigData.Disusbaud".equals(evt.getPropertyName())) {
                    configData.setDisusbaud(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConfigData.Enamicamp".equals(evt.getPropertyName())) {
                    configData.setEnamicamp(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.ReleaseTime".equals(evt.getPropertyName())) {
                    // Numeric rows cast the value with Integer.class.cast, which throws
                    // ClassCastException for a non-Integer value.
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
                } else if ("ConsoleData.Centermode".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setCentermode(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Param".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setParamV(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("ConsoleData.Enaaudio".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaaudio(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Enahpdet".equals(evt.getPropertyName())) {
                    configData.getCpuData().setEnahpdet(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Lockedid".equals(evt.getPropertyName())) {
                    configData.getCpuData().setLockedid(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.Compression".equals(evt.getPropertyName())) {
                    // Enum rows convert through the value's string form: valueOf needs it to equal
                    // a constant name or throws IllegalArgumentException, and a null value throws
                    // NullPointerException at toString.
                    configData.getCpuData().setCompression(CpuData.Compression.valueOf(evt.getNewValue().toString()));
                } else if ("CpuData.Enadither".equals(evt.getPropertyName())) {
                    configData.getCpuData().setEnadither(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("CpuData.SampleRate".equals(evt.getPropertyName())) {
                    configData.getCpuData().setSampleRate(CpuData.SampleRate.valueOf(evt.getNewValue().toString()));
                } else if ("CpuData.Gain".equals(evt.getPropertyName())) {
                    configData.getCpuData().setGain(Integer.class.cast(evt.getNewValue()));
                }

                // Restores the saved threshold on ConfigData and on the same child chosen above,
                // so later writes run under whatever threshold was active before.
                configData.setThreshold(oldThreshold);
                if (configData.getCpuData() != null) {
                    configData.getCpuData().setThreshold(oldThreshold);
                } else if (configData.getConsoleData() != null) {
                    configData.getConsoleData().setThreshold(oldThreshold);
                }
            }
        }
    }

    /**
     * Listens for changes of the changes made in any of the configuration data elements, sets the
     * dataChanged flag of the ConfigData and toggles info icon if neccessary.
     */
    private final class ModificationListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Synchronizes on the listener instance, so concurrent events on this one listener are
            // handled one at a time.
            synchronized (this) {
                // check which one has changed and toggle "data has changed flag"
                if ("InputComponent.modified".equals(evt.getPropertyName())) {

                    // Only "InputComponent.modified" events reach here; the events that carry
                    // values are left to Updater.
                    boolean changed = false;
                    final ConfigData configData = getObjectReference().getObject().getConfigData();
                    // The checks run in order: ConfigData first, then CpuData when present, and
                    // ConsoleData only when CpuData is absent; any match sets changed.
                    if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        changed = true;
                    } else if (configData.getCpuData() != null) {
                        if (configData.getCpuData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            changed = true;
                        }
                    } else if (configData.getConsoleData() != null
                            && configData.getConsoleData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        changed = true;

                    }
                    // The dataChanged flag and the transmit hint are only ever set here, never
                    // cleared; updateComponent decides the hint again from the flag on its next
                    // run.
                    if (changed) {
                        configData.setDataChanged(true);
                        infoPanel1.showTransmitInfo();
                    }
                }
            }
        }
    }

}
