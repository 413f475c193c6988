/*
 * Typed accessors for the localized texts of the SNMP options dialogs. Each static method looks up
 * one key in this package's resource bundle through NbBundle.getMessage and returns its text. The
 * method name is the key with dots replaced by underscores, so AddMailPanel_error reads
 * AddMailPanel.error. AddMailPanel and AddUserPanel read the same keys directly through NbBundle
 * with string literals. Renaming a key in the properties file therefore means changing both those
 * literals and the matching method here.
 */
package de.welberen.draco.snmp.options;

import org.openide.util.NbBundle;

/**
 * Suppresses an IDE inspection about a missing logger; the class only returns strings.
 */
@SuppressWarnings("ClassWithoutLogger")
class Bundle {
    /**
     * NbBundle.getMessage resolves the key for the current default locale and falls back to the
     * base bundle. If no bundle defines the key, it throws MissingResourceException, so each key
     * used here must exist in the properties file.
     */
    static String AddMailPanel_error() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.error");
    }
    /**
     * Each .Tooltip key shares its prefix with a label key and holds a second text for the same
     * row, read through its own method.
     */
    static String AddMailPanel_error_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.error.Tooltip");
    }
    static String AddMailPanel_info() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.info");
    }
    static String AddMailPanel_info_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.info.Tooltip");
    }
    /**
     * AddMailPanel passes this same key to ComponentFactory when it builds the address row, so the
     * row text and this method read one entry.
     */
    static String AddMailPanel_mailto() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.mailto");
    }
    static String AddMailPanel_mailto_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.mailto.Tooltip");
    }
    static String AddMailPanel_noencryption() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.noencryption");
    }
    /**
     * AddMailPanel.verifyInput shows this text, or the wrongmail text, inside HTML bold red
     * markup, so any HTML in the entry is rendered rather than shown literally.
     */
    static String AddMailPanel_nothingselected() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.nothingselected");
    }
    static String AddMailPanel_warning() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.warning");
    }
    static String AddMailPanel_warning_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.warning.Tooltip");
    }
    static String AddMailPanel_wronghost() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.wronghost");
    }
    static String AddMailPanel_wrongmail() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.wrongmail");
    }
    static String AddMailPanel_wrongport() {
        return NbBundle.getMessage(Bundle.class, "AddMailPanel.wrongport");
    }
    /**
     * The AddUserPanel keys cover the labels and tooltips of its input rows and the two texts
     * shown by its verifyInput, usernamewarning and passwordwarning.
     */
    static String AddUserPanel_authpassword() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.authpassword");
    }
    static String AddUserPanel_authpassword_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.authpassword.Tooltip");
    }
    static String AddUserPanel_authprotocol() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.authprotocol");
    }
    static String AddUserPanel_authprotocol_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.authprotocol.Tooltip");
    }
    /**
     * Shown when either password is shorter than 8 characters. The limit itself is set in
     * AddUserPanel.verifyInput, not in this text, so the two are kept in step by hand.
     */
    static String AddUserPanel_passwordwarning() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.passwordwarning");
    }
    static String AddUserPanel_privpassword() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.privpassword");
    }
    static String AddUserPanel_privpassword_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.privpassword.Tooltip");
    }
    static String AddUserPanel_privprotocol() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.privprotocol");
    }
    static String AddUserPanel_privprotocol_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.privprotocol.Tooltip");
    }
    static String AddUserPanel_securitylevel() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.securitylevel");
    }
    static String AddUserPanel_securitylevel_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.securitylevel.Tooltip");
    }
    static String AddUserPanel_username() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.username");
    }
    static String AddUserPanel_username_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.username.Tooltip");
    }
    static String AddUserPanel_usernamewarning() {
        return NbBundle.getMessage(Bundle.class, "AddUserPanel.usernamewarning");
    }
    /**
     * This key uses the JPanelSNMP prefix, unlike the JPanelSnmpOption keys that follow. The
     * method name follows the key exactly, including its letter case.
     */
    static String JPanelSNMP_createdialog_manageusers() {
        return NbBundle.getMessage(Bundle.class, "JPanelSNMP.createdialog.manageusers");
    }
    /**
     * The JPanelSnmpOption keys come in pairs such as autostart.text and chkAutostart.text, and
     * each key has its own method.
     */
    static String JPanelSnmpOption_acousticnotification_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.acousticnotification.text");
    }
    static String JPanelSnmpOption_autoopen_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.autoopen.text");
    }
    static String JPanelSnmpOption_autostart_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.autostart.text");
    }
    static String JPanelSnmpOption_btnMail_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.btnMail.text");
    }
    static String JPanelSnmpOption_btnUser_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.btnUser.text");
    }
    static String JPanelSnmpOption_chkAcousticNotification_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.chkAcousticNotification.text");
    }
    static String JPanelSnmpOption_chkAutoopen_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.chkAutoopen.text");
    }
    static String JPanelSnmpOption_chkAutostart_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.chkAutostart.text");
    }
    static String JPanelSnmpOption_chkDaily_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.chkDaily.text");
    }
    static String JPanelSnmpOption_dailylogfiles_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.dailylogfiles.text");
    }
    /**
     * Both directory keys are read from the same bundle as every other text here, so one
     * properties file per locale serves all the option panels.
     */
    static String JPanelSnmpOption_directory_filter_allfiles() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.directory.filter.allfiles");
    }
    static String JPanelSnmpOption_directory_select() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.directory.select");
    }
    static String JPanelSnmpOption_logfiledirectory_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.logfiledirectory.text");
    }
    static String JPanelSnmpOption_logfileextension_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.logfileextension.text");
    }
    static String JPanelSnmpOption_logfilename_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.logfilename.text");
    }
    static String JPanelSnmpOption_maxlogfilesize_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.maxlogfilesize.text");
    }
    static String JPanelSnmpOption_maxnumber_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.maxnumber.text");
    }
    static String JPanelSnmpOption_port_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmpOption.port.text");
    }
    /**
     * The ManageMailsPanel keys follow the same pattern as the AddMailPanel ones: a text key plus
     * a .Tooltip partner for each input row.
     */
    static String ManageMailsPanel_authentication() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.authentication");
    }
    static String ManageMailsPanel_authentication_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.authentication.Tooltip");
    }
    static String ManageMailsPanel_button_addmail() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.addmail");
    }
    static String ManageMailsPanel_button_removemails() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.removemails");
    }
    /**
     * The key is ManageMailsPanel.button.removeusers, which is a separate entry from
     * ManageUsersPanel.button.removeusers further down; each resolves on its own.
     */
    static String ManageMailsPanel_button_removeusers() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.removeusers");
    }
    static String ManageMailsPanel_button_testmail() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.button.testmail");
    }
    /**
     * The four column keys for error, info, mailto and warning match the address field and the
     * three level check boxes of AddMailPanel.
     */
    static String ManageMailsPanel_column_error() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.error");
    }
    static String ManageMailsPanel_column_info() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.info");
    }
    static String ManageMailsPanel_column_mailto() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.mailto");
    }
    static String ManageMailsPanel_column_warning() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.column.warning");
    }
    static String ManageMailsPanel_createdialog_addmail() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.createdialog.addmail");
    }
    static String ManageMailsPanel_encryption() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.encryption");
    }
    static String ManageMailsPanel_encryption_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.encryption.Tooltip");
    }
    static String ManageMailsPanel_host() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.host");
    }
    static String ManageMailsPanel_host_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.host.Tooltip");
    }
    static String ManageMailsPanel_mailsender() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.mailsender");
    }
    static String ManageMailsPanel_mailsender_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.mailsender.Tooltip");
    }
    static String ManageMailsPanel_password() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.password");
    }
    static String ManageMailsPanel_password_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.password.Tooltip");
    }
    static String ManageMailsPanel_port() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.port");
    }
    static String ManageMailsPanel_port_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.port.Tooltip");
    }
    static String ManageMailsPanel_signature() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.signature");
    }
    static String ManageMailsPanel_signature_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ManageMailsPanel.signature.Tooltip");
    }
    /**
     * The ManageUsersPanel keys mirror the AddUserPanel rows: one column key for each entered
     * value, plus button and dialog texts.
     */
    static String ManageUsersPanel_button_adduser() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.button.adduser");
    }
    static String ManageUsersPanel_button_removeusers() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.button.removeusers");
    }
    static String ManageUsersPanel_column_authpassword() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.column.authpassword");
    }
    static String ManageUsersPanel_column_authprotocol() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.column.authprotocol");
    }
    static String ManageUsersPanel_column_privpassword() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.column.privpassword");
    }
    static String ManageUsersPanel_column_privprotocol() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.column.privprotocol");
    }
    static String ManageUsersPanel_column_securitylevel() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.column.securitylevel");
    }
    static String ManageUsersPanel_column_username() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.column.username");
    }
    static String ManageUsersPanel_createdialog_adduser() {
        return NbBundle.getMessage(Bundle.class, "ManageUsersPanel.createdialog.adduser");
    }
    /**
     * Private constructor with no caller in this class, so Bundle is never instantiated and offers
     * only static lookups.
     */
    private Bundle() {}
}
