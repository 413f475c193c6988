/*
 * Declares deletable objects that have an id and a name, and nests a transformer that turns such
 * an object into one string of padded id, delimiter and name, while any other value is either
 * passed through or swapped for a fixed alternate value.
 */
package de.welberen.draco.common.data;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.concurrent.atomic.AtomicReference;

public interface DataObject extends IDable, Nameable {
    void delete();

    void delete(boolean force);

    public static class IdNameObjectTransformer implements ObjectTransformer {

        private final String format;
        private final AtomicReference<Object> alternateValue;

        public IdNameObjectTransformer(final int idLength, final String delim) {
            // The null here selects the private constructor, so the field stays null and other
            // values come back unchanged; the three-argument public form always wraps, even a null
            // alternate.
            this(idLength, delim, null);
        }

        public IdNameObjectTransformer(final int idLength, final String delim, final Object alternateValue) {
            this(idLength, delim, new AtomicReference<Object>(alternateValue));
        }

        private IdNameObjectTransformer(final int idLength, final String delim, final AtomicReference<Object> alternateValue) {
            // For idLength 5 and delim " - " the pattern is %05d - %s, so id 42 and name Foo give
            // 00042 - Foo; a negative idLength drops the padding, giving %d - %s.
            this.format = '%' + (idLength >= 0 ? "0" + idLength : "") + "d" + (null == delim ? "" : delim) + "%s";
            this.alternateValue = alternateValue;
        }

        @Override
        public Object transform(final Object value) {
            if (value instanceof DataObject) {
                final DataObject dataObject = DataObject.class.cast(value);
                // An empty name yields an empty string, whatever the id.
                if (dataObject.getName().isEmpty()) {
                    return "";
                } else {
                    return String.format(format, dataObject.getId(), dataObject.getName());
                }
            }
            if (null == alternateValue) {
                return value;
            }
            return alternateValue.get();
        }

    }
}
