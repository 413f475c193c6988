package de.welberen.draco.common.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature to store properties in a global lookup that can be queried from
 * anywhere.<br>
 * The feature is intended to be used by global lookups as the class type in the
 * lookup so it can be queried from anywhere in the application.
 */
public interface PropertyFeature {

    /**
     * Stores a property value with the given key in the feature. It overrides
     * existing values with the same key.
     *
     * @param key the key for the property to put
     * @param value the value for the property to put
     */
    public void putValue(final String key, final Object value);

    /**
     * Provides the stored value with the provided key.
     *
     * @param key the key for the property to get
     * @return the value or null if not set
     */
    public Object getValue(String key);

    /**
     * Provides the stored value with the provided key if the value has the given
     * type <code>dataClass</code>. In any other case (no value or data class
     * differs) <code>null</code> is returned.
     *
     * @param <T> the data class
     * @param key the key for the property to get
     * @param dataClass the data class of the property to get
     * @return the value with the given type for the given key or null in all other
     * cases
     */
    public <T> T getValue(final String key, final Class<? extends T> dataClass);

    /**
     * Abstract implementation of a delegate.<br>
     * It implements the typed <code>getValue()</code> method accordingly and
     * leaves the other methods unspecified. The intended usage of this class is
     * like the following:
     *
     * <pre>
     * PropertyFeature property = new PropertyFeature.AbstractDelegate() {
     *
     *     public void putValue(final String key, final Object value) {
     *         // store properties where ever you want to store them
     *     }
     *
     *     public Object getValue(final String key) {
     *          // get properties where ever you've stored them
     *          return value;
     *     }
     * };
     * </pre>
     */
    public static abstract class AbstractDelegate implements PropertyFeature {

        /**
         * Final, so every delegate shares this type check and subclasses only supply the untyped
         * getValue and putValue.
         */
        public final <T> T getValue(final String key, final Class<? extends T> dataClass) {
            final Object value = getValue(key);
            // Returns null for a missing key and for a value that is not an instance of dataClass.
            // Instances of subclasses of dataClass count as a match.
            return (null != value && dataClass.isAssignableFrom(value.getClass())) ? dataClass.cast(value) : null;
        }
    }

    /**
     * Implementation of a delegate using a given map to store the properties.
     *
     * <pre>
     * PropertyFeature property = new MapDelegate(globalProperties);
     * </pre>
     * <p/>
     * or if the delegate should keep its properties for itself:
     * <p/>
     * <pre>
     * PropertyFeature property = new MapDelegate();
     * </pre>
     */
    public static final class MapDelegate extends AbstractDelegate {

        /**
         * The given map is used directly and not copied. Delegates built on one map therefore
         * share their properties, and changes made through the map show up here too.
         */
        private final Map<String, Object> storage;

        /**
         * Creates a delegate that uses the given map to store the properties.
         *
         * @param storage the storage to use
         */
        public MapDelegate(final Map<String, Object> storage) {
            this.storage = storage;
        }

        /**
         * Creates a delegate that uses a map for itself to store the properties.
         */
        public MapDelegate() {
            // This map is private to the delegate, so its properties are not shared with anyone.
            this.storage = new HashMap<String, Object>();
        }

        public Object getValue(final String key) {
            return storage.get(key);
        }

        /**
         * Replaces any existing value for the key. With the default HashMap a stored null reads
         * back the same as a missing key.
         */
        public void putValue(final String key, final Object value) {
            storage.put(key, value);
        }
    }
}
