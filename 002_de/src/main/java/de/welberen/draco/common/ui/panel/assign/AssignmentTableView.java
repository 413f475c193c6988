/*
 * Adapts a JTable to AssignmentPanel.View. Subclasses supply the TableModel for a list of data
 * objects; this class creates the table lazily, sorts incoming data, installs the model and maps
 * selected rows back to data objects. setData and getSelectedItems work as a pair: the model built
 * in getTableModel must hand back the row's object for column -1, and clazz filters what comes
 * back. sortEnabled and comparator are read only at the next setData, so changing them does not
 * reorder data already shown.
 */
package de.welberen.draco.common.ui.panel.assign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * An implementation of an Assignments-View that displays information in a
 * JTable.
 * <p>
 * @param <T>
 */
public abstract class AssignmentTableView<T> implements AssignmentPanel.View<T> {

    private JTable component = null;
    /**
     * Null by default; with sorting on, a null comparator sorts by the elements' natural order.
     */
    private Comparator<T> comparator = null;
    /**
     * Type used to filter and cast the row objects returned by getSelectedItems; the constructor
     * asserts it is non-null.
     */
    private final Class<? extends T> clazz;
    /**
     * True by default, so setData sorts unless setSortEnabled(false) was called first.
     */
    private boolean sortEnabled = true;

    public AssignmentTableView(Class<? extends T> clazz) {
        super();
        assert clazz != null;
        this.clazz = clazz;
    }

    /**
     * Called only once, from getComponent; a subclass can override it to return a table set up its
     * own way.
     */
    protected JTable createComponent() {
        return new JTable();
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public final JTable getComponent() {
        // Created lazily on first access, so createComponent runs once and later calls reuse the
        // same table.
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    @Override
    public final void setData(Collection<T> dataCollection) {
        // Sorts a copy, so the caller's collection keeps its order. With a null comparator the
        // elements must be Comparable, or sorting throws ClassCastException.
        List<T> sortedCollection = new ArrayList<>(dataCollection);
        if (sortEnabled) {
            Collections.sort(sortedCollection, comparator);
        }
        // A new model is created on every call from the sorted copy; getComponent creates the
        // table first if needed.
        getComponent().setModel(getTableModel(sortedCollection));
    }

    /**
     * Gets a tableModel that fits the specific needs of the Subclass of this
     * implementation. The TableModel will be set on getComponent().
     * <p>
     * @param data
     * <p>
     * @return the corresponding tableModel
     */
    protected abstract TableModel getTableModel(List<T> data);

    @Override
    public final Collection<T> getSelectedItems() {
        Collection<T> selectedItems = new ArrayList<T>();
        // Relies on the table model returning the row's data object for column index -1.
        for (int rowIdx : component.getSelectedRows()) {
            // the underlying TableModel is directly associated with the assigned data objects
            Object id = component.getValueAt(rowIdx, -1);
            // Null values and values that fail the class check are skipped, so the result can hold
            // fewer items than there are selected rows.
            if (null != id && clazz.isInstance(id)) {
                selectedItems.add(clazz.cast(id));
            }
        }
        return selectedItems;
    }

    @Override
    public final ListSelectionModel getSelectionModel() {
        // Returns the table's own selection model, so listeners added by callers see every
        // selection change, including those made by selectRow.
        return getComponent().getSelectionModel();
    }

    @Override
    public void selectRow(int row) {
        // A row at or beyond the row count leaves the current selection unchanged.
        if (getComponent().getRowCount() > row) {
            // An interval from row to row replaces any previous selection with just that row.
            getComponent().getSelectionModel().setSelectionInterval(row, row);
        }
    }

    @Override
    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

}
