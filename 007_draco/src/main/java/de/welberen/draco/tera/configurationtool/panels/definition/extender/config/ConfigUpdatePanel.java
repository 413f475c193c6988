/*
 * Runs a configuration update against one target extender, addressed by slot and position in slot,
 * using the panel's source extender. When the source configuration is in reset status, the target
 * is reset; otherwise the source configuration is written to it. Each step reports a completion
 * message and adds a warning when it fails. Validation only reads the target's configuration back.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.common.extender.Updateable;

public class ConfigUpdatePanel extends AbstractUpdatePanel implements Updateable {

    public ConfigUpdatePanel(final LookupModifiable lm, final ExtenderData srcExtenderData, final boolean hasUpdateButton, final boolean hasSaveButton) {
        super(Bundle.ConfigUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
    }

    @Override
    protected boolean executeUpdateImpl(final TeraSwitchDataModel model, final int slot, final int extInSlot, final ExtenderData extenderData) throws ConfigException, BusyException {
        boolean isSuccessful = false;
        final ExtenderData srcExtenderData = getSrcExtenderData();
        // The reset check is made on the source extender, not on the target being updated.
        if (srcExtenderData.getConfigData().isStatusReset()) {
            isSuccessful = ConfigUtilities.resetConfig(model, slot, extInSlot);
            // The completion message is shown before the result is checked, so a failed step shows
            // both this message and the warning below.
            getMessagePanel().info(Bundle.ConfigUpdatePanel_update_step_completed(extenderData.getName()));
        } else {
            isSuccessful = ConfigUtilities.writeConfig(model, slot, extInSlot, srcExtenderData);
            getMessagePanel().info(Bundle.ConfigUpdatePanel_update_step_completed(extenderData.getName()));
            // The changed flag is cleared on the target extender's data, and this happens whatever
            // writeConfig returned.
            extenderData.getConfigData().setDataChanged(false);
        }
        if (!isSuccessful) {
            getMessagePanel().warning(Bundle.ConfigUpdatePanel_update_failed());
        }
        return isSuccessful;
    }

    @Override
    protected void read(final TeraSwitchDataModel model, final int slot, final int extInSlot, final ExtenderData extenderData) throws ConfigException, BusyException {
        // Fills the given extender's configuration from the switch at the given slot position.
        ConfigUtilities.readConfig(model, slot, extInSlot, extenderData);
    }

    /**
     * Reads the target's configuration back from the switch; the read-back is not compared with
     * the source.
     */
    @Override
    protected boolean validate(final TeraSwitchDataModel model, final int slot, final int extInSlot, final ExtenderData extenderData) throws ConfigException, BusyException {
        read(model, slot, extInSlot, extenderData);
        return true;
    }

}
