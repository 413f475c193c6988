/*
 * Enumerates two device types with ids 0 and 1. Each localized name is read once, when the enum
 * class initializes, so it keeps the locale active at that moment.
 */
package de.welberen.draco.tera.common.hidswitch;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

public enum DeviceType implements Nameable, IDable {

    USWITCH4(0, Bundle.DeviceType_type_uswitch4()),
    USWITCH8(1, Bundle.DeviceType_type_uswitch8());
    private final int id;
    private final String nameable;

    private DeviceType(int id, String nameable) {
        this.id = id;
        this.nameable = nameable;
    }

    @Override
    public String getName() {
        return nameable;
    }

    @Override
    public int getId() {
        return id;
    }
}
