/*
 * Carries a property change that is addressed by several indexes. The first index becomes the
 * inherited single index, and the remaining indexes are kept in a private copy.
 */
package de.welberen.draco.common.beans;

import java.beans.IndexedPropertyChangeEvent;
import java.util.Arrays;

public final class MultiIndexedPropertyChangeEvent extends IndexedPropertyChangeEvent {

    private static final long serialVersionUID = 3756123497514369L;
    private final int[] indexes;
    
    public MultiIndexedPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue, int... indexes) {
        super(source, propertyName, oldValue, newValue, indexes[0]);
        assert indexes.length > 1;
        // For example, indexes {2, 5, 7} give getIndex() 2 and getIndexes() {5, 7}, so the first
        // index is not repeated in the array.
        this.indexes = Arrays.copyOfRange(indexes, 1, indexes.length);
    }
    
    public int[] getIndexes() {
        return Arrays.copyOf(indexes, indexes.length);
    }
    
}
