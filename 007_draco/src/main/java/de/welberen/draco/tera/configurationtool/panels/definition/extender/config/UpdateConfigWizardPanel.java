/*
 * Wizard step whose update panel is a ConfigUpdatePanel for the given source extender, named after
 * ConfigUpdatePanel's canonical class name and with its start button label taken from this panel's
 * bundle.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class UpdateConfigWizardPanel extends AbstractUpdateWizardPanel {

    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;

    public UpdateConfigWizardPanel(final LookupModifiable lm, final ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }

    @Override
    public String getName() {
        return Bundle.UpdateConfigWizardPanel_name();
    }

    @Override
    protected AbstractUpdatePanel createUpdatePanel() {
        // Each call builds a new anonymous ConfigUpdatePanel; its instance initializer sets the
        // component name at construction time, and the override replaces only the update button
        // label.
        return new ConfigUpdatePanel(lm, srcExtenderData, true, true) {
            {
                setName(de.welberen.draco.tera.configurationtool.panels.definition.extender.config.ConfigUpdatePanel.class.getCanonicalName());
            }

            @Override
            public String getUpdateButtonLabel() {
                return Bundle.UpdateConfigWizardPanel_btn_start();
            }
        };
    }

}
