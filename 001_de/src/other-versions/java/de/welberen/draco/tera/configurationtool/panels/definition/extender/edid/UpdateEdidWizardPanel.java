/*
 * Supplies a wizard step whose update panel copies the source extender's EDID at level 8 to the
 * selected targets. The panel has a save button, no update button, and a wizard-specific start
 * label.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class UpdateEdidWizardPanel extends AbstractUpdateWizardPanel {

    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;

    public UpdateEdidWizardPanel(LookupModifiable lm, ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }

    @Override
    public String getName() {
        return Bundle.UpdateEdidWizardPanel_name();
    }


    @Override
    protected AbstractUpdatePanel createUpdatePanel() {
        return new EdidUpdatePanel(lm, srcExtenderData, 8, false, true) {
            {
                // The instance initializer names the anonymous subclass after EdidUpdatePanel's
                // canonical name, because an anonymous class has no canonical name of its own.
                setName(EdidUpdatePanel.class.getCanonicalName());
            }

            @Override
            public String getUpdateButtonLabel() {
                return Bundle.UpdateEdidWizardPanel_btn_start();
            }
        };
    }
}
