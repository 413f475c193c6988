/*
 * Sorts table rows while remembering every comparator set per column and re-registering them after
 * the model's column structure changes. It also refuses to toggle sorting while the table header
 * shows the east-resize cursor, so a click made while resizing a column does not also sort. A
 * click on the primary sort column cycles it through ascending, descending and unsorted. A click
 * on any other column moves that column to the front as ascending. The key list is then trimmed to
 * the maximum number of sort keys.
 */
package de.welberen.draco.common.ui.table.sorter;

import java.awt.Cursor;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public final class DefaultTableRowSorter<T extends TableModel> extends TableRowSorter<T> {

    private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

    /**
     * Held weakly so the sorter does not keep the table alive. The no-argument constructor wraps
     * null, so get() returns null and the resize-cursor check is skipped.
     */
    private final Reference<JTable> ref;
    
    /**
     * Starts as the shared immutable empty map and is swapped for a HashMap on the first non-null
     * comparator. It goes back to the empty map when the last entry is removed, so an emptied map
     * is never mutated.
     */
    private Map<Integer, Comparator<?>> comparators = Collections.emptyMap();

    public DefaultTableRowSorter() {
        this(null);
    }
    
    public DefaultTableRowSorter(final JTable table) {
        ref = new WeakReference<JTable>(table);
    }

    @Override
    public void setComparator(final int column, final Comparator<?> c) {
        // A null comparator clears the remembered entry for the column. Nothing is removed when
        // the map is already empty.
        if (null == c) {
            if (!comparators.isEmpty()) {
                comparators.remove(column);
                if (comparators.isEmpty()) {
                    comparators = Collections.emptyMap();
                }
            }
        }
        else {
            if (comparators.isEmpty()) {
                comparators = new HashMap<Integer, Comparator<?>>();
            }
            comparators.put(column, c);
        }
        // Always forwarded, so the superclass's own comparator for the column stays in step with
        // the remembered one.
        super.setComparator(column, c);
    }
    
    @Override
    public void toggleSortOrder(int column) {
        checkColumn(column);
        JTable table = ref.get();
        // The resize cursor on the header marks a column-resize gesture, so the click is ignored.
        if (table != null && RESIZE_CURSOR.equals(table.getTableHeader().getCursor())) {
            return;
        }
        if (isSortable(column)) {
            List<SortKey> keys = new ArrayList<SortKey>(getSortKeys());
            SortKey sortKey;
            int sortIndex;
            // Scans from the back and stops on the column's key, leaving sortIndex at -1 when the
            // column is not sorted on.
            for (sortIndex = keys.size() - 1; sortIndex >= 0; sortIndex--) {
                if (keys.get(sortIndex).getColumn() == column) {
                    break;
                }
            }
            if (sortIndex == -1) {
                // Key doesn't exist
                sortKey = new SortKey(column, SortOrder.ASCENDING);
                // Example: with keys [(2,ASC),(0,DESC)], a click on 5 gives
                // [(5,ASC),(2,ASC),(0,DESC)]. A click on 2 toggles it to DESC. A click on 0 gives
                // [(0,ASC),(2,ASC)].
                keys.add(0, sortKey);
            } else if (sortIndex == 0) {
                // It's the primary sorting key, toggle it
                keys.set(0, toggle(keys.get(0)));
            } else {
                // It's not the first, but was sorted on, remove old
                // entry, insert as first with ascending.
                keys.remove(sortIndex);
                keys.add(0, new SortKey(column, SortOrder.ASCENDING));
            }
            if (keys.size() > getMaxSortKeys()) {
                // Drops the lowest-priority keys. With a maximum of 2 keys,
                // [(5,ASC),(2,ASC),(0,DESC)] becomes [(5,ASC),(2,ASC)].
                keys = keys.subList(0, getMaxSortKeys());
            }
            setSortKeys(keys);
        }
    }
    
    private void checkColumn(int column) {
        // Range is checked against the model wrapper's column count, so the column is a model
        // index.
        if (column < 0 || column >= getModelWrapper().getColumnCount()) {
            throw new IndexOutOfBoundsException("column beyond range of TableModel");
        }
    }
    
    private SortKey toggle(SortKey key) {
        // Cycle: ASCENDING to DESCENDING, DESCENDING to UNSORTED, and anything else back to
        // ASCENDING.
        switch (key.getSortOrder()) {
            case ASCENDING:
                return new SortKey(key.getColumn(), SortOrder.DESCENDING);
            case DESCENDING:
                return new SortKey(key.getColumn(), SortOrder.UNSORTED);
            default:
                return new SortKey(key.getColumn(), SortOrder.ASCENDING);
        }
    }

    @Override
    public void modelStructureChanged() {
        // The superclass resets its per-column comparators here, so the remembered ones are
        // reapplied afterwards.
        super.modelStructureChanged();
        if (null != getModel()) {
            for (int c = 0; c < getModel().getColumnCount(); ++c) {
                // Columns without a remembered comparator get null, which only clears their entry.
                // Entries for columns beyond the new column count stay in the map.
                setComparator(c, comparators.get(c));
            }
        }
    }
    
    

}
