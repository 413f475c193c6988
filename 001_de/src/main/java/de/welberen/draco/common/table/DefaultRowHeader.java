package de.welberen.draco.common.table;

import de.welberen.draco.common.ui.table.renderer.DefaultRowHeaderRenderer;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.event.RowSorterEvent;
import javax.swing.table.TableColumn;

/**
 * Creates a default row header implementation.
 * It shares the model of the main table and displays the
 * row number of each row in the rowheader.
 */
public class DefaultRowHeader extends JTable {

    private RowHeaderRenderer rowHeaderRenderer;
    private JTable mainTable;
    private boolean sortable = true;

    /**
     * Creates new RowHeader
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
        this(table, rowHeaderRenderer, sortable, 35);
    }

    /**
     * Shares the main table's model but shows one column of its own. Row count and height follow
     * the main table, so the rows line up.
     */
    public DefaultRowHeader(JTable table, RowHeaderRenderer rowHeaderRenderer, boolean sortable, int width) {
        this.rowHeaderRenderer = rowHeaderRenderer;
        this.sortable = sortable;
        mainTable = table;
        // Auto-creation is off so that setModel does not build columns from the shared model. Only
        // the single column added below exists.
        setAutoCreateColumnsFromModel(false);
        setModel(mainTable.getModel());
        setRowSelectionAllowed(false);
        // This empty column is column 0, which the renderer and width settings below refer to by
        // index.
        addColumn(new TableColumn());

        if (rowHeaderRenderer != null) {
            // The renderer starts in row header selection mode.
            rowHeaderRenderer.setRowHeaderSelectionMode(true);
            getColumnModel().getColumn(0).setCellRenderer(rowHeaderRenderer);
        }

        // set the preferred width for the rowheader
        getColumnModel().getColumn(0).setPreferredWidth(width);

        // and almost all other things that are supposed to be set
        setPreferredScrollableViewportSize(getPreferredSize());
        getTableHeader().setReorderingAllowed(false);
        mainTable.getTableHeader().setReorderingAllowed(false);

        /*
         * Listen for row sorting changes of the main table, so that
         * the rowheader gets repainted.
         */
        if (mainTable.getRowSorter() != null)
            mainTable.getRowSorter().addRowSorterListener(this);

        // use the layout from the main table itself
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

    // make it uneditable
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    /**
     * This implementation displays the row number.
     */
    public Object getValueAt(int row, int column) {
        // Shows the view row index, counting from 0, in every cell. The shared model's values are
        // never shown, and sorting does not change the numbers.
        return row;
    }

    @Override
    public int getRowCount() {
        // Uses the main table's single row height for every row, whatever the row argument.
        return mainTable.getRowCount();
    }

    @Override
    public int getRowHeight(int row) {
        return mainTable.getRowHeight();
    }

    /**
     *
     * Sets wether the row header will use a different background
     * color when the main table is selected.
     * This only takes effect if a {@link RowHeaderRenderer} is set.
     *
     * @param rowHeaderSelectionMode
     */
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        if (rowHeaderRenderer != null) {
            rowHeaderRenderer.setRowHeaderSelectionMode(rowHeaderSelectionMode);
        }
    }

    /**
     * Redraws this rowheader on sorting changes in the main table,
     * so that the rowheader is refreshed.
     * @param ev Unused. Just here to fulfill the RowSorterListener interface.
     */
    @Override
    public void sorterChanged(RowSorterEvent ev) {
        // Registered only if the main table had a row sorter at construction time.
        invalidate();
        repaint();
    }

    /**
     * Retrieves the linked table.
     * @return the linked table.
     */
    public JTable getTable() {
        return mainTable;
    }
}
