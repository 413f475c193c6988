/*
 * Shows four read-only text fields for Java version, OS architecture, OS name and tool version,
 * filled from a DemoSwitchDataModel's misc settings map. The constructor builds the fields and
 * then fills them once through update. removeNotify drops the model, so any later update call
 * returns at once and leaves the fields as they are.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;

import java.util.ResourceBundle;

import org.openide.util.NbBundle;

public class MiscSettingsPanel extends DefaultFormPanel {

    /**
     * Each key is used both to find the label in the bundle and as the field's name, so setEnabled
     * and update address the fields by these strings.
     */
    private static final String PROPERTY_JAVA_VERSION    = "MiscSettingsPanel.java.version";
    private static final String PROPERTY_OS_ARCH         = "MiscSettingsPanel.os.arch";
    private static final String PROPERTY_OS_NAME         = "MiscSettingsPanel.os.name";
    private static final String PROPERTY_TOOL_VERSION    = "MiscSettingsPanel.tool.version";

    private DemoSwitchDataModel model;

    public MiscSettingsPanel(final LookupModifiable lm) {
        super();
        // Is null when the lookup holds no DemoSwitchDataModel; update then returns without
        // filling anything.
        this.model =  lm.getLookup().lookup(DemoSwitchDataModel.class);
        initComponent();
        // initComponent must run first, because update addresses the fields by name and they have
        // to exist by then.
        update();
    }

    private void initComponent() {
        addComponent(ComponentFactory.createTfComponent(getBundle(), PROPERTY_JAVA_VERSION, -1, 152));
        addComponent(ComponentFactory.createTfComponent(getBundle(), PROPERTY_OS_ARCH, -1, 152));
        addComponent(ComponentFactory.createTfComponent(getBundle(), PROPERTY_OS_NAME, -1, 152));
        addComponent(ComponentFactory.createTfComponent(getBundle(), PROPERTY_TOOL_VERSION, -1, 152));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (model != null) {
            model = null;
        }
    }

    @Override
    public void addComponent(ComponentPanel comp) {
        // All fields added through initComponent pass through this override, so none of them shows
        // an info marker or a tooltip.
        comp.setInfoVisible(false);
        comp.setToolTipEnabled(false);
        super.addComponent(comp);
    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(MiscSettingsPanel.class));
    }

    @Override
    public void update() {
        // Covers both a lookup without a DemoSwitchDataModel and any call made after removeNotify.
        if (model == null) {
            return;
        }

        // The fields are disabled before they are filled, so the values are for display only.
        setEnabled(PROPERTY_JAVA_VERSION, false);
        setEnabled(PROPERTY_OS_ARCH, false);
        setEnabled(PROPERTY_OS_NAME, false);
        setEnabled(PROPERTY_TOOL_VERSION, false);

        // Each value is read from the settings map by its key and written to the matching field.
        update(PROPERTY_JAVA_VERSION, model.getMiscSettingsMap().get("java.version"));
        update(PROPERTY_OS_ARCH, model.getMiscSettingsMap().get("os.arch"));
        update(PROPERTY_OS_NAME, model.getMiscSettingsMap().get("os.name"));
        update(PROPERTY_TOOL_VERSION, model.getMiscSettingsMap().get("tool.verion"));
    }

}
