/*
 * Offers an upload feature, tied to the CONFIGURATION token, for tabs whose lookup holds a
 * MultiviewerConfigDataModel. getFeature checks only that the model exists and then hands the
 * whole lookup to a new UploadToPlugin. Otherwise it returns null, so tabs without a configuration
 * model get no upload feature.
 */
package de.welberen.draco.multiviewer.tool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import de.welberen.draco.multiviewer.tool.cookies.support.UploadToPlugin;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class UploadToFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);

        // The model serves only as a presence check; UploadToPlugin receives the lookup, not the
        // model.
        if (null != model) {
            return new UploadToPlugin(lookupModifiable);
        } else {
            return null;
        }
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

}
