/*
 * Returns an IP-CPU update panel with the referenced extender as its source, built with the update
 * and save flags off. With no reference or no extender, it returns null. Unlike ResetAction it
 * leaves the state unchanged, so the panel writes unless the configuration is already marked for
 * reset.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractTransmitAction;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class TransmitAction extends AbstractTransmitAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public TransmitAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.TransmitAction_name());

        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            return new IpCpuConfigUpdatePanel(lm, objectReference.getObject(), false, false);
        } else {
            return null;
        }
    }

}
