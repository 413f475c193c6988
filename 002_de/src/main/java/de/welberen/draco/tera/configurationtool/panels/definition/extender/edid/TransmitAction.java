/*
 * Supplies the update panel for sending the referenced extender's EDID at one level to targets.
 * That panel is an EdidUpdatePanel with this extender as its source and no update or save button,
 * or null when no extender is referenced. Unlike ResetAction, it leaves the EDID state unchanged,
 * so the panel writes only when the source status is valid.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractTransmitAction;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class TransmitAction extends AbstractTransmitAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public TransmitAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final int edidLevel) {
        super(Bundle.TransmitAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        return (objectReference != null && objectReference.getObject() != null)
                ? new EdidUpdatePanel(lm, objectReference.getObject(), edidLevel, false, false)
                : null;
    }
}
