/*
 * Searches the table for the next row whose column 4 or column 3 text contains the find field's
 * text, ignoring case. The search starts at the row after the current selection and wraps to the
 * top, stopping after one full circuit. A match becomes the only selected row and is scrolled to
 * the centre of the view. install attaches the action to a button and returns the instance, so a
 * key handler can reuse it.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.table.ExtTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTextField;

final class FindNext implements ActionListener {

    private final JTextField tfFind;
    private final ExtTable table;

    private FindNext(final JTextField tfFind, final ExtTable table) {
        this.tfFind = tfFind;
        this.table = table;
    }

    public static ActionListener install(final JButton button, final JTextField tfFind, final ExtTable table) {
        final ActionListener action = new FindNext(tfFind, table);
        button.addActionListener(action);

        return action;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String searchValue = tfFind.getText().toLowerCase(Locale.ENGLISH);
        // An empty search text does nothing, so the selection is left unchanged rather than
        // matching every row.
        if (searchValue.isEmpty()) {
            return;
        }

        // With no selection getSelectedRow is -1, so the search starts at row 0; with 10 rows and
        // row 9 selected, the start of 10 wraps to 0.
        int rowIndex = table.getSelectedRow() + 1;
        if (rowIndex >= table.getRowCount()) {
            rowIndex = 0;
        }

        final int firstIndex = rowIndex;
        while (rowIndex < table.getRowCount()) {
            // Cell values are cast to String, so a null or non-string cell fails here.
            String message = (String) table.getValueAt(rowIndex, 4);
            if (message.toLowerCase(Locale.ENGLISH).contains(searchValue)) {
                table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                ExtTable.scrollToCenter(table, rowIndex, 0);
                break;
            }
            message = (String) table.getValueAt(rowIndex, 3);
            if (message.toLowerCase(Locale.ENGLISH).contains(searchValue)) {
                table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                ExtTable.scrollToCenter(table, rowIndex, 0);
                break;
            }
            rowIndex++;

            if (rowIndex >= table.getRowCount()) {
                rowIndex = 0;
            }
            // Stops once the scan comes back to its starting row. For example, with 3 rows and a
            // start of 1, rows 1, 2 and 0 are checked and the selection stays unchanged if none
            // match. With 0 rows the loop never runs.
            if (rowIndex == firstIndex) {
                break;
            }
        }
    }

}
