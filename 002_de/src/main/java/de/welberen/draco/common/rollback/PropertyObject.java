package de.welberen.draco.common.rollback;

import de.welberen.draco.common.collection.LowMemMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Container to store changed values of an indexed property of a component.
 */
public final class PropertyObject implements Comparable<PropertyObject> {

    private final String property;
    private final int[] indizes;
    private Map<Integer, Object> valueMap = Collections.emptyMap();

    /**
     * Creates a new instance.
     *
     * @param property the property's name. Must not be {@code null}.
     * @param indizes the property's index. Must not be {@code null} and none negative.
     */
    public PropertyObject(String property, int[] indizes) {
        // Assertions only; with them disabled a null or negative index gets through here and fails
        // later in equals, hashCode or compareTo.
        assert null != property : "propertyName is null";
        assert null != indizes : "indizes is null";
        for (int index = 0; index < indizes.length; index++) {
            assert indizes[index] >= 0 : "indizes[" + index + "] must be >= 0";
        }
        this.property = property;
        // Copy so that later changes to the caller's array cannot alter equals, hashCode or the
        // sort order.
        this.indizes = Arrays.copyOf(indizes, indizes.length);
    }

    /**
     * Returns the index.
     *
     * @return the index.
     */
    public int[] getIndizes() {
        // Returns a copy for the same reason: the stored array must not change while this object
        // is in a hashed or sorted collection.
        return Arrays.copyOf(indizes, indizes.length);
    }

    /**
     * Returns the property name.
     *
     * @return the property name.
     */
    public String getProperty() {
        return property;
    }

    /**
     * Stores a new value for this object's property, overriding the previously
     * stored value for the given {@code threshold}.
     *
     * @param threshold the threshold the value is associated with.
     * @param value the property's value.
     * @return {@code true} if the given value was stored.
     */
    public boolean overrideValue(Threshold threshold, Object value) {
        synchronized (this) {
            return addValue(threshold, value, true);
        }
    }

    /**
     * Stores a new value for this object's property if no value with
     * {@code threshold} is stored yet.
     *
     * @param threshold the threshold the value is associated with.
     * @param value the property's value.
     * @return {@code true} if the value was stored, {@code false} if a value
     * associated with {@code threshold} already exists.
     */
    public boolean addValue(Threshold threshold, Object value) {
        synchronized (this) {
            return addValueImpl(threshold.getThreshold(), value, false);
        }
    }

    /**
     * Stores a new value for this object's property if no value with
     * {@code threshold} is stored yet or {@code override} is {@code true}, in
     * that case overriding the previously stored value for the given
     * {@code threshold}.
     *
     * @param threshold the threshold the value is associated with.
     * @param value the property's value.
     * @param override {@code true} when an existing value can be replaced.
     * @return {@code true} if the given value was stored.
     */
    public boolean addValue(Threshold threshold, Object value, boolean override) {
        synchronized (this) {
            return addValueImpl(threshold.getThreshold(), value, override);
        }
    }

    /**
     * Stores a new value for this object's property if no value with
     * {@code threshold} is stored yet or {@code override} is {@code true}.
     *
     * @param threshold the threshold the value is associated with.
     * @param value the property's value.
     * @param override {@code true} when an existing value can be replaced.
     * @return {@code true} if the given value was stored.
     */
    private boolean addValueImpl(int threshold, Object value, boolean override) {
        boolean ok;
        synchronized (this) {
            // With override false, a value already present at this exact threshold is kept and the
            // call reports false.
            ok = override || !valueMap.containsKey(threshold);
            if (ok) {
                // The empty map is the shared immutable one and would reject put, so a writable
                // map is created on the first value.
                if (valueMap.isEmpty()) {
                    valueMap =  new LowMemMap<Integer, Object>();
                }
                valueMap.put(threshold, value);
            }
        }
        return ok;
    }

    /**
     * Removes all values stored for this property that are associated with a
     * {@code Threshold} that is {@code >= threshold}.
     *
     * @param threshold the smallest threshold whose value is removed.
     * @return the removed value with the smallest {@code Threshold},
     * {@code null} if no value was removed, or {@code true} if no value was
     * stored at all.
     */
    public Object removeValues(Threshold threshold) {
        synchronized (this) {

            // Returns Boolean.TRUE rather than a stored value; callers must tell this apart from a
            // real result.
            if (valueMap.isEmpty()) {
                return true;
            }
            Object lowestValue = null;
            Integer lowestThreshold = Integer.MAX_VALUE;
            for (Integer result : valueMap.keySet()) {
                if (result.intValue() >= threshold.getThreshold()) {
                    Object tmp;
                    tmp = valueMap.remove(result);
                    // Among the removed entries, keep the value of the lowest threshold, e.g. keys
                    // 2, 5 and 7 removed at threshold 2 yield the value stored at 2.
                    if (result.compareTo(lowestThreshold) < 0) {
                        lowestValue = tmp;
                        lowestThreshold = result;
                    }
                }
            }
            if (valueMap.isEmpty()) {
                // Go back to the shared empty map so addValueImpl allocates a fresh writable map
                // on the next store.
                valueMap = Collections.emptyMap();
            }
            return lowestValue;
        }
    }

