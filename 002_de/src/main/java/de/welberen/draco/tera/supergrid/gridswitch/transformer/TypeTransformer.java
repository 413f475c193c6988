/*
 * Shared stateless mapping from a PortData to a localized type label for a table cell; other
 * objects pass through unchanged.
 */
package de.welberen.draco.tera.supergrid.gridswitch.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.supergrid.data.PortData;

public final class TypeTransformer implements ObjectTransformer {

    public static final TypeTransformer INSTANCE = new TypeTransformer();

    private TypeTransformer() {
    }

    @Override
    public Object transform(Object model) {
        if (model instanceof PortData) {
            // isCpu true gives the CPU label, false the console label.
            return PortData.class.cast(model).isCpu() ? Bundle.TypeTransformer_cpu() : Bundle.TypeTransformer_con();
        }
        return model;
    }
}
