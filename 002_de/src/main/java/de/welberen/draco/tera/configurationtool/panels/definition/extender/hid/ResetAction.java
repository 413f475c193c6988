/*
 * Offers a reset of an extender's HID configuration. getUpdatePanel marks the referenced
 * extender's HID data with the RESET state and hands that extender to a HidUpdatePanel, whose
 * update step picks the reset call from this state.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractResetAction;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;

public class ResetAction extends AbstractResetAction {
    
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    
    public ResetAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.ResetAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        // Without a reference or a referenced extender no panel is built and null is returned.
        // Otherwise the state is set before the panel exists, because the panel reads it from the
        // same object.
        if (objectReference != null && objectReference.getObject() != null) {
            objectReference.getObject().getHidData().setState(HidData.State.RESET);
            return new HidUpdatePanel(lm, objectReference.getObject(), false, false);
        } else {
            return null;
        }
    }
}
