/*
 * Static accessors that each fetch one localized string from NbBundle by a fixed key, resolved
 * against the resource bundle of this class's package. They supply the task-pane titles and
 * shutdown-dialog text used by the other monitoring classes.
 */
package de.welberen.draco.monitoring;

import org.openide.util.NbBundle;

class Bundle {

    static String MonitoringFeatureProvider_shutdown_message() {
        return NbBundle.getMessage(Bundle.class, "MonitoringFeatureProvider.shutdown.message");
    }

    static String MonitoringFeatureProvider_shutdown_title() {
        return NbBundle.getMessage(Bundle.class, "MonitoringFeatureProvider.shutdown.title");
    }

    static String TaskPane_Monitoring() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Monitoring");
    }

    static String TaskPane_Monitoring_Snmp() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Monitoring.Snmp");
    }

    static String TaskPane_Monitoring_Syslog() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Monitoring.Syslog");
    }

    static String action_monitoring() {
        return NbBundle.getMessage(Bundle.class, "action.monitoring");
    }

    static String action_monitoring_tooltip() {
        return NbBundle.getMessage(Bundle.class, "action.monitoring.tooltip");
    }

    /**
     * The private constructor keeps instances from being created, since the class only holds
     * static lookups.
     */
    private Bundle() {
    }
}
