/*
 * Collects the monitoring panels under one task pane group. The TaskPane provider registers
 * GROUP_ID_MONITORING with a localized title and never reports itself collapsed. The syslog and
 * SNMP panel providers both take that group id and MonitoringToken.MONITORING, and both build
 * their panel from the given lookup and the default.charset system property.
 */
package de.welberen.draco.monitoring;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.snmp.JPanelSnmp;
import de.welberen.draco.syslog.panel.JPanelSyslog;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public interface MonitoringProvider {

    Logger LOG = Logger.getLogger(MonitoringProvider.class.getName());

    String GROUP_ID_MONITORING = "TaskPane.Monitoring";

    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(MonitoringProvider.GROUP_ID_MONITORING, Bundle.TaskPane_Monitoring());
        }

        /**
         * Returns false for every lookup, so this group is never reported as collapsed.
         */
        @Override
        protected boolean isCollapsed(LookupModifiable lookup) {
            return false;
        }

    }

    public static final class MonitoringSyslogPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public MonitoringSyslogPanelProvider() {
            super(Bundle.TaskPane_Monitoring_Syslog(), MonitoringProvider.GROUP_ID_MONITORING, MonitoringToken.MONITORING);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookup) {
            return new JPanelSyslog(lookup, System.getProperty("default.charset"));
        }

        /**
         * Fixed value reported through PanelProvider.Default, which only the syslog provider
         * implements here.
         */
        @Override
        public int getDefaultPosition() {
            return 3000;
        }

    }

    public static final class MonitoringSnmpPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MonitoringSnmpPanelProvider() {
            super(Bundle.TaskPane_Monitoring_Snmp(), MonitoringProvider.GROUP_ID_MONITORING, MonitoringToken.MONITORING);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookup) {
            // An IOException from the SNMP panel's constructor is logged and turned into a null
            // result, so callers of createPanel must handle null.
            try {
                return new JPanelSnmp(lookup, System.getProperty("default.charset"));
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
                return null;
            }
        }

    }

}
