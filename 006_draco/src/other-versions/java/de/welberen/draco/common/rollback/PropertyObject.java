/*
 * Identifies one property by its name and index path and holds the values it had before changes,
 * keyed by integer threshold levels. Equality, hashing and ordering use only the name and index
 * path, so the object works as a map key while its values change. Values are written once per
 * level by addValue, read back from the lowest level at or above a requested threshold, and
 * removed or moved one level down by commit. The value map stays the shared empty map until the
 * first value arrives and goes back to it when emptied, and the value operations lock on the
 * instance.
 */
package de.welberen.draco.common.rollback;

import de.welberen.draco.common.collection.LowMemMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class PropertyObject implements Comparable<PropertyObject> {

    private final String property;
    private final int[] indizes;
    private Map<Integer, Object> valueMap = Collections.emptyMap();

    /**
     * The asserts run only with assertions enabled; the index array is copied so later changes to
     * the caller's array cannot alter equals or hashCode while this object is a hash-map key.
     */
    public PropertyObject(final String property, final int[] indizes) {
        super();
        assert null != property : "propertyName is null";
        assert null != indizes : "indizes is null";
        for (int i = 0; i < indizes.length; i++) {
            assert indizes[i] >= 0 : "indizes[" + i + "] must be >= 0";
        }
        this.property = property;
        this.indizes = Arrays.copyOf(indizes, indizes.length);
    }

    /**
     * @return the indizes
     */
    public int[] getIndizes() {
        // Returns a copy for the same reason, so callers cannot change the stored path.
        return Arrays.copyOf(indizes, indizes.length);
    }

    /**
     * @return the property
     */
    public String getProperty() {
        return property;
    }

    public boolean overrideValue(final Threshold threshold, final Object obj) {
        synchronized (this) {
            return addValue(threshold, obj, true);
        }
    }

    public boolean addValue(final Threshold threshold, final Object obj) {
        synchronized (this) {
            return addValueImpl(threshold.getThreshold(), obj, false);
        }
    }

    public boolean addValue(final Threshold threshold, final Object obj, boolean override) {
        synchronized (this) {
            return addValueImpl(threshold.getThreshold(), obj, override);
        }
    }

    /**
     * Without override the first value stored for a level is kept and false is returned; e.g.
     * adding "a" then "b" at level 2 leaves "a". The empty map is replaced by a LowMemMap before
     * the first put.
     */
    private boolean addValueImpl(final int threshold, final Object obj, final boolean override) {
        synchronized (this) {
            final boolean add = override || !valueMap.containsKey(threshold);
            if (add) {
                if (valueMap.isEmpty()) {
                    valueMap = new LowMemMap<Integer, Object>();
                }
                valueMap.put(threshold, obj);
            }
            return add;
        }
    }

    /**
     * Removes every value at or above the threshold and returns the one from the lowest removed
     * level, or null when nothing was removed. Example: with {1: "x", 3: "y"}, threshold 2 removes
     * only 3 and returns "y"; threshold 1 removes both and returns "x".
     */
    public Object removeValues(final Threshold threshold) {
        synchronized (this) {
            if (valueMap.isEmpty()) {
                return null;
            }
            Object smallestValue = null;
            int smallestThreshold = Integer.MAX_VALUE;
            for (final Iterator<Integer> iterator = valueMap.keySet().iterator(); iterator.hasNext();) {
                final Integer key = iterator.next();
                if (key >= threshold.getThreshold()) {
                    final Object remove = valueMap.remove(key);
                    // auf jeden fall aufräumen, aber den "kleinsten" threshold immer merken
                    if (key.compareTo(smallestThreshold) < 0) {
                        smallestThreshold = key;
                        smallestValue = remove;
                    }
                }
            }
            if (valueMap.isEmpty()) {
                valueMap = Collections.emptyMap();
            }
            return smallestValue;
        }
    }

    /**
     * Picks the lowest level at or above the threshold; with {1: "x", 3: "y"} and threshold 2 it
     * returns "y". When no level qualifies, the lookup uses Integer.MAX_VALUE and finds nothing
     * unless such a key is stored.
     */
    public Object getValue(final Threshold threshold) {
        synchronized (this) {
            int smallestThreshold = Integer.MAX_VALUE;
            for (final Iterator<Integer> iterator = valueMap.keySet().iterator(); iterator.hasNext();) {
                final Integer key = iterator.next();
                if (key >= threshold.getThreshold()) {
                    smallestThreshold = Math.min(smallestThreshold, key);
                }
            }
            return valueMap.get(smallestThreshold);
        }
    }

    public boolean isChanged() {
        synchronized (this) {
            return !valueMap.isEmpty();
        }
    }

    public boolean isChanged(final Threshold threshold) {
        synchronized (this) {
            for (final Integer key : valueMap.keySet()) {
                if (key >= threshold.getThreshold()) {
                    return true;
                }
            }
            return false;
        }
    }

    // le distinct vom isChanged: der threshold muss exakt übereinstimmen!
    public boolean equals(final Threshold threshold) {
        synchronized (this) {
            for (final Integer key : valueMap.keySet()) {
                if (key == threshold.getThreshold()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Drops the values at or above the threshold and, when the threshold is above ALL, stores the
     * lowest of them one level below unless that level already holds a value. Example: {3: "y"}
     * committed at 3 becomes {2: "y"}, so isChanged at 3 turns false while isChanged at 2 stays
     * true.
     */
    public void commit(final Threshold threshold) {
        synchronized (this) {
            if (!isChanged(threshold)) {
                return;
            }
            final Object smallestEntry = removeValues(threshold);
            if (threshold.getThreshold() > Threshold.ALL.getThreshold()) {
                addValueImpl(threshold.getThreshold() - 1, smallestEntry, false);
            }
        }
    }

    /**
     * Values are ignored, so two instances for the same name and index path are equal whatever
     * they hold.
     */
    @Override
    public boolean equals(final Object obj) {
        if (null == obj || !getClass().equals(obj.getClass())) {
            return false;
        }
        final PropertyObject other = PropertyObject.class.cast(obj);
        return property.equals(other.property) && Arrays.equals(indizes, other.indizes);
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
        final StringBuilder sb = new StringBuilder();
        sb.append("PropertyObject[property=");
        sb.append(property);
        sb.append("; indizes=");
        sb.append(Arrays.toString(indizes));
        sb.append("; value=");
        sb.append(valueMap.entrySet());
        sb.append(']');
        return sb.toString();
    }

    /**
     * Orders by name, then by index count with longer paths first, then by each index in
     * descending order, since the other object's values are subtracted from these; e.g. [2] sorts
     * before [1]. A null argument sorts before this object.
     */
    public int compareTo(final PropertyObject o) {
        if (null == o) {
            return 1;
        }
        final int cmpProperty = property.compareTo(o.property);
        if (0 != cmpProperty) {
            return cmpProperty;
        }
        final int cmpIndexLength = o.indizes.length - indizes.length;
        if (0 != cmpIndexLength) {
            return cmpIndexLength;
        }
        for (int i = 0; i < indizes.length; i++) {
            final int cmpIndex = o.indizes[i] - indizes[i];
            if (0 != cmpIndex) {
                return cmpIndex;
            }
        }
        return 0;
    }

    /**
     * Returns a sorted copy, so callers see levels in ascending order and cannot change the stored
     * values.
     */
    final Map<Integer, Object> getValueMap() {
        return new TreeMap<Integer, Object>(valueMap);
    }

}
