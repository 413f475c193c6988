/*
 * Supplies an EncodingPlugin built on the given lookup as a feature under the system configuration
 * token, without first checking the lookup for a data model as the other providers here do.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.cookies.support.EncodingPlugin;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider( service = FeatureProvider.class )
public class EncodingFeatureProvider implements FeatureProvider, TokenProvider {
    
    @Override
    public Object getFeature(LookupModifiable lm) {
        return new EncodingPlugin(lm);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }
    
}
