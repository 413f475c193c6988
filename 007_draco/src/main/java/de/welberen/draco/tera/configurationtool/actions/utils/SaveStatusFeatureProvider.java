/*
 * Offers the save-status feature only when the lookup holds a TeraSwitchDataModel, and returns
 * null otherwise. The resulting SaveStatusPlugin gets the lookup and the device ID read from the
 * switch's system data. The feature is tied to the SWITCH_CONNECTED token.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.tera.common.savestatus.SaveStatusPlugin;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class SaveStatusFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lm) {
        // does ONLY work on a SwitchDataModel!
        // the only relevant information for this feature is the DEVICE ID of the switch.
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (null == switchDataModel) {
            return null;
        }
        // This chain expects the config data, system config data and system data all to be present
        // on the switch model.
        final String device = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
        return new SaveStatusPlugin(lm, device);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_CONNECTED;
    }

}
