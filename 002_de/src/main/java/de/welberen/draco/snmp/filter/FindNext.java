/*
 * Finds the next table row whose column 4 or column 3 text contains the find text, ignoring case,
 * and selects it. Search starts below the selected row, wraps to the top and stops after one full
 * pass; the listener serves both the find-next button and F3.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.ui.table.ExtTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTextField;

final class FindNext implements ActionListener {

    private final JTextField tfFind;
    private final ExtTable table;

    private FindNext(JTextField tfFind, ExtTable table) {
        this.tfFind = tfFind;
        this.table = table;
    }

    /**
     * Returns the listener so the caller can run it outside the button too.
     */
    public static ActionListener install(JButton button, JTextField tfFind, ExtTable table) {
        final ActionListener action = new FindNext(tfFind, table);
        button.addActionListener(action);
        return action;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An empty search text does nothing, and the selection stays unchanged.
        String searchValue = tfFind.getText().toLowerCase(Locale.ENGLISH);
        if (searchValue.isEmpty()) {
            return;
        }

        // start search in the row after the actually selected one
        int rowIndex = table.getSelectedRow() + 1;
        // With no selection getSelectedRow is -1, so the search begins at row 0; after the last
        // row it also wraps to 0.
        if (rowIndex >= table.getRowCount()) {
            rowIndex = 0;
        }

        // Example with 5 rows and row 2 selected: rows 3, 4, 0, 1, 2 are checked, the selected row
        // last.
        final int firstIndex = rowIndex;

        while (rowIndex < table.getRowCount()) {
            // Column 4 is checked before column 3; a hit in either selects the row and centres it
            // in the view.
            String message = (String)table.getValueAt(rowIndex, 4);
            if (message.toLowerCase(Locale.ENGLISH).contains(searchValue)) {
                // select the element
                table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                ExtTable.scrollToCenter(table, rowIndex, 0);
                break;
            }

            message = (String)table.getValueAt(rowIndex, 3);
            if (message.toLowerCase(Locale.ENGLISH).contains(searchValue)) {
                // select the element
                table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                ExtTable.scrollToCenter(table, rowIndex, 0);
                break;
            }

            rowIndex++;
            if (rowIndex >= table.getRowCount()) {
                rowIndex = 0;
            }

            // Stops when the pass is back at its starting row; on an empty table the loop never
            // runs.
            if (rowIndex == firstIndex) {
                // end Loop after one loop
                break;
            }
        }
    }

}
