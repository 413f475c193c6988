package de.welberen.draco.common.comparator;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.Comparator;

/**
 * Comparator, that uses a transformer, if the value type in a displayed table,
 * differs from the applied object in the data model.
 */
public class TransformerComparator<T extends Comparable<T>> implements Comparator {

    private final Class<? extends T> clazz;
    private final ObjectTransformer transformer;

    public TransformerComparator(Class<? extends T> clazz, ObjectTransformer transformer) {
        this.clazz = clazz;
        this.transformer = transformer;
    }

    /**
     * Nulls, including values that neither match clazz nor transform into it, sort before all
     * others. Two nulls are equal.
     */
    @Override
    public int compare(Object inLeft, Object inRight) {
        T tLeft = getValue(inLeft, transformer);
        T tRight = getValue(inRight, transformer);
        if (null == tLeft) {
            if (null == tRight) {
                return 0;
            }
            return -1;
        }
        if (null == tRight) {
            return 1;
        }
        return tLeft.compareTo(tRight);
    }

    /**
     * try to get a direct value or a transformed one.
     */
    private T getValue(Object object, ObjectTransformer transformer) {
        if (null != object && clazz.isAssignableFrom(object.getClass())) {
            return clazz.cast(object);
        }

        if (null != transformer) {
            return getValue(transformer.transform(object), null);
        }

        return null;
    }
}
