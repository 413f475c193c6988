/*
 * Extends JCheckBox so that the renderer is itself the painted cell. The table calls
 * getTableCellRendererComponent for each cell and paints the returned box with the colours and
 * checked state set in that call.
 */
package de.welberen.draco.tera.switchpreview.scanner;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the scan flag of a CPU column as a centred check box, with the same white background
 * as the CpuDeviceRenderer below it.
 */
public class CpuCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    public CpuCheckBoxRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        // Opaque is needed so that the background set per cell is actually painted.
        setOpaque(true);
        setBorderPainted(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Selected columns take the table's selection colours, the others stay white.
        if (isSelected) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            setBackground(Color.WHITE);
            setForeground(table.getForeground());
        }
        // Null or non-Boolean values show as unchecked.
        setSelected(Boolean.TRUE.equals(value));
        // The same component is returned for every cell, so each call sets all shown state.
        return this;
    }
}
