/*
 * Offers an UploadToPlugin for lookups that hold a MajorConfigDataModel, passing both the lookup
 * and the model to it, and returns null otherwise. Its token is
 * ConfigurationToolToken.CONFIGURATION.
 */
package de.welberen.draco.major.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.configurationtool.cookies.support.UploadToPlugin;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class UploadToFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        MajorConfigDataModel model = lookupModifiable.getLookup().lookup(MajorConfigDataModel.class);
        // Without a model the method returns null; with one, each call builds a new plugin.
        if (null != model) {
            return new UploadToPlugin(lookupModifiable, model);
        }
        return null;
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

}
