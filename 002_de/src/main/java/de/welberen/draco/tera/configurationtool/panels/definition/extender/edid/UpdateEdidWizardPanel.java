/*
 * A wizard page whose update panel is an EdidUpdatePanel for the given source extender at EDID
 * level 8, with a save button and no update button.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class UpdateEdidWizardPanel extends AbstractUpdateWizardPanel{

    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;

    public UpdateEdidWizardPanel(LookupModifiable lm, final ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }

    @Override
    public String getName() {
        return Bundle.UpdateEdidWizardPanel_name();
    }

    @Override
    protected AbstractUpdatePanel createUpdatePanel() {

        // The anonymous subclass sets the component name to the canonical name of EdidUpdatePanel
        // in an instance initializer, because the anonymous class has no canonical name of its
        // own. It also replaces the update button label with the wizard's start text.
        return new EdidUpdatePanel(lm, srcExtenderData, 8, false, true) {
            {
                setName(EdidUpdatePanel.class.getCanonicalName());
            }

            @Override
            public String getUpdateButtonLabel() {
                return Bundle.UpdateEdidWizardPanel_btn_start();
            }
        };
    }
}
