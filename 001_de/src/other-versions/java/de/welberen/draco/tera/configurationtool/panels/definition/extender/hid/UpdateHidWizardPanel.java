/*
 * Wizard step that embeds a HidUpdatePanel for the source extender and gives it a wizard-specific
 * name and start-button label.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class UpdateHidWizardPanel extends AbstractUpdateWizardPanel {

    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;

    public UpdateHidWizardPanel(LookupModifiable lm, ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }

    @Override
    public String getName() {
        return Bundle.UpdateHidWizardPanel_name();
    }

    @Override
    protected AbstractUpdatePanel createUpdatePanel() {
        // Unlike the reset and transmit actions, this passes true as the last constructor flag.
        return new HidUpdatePanel(lm, srcExtenderData, false, true) {
            {
                // The instance initializer names the anonymous subclass after HidUpdatePanel
                // itself. getCanonicalName returns null for an anonymous class, so the anonymous
                // class cannot supply a canonical name of its own.
                setName(HidUpdatePanel.class.getCanonicalName());
            }

            @Override
            public String getUpdateButtonLabel() {
                return Bundle.UpdateHidWizardPanel_btn_start();
            }
        };
    }
}
