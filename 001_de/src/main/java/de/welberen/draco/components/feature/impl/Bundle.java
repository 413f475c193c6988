/*
 * Every static method here returns a localized text by handing this class and one fixed key to
 * NbBundle.getMessage. That call finds the Bundle properties file in this class's package and
 * picks the variant for the current locale. The texts serve the download and upload features,
 * their connect and configuration wizard panels, and the feature that saves a status to a file.
 * Methods that take an argument pass it on for MessageFormat substitution, so a {0} placeholder in
 * the stored text is replaced by it. No state is kept, so callers may use any method at any time
 * without setup.
 */
package de.welberen.draco.components.feature.impl;

/**
 * Package-private, so only classes in this package reach these texts. Each method name is its key
 * with dots turned into underscores. Renaming a key in the properties file therefore means
 * renaming the matching method and its callers too.
 */
class Bundle {
    /**
     * user_name fills placeholder {0} through MessageFormat. For example, a stored text of "User
     * {0} has no admin rights" with the argument "admin" yields "User admin has no admin rights".
     * The argument is a plain Object, so its toString result is used unless it is a number or
     * date.
     */
    static String AbstractDownloadFeature_adminright_text(Object user_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.text", user_name);
    }
    static String AbstractDownloadFeature_adminright_title_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.title.text");
    }
    /**
     * The no-argument overload returns the stored text as it is, with no MessageFormat pass.
     * Braces and single quotes in such entries therefore show up literally.
     */
    static String AbstractDownloadFeature_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.title");
    }
    static String AbstractDownloadFeature_tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.tooltip");
    }
    static String AbstractDownloadFeature_usernotexist_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.usernotexist.text");
    }
    /**
     * These three keys share one prefix, and each is fetched independently. Adding a further state
     * means adding both a property entry and an accessor here.
     */
    static String AbstractSaveStatusToFileFeature_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.failed");
    }
    static String AbstractSaveStatusToFileFeature_saved() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.saved");
    }
    static String AbstractSaveStatusToFileFeature_saving() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.saving");
    }
    /**
     * Because this overload runs the text through MessageFormat, a single quote in the stored
     * entry must be written twice to appear once. A lone quote starts a quoted section, and any
     * {0} inside that section is not substituted.
     */
    static String AbstractUploadFeature_activate(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.activate", arg0);
    }
    static String AbstractUploadFeature_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.title");
    }
    static String ConnectDownloadWizardPanel_adminright_text(Object user_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.text", user_name);
    }
    static String ConnectDownloadWizardPanel_adminright_title_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.title.text");
    }
    /**
     * This busy text takes no argument, unlike the upload panel's busy text, which takes one. Each
     * accessor's parameter count must match the placeholders its property entry uses.
     */
    static String ConnectDownloadWizardPanel_busy() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.busy");
    }
    static String ConnectDownloadWizardPanel_checkUserRights() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.checkUserRights");
    }
    /**
     * If a key is absent from the properties file, getMessage throws MissingResourceException at
     * the moment the accessor is called. The failure does not happen when the class loads, so a
     * typo only shows up when that message is first needed.
     */
    static String ConnectDownloadWizardPanel_connect_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.connect.failed");
    }
    static String ConnectDownloadWizardPanel_save_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.save.text");
    }
    static String ConnectDownloadWizardPanel_save_title_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.save.title.text");
    }
    static String ConnectDownloadWizardPanel_status_connecting() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.status.connecting");
    }
    static String ConnectDownloadWizardPanel_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.title");
    }
    static String ConnectDownloadWizardPanel_usernotexist_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.usernotexist.text");
    }
    static String ConnectUploadWizardPanel_adminright_text(Object user_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.text", user_name);
    }
    static String ConnectUploadWizardPanel_adminright_title_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.title.text");
    }
    /**
     * If the stored text has no {0}, MessageFormat silently ignores arg0. If it uses {1} or
     * higher, those placeholders stay unreplaced, because only one argument is passed.
     */
    static String ConnectUploadWizardPanel_busy(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.busy", arg0);
    }
    static String ConnectUploadWizardPanel_checkUserRights() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.checkUserRights");
    }
    static String ConnectUploadWizardPanel_connect_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.connect.failed");
    }
    static String ConnectUploadWizardPanel_fileversionconflict() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.fileversionconflict");
    }
    static String ConnectUploadWizardPanel_save_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.save.text");
    }
    static String ConnectUploadWizardPanel_save_title_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.save.title.text");
    }
    static String ConnectUploadWizardPanel_status_connecting() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.status.connecting");
    }
    static String ConnectUploadWizardPanel_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.title");
    }
    static String ConnectUploadWizardPanel_usernotexist_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.usernotexist.text");
    }
    /**
     * Each wizard panel has its own checkUserRights key, so the download and upload texts can be
     * worded differently even where they currently read alike.
     */
    static String DownloadConfigurationWizardPanel_checkUserRights() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.checkUserRights");
    }
    static String DownloadConfigurationWizardPanel_download_busy() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.busy");
    }
    static String DownloadConfigurationWizardPanel_download_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.failed");
    }
    static String DownloadConfigurationWizardPanel_download_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.message");
    }
    static String DownloadConfigurationWizardPanel_download_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.title");
    }
    static String DownloadConfigurationWizardPanel_downloadconfiguration() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.downloadconfiguration");
    }
    static String DownloadConfigurationWizardPanel_notselected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.notselected");
    }
    static String DownloadConfigurationWizardPanel_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.title");
    }
    static String UploadConfigurationWizardPanel_busy(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.busy", arg0);
    }
    static String UploadConfigurationWizardPanel_checkUserRights() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.checkUserRights");
    }
    static String UploadConfigurationWizardPanel_notselected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.notselected");
    }
    static String UploadConfigurationWizardPanel_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.title");
    }
    static String UploadConfigurationWizardPanel_upload_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.failed");
    }
    static String UploadConfigurationWizardPanel_upload_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.message");
    }
    /**
     * MessageFormat formats number and date arguments by the current locale. For example, an
     * Integer 1234 substituted for a plain {0} becomes "1,234" in an English locale and "1.234" in
     * a German one.
     */
    static String UploadConfigurationWizardPanel_upload_really_message(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.message", arg0);
    }
    static String UploadConfigurationWizardPanel_upload_really_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.title");
    }
    static String UploadConfigurationWizardPanel_upload_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.title");
    }
    static String UploadConfigurationWizardPanel_uploadconfiguration() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.uploadconfiguration");
    }
    /**
     * The private constructor prevents instances. Every member is static and is called through the
     * class name.
     */
    private Bundle() {
    }

    /**
     * This accessor follows the same lookup pattern. Lookup goes by key string, so its position in
     * the class has no effect.
     */
    static String AbstractUploadFeature_device_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.device.name");
    }
}
