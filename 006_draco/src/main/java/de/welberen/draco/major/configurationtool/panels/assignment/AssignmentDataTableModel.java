/*
 * Read-only table model over a list of Integer ids. Subclasses map each row's id and a column to a
 * cell value, while this class handles the row count, the localized column headers and change
 * notification. Every cell reports enabled but refuses edits.
 */
package de.welberen.draco.major.configurationtool.panels.assignment;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;

import java.util.Collections;
import java.util.List;

import org.openide.util.NbBundle;

public abstract class AssignmentDataTableModel extends DefaultCellEnabledTableModel {

    private List<Integer> dataCollection;
    /**
     * These entries are bundle keys resolved on each getColumnName call, and their count fixes the
     * table at two columns.
     */
    private static final String[] columnNames = {
        "AssignmentDataTableModel.column.name.text",
        "AssignmentDataTableModel.column.type.text"
    };

    public AssignmentDataTableModel() {
        this(0, Collections.<Integer>emptyList());
    }

    public AssignmentDataTableModel(int rows) {
        this(rows, Collections.<Integer>emptyList());
    }

    public AssignmentDataTableModel(int rows, List<Integer> dataCollection) {
        super(rows, columnNames.length);
        this.dataCollection = dataCollection;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(AssignmentPanelView.class, columnNames[columnIDX]);
    }

    /**
     * The list is held by reference, and firing a data change makes attached tables and sorters
     * re-read the rows.
     */
    public void setDataCollection(int rows, List<Integer> dataCollection) {
        this.dataCollection = dataCollection;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // A null list is shown as an empty table.
        return null == dataCollection ? 0 : dataCollection.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // Passes the current list so the subclass indexes it by row; a row outside the list makes
        // the list access fail.
        return getValueAtImpl(dataCollection, rowIDX, columnIDX);
    }

    protected abstract Object getValueAtImpl(List<Integer> dataCollection, int rowIDX, int columnIDX);

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        // this table is readonly
    }

    @Override
    public boolean isCellEnabled(int rowIDX, int columnIDX) {
        // Cells render as enabled even though isCellEditable rejects every edit.
        return true;
    }

    @Override
    public boolean isCellEditable(int rowIDX, int columnIDX) {
        return false;
    }
}
