/*
 * Immutable value that gives an object transformer the context of the cell being rendered, so a
 * transformation can depend on the table and the cell position. All three values are set in the
 * constructor and only read afterwards. The indices are view indices, so a transformer that needs
 * model data must convert them through the table first.
 */
package de.welberen.draco.common.ui.table.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import javax.swing.JTable;

/**
 * Information of a table cell renderer: the table and the cell that is rendered.
 */
public class TableRendererInformation implements ObjectTransformer.Information {

    /**
     * The currently rendered table.
     */
    private final JTable table;
    /**
     * The view row index of the current cell.
     */
    private final int row;
    /**
     * The view column index of the current cell.
     */
    private final int column;

    /**
     * Built fresh for each rendered cell.
     */
    public TableRendererInformation(final JTable table, final int row, final int column) {
        // Nothing is checked: a null table or indices outside the table are stored as given.
        this.table = table;
        this.row = row;
        this.column = column;
    }

    /**
     * The current table.
     *
     * @return the current table
     */
    public final JTable getTable() {
        return table;
    }

    /**
     * The view row index of the current cell.
     *
     * @return the row index
     */
    public final int getRow() {
        return row;
    }

    /**
     * The view column index of the current cell.
     *
     * @return the column index
     */
    public final int getColumn() {
        return column;
    }
}
