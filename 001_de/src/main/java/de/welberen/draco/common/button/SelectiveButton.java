package de.welberen.draco.common.button;

import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * JButton that is disabled if the selection inside a JTable or its
 * TableModel is a problem.
 * Single selections (rows, columns or cells) behave the same way by providing
 * the methods getSelectedRow() and getSelectedColumn() depending on the
 * corresponding ListSelectionModels.
 * If the TableModel is a CellEnabledTableModel, the enabled state of the
 * SelectiveButton is dependent on whether the selected cell is allowed (tested
 * with CellEnabledTableModel.isCellEnabled()).
 * It is enabled when there is a valid selection and at this point the
 * TableModel is not a CellEnabledTableModel, or this method reports a valid
 * action (CellEnabledTableModel.isCellEnabled()).
 */
public abstract class SelectiveButton extends JButton {

    /**
     * Any of the three may be null. A missing selection model makes the matching getSelected
     * method return -1.
     */
    private final TableModel tableModel;
    private final ListSelectionModel rowModel;
    private final ListSelectionModel columnModel;

    /**
     * Creates a never enabled {@link de.welberen.draco.common.button.SelectiveButton}
     * that is not connected to a table or other models.
     *
     * @param text
     */
    public SelectiveButton(final String text) {
        this(text, null, null, null);
    }
    
    /**
     * Creates a new SelectiveButton connected to the model of the JTable.
     * @param text
     * @param table 
     */
    public SelectiveButton(final String text, final JTable table) {
        // A null table gives a button with no models, so no selection event ever re-evaluates it.
        this(text, null == table ? null : table.getModel(), null == table ? null : table.getSelectionModel(), null == table ? null : table.getColumnModel().getSelectionModel());
    }

    /**
     * Creates a Button that tests the selection model passed at creation.
     * @param text
     * @param tableModel
     * @param rowModel
     * @param columnModel 
     */
    public SelectiveButton(final String text, TableModel tableModel, ListSelectionModel rowModel, ListSelectionModel columnModel) {
        super(text);
        this.tableModel = tableModel;
        this.rowModel = rowModel;
        this.columnModel = columnModel;

        // One listener serves both models, so a row or column change re-evaluates the enabled
        // state.
        ListSelectionListener lsl = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                evaluateEnabled();
            }
        };

        if (null != rowModel) {
            this.rowModel.addListSelectionListener(lsl);
        }
        if (null != this.columnModel) {
            this.columnModel.addListSelectionListener(lsl);
        }

        addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ae) {
                // The selection is read before actionPerformedImpl, which may change it.
                int selectedRow = getSelectedRow();
                int selectedCol = getSelectedColumn();
                actionPerformedImpl(selectedRow, selectedCol, ae);
                // Adds the clicked row back to the selection afterwards without clearing other
                // selected rows.
                if (null != getRowModel()) {
                    getRowModel().addSelectionInterval(selectedRow, selectedRow);
                }
            }
        });

        // Starts disabled until the first selection event triggers evaluateEnabled.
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
        // The lowest selected index, or -1 when nothing is selected.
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

    protected abstract void actionPerformedImpl(int row, int column, ActionEvent ae);

    /**
     * Is in charge to determine whether the SelectiveButton should be
     * enabled based upon the TableModel in charge.
     * If the TableModel is not a CellEnabledTableModel, the behavior is to
     * always return true, otherwise the result of
     * CellEnabledTableModel.isCellEnabled(int,int) for the selected cell
     * is returned.
     *
     * @return whether the button may be enabled for the current selection
     */
    protected boolean shouldBeEnabled() {
        if (getTableModel() instanceof CellEnabledTableModel) {
            // The column may be -1 when there is no column model or no column is selected.
            return CellEnabledTableModel.class.cast(getTableModel()).isCellEnabled(getSelectedRow(), getSelectedColumn());
        } else {
            return true;
        }
    }

    public void evaluateEnabled() {
        // Enabled only when a row is selected, or there is no row model, and the table model
        // allows the cell. An empty row selection gives -1, which disables the button.
        setEnabled((null == getRowModel() || -1 != getSelectedRow()) && shouldBeEnabled());
        revalidate();
        repaint();
    }
}
