/*
 * Formats an object as its id and name through the parent transformer, padding the id to the given
 * length. When the object can report a parent, it then appends that parent's name after a two-way
 * arrow.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ParentNameable;

public class ExtendedIdNameTransformer extends DataObject.IdNameObjectTransformer {

    private static final String DELIM = "   ";

    /**
     * Constructs an ExtendedIdNameTransformer with expansion length idLength.
     *
     * @param idLength the expansion length of the id
     */
    public ExtendedIdNameTransformer(int idLength) {
        super(idLength, DELIM, " ");
    }

    @Override
    public Object transform(Object value) {
        Object obj = super.transform(value);
        // The parent is added only when the base result is a String and the parent name is not
        // null; otherwise the base result is returned unchanged.
        if (value instanceof ParentNameable) {
            if (obj instanceof String) {
                final String name = ParentNameable.class.cast(value).getParentName();
                if (name != null) {
                    obj = String.format("%s \u2194 %s", (String) obj, name);
                }
            }
        }
        return obj;
    }

}
