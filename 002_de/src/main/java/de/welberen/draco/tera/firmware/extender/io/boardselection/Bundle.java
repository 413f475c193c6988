/*
 * Supplies this package's user-visible strings. Each static method looks up one fixed key in the
 * package's resource bundle through NbBundle, giving the column headers, the panel's description
 * and title, and the table corner text.
 */
package de.welberen.draco.tera.firmware.extender.io.boardselection;

import org.openide.util.NbBundle;

class Bundle {

    static String IOModuleTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "IOModuleTableModel.column.name.text");
    }

    static String IOModuleTableModel_column_selected_text() {
        return NbBundle.getMessage(Bundle.class, "IOModuleTableModel.column.selected.text");
    }

    static String SelectIOBoardsPanel_corner() {
        return NbBundle.getMessage(Bundle.class, "SelectIOBoardsPanel.corner");
    }

    static String SelectIOBoardsPanel_description() {
        return NbBundle.getMessage(Bundle.class, "SelectIOBoardsPanel.description");
    }

    static String SelectIOBoardsPanel_title() {
        return NbBundle.getMessage(Bundle.class, "SelectIOBoardsPanel.title");
    }

    /**
     * Private so the class is used only through its static lookups.
     */
    private Bundle() {
    }
}
