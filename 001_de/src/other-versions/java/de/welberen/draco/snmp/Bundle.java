/*
 * Supplies the localized texts for the SNMP panel, its buttons, its table column headers and its
 * connection error dialog. Every method passes one fixed key to NbBundle.getMessage with this
 * class as anchor, so the text comes from the resource bundle of this package. Only the connect
 * message takes an argument, which is filled into the pattern it looks up.
 */
package de.welberen.draco.snmp;

class Bundle {
    /**
     * Each key mirrors the method name, with dots in place of underscores; NbBundle reports a key
     * missing from the bundle only when the method is called, not when the class loads.
     */
    static String JPanelSnmp_labelPanelTitle_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSnmp.labelPanelTitle.text");
    }

    static String JPanelSnmp_pauseButton_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSnmp.pauseButton.text");
    }

    static String JPanelSnmp_buttonSave_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSnmp.buttonSave.text");
    }

    static String JPanelSnmp_buttonClear_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSnmp.buttonClear.text");
    }

    static String SNMPTableModel_column_date() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.date");
    }

    static String SNMPTableModel_column_host() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.host");
    }

    static String SNMPTableModel_column_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.message");
    }

    static String SNMPTableModel_column_snmpversion() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.snmpversion");
    }

    static String SNMPTableModel_column_status() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.status");
    }

    static String SNMPTableModel_column_typeoftrap() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.typeoftrap");
    }

    static String SNMPTableModel_column_uptime() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.uptime");
    }

    /**
     * @param0 the port
     */
    static String JPanelSnmp_connect_message(Object param0) {
        // The argument fills the message's placeholder, so passing the port text "162" puts that
        // number into the error shown when listening on the port fails.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSnmp.connect.message", param0);
    }

    static String JPanelSnmp_connect_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSnmp.connect.title");
    }

    static String JPanelSnmp_invalid_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSnmp.invalid.message");
    }

    /**
     * There is no instance state, so the constructor is private and only the static accessors are
     * used.
     */
    private Bundle() {
    }
}
