/*
 * Colors the cells of syslog tables by message severity, on top of the alternating-row renderer.
 * For a SyslogTableModel, each cell reads its row's severity from the model under the model's lock
 * and looks up a color in a map that the constructor builds. An optional adapter then replaces the
 * cell text.
 */
package de.welberen.draco.syslog.panel.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;
import de.welberen.draco.syslog.panel.SyslogTableModel;
import de.welberen.draco.syslog.server.SyslogConstants;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

public class DefaultCellRenderer extends AlternatingRowTableCellRenderer {

    private static final Color COLOR_DEBUG = new Color(203, 207, 254);
    private static final Color COLOR_INFO = new Color(255, 255, 255);
    private static final Color COLOR_NOTICE = new Color(242, 242, 242);
    private static final Color COLOR_WARN = new Color(255, 252, 185);
    private static final Color COLOR_ERROR = new Color(252, 216, 218);
    private static final Color COLOR_CRITICAL = new Color(251, 196, 199);
    private static final Color COLOR_ALERT = new Color(250, 175, 180);
    private static final Color COLOR_EMERGENCY = new Color(250, 160, 167);
    private static final Color COLOR_FOREGROUND = new Color(96, 96, 96);

    /**
     * Keys are the eight severity codes 0 to 7 from SyslogConstants. The constructor fills the
     * map, and after that the map is only read.
     */
    private Map<Integer, Color> colorMap = new HashMap<>();

    private RendererAdapter adapter;

    public DefaultCellRenderer() {
        this(null);
    }

    public DefaultCellRenderer(RendererAdapter adapter) {
        this.adapter = adapter;

        colorMap.put(SyslogConstants.SEVERITY_DEBUG, COLOR_DEBUG);
        colorMap.put(SyslogConstants.SEVERITY_INFO, COLOR_INFO);
        colorMap.put(SyslogConstants.SEVERITY_NOTICE, COLOR_NOTICE);
        colorMap.put(SyslogConstants.SEVERITY_WARN, COLOR_WARN);
        colorMap.put(SyslogConstants.SEVERITY_ERROR, COLOR_ERROR);
        colorMap.put(SyslogConstants.SEVERITY_CRITICAL, COLOR_CRITICAL);
        colorMap.put(SyslogConstants.SEVERITY_ALERT, COLOR_ALERT);
        colorMap.put(SyslogConstants.SEVERITY_EMERGENCY, COLOR_EMERGENCY);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        final TableModel model = table.getModel();
        if (model instanceof SyslogTableModel) {
            final SyslogTableModel syslogModel = (SyslogTableModel) model;
            // The lock is held only for the severity read and is released in finally, so an
            // exception from getSeverity cannot leave the model locked.
            syslogModel.getLock().lock();
            int severity = -1;
            try {
                // The view row is mapped to the model row, so each color stays with its message
                // when the table is sorted or filtered.
                severity = syslogModel.getSeverity(table.convertRowIndexToModel(row));
            } finally {
                syslogModel.getLock().unlock();
            }

            setEnabled(true);

            // einfaerben nach Severity (Farbe(n) siehe DefaultCellRenderer)
            final Color color = colorMap.get(severity);
            // A selected row shows the severity color as its text color. An unselected row gets
            // gray text on a severity-colored background. A severity with no map entry, such as
            // -1, leaves the colors that the superclass set.
            if (isSelected) {
                if (color != null) {
                    setForeground(color);
                }
            } else {
                setForeground(COLOR_FOREGROUND);
                if (color != null) {
                    setBackground(color);
                }
            }
        }

        // With an adapter, its formatValue output replaces the superclass text and is
        // left-aligned. Without an adapter, or for a component that is not a JLabel, the
        // superclass text stays.
        if (adapter != null && comp instanceof JLabel) {
            ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
            ((JLabel) comp).setText(adapter.formatValue(value));
        }

        return comp;
    }
}
