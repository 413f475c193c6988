/*
 * Supplies the update panel for the reset action. Before building a ConfigUpdatePanel for the
 * referenced extender, it sets that extender's configuration state to RESET. The panel's update
 * step resets the target device, rather than writing data, whenever the source configuration
 * reports a reset status.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractResetAction;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.State;

public class ResetAction extends AbstractResetAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public ResetAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.ResetAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    /**
     * Returns null when either the reference or its object is missing. The state change is made on
     * the same ExtenderData instance that the panel then receives.
     */
    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            objectReference.getObject().getConfigData().setState(State.RESET);
            // The two false arguments are hasUpdateButton and hasSaveButton, so the panel gets
            // neither button.
            return new ConfigUpdatePanel(lm, objectReference.getObject(), false, false);
        }
        return null;
    }
    
}
