/*
 * Turns an extender record into its port value for display and returns any other value, including
 * null, unchanged. The one shared instance carries no state.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public final class PortTransformer implements ObjectTransformer {

    public static final PortTransformer INSTANCE = new PortTransformer();

    private PortTransformer() {
    }

    @Override
    public Object transform(Object value) {
        if (value instanceof ExtenderData) {
            return ExtenderData.class.cast(value).getPort();
        }
        return value;
    }
}