    /**
     * Returns the property's value associated with the smallest stored
     * threshold that is {@code >= threshold}.
     *
     * @param threshold the threshold to look up.
     * @return the stored value or {@code null} if no such value is stored.
     */
    public Object getValue(Threshold threshold) {
        synchronized (this) {
            // If no key is >= threshold, this stays MAX_VALUE and the lookup gives null. A value
            // stored at MAX_VALUE is still found correctly.
            Integer result = Integer.MAX_VALUE;
            for (Integer i : valueMap.keySet()) {
                if (i.intValue() >= threshold.getThreshold()) {
                    result = Math.min(result, i);
                }
            }
            return valueMap.get(result);
        }
    }

    /**
     * Queries whether this object contains a new value of the property.
     *
     * @return {@code true} if {@link #getValueMap() the map} contains at least
     * one value.
     */
    public boolean isChanged() {
        synchronized (this) {
            return !valueMap.isEmpty();
        }
    }

    /**
     * Queries whether this object contains a new value of the property
     * associated with or greater than {@code threshold}.
     *
     * @param threshold the threshold to compare with.
     * @return {@code true} if {@code valueMap} contains at least one value
     * associated with or greater than {@code threshold}.
     */
    public boolean isChanged(Threshold threshold) {
        synchronized (this) {
            for (Integer key : valueMap.keySet()) {
                if (key.intValue() >= threshold.getThreshold()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Queries whether this object contains a new value of the property
     * associated with exactly {@code threshold}.
     *
     * @param threshold the threshold to compare with.
     * @return {@code true} if {@code valueMap} contains a value associated
     * with {@code threshold}.
     */
    public boolean equals(Threshold threshold) {
        // This overloads equals rather than overriding it: a call with an argument typed as
        // Threshold lands here, not in equals(Object).
        synchronized (this) {
            for (Integer key : valueMap.keySet()) {
                if (key.intValue() == threshold.getThreshold()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes all values stored for this property with a threshold
     * {@code >= threshold} and keeps the one with the smallest threshold at
     * the next lower threshold.
     *
     * @param threshold the smallest threshold whose value is committed.
     */
    public void commit(Threshold threshold) {
        synchronized (this) {
            // This guard also means the map is not empty, so removeValues below returns a real
            // stored value and never Boolean.TRUE.
            if (!isChanged(threshold)) {
                return;
            }
            Object lowestValue = removeValues(threshold);
            // At ALL (MIN_VALUE) the value is dropped, because MIN_VALUE - 1 would overflow to
            // MAX_VALUE.
            if (threshold.getThreshold() > Threshold.ALL.getThreshold()) {
                // The value moves down one step, e.g. committing at 3 stores it at 2. With
                // override false, a value already at the lower threshold wins.
                addValueImpl(threshold.getThreshold() -1, lowestValue, false);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is only the property name plus indices; the stored values are ignored, so
        // hashCode stays stable while values change.
        if ((null == obj) || (!getClass().equals(obj.getClass()))) {
            return false;
        }
        final PropertyObject other = PropertyObject.class.cast(obj);
        return (property.equals(other.property)) && (Arrays.equals(indizes, other.indizes));
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash *= 29;
        hash += property.hashCode();
        hash *= 29;
        hash += Arrays.hashCode(indizes);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("PropertyObject[property=");
        result.append(property); //NOI18N
        result.append("; indizes="); //NOI18N
        result.append(Arrays.toString(indizes));
        result.append("; value="); //NOI18N
        result.append(valueMap.entrySet());
        result.append(']');
        return result.toString();
    }

    @Override
    public int compareTo(PropertyObject o) {
        if (null == o) {
            return 1;
        }
        int result = property.compareTo(o.property);
        if (0 != result) {
            return result;
        }
        // The operands are reversed, so longer index arrays sort first and indices sort
        // descending. The subtraction cannot overflow while indices are non-negative.
        result = o.indizes.length - indizes.length;
        if (0 != result) {
            return result;
        }
        for (int i = 0; i < indizes.length; i++) {
            result = o.indizes[i] - indizes[i];
            if (0 != result) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Returns a sorted copy of the stored values keyed by their threshold.
     *
     * @return a new {@link Map}, never {@code null}.
     */
    Map<Integer, Object> getValueMap() {
        // TreeMap orders the copy by ascending threshold. Changes to it do not reach this object.
        return new TreeMap<>(valueMap);
    }
}
