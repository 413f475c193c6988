/*
 * Three-column Swing table model for search results. Rows are appended one at a time through
 * addRow or dropped together through clear, and each change fires the matching table event so
 * attached tables refresh. Headers are localized from the keys in COLUMN_NAMES.
 */
package de.welberen.draco.tera.common.hidswitch;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

public class SearchResultTableModel extends AbstractTableModel {

    public static final int DRIVE = 0;
    public static final int NAME = 1;
    public static final int DESCRIPTION = 2;
    /**
     * Indexed by DRIVE, NAME and DESCRIPTION, so the entry order must match those constants;
     * entries are resource keys, not display text.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "SearchResultTableModel.column.drive.text",
        "SearchResultTableModel.column.name.text",
        "SearchResultTableModel.column.description.text"
    };
    /**
     * Copy-on-write, so each add copies the backing array and a reader on another thread always
     * sees a whole snapshot.
     */
    private final CopyOnWriteArrayList<SearchResultData> rows = new CopyOnWriteArrayList<>();

    public void clear() {
        rows.clear();
        this.fireTableDataChanged();
    }

    public void addRow(SearchResultData result) {
        rows.add(result);
        // The new row is the last one, so its index is the size after adding, e.g. the first row
        // gets 0.
        int rowIndex = rows.size() - 1;
        fireTableRowsInserted(rowIndex, rowIndex);
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(SearchResultTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Negative indexes yield null; an index past the last row is not checked here and fails
        // inside rows.get.
        if (rowIndex < 0 || columnIndex < 0) {
            return null;
        }
        final SearchResultData data = rows.get(rowIndex);
        switch (columnIndex) {
            case DRIVE:
                return data.getDrive();
            case NAME:
                return data.getDisplayName();
            case DESCRIPTION:
                return data.getDescription();
            default:
                return null;
        }
    }
}
