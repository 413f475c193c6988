/*
 * Registers a fixed default duration for each extender-related update type in the map inherited
 * from UpdateDurationCalculator. The private Duration enum holds the pairs. init walks every
 * constant and adds a DurationData entry for each type that has none yet.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.firmware.UpdateDurationCalculator;

public class ExtenderUpdateDurationCalculator extends UpdateDurationCalculator {
    /**
     * Each constant pairs one distinct UpdType with its default duration, so a lookup by type
     * matches at most one constant.
     */
    private enum Duration {

        EXT_CPU(UpdType.EXT_EXT_CPU, 87000),
        EXT_CON(UpdType.EXT_EXT_CON, 87000),
        EXT_VCPU(UpdType.EXT_EXT_VCPU, 87000),
        EXT_VCON(UpdType.EXT_EXT_VCON, 87000),
        EXT_HVCPU(UpdType.EXT_EXT_HVCPU, 87000),
        EXT_HVCON(UpdType.EXT_EXT_HVCON, 87000),
        EXT_HCPU(UpdType.EXT_EXT_HCPU, 87000),
        EXT_HCON(UpdType.EXT_EXT_HCON, 87000),
        EXT_DLCPU(UpdType.EXT_EXT_DLCPU, 87000),
        EXT_DLCON(UpdType.EXT_EXT_DLCON, 87000),
        EXT_DPCPU(UpdType.EXT_EXT_DPCPU, 87000),
        EXT_DPCON(UpdType.EXT_EXT_DPCON, 87000),
        EXT_RCPU(UpdType.EXT_EXT_RCPU, 87000),
        EXT_RCON(UpdType.EXT_EXT_RCON, 87000),
        EXT_ICPU(UpdType.EXT_EXT_ICPU, 87000),
        EXT_ICON(UpdType.EXT_EXT_ICON, 87000),
        HID_CPU(UpdType.EXT_HID_CPU, 18000),
        HID_CON(UpdType.EXT_HID_CON, 28000),
        USB_EHS(UpdType.EXT_USB_EHS, 60000),
        USB_EFS(UpdType.EXT_USB_EFS, 60000),
        ANA_SER(UpdType.EXT_ANA_SER, 60000),
        DAD_INP(UpdType.EXT_DAD_INP, 60000),
        DAD_OUT(UpdType.EXT_DAD_OUT, 60000);
        private UpdType updType;
        private int duration;

        private Duration(final UpdType updType, final int duration) {
            this.updType = updType;
            this.duration = duration;
        }

        private UpdType getUpdType() {
            return updType;
        }

        private int getDuration() {
            return duration;
        }

        /**
         * Scans all constants in declaration order and compares types by identity, returning the
         * first match. For example, EXT_HID_CON yields 28000. A type with no matching constant
         * ends in IllegalArgumentException.
         */
        public static int getDuration(final UpdType updType) {
            for (final Duration duration : Duration.values()) {
                if (duration.getUpdType() == updType) {
                    return duration.getDuration();
                }
            }
            throw new IllegalArgumentException(String.format("UpdType(%s) out of Range", updType.getDisplayName()));
        }
    }

    public ExtenderUpdateDurationCalculator(final LookupModifiable lookupModifiable) {
        super(lookupModifiable);
    }

    /**
     * Adds only missing entries, so an UpdType that getValues() already holds keeps its existing
     * DurationData. Each type comes from Duration.values(), so the getDuration lookup here always
     * finds a match and does not throw.
     */
    @Override
    protected void init() {
        for (final Duration value : Duration.values()) {
            final UpdType updType = value.getUpdType();
            DurationData data = getValues().get(updType);
            if (data == null) {
                data = new DurationData(updType, Duration.getDuration(updType));
                getValues().put(updType, data);
            }
        }
    }
}
