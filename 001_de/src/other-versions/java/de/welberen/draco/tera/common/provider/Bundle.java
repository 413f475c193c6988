/*
 * Supplies the localized texts for the restart, shutdown and factory-reset dialogs and status bar
 * entries of this package. Each static method asks NbBundle for one message key, resolved against
 * the resource bundle that belongs to the package of the Bundle class. Any arguments are passed on
 * and substituted into that message's numbered placeholders. A key that is absent from the bundle
 * is not caught at compile time; NbBundle throws MissingResourceException when the method is
 * called.
 */
package de.welberen.draco.tera.common.provider;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package read these texts; the private constructor keeps
 * it from being instantiated.
 */
class Bundle {

    static String FactoryResetProvider_reset_message() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.message");
    }

    static String FactoryResetProvider_reset_statusbar() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.statusbar");
    }

    static String FactoryResetProvider_reset_title() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.title");
    }

    static String IOBoardFactoryResetProvider_statusbar() {
        return NbBundle.getMessage(Bundle.class, "IOBoardFactoryResetProvider.statusbar");
    }

    /**
     * The argument fills the first placeholder; RestartProvider passes either the grid label or
     * the SNMP/matrix device label.
     */
    static String RestartProvider_default_restart_message(Object matrix_grid) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.message", matrix_grid);
    }

    static String RestartProvider_default_restart_slave() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.slave");
    }

    /**
     * The two arguments fill the first and second placeholders; RestartProvider passes the display
     * name first and the host name second, and the host name may be the "<Unknown>" default.
     */
    static String RestartProvider_default_restart_title(Object matrix_grid, Object host_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.title", matrix_grid, host_name);
    }

    static String RestartProvider_extender_statusbar() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.extender.statusbar");
    }

    static String RestartProvider_grid() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.grid");
    }

    static String RestartProvider_initializing() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initializing");
    }

    static String RestartProvider_initializing_finished() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initializing.finished");
    }

    /**
     * RestartProvider passes the ID of the slot whose module most recently reported available
     * while it waits for I/O boards.
     */
    static String RestartProvider_initmodules_statusbar(Object count) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initmodules.statusbar", count);
    }

    static String RestartProvider_matrix() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.matrix");
    }

    /**
     * Expects the missing module IDs already joined into one string, for example "2, 5" for slots
     * 2 and 5.
     */
    static String RestartProvider_missing_modules_message(Object module_id_s) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.missing.modules.message", module_id_s);
    }

    static String RestartProvider_restart_failed_message() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.failed.message");
    }

    static String RestartProvider_restart_failed_title() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.failed.title");
    }

    static String RestartProvider_restart_noconnection_message(Object matrix_grid) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.noconnection.message", matrix_grid);
    }

    /**
     * Receives the SNMP or matrix label, which RestartProvider chooses from the configuration
     * metadata.
     */
    static String RestartProvider_restart_statusbar(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.statusbar", device_name);
    }

    static String RestartProvider_snmp() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.snmp");
    }

    static String RestartProvider_update_restart_grid_message() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.grid.message");
    }

    /**
     * Filled with the device label; the grid case uses the argument-free
     * update_restart_grid_message instead.
     */
    static String RestartProvider_update_restart_message(Object matrix_grid) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.message", matrix_grid);
    }

    static String RestartProvider_update_restart_title(Object matrix_grid, Object host_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.title", matrix_grid, host_name);
    }

    static String ShutdownProvider_matrix() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.matrix");
    }

    static String ShutdownProvider_shutdown_message(Object matrix_snmp) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.message", matrix_snmp);
    }

    static String ShutdownProvider_shutdown_statusbar(Object matrix_snmp) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.statusbar", matrix_snmp);
    }

    static String ShutdownProvider_shutdown_title(Object matrix_snmp) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.title", matrix_snmp);
    }

    static String ShutdownProvider_snmp() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.snmp");
    }

    private Bundle() {
    }
}
