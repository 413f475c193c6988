/*
 * Supplies the update panel for resetting an extender's HID settings. It flags the extender's
 * HidData as RESET and hands the extender to a new HidUpdatePanel. How that panel is then used is
 * up to AbstractResetAction.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractResetAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;

public class ResetAction extends AbstractResetAction {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public ResetAction(final LookupModifiable objects, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.ResetAction_name());
        this.lm = objects;
        this.objectReference = objectReference;
    }

    @Override
    protected AbstractUpdatePanel getUpdatePanel() {
        // With no reference or no extender, null is returned before any state is touched.
        if (objectReference == null || objectReference.getObject() == null) {
            return null;
        }
        else  {
            // The state is set before the panel is constructed, so the panel is built on HidData
            // that is already marked RESET.
            objectReference.getObject().getHidData().setState(HidData.State.RESET);
            return new HidUpdatePanel(lm, objectReference.getObject(), false, false);
        }
    }
}
