/*
 * Renders each row header of the diagnosis table as the module id, zero-padded to two digits. The
 * id comes from the model column just past the main table's visible columns. Selection colors are
 * used only when row header selection mode is on and the row is selected. Otherwise the header
 * foreground and the look-and-feel's row header background apply.
 */
package de.welberen.draco.tera.configurationtool.panels.misc.diagnosis;

import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public final class IODiagnosisRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    /**
     * Never shown; it only supplies the font and foreground color so the row header matches a real
     * table header.
     */
    private final JTableHeader header;
    private boolean rowHeaderSelectionMode = false;

    public IODiagnosisRowHeaderRenderer() {
        header = new JTableHeader();
        setFont(header.getFont());
        setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // the column just past the visible ones holds the module id
        final int cols = ((DefaultRowHeader) table).getTable().getColumnCount();
        // With two visible columns, cols is 2, so the model's default branch returns the id; an id
        // of 7 is shown as "07".
        final Object object = table.getModel().getValueAt(row, cols);
        if(object != null && object instanceof Integer) {
            this.setText(String.format("%02d", Integer.class.cast(object)));
        }
        if (isSelected && rowHeaderSelectionMode) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(header.getForeground());
            setBackground(UIManager.getColor("TableRowHeader.background"));
        }

        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        // Set by the owning row header component to decide whether selected rows get highlighted.
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }
}
