/*
 * Supplies localized texts for the macro key table: each static method passes a fixed key to
 * NbBundle.getMessage, which resolves it from the Bundle resources in this class's package.
 */
package de.welberen.draco.tera.common.macro;

import org.openide.util.NbBundle;

class Bundle {

    static String MacroKeyTableModel_column_cmd_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.column.cmd.text");
    }
    static String MacroKeyTableModel_column_p1_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.column.p1.text");
    }
    static String MacroKeyTableModel_column_p2_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.column.p2.text");
    }
    /**
     * Text and title of the error dialog that MacroKeyTableModel shows when no free function key
     * data is left.
     */
    static String MacroKeyTableModel_new_impossible_text() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.new.impossible.text");
    }
    static String MacroKeyTableModel_new_impossible_title() {
        return NbBundle.getMessage(Bundle.class, "MacroKeyTableModel.new.impossible.title");
    }
    /**
     * Private so that no instance is created; callers use only the static methods.
     */
    private Bundle() {
    }
}
