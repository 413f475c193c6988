/*
 * Offers sending an extender's HID configuration through a HidUpdatePanel built on the referenced
 * extender, with neither an update nor a save button. Unlike the reset action it leaves the HID
 * state untouched, so the panel's step follows whatever status the data already has.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractTransmitAction;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class TransmitAction extends AbstractTransmitAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public TransmitAction(final LookupModifiable lm,
            final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.TransmitAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        // Null is returned when no extender is referenced.
        if (objectReference != null && objectReference.getObject() != null) {
            return new HidUpdatePanel(lm, objectReference.getObject(), false, false);
        } else {
            return null;
        }
    }
}
