/*
 * Colors each table cell by the status of its row and, when given an adapter, replaces the cell
 * text with the adapter's formatting. Each call first lets DefaultTableCellRenderer set the text
 * and selection colors. For unselected rows it then reads the status from model column 6 and picks
 * a background from the UIManager MessagePanel colors.
 */
package de.welberen.draco.snmp.renderer;

import de.welberen.draco.common.ui.table.renderer.adapter.RendererAdapter;
import de.welberen.draco.snmp.data.SnmpData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public final class StatusTableCellRenderer extends DefaultTableCellRenderer {
    
    /**
     * These are read once when the class loads, so a look and feel installed later does not change
     * them, and a key missing from UIManager gives null.
     */
    private final static Color COLOR_INFO = UIManager.getColor("MessagePanel.info");
    private final static Color COLOR_WARNING = UIManager.getColor("MessagePanel.warning");
    private final static Color COLOR_ERROR = UIManager.getColor("MessagePanel.error");
    private final static Color COLOR_FOREGROUND = UIManager.getColor("MessagePanel.textForeground");
    private final static Color COLOR_FOREGROUND2 = UIManager.getColor("MessagePanel.textForeground2");

    private final RendererAdapter adapter;

    /**
     * Without an adapter the text stays as DefaultTableCellRenderer set it from value.
     */
    public StatusTableCellRenderer() {
        this.adapter = null;
    }
    
    public StatusTableCellRenderer(RendererAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
        final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        // Selected cells keep the selection colors set by the super call.
        if (!isSelected) {
            // Model column 6 must hold an Integer status; a null value throws
            // on unboxing. The value is compared against enum ordinals, so reordering
            // SnmpData.Status changes which color a row gets.
            int status = (int) table.getModel().getValueAt(table.convertRowIndexToModel(row), 6);
            if (status == SnmpData.Status.WARNING.ordinal()) {
                comp.setForeground(COLOR_FOREGROUND);
                comp.setBackground(COLOR_WARNING);
            } else if (status == SnmpData.Status.ERROR.ordinal()){
                comp.setForeground(COLOR_FOREGROUND);
                comp.setBackground(COLOR_ERROR);
            } else {
                // Any status other than WARNING and ERROR, including unknown values, gets the info
                // colors.
                comp.setForeground(COLOR_FOREGROUND2);
                comp.setBackground(COLOR_INFO);
            }
        }
        
        // The adapter text replaces the default string form and is left-aligned, while non-JLabel
        // components keep their text.
        if (adapter != null && comp instanceof JLabel) {
            ((JLabel)comp).setHorizontalAlignment(LEFT);
            ((JLabel)comp).setText(adapter.formatValue(value));
        }
                
        return comp;
    }
}
