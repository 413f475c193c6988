/*
 * Supplies the update panel that transmits an extender's HID data: a HidUpdatePanel for the
 * referenced extender, created with both flags false, for AbstractTransmitAction to use.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractTransmitAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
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
        // No reference or no extender yields null. Unlike ResetAction, this leaves the HidData
        // state as it is before the panel is created.
        if (objectReference == null || objectReference.getObject() == null) {
            return null;
        }
        else  {
            return new HidUpdatePanel(lm, objectReference.getObject(), false, false);
        }
    }
}
