/*
 * Each call picks one of two colour pairs and writes the value as centred text. Selection colours
 * apply only when the row is selected and selection mode has been switched on through
 * setRowHeaderSelectionMode; otherwise the header's foreground and a look-and-feel background are
 * used.
 */
package de.welberen.draco.common.ui.table.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Row header renderer that shows the row number, counting from 1, in the look of the table
 * header. The row header passes the row index, counting from 0, as value.
 */
public class DefaultRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    private final JTableHeader header;
    /**
     * Off by default, so the row header ignores the table selection until it is switched on.
     */
    private boolean rowHeaderSelectionMode = false;

    public DefaultRowHeaderRenderer() {
        // The JTableHeader is used only for its font and foreground color, so the row header
        // matches the column header.
        header = new JTableHeader();
        setFont(header.getFont());
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        if (isSelected && rowHeaderSelectionMode) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(header.getForeground());
            // The background comes from the TableRowHeader.background key, not from the header
            // component.
            setBackground(UIManager.getColor("TableRowHeader.background"));
        }
        if (value instanceof Integer) {
            // Integer values are shifted by one: the value 4 is shown as "5".
            setText(String.valueOf((Integer) value + 1));
        } else {
            // Other values are shown through toString; null gives an empty cell.
            setText(null == value ? "" : value.toString());
        }
        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(final boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }
}
