/*
 * Supplies the localized texts for the restart, shutdown and factory-reset code in this package.
 * Each accessor fetches one key through NbBundle.getMessage with this class as anchor, so the text
 * comes from the Bundle properties resource of this package. Accessors that take an argument pass
 * it on as the message-format parameter, for instance a device label or a host name that fills a
 * placeholder in the text. The methods are package-private and keep no state, so they may be
 * called in any order.
 */
package de.welberen.draco.tera.common.provider;

import org.openide.util.NbBundle;

class Bundle {

    static String FactoryResetProvider_reset_message() {
        // Each key names an entry in the properties resource. A key missing from that resource
        // makes NbBundle throw a MissingResourceException instead of returning fallback text.
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.message");
    }
    static String FactoryResetProvider_reset_statusbar() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.statusbar");
    }
    static String FactoryResetProvider_reset_title() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.title");
    }
    static String RestartProvider_default_restart_message(Object title) {
        // The title argument fills the first placeholder of the text. Callers in this package pass
        // either the device label or the grid label here.
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.message", title);
    }
    static String RestartProvider_default_restart_slave() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.slave");
    }
    static String RestartProvider_default_restart_title(Object title) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.title", title);
    }
    static String RestartProvider_extender_statusbar() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.extender.statusbar");
    }
    static String RestartProvider_grid() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.grid");
    }
    static String RestartProvider_matrix() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.matrix");
    }
    static String RestartProvider_restart_failed_message() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.failed.message");
    }
    static String RestartProvider_restart_failed_title() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.failed.title");
    }
    static String RestartProvider_restart_noconnection_message(Object device) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.noconnection.message", device);
    }
    static String RestartProvider_restart_statusbar(Object device) {
        // The device argument is the label taken from the snmp or matrix texts, so one status-bar
        // text covers both kinds of device.
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.statusbar", device);
    }
    static String RestartProvider_snmp() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.snmp");
    }
    static String RestartProvider_update_restart_grid_message() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.grid.message");
    }
    static String RestartProvider_update_restart_message(Object title) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.message", title);
    }
    static String RestartProvider_update_restart_title(Object title) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.title", title);
    }
    static String ShutdownProvider_matrix() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.matrix");
    }
    static String ShutdownProvider_shutdown_message(Object title) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.message", title);
    }
    static String ShutdownProvider_shutdown_statusbar(Object device) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.statusbar", device);
    }
    static String ShutdownProvider_shutdown_title(Object title) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.title", title);
    }
    static String ShutdownProvider_snmp() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.snmp");
    }

    private void Bundle() {
    }
}
