/*
 * Turns a Nameable into a display string made of its name, followed by " ↔ " and the parent name
 * when the value is also a ParentNameable with a non-null parent name. Any other value is returned
 * unchanged, and one shared instance is exposed through INSTANCE.
 */
package de.welberen.draco.multiviewer.common.transformer;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.ParentNameable;
import de.welberen.draco.common.transform.ObjectTransformer;

public final class NameParentTransformer implements ObjectTransformer {
    public static final NameParentTransformer INSTANCE = new NameParentTransformer();

    private NameParentTransformer() {
        // singleton
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof Nameable) {
            String parentName = "";
            if (value instanceof ParentNameable) {
                String name = ParentNameable.class.cast(value).getParentName();
                if (name != null) {
                    parentName = String.format(" ↔ %s", name);
                }
            }
            // Example: name "Cam" with parent "Wall" gives "Cam ↔ Wall"; with a null parent name
            // the suffix stays empty and the result is just "Cam".
            return String.format("%s%s", Nameable.class.cast(value).getName(), parentName);
        }
        return value;
    }

}
