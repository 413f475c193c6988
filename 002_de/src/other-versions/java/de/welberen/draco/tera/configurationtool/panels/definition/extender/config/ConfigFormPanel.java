/*
 * Builds a Swing form that shows and edits the configuration parameters of one extender, and keeps
 * that form in step with the switch data model. Construction creates a toolbar of file and
 * transfer actions, a scrollable DefaultFormPanel whose rows (checkboxes, spinners, combo boxes,
 * text fields) are keyed by property names such as "CpuData.Gain", and two InfoPanel status bars.
 * updateComponent hides every row, then shows and fills only the rows the extender's module
 * firmware supports, enabling them when config mode is on. User edits go through the Updater
 * listener, on the request processor thread, into the extender's ConfigData, and reevaluate then
 * marks that data as changed. Indexed model events for the shown extender are pushed back into the
 * form on the event dispatch thread.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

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

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Serves as the ObjectView for one ExtenderData, reached through the parent's ObjectReference. The
 * same property-name strings are used as form keys in createFormPanel, in the hide list of
 * updateComponent, in getSupportedParameterPropertyValue and in Updater. A row added in one place
 * must use the identical key in the others, or it is never shown, never filled or never written
 * back.
 */
public class ConfigFormPanel extends JPanel implements ObjectView<ExtenderData> {

    private static final System.Logger LOG = System.getLogger(ConfigFormPanel.class.getName());

    /**
     * Colors offered by the Enaredfrm color combo box. A field initializer runs before the
     * constructor body, so the array already exists when createFormPanel reads it;
     * getFixColorsWithoutNone reads no instance state, so it can run this early.
     */
    private final TeraConstants.FixColor[] enaRedFrmColors = getFixColorsWithoutNone();
    /**
     * Parent assignment panel; it supplies the lookup, the object reference and the argument for
     * the assign-to wizard action.
     */
    private final AbstractDefinitionAssignment<ExtenderData> parent;
    private final ObjectReference<ExtenderData> objectReference;
    /**
     * Lookup shared with the parent; it is searched for the switch data model, the
     * ConfigModeFeature and the request processor.
     */
    private final LookupModifiable lm;

