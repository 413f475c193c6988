/*
 * A fixed list model over a private array snapshot: null or empty input gives a zero-length array,
 * otherwise the array is copied or the collection converted. Later changes to the caller's source
 * do not show, and no change events are fired.
 */
package de.welberen.draco.common.ui.list.model;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractListModel;

public class SimpleListModel extends AbstractListModel {

    private final Object[] entries;

    public SimpleListModel(Object[] entries) {
        if (null == entries || 0 == entries.length) {
            this.entries = new Object[0];
        } else {
            this.entries = Arrays.copyOf(entries, entries.length);
        }
    }

    public SimpleListModel(Collection<? extends Object> entries) {
        if (null == entries || entries.isEmpty()) {
            this.entries = new Object[0];
        } else {
            this.entries = entries.toArray(Object[]::new);
        }
    }

    @Override
    public Object getElementAt(int idx) {
        // An index outside 0 to getSize()-1 throws ArrayIndexOutOfBoundsException.
        return entries[idx];
    }

    @Override
    public int getSize() {
        return entries.length;
    }

}
