package de.welberen.draco.tera.configurationtool.panels.monitoring;

import org.openide.util.NbBundle;

/**
 * Accessors for message keys in this package's resource bundle; each returns the text stored under
 * its key.
 */
class Bundle {

    /**
     * Get bundle entry.
     * @return bundle entry
     */
    static String TaskPane_Monitoring() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Monitoring");
    }
    /**
     * Get bundle entry.
     * @return bundle entry
     */
    static String TaskPane_Monitoring_Snmp() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Monitoring.Snmp");
    }
    /**
     * Get bundle entry.
     * @return bundle entry
     */
    static String TaskPane_Monitoring_Syslog() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Monitoring.Syslog");
    }

    /**
     * Holds only static accessors, so it is never instantiated.
     */
    private Bundle() {
    }
}