    /**
     * Not final, because removeNotify sets it to null after unregistering the listener; later code
     * checks it for null before use.
     */
    private TeraSwitchDataModel model;
    /**
     * Set from outside through setForceDisabled; when true, updateComponent treats config mode as
     * off, so every parameter row and every config button except assign-to stays disabled.
     */
    private boolean forceDisabled = false;
    private DefaultFormPanel form;
    private JPanel panelEnaredfrm;
    private InfoPanel infoPanel1;
    private InfoPanel infoPanel2;
    /**
     * Gate for the teardown in removeNotify; while false, removeNotify does nothing at all,
     * including the call to super.
     */
    private boolean removable;
    /**
     * Kept as a field because updateSamplerateParameter replaces this combo box's model with a
     * list of rates that depends on the audio firmware.
     */
    private ComponentPanel<ComboBox<CpuData.SampleRate>> cpSampleRate;
    private JPanel localSwitchtingTitle;
    private JPanel usb20EmbeddedTitle;
    private JPanel generalTitle;
    private JPanel outputTitle;
    private JPanel ddcManagementTitle;
    private JPanel digitalAudioTitle;
    private JPanel balancedAudioTitle;
    private JPanel compressionTitle;
    private JPanel ipSettingsTitle;
    /**
     * Kept so that updateComponent can copy the action's enabled state onto its button, and so
     * that removeNotify can drop both.
     */
    private Action actionAssignTo;
    private JButton btnBrowse;
    private JButton btnSaveAs;
    private JButton btnRead;
    private JButton btnTransmit;
    private JButton btnReset;
    private JButton btnAssignTo;
    private JTextArea taRawData;
    /**
     * Held only so that removeNotify can pass the same instance to removePropertyChangeListener;
     * without this reference the model would keep calling into a removed panel.
     */
    private PropertyChangeListener configDataStateChangeListener;
    /**
     * Starts true; removeNotify sets it to false, after which updateComponent returns at once.
     * AtomicBoolean gives a visible value across the event dispatch and model threads.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    /**
     * Order matters here: the model listener is registered before initComponent builds the form,
     * so the listener reads form lazily when an event arrives and never at registration time.
     */
    public ConfigFormPanel(AbstractDefinitionAssignment<ExtenderData> parent) {
        super(new BorderLayout());
        this.parent = parent;
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
        // May be null if the lookup holds no model; in that case no listener is registered and
        // model-driven refreshes never happen.
        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Reacts only to IndexedPropertyChangeEvents whose index equals the OId of the
            // extender now shown; plain events and events for other extenders are dropped.
            // Example: with OId 7, an indexed event carrying index 7 and the name "CpuData.Gain"
            // updates the Gain row, while one carrying index 8 is ignored.
            model.addPropertyChangeListener(configDataStateChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    if (null != objectReference.getObject() && pce instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                        // Compared with getOId of the current object on every event, so if the
                        // reference is later pointed at another extender the filter follows it
                        // without re-registering.
                        if (ipce.getIndex() == objectReference.getObject().getOId()) {
                            // Swing components may only be touched on the event dispatch thread,
                            // so an event from any other thread is re-posted with invokeLater;
                            // ipce is final, which lets the Runnable capture it.
                            if (SwingUtilities.isEventDispatchThread()) {
                                form.update(ipce.getPropertyName(), ipce.getNewValue());
                                // A change of "ConfigData.State" can change which rows and buttons
                                // apply, so it triggers a full rebuild of visibility; any other
                                // property only sets its own row's value.
                                if ("ConfigData.State".equals(ipce.getPropertyName())) updateComponent();
                            } else {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        form.update(ipce.getPropertyName(), ipce.getNewValue());
                                        if ("ConfigData.State".equals(ipce.getPropertyName())) updateComponent();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
        // Builds the toolbar, the form and the info panels; the constructor only returns after
        // every field that updateComponent reads is set.
        initComponent();
        // updateComponent does nothing while the panel is not showing, so the panel refreshes
        // itself when it becomes visible to catch up on changes it skipped while hidden.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Lays out three areas: toolbar and first InfoPanel along the top, the scrollable form in the
     * centre, and the second InfoPanel along the bottom. infoPanel1 carries read and transmit
     * hints; infoPanel2 carries the support and connection state.
     */
    private void initComponent() {
        // InfoPanel together with ToolBar above form panel
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.WEST);
        panel.add(infoPanel1 = new InfoPanel(Bundle.ConfigFormPanel_name(), 2), BorderLayout.CENTER);
        add(panel, BorderLayout.NORTH);

        // Form panel
        JScrollPane scrollPane = new JScrollPane(createFormPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);

        // Info panel where the errors are indicated
        add(infoPanel2 = new InfoPanel(Bundle.ConfigFormPanel_name(), 0), BorderLayout.SOUTH);
        // The preferred height of 50 keeps the bottom status bar from collapsing when the
        // BorderLayout gives the centre all remaining space.
        infoPanel2.setBackground(UIManager.getColor("CustomInfoBackground"));
        infoPanel2.setPreferredSize(new Dimension(100, 50));
    }

    /**
     * Widens form labels for locales whose text runs longer. Example with the default 140 passed
     * by createFormPanel: Locale.FRENCH gives 190, Locale.JAPAN gives 160, any other locale keeps
     * 140.
     */
    private int getLabelWidth(final int defaultWidth) {
        if (getLocale() == Locale.FRENCH)
            return defaultWidth + 50;
        if (getLocale() == Locale.JAPAN)
            return defaultWidth + 20;
        return defaultWidth;
    }

    /**
     * Creates every possible row once, all disabled, and registers the Updater. updateComponent
     * later only toggles visibility and enablement and sets values; it never adds or removes rows,
     * so a new parameter needs a row here first.
     */
    private JPanel createFormPanel() {
        // Complete Panel
        JPanel mainPanel = new JPanel(new BorderLayout());

        // Form panel inside scrollable panel
        form = new DefaultFormPanel() {
            // Supplies a transparent content panel with a vertical layout and zero gap, so rows
            // stack directly under each other in the order they are added below.
            @Override
            protected JPanel createContentPanel() {
                DefaultFormPanel.ContentPanel contentPanel = new DefaultFormPanel.ContentPanel();
                contentPanel.setOpaque(false);
                contentPanel.setLayout(new VerticalLayout(0));
                return contentPanel;
            }
        };

        // Computed once at build time; a later locale change does not resize the labels.
        final int labelWidth = getLabelWidth(140);

        // Collects the rows that the loop near the end configures together; titled separators are
        // not collected, so they keep their default state.
        final List<ComponentPanel> components = new ArrayList<>();

        // Each titled separator is stored in a field because updateComponent hides it and
        // getSupportedParameterPropertyValue shows it again when one of its rows is shown.
        form.addComponent(generalTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_generalsettings()));
        ComponentPanel cp;
        // Rows in this general group are keyed by property name; the key is also the property name
        // that the form reports to the Updater when the user edits the row.
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "ConsoleData.Display2", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Kbdcon", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Moucon", labelWidth));
        components.add(cp);

        ComponentPanel<NumberSpinner> cps;
        form.addComponent(cps = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(CpuData.class), "CpuData.ReleaseTime", 2, 0, 9, 1, labelWidth, 150));
        components.add(cps);


        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.EnaDp11", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.EnaLola", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.EnaFilter", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "ConfigData.EnaSync", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "CpuData.ParamS", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.ParamX", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.ParamY", labelWidth));
        components.add(cp);

        form.addComponent(localSwitchtingTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_localswitching()));
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Blankscr", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Privatemode", labelWidth));
        components.add(cp);

        form.addComponent(usb20EmbeddedTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_usb20embedded()));
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConfigData.class), "ConfigData.Enausb11", labelWidth));
        components.add(cp);

        form.addComponent(outputTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_outputsettings()));
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.1080p50Hz", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Disextosd", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaframe", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Disred", labelWidth));
        components.add(cp);

        // The four Enaredfrm controls share one horizontal row, 35 pixels apart, instead of taking
        // a form row each.
        panelEnaredfrm = new JPanel(new HorizontalLayout(35));
        final List<ComponentPanel> enaredfrmComponents = new ArrayList<>();
        // Each Enaredfrm control is registered with the form by its key, so form.update and
        // form.setVisible can still reach it, while the visible layout comes from panelEnaredfrm.
        panelEnaredfrm.add(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaredfrm", labelWidth));
        form.addComponent(cp, false);
        // The checkbox is named with its key because updateEnaredfrmParameter and Updater tell it
        // apart from the other three controls in panelEnaredfrm by component name; renaming it
        // would make those loops treat the checkbox like a dependent control.
        cp.setName("ConsoleData.Enaredfrm");
        enaredfrmComponents.add(cp);

        // The width and duration spinners use fixed label and field widths of their own instead of
        // labelWidth, so they fit side by side in the shared row.
        panelEnaredfrm.add(cp = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaredfrm.Width", 3, 1, 9, 1, 50, 60));
        form.addComponent(cp, false);
        enaredfrmComponents.add(cp);

        panelEnaredfrm.add(cp = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaredfrm.Duration", 0, 0, 9, 1, 55, 60));
        form.addComponent(cp, false);
        enaredfrmComponents.add(cp);

        final int propertySize = 100;
        panelEnaredfrm.add(cp = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaredfrm.Color", enaRedFrmColors, 50, propertySize));
        form.addComponent(cp, false);
        enaredfrmComponents.add(cp);

        // The shared row is added as a single form entry after its parts were registered;
        // updateComponent hides this whole row through panelEnaredfrm.
        form.addComponent(panelEnaredfrm);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaholdpic", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enalostmr", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaddctx", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enadvi", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enahdmi", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Centermode", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.ParamA", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.ParamE", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.ParamP", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.ParamV", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Enaaudio", labelWidth));
        components.add(cp);

        form.addComponent(cps = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(ConsoleData.class), "ConsoleData.Framerate", 0, 0, 255, 1, labelWidth, 150));
        components.add(cps);

        form.addComponent(ddcManagementTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_ddcmanagement()));
        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Enahpdet", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Lockedid", labelWidth));
        components.add(cp);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.WrEdid2", labelWidth));
        components.add(cp);

        form.addComponent(compressionTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_compression()));
        final ComponentPanel<ComboBox<CpuData.Compression>> cpCompression;
        // Offers every CpuData.Compression constant; Updater maps a selection back with valueOf on
        // its text, so the items' toString must match the constant names.
        form.addComponent(cpCompression = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(CpuData.class), "CpuData.Compression", CpuData.Compression.values(), labelWidth, 150));
        components.add(cpCompression);

        form.addComponent(cp = ComponentFactory.createCkbComponent(NbBundle.getBundle(CpuData.class), "CpuData.Enadither", labelWidth));
        components.add(cp);

        form.addComponent(digitalAudioTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_digitalaudio()));

        form.addComponent(balancedAudioTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_balancedaudio()));

        // Starts with every SampleRate constant; updateSamplerateParameter may swap in a shorter
        // list depending on which audio parameter the firmware supports.
        form.addComponent(cpSampleRate = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(CpuData.class), "CpuData.SampleRate", CpuData.SampleRate.values(), labelWidth, 150));
        components.add(cpSampleRate);

        form.addComponent(cps = ComponentFactory.createSpinnerComponent(NbBundle.getBundle(CpuData.class), "CpuData.Gain", 10, 10, 65, 1, labelWidth, 150));
        components.add(cps);

        form.addComponent(ipSettingsTitle = ComponentFactory.createTitledSeparator(Bundle.ConfigFormPanel_group_ipsettings()));
        ComponentPanel<TextField> cpTf;

        form.addComponent(cpTf = ComponentFactory.createTfComponent(NbBundle.getBundle(CpuData.class), "ConsoleData.SrcIp", labelWidth, 200));
        components.add(cpTf);

        form.addComponent(cpTf = ComponentFactory.createTfComponent(NbBundle.getBundle(CpuData.class), "ConsoleData.DstIp", labelWidth, 200));
        components.add(cpTf);

        // Every row starts hidden-info, with tooltips and disabled; only updateComponent enables
        // rows, and only for a supported parameter while config mode is on.
        for (ComponentPanel componentPanel : components) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }
        // The Enaredfrm parts get the same starting state; their later enablement is handled
        // separately by updateEnaredfrmParameter and by the Enaredfrm branch of Updater.
        for (ComponentPanel componentPanel : enaredfrmComponents) {
            componentPanel.setInfoVisible(false);
            componentPanel.setToolTipEnabled(true);
            componentPanel.setEnabled(false);
        }

        // Registered after all rows exist, so it receives the edits of every row.
        form.addDataChangeListener(new Updater());

        // Add form panel to the main panel
        mainPanel.add(form, BorderLayout.CENTER);

        // Developer mode: show the raw config data
        if (Boolean.getBoolean("developerAccess")) {
            // Shown only when the system property developerAccess is "true"; taRawData stays null
            // otherwise, and updateComponent checks for null before using it.
            taRawData = new JTextArea();
            taRawData.setPreferredSize(new Dimension(200, 100));
            mainPanel.add(taRawData, BorderLayout.EAST);
        }

        return mainPanel;
    }

    /**
     * Builds a non-floating toolbar holding the five file and transfer actions and the assign-to
     * wizard; the returned buttons are stored so that updateComponent can enable them and
     * removeNotify can detach them.
     */
    private JToolBar createToolBar() {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOpaque(true);
        toolbar.setBackground(UIManager.getColor("CustomToolBarBackground"));
        // The browse, save-as, read, transmit and reset actions all share this panel's lookup and
        // object reference, so they act on whichever extender the reference holds when they run.
        btnBrowse = toolbar.add(new BrowseAction(lm, objectReference));
        btnSaveAs = toolbar.add(new SaveAsAction(lm, objectReference));
        toolbar.addSeparator();
        btnRead = toolbar.add(new ReadAction(lm, objectReference));
        btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));
        toolbar.addSeparator();
        btnReset = toolbar.add(new ResetAction(lm, objectReference));
        toolbar.addSeparator();
        // The assign-to action is created from the parent panel, not from the lookup, and is the
        // only action whose enabled state updateComponent copies instead of computing.
        btnAssignTo = toolbar.add(actionAssignTo = new ConfigAssignToWizardAction(parent));

        // JToolBar hides action text on its buttons by default; turning that off shows a caption
        // next to each icon, in the panel info font.
        for (final Component component : toolbar.getComponents()) {
            if (component instanceof JButton) {
                ((JButton) component).setHideActionText(false);
                ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
            }
        }
        return toolbar;
    }

    /**
     * Must be set to true before the panel is removed, or removeNotify keeps the listener and
     * actions in place.
     */
    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * When removable, shuts the panel down: stops further updateComponent work, unregisters the
     * model listener, and detaches each toolbar action from its button. Each field is checked for
     * null first, so a second call does nothing more.
     */
    @Override
    public void removeNotify() {
        if (removable) {
            // Cleared first, so a queued invokeLater from the model listener that runs after
            // removal finds updates disallowed and does not touch the form.
            updateAllowed.getAndSet(false);
            if (model != null) {
                // Removes the exact listener instance stored by the constructor; nulling model
                // afterwards also makes getModel return null from then on.
                model.removePropertyChangeListener(configDataStateChangeListener);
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
            // super.removeNotify is reached only inside the removable branch.
            super.removeNotify();
        }
    }

    @Override
    public ObjectReference<ExtenderData> getObjectReference() {
        return objectReference;
    }

    /**
     * Returns null once removeNotify has detached a removable panel.
     */
    public TeraSwitchDataModel getModel() {
        return model;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Rebuilds visibility, enablement and values from scratch: hides every row and title, disables
     * all config buttons, then re-shows what the current extender and its firmware support. Does
     * nothing unless updates are allowed and the panel is showing, and is called on show, on
     * "ConfigData.State" events and from outside through ObjectView.
     */
    @Override
    public void updateComponent() {
        if (updateAllowed.get() && isShowing()) {

            // Developer mode: clear the raw config data
            if (taRawData != null) {
                // Cleared on every pass and refilled only in the supported branch, so stale raw
                // data is never left visible.
                taRawData.setText("");
                taRawData.setEditable(false);
            }

            // Set all titles and form entries invisible
            localSwitchtingTitle.setVisible(false);
            // Hiding everything first means each show step below only has to turn rows on; a row
            // that is no longer supported stays hidden because nothing re-shows it.
            form.setVisible("ConfigData.Blankscr", false);
            form.setVisible("ConfigData.Privatemode", false);
            usb20EmbeddedTitle.setVisible(false);
            form.setVisible("ConfigData.Enausb11", false);
            generalTitle.setVisible(false);
            form.setVisible("ConsoleData.Display2", false);
            form.setVisible("CpuData.Kbdcon", false);
            form.setVisible("CpuData.Moucon", false);
            form.setVisible("CpuData.ReleaseTime", false);
            form.setVisible("ConfigData.EnaSync", false);
            form.setVisible("CpuData.EnaDp11", false);
            form.setVisible("CpuData.EnaLola", false);
            form.setVisible("CpuData.EnaFilter", false);
            form.setVisible("ConfigData.ParamX", false);
            form.setVisible("ConfigData.ParamY", false);
            form.setVisible("CpuData.ParamS", false);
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
            form.setVisible("ConsoleData.ParamA", false);
            form.setVisible("ConsoleData.ParamE", false);
            form.setVisible("ConsoleData.ParamP", false);
            form.setVisible("ConsoleData.ParamV", false);
            form.setVisible("ConsoleData.Enaaudio", false);
            form.setVisible("ConsoleData.Disred", false);
            panelEnaredfrm.setVisible(false);
            form.setVisible("ConsoleData.Enaredfrm", false);
            form.setVisible("ConsoleData.Framerate", false);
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
            ipSettingsTitle.setVisible(false);
            form.setVisible("ConsoleData.SrcIp", false);
            form.setVisible("ConsoleData.DstIp", false);

            // Disable all buttons except the assign button
            btnAssignTo.setEnabled(actionAssignTo.isEnabled());
            // All config buttons start disabled, so any exit below that skips the supported branch
            // leaves them off.
            btnRead.setEnabled(false);
            btnTransmit.setEnabled(false);
            btnBrowse.setEnabled(false);
            btnSaveAs.setEnabled(false);
            btnReset.setEnabled(false);

            // With no extender selected, only infoPanel1 is reset and the whole form stays hidden.
            if (null != getObjectReference().getObject()) {
                // The support state chooses both the main branch here and the infoPanel2 message
                // after it.
                final ConfigUtilities.Support configSupported = ConfigUtilities.getSupportState(getModel(), (ExtenderData) getObjectReference().getObject());
                if (configSupported == ConfigUtilities.Support.SUPPORTED) {
                    final ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                    // Config mode needs a ConfigModeFeature in the lookup, that feature enabled,
                    // and the panel not force-disabled; every enable decision below uses this
                    // flag.
                    final boolean isConfigModeEnabled = (configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled());
                    // Read, transmit and reset also stay off for a DemoSwitchDataModel, while
                    // browse and save-as do not depend on the model type.
                    btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                    // Transmit and save-as also require ConfigData to have a status set, since
                    // until one is set there is nothing to send or save. Example: config mode on,
                    // a live model and status not set gives read enabled and transmit disabled.
                    btnTransmit.setEnabled(!objectReference.getObject().getConfigData().isStatusNotSet() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
                    btnBrowse.setEnabled(isConfigModeEnabled);
                    btnSaveAs.setEnabled(!objectReference.getObject().getConfigData().isStatusNotSet() && isConfigModeEnabled);
                    btnReset.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));

                    // Developer mode: show the raw config data
                    if (taRawData != null) {
                        taRawData.setText(((ExtenderData) getObjectReference().getObject()).getConfigData().getRawData());
                    }

                    // With no status yet, no rows are shown and infoPanel1 asks for a read
                    // instead.
                    if (!objectReference.getObject().getConfigData().isStatusNotSet()) {
                        final ExtenderData extenderData = (ExtenderData) getObjectReference().getObject();
                        ModuleFirmwareData mfd = null;
                        // Firmware is looked up only for console or CPU extenders that are not a
                        // transparent fix port; for any other extender mfd stays null, so no
                        // parameter rows are shown.
                        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusTransparentFixPort()) {
                            final int level1 = Utilities.getLevel1(model, extenderData);
                            final int level2 = Utilities.getLevel2(model, extenderData);
                            // A negative level from either lookup means the position is unknown,
                            // and the firmware query is skipped.
                            if (level1 > -1 && level2 > -1) {
                                try {
                                    // The module entry fetched with argument 1 supplies the
                                    // firmware name and redundancy flag that decide which
                                    // parameters apply; a BusyException is logged and leaves mfd
                                    // null.
                                    mfd = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                                } catch (BusyException ex) {
                                    LOG.log(System.Logger.Level.WARNING, "", ex);
                                }
                            }
                        }

                        // Show the parameters supported by the module firmware
                        if (mfd != null && mfd.isInitialized()) {
                            // Walks the supported-parameter map; only keys also present in
                            // ALREADY_SUPPORTED_PARAMETER are considered, and every other entry is
                            // skipped without showing a row.
                            if (extenderData != null) {
                                for (var parameter : ConfigUtilities.supportedParameter.entrySet()){
                                    if (ConfigUtilities.ALREADY_SUPPORTED_PARAMETER.containsKey(parameter.getKey())){
                                        // These three properties need extra checks beyond the
                                        // firmware name, so they are routed to their own methods;
                                        // every other property goes straight through
                                        // isParameterSupported and updateParameterProperty.
                                        final ArrayList<String> specialParametersList = new ArrayList<>(Arrays.asList("ConfigData.Enausb11", "CpuData.SampleRate", "ConsoleData.Enaredfrm"));
                                        final String supportedParameterValue = (String)ConfigUtilities.getSupportedParameterObject(parameter.getKey()).getValue();
                                        // The value of the supported-parameter object is the form
                                        // key, which is why it is matched against property names
                                        // rather than against the map key.
                                        if (specialParametersList.contains(supportedParameterValue)){
                                            switch(supportedParameterValue){
                                                case "ConfigData.Enausb11" ->
                                                    updateEnausbParameter(extenderData, parameter, mfd.isRedundant(), isConfigModeEnabled);
                                                    
                                                case "CpuData.SampleRate" ->                     
                                                    updateSamplerateParameter(extenderData, parameter, mfd.isRedundant(), isConfigModeEnabled);
                                                    
                                                case "ConsoleData.Enaredfrm" ->
                                                    updateEnaredfrmParameter(extenderData, parameter, mfd.getName(), mfd.isRedundant(), isConfigModeEnabled);
                                            }
                                        }
                                        else {
                                            // Shows, enables and fills the row only when the
                                            // parameter definition accepts this firmware name and
                                            // redundancy flag.
                                            if(ConfigUtilities.isParameterSupported(parameter.getValue(), mfd.getName(), mfd.isRedundant())) updateParameterProperty(parameter.getKey(), isConfigModeEnabled, extenderData);
                                        }                                 
                                    }
                                }
                            }    

                            // For HID CPU extenders the general title is shown for redundant
                            // firmware or when either firmware-string check in ConfigUtilities
                            // matches, while the release time row below depends only on
                            // redundancy.
                            if (extenderData.isHidCpuType()) {
                                final boolean isFraunhofer = ConfigUtilities.isFraunhofer(mfd.getFirmwareString());
                                final boolean isFraunhoferDisplayPort = ConfigUtilities.isFraunhoferDisplayPort490(mfd.getFirmwareString());
                                if (mfd.isRedundant() || isFraunhofer || isFraunhoferDisplayPort) {
                                    generalTitle.setVisible(true);

                                    // Release time is only shown for redundant firmware
                                    if (mfd.isRedundant()) {
                                        // Shown and filled here whatever the parameter loop
                                        // decided, so for redundant HID CPU firmware this block
                                        // sets the row's final state.
                                        form.setVisible("CpuData.ReleaseTime", true);
                                        form.setEnabled("CpuData.ReleaseTime", isConfigModeEnabled);
                                        // A negative stored release time is shown as 2. Example:
                                        // getReleaseTime returning -1 puts 2 in the spinner, while
                                        // 5 stays 5.
                                        if (extenderData.getConfigData().getCpuData().getReleaseTime() < 0) {
                                            form.update("CpuData.ReleaseTime", 2);
                                        } else {
                                            form.update("CpuData.ReleaseTime", extenderData.getConfigData().getCpuData().getReleaseTime());
                                        }
                                    }
                                }
                            }

                            // IP addresses are shown read-only
                            if (extenderData.isIpExtConType() && (!extenderData.getConfigData().getConsoleData().getSrcIp().isEmpty() || !extenderData.getConfigData().getConsoleData().getDstIp().isEmpty())) {
                                // Shown for IP console extenders when at least one address is
                                // non-empty; both rows stay disabled, so the addresses are display
                                // only. Example: an empty source and a set destination still show
                                // both rows.
                                ipSettingsTitle.setVisible(true);
                                form.setVisible("ConsoleData.SrcIp", true);
                                form.setEnabled("ConsoleData.SrcIp", false);
                                form.update("ConsoleData.SrcIp", extenderData.getConfigData().getConsoleData().getSrcIp());
                                form.setVisible("ConsoleData.DstIp", true);
                                form.setEnabled("ConsoleData.DstIp", false);
                                form.update("ConsoleData.DstIp", extenderData.getConfigData().getConsoleData().getDstIp());
                            }

                            // After a rebuild, infoPanel1 prompts for a transmit if local edits
                            // are pending and is cleared otherwise.
                            if (extenderData.getConfigData().isDataChanged()) {
                                infoPanel1.showTransmitInfo();
                            } else {
                                infoPanel1.reset();
                            }
                        }
                    } else {
                        // The status is not set, so the user is prompted to read the configuration
                        // from the device first.
                        infoPanel1.showReadInfo();
                    }
                } else {
                    // Unsupported or unknown support state: no rows and no read or transmit hint.
                    infoPanel1.reset();
                }
                // infoPanel2 shows a warning when supported, a not-supported message for
                // NOT_SUPPORTED, and a not-connected message for any other state.
                switch (configSupported) {
                    case SUPPORTED:
                        infoPanel2.showWarningInfo();
                        break;
                    case NOT_SUPPORTED:
                        infoPanel2.showNotSupportedInfo();
                        break;
                    default:
                        infoPanel2.showNotConnectedInfo();
                }
            } else {
                // Reached when the object reference holds no extender; only infoPanel1 is reset,
                // and infoPanel2 keeps its previous message.
                infoPanel1.reset();
            }
        }
    }
    
    /**
     * Shows the USB row only for USB-upgrade console or CPU extenders for which hasBxe is true;
     * support is checked against the add-on module's firmware name, combined with the redundancy
     * flag of the main module.
     */
    private void updateEnausbParameter(final ExtenderData extenderData, final Map.Entry<String, ConfigUtilities.JsonWrapper> parameter, final boolean isRedundant, final boolean isConfigModeEnabled) {
        if ((extenderData.isUsbUpgradeConType() || extenderData.isUsbUpgradeCpuType()) && ConfigUtilities.hasBxe(model, extenderData)) {
            final String addOnModuleName = ConfigUtilities.getUpgradeModuleFirmware(model, extenderData);
            // A null add-on module name means no add-on firmware was found, and the row stays
            // hidden.
            if (addOnModuleName != null && ConfigUtilities.isParameterSupported(parameter.getValue(), addOnModuleName, isRedundant)){
                usb20EmbeddedTitle.setVisible(true);
                updateParameterProperty(parameter.getKey(), isConfigModeEnabled, extenderData);
            }
        }
    }
    
    /**
     * Chooses between the two audio variants. SAMPLERATE_B shows the balanced audio title, the
     * Gain row and the full rate list; SAMPLERATE_D shows the digital audio title and a shortened
     * list. If both keys pass, whichever entry the loop handles later replaces the combo box model
     * set by the earlier one.
     */
    private void updateSamplerateParameter(final ExtenderData extenderData, final Map.Entry<String, ConfigUtilities.JsonWrapper> parameter, final boolean isRedundant, final boolean isConfigModeEnabled) {
        // Uses the same extender-type and level rules as the main firmware lookup in
        // updateComponent, so both return early for the same extenders.
        if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusTransparentFixPort()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    // Support is checked against the module entry fetched with argument 4 rather
                    // than the main entry; a BusyException is logged and leaves the rows hidden.
                    final String audioModuleName = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE).getName();
                    if (audioModuleName != null) {
                        // A fresh mutable copy of all rates on each call, so removing entries for
                        // the digital variant never affects a later balanced call.
                        final List<CpuData.SampleRate> sampleRate = new ArrayList<>(Arrays.asList(CpuData.SampleRate.values()));
                        // Gain is shown and filled only in the balanced variant; the sample rate
                        // row itself is shown by updateParameterProperty at the end of either
                        // branch.
                        if("SAMPLERATE_B".equals(parameter.getKey()) && ConfigUtilities.isParameterSupported(parameter.getValue(), audioModuleName, isRedundant)) {
                            balancedAudioTitle.setVisible(true);
                            form.setVisible("CpuData.Gain", true);
                            form.setEnabled("CpuData.Gain", isConfigModeEnabled);
                            form.update("CpuData.Gain", extenderData.getConfigData().getCpuData().getGain());
                            // The model is replaced before updateParameterProperty selects the
                            // stored rate, so the selection is made from the list just installed.
                            cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<>(
                                    sampleRate.toArray(CpuData.SampleRate[]::new)
                            ));
                            updateParameterProperty(parameter.getKey(), isConfigModeEnabled, extenderData);
                        } else if("SAMPLERATE_D".equals(parameter.getKey()) && ConfigUtilities.isParameterSupported(parameter.getValue(), audioModuleName, isRedundant)) {
                            digitalAudioTitle.setVisible(true);
                            // Drops the three highest rates for the digital variant. Example: the
                            // full list minus SRC88200, SRC176400 and SRC192000 leaves only the
                            // lower rates in the combo box.
                            sampleRate.remove(CpuData.SampleRate.SRC88200);
                            sampleRate.remove(CpuData.SampleRate.SRC176400);
                            sampleRate.remove(CpuData.SampleRate.SRC192000);
                            cpSampleRate.getComponent().setModel(new DefaultComboBoxModel<>(
                                    sampleRate.toArray(CpuData.SampleRate[]::new)
                            ));
                            updateParameterProperty(parameter.getKey(), isConfigModeEnabled, extenderData);
                        }          
                    }
                } catch (BusyException ex){
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        }
    }
    
    
     /**
      * Shows the Enaredfrm row when the main firmware supports it, and ties the dependent controls
      * to both the checkbox state and the extra firmware check. The result of that check is also
      * stored in ConsoleData, so the data model learns whether the feature is really usable.
      */
     private void updateEnaredfrmParameter(final ExtenderData extenderData, final Map.Entry<String, ConfigUtilities.JsonWrapper> parameter, final String firmwareName, final boolean isRedundant, final boolean isConfigModeEnabled) {
         if (ConfigUtilities.isParameterSupported(parameter.getValue(), firmwareName, isRedundant)){
             // Read before any form.update, because the update calls below can send change events
             // back through Updater.
             final boolean isEnaFrmActive = extenderData.getConfigData().getConsoleData().isEnaRedFrm();
             // The extra check looks at two more firmware entries; see validateMsdAndFpgaEnaredfrm
             // for the exact rule.
             final boolean isMsdAndFpgaEnaredfrmValid = validateMsdAndFpgaEnaredfrm(getModel(), extenderData);
             panelEnaredfrm.setVisible(true);
             form.setVisible("ConsoleData.Enaredfrm", true);
             // The checkbox, found by its component name, follows config mode alone. Width,
             // duration and color need config mode, an active checkbox and a passing firmware
             // check, and are hidden entirely when that check fails.
             for (var component : panelEnaredfrm.getComponents()) {
                 if ("ConsoleData.Enaredfrm".equals(component.getName())) {
                     component.setEnabled(isConfigModeEnabled);
                 } else {
                     component.setEnabled(isConfigModeEnabled && isEnaFrmActive && isMsdAndFpgaEnaredfrmValid);
                     component.setVisible(isMsdAndFpgaEnaredfrmValid);
                 }
             }
             form.update("ConsoleData.Enaredfrm", isEnaFrmActive);
             // When the feature is off, the controls show defaults instead of stored values: width
             // 3, duration 0 and ConsoleData.ENAREDFRM_COLOR_DEFAULT_VALUE. Example: stored width
             // 5 with the checkbox off shows 3.
             form.update("ConsoleData.Enaredfrm.Width", isEnaFrmActive ? extenderData.getConfigData().getConsoleData().getEnaRedFrmWidth() : 3);
             form.update("ConsoleData.Enaredfrm.Duration", isEnaFrmActive ? extenderData.getConfigData().getConsoleData().getEnaRedFrmDuration() : 0);
             form.update("ConsoleData.Enaredfrm.Color", isEnaFrmActive ? extenderData.getConfigData().getConsoleData().getEnaRedFrmColor() : ConsoleData.ENAREDFRM_COLOR_DEFAULT_VALUE);
             // Written on every call where the parameter is supported, so the flag always reflects
             // the latest firmware check.
             extenderData.getConfigData().getConsoleData().setEnaRedFrmSupportedFromMsdAndFpga(isMsdAndFpgaEnaredfrmValid);
         }
     }

    
    /**
     * Common show-enable-fill step for one parameter; it turns the map key into the form key and
     * lets getSupportedParameterPropertyValue pick both the value and the section title to show.
     */
    private void updateParameterProperty(final String parameterKey, final boolean isConfigModeEnabled, final ExtenderData extenderData){
        // The object's value is the form key, so a map entry whose value is not a String would
        // fail this cast.
        final String supportedParameterProperty = (String)ConfigUtilities.getSupportedParameterObject(parameterKey).getValue();
        form.setVisible(supportedParameterProperty, true);
        form.setEnabled(supportedParameterProperty, isConfigModeEnabled);
        form.update(supportedParameterProperty, getSupportedParameterPropertyValue(supportedParameterProperty, extenderData));
    }
    
    /**
     * Returns the stored value for a form key and, as a side effect, makes the titled separator of
     * that key's section visible. Unknown keys return false without showing any title, and the
     * sample rate and gain keys show no title here because updateSamplerateParameter shows the
     * audio titles.
     */
    private Object getSupportedParameterPropertyValue(final String supportedParameterProperty, final ExtenderData extenderData){
        switch(supportedParameterProperty){
            case "ConfigData.EnaSync" ->{
                generalTitle.setVisible(true);
                return extenderData.getConfigData().isEnaSync();
            }
                
            case "CpuData.EnaLola" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isEnaLola();
            }                   
                
            case "CpuData.Enahpdet" -> {
                ddcManagementTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isEnahpdet();
            }
                
            case "CpuData.Lockedid" -> {
                ddcManagementTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isLockedid();
            }
                
            case "CpuData.WrEdid2" -> {
                ddcManagementTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isWriteEdid2();
            }
                
            case "CpuData.Kbdcon" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isKbdcon();
            }
                
            case "CpuData.Moucon" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isMoucon();
            }
                
            case "CpuData.ReleaseTime" -> {
                generalTitle.setVisible(true);
                // A negative stored release time is reported as 2, the same default used in
                // updateComponent.
                if (extenderData.getConfigData().getCpuData().getReleaseTime() < 0) {
                    return 2;
                } else {
                    return extenderData.getConfigData().getCpuData().getReleaseTime();
                }
            }
                
            case "ConsoleData.Display2" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isDisplay2();
            }
                
            case "ConsoleData.Centermode" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isCentermode();
            }
                
            case "ConsoleData.1080p50Hz" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isR1080p50Hz();
            }
                
            case "ConsoleData.Disextosd" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isDisextosd();
            }
                
            case "ConsoleData.Enaframe" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isEnaframe();
            }
                
            case "ConsoleData.Enaholdpic" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isEnaholdpic();
            }
                
            case "ConsoleData.Enalostmr" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isEnalostmr();
            }
                
            case "ConsoleData.Enaddctx" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isEnaddctx();
            }
                
            case "ConsoleData.Enaaudio" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isEnaaudio();
            }
                
            case "ConsoleData.Disred" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isDisred();
            }
                
            case "ConfigData.ParamX" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().isParamX();
            }
                
            case "ConfigData.ParamY" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().isParamY();
            }
                
            case "ConfigData.Enausb11" -> {
                usb20EmbeddedTitle.setVisible(true);
                return  extenderData.getConfigData().isEnausb11();
            }
            
            case "CpuData.Compression" -> {
                compressionTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().getCompression();
            }
                
            case "CpuData.Enadither" -> {
                compressionTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isEnadither();
            }
                
            case "ConsoleData.Enahdmi" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isEnaHdmi();
            }
                
            case "ConsoleData.Enadvi" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isEnaDvi();
            }
                
            case "ConfigData.Privatemode" -> {
                localSwitchtingTitle.setVisible(true);
                return extenderData.getConfigData().isPrivatemode();
            }
                
            // No title is set here; the balanced or digital audio title was already shown by
            // updateSamplerateParameter before this is reached.
            case "CpuData.SampleRate" -> {
                return extenderData.getConfigData().getCpuData().getSampleRate();
            }
                
            case "CpuData.Gain" -> {
                return extenderData.getConfigData().getCpuData().getGain();
            }
                
            case "CpuData.EnaFilter" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isEnaFilter();
            }
                
            case "CpuData.EnaDp11" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isEnaDp11();
            }
                
            case "ConfigData.Blankscr" -> {
                localSwitchtingTitle.setVisible(true);
                return extenderData.getConfigData().isBlankscr();
            }
                
            // Frame rate follows the same pattern with a different default. Example: -1 is shown
            // as 0, while 30 stays 30.
            case "ConsoleData.Framerate" -> {
                outputTitle.setVisible(true);
                if (extenderData.getConfigData().getConsoleData().getFramerate() < 0) {
                    return 0;
                } else {
                    return extenderData.getConfigData().getConsoleData().getFramerate();
                }
            }
                
            case "ConsoleData.ParamA" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isParamA();
            }
                
            case "ConsoleData.ParamE" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isParamE();
            }
                
            case "ConsoleData.ParamP" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isParamP();
            }
                
            case "CpuData.ParamS" -> {
                generalTitle.setVisible(true);
                return extenderData.getConfigData().getCpuData().isParamS();
            }
                
            case "ConsoleData.ParamV" -> {
                outputTitle.setVisible(true);
                return extenderData.getConfigData().getConsoleData().isParamV();
            }
                
            // Returning false puts an unchecked state into any row whose key is not listed above.
            default -> {
                return false;
            }
        }
    }    
     
    /**
     * True only for a redundant console extender that is not a transparent fix port, has known
     * levels, and passes both firmware date checks; every other case returns false, which hides
     * the dependent Enaredfrm controls.
     */
    private boolean validateMsdAndFpgaEnaredfrm(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        if (extenderData != null && extenderData.isConType() && !extenderData.isStatusTransparentFixPort() && extenderData.isStatusRedundant()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                // The first check runs first and the second runs only if it passed, so a failing
                // first check skips the second firmware lookup.
                return checkMsdSupportEnaredfrm(model, level1, level2) && checkFpgaSupportEnaredfrm(model, level1, level2);
            }
        }
        return false;
    }
    
     /**
      * Fetches the module entry with argument 1 and applies the date rule below; a BusyException
      * is logged as an error and counts as not supported.
      */
     private boolean checkFpgaSupportEnaredfrm(final TeraSwitchDataModel model, final int level1, final int level2) {
        try {
            final ModuleFirmwareData mfdFpga = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
            if (!checkFpgaSupportEnaredfrm(mfdFpga)) return false;
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return false;
        }
        return true;
     }

    /**
     * Requires a non-blank name and a date. A name missing from FPGA_ENAREDFRAME_SUPPORTDATE_MAP
     * passes; a listed name passes only if the map's date is strictly before the firmware date, so
     * a firmware dated exactly on the map date fails.
     */
    private boolean checkFpgaSupportEnaredfrm(final ModuleFirmwareData mfdFpga) {
        return validateString(mfdFpga.getName()) && mfdFpga.getDate() != null && (!ReadableFirmwareData.FPGA_ENAREDFRAME_SUPPORTDATE_MAP.containsKey(mfdFpga.getName()) || ReadableFirmwareData.FPGA_ENAREDFRAME_SUPPORTDATE_MAP.get(mfdFpga.getName()).isBefore(mfdFpga.getDate()));
    }

    /**
     * Fetches the module entry with argument 3 and, unlike the other check, requires its name to
     * be listed in MSD_ENAREDFRAME_SUPPORTDATE_MAP; an unlisted name, a blank name, a missing date
     * or a date not strictly after the mapped one all return false.
     */
    private boolean checkMsdSupportEnaredfrm(final TeraSwitchDataModel model, final int level1, final int level2) {
        try {
            final ModuleFirmwareData mfdMsd = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
            if (!validateString(mfdMsd.getName()) || mfdMsd.getDate() == null || !ReadableFirmwareData.MSD_ENAREDFRAME_SUPPORTDATE_MAP.containsKey(mfdMsd.getName()) || !ReadableFirmwareData.MSD_ENAREDFRAME_SUPPORTDATE_MAP.get(mfdMsd.getName()).isBefore(mfdMsd.getDate())) return false;
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return false;
        }
        return true;
    }

    /**
     * Treats null, empty and whitespace-only names alike as missing.
     */
    private boolean validateString(final String string) {
        return string != null && !string.trim().isEmpty();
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
     * Writes user edits from the form into the extender's ConfigData. Each event is handled on the
     * request processor thread: events from any other thread are posted there, and events already
     * on it run inline.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events carrying this name only report that an input was modified and carry no new
            // value to store, so they are ignored.
            if ("InputComponent.modified".equals(evt.getPropertyName())) return;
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
         * Does nothing without a selected extender. Otherwise it tags the write with the
         * UI-local-changes threshold, applies exactly one setter chosen by property name, restores
         * the previous threshold and calls reevaluate.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final ConfigData configData = objectReference.getObject().getConfigData();
                // Saved so that the exact previous threshold is put back after the write, whatever
                // it was.
                final Threshold oldThreshold = configData.getThreshold();
                // The threshold is set on ConfigData and on only one sub-object: CpuData when
                // present, otherwise ConsoleData.
                configData.setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);

                if (configData.getCpuData() != null) configData.getCpuData().setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                else if (configData.getConsoleData() != null) configData.getConsoleData().setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                // Checkbox values are read with Boolean.TRUE.equals, so a null or non-Boolean
                // value stores false.
                if ("ConfigData.Blankscr".equals(evt.getPropertyName())) configData.setBlankscr(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConfigData.Privatemode".equals(evt.getPropertyName())) configData.setPrivatemode(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConfigData.Enausb11".equals(evt.getPropertyName())) configData.setEnausb11(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConfigData.EnaSync".equals(evt.getPropertyName())) configData.setEnaSync(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.EnaDp11".equals(evt.getPropertyName())) configData.getCpuData().setEnaDp11(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.EnaLola".equals(evt.getPropertyName())) configData.getCpuData().setEnaLola(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.EnaFilter".equals(evt.getPropertyName())) configData.getCpuData().setEnaFilter(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.Kbdcon".equals(evt.getPropertyName())) configData.getCpuData().setKbdcon(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.Moucon".equals(evt.getPropertyName())) configData.getCpuData().setMoucon(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.ReleaseTime".equals(evt.getPropertyName())) configData.getCpuData().setReleaseTime((Integer) Integer.class.cast(evt.getNewValue()));
                else if ("ConsoleData.Display2".equals(evt.getPropertyName())) configData.getConsoleData().setDisplay2(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.1080p50Hz".equals(evt.getPropertyName())) configData.getConsoleData().setR1080p50Hz(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Disextosd".equals(evt.getPropertyName())) configData.getConsoleData().setDisextosd(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Enaframe".equals(evt.getPropertyName())) configData.getConsoleData().setEnaframe(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Enaholdpic".equals(evt.getPropertyName())) configData.getConsoleData().setEnaholdpic(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Enalostmr".equals(evt.getPropertyName())) configData.getConsoleData().setEnalostmr(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Enaddctx".equals(evt.getPropertyName())) configData.getConsoleData().setEnaddctx(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Enadvi".equals(evt.getPropertyName())) {
                    // DVI and HDMI exclude each other: turning one on clears the other, while
                    // turning one off leaves the other unchanged. Example: with HDMI on, checking
                    // DVI stores DVI true and HDMI false.
                    final boolean enaDvi = Boolean.TRUE.equals(evt.getNewValue());
                    configData.getConsoleData().setEnaDvi(enaDvi);
                    if (enaDvi)
                        configData.getConsoleData().setEnaHdmi(false);
                }
                else if ("ConsoleData.Enahdmi".equals(evt.getPropertyName())) {
                    final boolean enaHdmi = Boolean.TRUE.equals(evt.getNewValue());
                    configData.getConsoleData().setEnaHdmi(enaHdmi);
                    if (enaHdmi)
                        configData.getConsoleData().setEnaDvi(false);
                }
                else if ("ConsoleData.Centermode".equals(evt.getPropertyName())) configData.getConsoleData().setCentermode(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.ParamS".equals(evt.getPropertyName())) configData.getCpuData().setParamS(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.ParamA".equals(evt.getPropertyName())) configData.getConsoleData().setParamA(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.ParamE".equals(evt.getPropertyName())) configData.getConsoleData().setParamE(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.ParamP".equals(evt.getPropertyName())) configData.getConsoleData().setParamP(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.ParamV".equals(evt.getPropertyName())) configData.getConsoleData().setParamV(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConfigData.ParamX".equals(evt.getPropertyName())) {
                    // ParamX and ParamY follow the same exclusive rule as DVI and HDMI; the check
                    // reads back the stored value rather than the event value.
                    configData.setParamX(Boolean.TRUE.equals(evt.getNewValue()));
                    if (configData.isParamX()) configData.setParamY(false);
                }
                else if ("ConfigData.ParamY".equals(evt.getPropertyName())) {
                    configData.setParamY(Boolean.TRUE.equals(evt.getNewValue()));
                    if (configData.isParamY()) configData.setParamX(false);
                }
                else if ("ConsoleData.Enaaudio".equals(evt.getPropertyName())) configData.getConsoleData().setEnaaudio(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Disred".equals(evt.getPropertyName())) configData.getConsoleData().setDisred(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("ConsoleData.Enaredfrm".equals(evt.getPropertyName())) {
                    // Toggling the checkbox enables or disables the width, duration and color
                    // controls directly from the new value, without consulting config mode or the
                    // firmware check used in updateEnaredfrmParameter.
                    configData.getConsoleData().setEnaRedFrm(Boolean.TRUE.equals(evt.getNewValue()));
                    for (var component : panelEnaredfrm.getComponents())
                        if (!"ConsoleData.Enaredfrm".equals(component.getName()))
                            component.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                }
                else if ("ConsoleData.Enaredfrm.Width".equals(evt.getPropertyName())) {
                    // Spinner values are cast to Integer; a value of any other type throws
                    // ClassCastException, and the threshold restore below is then skipped.
                    configData.getConsoleData().setEnaRedFrmWidth((Integer) Integer.class.cast(evt.getNewValue()));
                }
                else if ("ConsoleData.Enaredfrm.Duration".equals(evt.getPropertyName())) {
                    configData.getConsoleData().setEnaRedFrmDuration((Integer) Integer.class.cast(evt.getNewValue()));
                }
                else if ("ConsoleData.Enaredfrm.Color".equals(evt.getPropertyName())) {
                    // Enum selections are rebuilt from their text with valueOf; text that names no
                    // constant throws IllegalArgumentException, and a null value throws
                    // NullPointerException.
                    configData.getConsoleData().setEnaRedFrmColor(TeraConstants.FixColor.valueOf(evt.getNewValue().toString()));
                }
                else if ("ConsoleData.Framerate".equals(evt.getPropertyName())) configData.getConsoleData().setFramerate((Integer) Integer.class.cast(evt.getNewValue()));
                else if ("CpuData.Enahpdet".equals(evt.getPropertyName())) configData.getCpuData().setEnahpdet(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.Lockedid".equals(evt.getPropertyName())) configData.getCpuData().setLockedid(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.WrEdid2".equals(evt.getPropertyName())) configData.getCpuData().setWriteEdid2(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.Compression".equals(evt.getPropertyName())) configData.getCpuData().setCompression(CpuData.Compression.valueOf(evt.getNewValue().toString()));
                else if ("CpuData.Enadither".equals(evt.getPropertyName())) configData.getCpuData().setEnadither(Boolean.TRUE.equals(evt.getNewValue()));
                else if ("CpuData.SampleRate".equals(evt.getPropertyName())) configData.getCpuData().setSampleRate(CpuData.SampleRate.valueOf(evt.getNewValue().toString()));
                else if ("CpuData.Gain".equals(evt.getPropertyName())) configData.getCpuData().setGain((Integer) Integer.class.cast(evt.getNewValue()));
                // Restored in the same shape it was set: ConfigData always, and then CpuData if
                // present, otherwise ConsoleData.
                configData.setThreshold(oldThreshold);
                if (configData.getCpuData() != null) configData.getCpuData().setThreshold(oldThreshold);
                else if (configData.getConsoleData() != null) configData.getConsoleData().setThreshold(oldThreshold);
                // Runs after every handled edit, including property names that matched no branch.
                reevaluate();
            }
        }
    }

    /**
     * Returns every FixColor except NONE, in declaration order, so the color combo box cannot
     * select NONE.
     */
    private TeraConstants.FixColor[] getFixColorsWithoutNone() {
        final List<TeraConstants.FixColor> fixColors = new ArrayList<>(Arrays.asList(TeraConstants.FixColor.values()));
        fixColors.remove(TeraConstants.FixColor.NONE);
        return fixColors.toArray(TeraConstants.FixColor[]::new);
    }

    /**
     * Marks the extender's data as changed and shows the transmit hint when the comparison below
     * succeeds. It checks ConfigData first, then CpuData if present, otherwise ConsoleData, and it
     * only ever sets the flag; clearing it is left to other code.
     */
    private void reevaluate() {
        // Synchronized on the panel, so two edits handled at once cannot interleave their checks
        // and flag updates.
        synchronized (this) {
            boolean changed = false;

            // Cast and dereferenced without a null check; Updater only calls this after confirming
            // the object is present.
            final ConfigData configData = ((ExtenderData) getObjectReference().getObject()).getConfigData();
            if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                changed = true;
            } else if (configData.getCpuData() != null) {
                if (configData.getCpuData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))
                    changed = true;
            } else if (configData.getConsoleData() != null) {
                if (configData.getConsoleData().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES))
                    changed = true;
            }
            // When nothing matched, neither the data flag nor infoPanel1 is touched.
            if (changed) {
                configData.setDataChanged(true);
                infoPanel1.showTransmitInfo();
            }
        }
    }

}
