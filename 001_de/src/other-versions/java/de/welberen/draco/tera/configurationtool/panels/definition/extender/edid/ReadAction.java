/*
 * Reads one EDID level from the device into the extender currently held by the object reference.
 * An indeterminate status-bar item is shown while the read runs. read() falls through to the error
 * message whenever a guard fails: the lookup or reference is null, there is no extender, the
 * extender type does not qualify, a level is negative, or the read itself returns false.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractReadAction;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.logging.Logger;

public class ReadAction extends AbstractReadAction {

    private static final Logger LOG = Logger.getLogger(ReadAction.class.getName());
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public ReadAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference, int edidLevel) {
        super(lm, Bundle.ReadAction_name());
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    protected void read() {
        boolean successful = false;
        if (getLookupModifiable() != null && objectReference != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();

            // Only extenders for which isConType or isCpuType holds, and isStatusFixPort does not,
            // are read.
            if (extenderData != null
                    && (extenderData.isConType() || extenderData.isCpuType())
                    && !extenderData.isStatusFixPort()) {

                int level1 = Utilities.getLevel1(model, extenderData);
                int level2 = Utilities.getLevel2(model, extenderData);

                // If either level is negative, nothing is read, and successful stays false, which
                // leads to the error message.
                if (level1 > -1 && level2 > -1) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());
                    // The finally block removes the status-bar item even when readEdid throws, so
                    // the indicator does not stay behind.
                    try {
                        getLookupModifiable().addLookupItem(componentProvider);
                        successful = EdidUtilities.readEdid(model, level1, level2, edidLevel, extenderData);
                    } finally {
                        getLookupModifiable().removeLookupItem(componentProvider);
                    }
                }
            }
        }
        if (!successful) {
            showMessage(
                    Bundle.ReadAction_error_edid_message(),
                    Bundle.ReadAction_reading());
        }
    }

}
