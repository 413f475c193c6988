/*
 * Supplies default table behaviour for a TableTransferHelper and implements pasting of parsed CSV
 * rows into a JTable. importData checks the header and rows, splits the selected view rows into
 * runs of adjacent rows, and picks one of three paste strategies from the number of copied rows
 * and the run lengths; any other combination shows an error dialog. Each row goes to
 * importRowValues, which turns the view row into a model row, and each cell to importCellValue,
 * which finds the model column by name and writes the value from the getImportValue hook into the
 * model.
 */
package de.welberen.draco.common.table.transferable;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Subclasses inherit permissive defaults: rows can always be taken, configure always succeeds, and
 * export reads values through the view.
 */
public abstract class AbstractTableTransferHelper implements TableTransferHelper {

    private static final Logger LOG = Logger.getLogger(AbstractTableTransferHelper.class.getName());

    @Override
    public boolean canGetRows(final JTable table) {
        return true;
    }

    @Override
    public boolean configure(final JTable table) {
        return true;
    }

    @Override
    public Object exportData(final JTable table, final int row, final int column) {
        // Row and column are view indices here, since JTable.getValueAt converts them to model
        // indices.
        return table.getValueAt(row, column);
    }

    @Override
    public Iterable<Object> getColumnValues(final JTable table) {
        // Names come from the view columns in on-screen order, so the exported header follows what
        // the user sees.
        final Collection<Object> columnValues = new ArrayList<Object>();
        for (int col = 0; col < table.getColumnCount(); col++) {
            columnValues.add(table.getColumnName(col));
        }
        return columnValues;
    }

    @Override
    public Iterable<Object> getRowValues(final JTable table, final int row) {
        // Values are read in the same view column order as getColumnValues, so each exported row
        // lines up with the header.
        final Collection<Object> rowValues = new ArrayList<Object>();
        for (int col = 0; col < table.getColumnCount(); col++) {
            rowValues.add(table.getValueAt(row, col));
        }
        return rowValues;
    }

    @Override
    public int[] getRows(final JTable table) {
        // Selected rows are view indices in ascending order.
        return table.getSelectedRows();
    }
    
