/*
 * Supplies the localized texts of this package's actions through static accessors. Each one
 * fetches a single key via NetBeans NbBundle from the Bundle properties resource in the same
 * package as Bundle.class. Each method name is its key with dots turned into underscores, so a new
 * key needs a matching method here. A key missing from every locale variant makes the call throw
 * MissingResourceException.
 */
package de.welberen.draco.multiviewer.tool.actions;

/**
 * Package-private with only static members, so only classes in this package can read these texts.
 */
class Bundle {
    /**
     * AboutAction also uses this label as its short description, so the tooltip shows the same
     * text.
     */
    static String AboutAction_action_about() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AboutAction.action.about");
    }
    /**
     * Title of the about dialog, passed to BaseDialog.create on the event thread.
     */
    static String AboutAction_action_about_dialog_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AboutAction.action.about.dialog.title");
    }
    /**
     * Initial name of ConfigModeAction. Its refresh replaces it with the activate or deactivate
     * text as soon as the constructor's resultChanged call runs.
     */
    static String ConfigModeAction_action_configmode() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode");
    }
    /**
     * ConfigModeAction's refresh shows this text while config mode is off and the deactivate text
     * below while it is on.
     */
    static String ConfigModeAction_action_configmode_activate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode.activate");
    }
    static String ConfigModeAction_action_configmode_deactivate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode.deactivate");
    }
    /**
     * Message and title of the information dialog shown when unapplied local changes keep config
     * mode from being switched off.
     */
    static String ConfigModeAction_action_configmode_modification_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode.modification.message");
    }
    static String ConfigModeAction_action_configmode_modification_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode.modification.title");
    }
    /**
     * Text of the yes/no save prompt. The save title also heads the error dialog when that save
     * throws a ConfigException.
     */
    static String ConfigModeAction_action_configmode_save_multiviewer_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode.save.multiviewer.message");
    }
    static String ConfigModeAction_action_configmode_save_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode.save.title");
    }
    /**
     * Set once in ConfigModeAction's constructor and left unchanged by its refresh, unlike the
     * name.
     */
    static String ConfigModeAction_action_configmode_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigModeAction.action.configmode.tooltip");
    }
    static String ConnectAction_action_connect_dialog_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectAction.action.connect.dialog.title");
    }
    /**
     * Accessors with a parameter go through NbBundle's MessageFormat path, where the argument
     * fills {0}: a pattern of "Loading {0}..." with title "Studio" gives "Loading Studio...". In
     * those patterns a literal apostrophe must be written twice, while the accessors without a
     * parameter return the stored text as it is.
     */
    static String ConnectAction_action_connect_status_loading(Object title) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectAction.action.connect.status.loading", title);
    }
    static String ConnectAction_action_connect_status_partial_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectAction.action.connect.status.partial.successful");
    }
    static String ConnectAction_action_connect_status_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectAction.action.connect.status.successful");
    }
    static String ConnectAction_action_connect_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectAction.action.connect.tooltip");
    }
    static String DeviceFinderAction_action_devicefinder() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeviceFinderAction.action.devicefinder");
    }
    static String DeviceFinderAction_action_devicefinder_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeviceFinderAction.action.devicefinder.tooltip");
    }
    static String DisconnectAction_action_disconnect_close() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DisconnectAction.action.disconnect.close");
    }
    static String DisconnectAction_action_disconnect_close_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DisconnectAction.action.disconnect.close.title");
    }
    static String DisconnectAction_action_disconnect_status_disconnected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DisconnectAction.action.disconnect.status.disconnected");
    }
    static String DisconnectAction_action_disconnect_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DisconnectAction.action.disconnect.tooltip");
    }
    static String DownloadAction_action_download_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadAction.action.download.tooltip");
    }
    static String FactoryResetAction_reset_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FactoryResetAction.reset.message");
    }
    static String FactoryResetAction_reset_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FactoryResetAction.reset.title");
    }
    static String FactoryResetAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FactoryResetAction.title");
    }
    static String FactoryResetAction_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "FactoryResetAction.tooltip");
    }
    static String LoadStatusAction_action_loadStatus_error_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadStatusAction.action.loadStatus.error.message");
    }
    static String LoadStatusAction_action_loadStatus_error_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadStatusAction.action.loadStatus.error.title");
    }
    /**
     * Takes any Object. MessageFormat prints it with toString unless it is a number or date, which
     * get locale formatting.
     */
    static String LoadStatusAction_action_loadStatus_status_loading(Object title) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadStatusAction.action.loadStatus.status.loading", title);
    }
    static String LoadStatusAction_action_loadstatus() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LoadStatusAction.action.loadstatus");
    }
    static String ManualAction_action_manual_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ManualAction.action.manual.title");
    }
    static String NewAction_action_new_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NewAction.action.new.tooltip");
    }
    /**
     * If index is a number, MessageFormat formats it for the current locale, so 1234 becomes
     * "1,234" under an English locale.
     */
    static String NewAction_action_new_untitled(Object index) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NewAction.action.new.untitled", index);
    }
    /**
     * The file name is inserted as given. Braces or apostrophes in the argument itself need no
     * escaping; only those in the pattern do.
     */
    static String OpenAction_action_open_status_loading(Object configFileName) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenAction.action.open.status.loading", configFileName);
    }
    static String OpenAction_action_open_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenAction.action.open.tooltip");
    }
    static String RestartAction_action_restart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "RestartAction.action.restart");
    }
    static String RestartAction_action_restart_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "RestartAction.action.restart.tooltip");
    }
    static String SaveAsAction_action_saveas() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.action.saveas");
    }
    static String SaveOnlineChangesAction_action_saveonlinechanges() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveOnlineChangesAction.action.saveonlinechanges");
    }
    static String SaveOnlineChangesAction_action_saveonlinechanges_save_multiviewer_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveOnlineChangesAction.action.saveonlinechanges.save.multiviewer.message");
    }
    static String SaveOnlineChangesAction_action_saveonlinechanges_save_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveOnlineChangesAction.action.saveonlinechanges.save.title");
    }
    static String SaveOnlineChangesAction_action_saveonlinechanges_status_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveOnlineChangesAction.action.saveonlinechanges.status.failed");
    }
    static String SaveOnlineChangesAction_action_saveonlinechanges_status_successful() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveOnlineChangesAction.action.saveonlinechanges.status.successful");
    }
    static String SaveOnlineChangesAction_action_saveonlinechanges_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveOnlineChangesAction.action.saveonlinechanges.tooltip");
    }
    static String SaveStatusAction_savestatus_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveStatusAction.savestatus.tooltip");
    }
    static String ServiceModeAction_action_service_activate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ServiceModeAction.action.service.activate");
    }
    static String ServiceModeAction_action_service_deactivate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ServiceModeAction.action.service.deactivate");
    }
    static String ShutdownAction_action_shutdown() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ShutdownAction.action.shutdown");
    }
    static String ShutdownAction_action_shutdown_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ShutdownAction.action.shutdown.message");
    }
    static String ShutdownAction_action_shutdown_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ShutdownAction.action.shutdown.title");
    }
    static String ShutdownAction_action_shutdown_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ShutdownAction.action.shutdown.tooltip");
    }
    /**
     * The only key here without an owning class prefix, so its method name has none either.
     */
    static String action_upload_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "action.upload.tooltip");
    }

    /**
     * Private and empty so the class is never instantiated.
     */
    private Bundle() {
    }
}
