/*
 * Wizard step that supplies an HidUpdatePanel for the source extender, along with its own step
 * name. The panel it creates is an anonymous subclass that names the component after
 * HidUpdatePanel and replaces the update button's label with the wizard's start text.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import org.openide.util.NbBundle.Messages;

@Messages({"UpdateHidWizardPanel.name=Update HID descriptor",
    "UpdateHidWizardPanel.btn_start=start update",
    "UpdateHidWizardPanel.finishLabel.text=Updating descriptor has finished."})
public class UpdateHidWizardPanel extends AbstractUpdateWizardPanel {
    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;
    
    public UpdateHidWizardPanel(final LookupModifiable lm, final ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }
    
    @Override
    public String getName() {
        return Bundle.UpdateHidWizardPanel_name();
    }
    
    @Override
    protected AbstractUpdatePanel createUpdatePanel() {
           // The instance initializer names the component with HidUpdatePanel's canonical name,
           // because an anonymous class itself has no canonical name.
           return new HidUpdatePanel(lm, srcExtenderData, true, true) {
            {
                setName(HidUpdatePanel.class.getCanonicalName());
            }

            @Override
            public String getUpdateButtonLabel() {
                return Bundle.UpdateHidWizardPanel_btn_start();
            }
        };    }
}
