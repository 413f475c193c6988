package de.welberen.draco.tera.firmware.renderer.adapter;

import java.awt.Component;

import javax.swing.JTable;

import org.openide.nodes.Node;

/**
 * The same hook as {@link de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter}; it
 * extends it, so the tera adapters fit the renderers written against the shared one.
 */
public interface CellRendererAdapter extends de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter {
    
    /**
     * Returns the component to paint. It is either comp or a replacement component.
     */
    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column);
    
}
