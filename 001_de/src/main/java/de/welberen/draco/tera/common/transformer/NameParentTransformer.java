/*
 * Renders a nameable object as its name, followed by a two-way arrow and the parent name when the
 * object has a non-null parent. Values that are not nameable pass through unchanged.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.ParentNameable;
import de.welberen.draco.common.transform.ObjectTransformer;

public final class NameParentTransformer implements ObjectTransformer {

    public static final NameParentTransformer INSTANCE = new NameParentTransformer();

    private NameParentTransformer() {
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof Nameable) {
            // Stays empty unless a parent name exists, so the format below yields just the name.
            String parentName = "";
            if (value instanceof ParentNameable) {
                final String name = ParentNameable.class.cast(value).getParentName();
                if (name != null) {
                    parentName = String.format(" \u2194 %s", name);
                }
            }
            return String.format("%s%s", Nameable.class.cast(value).getName(), parentName);
        }
        return value;
    }
}
