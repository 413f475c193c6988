/*
 * Performs and verifies a configuration update on a target extender, using a source extender's
 * configuration. executeUpdateImpl either resets the target or writes the source's data, then
 * reports the outcome in the message panel. validate reads the target back through read and
 * compares its raw data with the source's, so read must fill the target's ConfigData before that
 * comparison.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.common.extender.Updateable;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

public class ConfigUpdatePanel extends AbstractUpdatePanel implements Updateable {
    
    public ConfigUpdatePanel(LookupModifiable lm, ExtenderData srcExtenderData, boolean hasUpdateButton, boolean hasSaveButton) {
        super(Bundle.ConfigUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
    }
    
    /**
     * The branch depends on the source's status. A reset status calls resetConfig on the target;
     * any other status writes the source's configuration at the given levels and then clears the
     * target's changed flag. The returned boolean chooses between the info and error message.
     */
    @Override
    protected boolean executeUpdateImpl(final TeraSwitchDataModel model, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        
        final ExtenderData srcExtenderData = getSrcExtenderData();
        
        boolean isSuccessful;
        if (srcExtenderData.getConfigData().isStatusReset()) {
            isSuccessful = ConfigUtilities.resetConfig(model, level1, level2, extenderData);
        } else {
            isSuccessful = ConfigUtilities.writeConfig(model, level1, level2, srcExtenderData);
            extenderData.getConfigData().setDataChanged(false);
        }
        
        if (isSuccessful) {
            getMessagePanel().info(Bundle.ConfigUpdatePanel_update_step_completed(extenderData.getName()));
        } else {
            getMessagePanel().error(Bundle.ConfigUpdatePanel_update_failed(extenderData.getName()));
        }
        return isSuccessful;
    }
    
    @Override
    protected void read(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        ConfigUtilities.readConfig(model, level1, level2, extenderData);
    }
    
    /**
     * The source raw string is taken first; then the target is read from the device and its raw
     * string compared with equals. Equal text means the update is confirmed.
     */
    @Override
    protected boolean validate(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        final ExtenderData srcExtenderData = getSrcExtenderData();
        
        final String rawSrc = srcExtenderData.getConfigData().getRawData();
        read(model, level1, level2, extenderData);
        final String rawDst = extenderData.getConfigData().getRawData();
        return rawSrc.equals(rawDst);
    }
}
