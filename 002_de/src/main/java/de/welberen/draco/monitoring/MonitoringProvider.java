/*
 * Groups the monitoring UI registrations: a task pane with the id TaskPane.Monitoring, and two
 * panel providers, syslog and SNMP, placed in that group and tied to the MONITORING token. Each
 * nested class is registered as a service through @ServiceProvider. Both panel providers read
 * their charset from the default.charset system property.
 */
package de.welberen.draco.monitoring;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.snmp.JPanelSnmp;
import de.welberen.draco.syslog.panel.JPanelSyslog;

import java.io.IOException;

import javax.swing.JPanel;

import org.openide.util.lookup.ServiceProvider;

public interface MonitoringProvider {

    /**
     * Interface fields are implicitly public static final, so this logger is shared by the nested
     * providers.
     */
    public static final System.Logger LOG = System.getLogger(MonitoringProvider.class.getName());

    /**
     * The id of the tab pane / group id.
     */
    static final String GROUP_ID_MONITORING = "TaskPane.Monitoring";

    /**
     * The tab pane of the token group.
     */
    @ServiceProvider(service = TaskPaneProvider.class)
    static public final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_MONITORING, Bundle.TaskPane_Monitoring());
        }

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // Never reports the pane as collapsed, whatever the lookup holds.
            return false;
        }
    }

    /**
     * @see JPanelSyslog
     */
    @ServiceProvider(service = PanelProvider.class)
    public static final class MonitoringSyslogPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {
        
        public MonitoringSyslogPanelProvider() {
            super(Bundle.TaskPane_Monitoring_Syslog(), GROUP_ID_MONITORING, MonitoringToken.MONITORING);
        }
        
        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // System.getProperty yields null when default.charset is unset, and that null is
            // passed on to the panel.
            return new JPanelSyslog(lookupModifiable, System.getProperty("default.charset"));
        }

        @Override
        public int getDefaultPosition() {
            return 3000;
        }
        
    }

    /**
     * @see JPanelSnmp
     */
    @ServiceProvider(service = PanelProvider.class)
    public static final class MonitoringSnmpPanelProvider extends AbstractGroupableTokenPanelProvider {
        
        public MonitoringSnmpPanelProvider() {
            super(Bundle.TaskPane_Monitoring_Snmp(), GROUP_ID_MONITORING, MonitoringToken.MONITORING);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            try {
                // If constructing the SNMP panel throws IOException, the error is logged and null
                // is returned in place of a panel, so callers receive null rather than an
                // exception.
                return new JPanelSnmp(lookupModifiable, System.getProperty("default.charset"));
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
                return null;
            }
        }
        
    }
    
}
