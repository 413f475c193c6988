/*
 * Conversion choices offered by the mode step. Each display name is read from the package bundle
 * once, when the enum is first initialized, so it keeps the locale in effect at that moment.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.feature.Nameable;

enum ConversionMode implements Nameable {
    CNVRT_1G_BRIDGE(Bundle.ConversionMode_1gbridge()), CNVRT_BRIDGE_1G(Bundle.ConversionMode_bridge1g()), CNVRT_GATEWAY_GRID(Bundle.
            ConversionMode_gateaygrid()), CNVRT_GRID_GATEWAY(Bundle.ConversionMode_gridgateay());

    private final String name;

    private ConversionMode(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

}
