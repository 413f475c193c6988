/*
 * Creates a SaveStatusPlugin, tied to the SWITCH_CONNECTED token, for tabs connected to a non-demo
 * switch. getFeature looks up the tab's MultiviewerSwitchDataModel and returns null when there is
 * none or when it is a DemoSwitchDataModel. Otherwise it passes the device string from the
 * switch's system data to the plugin.
 */
package de.welberen.draco.multiviewer.tool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.multiviewer.common.savestatus.SaveStatusPlugin;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class SaveStatusFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lm) {
        MultiviewerSwitchDataModel switchDataModel = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);

        // Demo switch models are excluded, so no save-status plugin is created for them.
        if (null == switchDataModel || switchDataModel instanceof DemoSwitchDataModel) {
            return null;
        }

        // Walks from config data to system config data to system data. None of these steps is
        // null-checked, so each must be present.
        String device = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
        return new SaveStatusPlugin(lm, device);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_CONNECTED;
    }

}
