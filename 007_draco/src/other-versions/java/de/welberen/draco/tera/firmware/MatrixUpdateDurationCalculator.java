/*
 * Fills the base calculator's value map with a fixed expected update duration for each matrix
 * firmware update type. The Duration enum pairs each FirmwareData.UpdType with one number, and its
 * static getDuration looks a type up by scanning the constants. init adds a DurationData for each
 * constant whose type is not yet in the map, so entries already present keep their values.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;

public class MatrixUpdateDurationCalculator extends UpdateDurationCalculator {

    /**
     * Each constant names a distinct UpdType, so a lookup by type has exactly one match; for
     * example CPU_DVI gives 45000 and IO8_LNK 760000.
     */
    public enum Duration {
        SNMP(FirmwareData.UpdType.SNMP, 80000),
        PWRC48(FirmwareData.UpdType.PWRC48, 7000),
        PWRC64(FirmwareData.UpdType.PWRC64, 7000),
        PWRC80(FirmwareData.UpdType.PWRC80, 7000),
        PWRE48(FirmwareData.UpdType.PWRE48, 7000),
        PWRE80(FirmwareData.UpdType.PWRE80, 7000),
        PWRE160(FirmwareData.UpdType.PWRE160, 7000),
        PWRE288(FirmwareData.UpdType.PWRE288, 7000),
        PWRE576(FirmwareData.UpdType.PWRE576, 7000),
        FANC48(FirmwareData.UpdType.FANC48, 7000),
        FANC64(FirmwareData.UpdType.FANC64, 7000),
        FANC80(FirmwareData.UpdType.FANC80, 7000),
        FANE48(FirmwareData.UpdType.FANE48, 7000),
        FANE80(FirmwareData.UpdType.FANE80, 7000),
        FANE160(FirmwareData.UpdType.FANE160, 7000),
        FANE288(FirmwareData.UpdType.FANE288, 7000),
        FANE576(FirmwareData.UpdType.FANE576, 7000),
        CPU(FirmwareData.UpdType.CPU, 300000),
        CPU_DVI(FirmwareData.UpdType.CPU_DVI, 45000),
        CPU_HID(FirmwareData.UpdType.CPU_HID, 40000),
        DSGN_CPU(FirmwareData.UpdType.DSGNCPU, 7000),
        DSGN_IO8(FirmwareData.UpdType.DSGNIO8, 26000),
        IO8(FirmwareData.UpdType.IO8, 360000),
        IO8_OSD(FirmwareData.UpdType.IO8_OSD, 400000),
        IO8_VOSD(FirmwareData.UpdType.IO8_VOSD, 400000),
        IO8_OSL(FirmwareData.UpdType.IO8_OSL, 680000),
        IO8_VOSL(FirmwareData.UpdType.IO8_VOSL, 680000),
        IO8_LNK(FirmwareData.UpdType.IO8_LNK, 760000);
        private final FirmwareData.UpdType updType;
        private final int duration;

        private Duration(final FirmwareData.UpdType updType, final int duration) {
            this.updType = updType;
            this.duration = duration;
        }

        private FirmwareData.UpdType getUpdType() {
            return updType;
        }

        private int getDuration() {
            return duration;
        }

        /**
         * Scans the constants in declaration order and returns the first match's number. A type
         * not listed throws IllegalArgumentException with its display name. A null type never
         * matches, and the message then fails with a NullPointerException.
         */
        public static int getDuration(final FirmwareData.UpdType updType) {
            for (Duration duration : Duration.values()) {
                if (duration.getUpdType() == updType) {
                    return duration.getDuration();
                }
            }
            throw new IllegalArgumentException(String.format("UpdType(%s) out of Range", updType.getDisplayName()));
        }
    }

    public MatrixUpdateDurationCalculator(final LookupModifiable lookupModifiable) {
        super(lookupModifiable);
    }

    /**
     * For every constant, the map gets an entry only if it has none for that type. The getDuration
     * call cannot throw here, because the type comes from an enum constant.
     */
    @Override
    protected void init() {
        for (Duration value : Duration.values()) {
            final FirmwareData.UpdType updType = value.getUpdType();
            DurationData data = getValues().get(updType);
            if (data == null) {
                data = new DurationData(updType, Duration.getDuration(updType));
                getValues().put(updType, data);
            }
        }
    }

}
