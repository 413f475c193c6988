/*
 * Supplies the localized column headings of the message table, one static accessor per resource
 * key, each read through NetBeans NbBundle from this package's bundle.
 */
package de.welberen.draco.common.panel.message;

import org.openide.util.NbBundle;

class Bundle {

    static String MessageTableModel_column_date_text() {
        return NbBundle.getMessage(Bundle.class, "MessageTableModel.column.date.text");
    }

    static String MessageTableModel_column_message_text() {
        return NbBundle.getMessage(Bundle.class, "MessageTableModel.column.message.text");
    }

    static String MessageTableModel_column_severity_text() {
        return NbBundle.getMessage(Bundle.class, "MessageTableModel.column.severity.text");
    }

    /**
     * Creates a new instance of Bundle
     */
    private Bundle() {
    }

}
