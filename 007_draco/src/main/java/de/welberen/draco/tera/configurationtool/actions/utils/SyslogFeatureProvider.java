/*
 * Offers a syslog feature whose close operation closes, through the window manager, the TabPanel
 * found in the lookup when the feature was created. The panel is captured at that point, so close
 * affects that panel even if the lookup changes later.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.syslog.panel.SyslogFeature;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class, position = 1)
public final class SyslogFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lm) {
        return new SyslogPlugin(lm.getLookup().lookup(TabPanel.class));
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSLOG;
    }

    private final static class SyslogPlugin implements SyslogFeature {

        /**
         * Fixed at construction; it stays null if the lookup held no TabPanel when the feature was
         * requested.
         */
        private final TabPanel tabPanel;

        private SyslogPlugin(TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void close() {
            WindowManager.getInstance().closeComponent(tabPanel);
        }

    }

}
