/*
 * Static accessors that look up the message panel's localized column headers and save-failure
 * texts from this package's resource bundle through NbBundle, one key per method.
 */
package de.welberen.draco.common.ui.panel.message;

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

    static String SaveActionListener_save_failed() {
        return NbBundle.getMessage(Bundle.class, "SaveActionListener.save.failed");
    }

    static String SaveActionListener_save_title() {
        return NbBundle.getMessage(Bundle.class, "SaveActionListener.save.title");
    }

    /**
     * The private constructor keeps this holder from being instantiated, so access goes only
     * through the static methods.
     */
    private Bundle() {
    }
}
