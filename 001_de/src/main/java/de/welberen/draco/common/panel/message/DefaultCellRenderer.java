/*
 * Colors each message-table cell by the severity of its row, and can replace the cell text with a
 * formatted value. The renderer reads the severity from MessageTableModel under the model's own
 * lock, then paints over whatever its superclass has already set.
 */
package de.welberen.draco.common.panel.message;

import de.welberen.draco.common.panel.message.Constants.Severity;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.renderer.adapter.RendererAdapter;

import java.awt.Color;
import java.awt.Component;
import java.util.EnumMap;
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
    private static final Color COLOR_SUCCESS = new Color(196, 255, 196);
    private static final Color COLOR_FOREGROUND = new Color(70, 70, 70);

    /**
     * EnumMap keyed by Severity; a severity without an entry, or a null severity, yields null, and
     * then no color is applied.
     */
    private Map<Severity, Color> colorMap = new EnumMap<Severity, Color>(Severity.class);

    /**
     * Optional; when null, the text set by the superclass is kept.
     */
    private RendererAdapter adapter;

    public DefaultCellRenderer() {
        this(null);
    }

    public DefaultCellRenderer(RendererAdapter adapter) {
        this.adapter = adapter;
        colorMap.put(Severity.DEBUG, COLOR_DEBUG);
        colorMap.put(Severity.INFO, COLOR_INFO);
        colorMap.put(Severity.NOTICE, COLOR_NOTICE);
        colorMap.put(Severity.WARNING, COLOR_WARN);
        colorMap.put(Severity.ERROR, COLOR_ERROR);
        colorMap.put(Severity.SUCCESS, COLOR_SUCCESS);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The superclass styling comes first so that the severity colors below override its
        // foreground and background.
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        TableModel model = table.getModel();
        if (model instanceof MessageTableModel) {

            MessageTableModel messageTableModel = (MessageTableModel) model;
            // The lock covers both the row conversion and the lookup, so the list can't change
            // between them; unlock sits in finally so a bad row index doesn't leave the model
            // locked.
            messageTableModel.getLock().lock();
            Severity severity = Severity.INFO;
            try {
                // The view row is converted because sorting or filtering can make it differ from
                // the model row.
                severity = messageTableModel.getSeverity(table.convertRowIndexToModel(row));
            } finally {
                messageTableModel.getLock().unlock();
            }

            setEnabled(true);
            setHorizontalAlignment(SwingConstants.LEFT);

            Color color = colorMap.get(severity);
            // Selected rows keep the selection background and use the severity color as text
            // color; unselected rows get dark text on the severity background.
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

        // This applies to any model, not only MessageTableModel.
        if (adapter != null && comp instanceof JLabel) {
            ((JLabel)comp).setHorizontalAlignment(SwingConstants.LEFT);
            ((JLabel)comp).setText(adapter.formatValue(value));
        }

        return comp;
    }

}
