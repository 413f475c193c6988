/*
 * Copies one source extender's IP configuration onto other extenders through
 * IpExtenderConfigUtilities. The base class supplies the source extender, the message panel, and
 * the level1 and level2 values passed to each step. executeUpdateImpl writes, read fetches a
 * target's configuration, and validate checks the result by comparing raw data text.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;
import de.welberen.draco.tera.common.extender.Updateable;
import de.welberen.draco.tera.datamodel.communication.extender.IpExtenderConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

/**
 * UI-Klasse zum Transmitting der IP-Extender-Daten auf einen anderen IP-Extender.
 */
public class IpExtenderConfigUpdatePanel extends AbstractUpdatePanel implements Updateable {

    public IpExtenderConfigUpdatePanel(LookupModifiable lm, ExtenderData srcExtenderData, boolean hasUpdateButton, boolean hasSaveButton) {
        super(Bundle.IpExtenderConfigUpdatePanel_name(), lm, srcExtenderData, hasUpdateButton, hasSaveButton);
    }

    @Override
    protected boolean executeUpdateImpl(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        ExtenderData srcExtenderData = getSrcExtenderData();
        boolean isSuccessful = IpExtenderConfigUtilities.writeConfig(model, level1, level2, srcExtenderData);
        extenderData.getConfigData().setDataChanged(false);
        if (isSuccessful) {
            getMessagePanel().info(Bundle.IpExtenderConfigUpdatePanel_update_step_completed(extenderData.getName()));
        } else {
            getMessagePanel().error(Bundle.IpExtenderConfigUpdatePanel_update_failed(extenderData.getName()));
        }
        return isSuccessful;
    }

    @Override
    protected void read(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        IpExtenderConfigUtilities.readConfig(model, level1, level2, extenderData);
    }

    @Override
    protected boolean validate(TeraSwitchDataModel model, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        ExtenderData srcExtenderData = getSrcExtenderData();
        String rawSrc = srcExtenderData.getConfigData().getRawData();
        read(model, level1, level2, extenderData);
        String rawDst = extenderData.getConfigData().getRawData();
        return rawSrc.equals(rawDst);
    }
}
