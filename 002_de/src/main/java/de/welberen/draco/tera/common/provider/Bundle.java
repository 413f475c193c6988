/*
 * Supplies the localized texts for the provider classes in this package. Each static method looks
 * up one key in the package's resource bundle through NbBundle.getMessage, with Bundle.class as
 * the anchor. Any arguments are formatted into the message's numbered placeholders in order. The
 * providers use these methods for dialog titles, dialog messages and status bar entries, so
 * wording changes belong in the properties file, not in the callers. The class holds no state of
 * its own.
 */
package de.welberen.draco.tera.common.provider;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this provider package can reach the texts. Method names
 * mirror the resource keys with dots turned into underscores: for example,
 * ExtenderRestartProvider_restart_title reads the key ExtenderRestartProvider.restart.title.
 */
class Bundle {

    /**
     * Title of the dialog that ExtenderRestartProvider.restart shows when its attempts have not
     * produced a successful result.
     */
    static String ExtenderRestartProvider_restart_failed_title() {
        return NbBundle.getMessage(Bundle.class, "ExtenderRestartProvider.restart.failed.title");
    }

    /**
     * Question text of the optional confirmation dialog shown before
     * ExtenderRestartProvider.restart does anything; any answer other than yes ends the call with
     * NOT_EXECUTED.
     */
    static String ExtenderRestartProvider_restart_message1() {
        return NbBundle.getMessage(Bundle.class, "ExtenderRestartProvider.restart.message1");
    }

    /**
     * Question shown after a failed restart; a yes answer makes ExtenderRestartProvider.restart
     * call itself again without the first confirmation.
     */
    static String ExtenderRestartProvider_restart_message2() {
        return NbBundle.getMessage(Bundle.class, "ExtenderRestartProvider.restart.message2");
    }

    static String ExtenderRestartProvider_restart_title() {
        return NbBundle.getMessage(Bundle.class, "ExtenderRestartProvider.restart.title");
    }

    /**
     * Device label used when the configuration metadata does not report an snmp version;
     * FactoryResetProvider chooses between this label and FactoryResetProvider_snmp and passes the
     * choice into the reset texts below.
     */
    static String FactoryResetProvider_matrix() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.matrix");
    }

    /**
     * The argument fills the message's first placeholder; FactoryResetProvider passes the device
     * label it chose, so the same message names either the matrix or the snmp module.
     */
    static String FactoryResetProvider_reset_message(Object name) {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.message", name);
    }

    /**
     * Text of the indeterminate status bar entry that stays in the lookup while
     * FactoryResetProvider waits for the device.
     */
    static String FactoryResetProvider_reset_statusbar(Object name) {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.statusbar", name);
    }

    static String FactoryResetProvider_reset_title() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.title");
    }

    static String FactoryResetProvider_snmp() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.snmp");
    }

    /**
     * Used instead of FactoryResetProvider_reset_message when the metadata reports the Linux or
     * PIC snmp board; it takes no device argument.
     */
    static String FactoryResetProvider_snmp2_reset_message() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.snmp2.reset.message");
    }

    /**
     * Status bar text shown while IOBoardFactoryResetProvider resets the modules and polls for
     * their status.
     */
    static String IOBoardFactoryResetProvider_statusbar() {
        return NbBundle.getMessage(Bundle.class, "IOBoardFactoryResetProvider.statusbar");
    }

    /**
     * The locate texts come in two families: the ext keys take an extender name and the matx keys
     * take a port number, each in the message's first placeholder.
     */
    static String LocateExtenderProvider_ext_locate_failed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.ext.locate.failed", extender_name);
    }

    static String LocateExtenderProvider_ext_locate_failed_title() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.ext.locate.failed.title");
    }

    static String LocateExtenderProvider_ext_locate_message1() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.ext.locate.message1");
    }

    static String LocateExtenderProvider_ext_locate_message2() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.ext.locate.message2");
    }

    static String LocateExtenderProvider_ext_locate_successful(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.ext.locate.successful", extender_name);
    }

    static String LocateExtenderProvider_ext_locate_title() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.ext.locate.title");
    }

    static String LocateExtenderProvider_matx_locate_failed(Object port_number) {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.matx.locate.failed", port_number);
    }

    static String LocateExtenderProvider_matx_locate_failed_title() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.matx.locate.failed.title");
    }

    static String LocateExtenderProvider_matx_locate_message1() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.matx.locate.message1");
    }

    static String LocateExtenderProvider_matx_locate_message2() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.matx.locate.message2");
    }

    static String LocateExtenderProvider_matx_locate_successful(Object port_number) {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.matx.locate.successful", port_number);
    }

    static String LocateExtenderProvider_matx_locate_title() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderProvider.matx.locate.title");
    }

    /**
     * ExtenderRestartProvider.restart puts these two texts on a temporary status bar entry, with
     * the extender's name in the first placeholder.
     */
    static String RestartExtenderAction_reset_failed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "RestartExtenderAction.reset.failed", extender_name);
    }

    static String RestartExtenderAction_reset_successful(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "RestartExtenderAction.reset.successful", extender_name);
    }

    static String RestartProvider_default_restart_message(Object matrix_grid) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.message", matrix_grid);
    }

    static String RestartProvider_default_restart_slave() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.slave");
    }

    /**
     * The two arguments fill the first and second placeholders in order, so swapping matrix_grid
     * and host_name at a call site swaps them in the text; the same holds for
     * RestartProvider_update_restart_title.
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

    static String RestartProvider_grid_title() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.grid.title");
    }

    static String RestartProvider_initializing() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initializing");
    }

    static String RestartProvider_initializing_finished() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initializing.finished");
    }

    /**
     * The count is passed as an Object, so the formatter renders it by its runtime type; an
     * Integer 1234, for example, is printed with the locale's number grouping.
     */
    static String RestartProvider_initmodules_statusbar(Object count) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initmodules.statusbar", count);
    }

    static String RestartProvider_matrix() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.matrix");
    }

    static String RestartProvider_matrix_title() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.matrix.title");
    }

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

    static String RestartProvider_restart_statusbar(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.statusbar", device_name);
    }

    static String RestartProvider_snmp() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.snmp");
    }

    static String RestartProvider_snmp_title() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.snmp.title");
    }

    static String RestartProvider_update_restart_grid_message() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.grid.message");
    }

    static String RestartProvider_update_restart_message(Object matrix_grid) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.message", matrix_grid);
    }

    static String RestartProvider_update_restart_title(Object matrix_grid, Object host_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.title", matrix_grid, host_name);
    }

    static String ShutdownProvider_matrix() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.matrix");
    }

    static String ShutdownProvider_matrix_title() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.matrix.title");
    }

    /**
     * Each of the three shutdown texts takes one matrix_snmp argument in its first placeholder.
     */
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

    static String ShutdownProvider_snmp_title() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.snmp.title");
    }

    /**
     * Private, so the class is never instantiated; it serves only as a holder for static lookups.
     */
    private Bundle() {
    }
}
