/*
 * Renders row-header cells of a table as centered, one-based, two-digit row numbers styled like a
 * table header, optionally in the table's selection colours.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A <code>TableCellRenderer</code> that acts as row headers.
 *
 */
public final class ScreenRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {
  
    private JTableHeader header;
    private boolean rowHeaderSelectionMode = false;
    private boolean selectionEnabled = true;
    
    /**
     * Creates a new ScreenRowHeaderRenderer
     */
    public ScreenRowHeaderRenderer() {
        // The header instance only supplies the font here and the foreground colour for unselected
        // cells.
        header = new JTableHeader();
        setFont(header.getFont());
        setBorder(BorderFactory.createEmptyBorder());
        setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    /**
     * With selectionEnabled false, cells are always painted as unselected, whatever the table
     * reports.
     */
    public ScreenRowHeaderRenderer(boolean selectionEnabled) {
        this();
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // Selection colours need both selectionEnabled and row-header selection mode. The same
        // component is returned for every cell, so colours and text must be set on every call.
        boolean newIsSelected = selectionEnabled ? isSelected : false;
        if (newIsSelected && rowHeaderSelectionMode) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(header.getForeground());
            setBackground(UIManager.getColor("TableRowHeader.background"));
        }
        if (null == value) {
            setText("");
        } else {
            // The value must be an Integer row index. 0 is shown as " 1" and 9 as "10".
            setText(String.format("%2d",Integer.class.cast(value)+1));
        }
        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(boolean enabled) {
        rowHeaderSelectionMode = enabled;
    }
}
