/*
 * Typed accessors for the localized texts of the syslog options panel. Each static method looks up
 * one fixed key with NbBundle, which resolves it in the bundle for this class's package, and
 * returns the message.
 */
package de.welberen.draco.syslog.panel.options;

import org.openide.util.NbBundle;

/**
 * The method names mirror the keys with dots turned into underscores, so a key renamed in the
 * properties file must be renamed here too, or the lookup fails at run time with
 * MissingResourceException.
 */
class Bundle {
    static String JPanelSyslogOption_acousticnotification_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.acousticnotification.text");
    }
    static String JPanelSyslogOption_autoopen_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.autoopen.text");
    }
    static String JPanelSyslogOption_autostart_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.autostart.text");
    }
    static String JPanelSyslogOption_chkAcousticNotification_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.chkAcousticNotification.text");
    }
    static String JPanelSyslogOption_chkAutoopen_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.chkAutoopen.text");
    }
    static String JPanelSyslogOption_chkAutostart_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.chkAutostart.text");
    }
    static String JPanelSyslogOption_chkDaily_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.chkDaily.text");
    }
    static String JPanelSyslogOption_daily_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.daily.text");
    }
    /**
     * Serves as the description of the file filter in the panel's directory chooser.
     */
    static String JPanelSyslogOption_directory_filter_allfiles() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.directory.filter.allfiles");
    }
    /**
     * Serves as the label of the chooser's approve button.
     */
    static String JPanelSyslogOption_directory_select() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.directory.select");
    }
    static String JPanelSyslogOption_logfiledir_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.logfiledir.text");
    }
    static String JPanelSyslogOption_logfileextension_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.logfileextension.text");
    }
    static String JPanelSyslogOption_logfilename_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.logfilename.text");
    }
    static String JPanelSyslogOption_maxlogfilesize_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.maxlogfilesize.text");
    }
    static String JPanelSyslogOption_maxnumber_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.maxnumber.text");
    }
    static String JPanelSyslogOption_port_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.port.text");
    }
    /**
     * Only static lookups exist, so no instances are needed.
     */
    private Bundle() {
    }
}
