/*
 * Registers the syslog feature under MonitoringToken.MONITORING. getFeature takes the TabPanel
 * from the given lookup and wraps it in a SyslogFeature whose close asks the shared WindowManager
 * to close that same panel.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.monitoring.MonitoringToken;
import de.welberen.draco.syslog.panel.SyslogFeature;

public final class MonitoringFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(final LookupModifiable lm) {
        return new SyslogPlugin(lm.getLookup().lookup(TabPanel.class));
    }

    @Override
    public Token getToken() {
        return MonitoringToken.MONITORING;
    }

    private static final class SyslogPlugin implements SyslogFeature {

        private final TabPanel tabPanel;

        /**
         * The panel is captured once, when getFeature runs. close acts on this panel even if the
         * lookup later holds a different one.
         */
        private SyslogPlugin(final TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void close() {
            WindowManager.getInstance().closeComponent(tabPanel);
        }

    }

}
