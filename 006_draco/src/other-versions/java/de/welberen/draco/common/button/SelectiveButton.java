/*
 * A JButton whose enabled state follows a table's selection: one listener on the row and column
 * selection models calls evaluateEnabled on every change. The button starts disabled, so it stays
 * off until a selection event or an explicit evaluateEnabled call. On a click it passes the
 * selected row to the subclass's actionPerformedImpl and then selects that row again.
 */
package de.welberen.draco.common.button;

import de.welberen.draco.common.table.model.CellEnabledTableModel;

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

    public SelectiveButton(final String text, final JTable table) {
        // A null table gives null for all three models, so no listeners are attached and the row
        // checks return -1.
        this(text, null == table ? null : table.getModel(), null == table ? null : table.getSelectionModel(), null == table ? null : table.getColumnModel().getSelectionModel());
    }

    public SelectiveButton(final String text, final TableModel tableModel, final ListSelectionModel rowModel, final ListSelectionModel columnModel) {
        super(text);

        this.tableModel = tableModel;
        this.rowModel = rowModel;
        this.columnModel = columnModel;

        ListSelectionListener listener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                evaluateEnabled();
            }
        };

        if (null != rowModel) {
            this.rowModel.addListSelectionListener(listener);
        }
        if (null != this.columnModel) {
            this.columnModel.addListSelectionListener(listener);
        }

        this.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ae) {
                // Captured before the subclass acts so that same row can be selected again
                // afterwards.
                int selectedRow = getSelectedRow();

                SelectiveButton.this.actionPerformedImpl(selectedRow, getSelectedRow(), ae);

                if (null != getRowModel()) {
                    // Re-selects the captured row, keeping a selection in place if the action
                    // changed or cleared it.
                    getRowModel().addSelectionInterval(selectedRow, selectedRow);
                }
            }
        });

        this.setEnabled(false);
    }

    public final ListSelectionModel getColumnModel() {
        return columnModel;
    }

    public final ListSelectionModel getRowModel() {
        return rowModel;
    }

    public final int getSelectedRow() {
        if (null == getRowModel()) {
            return -1;
        } else {
            // ListSelectionModel returns -1 when nothing is selected, which matches the value used
            // when there is no model.
            return getRowModel().getMinSelectionIndex();
        }
    }

    public final int getSelectedColumn() {
        if (null == getColumnModel()) {
            return -1;
        } else {
            return getColumnModel().getMinSelectionIndex();
        }
    }

    public final TableModel getTableModel() {
        return tableModel;
    }

    protected abstract void actionPerformedImpl(int row, int currentRow, ActionEvent ae);

    /**
     * A CellEnabledTableModel decides per cell, and it may receive -1 for a row or column with no
     * selection; any other model allows the button.
     */
    protected boolean shouldBeEnabled() {
        if (getTableModel() instanceof CellEnabledTableModel) {
            return CellEnabledTableModel.class.cast(getTableModel()).isCellEnabled(getSelectedRow(), getSelectedColumn());
        } else {
            return true;
        }
    }

    public void evaluateEnabled() {
        // Enabled when no row model exists or a row is selected, and the cell check passes; for
        // example, a row model with an empty selection keeps the button off.
        setEnabled((null == getRowModel() || -1 != getSelectedRow()) && shouldBeEnabled());

        revalidate();
        repaint();
    }
}
