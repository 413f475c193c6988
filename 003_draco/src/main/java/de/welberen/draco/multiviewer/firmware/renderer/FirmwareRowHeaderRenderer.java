/*
 * Renders the row-header cell of a firmware table. It finds the node behind the row by scanning
 * the cells of the wrapped main table, then paints either selection colors or header colors. For
 * slot nodes only, it shows the node's first level as a two-digit number. Selection colors apply
 * only while row-header selection mode is switched on through setRowHeaderSelectionMode.
 */
package de.welberen.draco.multiviewer.firmware.renderer;

import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.multiviewer.firmware.nodes.slot.SlotNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

/**
 * <p>
 * Renderer for the row header of the firmware tables.
 *
 */
public final class FirmwareRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    /**
     * Never shown on screen; it is kept only for its font and foreground, so header cells match a
     * real column header.
     */
    private final JTableHeader header;
    private boolean rowHeaderSelectionMode = false;

    public FirmwareRowHeaderRenderer() {
        header = new JTableHeader();
        setFont(header.getFont());
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        Node node = null;
        // The table passed in must be a DefaultRowHeader, or the cast fails. Row data is read from
        // the main table it wraps, not from the header itself.
        final int cols = ((DefaultRowHeader) table).getTable().getColumnCount();
        // The first cell holding a tree node wins. A row with no such cell leaves node null and
        // ends up with empty text.
        for (int col = 0; col < cols; col++) {
            final Object object = ((DefaultRowHeader) table).getTable().getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }

        if (isSelected && rowHeaderSelectionMode) {
            // selected
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            // not selected
            setForeground(header.getForeground());
            setBackground(UIManager.getColor("TableRowHeader.background"));
        }

        // The text is cleared first because this one component is reused for every row, so one
        // row's number must not carry over to the next.
        setText("");
        if (node != null) {
            if (null != value && node instanceof SlotNode) {
                final BaseNodeData baseNodeData = node.getLookup().lookup(BaseNodeData.class);
                if (baseNodeData != null) {
                    // Negative levels print nothing. Otherwise the level is zero-padded: level 3
                    // shows as "03" and level 12 as "12".
                    if (baseNodeData.getLevel1() >= 0) {
                        setText(String.format("%02d", baseNodeData.getLevel1()));
                    }
                }
            } else {
                setText("");
            }
        }

        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }

}
