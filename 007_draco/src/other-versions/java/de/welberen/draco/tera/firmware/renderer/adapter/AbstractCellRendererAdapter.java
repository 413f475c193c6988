/*
 * Gives matrix rows a background that shows whether the matrix is reachable and leaves every other
 * node's cell as it came in; the extender and IO board adapters fall back to this method for node
 * types they don't handle.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNodeData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class AbstractCellRendererAdapter implements CellRendererAdapter {

    public AbstractCellRendererAdapter() {
    }

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        Component value = comp;

        if (node instanceof MatrixNode) {
            MatrixNode matrixNode = (MatrixNode) node;
            MatrixNodeData matrixNodeData = matrixNode.getLookup().lookup(MatrixNodeData.class);
            
            if (matrixNodeData != null) {
                if ("0.0.0.0".equals(matrixNodeData.getHost())) {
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
