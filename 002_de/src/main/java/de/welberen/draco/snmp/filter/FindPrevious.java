/*
 * Searches backwards from the selected row for a row whose column 4 or column 3 text contains the
 * find text, ignoring case, and selects the first match. After row 0 it wraps to the last row and
 * stops after one full pass.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.ui.table.ExtTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;

final class FindPrevious implements ActionListener {

    private final FilterPanel panel;
    private final ExtTable table;

    private FindPrevious(FilterPanel panel, ExtTable table) {
        this.panel = panel;
        this.table = table;
    }

    public static void install(JButton button, FilterPanel panel, ExtTable table) {
        button.addActionListener(new FindPrevious(panel, table));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reads the text already lowercased by the panel; empty text does nothing.
        String searchValue = panel.getFindMessage();
        if (searchValue.isEmpty()) {
            return;
        }

        // start search in the row previous of the actually selected one
        int rowIndex = table.getSelectedRow() - 1;
        // Row 0 selected or no selection (-1) both start at the last row; e.g. 5 rows, none
        // selected, starts at 4.
        if (rowIndex < 0) {
            rowIndex = table.getRowCount() - 1;
        }

        final int firstIndex = rowIndex;

        // Guards an empty table, where the start row is -1 and nothing runs.
        while (rowIndex >= 0 && rowIndex < table.getRowCount()) {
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

            rowIndex--;
            if (rowIndex < 0) {
                rowIndex = table.getRowCount() - 1;
            }
            // Example with 5 rows and row 2 selected: rows 1, 0, 4, 3, 2 are checked before the
            // loop ends.
            if (rowIndex == firstIndex) {
                // end Loop after one loop
                break;
            }

        }
    }
}
