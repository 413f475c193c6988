/*
 * Wraps a table renderer for the IO board update tree table. The row's node is taken from the
 * first TreeNode column and passed, with the cell component, to a CellRendererAdapter. For rows
 * whose node carries SlotItemNodeData in its lookup, column 5 is swapped for a blank label, hiding
 * the status there. Selection colours are applied after the adapter, and column 0 is always
 * rendered disabled.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;
import de.welberen.draco.tera.firmware.renderer.adapter.DefaultCellRendererAdapter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public class UpdateIOBoardStatusTableCellRenderer implements TableCellRenderer {

    private TableCellRenderer renderer;
    private CellRendererAdapter adapter;
    /**
     * One blank label is shared by every hidden cell; it is opaque so that its background is
     * painted over the cell.
     */
    private JLabel hideLabel;

    public UpdateIOBoardStatusTableCellRenderer(final TableCellRenderer renderer) {
        this(renderer, new DefaultCellRendererAdapter());
    }

    public UpdateIOBoardStatusTableCellRenderer(final TableCellRenderer renderer, final CellRendererAdapter adapter) {
        this.renderer = renderer;
        this.adapter = adapter;
        this.hideLabel = new JLabel();
        this.hideLabel.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);


        final int cols = table.getColumnCount();
        Node node = null;
        Object object;
        // Columns are scanned from the left, and the first TreeNode found decides the node for the
        // whole row.
        for (int col = 0; col < cols; col++) {
            object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        } // for
  
        // Without a node, the adapter is skipped and the wrapped renderer's component is used as
        // it is.
        if (node != null) {
            if (node.getLookup().lookup(SlotItemNodeData.class) != null) {
                // hide Status value
                if (column == 5) {
                    // The adapter below then formats this blank label instead of the wrapped
                    // renderer's component.
                    comp = hideLabel;
                }
            }
            comp = adapter.format(table, node, comp, isSelected, row, column);
        }
        

        // This comes after the adapter, so selected cells, including the hidden status cell,
        // always show the selection colours.
        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            comp.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        }

        // Column 0 is disabled in every row, whether selected or not.
        if (column == 0) {
            comp.setEnabled(false);
        }
        return comp;
    }
}
