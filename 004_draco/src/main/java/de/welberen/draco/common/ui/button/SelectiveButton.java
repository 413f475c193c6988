/*
 * An abstract button bound to a table's row and column selection: every selection change
 * re-evaluates whether it is enabled, and a click passes the lowest selected row and column to the
 * subclass's actionPerformedImpl. Enabling needs a selected row when a row model exists and, for a
 * CellEnabledTableModel, that cell's own flag. The button starts disabled.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public abstract class SelectiveButton extends JButton {

    private final TableModel tableModel;
    private final ListSelectionModel rowModel;
    private final ListSelectionModel columnModel;

    public SelectiveButton(final String text) {
        this(text, null, null, null);
    }

    /**
     * If JTable is null, the main row and column selection models are also
     * null.
     */
    public SelectiveButton(final String text, final JTable table) {
        this(text, null == table ? null : table.getModel(), null == table ? null : table.getSelectionModel(), null == table ? null
                : table.getColumnModel().getSelectionModel());
    }

    public SelectiveButton(final String text, final TableModel tableModel, final ListSelectionModel rowModel, final ListSelectionModel columnModel) {
        super(text);
        this.tableModel = tableModel;
        this.rowModel = rowModel;
        this.columnModel = columnModel;

        // One listener is shared by both models, so a change in either the row or the column
        // selection re-runs evaluateEnabled.
        ListSelectionListener lsl = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                evaluateEnabled();
            }
        }; // listSelectionListener

        if (null != rowModel) {
            this.rowModel.addListSelectionListener(lsl);
        }
        if (null != this.columnModel) {
            this.columnModel.addListSelectionListener(lsl);
        }

        addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ae) {
                // The indices are captured before the action, so the same ones serve both the
                // subclass call and the reselection below. -1 means no model or nothing selected.
                int selectedRow = getSelectedRow();
                int selectedCol = getSelectedColumn();
                actionPerformedImpl(selectedRow, selectedCol, ae);

                // triggers selection event which triggers enabled eval
                if (null != getRowModel()) {
                    getRowModel().addSelectionInterval(selectedRow, selectedRow);
                }
            }
        }); // actionPerformed

        // Starts disabled; only a selection event or a call to evaluateEnabled can enable it.
        setEnabled(false);

    } // ctor

    public final ListSelectionModel getColumnModel() {
        return columnModel;
    }

    public final ListSelectionModel getRowModel() {
        return rowModel;
    }

    public final int getSelectedRow() {
        if (null == getRowModel()) {
            return -1;
        }
        // Lowest selected index, or -1 when the selection is empty; with several rows selected,
        // the first one is used.
        return getRowModel().getMinSelectionIndex();
    }

    public final int getSelectedColumn() {
        if (null == getColumnModel()) {
            return -1;
        }
        return getColumnModel().getMinSelectionIndex();
    }

    public final TableModel getTableModel() {
        return tableModel;
    }

    protected abstract void actionPerformedImpl(int selectedRow, int selectedColumn, ActionEvent ae);

    /**
     * override as needed. May be called before/independent of tableModel
     * existence.
     */
    protected boolean shouldBeEnabled() {
        if (getTableModel() instanceof CellEnabledTableModel) {
            // Asks the model about the selected cell, which can be (-1, -1) when nothing is
            // selected or no models exist, so the model must accept those indices.
            return CellEnabledTableModel.class.cast(getTableModel()).isCellEnabled(getSelectedRow(), getSelectedColumn());
        } else {
            return true;
        }
    }

    public void evaluateEnabled() {
        // Enabled when there is no row model or a row is selected, and shouldBeEnabled agrees; for
        // example, a row model with row 3 selected and a plain TableModel gives true.
        setEnabled((null == getRowModel() || -1 != getSelectedRow()) && shouldBeEnabled());
        revalidate();
        repaint();
    }

} // SelectiveButton
