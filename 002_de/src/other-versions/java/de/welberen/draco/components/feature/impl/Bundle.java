/*
 * Resolves localized text for the download, upload, save-status and wizard-panel features of this
 * package. Each static method returns NbBundle's message for one fixed key, named after the method
 * with dots in place of underscores. Keys are resolved relative to this class, and
 * NbBundle.getMessage throws MissingResourceException when the call is made if a key is absent.
 */
package de.welberen.draco.components.feature.impl;

import org.openide.util.NbBundle;

/**
 * Helper bundle class for localized messages.
 */
class Bundle {

    /**
     * The private constructor prevents instances; all access goes through the static accessors.
     */
    private Bundle() {
    }

    /**
     * user_name fills the first placeholder of the admin-rights text, so the bundle entry decides
     * where the name appears.
     */
    static String AbstractDownloadFeature_adminright_text(Object user_name) {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.text", user_name);
    }

    /**
     * Title shown with the admin-rights text above; it takes no arguments.
     */
    static String AbstractDownloadFeature_adminright_title_text() {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.title.text");
    }

    /**
     * The AbstractDownloadFeature title, tooltip and user-not-found texts that follow are fixed
     * messages with no arguments.
     */
    static String AbstractDownloadFeature_title() {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.title");
    }

    static String AbstractDownloadFeature_tooltip() {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.tooltip");
    }

    static String AbstractDownloadFeature_usernotexist_text() {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.usernotexist.text");
    }

    /**
     * Three status texts for a save-to-file run (failed, saved and saving), each a fixed message.
     */
    static String AbstractSaveStatusToFileFeature_failed() {
        return NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.failed");
    }

    static String AbstractSaveStatusToFileFeature_saved() {
        return NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.saved");
    }

    static String AbstractSaveStatusToFileFeature_saving() {
        return NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.saving");
    }

    /**
     * Upload feature texts for activation, the busy notice and the title.
     */
    static String AbstractUploadFeature_activate() {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.activate");
    }

    static String AbstractUploadFeature_busy() {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.busy");
    }

    static String AbstractUploadFeature_title() {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.title");
    }

    /**
     * Same pattern as the download feature's admin-rights text but under the
     * ConnectDownloadWizardPanel prefix, with user_name as the only format argument.
     */
    static String ConnectDownloadWizardPanel_adminright_text(Object user_name) {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.text", user_name);
    }

    static String ConnectDownloadWizardPanel_adminright_title_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.title.text");
    }

    /**
     * The remaining ConnectDownloadWizardPanel texts cover busy, rights check, connect failure,
     * save prompt, connecting status, title and unknown user; none take arguments.
     */
    static String ConnectDownloadWizardPanel_busy() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.busy");
    }

    static String ConnectDownloadWizardPanel_checkUserRights() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.checkUserRights");
    }

    static String ConnectDownloadWizardPanel_connect_failed() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.connect.failed");
    }

    static String ConnectDownloadWizardPanel_save_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.save.text");
    }

    static String ConnectDownloadWizardPanel_save_title_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.save.title.text");
    }

    static String ConnectDownloadWizardPanel_status_connecting() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.status.connecting");
    }

    static String ConnectDownloadWizardPanel_title() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.title");
    }

    static String ConnectDownloadWizardPanel_usernotexist_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.usernotexist.text");
    }

    /**
     * Upload counterpart of the connect panel's admin-rights text; user_name is again the single
     * argument.
     */
    static String ConnectUploadWizardPanel_adminright_text(Object user_name) {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.text", user_name);
    }

    static String ConnectUploadWizardPanel_adminright_title_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.title.text");
    }

    static String ConnectUploadWizardPanel_checkUserRights() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.checkUserRights");
    }

    static String ConnectUploadWizardPanel_connect_failed() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.connect.failed");
    }

    /**
     * Only the upload connect panel has a file-version-conflict text; no download key of that name
     * exists here.
     */
    static String ConnectUploadWizardPanel_fileversionconflict() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.fileversionconflict");
    }

    static String ConnectUploadWizardPanel_save_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.save.text");
    }

    static String ConnectUploadWizardPanel_save_title_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.save.title.text");
    }

    static String ConnectUploadWizardPanel_status_connecting() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.status.connecting");
    }

    static String ConnectUploadWizardPanel_title() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.title");
    }

    static String ConnectUploadWizardPanel_usernotexist_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.usernotexist.text");
    }

    /**
     * Download configuration panel texts, all fixed messages without arguments.
     */
    static String DownloadConfigurationWizardPanel_checkUserRights() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.checkUserRights");
    }

    static String DownloadConfigurationWizardPanel_download_busy() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.busy");
    }

    static String DownloadConfigurationWizardPanel_download_failed() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.failed");
    }

    static String DownloadConfigurationWizardPanel_download_message() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.message");
    }

    static String DownloadConfigurationWizardPanel_download_title() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.title");
    }

    static String DownloadConfigurationWizardPanel_downloadconfiguration() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.downloadconfiguration");
    }

    static String DownloadConfigurationWizardPanel_notselected() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.notselected");
    }

    static String DownloadConfigurationWizardPanel_title() {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.title");
    }

    /**
     * Upload configuration panel texts, including a confirmation pair (really message and title)
     * and a not-allowed notice.
     */
    static String UploadConfigurationWizardPanel_checkUserRights() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.checkUserRights");
    }

    static String UploadConfigurationWizardPanel_notselected() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.notselected");
    }

    static String UploadConfigurationWizardPanel_title() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.title");
    }

    static String UploadConfigurationWizardPanel_upload_failed() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.failed");
    }

    static String UploadConfigurationWizardPanel_upload_message() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.message");
    }

    static String UploadConfigurationWizardPanel_upload_not_allowed() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.not.allowed");
    }

    static String UploadConfigurationWizardPanel_upload_really_message() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.message");
    }

    static String UploadConfigurationWizardPanel_upload_really_title() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.title");
    }

    static String UploadConfigurationWizardPanel_upload_title() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.title");
    }

    /**
     * Adding a key means adding a matching method here and a matching entry in the bundle
     * resources.
     */
    static String UploadConfigurationWizardPanel_uploadconfiguration() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.uploadconfiguration");
    }
}
