/*
 * Offers a DsdImportPlugin built on the given lookup as a feature for tabs holding a
 * TeraConfigDataModel, registered under the system configuration token.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.cookies.support.DsdImportPlugin;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class DsdImportFeatureProvider implements FeatureProvider, TokenProvider {

    public DsdImportFeatureProvider() {
    }

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        // Null is returned both when no model is present and when the model's metadata reports an
        // SNMP version, so SNMP configurations get no import feature.
        if (null == model || model.getConfigMetaData().isSnmpVersion()) {
            return null;
        }
        return new DsdImportPlugin(lookupModifiable);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }
}
