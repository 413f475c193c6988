package de.welberen.draco.tera.firmware.renderer.adapter;

import java.awt.Component;

import javax.swing.JTable;

import org.openide.nodes.Node;

public interface CellRendererAdapter {
    
    /**
     * Returns the component to paint. It is either comp or a replacement component.
     */
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column);
    
}
