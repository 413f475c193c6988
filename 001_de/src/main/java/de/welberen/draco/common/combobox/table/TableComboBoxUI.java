/*
 * Swaps the standard combo box popup for a TableComboBoxPopup and hands it out with its own type,
 * so callers can reach the table popup through the UI.
 */
package de.welberen.draco.common.combobox.table;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box UI whose popup is a TableComboBoxPopup, so that the drop-down can show a table
 * instead of the plain list. Only for use with a TableComboBox.
 */
public class TableComboBoxUI extends BasicComboBoxUI {

    @Override
    protected ComboPopup createPopup() {
        // The cast throws ClassCastException if this UI is installed on a combo box that is not a
        // TableComboBox.
        return new TableComboBoxPopup((TableComboBox) comboBox);
    }

    /**
     * @return the popup made when this UI was installed, or null before that
     */
    public TableComboBoxPopup getPopup() {
        return (TableComboBoxPopup) popup;
    }

}
