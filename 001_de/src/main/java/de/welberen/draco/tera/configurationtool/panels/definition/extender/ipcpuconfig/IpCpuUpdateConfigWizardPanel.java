/*
 * Wizard step that offers an IP CPU configuration update for one source extender. It keeps the
 * lookup and source extender given at construction. Each call to createUpdatePanel hands both to a
 * new IpCpuConfigUpdatePanel, whose name and update button label are tailored for the wizard.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class IpCpuUpdateConfigWizardPanel extends AbstractUpdateWizardPanel {
    
    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;
    
    public IpCpuUpdateConfigWizardPanel(final LookupModifiable lm, final ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }
    
    @Override
    public String getName() {
        return Bundle.IpCpuUpdateConfigWizardPanel_name();
    }

    @Override
    protected AbstractUpdatePanel createUpdatePanel() {
        // The flags are passed as they stand. ResetAction and TransmitAction pass false, false, so
        // here the second flag is the one that differs.
        return new IpCpuConfigUpdatePanel(lm, srcExtenderData, false, true) {
            {
                // The instance initializer names the panel after IpCpuConfigUpdatePanel's
                // canonical name, because the anonymous subclass has no canonical name of its own.
                setName(IpCpuConfigUpdatePanel.class.getCanonicalName());
            }
            @Override
            public String getUpdateButtonLabel() {
                return Bundle.IpCpuUpdateConfigWizardPanel_btn_start();
            }
        };
    }
    
}
