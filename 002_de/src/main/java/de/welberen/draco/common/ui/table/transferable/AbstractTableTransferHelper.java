/*
 * Base helper for copying rows out of a JTable and pasting parsed CSV rows back into it. By
 * default the export side reads the selected view rows, the view column names and the cell values
 * straight from the table. importData first validates the header and rows, then groups the
 * selected view rows into runs of consecutive rows and picks a paste pattern. One copied row goes
 * to every selected row. Several copied rows fill downward from each single-row selection, or fill
 * each block row by row when every block is as long as the copied data. Any other case shows an
 * error dialog. Each cell is matched to a model column by header name, converted by getImportValue
 * and written with the model's setValueAt.
 */
package de.welberen.draco.common.ui.table.transferable;

import de.welberen.draco.common.table.transferable.TableTransferHelper;

import de.welberen.draco.common.object.ObjectUtility;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JTable;

public abstract class AbstractTableTransferHelper implements TableTransferHelper {

    private static final System.Logger LOG = System.getLogger(AbstractTableTransferHelper.class.getName());

    @Override
    public boolean canGetRows(final JTable table) {
        // With true, CsvTableTransferHandler.createTransferable never calls configure unless a
        // subclass overrides this.
        return true;
    }

    @Override
    public boolean configure(final JTable table) {
        return true;
    }

    @Override
    public Object exportData(final JTable table, final int row, final int column) {
        // Row and column are view indexes, as JTable.getValueAt expects.
        return table.getValueAt(row, column);
    }

    @Override
    public Iterable<Object> getColumnValues(final JTable table) {
        final Collection<Object> columnValues = new ArrayList<>();
        // Names follow the current view column order. Paste maps columns by name, so a reordered
        // table still imports correctly.
        for (int col = 0; col < table.getColumnCount(); ++col) {
            columnValues.add(table.getColumnName(col));
        }
        return columnValues;
    }

    @Override
    public Iterable<Object> getRowValues(final JTable table, final int row) {
        final Collection<Object> rowValues = new ArrayList<>();
        // The row is a view index and values come out in view column order, matching
        // getColumnValues.
        for (int col = 0; col < table.getColumnCount(); ++col) {
            rowValues.add(table.getValueAt(row, col));
        }
        return rowValues;
    }

    @Override
    public int[] getRows(final JTable table) {
        // Selected view row indexes in ascending order, or an empty array when nothing is
        // selected.
        return table.getSelectedRows();
    }

    /**
     * Import data into table defined by CSV data.
     *
     * @param copiedRowValues list of lines from csv (each line is a list of fields)
     */
    @Override
    public final boolean importData(final JTable table, final List<String> header, final List<List<String>> copiedRowValues) {
        if (null == table) {
            return false;
        }
        if (null == header || header.isEmpty()) {
            return false;
        }
        if (null == copiedRowValues || copiedRowValues.isEmpty()) {
            return false;
        }
        // Every copied row must have exactly as many fields as the header. A single ragged row
        // rejects the whole paste without showing a dialog.
        for (List<String> list : copiedRowValues) {
            if (null == list || list.isEmpty()) {
                return false;
            }
            if (list.size() != header.size()) {
                return false;
            }
        }
        // The column mapping is built only when debug logging is enabled, since it is needed only
        // for the message.
        if (LOG.isLoggable(System.Logger.Level.DEBUG)) {
            LOG.log(System.Logger.Level.DEBUG,
                    "Importing data\n\tinto table {0}\n\tin order of the columns in {1}\n\tcolumns mapping is {2}\n\trowValues are {3}",
                    ObjectUtility.formatValue(table),
                    ObjectUtility.formatValue(header),
                    ObjectUtility.formatValue(getColumnMapping(table, header)),
                    ObjectUtility.formatValue(copiedRowValues));
        }
        // group the selected rows into blocks of consecutive rows
        final Map<Integer, Collection<Integer>> selectedRowGroups = getSelectedRowGroups(table);
        // Example: one copied row with rows 1, 2 and 5 selected writes the same values into all
        // three rows. It returns true even when no row is selected.
        if (1 == copiedRowValues.size()) {
            // if pasting into to multiple targets, we simply apply the same serialized value to all targets
            final List<String> rowValues = copiedRowValues.get(0);
            for (Collection<Integer> rows : selectedRowGroups.values()) {
                for (Integer row : rows) {
                    importRowValues(table, header, row, rowValues);
                }
            }
            return true;
        }
        // all selected blocks must have the same number of rows
        int minPasteElements = Integer.MAX_VALUE;
        int maxPasteElements = Integer.MIN_VALUE;
        for (Collection<Integer> rows : selectedRowGroups.values()) {
            minPasteElements = Math.min(minPasteElements, rows.size());
            maxPasteElements = Math.max(maxPasteElements, rows.size());
        }
        // Blocks {1,2} and {5,6} pass with size 2, while {1,2} and {5} fail. With no selection,
        // min stays at Integer.MAX_VALUE and max at Integer.MIN_VALUE, so this branch also reports
        // that the paste is impossible.
        if (minPasteElements != maxPasteElements) {
            // inconsistent number of paste targets found
            handleCannotPaste();
            return false;
        }
        // Every block is a single row. Example: rows 3 and 10 selected with 3 copied rows writes
        // rows 3 to 5 and rows 10 to 12. Rows past the table's end are skipped by importRowValues.
        if (1 == minPasteElements) {
            for (Collection<Integer> rows : selectedRowGroups.values()) {
                int row = rows.iterator().next();
                for (List<String> rowValues : copiedRowValues) {
                    importRowValues(table, header, row++, rowValues);
                }
            }
            return true;
        }
        // each block has n selected rows; the number of copied rows must match n
        if (copiedRowValues.size() == minPasteElements) {
            for (Collection<Integer> rows : selectedRowGroups.values()) {
                Iterator<Integer> itPaste = rows.iterator();
                Iterator<List<String>> itCopy = copiedRowValues.iterator();
                while (itCopy.hasNext() && itPaste.hasNext()) {
                    importRowValues(table, header, itPaste.next(), itCopy.next());
                }
                if (itCopy.hasNext() || itPaste.hasNext()) {
                    handleCannotPaste();
                    return false;
                }
            }
            return true;
        }
        // Reached when blocks have several rows but their size differs from the copied row count,
        // such as blocks of 2 with 3 copied rows.
        handleCannotPaste();
        return false;
    }

