/*
 * Starts an EDID reset for the referenced extender. Asking for the update panel marks the
 * extender's EDID data at the given level as RESET, then returns an EdidUpdatePanel that uses this
 * extender as its source, with no update or save button.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractResetAction;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class ResetAction extends AbstractResetAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public ResetAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final int edidLevel) {
        super(Bundle.ResetAction_name());
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        if (objectReference != null && objectReference.getObject() != null) {
            // The state must be set before the panel runs, because executeUpdateImpl chooses the
            // reset branch by checking isStatusReset on the source.
            objectReference.getObject().getEdidData(edidLevel).setState(EdidData.State.RESET);
            return new EdidUpdatePanel(lm, objectReference.getObject(), edidLevel, false, false);
        }
        // With no referenced extender there is no panel.
        return null;
    }

}
