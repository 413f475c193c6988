/*
 * Static accessors that each return one localized string from NbBundle under a fixed key, resolved
 * against this package's bundle. They supply the options panel's checkbox captions and chooser
 * texts.
 */
package de.welberen.draco.syslog.panel.options;

import org.openide.util.NbBundle;

class Bundle {
    static String JPanelSyslogOption_chkAutoopen_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.chkAutoopen.text");
    }
    static String JPanelSyslogOption_chkAutostart_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.chkAutostart.text");
    }
    static String JPanelSyslogOption_chkDaily_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.chkDaily.text");
    }
    /**
     * Caption of the single file filter that getDirectory installs in its chooser.
     */
    static String JPanelSyslogOption_directory_filter_allfiles() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.directory.filter.allfiles");
    }
    static String JPanelSyslogOption_directory_select() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslogOption.directory.select");
    }
    private void Bundle() {}
}
