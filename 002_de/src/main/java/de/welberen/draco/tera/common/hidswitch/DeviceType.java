/*
 * Enumerates the switch device variants, each with a numeric id and a localized display name.
 */
package de.welberen.draco.tera.common.hidswitch;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

public enum DeviceType implements Nameable, IDable {

    /**
     * Each display name is fetched through Bundle once, when the enum class is initialized, so
     * later locale changes do not alter it. UNKNOWN uses -1 and the real variants run from 0 to 4
     * in declaration order.
     */
    UNKNOWN(-1, Bundle.DeviceType_type_unknown()),
    USWITCH10_4(0, Bundle.DeviceType_type_uswitch10_4()),
    USWITCH10_8(1, Bundle.DeviceType_type_uswitch10_8()),
    USWITCH20_4(2, Bundle.DeviceType_type_uswitch20_4()),
    USWITCH20_4_MODGPIO(3, Bundle.DeviceType_type_uswitch20_4_modgpio()),
    USWITCH20_4_MORGPIO(4, Bundle.DeviceType_type_uswitch20_4_morgpio());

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
