/*
 * Drives one HID update step for an extender through the shared update-panel flow.
 * executeUpdateImpl picks a write, reset, activate or deactivate call from the source extender's
 * HID status, read reloads the target's HID data, and validate compares source and target raw
 * bytes after that reload. The source extender is given to the constructor and fetched with
 * getSrcExtenderData, while the model and the two levels arrive with each call.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.common.extender.Updateable;
import de.welberen.draco.tera.datamodel.communication.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.Arrays;

public class HidUpdatePanel extends AbstractUpdatePanel implements Updateable {

    public HidUpdatePanel(LookupModifiable lm, ExtenderData srcExtenderData, boolean hasUpdateButton, boolean hasSaveButton) {
        super(Bundle.HidUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
    }
    
    @Override
    protected boolean executeUpdateImpl(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        ExtenderData srcExtenderData = getSrcExtenderData();
        boolean isSuccessful;
        // The status checks run in this order and the first match wins. A valid status with a null
        // model does not write; it falls through to the reset, activate and deactivate checks, and
        // if none of them matches the step counts as failed.
        if (srcExtenderData.getHidData().isStatusValid() && model != null) {

            isSuccessful = HidUtilities.writeHid(model, level1, level2, srcExtenderData);

            // The changed flag on the target is cleared only if writeHid succeeded.
            if (isSuccessful) {
                extenderData.getHidData().setDataChanged(false);
            }

        } else if (srcExtenderData.getHidData().isStatusReset()) {

            isSuccessful = HidUtilities.resetHid(model, level1, level2);

        } else if (srcExtenderData.getHidData().isStatusActivate()) {

            isSuccessful = HidUtilities.activateHid(model, level1, level2);

        } else if (srcExtenderData.getHidData().isStatusDeactivate()) {

            isSuccessful = HidUtilities.deactivateHid(model, level1, level2);

        }  else {
            isSuccessful = false;
        }

        if (isSuccessful) {
            getMessagePanel().info(Bundle.HidUpdatePanel_update_step_completed(extenderData.getName()));
        } else {
            getMessagePanel().info(Bundle.HidUpdatePanel_update_step_failed(extenderData.getName()));
        }
        return isSuccessful;
    }

   @Override
    protected void read(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {

        HidUtilities.readHid(model, level1, level2, extenderData);

    }

    @Override
    protected boolean validate(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {

        ExtenderData srcExtenderData = getSrcExtenderData();

        // The source bytes are taken before read refreshes the target, so the comparison uses the
        // source as it stood before this reload.
        byte[] rawSrc = srcExtenderData.getHidData().getRawData();

        read(model, level1, level2, extenderData);

        byte[] rawDst = extenderData.getHidData().getRawData();

        // When source and target are the same extender, comparing it with itself says nothing, so
        // success only requires that the fresh read returned at least one byte.
        if (srcExtenderData.equals(extenderData)) {
            return rawDst.length > 0;
        }
        return Arrays.equals(rawSrc, rawDst);

    }

}
