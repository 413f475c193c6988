/*
 * Shows every preset of a LayoutData as a tab in an inner tabbed pane, and rebuilds those tabs
 * from the model whenever the panel is shown or updateComponent is called. The inner pane passes
 * data through the shared currentPresetData field. addNewTab stores an existing preset before
 * delegating, so addNewTabImpl and createTabPanel, when invoked, work on that preset.
 * addDefaultNewTab clears the field, so addNewTabImpl creates and registers a new preset instead.
 * Each model change made from a tab runs under THRESHOLD_UI_LOCAL_CHANGES, and the previous
 * threshold is put back afterwards. removeNotify drops all references, after which updateComponent
 * does nothing.
 */
package de.welberen.draco.tera.control.web.presets;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.ExtendedTabbedPane;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.PresetData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PresetsPanel extends JPanel implements ObjectView<LayoutData> {

    private ObjectReference<LayoutData> objectReference;
    private LookupModifiable lookupModifiable;
    private boolean forceDisabled = false;
    private PresetsPanel.PresetTabbedPane presetsTabbedPane;

    public PresetsPanel(LookupModifiable lookupModifiable, ObjectReference<LayoutData> objectReference) {
        super(new BorderLayout());
        this.lookupModifiable = lookupModifiable;
        this.objectReference = objectReference;
        presetsTabbedPane = new PresetTabbedPane();
        // Starts with no tab selected; updateComponent later restores a selection only if one
        // existed before the rebuild.
        presetsTabbedPane.setSelectedIndex(-1);
        add(presetsTabbedPane, BorderLayout.CENTER);
        // Refreshes the tabs each time the panel becomes visible, so presets changed elsewhere
        // show up without an explicit update call.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateComponent();
            }
        });
    }

    /**
     * Releases the model, lookup and tab pane once the panel leaves its parent; updateComponent
     * then skips its work because presetsTabbedPane is null, and getObjectReference returns null.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        objectReference = null;
        lookupModifiable = null;
        presetsTabbedPane = null;
    }

    /**
     * @return the lookupModifiable
     */
    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    @Override
    public ObjectReference<LayoutData> getObjectReference() {
        return objectReference;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void updateComponent() {
        if (presetsTabbedPane != null) {
            int selectedIndex = presetsTabbedPane.getSelectedIndex();
            // Marks the pane as refreshing for the whole removeAll and re-add sequence; the flag
            // is cleared at the end of the block.
            presetsTabbedPane.setRefreshInProgress(true);
            presetsTabbedPane.removeAll();

            if (getObjectReference().getObject() != null) {
                for (PresetData presetData : getObjectReference().getObject().getPresetDatas()) {
                    presetsTabbedPane.addNewTab(presetData);
                }

                //refresh all displayed PresetTabPanels
                for (Component comp : presetsTabbedPane.getComponents()) {
                    if (comp instanceof PresetTabPanel) {
                        PresetTabPanel.class.cast(comp).reload();
                    }
                }
            }
            // A null LayoutData clears the selection; an empty preset list or no prior selection
            // leaves whatever selection the re-add produced.
            if (getObjectReference().getObject() == null) {
                presetsTabbedPane.setSelectedIndex(-1);
            } else if (!getObjectReference().getObject().getPresetDatas().isEmpty() && selectedIndex >= 0) {
                // An index past the end is pulled back: with 3 tabs and a remembered index of 5
                // (or 3), getTabCount() - 2 gives index 1.
                selectedIndex = selectedIndex >= presetsTabbedPane.getTabCount() ? presetsTabbedPane.getTabCount() - 2 : selectedIndex;
                presetsTabbedPane.setSelectedIndex(selectedIndex);
            }
            presetsTabbedPane.setRefreshInProgress(false);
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
     * Factory hook that subclasses may override to supply a different tab panel; it resolves the
     * LayoutData from the reference at the moment the call is made.
     */
    protected PresetTabPanel createPresetTabPanel(LookupModifiable lm, ObjectReference<LayoutData> objectReference, PresetData presetData) {
        return new PresetTabPanel(lm, objectReference.getObject(), presetData);
    }

    public final class PresetTabbedPane extends ExtendedTabbedPane {

        /**
         * Preset for the tab currently being created; null means the tab is new and addNewTabImpl
         * must create a preset for it.
         */
        private PresetData currentPresetData;

        public PresetTabbedPane() {
            super(Bundle.PresetsPanel_tab_default(), true, false, false);
            putClientProperty("ComponentUtility.Ignore", true);
        }

        @Override
        public boolean isConfigModeFeatureSupported() {
            return true;
        }

        @Override
        public boolean isAddNewTabEnabled() {
            // The add-tab action is allowed only when a ConfigModeFeature is present in the lookup
            // and reports itself enabled; with no such feature it is always disabled.
            ConfigModeFeature configModeFeature = PresetsPanel.this.getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
            if (configModeFeature != null) {
                return configModeFeature.isEnabled();
            }

            return false;
        }

        @Override
        public void addDefaultNewTab() {
            currentPresetData = null;
            super.addDefaultNewTab();
        }

        public void addNewTab(PresetData presetData) {
            currentPresetData = presetData;
            // Uses the preset's own name as the tab title.
            super.addNewTab(presetData.getName());
        }

        @Override
        public void addNewTabImpl(String tabName) {
            // Only new tabs create model data; tabs for existing presets skip this step, so a
            // preset is never added twice during a rebuild.
            if (currentPresetData == null) {
                currentPresetData = PresetsPanel.this.getObjectReference().getObject().createPresetData();
                currentPresetData.setName(tabName);

                // Switches to the local UI-changes threshold only while adding the preset, then
                // restores the caller's threshold.
                Threshold oldThreshold = PresetsPanel.this.getObjectReference().getObject().getThreshold();
                PresetsPanel.this.getObjectReference().getObject().setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                PresetsPanel.this.getObjectReference().getObject().addPresetData(currentPresetData);
                PresetsPanel.this.getObjectReference().getObject().setThreshold(oldThreshold);
            }
        }

        @Override
        public void removeTab(Component component) {
            // Only PresetTabPanel tabs are backed by a preset, so only they remove data from the
            // model; any other component is simply removed from the pane.
            if (component instanceof PresetTabPanel) {
                PresetTabPanel panel = ((PresetTabPanel) component);
                Threshold oldThreshold = PresetsPanel.this.getObjectReference().getObject().getThreshold();
                PresetsPanel.this.getObjectReference().getObject().setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                PresetsPanel.this.getObjectReference().getObject().removePresetData(panel.getPresetData());
                PresetsPanel.this.getObjectReference().getObject().setThreshold(oldThreshold);
            }
            super.removeTab(component);
        }

        @Override
        protected JComponent createTabPanel() {
            // Builds the tab content for whichever preset currentPresetData holds at the time of
            // this call.
            return PresetsPanel.this.createPresetTabPanel(PresetsPanel.this.getLookupModifiable(), PresetsPanel.this.getObjectReference(), currentPresetData);
        }

        @Override
        public void removeNotify() {
            super.removeNotify();
            // Drops the handoff reference once the pane is detached.
            currentPresetData = null;
        }
    }
}
