/*
 * Shared stateless mapping from a PortData to its port value for a table cell; any other object,
 * null included, passes through unchanged.
 */
package de.welberen.draco.tera.supergrid.gridswitch.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.supergrid.data.PortData;

public final class PortTransformer implements ObjectTransformer {

    public static final PortTransformer INSTANCE = new PortTransformer();

    private PortTransformer() {
    }

    @Override
    public Object transform(Object model) {
        if (model instanceof PortData) {
            return PortData.class.cast(model).getPort();
        }
        return model;
    }
}
