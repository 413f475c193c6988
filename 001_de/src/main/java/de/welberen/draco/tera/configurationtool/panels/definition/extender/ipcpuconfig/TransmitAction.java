/*
 * Transmit action for an extender's IP CPU configuration. getUpdatePanel wraps the referenced
 * extender in a new IpCpuConfigUpdatePanel with both flags false. Unlike ResetAction, it leaves
 * the data's state as it is.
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
        // Returns null when either the reference or its extender is null, so the caller must cope
        // with having no panel.
        if (objectReference != null && objectReference.getObject() != null) {
            return new IpCpuConfigUpdatePanel(lm, objectReference.getObject(), false, false);
        } else {
            return null;
        }
    }
    
}
