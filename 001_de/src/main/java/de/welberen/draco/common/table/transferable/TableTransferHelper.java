/*
 * Callback used by CsvTableTransferHandler: it decides whether rows can be copied, supplies header
 * and row values for export, and receives the parsed header and rows on paste, returning whether
 * they were applied.
 */
package de.welberen.draco.common.table.transferable;

import java.util.List;

import javax.swing.JTable;

public interface TableTransferHelper {

    public boolean importData(final JTable table, final List<String> header, final List<List<String>> rowValues);

    public Object exportData(final JTable table, final int row, final int column);

    public boolean canGetRows(final JTable table);
    
    public boolean configure(final JTable table);
    
    public int[] getRows(final JTable table);

    public Iterable<Object> getColumnValues(final JTable table);
    
    public Iterable<Object> getRowValues(final JTable table, final int row);

}
