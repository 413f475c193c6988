/*
 * Serves a list of items to a two-column, read-only JTable. The row count comes from the list
 * size, and every cell of a row returns the same item. Replacing or clearing the list fires a full
 * data-changed event, so the view redraws.
 */
package de.welberen.draco.multiviewer.common.panels.assignment;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;

import java.util.Collections;
import java.util.List;

/**
 * Read-only table over a list of items. Every column of a row holds the item itself; the
 * renderers of the view show the value each column needs (for example the id or the name).
 * Column -1 gives the item too, which AssignmentTableView uses to read the selection.
 *
 * @param <T> the type of the items
 */
public class AssignmentDataTableModel<T> extends DefaultCellEnabledTableModel {

    private static final int COLUMN_COUNT = 2;

    private List<T> dataCollection = Collections.emptyList();

    public AssignmentDataTableModel() {
        // The superclass starts with zero rows and two columns. The counts actually reported come
        // from the overrides below.
        super(0, COLUMN_COUNT);
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // Column 0 gets the name header, and every other index, 1 included, gets the type header.
        return 0 == columnIDX ? Bundle.AssignmentDataTableModel_column_name_text() : Bundle.AssignmentDataTableModel_column_type_text();
    }

    /**
     * Replaces the rows shown. A null list is shown as an empty table.
     */
    public void setDataCollection(final List<T> dataCollection) {
        // The list is kept by reference, not copied. Changes made to it later reach the table
        // without any event until this method is called again.
        this.dataCollection = null == dataCollection ? Collections.<T>emptyList() : dataCollection;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // The field is still null while the DefaultTableModel constructor runs.
        return null == dataCollection ? 0 : dataCollection.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        // Rows past the end of the list give null instead of throwing.
        return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        // this table is readonly
    }

    @Override
    public boolean isCellEditable(final int rowIDX, final int columnIDX) {
        return false;
    }

    /**
     * Drops the rows, so the model no longer holds the items.
     */
    public void destroy() {
        // An attached table shows no rows after this call, because the empty list is set and a
        // change is fired.
        setDataCollection(Collections.<T>emptyList());
    }

}
