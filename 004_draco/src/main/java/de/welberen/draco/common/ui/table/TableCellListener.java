/*
 * Follows a JTable's edits through its tableCellEditor property. When an editor is set, it records
 * the edited cell and its value once the current event is done. When the editor is removed, it
 * compares the value now in the cell and runs the action if it changed. The recorded row, column
 * and values are shared between these two steps and are reset after each finished edit.
 */
package de.welberen.draco.common.ui.table;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Watches the cell editing of a table and tells the action when an edit changed the value of a
 * cell. The action gets an ActionEvent whose source is this listener, from which it reads the
 * table, the edited row and the new value.
 */
public class TableCellListener implements PropertyChangeListener {

    private final JTable table;
    private final Action action;
    /**
     * View indices of the cell being edited, -1 while no edit is running.
     */
    private int row = -1;
    private int column = -1;
    private Object oldValue;
    private Object newValue;

    /**
     * Registers itself on the table; there is nothing else to do with the instance.
     *
     * @param table the table whose edits are watched
     * @param action the action run after an edit that changed a value
     */
    public TableCellListener(JTable table, Action action) {
        this.table = table;
        this.action = action;
        // JTable fires this property when an editor is installed at the start of an edit and again
        // when it is removed at the end.
        this.table.addPropertyChangeListener("tableCellEditor", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (table.isEditing()) {
            // JTable sets the editor before the editing row and column, so they are read once
            // the current event is done.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    editingStarted();
                }
            });
        } else {
            editingStopped();
        }
    }

    private void editingStarted() {
        // The edit may already have ended before this deferred call runs, and then nothing is
        // recorded.
        if (!table.isEditing()) {
            return;
        }
        row = table.getEditingRow();
        column = table.getEditingColumn();
        // Read through the table, which maps the view indices to the model.
        oldValue = table.getValueAt(row, column);
        newValue = null;
    }

    private void editingStopped() {
        // If no start was recorded, for example because the edit ended before editingStarted ran,
        // there is nothing to compare.
        if (row < 0 || column < 0) {
            return;
        }
        // A cancelled edit leaves the value as it was, so no action is run.
        newValue = table.getValueAt(row, column);
        // Objects.equals treats two nulls as equal, so clearing an already empty cell runs no
        // action.
        if (!Objects.equals(oldValue, newValue)) {
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        }
        // Reset only after the action, so getRow is valid while the action runs. newValue keeps
        // its value until the next edit starts.
        row = -1;
        column = -1;
    }

    public JTable getTable() {
        return table;
    }

    /**
     * @return the view index of the edited row, valid while the action runs
     */
    public int getRow() {
        return row;
    }

    public Object getNewValue() {
        return newValue;
    }

}
