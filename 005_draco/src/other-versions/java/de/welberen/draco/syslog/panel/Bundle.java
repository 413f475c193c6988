/*
 * Supplies the syslog panel's localized texts. Each static method looks up one fixed key with
 * NbBundle.getMessage, resolved against the Bundle resource of this class's package, so every key
 * string must match an entry there. The methods are package-private, so only classes in this
 * package can call them. They cover the panel's buttons, title and invalid-input message and the
 * column headers of the syslog table model.
 */
package de.welberen.draco.syslog.panel;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Key names mirror the method names with dots in place of underscores, so renaming a key in
     * the properties means editing its method here.
     */
    static String JPanelSyslog_buttonClear_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.buttonClear.text");
    }

    static String JPanelSyslog_buttonSave_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.buttonSave.text");
    }

    static String JPanelSyslog_invalid_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.invalid.message");
    }

    static String JPanelSyslog_labelPanelTitle_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.labelPanelTitle.text");
    }

    static String JPanelSyslog_pauseButton_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.pauseButton.text");
    }

    /**
     * The column header methods form a group under the SyslogTableModel prefix, one per column
     * title.
     */
    static String SyslogTableModel_column_appname_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.appname.text");
    }

    static String SyslogTableModel_column_date_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.date.text");
    }

    static String SyslogTableModel_column_facility_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.facility.text");
    }

    static String SyslogTableModel_column_host_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.host.text");
    }

    static String SyslogTableModel_column_message_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.message.text");
    }

    static String SyslogTableModel_column_messageid_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.messageid.text");
    }

    static String SyslogTableModel_column_processid_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.processid.text");
    }

    static String SyslogTableModel_column_severity_text() {
        return NbBundle.getMessage(Bundle.class, "SyslogTableModel.column.severity.text");
    }

    private void Bundle() {
    }
}
