/*
 * Declares a deletable object with an ID and a name, and nests a transformer that renders such
 * objects as an ID-plus-name string. The transformer builds its format pattern once when
 * constructed and applies it on each transform call.
 */
package de.welberen.draco.common.data;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.concurrent.atomic.AtomicReference;

public interface DataObject extends IDable, Nameable {

    public static class IdNameObjectTransformer implements ObjectTransformer {

        private final String format;
        private final AtomicReference<Object> alternateValue;

        public IdNameObjectTransformer(int idLength, String delim) {
            this(idLength, delim, null);
        }

        public IdNameObjectTransformer(int idLength, String delim, Object alternateValue) {
            this(idLength, delim, new AtomicReference<>(alternateValue));
        }

        private IdNameObjectTransformer(int idLength, String delim, AtomicReference<Object> alternateValue) {
            // With idLength 5 and delim " - " the pattern is "%05d - %s", so ID 42 and name "Foo"
            // give "00042 - Foo"; a negative idLength drops the zero-padding and a null delim puts
            // nothing between ID and name.
            format = "%" + (idLength >= 0 ? "0" + idLength : "") + "d" + (null == delim ? "" : delim) + "%s";
            this.alternateValue = alternateValue;
        }

        @Override
        public Object transform(Object value) {
            // An object with an empty name maps to "" whatever its ID; any other value, null
            // included, maps to the alternate value, which is null with the two-argument
            // constructor.
            if (value instanceof DataObject) {
                final DataObject dataObject = DataObject.class.cast(value);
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

    void delete();

    void delete(boolean checkPossible);

}
