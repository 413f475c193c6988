/*
 * Declares an integer id and two transformers that map IDable values to that id. TRANSFORMER_ID
 * yields the boxed int, while IdObjectTransformer yields formatted text. Both pass any other
 * value, null included, through unchanged.
 */
package de.welberen.draco.common.feature;

import de.welberen.draco.common.transform.ObjectTransformer;

public interface IDable {
    
    public static final ObjectTransformer TRANSFORMER_ID = new ObjectTransformer() {
        @Override
        public Object transform(final Object value) {
            if (value instanceof IDable) {
                return IDable.class.cast(value).getId();
            }
            return value;
        }
    };
    
    int getId();
    
    /**
     * Transforms an {@link IDable} to its id as text, zero padded to the given length if not negative.
     */
    public static final class IdObjectTransformer implements ObjectTransformer {
        private final int idLength;

        public IdObjectTransformer() {
            this(-1);
        }
        public IdObjectTransformer(final int idLength) {
            this.idLength = idLength;
        }

        @Override
        public Object transform(final Object value) {
            if (value instanceof IDable) {
                // The pattern is "%d", or "%0Nd" for a non-negative length N. With length 4 and id
                // 7 the text is 0007, while the default length of -1 gives 7, and ids wider than N
                // are not cut.
                return String.format('%' + (idLength >= 0 ? "0" + idLength : "") + "d", IDable.class.cast(value).getId());
            }
            return value;
        }
    }
}
