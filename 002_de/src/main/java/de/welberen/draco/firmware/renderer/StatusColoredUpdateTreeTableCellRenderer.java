/*
 * Decorates the cells of a tree table. The wrapped renderer builds the component; then selected
 * rows get the look-and-feel's selection colors, and other rows are recolored by the adapter using
 * the row's node.
 */
package de.welberen.draco.firmware.renderer;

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

        int cols = table.getColumnCount();
        Node node = null;
        // Finds the first cell in the row that holds a TreeNode, which is the tree column's value,
        // and maps it back to its Node; if there is none, node stays null and the adapter is
        // skipped.
        for (int col=0; col < cols; col++) {
            Object object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }

        // Selection wins over the adapter, so a selected row shows the UIManager selection colors
        // whatever its node.
        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            comp.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));                
        } else if (node != null) {
            adapter.format(table, node, comp, isSelected, row, column);
        }

        return comp;
    }

}
