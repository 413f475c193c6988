/*
 * Wraps another table cell renderer to add per-row formatting for an outline view. The wrapped
 * renderer builds the component. The row's NetBeans Node is found through the first column that
 * holds a TreeNode. A CellRendererAdapter may then restyle or replace the component using that
 * node. Selection colors and the disabled first column are applied after the adapter, so they
 * override it.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.tera.firmware.renderer.adapter.CellRendererAdapter;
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
    
    /**
     * Uses DefaultCellRendererAdapter when no formatting adapter is given.
     */
    public StatusTreeTableCellRenderer(TableCellRenderer renderer) {
        this(renderer, new DefaultCellRendererAdapter());
    }
    
    public StatusTreeTableCellRenderer(TableCellRenderer renderer, CellRendererAdapter adapter) {
        this.renderer = renderer;
        this.adapter = adapter;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // let the parent renderer create his own component
        Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // find the tree node that belongs to the row
        int cols = table.getColumnCount();
        // Stays null when no column of the row holds a TreeNode, so the adapter must accept a null
        // node.
        Node node = null;
        for (int col = 0; col < cols; col++) {
            Object object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }
        
        // call the formatting adapter
        comp = adapter.format(table, node, comp, isSelected, row, column);
        
        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            comp.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        }
        
        // Column is a view index, so the first visible column is always painted disabled.
        if (column == 0) {
            comp.setEnabled(false);
        }
        
        return comp;
    }
    
}
