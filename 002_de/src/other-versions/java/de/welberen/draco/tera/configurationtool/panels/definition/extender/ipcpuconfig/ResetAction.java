/*
 * Marks the referenced extender's IP-CPU configuration for reset and returns an update panel for
 * it, built with the update and save flags off. The RESET state is what makes
 * IpCpuConfigUpdatePanel take its reset path instead of writing. With no reference or no extender,
 * it returns null.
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
            // The state is set inside this getter, before the panel exists. Any later update that
            // uses this extender as its source therefore takes the reset path.
            objectReference.getObject().getIpCpuConfigData().setState(State.RESET);
            return new IpCpuConfigUpdatePanel(lm, objectReference.getObject(), false, false);
        } else {
            return null;
        }
    }

}
