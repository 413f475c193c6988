/*
 * Colors a rendered cell by the state in the node's BaseNodeData. Warning, error and critical
 * states each take their own UIManager color. Otherwise slot items get the table background and
 * all other nodes get Table.background2. A node without BaseNodeData leaves the component
 * unchanged, and the node itself must not be null.
 */
package de.welberen.draco.multiviewer.firmware.renderer.adpater;

import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.multiviewer.firmware.nodes.slot.SlotItemNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class DefaultCellRendererAdapter implements CellRendererAdapter {

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
        if (null != baseData) {
            if (baseData.getState() == BaseNodeData.State.WARNING) {
                comp.setBackground(UIManager.getColor("State.Warning"));
            } else if (baseData.getState() == BaseNodeData.State.ERROR) {
                comp.setBackground(UIManager.getColor("State.Error"));
            } else if (baseData.getState() == BaseNodeData.State.CRITICAL) {
                comp.setBackground(UIManager.getColor("State.Critical"));
            } else if (node instanceof SlotItemNode) {
                comp.setBackground(table.getBackground());
            } else {
                comp.setBackground(UIManager.getColor("Table.background2"));
            }
        }

        return comp;
    }

}
