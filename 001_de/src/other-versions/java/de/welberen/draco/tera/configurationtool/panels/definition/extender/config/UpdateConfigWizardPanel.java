/*
 * Supplies a wizard step whose page is a configuration update panel built from the shared lookup
 * and the source extender's data. The step only customises that panel: it fixes the component name
 * and swaps the update button's label for the wizard's start text. The update behaviour stays with
 * ConfigUpdatePanel.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class UpdateConfigWizardPanel extends AbstractUpdateWizardPanel {
    
    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;

    public UpdateConfigWizardPanel(LookupModifiable lm, ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }
    
    @Override
    public String getName() {
        return Bundle.UpdateConfigWizardPanel_name();
    }
    
    @Override
    protected AbstractUpdatePanel createUpdatePanel() {
        return new ConfigUpdatePanel(lm, srcExtenderData, false, true) {
            {
                // An anonymous subclass has a null canonical name, so the name is taken from
                // ConfigUpdatePanel itself to give the component a stable, non-null name.
                setName(ConfigUpdatePanel.class.getCanonicalName());
            }
            
            @Override
            public String getUpdateButtonLabel() {
                return Bundle.UpdateConfigWizardPanel_btn_start();
            }
            
        };
    }

}
