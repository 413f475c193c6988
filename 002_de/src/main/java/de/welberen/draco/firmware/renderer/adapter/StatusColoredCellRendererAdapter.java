/*
 * Colors a table cell with the UIManager color "State.Ok" when Utilities.hasNewerFirmware accepts
 * the update version of the row node's BaseNodeData over its current version. In every other case
 * the component is returned as given.
 */
package de.welberen.draco.firmware.renderer.adapter;

import de.welberen.draco.firmware.Utilities;
import de.welberen.draco.firmware.nodes.BaseNodeData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class StatusColoredCellRendererAdapter implements CellRendererAdapter {

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int col) {
        // If a node has no BaseNodeData in its lookup, all styling is skipped and the component
        // comes back unchanged.
        BaseNodeData base = node.getLookup().lookup(BaseNodeData.class);

        if( base != null) {
            String current = base.getCurrentVersion();
            String update = base.getUpdateVersion();

            comp.setBackground(comp.getBackground());

            if (Utilities.hasNewerFirmware(current, update)) {
                comp.setBackground(UIManager.getColor("State.Ok"));
            }
        }
        return comp;
    }
}
