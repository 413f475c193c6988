/*
 * Maps an ExtenderData to the name of its device, taking the console name before the CPU name and
 * giving an empty string when the extender has neither; any other object, null included, is
 * returned unchanged.
 */
package de.welberen.draco.tera.supergrid.gridswitch.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

/**
 * Transformer for grid data.
 */
public final class DeviceNameTransformer implements ObjectTransformer {

    /**
     * Shared stateless instance; the private constructor makes it the only one.
     */
    public static final DeviceNameTransformer INSTANCE = new DeviceNameTransformer();

    private DeviceNameTransformer() {
    }

    @Override
    public Object transform(Object model) {
        if (model instanceof ExtenderData) {
            ConsoleData consoleData = ExtenderData.class.cast(model).getConsoleData();
            if (consoleData != null) {
                return consoleData.getName();
            }
            CpuData cpuData = ExtenderData.class.cast(model).getCpuData();
            if (cpuData != null) {
                return cpuData.getName();
            }
            return "";
        }
        return model;
    }
}
