/*
 * Wraps another cell renderer and recolors its component by row: selected rows get the
 * look-and-feel selected text colors, and other rows go with their tree node to a
 * CellRendererAdapter. The node comes from the first cell in the row that holds a TreeNode.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public class StatusColoredUpdateTreeTableCellRenderer implements TableCellRenderer {

    private final TableCellRenderer renderer;
    private final CellRendererAdapter adapter;

    public StatusColoredUpdateTreeTableCellRenderer(TableCellRenderer renderer, CellRendererAdapter adapter) {
        this.renderer = renderer;
        this.adapter = adapter;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // find the node of this row
        int cols = table.getColumnCount();
        Node node = null;

        for (int col = 0; col < cols; col++) {
            Object object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }

        // Selection takes precedence over the adapter; the return value of format is not used, so
        // only changes the adapter makes to comp itself take effect, and rows without a node keep
        // the delegate's colors.
        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            comp.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else if (node != null) {
            adapter.format(table, node, comp, isSelected, row, column);
        }
        return comp;
    }

}
