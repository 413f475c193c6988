/*
 * Shows an Action as a button in an edited table cell. The table calls
 * getTableCellEditorComponent, which records the table, view row and value and refreshes the
 * button from the action; a click then arrives at actionPerformed, which works from that recorded
 * state. getCellEditorValue returns the value it was given, so editing never changes the cell.
 */
package de.welberen.draco.common.table.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * <code>TableCellEditor</code>, which shows a button for the given action.<br><br>
 * A click ends the editing and then performs the action with the table as source and the model
 * row index of the edited cell, as decimal text, as action command.
 */
public class ButtonTableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private static final long serialVersionUID = 4731298650L;

    private final Action action;
    private final JButton button;
    private JTable table;
    /**
     * View row of the cell being edited; -1 until the first edit.
     */
    private int row = -1;
    private Object value;

    /**
     * Creates an editor whose button carries the name, icon and tooltip of the action.
     *
     * @param action performed when the button is clicked
     */
    public ButtonTableCellEditor(final Action action) {
        this.action = action;
        this.button = new JButton();
        // Not focusable, so a click leaves the keyboard focus with the table.
        button.setFocusable(false);
        button.addActionListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column) {
        this.table = table;
        this.row = row;
        this.value = value;
        button.setText((String) action.getValue(Action.NAME));
        button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        // A disabled action or a disabled table shows a disabled button.
        button.setEnabled(action.isEnabled() && table.isEnabled());
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Copied to locals so the action receives the clicked cell's table and row, whatever
        // happens to the fields while editing stops.
        final JTable editedTable = table;
        final int editedRow = row;
        // Editing ends first, so the action may change or remove the row.
        fireEditingStopped();
        // The view row is checked against the current row count before use, then
        // convertRowIndexToModel maps it through any sorter, so view row 0 of a sorted table may
        // be passed as model row 7.
        if (editedTable != null && editedRow >= 0 && editedRow < editedTable.getRowCount()) {
            final int modelRow = editedTable.convertRowIndexToModel(editedRow);
            action.actionPerformed(new ActionEvent(editedTable, ActionEvent.ACTION_PERFORMED,
                    String.valueOf(modelRow), e.getWhen(), e.getModifiers()));
        }
    }
}
