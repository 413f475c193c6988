/*
 * Registered through the NetBeans Lookup service annotation, this provider hands out a fresh
 * DownloadPlugin for every lookup without checking its contents, and reports
 * ConfigurationToolToken.CONFIGURATION as its token.
 */
package de.welberen.draco.major.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.configurationtool.cookies.support.DownloadPlugin;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class DownloadFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // The lookup argument is ignored, so each call creates a new, independent plugin.
        return new DownloadPlugin();
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

}
