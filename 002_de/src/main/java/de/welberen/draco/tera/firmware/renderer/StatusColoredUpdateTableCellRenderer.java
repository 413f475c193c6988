/*
 * Wraps another table renderer and adds status colouring for tree-table rows. The wrapped renderer
 * first produces the cell component. The row's node is then found by scanning the row's columns
 * for the first TreeNode and resolving it with Visualizer.findNode. Unselected cells are styled by
 * the CellRendererAdapter, while selected cells get the look-and-feel selection colours.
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

public class StatusColoredUpdateTableCellRenderer implements TableCellRenderer {

    private TableCellRenderer renderer;
    private CellRendererAdapter adapter;

    public StatusColoredUpdateTableCellRenderer(TableCellRenderer renderer, final CellRendererAdapter adapter) {
        this.renderer = renderer;
        this.adapter = adapter;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        final Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        final int cols = table.getColumnCount();
        Node node = null;
        Object object;
        // The columns are scanned from left to right and the first TreeNode wins. If none is
        // found, node stays null and the adapter is never called.
        for (int col = 0; col < cols; col++) {
            object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        } // for

        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            comp.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else {
            if (node != null) {
                // The adapter's return value is not used here, so only the changes it makes to
                // comp itself show up.
                adapter.format(table, node, comp, isSelected, row, column);
            }
        } // else

        return comp;
    }

}
