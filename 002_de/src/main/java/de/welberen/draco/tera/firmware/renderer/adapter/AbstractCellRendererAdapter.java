/*
 * Colors a table cell for matrix nodes. If the node's MatrixNodeData address counts as deactivated
 * under IpUtil, the cell gets the offline color; otherwise it gets the online color. Other nodes
 * pass through unchanged. Subclasses call this method for nodes they do not handle. The component
 * passed in is always the one returned, recolored in place.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class AbstractCellRendererAdapter implements CellRendererAdapter {
    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        Component value = comp;
        if (node instanceof MatrixNode) {
            MatrixNode matrixNode = (MatrixNode) node;
            MatrixNodeData matrixNodeData = matrixNode.getLookup().lookup(MatrixNodeData.class);

            if (matrixNodeData != null) {
                if (IpUtil.isDeactivated(matrixNodeData.getAddress())) {
                    comp.setBackground(UIManager.getColor("MatrixOfflineColor"));
                } else {
                    comp.setBackground(UIManager.getColor("MatrixOnlineColor"));
                }
            } else {
                // A matrix node without lookup data is treated as online, not offline.
                comp.setBackground(UIManager.getColor("MatrixOnlineColor"));
            }

        }

        return value;
    }
}
