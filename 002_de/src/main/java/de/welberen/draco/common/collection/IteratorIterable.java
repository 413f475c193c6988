/*
 * Returns the same wrapped iterator from every iterator call. A second for-each therefore
 * continues where the first stopped, which usually means it finds nothing. remove behaves as the
 * wrapped iterator defines.
 */
package de.welberen.draco.common.collection;

import java.util.Collections;
import java.util.Iterator;

/**
 * Iterable over an existing iterator, for use in for-each loops. The iterator is handed out as
 * it is, so it can be walked through only once. A {@code null} iterator is iterated as an empty
 * one.
 * <p>
 * @param <T> the type of the elements.
 */
public final class IteratorIterable<T> implements Iterable<T> {

    private final Iterator<T> iterator;

    public IteratorIterable(final Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
        return null == iterator ? Collections.<T>emptyIterator() : iterator;
    }
}
