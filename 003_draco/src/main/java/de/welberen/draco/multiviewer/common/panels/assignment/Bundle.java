/*
 * Looks up the localized header texts of the assignment table's columns by fixed keys through
 * NbBundle.
 */
package de.welberen.draco.multiviewer.common.panels.assignment;

import org.openide.util.NbBundle;

class Bundle {
    static String AssignmentDataTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "AssignmentDataTableModel.column.name.text");
    }
    static String AssignmentDataTableModel_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "AssignmentDataTableModel.column.type.text");
    }
    private Bundle() {}
}
