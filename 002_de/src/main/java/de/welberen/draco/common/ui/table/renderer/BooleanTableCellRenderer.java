/*
 * One check box instance is set up again on every call and returned, so each call sets colours,
 * tick and enabled state anew and nothing carries over from the previous cell. A selected row
 * takes the table's selection colours unless selection painting is switched off. Otherwise the
 * colours depend on whether the view row is even and whether the cell can be edited. The cell
 * value only decides the tick.
 */
package de.welberen.draco.common.ui.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a {@link Boolean} value as a centered check box, with the alternating row colors of
 * {@link AlternatingRowTableCellRenderer}. Cells that cannot be edited show a disabled check box.
 */
public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {

    /**
     * When false, isSelected is ignored, so selected rows get the same striping colours as the
     * others.
     */
    private final boolean selectionEnabled;

    public BooleanTableCellRenderer() {
        this(true);
    }

    /**
     * @param selectionEnabled {@code false} to paint selected rows like unselected ones
     */
    public BooleanTableCellRenderer(final boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
        // Border painting is switched on with an empty one-pixel border, which pads the box
        // without drawing a line.
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Opaque so the per-cell background set in the render call is actually painted.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        final boolean selected = selectionEnabled && isSelected;
        // Asked on every call, because editability decides both the disabled background and
        // whether the box is enabled.
        final boolean editable = table.isCellEditable(row, column);
        if (selected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            // Row parity uses the view row index: rows 0, 2, 4 get the primary colours.
            final boolean even = 0 == (row % 2);
            setForeground(UIManager.getColor("Table.foreground"));
            final Color background = UIManager.getColor(even ? "Table.background" : "Table.stripingBackground");
            final Color backgroundDisabled = UIManager.getColor(even ? "Table.background2" : "Table.stripingBackground2");
            // Without disabled colours in the look and feel, uneditable cells keep the normal ones.
            setBackground(editable || null == backgroundDisabled ? background : backgroundDisabled);
        }
        // Only Boolean.TRUE ticks the box; null, Boolean.FALSE and any non-Boolean value leave it
        // unticked.
        setSelected(Boolean.TRUE.equals(value));
        // A disabled table disables the box even in editable cells.
        setEnabled(editable && table.isEnabled());
        return this;
    }
}
