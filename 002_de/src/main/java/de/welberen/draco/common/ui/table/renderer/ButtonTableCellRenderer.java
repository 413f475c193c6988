/*
 * The same button instance serves every cell of the column. Each call copies the action's current
 * name, small icon and short description onto it, so a change to the action shows on the next
 * repaint. The cell value, selection and focus flags are not used.
 */
package de.welberen.draco.common.ui.table.renderer;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a button with the name, icon and tooltip of the given action. The button is enabled
 * when the action, the table and the cell (editable) are. The click itself is handled by a
 * {@code ButtonTableCellEditor} on the same column.
 */
public class ButtonTableCellRenderer extends JButton implements TableCellRenderer {

    private final Action action;

    public ButtonTableCellRenderer(final Action action) {
        this.action = action;
        // The stamp never takes focus.
        setFocusable(false);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // The casts expect the action to hold a String and an Icon under these keys; any other
        // type throws ClassCastException while painting.
        setText((String) action.getValue(Action.NAME));
        setIcon((Icon) action.getValue(Action.SMALL_ICON));
        setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        setEnabled(action.isEnabled() && table.isEnabled() && table.isCellEditable(row, column));
        return this;
    }
}
