/*
 * Reset action for an extender's IP CPU configuration. When asked for its update panel, it marks
 * the referenced extender's IP CPU data as State.RESET and returns a new IpCpuConfigUpdatePanel
 * for it. It returns null when the reference or its extender is missing.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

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
    
    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            // The state is set before the panel is built, so the panel is created over data
            // already marked RESET.
            objectReference.getObject().getIpCpuConfigData().setState(State.RESET);
            return new IpCpuConfigUpdatePanel(lm, objectReference.getObject(), false, false);
        }
        return null;
    }
    
}
