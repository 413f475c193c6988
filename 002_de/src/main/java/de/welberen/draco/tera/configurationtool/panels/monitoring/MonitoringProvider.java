/*
 * Sets up a Monitoring task pane group and a syslog panel provider that places itself in that
 * group. The two classes are linked only through the shared group id constant.
 */
package de.welberen.draco.tera.configurationtool.panels.monitoring;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.syslog.panel.JPanelSyslog;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;

import javax.swing.JPanel;

public interface MonitoringProvider {
    /**
     * The task pane passes this key to its superclass as its own id, and the syslog provider
     * passes it as its group, which puts the syslog panel under this pane.
     */
    public static final String GROUP_ID_MONITORING = "TaskPane.Monitoring";

    public final class TaskPane extends TaskPaneProvider.Abstract {
        public TaskPane() {
           super(GROUP_ID_MONITORING, Bundle.TaskPane_Monitoring());
       }

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // The pane is always shown expanded, whatever the lookup holds.
            return false;
        }
    }

    public final class MonitoringSyslogPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {
    
        public MonitoringSyslogPanelProvider() {
            super(Bundle.TaskPane_Monitoring_Syslog(), GROUP_ID_MONITORING, ConfigurationToolToken.SYSLOG);
        }
        
        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // The charset name comes from the system property default.charset; if that property is
            // unset, System.getProperty returns null and the panel receives null.
            return new JPanelSyslog(lookupModifiable, System.getProperty("default.charset"));
        }
    
        @Override
        public int getDefaultPosition() {
            // Evaluates to 3000, the same position the status matrix view provider returns.
            return 2000 + 1000;
        }
    }



}
