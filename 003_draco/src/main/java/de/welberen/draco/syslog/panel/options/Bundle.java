/*
 * Supplies the localized texts of the syslog options panel. Each static accessor looks up one
 * fixed key with NbBundle.getMessage against this class, so it resolves from the resource bundle
 * NetBeans associates with this package and the current locale. Callers use typed methods instead
 * of key strings.
 */
package de.welberen.draco.syslog.panel.options;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Label text beside the acoustic notification checkbox. Like the other accessors, it does a
     * fresh bundle lookup on each call rather than caching the string.
     */
    static String JPanelSyslogOption_acousticnotification_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.acousticnotification.text");
    }
    static String JPanelSyslogOption_autoopen_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.autoopen.text");
    }
    static String JPanelSyslogOption_autostart_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.autostart.text");
    }
    /**
     * Used by JPanelSyslogOption as the title of the mail management dialog.
     */
    static String JPanelSyslogOption_btnMail_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.btnMail.text");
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
     * Description of the only filter the directory chooser in JPanelSyslogOption.getDirectory
     * offers.
     */
    static String JPanelSyslogOption_directory_filter_allfiles() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.directory.filter.allfiles");
    }
    /**
     * Text of the chooser's approve button in JPanelSyslogOption.getDirectory.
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
     * Private, so the class is never instantiated and is used only through its static lookups.
     */
    private Bundle() {
    }
}
