/*
 * Table model that holds a snapshot of a collection supplied by the subclass as its rows, with an
 * id column and a name column. The snapshot is taken only when fireTableDataChanged runs. Both
 * change notifications are moved onto the Swing event dispatch thread, so rows change only there.
 * Every cell of a row returns the row's whole data object.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.data.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Table model for Lists
 */
public abstract class AbstractOverViewTableModel<T extends DataObject> extends DefaultTableModel {
    
    /**
     * Starts as an empty immutable list and is replaced, never modified, by each snapshot and by
     * destroy.
     */
    private List<T> rows = Collections.emptyList();
    /**
     * Only the length of this array is used, for the column count. getColumnName takes the header
     * texts from Bundle.
     */
    private static final String[] COLUMN_NAMES = {
            "OverViewTableModel.column.id.text",
            "OverViewTableModel.column.name.text"
        };
        
    /**
     * Create new table model with the id and name columns
     */
    public AbstractOverViewTableModel() {
        // Starts with zero rows. The row count comes from the rows list, not from
        // DefaultTableModel's own storage.
        super(0, COLUMN_NAMES.length);
    }
    
    /**
     * Clears the rows
     */
    public void destroy() {
        this.rows = Collections.emptyList();
    }
    
    protected abstract Collection<T> getDataCollection();

    @Override
    public void fireTableRowsUpdated(final int firstRow, final int lastRow) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                super.fireTableRowsUpdated(firstRow, lastRow);
            });
        } else {
            super.fireTableRowsUpdated(firstRow, lastRow);
        }
    }

    @Override
    public void fireTableDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // When called off the EDT, both the snapshot and the event are deferred with
            // invokeLater.
            SwingUtilities.invokeLater(() -> {
                fireTableDataChangedImpl();
            });
        } else {
            fireTableDataChangedImpl();
        }
    }
    
    private void fireTableDataChangedImpl() {
        // The collection is copied, so later changes to the source collection stay hidden until
        // the next data-changed call.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }
    
    protected List<T> getRows() {
        return rows;
    }

    @Override
    public int getRowCount() {
        // A null rows list is treated as zero rows.
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return Bundle.AbstractOverViewTableModel_column_id_text();
            case 1:
                return Bundle.AbstractOverViewTableModel_column_name_text();
            default:
                // Any index other than 0 or 1 returns the fixed text "Not defined".
                return "Not defined";
        }
    }

    @Override
    public Object getValueAt(final int rowIDX, int columnIDX) {
        // The column index is ignored, so the id and name cells of a row return the same object.
        return rows.get(rowIDX);
    }
    
    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

}
