/*
 * Builds the system options form for on-screen display settings (transparency, source names,
 * active source frame and, on newer configs, the OSD cursor colour) and keeps it in step with the
 * config model in both directions. Model changes reach the form through property listeners, which
 * push values into it on the Swing event thread and switch dependent fields on when their main
 * checkbox is set. Form edits come back through propertyChange, are moved onto the
 * request-processor thread, and are written into OsdData or DisplayData by update. update stamps
 * each write with a UI-local threshold and commits it unless online config mode is on. updateImpl
 * sets the enabled state of every field and reloads all values from the model.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.BasicColor;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.DisplayData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OsdData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.SystemButtonPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class JPanelDisplayOptions extends AbstractConfigPanel implements PropertyChangeListener {

    public static final String NAME  = "SYSTEM_DISPLAY_OPTIONS";
    private static final String HELP_ID = "13";
    
    /**
     * Shared by every listener and by the button panel; all form fields are addressed by the same
     * property-key strings used in the model listeners and in update.
     */
    private DefaultFormPanel form;
    private SystemButtonPanel<NetworkData> buttonPanel;

    public JPanelDisplayOptions(final LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelDisplayOptions_Title(), lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // The form is created before the superclass initialisation runs, so anything reached from
        // there that uses the form, such as createButtonPanel passing it to the button panel, does
        // not get null.
        form = new DefaultFormPanel();
        form.setHelpID(HELP_ID);
        super.initComponent();

        // One listener covers all eight keys and copies each new model value into the matching
        // form field. form is a Swing component, so the copy runs directly on the event thread and
        // is otherwise queued with invokeLater.
        getModel().addPropertyChangeListener(Arrays.asList(
                "OsdData.Status.OsdTransparency.Enabled",
                "OsdData.OsdTransparency.Intensity",
                "OsdData.Status.SourceNames.Enabled",
                "OsdData.SourceNames.Timeout",
                "OsdData.SourceNames.Color",
                "OsdData.Status.ActiveSourceFrame.Enabled",
                "OsdData.ActiveSourceFrame.Color",
                "DisplayData.OsdCursorColor"
        ), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (SwingUtilities.isEventDispatchThread()) {
                    form.update(evt.getPropertyName(), evt.getNewValue());
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            form.update(evt.getPropertyName(), evt.getNewValue());
                        }
                    });
                }
            }
        });

        // Aktiviere die internen Settings des Property, jedoch nur,
        // wenn der Hauptschalter angeschaltet wurde.
        getModel().addPropertyChangeListener("OsdData.Status.OsdTransparency.Enabled", pce -> {
            // Dependent fields are only switched on here when the model is not a SwitchDataModel,
            // or when it is one and online config mode is on. A field is enabled if either the
            // stored flag or the event's new value is TRUE. For example, ticking the checkbox
            // sends TRUE, which enables Intensity even before the model flag reads true.
            boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                boolean isTransparency = getModel().getConfigData().getSystemConfigData().getOsdData().isOsdTransparencyEnabled();
                form.setEnabled("OsdData.OsdTransparency.Intensity", (isTransparency || Boolean.TRUE.equals(pce.getNewValue())));
            }
        });

        getModel().addPropertyChangeListener("OsdData.Status.SourceNames.Enabled", pce -> {
            boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                boolean isSourceNameEnabled = getModel().getConfigData().getSystemConfigData().getOsdData().isSourceNamesEnabled();
                // Timeout and Color both depend on the same source-names flag and get the same
                // enabled value.
                form.setEnabled("OsdData.SourceNames.Timeout", (isSourceNameEnabled || Boolean.TRUE.equals(pce.getNewValue())));
                form.setEnabled("OsdData.SourceNames.Color", (isSourceNameEnabled || Boolean.TRUE.equals(pce.getNewValue())));
            }
        });

        getModel().addPropertyChangeListener("OsdData.Status.ActiveSourceFrame.Enabled", pce -> {
            boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                boolean isActiveSourceFrameEnabled = getModel().getConfigData().getSystemConfigData().getOsdData().isActiveSourceFrameEnabled();
                form.setEnabled("OsdData.ActiveSourceFrame.Color", (isActiveSourceFrameEnabled || Boolean.TRUE.equals(pce.getNewValue())));
            }
        });

        form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelDisplayOptions_Group1(), false));
        form.addComponent(ComponentFactory.createCkbComponent(getOsdDataBundle(), "OsdData.Status.OsdTransparency.Enabled"));
        form.addComponent(ComponentFactory.createSpinnerComponent(getOsdDataBundle(), "OsdData.OsdTransparency.Intensity", 50, 0, 100, 1, -1, 80));

        form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelDisplayOptions_Group2(), false));
        form.addComponent(ComponentFactory.createCkbComponent(getOsdDataBundle(), "OsdData.Status.SourceNames.Enabled"));
        form.addComponent(ComponentFactory.createSpinnerComponent(getOsdDataBundle(), "OsdData.SourceNames.Timeout", 10, 0, 30, 1, -1, 80));

        ComponentPanel<ComboBox<BasicColor>> cpcSourceNameColor;
        // The combo box is filled with every BasicColor constant, and a custom renderer shows each
        // name over a swatch of its colour. The same setup is repeated for the frame colour and
        // cursor colour boxes.
        form.addComponent(cpcSourceNameColor = ComponentFactory.createComboBoxComponent(getOsdDataBundle(), "OsdData.SourceNames.Color", -1, 160));
        cpcSourceNameColor.getComponent().setEnabled(true);
        cpcSourceNameColor.getComponent().setModel(new DefaultComboBoxModel<>(BasicColor.values()));
        ComboBoxRenderer sourceNameColorRenderer = new ComboBoxRenderer(cpcSourceNameColor.getComponent());
        cpcSourceNameColor.getComponent().setRenderer(sourceNameColorRenderer);

        form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelDisplayOptions_Group3(), false));
        form.addComponent(ComponentFactory.createCkbComponent(getOsdDataBundle(), "OsdData.Status.ActiveSourceFrame.Enabled"));

        ComponentPanel<ComboBox<BasicColor>> cpcFrameColor;
        form.addComponent(cpcFrameColor = ComponentFactory.createComboBoxComponent(getOsdDataBundle(), "OsdData.ActiveSourceFrame.Color", -1, 160));
        cpcFrameColor.getComponent().setEnabled(true);
        cpcFrameColor.getComponent().setModel(new DefaultComboBoxModel<>(BasicColor.values()));
        ComboBoxRenderer frameColorRenderer = new ComboBoxRenderer(cpcFrameColor.getComponent());
        cpcFrameColor.getComponent().setRenderer(frameColorRenderer);

        // The cursor colour group is only added when the config version is at least V0106.
        // updateImpl still addresses "DisplayData.OsdCursorColor" whether or not the field exists.
        if (getModel().getConfigMetaData().getVersion() >= Version.V0106) {
            form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelDisplayOptions_Group4(), false));
            ComponentPanel<ComboBox<BasicColor>> cpcOsdCursorColor;
            form.addComponent(cpcOsdCursorColor = ComponentFactory.createComboBoxComponent(getOsdDataBundle(), "DisplayData.OsdCursorColor", -1, 160));
            cpcOsdCursorColor.getComponent().setEnabled(true);
            cpcOsdCursorColor.getComponent().setModel(new DefaultComboBoxModel<>(BasicColor.values()));
            ComboBoxRenderer osdCursorColorRenderer = new ComboBoxRenderer(cpcOsdCursorColor.getComponent());
            cpcOsdCursorColor.getComponent().setRenderer(osdCursorColorRenderer);
        }

        // Edits made in the form are sent to this panel's propertyChange, which writes them back
        // into the model.
        form.addDataChangeListener(this);

        setContentContainer(new DefaultScrollPane(form));

        // Fills the new form with the current model values and enabled states.
        updateImpl();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
    }

    /**
     * A new SaveResourceBundle wrapper over the OsdData bundle is built on each call; all labels
     * in the form come from it.
     */
    private ResourceBundle getOsdDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(OsdData.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateImpl() {
        // updateImpl can run before initComponent has created the form, or without a model; in
        // either case it does nothing.
        if (getModel() == null || form == null) {
            return;
        }

        boolean isOsdTransparencyEnabled = getModel().getConfigData().getSystemConfigData().getOsdData().isOsdTransparencyEnabled();
        boolean isSourceNamesEnabled = getModel().getConfigData().getSystemConfigData().getOsdData().isSourceNamesEnabled();
        boolean isActiveSourceFrameEnabled = getModel().getConfigData().getSystemConfigData().getOsdData().isActiveSourceFrameEnabled();
        // For a SwitchDataModel, every field is locked unless online config mode is on. Dependent
        // fields also need their main flag: with config mode on and source names off, Timeout and
        // Color stay disabled. For other models the enabled state is left as it is here.
        if (getModel() instanceof SwitchDataModel) {
            boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();

            form.setEnabled("OsdData.Status.OsdTransparency.Enabled", isConfigModeEnabled);
            form.setEnabled("OsdData.OsdTransparency.Intensity", isOsdTransparencyEnabled && isConfigModeEnabled);

            form.setEnabled("OsdData.Status.SourceNames.Enabled", isConfigModeEnabled);
            form.setEnabled("OsdData.SourceNames.Timeout", isSourceNamesEnabled &&  isConfigModeEnabled);
            form.setEnabled("OsdData.SourceNames.Color", isSourceNamesEnabled &&  isConfigModeEnabled);

            form.setEnabled("OsdData.Status.ActiveSourceFrame.Enabled", isConfigModeEnabled);
            form.setEnabled("OsdData.ActiveSourceFrame.Color", isActiveSourceFrameEnabled && isConfigModeEnabled);

            form.setEnabled("DisplayData.OsdCursorColor", isConfigModeEnabled);
        }

        OsdData osdData = getModel().getConfigData().getSystemConfigData().getOsdData();
        DisplayData displayData = getModel().getConfigData().getSystemConfigData().getDisplayData();

        // Reloads every field from the model, so the form shows stored values rather than any
        // pending edits.
        form.update("OsdData.Status.OsdTransparency.Enabled", osdData.isOsdTransparencyEnabled());
        form.update("OsdData.OsdTransparency.Intensity", osdData.getOsdTransparencyIntensity());

        form.update("OsdData.Status.SourceNames.Enabled", osdData.isSourceNamesEnabled());
        form.update("OsdData.SourceNames.Timeout", osdData.getSourceNamesTimeout());
        form.update("OsdData.SourceNames.Color", osdData.getSourceNamesColor());

        form.update("OsdData.Status.ActiveSourceFrame.Enabled", osdData.isActiveSourceFrameEnabled());
        form.update("OsdData.ActiveSourceFrame.Color", osdData.getActiveSourceFrameColor());

        form.update("DisplayData.OsdCursorColor", displayData.getOsdCursorColor());
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Form events are ignored while the panel is not on screen.
        if (!isShowing()) {
            return;
        }

        // Model writes run on the multiviewer request-processor thread. When the event arrives on
        // another thread (such as the event thread), it is posted there and runs later, not before
        // propertyChange returns.
        if (!MultiviewerRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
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
     * Writes one changed form value into OsdData or DisplayData. Both thresholds are raised to the
     * UI-local level for the write and restored afterwards. When a known key matched and online
     * config mode is off, both containers are committed at that level. Unknown keys change nothing
     * and commit nothing.
     */
    private void update(PropertyChangeEvent evt) {
        OsdData osdData = getModel().getConfigData().getSystemConfigData().getOsdData();
        DisplayData displayData = getModel().getConfigData().getSystemConfigData().getDisplayData();
        String name = evt.getPropertyName();
        boolean commit = false;
        // This is false for any model that is not a SwitchDataModel, so edits to such models are
        // always committed.
        boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();

        // The old thresholds are saved so they can be put back after the setters. The setters
        // below then run under THRESHOLD_UI_LOCAL_CHANGES.
        Threshold oldThreshold = osdData.getThreshold();
        osdData.setThreshold(OsdData.THRESHOLD_UI_LOCAL_CHANGES);

        Threshold oldDisplayDataThreshold = displayData.getThreshold();
        displayData.setThreshold(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);

        if ("OsdData.Status.OsdTransparency.Enabled".equals(name)) {
            osdData.setOsdTransparencyEnabled(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("OsdData.OsdTransparency.Intensity".equals(name)) {
            // The spinner value arrives as an object and is read through its text. An empty string
            // leaves the stored value unchanged but still commits. Text that is not an integer
            // makes Integer.valueOf throw NumberFormatException before the thresholds are
            // restored.
            String  value = evt.getNewValue().toString();

            if (!value.isEmpty()) {
                osdData.setOsdTransparencyIntensity(Integer.valueOf(value));
            }
            commit = true;
        } else if ("OsdData.Status.SourceNames.Enabled".equals(name)) {
            osdData.setSourceNamesEnabled(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("OsdData.SourceNames.Timeout".equals(name)) {
            String  value = evt.getNewValue().toString();

            if (!value.isEmpty()) {
                osdData.setSourceNamesTimeout(Integer.valueOf(value));
            }
            commit = true;
        } else if ("OsdData.SourceNames.Color".equals(name)) {
            // The new value must be a BasicColor or null; Class.cast passes null through and
            // throws ClassCastException for any other type.
            osdData.setSourceNamesColor(BasicColor.class.cast(evt.getNewValue()));
            commit = true;
       } else if ("OsdData.Status.ActiveSourceFrame.Enabled".equals(name)) {
            osdData.setActiveSourceFrameEnabled(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("OsdData.ActiveSourceFrame.Color".equals(name)) {
            osdData.setActiveSourceFrameColor(BasicColor.class.cast(evt.getNewValue()));
            commit = true;
        } else if ("DisplayData.OsdCursorColor".equals(name)) {
            displayData.setOsdCursorColor(BasicColor.class.cast(evt.getNewValue()));
            commit = true;
        }

        // Thresholds are restored before the commit, so later writes from other sources are not
        // marked as UI-local.
        osdData.setThreshold(oldThreshold);
        displayData.setThreshold(oldDisplayDataThreshold);
        // Both containers are committed together, even when only one of them changed. In online
        // config mode the change is left at the UI-local threshold without a commit.
        if (commit &&  !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().getOsdData().commit(OsdData.THRESHOLD_UI_LOCAL_CHANGES);
            getModel().getConfigData().getSystemConfigData().getDisplayData().commit(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected SystemButtonPanel createButtonPanel() {
        // A button panel is only made for a MultiviewerSwitchDataModel; for other models this
        // returns null. The panel is typed on network data preset 1 of the system config and gets
        // the form for its cancel action.
        if(getModel() instanceof MultiviewerSwitchDataModel) {
            SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            buttonPanel = new SystemButtonPanel<>(systemConfigData, systemConfigData.getNetworkDataPreset1(), getLookupModifiable(), form);
            buttonPanel.addApplyButtonActionListener(new AbstractConfigPanel.ApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new AbstractConfigPanel.CancelActionListener(getLookupModifiable(), form));
            return buttonPanel;
        }
        return null;
    }

    /**
     * Renderer to add a Color-Rectangle which is visible behind the item-color-name in a
     * drop-down-box from ComboBox-list.
     */
    private static final class ComboBoxRenderer extends DefaultListCellRenderer {

        /**
         * The combo box that owns this renderer; its full size, not the cell size, sets the area
         * filled with the swatch colour.
         */
        private final JComponent component;
        /**
         * Set on each render call and read in paintComponent. The renderer is reused for every
         * cell, so it always holds the colour of the cell painted last.
         */
        private Color bgColor;

        ComboBoxRenderer(JComponent component) {
            this.component = component;
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // This will return label
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            BasicColor fixColor = (BasicColor) value;
            // The default text is replaced by the BasicColor name.
            label.setText(fixColor.getName());

            // light colors get dark text, all others white text
            int colorIndex = fixColor.ordinal();
            // The text colour depends on the enum ordinal, so reordering BasicColor changes which
            // entries get dark text. The label returned by the superclass is this renderer, so
            // setting the foreground on this affects the label.
            if (colorIndex != 0 && colorIndex != 1 && colorIndex != 3 && colorIndex != 5) {
                this.setForeground(Color.WHITE);
            } else {
                this.setForeground(Color.DARK_GRAY);
            }

            // A negative RGB code means the entry has no swatch. The background is then null, and
            // paintComponent fills nothing.
            this.bgColor = fixColor.getRGBCode() >= 0 ? fixColor.getColor() : null;
            label.setBackground(this.bgColor);

            return label;
        }

        @Override
        protected void paintComponent(final Graphics g) {
            if (this.bgColor != null) {
                g.setColor(this.bgColor);
                g.fillRect(0, 0, component.getSize().width, component.getSize().height);
            }
            // The swatch is filled first so the superclass paints the text on top of it.
            super.paintComponent(g);
        }

    }

}
