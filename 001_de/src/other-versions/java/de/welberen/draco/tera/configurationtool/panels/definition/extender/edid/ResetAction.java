/*
 * Builds the update panel that resets one EDID level. getUpdatePanel marks the referenced
 * extender's EDID at edidLevel as RESET and hands the extender to a new EdidUpdatePanel without
 * update or save buttons. It returns null when there is no extender.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractResetAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class ResetAction extends AbstractResetAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public ResetAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference, int edidLevel) {
        super(Bundle.ResetAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            // The state is set before the panel is built, because executeUpdateImpl picks its
            // write or reset branch from the status of this same source EDID.
            objectReference.getObject().getEdidData(edidLevel).setState(EdidData.State.RESET);
            return new EdidUpdatePanel(lm, objectReference.getObject(), edidLevel, false, false);
        }
        return null;
    }

}
