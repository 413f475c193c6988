/*
 * Lets a table model keep live JProgressBar objects as cell values. The renderer returns the
 * stored bar itself, so changes to the bar show the next time the cell is painted. Any other value
 * gets a blank cell from one shared DefaultTableCellRenderer.
 */
package de.welberen.draco.common.table.renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell whose value is a {@link JProgressBar} by showing that bar itself. Any other value
 * (null included) is shown as an empty cell.
 */
public class ProgressBarTableCellRenderer implements TableCellRenderer {

    private final DefaultTableCellRenderer emptyRenderer = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        if (value instanceof JProgressBar) {
            final JProgressBar progressBar = JProgressBar.class.cast(value);
            // String painting is switched on at every render, so the bar always shows its
            // percentage text.
            progressBar.setStringPainted(true);
            return progressBar;
        }
        // The value is replaced by null so the cell shows no text while still taking the table's
        // selection and focus colours.
        final Component component = emptyRenderer.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        if (component instanceof JLabel) {
            JLabel.class.cast(component).setText("");
        }
        return component;
    }
}
