/*
 * Supplies the localized texts for the emergency update dialog and action. Each static method
 * looks up one key in this package's resource bundle through NbBundle and returns the formatted
 * message. Methods that take a parameter pass it as the single argument substituted into that
 * message, so the bundle entry needs a matching placeholder. The private constructor keeps the
 * class from being instantiated.
 */
package de.welberen.draco.tera.firmware.snmp;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Filled with the hostname or IP address the user typed; the panel shows it both when the
     * device is not I/O capable and when connecting throws.
     */
    static String EmergencyUpdatePanel_connection_failed(Object hostname_ip_address) {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.connection.failed", hostname_ip_address);
    }

    static String EmergencyUpdatePanel_file() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.file");
    }

    static String EmergencyUpdatePanel_file_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.file.Tooltip");
    }

    static String EmergencyUpdatePanel_file_selected() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.file.selected");
    }

    static String EmergencyUpdatePanel_hostname() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.hostname");
    }

    static String EmergencyUpdatePanel_hostname_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.hostname.Tooltip");
    }

    static String EmergencyUpdatePanel_info() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.info");
    }

    static String EmergencyUpdatePanel_pic_bootloader_mode() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.pic.bootloader.mode");
    }

    static String EmergencyUpdatePanel_update_completed() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.update.completed");
    }

    static String EmergencyUpdatePanel_update_failed() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.update.failed");
    }

    static String EmergencyUpdatePanel_update_notsupported() {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.update.notsupported");
    }

    /**
     * Receives the name of the firmware item read from the selected update file, shown before each
     * item's update starts.
     */
    static String EmergencyUpdatePanel_update_start(Object update_file_name) {
        return NbBundle.getMessage(Bundle.class, "EmergencyUpdatePanel.update.start", update_file_name);
    }

    /**
     * Same key as EmergencyUpdateAction.ID, which the action looks up directly to title itself and
     * its dialog.
     */
    static String action_emergencyupdate() {
        return NbBundle.getMessage(Bundle.class, "action.emergencyupdate");
    }

    static String action_emergencyupdate_tooltip() {
        return NbBundle.getMessage(Bundle.class, "action.emergencyupdate.tooltip");
    }

    private Bundle() {
    }
}
