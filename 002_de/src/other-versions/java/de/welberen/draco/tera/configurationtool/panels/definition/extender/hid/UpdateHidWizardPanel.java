/*
 * Supplies the HID step of an update wizard. It keeps the lookup and source extender and builds a
 * HidUpdatePanel with a save button but no update button, replacing its update button label with
 * wizard text.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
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
        return new HidUpdatePanel(lm, srcExtenderData, false, true) {

            {
                // An anonymous subclass has no canonical name of its own, so the component is
                // named after HidUpdatePanel instead.
                setName(HidUpdatePanel.class.getCanonicalName());
            }

            @Override
            public String getUpdateButtonLabel() {
                return Bundle.UpdateHidWizardPanel_btn_start();
            }
        };
    }

}
