/*
 * Looks up the localized chassis-type column title for ChassisTableModel from this package's
 * NetBeans message bundle.
 */
package de.welberen.draco.tera.common.view.control.editor.chassis;

import org.openide.util.NbBundle;

class Bundle {
    static String ChassisTableModel_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "ChassisTableModel.column.type.text");
    }

    private Bundle() {
    }
}
