/*
 * Paints the numbered row header of the board table. Each cell shows the module id, zero-padded to
 * two digits, on the look and feel's row header colours. It switches to the table's selection
 * colours only when a row is selected and row header selection mode has been turned on.
 */
package de.welberen.draco.tera.firmware.extender.io.boardselection;

import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Dieser Klasse wird dafuer verwendet, die Selektion der Rowheader-Spalte
 * auf dem Standard anzeigen zu lassen.
 */
public class IOModuleRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    private final JTableHeader header;
    private boolean rowHeaderSelectionMode = false;

    public IOModuleRowHeaderRenderer() {
        super();
        // This header is never shown; it only supplies the font and foreground colour so the row
        // numbers look like column headers.
        this.header = new JTableHeader();
        this.setFont(header.getFont());
        this.setHorizontalAlignment(CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        if (table instanceof DefaultRowHeader) {
            int cols = ((DefaultRowHeader) table).getTable().getColumnCount();
            // Asks for the column just past the main table's last one. If this model is an
            // IOModuleTableModel, any index other than 0 or 1 returns the module id, so two
            // columns give index 2.
            Object object = table.getModel().getValueAt(row, cols);

            // A null or non-Integer value leaves the text from the previously rendered cell in
            // place. Id 7 shows as "07" and id 123 as "123".
            if (null != object && object instanceof Integer) {
                setText(String.format("%02d", Integer.class.cast(object)));
            }

            if (isSelected && rowHeaderSelectionMode) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else {
                this.setForeground(header.getForeground());
                this.setBackground(UIManager.getColor("TableRowHeader.background"));
            }
        }
        // A table that is not a DefaultRowHeader gets the component back with whatever text and
        // colours it last had.
        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }

}
