/*
 * Registered through @ServiceProvider as a FeatureProvider. As a TokenProvider it ties itself to
 * the SYSTEM_CONFIGURATION token. getFeature builds the ReportPlugin for the given lookup.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.tera.common.report.ReportPlugin;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;

import org.openide.util.lookup.ServiceProvider;

/**
 * Puts the report plugin into the lookup of every tab with a configuration, so the report action
 * of the main window finds it.
 */
@ServiceProvider( service = FeatureProvider.class )
public class ReportFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lm) {
        // A new ReportPlugin is built on every call; nothing is cached, so each call gets its own
        // instance.
        return new ReportPlugin(lm);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

}
