/*
 * Decorates another table cell renderer. The wrapped renderer builds the component, and the row's
 * node is found from its first tree-node cell. Both are then passed to a CellRendererAdapter,
 * which sets the state colors. The selection background is applied after the adapter, so on
 * selected rows it replaces any state color.
 */
package de.welberen.draco.multiviewer.firmware.renderer;

import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.multiviewer.firmware.renderer.adpater.DefaultCellRendererAdapter;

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

    public StatusTreeTableCellRenderer(TableCellRenderer renderer) {
        // Falls back to DefaultCellRendererAdapter, which colors cells by node state.
        this(renderer, new DefaultCellRendererAdapter());
    }

    public StatusTreeTableCellRenderer(final TableCellRenderer renderer, final CellRendererAdapter adapter) {
        this.renderer = renderer;
        this.adapter = adapter;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Node node = null;

        final int cols = table.getColumnCount();
        for (int col = 0; col < cols; col++) {
            final Object object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }

        // With the default adapter, node must be non-null, because it looks up data on the node
        // directly. A row without a tree-node cell would pass null here.
        comp = adapter.format(table, node, comp, isSelected, row, column);

        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
        }

        if (column == 0) {
            // The first column is shown disabled whatever the row or selection.
            comp.setEnabled(false);
        }

        return comp;
    }

}
