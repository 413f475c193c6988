/*
 * Gives typed access to the localized strings of the syslog panel and its table model. Each static
 * method looks up one fixed key through NetBeans' NbBundle, which reads the Bundle properties of
 * this package, and returns the text for the current locale.
 */
package de.welberen.draco.syslog.panel;

import org.openide.util.NbBundle;

class Bundle {

    static String JPanelSyslog_buttonClear_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.buttonClear.text");
    }

    static String JPanelSyslog_buttonSave_failed() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.buttonSave.failed");
    }

    static String JPanelSyslog_buttonSave_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.buttonSave.text");
    }

    /**
     * The port number is inserted into the message pattern as argument {0}, using NbBundle's
     * MessageFormat-style formatting.
     */
    static String JPanelSyslog_connect_message(Object port_number) {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.connect.message", port_number);
    }

    static String JPanelSyslog_connect_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelSyslog.connect.title");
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

    /**
     * The private constructor keeps the class from being instantiated, since it holds only static
     * lookups.
     */
    private Bundle() {
    }
}
