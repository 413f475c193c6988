/*
 * Wizard step that shows an EDID update panel for the source extender. createUpdatePanel returns
 * an anonymous EdidUpdatePanel that only relabels the start button with this wizard's own text.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdateWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class UpdateEdidWizardPanel extends AbstractUpdateWizardPanel {

    private final LookupModifiable lm;
    private final ExtenderData srcExtenderData;

    public UpdateEdidWizardPanel(final LookupModifiable lm, final ExtenderData srcExtenderData) {
        this.lm = lm;
        this.srcExtenderData = srcExtenderData;
    }
    
    @Override
    public String getName() {
        return Bundle.UpdateEdidWizardPanel_name();
    }
    
    @Override
    protected AbstractUpdatePanel createUpdatePanel() {
        // The literal 8 and both true flags are passed to EdidUpdatePanel as given. The instance
        // initializer sets the component name to EdidUpdatePanel's canonical name, because the
        // anonymous subclass would otherwise have a different class name.
        return new EdidUpdatePanel(lm, srcExtenderData, 8, true, true) {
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
