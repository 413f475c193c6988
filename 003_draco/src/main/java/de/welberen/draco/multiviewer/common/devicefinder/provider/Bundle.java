package de.welberen.draco.multiviewer.common.devicefinder.provider;

import org.openide.util.NbBundle;

/**
 * Static accessors for localized texts in this package's bundle. Each key must exist there, or
 * NbBundle throws MissingResourceException. Arguments fill the message placeholders in order.
 */
class Bundle {
    /**
     * Text for the information dialog shown after a factory reset has completed its wait.
     */
    static String FactoryResetProvider_reset_message() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.message");
    }
    /**
     * Text for the indeterminate status bar item shown while a factory reset runs.
     */
    static String FactoryResetProvider_reset_statusbar() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.statusbar");
    }
    static String FactoryResetProvider_reset_title() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetProvider.reset.title");
    }
    /**
     * Message that will be displayed in the
     * confirmation dialog for rebooting a device.
     * @return Message for default restart dialog.
     */
    static String RestartProvider_default_restart_message(Object multiviewer) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.message", multiviewer);
    }
    /**
     * Title that will be displayed in the title of the
     * confirmation dialog for rebooting a device.
     * @return Title for default restart dialog.
     */
    static String RestartProvider_default_restart_title(Object multiviewer, Object host_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.default.restart.title", multiviewer, host_name);
    }
    /**
     * Progress text shown in the message panel while waiting for a restarted device.
     */
    static String RestartProvider_initializing() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initializing");
    }
    /**
     * Text shown in the message panel once waiting has ended, whatever the outcome.
     */
    static String RestartProvider_initializing_finished() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.initializing.finished");
    }
    /**
     * Display name of the device used in restart dialogs and status text.
     */
    static String RestartProvider_name() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.name");
    }
    /**
     * Message that will be displayed in the
     * dialog after rebooting the device has failed.
     * @return Message for failed restart dialog.
     */
    static String RestartProvider_restart_failed_message() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.failed.message");
    }
    /**
     * Title that will be displayed in the title of the
     * dialog after rebooting the device has failed.
     * @return Title for failed restart dialog.
     */
    static String RestartProvider_restart_failed_title() {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.failed.title");
    }
    /**
     * Message that will be displayed in the
     * dialog if there is no connection to the
     * MultiViewer.
     * @return Message for restart dialog.
     */
    static String RestartProvider_restart_noconnection_message(Object multiviewer) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.noconnection.message", multiviewer);
    }
    /**
     * Status bar text while a restart runs; the argument is the device name.
     */
    static String RestartProvider_restart_statusbar(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.restart.statusbar", device_name);
    }
    /**
     * Message that will be displayed in the
     * confirmation dialog for an update restart of a device.
     * @return Message for update restart dialog.
     */
    static String RestartProvider_update_restart_message(Object multiviewer) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.message", multiviewer);
    }
    /**
     * Title that will be displayed in the title of the
     * confirmation dialog for an update restart of a device.
     * @return Title for update restart dialog.
     */
    static String RestartProvider_update_restart_title(Object multiviewer, Object host_name) {
        return NbBundle.getMessage(Bundle.class, "RestartProvider.update.restart.title", multiviewer, host_name);
    }
    /**
     * Display name of the device used in shutdown texts.
     */
    static String ShutdownProvider_name() {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.name");
    }
    /**
     * The argument is the device display name from ShutdownProvider_name.
     */
    static String ShutdownProvider_shutdown_message(Object multiviewer) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.message", multiviewer);
    }
    static String ShutdownProvider_shutdown_statusbar(Object multiviewer) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.statusbar", multiviewer);
    }
    static String ShutdownProvider_shutdown_title(Object multiviewer) {
        return NbBundle.getMessage(Bundle.class, "ShutdownProvider.shutdown.title", multiviewer);
    }
    /**
     * Only static accessors; never instantiated.
     */
    private Bundle() {
    }
}
