/*
 * Supplies the log panel's localized delete-button label and title, each looked up by key through
 * NbBundle on every call.
 */
package de.welberen.draco.conappgui.log;

class Bundle {

    static String JPanelLog_btn_delete() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLog.btn.delete");
    }
    static String JPanelLog_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLog.title");
    }
    private Bundle() {
    }
}
