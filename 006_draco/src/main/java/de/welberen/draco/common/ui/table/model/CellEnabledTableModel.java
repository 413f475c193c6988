package de.welberen.draco.common.ui.table.model;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * {@link TableModel} that also tells whether a cell is enabled, and knows the table that shows
 * it. Buttons and renderers use {@link #isCellEnabled(int, int)} to decide whether an action on
 * the selected cell is allowed.
 */
public interface CellEnabledTableModel extends TableModel {

    /**
     * Tells whether the cell at the given model indices is enabled.
     */
    boolean isCellEnabled(int row, int column);

    /**
     * Returns the table this model was attached to, or null.
     */
    JTable getTable();

    /**
     * Attaches the table that shows this model.
     */
    void setTable(JTable table);

    /**
     * Tells the listeners that all cell values may have changed.
     */
    void fireTableDataChanged();
}
