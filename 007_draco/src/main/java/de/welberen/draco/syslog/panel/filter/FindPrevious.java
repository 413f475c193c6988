/*
 * Searches the table upward from the row above the selection, wrapping from row 0 to the last row,
 * and selects and centers the first row whose column-7 text contains the panel's lowercased find
 * text.
 */
package de.welberen.draco.syslog.panel.filter;

import de.welberen.draco.common.ui.table.ExtTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;

final class FindPrevious implements ActionListener {

    private FilterPanel panel;
    private ExtTable table;
    
    private FindPrevious(final FilterPanel panel, final ExtTable table) {
        this.panel = panel;
        this.table = table;
    }
    
    public static void install(final JButton button, final FilterPanel panel, final ExtTable table) {
        button.addActionListener(new FindPrevious(panel, table));
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        final String searchValue = panel.getFindMessage();
        if (searchValue.isEmpty()) {
            return;
        }
        // selected row - 1
        int rowIndex = table.getSelectedRow() - 1;
        // Nothing selected or row 0 selected both start the search at the last row. An empty table
        // yields -1 here, which the loop's rowIndex >= 0 check rejects at once.
        if (rowIndex < 0) {
            rowIndex = table.getRowCount()-1;
        }
        final int firstIndex = rowIndex;
        while (rowIndex >= 0 && rowIndex < table.getRowCount()) {
            final String message = (String) table.getValueAt(rowIndex, 7);
            if (message.toLowerCase(Locale.ENGLISH).contains(searchValue)) {
                table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                ExtTable.scrollToCenter(table, rowIndex, 0);
                break;
            }
            rowIndex--;
            if (rowIndex < 0) {
                rowIndex = table.getRowCount()-1;
            }
            // Limits the search to one lap. For example, with 5 rows and row 0 selected, rows 4,
            // 3, 2, 1, 0 are checked and then the loop stops.
            if (rowIndex == firstIndex) {
                break;
            }
        }
    }  
}
