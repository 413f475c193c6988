/*
 * Backs overview tables with two columns, ID and name, where every cell holds the row's whole data
 * object and the renderers decide what text to show. The rows are a snapshot copied from
 * getDataCollection each time fireTableDataChanged runs. Both change notifications are moved onto
 * the Swing event thread when called from elsewhere, so the snapshot is replaced there.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.data.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

public abstract class AbstractOverViewTableModel<T extends DataObject> extends DefaultTableModel {

    /**
     * Starts as an immutable empty list, so the model reports zero rows until the first
     * fireTableDataChanged copies the data collection.
     */
    private List<T> rows = Collections.emptyList();
    /**
     * These are resource bundle keys, not display text; getColumnName resolves them, and their
     * count fixes the column count.
     */
    private static final String[] COLUMN_NAMES = {
        "OverViewTableModel.column.id.text",
        "OverViewTableModel.column.name.text"
    };

    public AbstractOverViewTableModel() {
        // Row data is read from rows, not from the base class's own storage, so the starting row
        // count here is zero.
        super(0, COLUMN_NAMES.length);
    }

    /**
     * Drops the rows. Listeners are not notified; subclasses release their own resources and call super.
     */
    public void destroy() {
        this.rows = Collections.emptyList();
    }

    protected abstract Collection<T> getDataCollection();

    @Override
    public void fireTableRowsUpdated(final int firstRow, final int lastRow) {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Called off the event thread, the notification is queued so listeners only receive it
            // on the event thread.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    AbstractOverViewTableModel.super.fireTableRowsUpdated(firstRow, lastRow);
                }
            });
        } else {
            super.fireTableRowsUpdated(firstRow, lastRow);
        }
    }

    @Override
    public void fireTableDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    fireTableDataChangedImpl();
                }
            });
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // Copies the collection, so later changes to it are not visible until the next
        // data-changed notification.
        rows = new ArrayList<T>(getDataCollection());
        super.fireTableDataChanged();
    }

    protected List<T> getRows() {
        return rows;
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(AbstractOverViewTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // The column index is ignored: both columns return the row's object, and each column's
        // renderer turns it into text.
        return rows.get(rowIDX);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
