package de.welberen.draco.common.feature;

import de.welberen.draco.common.transform.ObjectTransformer;

/**
 * Feature sign this object to be nameable
 */
public interface Nameable {
    
    /**
     * Maps a Nameable to its name. Any other value, including null, is returned unchanged.
     */
    public static final ObjectTransformer TRANSFORMER_NAME = new ObjectTransformer() {
        @Override
        public Object transform(final Object value) {
            if (value instanceof Nameable) {
                return Nameable.class.cast(value).getName();
            }
            return value;
        }
    };

    /**
     * Maps a Nameable to its name in lower case (default locale). Any other value, including null,
     * is returned unchanged.
     */
    public static final ObjectTransformer TRANSFORMER_NAME_LOWERCASE = new ObjectTransformer() {
        @Override
        public Object transform(final Object value) {
            if (value instanceof Nameable) {
                return Nameable.class.cast(value).getName().toLowerCase();
            }
            return value;
        }
    };

    /**
     * Get the name of the item.
     */
    public String getName();
    
}
