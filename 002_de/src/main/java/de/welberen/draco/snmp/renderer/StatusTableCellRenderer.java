/*
 * Colors each unselected table row by the Status in view column 6 of that row, with message-panel
 * colors read from UIManager once when the class loads. It can also replace the cell text with a
 * RendererAdapter's output. The superclass first prepares the label, and this class then overrides
 * its colors and text.
 */
package de.welberen.draco.snmp.renderer;

import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;
import de.welberen.draco.snmp.data.SnmpData.Status;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public final class StatusTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color COLOR_INFO = UIManager.getColor("MessagePanel.info");
    private static final Color COLOR_WARNING = UIManager.getColor("MessagePanel.warning");
    private static final Color COLOR_ERROR = UIManager.getColor("MessagePanel.error");
    private static final Color COLOR_FOREGROUND = UIManager.getColor("MessagePanel.textForeground");
    private static final Color COLOR_FOREGROUND2 = UIManager.getColor("MessagePanel.textForeground2");

    private final RendererAdapter adapter;

    public StatusTableCellRenderer() {
        adapter = null;
    }
    
    /**
     * A null adapter behaves like the no-argument constructor: the superclass text and alignment
     * are kept.
     */
    public StatusTableCellRenderer(final RendererAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,  boolean isSelected, boolean hasFocus, int row, int col) {
        final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        // Selected rows keep the selection background set by the superclass and only reset the
        // foreground; super returns this renderer, so setForeground here changes the same
        // component.
        if (isSelected) {
            setForeground(UIManager.getColor("Table.selectionForeground"));
        } else {
            // erlaubte Werte sind: INFO, WARNING, ERROR
            final Status status = (Status) table.getValueAt(row, 6);
            switch (status) {
                case WARNING:
                    comp.setForeground(COLOR_FOREGROUND2);
                    comp.setBackground(COLOR_WARNING);
                    break;
                case ERROR:
                    comp.setForeground(COLOR_FOREGROUND2);
                    comp.setBackground(COLOR_ERROR);
                    break;
                case INFO:
                default:
                    comp.setForeground(COLOR_FOREGROUND);
                    comp.setBackground(COLOR_INFO);
                    break;
            }
        }
        if (adapter != null && comp instanceof JLabel)  {
            ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
            ((JLabel) comp).setText(adapter.formatValue(value));
        }
        return comp;
    }
}
