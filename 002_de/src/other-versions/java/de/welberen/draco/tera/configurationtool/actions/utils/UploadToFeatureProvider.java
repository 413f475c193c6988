/*
 * Supplies the upload-to feature for a lookup: getFeature wraps the lookup in an UploadToPlugin
 * when it holds a TeraConfigDataModel not flagged as an SNMP PIC version, and returns null
 * otherwise, while getToken ties the provider to the FULL_CONFIGURATION token.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.cookies.support.UploadToPlugin;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import org.openide.util.lookup.ServiceProvider;

/**
 * Registered through the service lookup as a FeatureProvider with position 100.
 */
@ServiceProvider(service = FeatureProvider.class, position = 100)
public final class UploadToFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        if ((null != model) && (!model.getConfigMetaData().isSnmpPicVersion())) {
            return new UploadToPlugin(lookupModifiable);
        }
        return null;
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.FULL_CONFIGURATION;
    }
}
