/*
 * Registered through the NetBeans @ServiceProvider annotation as a FeatureProvider, it supplies a
 * SystemValidationPlugin built on the given LookupModifiable and reports the configuration tool's
 * SYSTEM_CONFIGURATION token as its own token.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.tera.common.systemvalidation.SystemValidationPlugin;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class SystemValidationFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lm) {
        // A new plugin is created on every call; none is cached or shared between lookups.
        return new SystemValidationPlugin(lm);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

}
