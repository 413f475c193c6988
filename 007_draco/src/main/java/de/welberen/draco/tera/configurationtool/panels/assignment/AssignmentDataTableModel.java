/*
 * Adapts a List<T> to the JTable model API for the assignment views. Row count and cell values
 * come from dataCollection rather than the base model's own rows. Subclasses map cells in
 * getValueAtImpl and refill the list through setDataCollection when update is called. Every change
 * to the list fires a table event, so views repaint.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.util.NbBundle;

/**
 * Read-only table over a list of objects of type T, as shown by the assignment views. Subclasses
 * map a row to its cell value in getValueAtImpl and rebuild the list in update. By default the
 * table has an ID column and a name column.
 */
public abstract class AssignmentDataTableModel<T> extends DefaultCellEnabledTableModel {

    /**
     * Bundle keys of the default columns, resolved against the bundle of this class.
     */
    private static final String[] COLUMN_NAMES = {
        "AssignmentDataTableModel.column.id.text", //NOI18N
        "AssignmentDataTableModel.column.name.text" //NOI18N
    };

    /**
     * The list passed in is held by reference, not copied; moveRow and destroy replace it rather
     * than changing it in place.
     */
    private List<T> dataCollection;

    public AssignmentDataTableModel() {
        // The rows of the base model stay unused; the rows come from dataCollection.
        super(0, COLUMN_NAMES.length);
        this.dataCollection = Collections.emptyList();
    }

    /**
     * Replaces the rows with the given list and tells the listeners that all data changed. A null
     * list is shown as an empty table.
     */
    public void setDataCollection(final List<T> dataCollection) {
        // Because the list is shared, later changes made by the caller show up on the next repaint
        // without any event being fired.
        this.dataCollection = null == dataCollection ? Collections.<T>emptyList() : dataCollection;
        fireTableDataChanged();
    }

    /**
     * Rebuilds the rows from the data model.
     */
    public abstract void update();

    /**
     * Drops the rows. Subclasses release their own references and call this.
     */
    public void destroy() {
        this.dataCollection = Collections.emptyList();
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // Column names come only from COLUMN_NAMES, so a subclass that adds columns must override
        // both getColumnName and getColumnCount, or the lookup here throws
        // ArrayIndexOutOfBoundsException.
        return NbBundle.getMessage(AssignmentDataTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public int getRowCount() {
        // Called by the base constructor before dataCollection is set.
        return null == dataCollection ? 0 : dataCollection.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        // rowIDX is a model index; the whole list is passed so the subclass indexes it itself.
        return getValueAtImpl(dataCollection, rowIDX, columnIDX);
    }

    protected abstract Object getValueAtImpl(List<T> dataCollection, int rowIDX, int columnIDX);

    /**
     * Moves the rows start to end (inclusive) so that the first of them lands at row to, like
     * DefaultTableModel.moveRow, but on the row list of this model.
     */
    @Override
    public void moveRow(final int start, final int end, final int to) {
        // Works on a copy, so an immutable list from setDataCollection is never modified;
        // out-of-range indexes throw before any state changes. Example: A B C D E with moveRow(1,
        // 2, 3) removes B C, leaving A D E, and inserting at 3 gives A D E B C.
        final List<T> rows = new ArrayList<>(dataCollection);
        final List<T> moved = new ArrayList<>(rows.subList(start, end + 1));
        rows.subList(start, end + 1).clear();
        rows.addAll(to, moved);
        this.dataCollection = rows;
        // For the example, this fires rows min(1,3)=1 through max(2, 3+2-1)=4, which covers every
        // row that moved.
        fireTableRowsUpdated(Math.min(start, to), Math.max(end, to + end - start));
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        // this table is readonly
    }

    @Override
    public boolean isCellEditable(final int rowIDX, final int columnIDX) {
        return false;
    }
}
