/*
 * An abstract JButton bound to a table model and its row and column selection models. Each
 * selection change recomputes the enabled state from whether a row is selected and, for a
 * CellEnabledTableModel, whether the selected cell is enabled. A click passes the lowest selected
 * row and column to the subclass's actionPerformedImpl and then adds that row back to the row
 * selection.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

import java.awt.event.ActionEvent;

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
        this(text,  (TableModel) null, (ListSelectionModel) null, (ListSelectionModel) null);
    }

    public SelectiveButton(final String text, final JTable table) {
        // A null table yields null for all three models; otherwise the column selection comes from
        // the table's column model.
        this(text,  (null == table) ? null : table.getModel(), (null == table) ? null : table.getSelectionModel(), (null == table) ? null : table.getColumnModel().getSelectionModel());
    }

    public SelectiveButton(final String text, final TableModel tableModel, final ListSelectionModel rowModel, final ListSelectionModel columnModel) {
        super(text);
        this.tableModel = tableModel;
        this.rowModel = rowModel;
        this.columnModel = columnModel;
        final ListSelectionListener lsl = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                evaluateEnabled();
            }
        };
        // Models passed as null get no listener, so the enabled state then changes only through
        // explicit evaluateEnabled calls.
        if (null != rowModel) {
            this.rowModel.addListSelectionListener(lsl);
        }
        if (null != this.columnModel) {
            this.columnModel.addListSelectionListener(lsl);
        }
        addActionListener(ae -> {
            // Row and column are read before actionPerformedImpl runs, since it may change the
            // selection; the row read here is the one added back afterwards.
            final int selectedRow = getSelectedRow();
            final int selectedCol = getSelectedColumn();
            actionPerformedImpl(selectedRow, selectedCol, ae);
            if (null != getRowModel()) {
                getRowModel().addSelectionInterval(selectedRow, selectedRow);
            }
        });
        // The button starts disabled and is enabled only by evaluateEnabled, usually after the
        // first selection event.
        setEnabled(false);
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
        }
        // getMinSelectionIndex gives the lowest selected index, or -1 when nothing is selected;
        // with rows 2 and 5 selected this returns 2.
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

    protected abstract void actionPerformedImpl(final int row, final int column, final ActionEvent ae);

    protected boolean shouldBeEnabled() {
        if (getTableModel() instanceof CellEnabledTableModel) {
            // Row and column are passed on as they are, including -1 when there is no selection or
            // no selection model.
            return ((CellEnabledTableModel) CellEnabledTableModel.class.cast(getTableModel())).isCellEnabled(getSelectedRow(), getSelectedColumn());
        }
        return true;
    }

    public void evaluateEnabled() {
        // With a row model present, no selected row disables the button regardless of the cell
        // check; a missing column selection does not disable it.
        setEnabled( (null == getRowModel() || -1 != getSelectedRow()) && shouldBeEnabled());
        revalidate();
        repaint();
    }

}
