/*
 * Colours table cells of matrix nodes by reachability. A node whose address IpUtil reports as
 * deactivated gets MatrixOfflineColor. Any other matrix node, including one without MatrixNodeData
 * in its lookup, gets MatrixOnlineColor. Other nodes pass through untouched, and the incoming
 * component is always returned, so subclasses delegate here as the fallback for nodes they do not
 * handle.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class AbstractCellRendererAdapter implements CellRendererAdapter {

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        final Component value = comp;
        if (node instanceof MatrixNode) {
            final MatrixNode matrixNode = (MatrixNode) node;
            final MatrixNodeData matrixNodeData = matrixNode.getLookup().lookup(MatrixNodeData.class);
            if(matrixNodeData != null) {
                if(IpUtil.isDeactivated(matrixNodeData.getAddress())) {
                    comp.setBackground(UIManager.getColor("MatrixOfflineColor"));
                } else {
                    comp.setBackground(UIManager.getColor("MatrixOnlineColor"));
                }
            } else {
                comp.setBackground(UIManager.getColor("MatrixOnlineColor"));
            }
        }
        return value;
    }

}
