/*
 * Wraps another cell renderer, then lets a CellRendererAdapter restyle the result for the row's
 * tree node, found from the first cell that holds a TreeNode. DefaultCellRendererAdapter is used
 * when no adapter is given. Selected rows then get the selected background, and column 0 is
 * rendered disabled.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.tera.firmware.renderer.adapter.DefaultCellRendererAdapter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public class StatusTreeTableCellRenderer implements TableCellRenderer {

    private TableCellRenderer renderer;

    private CellRendererAdapter adapter;

    public StatusTreeTableCellRenderer(final TableCellRenderer renderer) {
        this(renderer, new DefaultCellRendererAdapter());
    }

    public StatusTreeTableCellRenderer(final TableCellRenderer renderer, final CellRendererAdapter adapter) {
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

        // The adapter's return value replaces the component, and node is passed even when null, so
        // an adapter must handle a row without a node.
        comp = adapter.format(table, node, comp, isSelected, row, column);
        // Set after format so the selection background overrides the adapter's; the foreground
        // stays as the adapter left it.
        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
        }

        // Only column 0 is changed; other columns keep whatever enabled state the delegate and
        // adapter left.
        if (column == 0) {
            comp.setEnabled(false);
        }

        return comp;
    }

}
