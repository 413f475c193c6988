/*
 * Renders syslog table cells on top of alternating row shading and colors each row by its
 * severity, read from a SyslogTableModel. For each cell the superclass builds the component first.
 * The renderer then reads the model row's severity under the model's lock and sets the foreground,
 * plus a background from the severity map when the row is unselected. When a RendererAdapter is
 * supplied, the adapter's formatted value replaces the cell text, which is aligned left.
 */
package de.welberen.draco.syslog.panel.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;
import de.welberen.draco.syslog.panel.SyslogTableModel;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

public class DefaultCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * These colors are looked up from UIManager once, at class load, so a key the look and feel
     * does not define leaves its constant null.
     */
    private static final Color COLOR_DEBUG = UIManager.getColor("MessagePanel.debug");
    private static final Color COLOR_INFO = UIManager.getColor("MessagePanel.info");
    private static final Color COLOR_NOTICE = UIManager.getColor("MessagePanel.notice");
    private static final Color COLOR_WARN = UIManager.getColor("MessagePanel.warning");
    private static final Color COLOR_ERROR = UIManager.getColor("MessagePanel.error");
    private static final Color COLOR_CRITICAL = UIManager.getColor("MessagePanel.critical");
    private static final Color COLOR_ALERT = UIManager.getColor("MessagePanel.alert");
    private static final Color COLOR_EMERGENCY = UIManager.getColor("MessagePanel.emergency");
    private static final Color COLOR_FOREGROUND = UIManager.getColor("MessagePanel.textForeground");
    private static final Color COLOR_FOREGROUND2 = UIManager.getColor("MessagePanel.textForeground2");
    
    /**
     * Keys are syslog severities 0 to 7, and any other severity, including the initial -1, finds
     * no color.
     */
    private final Map<Integer, Color> colorMap = new HashMap<>();
    
    private RendererAdapter adapter;

    public DefaultCellRenderer() {
        this(null);
    }
    
    /**
     * A null adapter leaves the cell text exactly as the superclass set it.
     */
    public DefaultCellRenderer(RendererAdapter adapter) {
        this.adapter = adapter;
        
        colorMap.put(7, COLOR_DEBUG);
        colorMap.put(6, COLOR_INFO);
        colorMap.put(5, COLOR_NOTICE);
        colorMap.put(4, COLOR_WARN);
        colorMap.put(3, COLOR_ERROR);
        colorMap.put(2, COLOR_CRITICAL);
        colorMap.put(1, COLOR_ALERT);
        colorMap.put(0, COLOR_EMERGENCY);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        TableModel model = table.getModel();
        if (model instanceof SyslogTableModel) {
            SyslogTableModel syslogModel = (SyslogTableModel) model;
            // The lock is held only for the severity read. convertRowIndexToModel maps the view
            // row to the model row, so a sorted or filtered table still colors by the right entry:
            // if view row 0 shows model row 5, row 5's severity is used.
            syslogModel.getLock().lock();
            int severity = -1;
            try {
                severity = syslogModel.getSeverity(table.convertRowIndexToModel(row));
            } finally {
                syslogModel.getLock().unlock();
            }
            
            setEnabled(true);

            Color color = colorMap.get(severity);

            // Selected rows keep the superclass selection background, and only severities found in
            // the map switch to the selection foreground.
            if (isSelected) {
                if (color != null) {
                    setForeground(UIManager.getColor("Table.selectionForeground"));
                }
            } else {
                // Severities 6 and 5 use the first text color, and every other value, mapped or
                // not, uses the second.
                if (severity == 6 || severity == 5) {
                    setForeground(COLOR_FOREGROUND);
                } else {
                    setForeground(COLOR_FOREGROUND2);
                }

                if (color != null) {
                    setBackground(color);
                }
            }
        }
        // The adapter is applied to every table, not only syslog models, but only when the
        // component is a JLabel.
        if (adapter != null && comp instanceof JLabel) {
            ((JLabel) comp).setHorizontalAlignment(LEFT);
            ((JLabel) comp).setText(adapter.formatValue(value));
        }
        return comp;
    }
    
}
