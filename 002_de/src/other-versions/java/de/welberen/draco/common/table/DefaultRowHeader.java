/*
 * Shows, for each row of a main table, that row's model index in a separate one-column, read-only
 * JTable. It shares the main table's model and selection model, so a row selection in either shows
 * in both, and it takes its row count and row height from the main table so the rows line up. When
 * sorting is on and the main table has a row sorter, each cell shows the model index the sorter
 * maps that view row to, and the header repaints whenever the sorter reports a change.
 */
package de.welberen.draco.common.table;

import de.welberen.draco.common.table.renderer.DefaultRowHeaderRenderer;
import de.welberen.draco.common.table.renderer.RowHeaderRenderer;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.table.TableColumn;

public class DefaultRowHeader extends JTable {

    private RowHeaderRenderer rowHeaderRenderer;
    private JTable mainTable;
    private boolean sortable = true;

    /**
     * The constructors all chain to the five-argument one, defaulting to a
     * DefaultRowHeaderRenderer, sorting on and a width of 30.
     */
    public DefaultRowHeader(JTable table) {
        this(table, true);
    }

    public DefaultRowHeader(JTable table, boolean sortable) {
        this(table, new DefaultRowHeaderRenderer(), sortable);
    }

    public DefaultRowHeader(JTable table, RowHeaderRenderer rowHeaderRenderer) {
        this(table, rowHeaderRenderer, true);
    }

    public DefaultRowHeader(JTable table, RowHeaderRenderer rowHeaderRenderer, boolean sortable) {
        this(table, rowHeaderRenderer, sortable, 30);
    }

    public DefaultRowHeader(JTable table, RowHeaderRenderer rowHeaderRenderer, boolean sortable, int width) {
        super();

        this.rowHeaderRenderer = rowHeaderRenderer;
        this.sortable = sortable;

        mainTable = table;

        // Automatic columns are turned off so the shared model adds none of its columns; the
        // single bare column is filled by getValueAt, which ignores the column index.
        setAutoCreateColumnsFromModel(false);
        setModel(mainTable.getModel());
        setSelectionModel(mainTable.getSelectionModel());

        addColumn(new TableColumn());

        //set the rowHeader width and the behavior
        if (rowHeaderRenderer != null) {
            rowHeaderRenderer.setRowHeaderSelectionMode(true);
            getColumnModel().getColumn(0).setCellRenderer(rowHeaderRenderer);
        }

        getColumnModel().getColumn(0).setPreferredWidth(width);
        // Taken after the width is set, so the preferred viewport width follows the given column
        // width.
        setPreferredScrollableViewportSize(getPreferredSize());

        getTableHeader().setReorderingAllowed(false);
        mainTable.getTableHeader().setReorderingAllowed(false);

        if (mainTable.getRowSorter() != null) {
            // Only a sorter present at construction is listened to; one set on the main table
            // later never triggers sorterChanged.
            mainTable.getRowSorter().addRowSorterListener(this);
        }

        setBackground(table.getBackground());
        setIntercellSpacing(new Dimension(1, 1));
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (rowHeaderRenderer != null) {
            rowHeaderRenderer.setFont(font);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Gets the number of rows of this table.
     *
     * @return The number of rows.
     */
    @Override
    public int getRowCount() {
        return mainTable.getRowCount();

    }

    /**
     * Gets value of the specified cell.
     *
     * @param row &gt;= 0
     * @param column == 0
     * @return The model index of the specified row.
     */
    @Override
    public Object getValueAt(int row, int column) {
        // With sorting on and a sorter mapping view row 0 to model row 4, the cell shows 4; with
        // sortable false or no sorter it shows the view row itself, 0.
        int modelIndex = row;
        if (sortable) {
            RowSorter sorter = mainTable.getRowSorter();
            if (sorter != null) {
                modelIndex = mainTable.getRowSorter().convertRowIndexToModel(row);
            }
        }

        return modelIndex;
    }

    @Override
    public int getRowHeight(int row) {
        // The row argument is ignored, so every header row takes the main table's standard height
        // even if the main table sets per-row heights.
        return mainTable.getRowHeight();
    }

    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        if (rowHeaderRenderer != null) {
            rowHeaderRenderer.setRowHeaderSelectionMode(rowHeaderSelectionMode);
        }
    }

    @Override
    public void sorterChanged(RowSorterEvent ev) {
        // The model indices shown depend on the sorter's mapping, so after each sort event the
        // header is laid out and painted again.
        invalidate();
        repaint();
    }

    public JTable getTable() {
        return mainTable;
    }
}
