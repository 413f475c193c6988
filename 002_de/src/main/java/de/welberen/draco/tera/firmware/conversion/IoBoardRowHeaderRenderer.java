/*
 * Renders the row header cells of the board table as the module id padded to two digits, centered,
 * in the table header's font. The id is read from the main table's model at the column index just
 * past the visible columns, and the table model answers that index with the id. Selection colours
 * are used only for a selected row while row-header selection mode is on.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public final class IoBoardRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    /**
     * Used only as the source of a font and foreground colour that match a table header.
     */
    private final JTableHeader header;
    private boolean rowHeaderSelectionMode = false;

    public IoBoardRowHeaderRenderer() {
        header = new JTableHeader();

        setFont(header.getFont());
        setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
        final int column) {

        if (table instanceof DefaultRowHeader) {
            int cols = (((DefaultRowHeader) table).getTable()).getColumnCount();
            // For example, id 3 is shown as "03". A value that is not an Integer leaves the
            // previously set text in place, because this one label is reused for every row.
            Object object = table.getModel().getValueAt(row, cols);
            if (object != null && object instanceof Integer) {
                setText(String.format("%02d", Integer.class.cast(object)));
            }

            if (isSelected && rowHeaderSelectionMode) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(header.getForeground());
                setBackground(UIManager.getColor("TableRowHeader.background"));
            }
        }

        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }

}
