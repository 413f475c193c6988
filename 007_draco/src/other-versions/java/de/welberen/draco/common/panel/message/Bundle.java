/*
 * Looks up the three localized column titles of the message table through NbBundle, each static
 * method reading one key from the resource bundle next to this class.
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

    private void Bundle() {
    }
}
