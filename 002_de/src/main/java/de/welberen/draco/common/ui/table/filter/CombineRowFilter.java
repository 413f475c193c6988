/*
 * Combines per-key RowFilters with a logical AND. addFilter and removeFilter change a TreeMap
 * under the object lock, and include copies the values under the same lock and then asks each
 * filter in turn. The copy lets include run the filters without holding the lock, so filters can
 * be changed from another thread while rows are being filtered. The TreeMap makes the filters run
 * in ascending key order, and include stops at the first filter that rejects the row.
 */
package de.welberen.draco.common.ui.table.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.RowFilter;

/**
 * Row filter that combines any number of filters, each stored under a key (usually the index of
 * the column it filters). A row is included only if every filter includes it; without filters
 * every row is included. Adding a filter under a key already in use replaces the old filter.
 * <p>
 * After changing the filters, the sorter has to be told (e.g. by setting the filter again or by
 * {@code modelStructureChanged}), so that it filters the rows anew.
 *
 * @param <M> the type of the model.
 */
public class CombineRowFilter<M> extends RowFilter<M, Integer> {

    private final Map<Integer, RowFilter<? super M, ? super Integer>> filters = new TreeMap<>();

    public CombineRowFilter() {
    }

    public synchronized void addFilter(final int key, final RowFilter<? super M, ? super Integer> filter) {
        // A null filter acts as removal, so callers can clear a key's filter through addFilter.
        if (null == filter) {
            filters.remove(key);
        } else {
            filters.put(key, filter);
        }
    }

    public synchronized void removeFilter(final int key) {
        filters.remove(key);
    }

    @Override
    public boolean include(final Entry<? extends M, ? extends Integer> entry) {
        final Collection<RowFilter<? super M, ? super Integer>> current;
        synchronized (this) {
            current = new ArrayList<>(filters.values());
        }
        for (RowFilter<? super M, ? super Integer> filter : current) {
            if (!filter.include(entry)) {
                return false;
            }
        }
        return true;
    }
}
