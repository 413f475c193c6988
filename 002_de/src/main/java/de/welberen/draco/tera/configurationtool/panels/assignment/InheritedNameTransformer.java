/*
 * Builds a row label for a DataWrapper: its name, then " ↔ parent" when the wrapped object is
 * ParentNameable with a non-null parent name, then " ← group" when a group name is set. Any other
 * value is returned unchanged.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.feature.ParentNameable;
import de.welberen.draco.common.transform.ObjectTransformer;

public final class InheritedNameTransformer implements ObjectTransformer {
    
    /**
     * Single shared instance; it holds no state, and the private constructor prevents creating
     * others.
     */
    public static final InheritedNameTransformer INSTANCE = new InheritedNameTransformer();
    
    private InheritedNameTransformer() {
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof DataWrapper) {
            String assignedGroupName = "";
            String parentName = "";
            final DataWrapper wrapper = DataWrapper.class.cast(value);
            if (wrapper.getData() instanceof ParentNameable) {
                final String name = ParentNameable.class.cast(wrapper.getData()).getParentName();
                if (name != null) {
                    parentName = String.format(" ↔ %s", name);
                }
            } 
            final String name = wrapper.getAssignedGroupName();
            if (name != null) {
                assignedGroupName = String.format(" ← %s", name);
            }
            // For example, name "A", parent "P" and group "G" give "A ↔ P ← G"; with neither
            // suffix, the result is just "A".
            return String.format("%s%s%s", DataWrapper.class.cast(value).getName(), parentName, assignedGroupName);
        }
        return value;
    }

}
