/*
 * Forwards every call to the alternating row renderer unchanged, except that the focus flag is
 * always passed as false.
 */
package de.welberen.draco.common.ui.table.renderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Alternating row renderer that shows a row as a whole: the cell that has the focus gets no
 * focus border of its own, so only the row selection is visible.
 */
public class RowTableCellRenderer extends AlternatingRowTableCellRenderer {

    public RowTableCellRenderer() {
        super();
    }

    /**
     * selectionEnabled is passed on as given; its meaning belongs to the base renderer.
     */
    public RowTableCellRenderer(final boolean selectionEnabled) {
        super(selectionEnabled);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // With hasFocus forced to false, the base class takes its unfocused path for every cell,
        // whatever the table's lead cell is.
        return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
    }
}
