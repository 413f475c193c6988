/*
 * Marks objects that carry an integer ID and supplies transformers that turn such objects into
 * their ID, passing any other value through unchanged.
 */
package de.welberen.draco.common.feature;

import de.welberen.draco.common.transform.ObjectTransformer;

public interface IDable {

    public int getId();

    final public static class IdObjectTransformer implements ObjectTransformer {

        private final int idLength;

        public IdObjectTransformer() {
            this(-1);
        }

        public IdObjectTransformer(final int idLength) {
            this.idLength = idLength;
        }

        @Override
        public Object transform(Object value) {
            if (value instanceof IDable) {
                // A negative idLength adds no padding; e.g. idLength 5 and ID 42 give "00042",
                // while the default -1 gives "42".
                return String.format("%" + (idLength >= 0 ? "0" + idLength : "") + "d", ((IDable) IDable.class.cast(value)).getId());
            } else {
                return value;
            }
        }

    }

    public static final ObjectTransformer TRANSFORMER_ID = new ObjectTransformer() {

        @Override
        public Object transform(Object value) {
            if (value instanceof IDable) {
                // Returns the ID as a boxed Integer rather than as text.
                return((IDable) IDable.class.cast(value)).getId();
            } else {
                return value;
            }
        }

    };
}
