/*
 * Groups the Syslog and SNMP configuration panels under one monitoring task pane. Both panel
 * providers register with GROUP_ID_MONITORING and the MONITORING token. Each builds its panel with
 * the charset named by the default.charset system property.
 */
package de.welberen.draco.tera.configurationtool.panels.monitoring;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.snmp.JPanelSnmp;
import de.welberen.draco.syslog.panel.JPanelSyslog;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;

import java.io.IOException;

import javax.swing.JPanel;

import org.openide.util.Exceptions;

public interface MonitoringProvider {

    public static final String GROUP_ID_MONITORING = "TaskPane.Monitoring";

    /**
     * Task pane for the monitoring group, which is never shown collapsed.
     */
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_MONITORING, Bundle.TaskPane_Monitoring());
        }

        @Override
        protected boolean isCollapsed(LookupModifiable setup) {
            return false;
        }

    }

    /**
     * Syslog panel provider; of the two providers here, only this one implements
     * PanelProvider.Default.
     */
    public static final class MonitoringSyslogPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public MonitoringSyslogPanelProvider() {
            super(Bundle.TaskPane_Monitoring_Syslog(), GROUP_ID_MONITORING, ConfigurationToolToken.MONITORING);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookup) {
            // System.getProperty yields null when default.charset is not set, and that null is
            // passed on unchanged.
            return new JPanelSyslog(lookup, System.getProperty("default.charset"));
        }

        @Override
        public int getDefaultPosition() {
            return 3000;
        }

    }

    public static final class MonitoringSnmpPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MonitoringSnmpPanelProvider() {
            super(Bundle.TaskPane_Monitoring_Snmp(), GROUP_ID_MONITORING, ConfigurationToolToken.MONITORING);
        }

        /**
         * If building the SNMP panel throws IOException, the stack trace is printed and null is
         * returned, so the caller gets no panel.
         */
        @Override
        public JPanel createPanel(LookupModifiable lookup) {
            try {
                return new JPanelSnmp(lookup, System.getProperty("default.charset"));
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            return null;
        }

    }
}
