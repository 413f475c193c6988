/*
 * Gives typed static accessors for the SNMP panel's and SNMP table model's localized texts, each
 * reading one fixed key through NetBeans NbBundle from the Bundle resource of this package.
 * Callers get a looked-up string, so changing wording or translation means editing the properties
 * file, not these methods; a missing key makes NbBundle throw at call time rather than return a
 * default.
 */
package de.welberen.draco.snmp;

import org.openide.util.NbBundle;

class Bundle {

    static String JPanelSnmp_buttonClear_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.buttonClear.text");
    }

    static String JPanelSnmp_buttonSave_failed() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.buttonSave.failed");
    }

    static String JPanelSnmp_buttonSave_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.buttonSave.text");
    }

    /**
     * The given number fills the message's first placeholder, so the stored text must use {0}
     * where the value should appear.
     */
    static String JPanelSnmp_connect_message(Object number) {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.connect.message", number);
    }

    static String JPanelSnmp_connect_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.connect.title");
    }

    static String JPanelSnmp_invalid_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.invalid.message");
    }

    static String JPanelSnmp_labelPanelTitle_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.labelPanelTitle.text");
    }

    static String JPanelSnmp_pauseButton_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelSnmp.pauseButton.text");
    }

    static String SNMPTableModel_column_date() {
        return NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.date");
    }

    static String SNMPTableModel_column_host() {
        return NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.host");
    }

    static String SNMPTableModel_column_message() {
        return NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.message");
    }

    static String SNMPTableModel_column_snmpversion() {
        return NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.snmpversion");
    }

    static String SNMPTableModel_column_status() {
        return NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.status");
    }

    static String SNMPTableModel_column_typeoftrap() {
        return NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.typeoftrap");
    }

    static String SNMPTableModel_column_uptime() {
        return NbBundle.getMessage(Bundle.class, "SNMPTableModel.column.uptime");
    }

    /**
     * The private constructor blocks instances, since every accessor is static and the class holds
     * no state.
     */
    private Bundle() {
    }
}
