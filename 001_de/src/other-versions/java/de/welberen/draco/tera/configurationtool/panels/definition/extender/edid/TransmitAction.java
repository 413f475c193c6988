/*
 * Builds the update panel that writes one EDID level from the referenced extender to its targets.
 * getUpdatePanel wraps the current extender in a new EdidUpdatePanel without update or save
 * buttons. It returns null when the reference or its object is null.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractTransmitAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class TransmitAction extends AbstractTransmitAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public TransmitAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference, int edidLevel) {
        super(Bundle.TransmitAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            // No state is set here, so the source EDID's existing status decides in
            // executeUpdateImpl whether it is written, reset or left alone.
            return new EdidUpdatePanel(lm, objectReference.getObject(), edidLevel, false, false);
        }
        return null;
    }
}
