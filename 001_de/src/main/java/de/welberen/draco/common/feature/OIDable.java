/*
 * Declares an integer OId, a transformer that maps OIDable values to it and passes other values
 * through unchanged, and a comparator that orders OIDable instances.
 */
package de.welberen.draco.common.feature;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.Comparator;

public interface OIDable {

    public static final ObjectTransformer TRANSFORMER_OID = new ObjectTransformer() {
        @Override
        public Object transform(final Object value) {
            if (value instanceof OIDable) {
                return OIDable.class.cast(value).getOId();
            }
            return value;
        }
    };
    
    /**
     * Null sorts before non-null, and two nulls compare equal. When one class is a supertype of
     * the other, the supertype's instance sorts first whatever the OIds are. Same or unrelated
     * classes are ordered by OId difference: OIds 3 and 5 give -2, so 3 comes first.
     */
    public static final Comparator<OIDable> COMPARATOR_OID = new Comparator<OIDable>() {

        @Override
        public int compare(final OIDable o1, final OIDable o2) {
            if (null == o1) {
                return null == o2 ? 0 : -1;
            }
            if (null == o2) {
                return 1;
            }
            if (o1.getClass().equals(o2.getClass())) {
                return o1.getOId() - o2.getOId();
            }
            if (o1.getClass().isAssignableFrom(o2.getClass())) {
                return -1;
            } else if (o2.getClass().isAssignableFrom(o1.getClass())) {
                return 1;
            }
            return o1.getOId() - o2.getOId();
        }

    };

    int getOId();
    
}
