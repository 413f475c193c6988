/*
 * Colours a row by the health state in the node's BaseNodeData, and falls back to the matrix
 * colouring of the parent class when the node carries no such data.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.io.IOBoardItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class DefaultCellRendererAdapter extends AbstractCellRendererAdapter  {
    

    public DefaultCellRendererAdapter() {
    }

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
        if (baseData != null) {
            // State is checked before node type, so a slot or IO board item in WARNING, ERROR or
            // CRITICAL still shows the state colour rather than the plain table background.
            if (baseData.getState() == BaseNodeData.State.WARNING) {
                comp.setBackground(UIManager.getColor("State.Warning"));
            } else if (baseData.getState() == BaseNodeData.State.ERROR) {
                comp.setBackground(UIManager.getColor("State.Error"));
            } else if(baseData.getState() == BaseNodeData.State.CRITICAL) {
                comp.setBackground(UIManager.getColor("State.Critical"));
            } else if( (node instanceof SlotItemNode) || (node instanceof IOBoardItemNode)){
                comp.setBackground(table.getBackground());
            } else {
                // Any other state, e.g. OK, on a node that is neither a slot nor an IO board item
                // gets the striped background.
                comp.setBackground(UIManager.getColor("Table.stripingBackground"));
            }
            return comp;
        }
        return super.format(table, node, comp, isSelected, row, column);
    }
}
