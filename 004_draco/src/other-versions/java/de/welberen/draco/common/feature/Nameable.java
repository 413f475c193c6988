package de.welberen.draco.common.feature;

import de.welberen.draco.common.transform.ObjectTransformer;

/**
 * Object with a name attribute.
 * 
 */
public interface Nameable {
    /** Transformer to match a Nameable object to its name. */
    public static final ObjectTransformer TRANSFORMER_NAME = new ObjectTransformer() {
        public Object transform(final Object value) {
            if (value instanceof Nameable) {
                // Nameable values map to their name; anything else, including null, passes through
                // unchanged.
                return Nameable.class.cast(value).getName();
            }
            
            return value;
        }
    };
    
    /** Transformer to match a Nameable object to its lowercase name. */
    public static final ObjectTransformer TRANSFORMER_NAME_LOWERCASE = new ObjectTransformer() {
        public Object transform(final Object value) {
            if (value instanceof Nameable) {
                // Lowercases with the default locale; a null name throws NullPointerException
                // here.
                return Nameable.class.cast(value).getName().toLowerCase();
            }
            
            return value;
        }
    };
    
    /**
     * Retrieve the name.
     * 
     * @return the name.
     */
    public String getName();
}
