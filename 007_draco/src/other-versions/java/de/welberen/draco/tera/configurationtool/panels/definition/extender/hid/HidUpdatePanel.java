/*
 * Sends HID settings from a source extender to a target extender, or reads them back from the
 * device. The inherited update flow calls executeUpdateImpl, which picks one action from the
 * source data's HID status and hands it to HidUtilities with the two level indexes; read fills the
 * given extender through the same helper class.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.extender.Updateable;

public class HidUpdatePanel extends AbstractUpdatePanel implements Updateable  {

    /**
     * The title comes from the bundle; all other arguments pass straight to the base panel.
     */
    public HidUpdatePanel(LookupModifiable lm, ExtenderData srcExtenderData, boolean hasUpdateButton, boolean hasSaveButton) {
        super(Bundle.HidUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
    }

    @Override
    protected boolean executeUpdateImpl(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        final ExtenderData srcExtenderData = getSrcExtenderData();
        final boolean isSuccessful;
        // Status checks run in this order, so the first match wins; a valid status with a null
        // model skips the write and falls on to the reset, activate and deactivate checks.
        if (srcExtenderData.getHidData().isStatusValid() && model != null) {
            isSuccessful = HidUtilities.writeHid(model, level1, level2, srcExtenderData);
            // The completion message is shown only if writeHid succeeded. After a successful write, the
            // target extender's changed flag is cleared.
            if (isSuccessful) {
                getMessagePanel().info(Bundle.HidUpdatePanel_update_step_completed(extenderData.getName()));
                extenderData.getHidData().setDataChanged(false);
            }
        } else if (srcExtenderData.getHidData().isStatusReset()) {
            // Unlike the write branch, reset, activate and deactivate show the completion message
            // even when the helper reports failure, and leave the changed flag untouched.
            isSuccessful = HidUtilities.resetHid(model, level1, level2);
            getMessagePanel().info(Bundle.HidUpdatePanel_update_step_completed(extenderData.getName()));
        } else if (srcExtenderData.getHidData().isStatusActivate()) {
            isSuccessful = HidUtilities.activateHid(model, level1, level2);
            getMessagePanel().info(Bundle.HidUpdatePanel_update_step_completed(extenderData.getName()));
        } else if (srcExtenderData.getHidData().isStatusDeactivate()) {
            isSuccessful = HidUtilities.deactivateHid(model, level1, level2);
            getMessagePanel().info(Bundle.HidUpdatePanel_update_step_completed(extenderData.getName()));
        } else {
            // With no recognised status nothing is sent and the update counts as failed.
            isSuccessful = false;
        }
        return isSuccessful;
    }

    @Override
    protected void read(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        // Reads into the target extenderData passed in, not the source extender.
        HidUtilities.readHid(model, level1, level2, extenderData);
    }
}