    @Override
    public final boolean importData(final JTable table, final List<String> header, final List<List<String>> copiedRowValues) {
        // Missing or empty input returns false before any table change and without showing the
        // error dialog.
        if (null == table) {
            return false;
        }
        if (null == header || header.isEmpty()) {
            return false;
        }
        if (null == copiedRowValues || copiedRowValues.isEmpty()) {
            return false;
        }

        // Every copied row must have exactly as many values as the header; a single mismatch
        // rejects the whole paste silently.
        for (final List<String> list : copiedRowValues) {
            if (null == list || list.isEmpty() || list.size() != header.size()) {
                return false;
            }
        }

        // The column mapping is computed here only for the log message; importCellValue resolves
        // each column again.
        if (LOG.isLoggable(Level.CONFIG)) {
            LOG.log(Level.CONFIG, "Importing data\n\tinto table {0}\n\tin order of the columns in {1}\n\tcolumns mapping is {2}\n\trowValues are {3}", new Object[]{
                        ObjectUtility.formatValue(table),
                        ObjectUtility.formatValue(header),
                        ObjectUtility.formatValue(getColumnMapping(table, header)),
                        ObjectUtility.formatValue(copiedRowValues)
                    });
        }

        // Keys are the first row of each run, so the TreeMap walks runs from top to bottom; e.g.
        // selected rows 2,3,4,7,8,9 give {2=[2,3,4], 7=[7,8,9]}.
        final Map<Integer, Collection<Integer>> selectedRowGroups = getSelectedRowGroups(table);

        // a single copied row is pasted into every selected row
        if (1 == copiedRowValues.size()) {
            // With no selection the loops below do nothing and true is still returned.
            final List<String> rowValues = copiedRowValues.get(0);

            for (final Collection<Integer> rows : selectedRowGroups.values()) {
                for (final Integer row : rows) {
                    importRowValues(table, header, row, rowValues);
                }
            }
            return true;
        }

        // All runs must have the same length to go on. With no selection the map is empty, min
        // stays MAX_VALUE and max MIN_VALUE, so the check below fails and the error dialog
        // appears.
        int minPasteElements = Integer.MAX_VALUE;
        int maxPasteElements = Integer.MIN_VALUE;

        for (final Collection<Integer> rows : selectedRowGroups.values()) {
            minPasteElements = Math.min(minPasteElements, rows.size());
            maxPasteElements = Math.max(maxPasteElements, rows.size());
        }

        if (minPasteElements != maxPasteElements) {
            handleCannotPaste();
            return false;
        }

        // copy all copied rows starting at each single selected row
        if (1 == minPasteElements) {
            // E.g. selected rows 2 and 5 with three copied rows: rows 2,3,4 and then 5,6,7 receive
            // the copied rows; if two single rows are closer than the copied row count, the later
            // group writes over rows the earlier one filled.
            for (final Collection<Integer> rows : selectedRowGroups.values()) {

                // Each group is a single row, so all copied rows are pasted downward from it. Rows
                // past the end of the table are dropped by importRowValues.
                int row = rows.iterator().next();
                for (final List<String> rowValues : copiedRowValues) {
                    importRowValues(table, header, row++, rowValues);
                }
            }
            return true;

        }

        // copy each row into each of the selected rows if the number of copied rows and selected rows matches
        if (copiedRowValues.size() == minPasteElements) {
            // E.g. runs [2,3,4] and [7,8,9] with three copied rows: copied row one goes to rows 2
            // and 7, row two to 3 and 8, row three to 4 and 9.
            for (final Collection<Integer> rows : selectedRowGroups.values()) {
                final Iterator<Integer> itPaste = rows.iterator();
                final Iterator<List<String>> itCopy = copiedRowValues.iterator();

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

        // Reached when runs are longer than one row but their length differs from the copied row
        // count, e.g. runs of three rows and two copied rows.
        handleCannotPaste();
        return false;
    }

    private void importRowValues(final JTable table, final List<String> columnNames, final int rowIndex, final List<String> rowValues) {
        // Target rows at or beyond the table's row count are skipped silently.
        if (table.getRowCount() <= rowIndex) {
            return;
        }
        // Converting once per row keeps the target correct while the view is sorted or filtered;
        // importCellValue then works only with model indices.
        final int modelRowIndex = table.convertRowIndexToModel(rowIndex);

        // importData has already ensured there are as many values as header names, so
        // columnNames.get stays in range.
        for (int csvColumnIndex = 0; csvColumnIndex < rowValues.size(); csvColumnIndex++) {
            final String csvColumnName = columnNames.get(csvColumnIndex);
            final String csvValue = rowValues.get(csvColumnIndex);

            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Importing value\ninto {0}\n\ttableRow={1}\n\tcsvColumnIndex={2}\n\tcsvColumnName={3}\n\tcsvValue={4}", new Object[]{
                            table,
                            rowIndex,
                            csvColumnIndex,
                            csvColumnName,
                            csvValue
                        });
            }

            importCellValue(table, modelRowIndex, csvColumnName, csvValue);
        }
    }

    /**
     * Resolves the CSV column name against the model's column names and writes into the model; row
     * must already be a model index, and names absent from the model are skipped silently.
     */
    public void importCellValue(final JTable table, final int row, final String csvColumnName, final String csvValue) {
        final Map<Integer, Integer> columnMapping = getColumnMapping(table, Collections.singletonList(csvColumnName));
        if (columnMapping.isEmpty()) {
            return;
        }
        final Integer columnIndex = columnMapping.values().iterator().next(); // there is exactly one item
        // A null index means the header name matched no model column.
        if (null == columnIndex) {
            return;
        }
        final Object importValue = getImportValue(table, columnIndex, csvValue);
        table.getModel().setValueAt(importValue, row, columnIndex);
    }

    /**
     * Hook for subclasses to turn pasted text into the model's value type for the given model
     * column; the returned object goes straight to TableModel.setValueAt.
     */
    protected Object getImportValue(JTable table, int column, String stringValue) {
        // use the string value as is
        return stringValue;
    }

    /**
     * Shown over the main frame whenever the paste strategy cannot match the copied rows to the
     * selection.
     */
    private void handleCannotPaste() {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.TableFeature_cannotPaste_text(),
                Bundle.TableFeature_cannotPaste_title(),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     *
     * @param table not {@code null}
     * @param header not {@code null}
     * @return a map with Integer keys representing the column indices in the
     * csv header (passed in <code>header</code>) mapped to Integer values
     * representing the corresponding column indices in the specified Table
     * ({@link JTable#getModel()}}; keys and values are 0-based. If a column
     * index from the csv is not found in the target table value will be
     * {@code null}
     */
    private static Map<Integer, Integer> getColumnMapping(final JTable table, final List<String> header) {
        // Keys are CSV header positions in ascending order; a header name missing from the model
        // maps to null.
        final Map<Integer, Integer> columnMapping = new TreeMap<Integer, Integer>();

        // If the model has duplicate column names, put overwrites, so the last model column with
        // that name wins.
        final Map<String, Integer> columnNameMapping = new TreeMap<String, Integer>();
        // use the model's columns, independent of the table view
        for (int idx = 0; idx < table.getModel().getColumnCount(); idx++) {
            columnNameMapping.put(table.getModel().getColumnName(idx), idx);
        }

        for (int idx = 0; idx < header.size(); idx++) {
            final String tableColumnName = header.get(idx);

            final Integer tableModelColumnIndex = columnNameMapping.get(tableColumnName);
            columnMapping.put(idx, tableModelColumnIndex);
        }

        return columnMapping;
    }

    /**
     * Splits the selected view rows into runs of consecutive indices keyed by each run's first
     * row; last starts at the first selected row, so the first row never opens a new run.
     */
    protected static Map<Integer, Collection<Integer>> getSelectedRowGroups(final JTable table) {
        final Map<Integer, Collection<Integer>> groups = new TreeMap<Integer, Collection<Integer>>();
        List<Integer> rows = new ArrayList<Integer>();

        int last = table.getSelectedRow();
        for (final int row : table.getSelectedRows()) {
            // A gap greater than one closes the current run; e.g. rows 2,3,7: at 7 the difference
            // from 3 is 4, so [2,3] is stored under 2 and a new run starts with 7.
            if (!rows.isEmpty() && (row - last > 1)) {
                groups.put(rows.get(0), rows);
                rows = new ArrayList<Integer>();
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
