/*
 * Maps each message key to a static accessor that loads its text from the resource bundle beside
 * this class through NbBundle.getMessage. Method names are the keys with dots turned into
 * underscores, grouped by the feature or wizard panel named at the start of the key. Accessors
 * that take an Object pass it as the {0} argument for MessageFormat; the rest return the stored
 * text as it is. A key absent from the bundle makes the call throw MissingResourceException at run
 * time, not at compile time.
 */
package de.welberen.draco.components.feature.impl;

import org.openide.util.NbBundle;

/**
 * Convenience class for accessing the {@link java.util.ResourceBundle} used to store string resources.
 */
class Bundle {
    /**
     * Keys under AbstractDownloadFeature cover the admin-rights text and title, the downloading,
     * failed and successful status texts, the title, the tooltip and the missing-user text. Only
     * the admin-rights text and the downloading status take an argument, filled into {0}.
     */
    static String AbstractDownloadFeature_adminright_text(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.text", arg0);
    }
    static String AbstractDownloadFeature_adminright_title_text() {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.title.text");
    }
    static String AbstractDownloadFeature_status_downloading(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.status.downloading", arg0);
    }
    static String AbstractDownloadFeature_status_failed() {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.status.failed");
    }
    static String AbstractDownloadFeature_status_successful() {
        return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.status.successful");
    }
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
     * Keys under AbstractSaveStatusToFileFeature name the saving, saved and failed steps; none of
     * them takes an argument.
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
     * Keys under AbstractUploadFeature; the title is the text that upload() sets as the wizard's
     * title. Here activate and title take no argument, and upload takes one.
     */
    static String AbstractUploadFeature_activate() {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.activate");
    }
    static String AbstractUploadFeature_title() {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.title");
    }
    static String AbstractUploadFeature_upload(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.upload", arg0);
    }
    /**
     * Keys under ConnectDownloadWizardPanel mirror the upload connect panel's keys apart from the
     * version conflict. Only the admin-rights text takes a value for {0}; the busy, save, status
     * and error texts are returned as stored.
     */
    static String ConnectDownloadWizardPanel_adminright_text(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.text", arg0);
    }
    static String ConnectDownloadWizardPanel_adminright_title_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.title.text");
    }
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
     * The connect panel of the upload wizard in AbstractUploadFeature takes its title, status,
     * save prompt and error texts from keys of this group. The admin-rights text takes one
     * argument, which that panel fills with the user name that was entered.
     */
    static String ConnectUploadWizardPanel_adminright_text(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.text", arg0);
    }
    static String ConnectUploadWizardPanel_adminright_title_text() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.title.text");
    }
    static String ConnectUploadWizardPanel_busy() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.busy");
    }
    static String ConnectUploadWizardPanel_checkUserRights() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.checkUserRights");
    }
    static String ConnectUploadWizardPanel_connect_failed() {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.connect.failed");
    }
    /**
     * Text shown when the device rejects the configuration's version; the device's own message,
     * when it gives one, is shown before it.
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
     * Keys under DownloadConfigurationWizardPanel cover the title, the progress status, the
     * not-selected, busy and failed texts, and the success message and title; none takes an
     * argument.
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
     * Texts of the upload wizard's second panel: busy, failed login, no selected row, its title,
     * the upload failure, the success message and title, the progress status and the activation
     * confirm dialog. In this class all of them take no argument.
     */
    static String UploadConfigurationWizardPanel_busy() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.busy");
    }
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
    static String UploadConfigurationWizardPanel_upload_really_message() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.message");
    }
    static String UploadConfigurationWizardPanel_upload_really_title() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.title");
    }
    static String UploadConfigurationWizardPanel_upload_title() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.title");
    }
    static String UploadConfigurationWizardPanel_uploadconfiguration() {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.uploadconfiguration");
    }
    /**
     * A private instance method with an empty body; since it declares a return type it is not a
     * constructor, so the class keeps its implicit package-private constructor.
     */
    private void Bundle() {}
}
