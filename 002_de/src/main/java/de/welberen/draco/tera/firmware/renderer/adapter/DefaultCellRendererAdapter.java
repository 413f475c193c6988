/*
 * Colors a cell by the state in the node's BaseNodeData. WARNING, ERROR and CRITICAL get their
 * state colors. Any other state uses the table's own background for slot and IO-board item nodes
 * and Table.background2 for all other nodes. Nodes without BaseNodeData fall back to the matrix
 * coloring in the parent class.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.io.IOBoardItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class DefaultCellRendererAdapter extends AbstractCellRendererAdapter {

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        
        BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
        if (baseData != null) {
            if (baseData.getState() == BaseNodeData.State.WARNING ) {
                comp.setBackground(UIManager.getColor("State.Warning")); // NOI18N
            } else if (baseData.getState() == BaseNodeData.State.ERROR ) {
                comp.setBackground(UIManager.getColor("State.Error")); // NOI18N
            } else if (baseData.getState() == BaseNodeData.State.CRITICAL ) {
                comp.setBackground(UIManager.getColor("State.Critical")); // NOI18N
            } else if (node instanceof SlotItemNode || node instanceof IOBoardItemNode ) {
                comp.setBackground(table.getBackground());
            } else {
                comp.setBackground(UIManager.getColor("Table.background2")); // NOI18N
            }
            // Returning here means a node that has BaseNodeData never reaches the matrix
            // online/offline check, even if it is a matrix node.
            return comp;
        }
        return super.format(table, node, comp, isSelected, row, column);
    }
}
