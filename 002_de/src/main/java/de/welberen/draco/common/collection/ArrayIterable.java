/*
 * Wraps an array for for-each loops. Each call to iterator starts a new cursor at index 0, so the
 * iterable can be walked any number of times. Its iterators do not support remove.
 */
package de.welberen.draco.common.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterable view over an array. The array is not copied, so later changes to its elements show
 * through. A {@code null} array is iterated as an empty one.
 * <p>
 * @param <T> the type of the array elements.
 */
public final class ArrayIterable<T> implements Iterable<T> {

    private final T[] array;

    @SafeVarargs
    public ArrayIterable(final T... array) {
        this.array = array;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {

            private int index = 0;

            @Override
            public boolean hasNext() {
                return null != array && index < array.length;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Post-increment returns the current element and then moves on. For an array of
                // length 2, next yields index 0, then 1, then throws.
                return array[index++];
            }
        };
    }
}
