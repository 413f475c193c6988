package de.welberen.draco.common.table.sorter;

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

/**
 * {@link TableRowSorter} of the DRACO-libraries. It ignores sort requests
 * while the table header shows the resize cursor, moves the toggled column to
 * the front of the sort keys and cycles through ascending, descending and
 * unsorted.
 *
 * @param <TM> the type of the table model
 */
public final class DefaultTableRowSorter<TM extends TableModel> extends TableRowSorter<TM> {

    private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    /**
     * A weak reference keeps the sorter from holding the table in memory. The table may be null
     * (no-argument constructor), and then the resize-cursor check is skipped.
     */
    private final Reference<JTable> ref;
    /**
     * Keeps its own copy of the per-column comparators so they can be set again after a model
     * structure change. It stays the shared empty map until the first non-null comparator is set.
     */
    private Map<Integer, Comparator<?>> comparators = Collections.emptyMap();

    public DefaultTableRowSorter() {
        this(null);
    }

    public DefaultTableRowSorter(final JTable table) {
        this.ref = new WeakReference<>(table);
    }

    @Override
    public void setComparator(int column, Comparator<?> comparator) {
        if (null == comparator) {
            if (!comparators.isEmpty()) {
                comparators.remove(column);
                if (comparators.isEmpty()) {
                    // Goes back to the immutable empty map once the last entry is removed, which
                    // is why a new HashMap is created before any put.
                    comparators = Collections.emptyMap();
                }
            }
        } else {
            if (comparators.isEmpty()) {
                comparators = new HashMap<>();
            }
            comparators.put(column, comparator);
        }
        super.setComparator(column, comparator);
    }

    @Override
    public void toggleSortOrder(int column) {
        checkColumn(column);
        // We must not sort a header's column while the table header shows
        // the resize cursor, i.e. while a column is being resized.
        final JTable table = this.ref.get();
        if (null != table && RESIZE_CURSOR.equals(table.getTableHeader().getCursor())) {
            return;
        }
        if (isSortable(column)) {
            List<SortKey> keys = new ArrayList<>(getSortKeys());
            // Searches the existing keys from the back for the toggled column; -1 means the column
            // is not sorted yet.
            int sortIndex = keys.size() - 1;
            while (sortIndex >= 0) {
                if (keys.get(sortIndex).getColumn() == column) {
                    break;
                }
                sortIndex--;
            }
            if (sortIndex == -1) {
                // Key doesn't exist
                final SortKey sortKey = new SortKey(column, SortOrder.ASCENDING);
                keys.add(0, sortKey);
            } else if (sortIndex == 0) {
                // It's the first SortKey, toggle it
                keys.set(0, toggle(keys.get(0)));
            } else {
                // It's not the first, move it to the front as ascending.
                keys.remove(sortIndex);
                keys.add(0, new SortKey(column, SortOrder.ASCENDING));
            }

            // Keys are always inserted at the front, so trimming to the maximum drops the oldest,
            // trailing keys.
            if (keys.size() > getMaxSortKeys()) {
                keys = keys.subList(0, getMaxSortKeys());
            }
            setSortKeys(keys);
        }
    }

    private void checkColumn(int column) {
        // The range is checked against the model's column count, not the view's.
        if (column < 0 || column >= getModelWrapper().getColumnCount()) {
            throw new IndexOutOfBoundsException(
                    "column beyond range of TableModel");
        }
    }

    private RowSorter.SortKey toggle(RowSorter.SortKey key) {
        // Cycles ASCENDING to DESCENDING to UNSORTED and back to ASCENDING.
        switch (key.getSortOrder()) {
            case ASCENDING:
                return new RowSorter.SortKey(key.getColumn(), SortOrder.DESCENDING);
            case DESCENDING:
                return new RowSorter.SortKey(key.getColumn(), SortOrder.UNSORTED);
            case UNSORTED:
            default:
                return new RowSorter.SortKey(key.getColumn(), SortOrder.ASCENDING);
        }
    }

    @Override
    public void modelStructureChanged() {
        super.modelStructureChanged();
        if (null != getModel()) {
            for (int c = 0; c < getModel().getColumnCount(); c++) {
                // Columns without a stored comparator get null, which removes nothing here and
                // leaves the default comparator in the base class.
                setComparator(c, comparators.get(c));
            }
        }
    }

}
