/*
 * Form for an extender's general OSD settings: H, V and C speed spinners, keyboard layout and
 * video mode, plus hot key and fast key from configuration version V0308 on. updateForm copies
 * values from the extender's general OSD data into the widgets and decides which ones are
 * editable. The Updater listener writes each widget edit back into that same DisplayData on the
 * Tera request-processor thread. Fields are addressed by resource keys such as
 * "DisplayData.H_Speed", the same keys the constructor hands to the base class.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

final class GeneralOsdDataFormPanel extends AbstractDefinitionFormPanel<ExtenderData> {

    /**
     * Read by removeNotify; after setRemovable(false) the base removal handling no longer runs.
     */
    private boolean removable = true;
    /**
     * Kept as a field because updateForm sets its unit text; it stays null below configuration
     * version V0308, which is why each use sits behind the same version check.
     */
    private ComponentPanel<ComboBox<TeraConstants.FastKey>> cpcFastKey;

    GeneralOsdDataFormPanel(final TeraConfigDataModel model,
            final ObjectReference<ExtenderData> objectReference,
            final LookupModifiable lm) {
        // The key list given to the base class names the properties this form deals with; each
        // widget built in initForm uses one of these keys.
        super(NbBundle.getBundle(DisplayData.class), model, objectReference, lm, new String[]{"ExtenderData.Status.Active", "DisplayData.C_Speed", "DisplayData.H_Speed", "DisplayData.V_Speed", "DisplayData.Keyboard", "DisplayData.VideoMode", "DisplayData.HotKey", "DisplayData.FastKey"});
        setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        ComponentPanel cp;

        // The initial values 4, 5 and 200 of the three speed spinners match the defaults
        // updateForm shows when no extender is set.
        addComponent(cp = ComponentFactory.createSpinnerComponent(getBundle(), "DisplayData.H_Speed", 4, 1, 9, 1, 190, 100));
        cp.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cp.setInfoVisible(false);
        cp.setToolTipEnabled(true);

        addComponent(cp = ComponentFactory.createSpinnerComponent(getBundle(), "DisplayData.V_Speed", 5, 1, 9, 1, 190, 100));
        cp.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cp.setInfoVisible(false);
        cp.setToolTipEnabled(true);

        addComponent(cp = ComponentFactory.createSpinnerComponent(getBundle(), "DisplayData.C_Speed", 200, 100, 800, 10, 190, 100));
        cp.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cp.setInfoVisible(false);
        cp.setToolTipEnabled(true);

        // Keyboards are listed alphabetically by name with case ignored, not in enum declaration
        // order.
        List<TeraConstants.Keyboard> keyboards = new ArrayList<>(Arrays.asList(TeraConstants.Keyboard.values()));
        Collections.sort(keyboards, new Comparator<TeraConstants.Keyboard>() {
            @Override
            public int compare(TeraConstants.Keyboard left, TeraConstants.Keyboard right) {
                return left.getName().compareToIgnoreCase(right.getName());
            }
        });
        TeraConstants.Keyboard[] items = keyboards.toArray(TeraConstants.Keyboard[]::new);

        ComponentPanel<ComboBox<TeraConstants.Keyboard>> cpcKeyboard;
        addComponent(cpcKeyboard = ComponentFactory.createComboBoxComponent(getBundle(), "DisplayData.Keyboard", items, 190, 170));
        cpcKeyboard.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpcKeyboard.setInfoVisible(false);
        cpcKeyboard.setToolTipEnabled(true);

        ComponentPanel<ComboBox<TeraConstants.VideoMode>> cpcVideoMode;
        addComponent(cpcVideoMode = ComponentFactory.createComboBoxComponent(getBundle(), "DisplayData.VideoMode", TeraConstants.VideoMode.values(), 190, 170));
        cpcVideoMode.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpcVideoMode.setInfoVisible(false);
        cpcVideoMode.setToolTipEnabled(true);

        // Hot key and fast key exist only from configuration version V0308 on; older
        // configurations get neither widget.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0308)) {
            ComponentPanel<ComboBox<TeraConstants.HotKey>> cpcHotKey;
            addComponent(cpcHotKey = ComponentFactory.createComboBoxComponent(getBundle(), "DisplayData.HotKey", TeraConstants.HotKey.values(), 190, 170));
            cpcHotKey.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            cpcHotKey.setInfoVisible(false);
            cpcHotKey.setToolTipEnabled(true);

            cpcFastKey = ComponentFactory.createComboBoxComponent(getBundle(), "DisplayData.FastKey", TeraConstants.FastKey.values(), 190, 170);
            addComponent(cpcFastKey);
            cpcFastKey.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            cpcFastKey.setInfoVisible(false);
            cpcFastKey.setToolTipEnabled(true);
        }

        // Widget edits reach the extender only through this listener.
        addDataChangeListener(new Updater());
    }

    // When not removable, removeNotify() is skipped so the panel can be reused later.
    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    @Override
    public void removeNotify() {
        if (removable) {
            super.removeNotify();
        }
    }

    @Override
    protected LayoutManager createFormLayoutManager() {
        return new VerticalLayout(4);
    }

    @Override
    protected void updateForm() {
        // With no extender every field is disabled and filled with fixed defaults, so no values
        // from a previous extender stay visible.
        if (null == this.getObject()) {
            this.setEnabled("DisplayData.H_Speed", false);
            this.setEnabled("DisplayData.V_Speed", false);
            this.setEnabled("DisplayData.C_Speed", false);
            this.setEnabled("DisplayData.Keyboard", false);
            this.setEnabled("DisplayData.VideoMode", false);
            this.setEnabled("DisplayData.HotKey", false);
            this.setEnabled("DisplayData.FastKey", false);

            this.update("DisplayData.H_Speed", 4);
            this.update("DisplayData.V_Speed", 5);
            this.update("DisplayData.C_Speed", 200);
            this.update("DisplayData.Keyboard", TeraConstants.Keyboard.EN_US_103P);
            this.update("DisplayData.VideoMode", TeraConstants.VideoMode.VAR);
            this.update("DisplayData.HotKey", TeraConstants.HotKey.DEFAULT);
            this.update("DisplayData.FastKey", TeraConstants.HotKey.DEFAULT);
        } else {
            // With a switch data model, editing is allowed only while a ConfigModeFeature is
            // present and enabled and the form is not force-disabled.
            if (getModel() instanceof SwitchDataModel) {
                ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);

                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                setEnabled("DisplayData.H_Speed", isConfigModeEnabled);
                setEnabled("DisplayData.V_Speed", isConfigModeEnabled);
                setEnabled("DisplayData.C_Speed", isConfigModeEnabled);
                setEnabled("DisplayData.Keyboard", isConfigModeEnabled);
                setEnabled("DisplayData.VideoMode", isConfigModeEnabled);
                setEnabled("DisplayData.HotKey", isConfigModeEnabled);
                setEnabled("DisplayData.FastKey", isConfigModeEnabled);
            } else {
                // Without a switch data model the fields are editable unless the extender is a
                // transparent fix-port extender.
                this.setEnabled("DisplayData.H_Speed", !this.getObject().isStatusTransparentFixPort());
                this.setEnabled("DisplayData.V_Speed", !this.getObject().isStatusTransparentFixPort());
                this.setEnabled("DisplayData.C_Speed", !this.getObject().isStatusTransparentFixPort());
                this.setEnabled("DisplayData.Keyboard", !this.getObject().isStatusTransparentFixPort());
                this.setEnabled("DisplayData.VideoMode", !this.getObject().isStatusTransparentFixPort());
                this.setEnabled("DisplayData.HotKey", !this.getObject().isStatusTransparentFixPort());
                this.setEnabled("DisplayData.FastKey", !this.getObject().isStatusTransparentFixPort());
            }

            this.update("DisplayData.H_Speed", this.getObject().getGeneralOsdData().getHSpeed());
            this.update("DisplayData.V_Speed", this.getObject().getGeneralOsdData().getVSpeed());
            this.update("DisplayData.C_Speed", this.getObject().getGeneralOsdData().getCSpeed());
            this.update("DisplayData.Keyboard", this.getObject().getGeneralOsdData().getKeyboard());
            this.update("DisplayData.VideoMode", this.getObject().getGeneralOsdData().getVideoMode());
            this.update("DisplayData.HotKey", this.getObject().getGeneralOsdData().getHotKey());

            // Same version check as in initForm, so cpcFastKey is non-null whenever this branch
            // runs.
            if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0308)) {
                TeraConstants.FastKey fastKey = this.getObject().getGeneralOsdData().getFastKey();
                // A CUSTOM fast key shows its scan code as unit text; any other choice clears that
                // text.
                if (fastKey == TeraConstants.FastKey.CUSTOM) {
                    // Worked example: customKey 0x05 gives 256 | 5 = 0x105, hex "105", and
                    // substring(1) leaves "05"; customKey 0x2C gives "12c", then "2C". Values 0 to
                    // 255 therefore always show as two upper-case digits.
                    int customKey = this.getObject().getGeneralOsdData().getCustomFastKey();
                    // 256 = 0x100 - used to add a 1 to get 3 descriptive hex digits
                    String hidScanCode = Integer.toHexString(256 | customKey).substring(1).toUpperCase();
                    cpcFastKey.setUnitText(NbBundle.getMessage(GeneralOsdDataFormPanel.class, "GeneralOsdDataFormPanel.customFastKey", hidScanCode));
                } else {
                    cpcFastKey.setUnitText("");
                }
                this.update("DisplayData.FastKey", fastKey);
            }
        }
    }

    /**
     * Applies one changed widget value to the extender's DisplayData, matching the event's
     * property name against the form keys.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events that only flag the input as modified carry no new value to store.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // Writes always run on the Tera request-processor thread: events from other threads
            // are posted there, and events already on it run at once.
            if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            // With no extender set, the edit is dropped.
            if (null != getObject()) {
                DisplayData displayData = getObject().getGeneralOsdData();
                Threshold oldThreshold = displayData.getThreshold();
                // The setter runs under the UI-local-changes threshold, and the earlier threshold
                // is put back afterwards, so the switch covers only this one write.
                displayData.setThreshold(DisplayData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("DisplayData.H_Speed".equals(evt.getPropertyName())) {
                    // Spinner values are parsed from their string form; a non-numeric string
                    // throws NumberFormatException.
                    displayData.setHSpeed(Integer.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.V_Speed".equals(evt.getPropertyName())) {
                    displayData.setVSpeed(Integer.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.C_Speed".equals(evt.getPropertyName())) {
                    displayData.setCSpeed(Integer.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.Keyboard".equals(evt.getPropertyName())) {
                    // Enums are looked up by constant name, so the new value's toString must equal
                    // that name or valueOf throws IllegalArgumentException.
                    displayData.setKeyboard(TeraConstants.Keyboard.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.VideoMode".equals(evt.getPropertyName())) {
                    displayData.setVideoMode(TeraConstants.VideoMode.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.HotKey".equals(evt.getPropertyName())) {
                    displayData.setHotKey(TeraConstants.HotKey.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.FastKey".equals(evt.getPropertyName())) {
                    displayData.setFastKey(TeraConstants.FastKey.valueOf(evt.getNewValue().toString()));
                }

                // Also reached when no branch matched the property name; then only the threshold
                // is switched and restored.
                displayData.setThreshold(oldThreshold);
            }
        }
    }
}
