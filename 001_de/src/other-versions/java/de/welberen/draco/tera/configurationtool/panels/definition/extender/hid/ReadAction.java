/*
 * Reads the HID data of one CON or CPU extender from the switch into its ExtenderData. It resolves
 * the extender's two levels from the TeraSwitchDataModel found in the lookup and hands the
 * transfer to HidUtilities.readHid. While the read runs, an indeterminate status bar item sits in
 * the same lookup. A failed precondition or an unsuccessful read ends in a single error message.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractReadAction;
import de.welberen.draco.tera.datamodel.communication.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.logging.Logger;

public class ReadAction extends AbstractReadAction {

    private static final Logger LOG = Logger.getLogger(ReadAction.class.getName());

    private final ObjectReference<ExtenderData> objectReference;

    public ReadAction(final LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(lm, Bundle.ReadAction_name());
        this.objectReference = objectReference;
    }

    @Override
    protected void read() {
        boolean successful = false;

        if (getLookupModifiable() != null && objectReference != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();

            // Fixed-port extenders and types other than CON and CPU are skipped, and the skip is
            // reported as a failure.
            if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {

                int level1 = Utilities.getLevel1(model, extenderData);
                int level2 = Utilities.getLevel2(model, extenderData);

                // Both levels must be zero or greater. A -1 from either lookup skips the read and
                // leads to the error message.
                if (level1 > -1 && level2 > -1) {
                    StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());
                    try {
                        getLookupModifiable().addLookupItem(componentProvider);
                        successful = HidUtilities.readHid(model, level1, level2, extenderData);
                    } finally {
                        getLookupModifiable().removeLookupItem(componentProvider);
                    }
                }
            }
        }
        if (!successful) {
            showMessage(Bundle.ReadAction_error_message(), Bundle.ReadAction_reading());
        }
    }
}
