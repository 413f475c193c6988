/*
 * Shows an extender's redundant port when its status marks it as redundant, and a dash otherwise,
 * so non-redundant rows display a placeholder. Values that are not extender records, including
 * null, pass through unchanged.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class RPortTransformer implements ObjectTransformer {

    public static final RPortTransformer INSTANCE = new RPortTransformer();

    private RPortTransformer() {
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof ExtenderData) {
            final ExtenderData data = (ExtenderData) value;
            if (data.isStatusRedundant()) {
                return ExtenderData.class.cast(value).getRdPort();
            } else {
                return "-";
            }
        }
        return value;
    }
}
