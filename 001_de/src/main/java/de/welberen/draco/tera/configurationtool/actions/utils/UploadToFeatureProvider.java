/*
 * Offers an upload feature for a lookup, gated by the full-configuration token. The feature is
 * created only when the lookup holds a TeraConfigDataModel.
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

@ServiceProvider(service = FeatureProvider.class)
public final class UploadToFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        // Without a config model, null is returned and the lookup gets no upload feature.
        if (null != model) {
            return new UploadToPlugin(lookupModifiable);
        }
        return null;
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.FULL_CONFIGURATION;
    }

}
