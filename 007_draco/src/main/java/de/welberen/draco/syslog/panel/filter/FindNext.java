/*
 * Searches the table forward from the row below the selection for a row whose column-7 text
 * contains the search field's text, ignoring case, wrapping from the last row to row 0. It selects
 * and centers the first match.
 */
package de.welberen.draco.syslog.panel.filter;

import de.welberen.draco.common.ui.table.ExtTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTextField;

final class FindNext implements ActionListener {

    private JTextField tfFind;
    private ExtTable table;
    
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
    public void actionPerformed(final ActionEvent e) {
        final String searchValue = tfFind.getText().toLowerCase(Locale.ENGLISH);
        if (searchValue.isEmpty()) {
            return;
        }
        // Starts one row below the selection. With no selection getSelectedRow is -1, so the
        // search starts at row 0. An empty table gives 0 here, which the loop condition rejects at
        // once.
        int rowIndex = table.getSelectedRow() + 1;
        if (rowIndex >= table.getRowCount()) {
            rowIndex = 0;
        }
        final int firstIndex = rowIndex;
        while (rowIndex < table.getRowCount()) {
            final String message = (String) table.getValueAt(rowIndex, 7);
            if (message.toLowerCase(Locale.ENGLISH).contains(searchValue)) {
                table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                ExtTable.scrollToCenter(table, rowIndex, 0);
                break;
            }
            rowIndex++;
            if (rowIndex >= table.getRowCount()) {
                rowIndex = 0;
            }
            // Stops after one full lap. For example, with 5 rows and row 2 selected, rows 3, 4, 0,
            // 1, 2 are checked, so the current row is picked again only when it is the sole match.
            if (rowIndex == firstIndex) {
                break;
            }
        }        
    }
}
