/*
 * Static accessors for the localized texts used by the options panel and the Apply/Cancel bar in
 * this package. Each one resolves one fixed key through NetBeans NbBundle against the resource
 * bundle of this class's package.
 */
package de.welberen.draco.multiviewer.tool.panels;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The method name mirrors the key, with dots replaced by underscores, so a missing key only
     * shows up when the method is called.
     */
    static String JPanelMultiviewerOptions_devicefinder() {
        return NbBundle.getMessage(Bundle.class, "JPanelMultiviewerOptions.devicefinder");
    }
    static String JPanelMultiviewerOptions_restart_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelMultiviewerOptions.restart.message");
    }
    static String JPanelMultiviewerOptions_restart_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelMultiviewerOptions.restart.title");
    }
    static String JPanelMultiviewerOptions_snmp() {
        return NbBundle.getMessage(Bundle.class, "JPanelMultiviewerOptions.snmp");
    }
    static String JPanelMultiviewerOptions_syslog() {
        return NbBundle.getMessage(Bundle.class, "JPanelMultiviewerOptions.syslog");
    }
    static String SystemButtonPanel_btnapply_text() {
        return NbBundle.getMessage(Bundle.class, "SystemButtonPanel.btnapply.text");
    }
    static String SystemButtonPanel_btncancel_text() {
        return NbBundle.getMessage(Bundle.class, "SystemButtonPanel.btncancel.text");
    }
    static String SystemButtonPanel_dlgNoApply_text() {
        return NbBundle.getMessage(Bundle.class, "SystemButtonPanel.dlgNoApply.text");
    }
    static String SystemButtonPanel_dlgNoApply_title() {
        return NbBundle.getMessage(Bundle.class, "SystemButtonPanel.dlgNoApply.title");
    }
    /**
     * The private constructor keeps the holder from being instantiated, so callers use only the
     * static methods.
     */
    private Bundle() {
    }
}
