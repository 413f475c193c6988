/*
 * Lets the wrapped renderer build the cell component first, so its font, text, foreground and
 * selection colours stay. Then, for unselected rows only, it replaces the background with a
 * look-and-feel colour chosen by whether the view row is even or odd. Selected cells come back
 * exactly as the delegate made them.
 */
package de.welberen.draco.common.ui.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps another renderer (e.g. the default renderer of an {@code Outline}) and paints the
 * unselected rows in alternating colors. Everything else is left to the wrapped renderer.
 */
public class AlternatingOutlineCellRenderer implements TableCellRenderer {

    /**
     * Never replaced after construction; every cell is rendered by this one delegate.
     */
    private final TableCellRenderer delegate;

    public AlternatingOutlineCellRenderer(final TableCellRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        final Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            // Row parity uses the view row index: rows 0, 2, 4 get the primary colour.
            final Color background = UIManager.getColor(0 == (row % 2) ? "Table.background" : "Table.stripingBackground");
            // A look and feel that lacks the key returns null, and then the delegate's own
            // background is kept.
            if (null != background) {
                component.setBackground(background);
                // The component is made opaque so it actually paints the background just set;
                // otherwise the stripe colour would not show.
                if (component instanceof JComponent) {
                    ((JComponent) component).setOpaque(true);
                }
            }
        }
        return component;
    }
}
