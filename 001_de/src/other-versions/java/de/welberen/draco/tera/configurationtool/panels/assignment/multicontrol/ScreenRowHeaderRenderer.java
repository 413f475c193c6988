/*
 * Renders row-header cells as centred labels in the table-header font, showing the Integer value
 * plus one, padded and passed through a resource-bundle message. Selection colours appear only
 * when selection was enabled at construction and setRowHeaderSelectionMode(true) has been called.
 * Otherwise the cell uses the header foreground on a fixed light-grey background. The same
 * instance is reconfigured and returned for every cell.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.table.renderer.RowHeaderRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import org.openide.util.NbBundle;

public final class ScreenRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    private JTableHeader header;
    private boolean rowHeaderSelectionMode = false;
    private boolean selectionEnabled = true;

    public ScreenRowHeaderRenderer() {
        super();
        // Created only to borrow its font and its foreground colour.
        header = new JTableHeader();

        setFont(header.getFont());
        setBorder(BorderFactory.createEmptyBorder());
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public ScreenRowHeaderRenderer(boolean selectionEnabled) {
        this();
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            final boolean isSelected, boolean hasFocus, final int row, final int column) {
        // With selection disabled, every cell is drawn as unselected whatever JTable reports.
        final boolean newIsSelected = selectionEnabled ? isSelected : false;

        if (newIsSelected && rowHeaderSelectionMode) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(header.getForeground());
            setBackground(new Color(236, 236, 236));
        }

        if (null == value) {
            setText("");
        } else {
            // Expects an Integer; any other type throws ClassCastException. "%2d" pads to two
            // characters, so value 0 becomes " 1".
            setText(NbBundle.getMessage(ScreenRowHeaderRenderer.class, "ScreenRowHeaderRenderer.text", String.format("%2d", ((Integer) Integer.class.cast(value)) + 1)));
        }

        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }
}
