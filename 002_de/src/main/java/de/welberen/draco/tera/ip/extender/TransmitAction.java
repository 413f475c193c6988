/*
 * Transmit action that supplies an IP extender configuration update panel for the extender held in
 * the given reference.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractTransmitAction;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class TransmitAction extends AbstractTransmitAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public TransmitAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.TransmitAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
    }

    /**
     * The reference is read at each call, so the panel targets whichever extender it holds then;
     * with no reference or an empty one, null is returned and no panel is built.
     */
    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            return new IpExtenderConfigUpdatePanel(lm, objectReference.getObject(), false, false);
        }
        return null;
    }

}
