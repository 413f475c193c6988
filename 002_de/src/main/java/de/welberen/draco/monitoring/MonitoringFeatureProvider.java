/*
 * Registered as a FeatureProvider service, it supplies for each lookup a SyslogFeature bound to
 * the TabPanel found there, and it identifies its feature by the MONITORING token. The feature
 * closes that tab through the window manager. As a shutdown listener, it also asks the user to
 * confirm before the application shuts down.
 */
package de.welberen.draco.monitoring;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.syslog.panel.SyslogFeature;

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class MonitoringFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(final LookupModifiable lm) {
        // A new plugin is created on each call, holding whatever TabPanel the lookup returns at
        // that moment.
        return new SyslogPlugin(lm.getLookup().lookup(TabPanel.class));
    }

    @Override
    public Token getToken() {
        return MonitoringToken.MONITORING;
    }

    private static final class SyslogPlugin implements SyslogFeature, ShutdownListener {

        private final TabPanel tabPanel;

        private SyslogPlugin(final TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void close() {
            WindowManager.getInstance().closeComponent(tabPanel);
        }

        @Override
        public boolean canShutdown() {
            final int res = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.MonitoringFeatureProvider_shutdown_message(), Bundle.MonitoringFeatureProvider_shutdown_title(), JOptionPane.YES_NO_OPTION);
            // Only an explicit Yes allows shutdown; any other result from the dialog vetoes it.
            return res == JOptionPane.YES_OPTION;
        }

        @Override
        public void willShutdown() {
        }

    }

}