    private void importRowValues(final JTable table, final List<String> columnNames, final int rowIndex, final List<String> rowValues) {
        // Rows at or beyond the view row count are skipped silently, so pasting past the end does
        // not fail.
        if (table.getRowCount() <= rowIndex) {
            return;
        }
        // rowIndex is a view index. It is converted so sorting or filtering does not send values
        // to the wrong model row.
        final int modelRowIndex = table.convertRowIndexToModel(rowIndex);
        // rowValues has the same length as columnNames, which importData checks before any write.
        for (int csvColumnIndex = 0; csvColumnIndex < rowValues.size(); ++csvColumnIndex) {
            final String csvColumnName = columnNames.get(csvColumnIndex);
            final String csvValue = rowValues.get(csvColumnIndex);
            if (LOG.isLoggable(System.Logger.Level.DEBUG)) {
                LOG.log(System.Logger.Level.DEBUG,
                        "Importing value\n"
                        + "into {0}\n"
                        + "\ttableRow={1}\n"
                        + "\tcsvColumnIndex={2}\n"
                        + "\tcsvColumnName={3}\n"
                        + "\tcsvValue={4}",
                        table, rowIndex, csvColumnIndex, csvColumnName, csvValue);
            }
            importCellValue(table, modelRowIndex, csvColumnName, csvValue);
        }
    }

    public void importCellValue(final JTable table, final int row, final String csvColumnName, final String csvValue) {
        // The mapping for a single name always has exactly one entry, keyed 0. Its value is null
        // when no model column carries that name, and the cell is then skipped.
        final Map<Integer, Integer> columnMapping = getColumnMapping(table, Collections.singletonList(csvColumnName));
        if (columnMapping.isEmpty()) {
            return;
        }
        final Integer columnIndex = columnMapping.values().iterator().next();
        if (null == columnIndex) {
            return;
        }
        final Object importValue = getImportValue(table, columnIndex, csvValue);
        // Both row and column are model indexes here, and the row comes from importRowValues
        // already converted.
        table.getModel().setValueAt(importValue, row, columnIndex);
    }

    protected Object getImportValue(final JTable table, final int column, final String stringValue) {
        // Returns the text unchanged. Subclasses can convert it for the target model column, which
        // they receive as a model index.
        return stringValue;
    }

    private void handleCannotPaste() {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.TableFeature_cannotPaste_text(), Bundle.TableFeature_cannotPaste_title(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Maps each header position to the index of the model column with the same name, or to null.
     * If several model columns share a name, the last one wins because put overwrites the earlier
     * index.
     */
    private static Map<Integer, Integer> getColumnMapping(final JTable table, final List<String> header) {
        final Map<Integer, Integer> columnMapping = new TreeMap<>();
        final Map<String, Integer> columnNameMapping = new TreeMap<>();
        for (int idx = 0; idx < table.getModel().getColumnCount(); ++idx) {
            columnNameMapping.put(table.getModel().getColumnName(idx), idx);
        }
        for (int idx = 0; idx < header.size(); ++idx) {
            final String tableColumnName = header.get(idx);
            final Integer tableModelColumnIndex = columnNameMapping.get(tableColumnName);
            columnMapping.put(idx, tableModelColumnIndex);
        }
        return columnMapping;
    }

    /**
     * Splits the ascending selection into runs of consecutive rows, keyed by each run's first row
     * and kept in ascending order. Example: a selection of 1, 2, 3, 7 and 9 gives {1:[1,2,3],
     * 7:[7], 9:[9]}. The initial value of last does not matter, because a run is only closed once
     * rows is non-empty.
     */
    protected static Map<Integer, Collection<Integer>> getSelectedRowGroups(final JTable table) {
        final Map<Integer, Collection<Integer>> groups = new TreeMap<>();
        List<Integer> rows = new ArrayList<>();
        int last = table.getSelectedRow();
        for (int row : table.getSelectedRows()) {
            if (!rows.isEmpty() && row - last > 1) {
                groups.put(rows.get(0), rows);
                rows = new ArrayList<>();
            }
            last = row;
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            groups.put(rows.get(0), rows);
        }
        return groups;
    }

}
