/*
 * Contract that adjusts a table cell's component for the row's node and returns the component to
 * display.
 */
package de.welberen.draco.firmware.renderer.adapter;

import java.awt.Component;

import javax.swing.JTable;

import org.openide.nodes.Node;

public interface CellRendererAdapter {
    Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int col);
}
