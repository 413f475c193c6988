/*
 * Wraps a delegate table cell renderer for a tree table. It finds the row's node, swaps in an
 * empty label for column 5 of slot item rows, and lets the adapter format the result. Selected
 * cells then get the look-and-feel selection colors, and column 0 is drawn disabled.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;
import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.tera.firmware.renderer.adapter.DefaultCellRendererAdapter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public class UpdateIOBoardStatusTreeTableCellRenderer implements TableCellRenderer {

    private TableCellRenderer renderer;
    private CellRendererAdapter adapter;
    /**
     * A single opaque, empty label, reused for every hidden cell instead of the delegate's
     * component.
     */
    private JLabel hideLabel;

    public UpdateIOBoardStatusTreeTableCellRenderer(TableCellRenderer renderer) {
        this(renderer, new DefaultCellRendererAdapter());
    }

    public UpdateIOBoardStatusTreeTableCellRenderer(TableCellRenderer renderer, CellRendererAdapter adapter) {
        this.renderer = renderer;
        this.adapter = adapter;
        this.hideLabel = new JLabel();
        this.hideLabel.setOpaque(true);
    }

    @Override
    public  Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int cols = table.getColumnCount();
        Node node = null;
        // Only the first column holding a TreeNode is used, and Visualizer maps it back to its
        // Node. If no column holds one, node stays null and the adapter is skipped.
        for (int col = 0; col < cols; col++) {
            Object object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = org.openide.explorer.view.Visualizer.findNode(object);
                break;
            }
        }
        if (node != null) {
            // slot item rows show an empty cell in column 5
            if (node.getLookup().lookup(SlotItemNodeData.class) != null && column == 5) {
                comp = hideLabel;
            }
            // Runs after the swap, so the adapter may also format the hide label.
            comp = adapter.format(table, node, comp, isSelected, row, column);
        }

        // Set after the adapter, so these selection colors override any it applied.
        if (isSelected){
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            comp.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        }
        if (column == 0) comp.setEnabled(false);
        return comp;
    }
}
