/*
 * Extends DefaultTableModel with the enabled-state and table-reference methods of
 * CellEnabledTableModel. isCellEditable goes through isCellEnabled, so one override in a subclass
 * controls both.
 */
package de.welberen.draco.common.ui.table.model;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * {@link DefaultTableModel} that also tells whether a cell is enabled. By default every cell is
 * enabled, and a cell is editable exactly when it is enabled; subclasses override
 * {@link #isCellEnabled(int, int)} (and {@link #isCellEditable(int, int)} where the two differ).
 */
public class DefaultCellEnabledTableModel extends DefaultTableModel implements CellEnabledTableModel {

    /**
     * Transient keeps the JTable out of the model's serialized form; after deserialization it is
     * null until setTable is called again.
     */
    private transient JTable table;

    public DefaultCellEnabledTableModel(final int rowCount, final int columnCount) {
        super(rowCount, columnCount);
    }

    @Override
    public boolean isCellEnabled(final int row, final int column) {
        return true;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return isCellEnabled(row, column);
    }

    @Override
    public JTable getTable() {
        return table;
    }

    @Override
    public void setTable(final JTable table) {
        this.table = table;
    }
}
