/*
 * Maps each upload type to a fixed expected upload duration and scales it for the target's
 * configuration. Callers use only the static getDuration(UpdType, int, boolean, boolean), which
 * looks up the base value in the private Duration table and then doubles it once for each of three
 * conditions. The result is therefore the base times 1, 2, 4 or 8. A type missing from the table
 * either throws, when the developerAccess system property is true, or falls back to MAX_VALUE with
 * a warning.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

/**
 * Holds no state; the private constructor prevents instances, so only the static getDuration is
 * used.
 */
public final class IOUploadDurationCalculator {

    private static final System.Logger LOG = System.getLogger(IOUploadDurationCalculator.class.getName());
    /**
     * Fallback base duration for an UpdType that has no table entry. It still goes through the
     * doublings in the outer getDuration, so it can grow to 4,800,000.
     */
    private static final int MAX_VALUE = 600000;

    /**
     * Lookup table pairing an UpdType with its base duration. Entries are searched in declaration
     * order and the first match wins, so if two constants named the same UpdType, only the earlier
     * one would ever be returned. A new type needs a constant here, or it takes the fallback path.
     */
    private enum Duration {
        BAL_INP(UpdType.EXT_BAL_INP, 25000),
        BAL_OUT(UpdType.EXT_BAL_OUT, 25000),
        CON_VGPU(UpdType.EXT_CON_VGPU, 33000),
        CON_VRGPU(UpdType.EXT_CON_VRGPU, 33000),
        ECT_CON(UpdType.EXT_ECT_CON, 42000),
        ECT_CPU(UpdType.EXT_ECT_CPU, 40000),
        ECT_DHCON(UpdType.EXT_ECT_DHCON, 135000),
        ECT_DHCPU(UpdType.EXT_ECT_DHCPU, 119000),
        ECT_DLCON(UpdType.EXT_ECT_DLCON, 128000),
        ECT_DLCPU(UpdType.EXT_ECT_DLCPU, 125000),
        ECT_DPCON(UpdType.EXT_ECT_DPCON, 118000),
        ECT_DPCPU(UpdType.EXT_ECT_DPCPU, 114000),
        ECT_HRCON(UpdType.EXT_ECT_HRCON, 44000),
        ECT_HRCPU(UpdType.EXT_ECT_HRCPU, 41000),
        ECT_HSCON(UpdType.EXT_ECT_HSCON, 128000),
        ECT_HSCPU(UpdType.EXT_ECT_HSCPU, 123000),
        ECT_HVCON(UpdType.EXT_ECT_HVCON, 41000),
        ECT_HVCPU(UpdType.EXT_ECT_HVCPU, 41000),
        ECT_IDCPU(UpdType.EXT_ECT_IDCPU, 117000),
        ECT_OPCON(UpdType.EXT_ECT_OPCON, 117000),
        ECT_UBCPU(UpdType.EXT_ECT_UBCPU, 120000),
        ECV_DHCON(UpdType.EXT_ECV_DHCON, 138000),
        ECV_DHCPU(UpdType.EXT_ECV_DHCPU, 121000),
        ECV_DPCON(UpdType.EXT_ECV_DPCON, 125000),
        ECV_DPCPU(UpdType.EXT_ECV_DPCPU, 119000),
        EXT_CON(UpdType.EXT_EXT_CON, 27000),
        EXT_CPU(UpdType.EXT_EXT_CPU, 25000),
        EXT_DHCON(UpdType.EXT_EXT_DHCON, 119000),
        EXT_DHCPU(UpdType.EXT_EXT_DHCPU, 109000),
        EXT_DDCON(UpdType.EXT_EXT_DDCON, 73000),
        EXT_DDCPU(UpdType.EXT_EXT_DDCPU, 46000),
        EXT_DLCON(UpdType.EXT_EXT_DLCON, 131000),
        EXT_DLCPU(UpdType.EXT_EXT_DLCPU, 124000),
        EXT_DNCON(UpdType.EXT_EXT_DNCON, 126000),
        EXT_DPCON(UpdType.EXT_EXT_DPCON, 118000),
        EXT_DPCPU(UpdType.EXT_EXT_DPCPU, 115000),
        EXT_HCON(UpdType.EXT_EXT_HCON, 26000),
        EXT_HCPU(UpdType.EXT_EXT_HCPU, 25000),
        EXT_HDCON(UpdType.EXT_EXT_HDCON, 25000),
        EXT_HDCPU(UpdType.EXT_EXT_HDCPU, 23000),
        EXT_HRCON(UpdType.EXT_EXT_HRCON, 47000),
        EXT_HRCPU(UpdType.EXT_EXT_HRCPU, 45000),
        EZT_HRCON(UpdType.EXT_EZT_HRCON, 42000),
        EZT_HRCPU(UpdType.EXT_EZT_HRCPU, 43000),
        EXT_HVCON(UpdType.EXT_EXT_HVCON, 27000),
        EXT_HVCPU(UpdType.EXT_EXT_HVCPU, 26000),
        EXT_I8CPU(UpdType.EXT_EXT_I8CPU, 47000),
        EXT_ICON(UpdType.EXT_EXT_ICON, 27000),
        EXT_ICPU(UpdType.EXT_EXT_ICPU, 48000),
        EXT_IPCON(UpdType.EXT_EXT_IPCON, 119000),
        EXT_IPCPU(UpdType.EXT_EXT_IPCPU, 42000),
        EXT_IRCPU(UpdType.EXT_EXT_IRCPU, 37000),
        EXT_RCON(UpdType.EXT_EXT_RCON, 27000),
        EXT_RCPU(UpdType.EXT_EXT_RCPU, 26000),
        EXT_SCON(UpdType.EXT_EXT_SCON, 377000),
        EXT_SCPU(UpdType.EXT_EXT_SCPU, 383000),
        EXT_VCON(UpdType.EXT_EXT_VCON, 26000),
        EXT_VCPU(UpdType.EXT_EXT_VCPU, 26000),
        EXV_DLCON(UpdType.EXT_EXV_DLCON, 125000),
        EXV_DLCPU(UpdType.EXT_EXV_DLCPU, 125000),
        EXV_DPCON(UpdType.EXT_EXV_DPCON, 119000),
        EXV_DPCPU(UpdType.EXT_EXV_DPCPU, 115000),
        EXT_DRCON(UpdType.EXT_EXT_DRCON, 25000),
        EXT_DRCPU(UpdType.EXT_EXT_DRCPU, 24000),
        EXV_I8CPU(UpdType.EXT_EXV_I8CPU, 47000),
        FCT_DHCON(UpdType.EXT_FCT_DHCON, 175000),
        FCT_DHCPU(UpdType.EXT_FCT_DHCPU, 154000),
        FCT_DLCON(UpdType.EXT_FCT_DLCON, 162000),
        FCT_DLCPU(UpdType.EXT_FCT_DLCPU, 157000),
        FCT_DPCON(UpdType.EXT_FCT_DPCON, 163000),
        FCT_DPCPU(UpdType.EXT_FCT_DPCPU, 156000),
        FCT_HRCPU(UpdType.EXT_FCT_HRCPU, 49000),
        FCT_HSCON(UpdType.EXT_FCT_HSCON, 117000),
        FCT_HSCPU(UpdType.EXT_FCT_HSCPU, 115000),
        FCT_ICPU(UpdType.EXT_FCT_ICPU, 53000),
        FCT_IPCON(UpdType.EXT_FCT_IPCON, 153000),
        FCT_SCON(UpdType.EXT_FCT_SCON, 377000),
        FCT_SCPU(UpdType.EXT_FCT_SCPU, 386000),
        FCV_DECPU(UpdType.EXT_FCV_DECPU, 271000),
        FCV_DHCON(UpdType.EXT_FCV_DHCON, 177000),
        FCV_DHCPU(UpdType.EXT_FCV_DHCPU, 153000),
        FCV_DLCON(UpdType.EXT_FCV_DLCON, 161000),
        FCV_DLCPU(UpdType.EXT_FCV_DLCPU, 105000),
        FCV_DPCON(UpdType.EXT_FCV_DPCON, 159000),
        FCV_DPCPU(UpdType.EXT_FCV_DPCPU, 154000),
        FXT_DLCON(UpdType.EXT_FXT_DLCON, 134000),
        FXT_DLCPU(UpdType.EXT_FXT_DLCPU, 120000),
        FXT_DPCON(UpdType.EXT_FXT_DPCON, 137000),
        FXT_DPCPU(UpdType.EXT_FXT_DPCPU, 122000),
        FZS_DECON(UpdType.EXT_FZS_DECON, 291000),
        FZS_DECPU(UpdType.EXT_FZS_DECPU, 301000),
        FZS_HRCON(UpdType.EXT_FZS_HRCON, 297000),
        FZS_HRCPU(UpdType.EXT_FZS_HRCPU, 284000),
        FZT_DLCON(UpdType.EXT_FZT_DLCON, 158000),
        FZT_DLCPU(UpdType.EXT_FZT_DLCPU, 147000),
        FZT_DPCON(UpdType.EXT_FZT_DPCON, 157000),
        FZT_DPCPU(UpdType.EXT_FZT_DPCPU, 146000),
        FZV_DECON(UpdType.EXT_FZV_DECON, 272000),
        FZV_DECPU(UpdType.EXT_FZV_DECPU, 268000),
        FZV_DLCON(UpdType.EXT_FZV_DLCON, 157000),
        FZV_DLCPU(UpdType.EXT_FZV_DLCPU, 145000),
        FZV_DPCON(UpdType.EXT_FZV_DPCON, 153000),
        FZV_DPCPU(UpdType.EXT_FZV_DPCPU, 149000),
        FZV_DXCON(UpdType.EXT_FZV_DXCON, 307000),
        FZV_DXCPU(UpdType.EXT_FZV_DXCPU, 309000),
        FZV_HPCON(UpdType.EXT_FZV_HPCON, 304000),
        FZV_HPCPU(UpdType.EXT_FZV_HPCPU, 297000),
        FZV_HRCON(UpdType.EXT_FZV_HRCON, 296000),
        FZV_HRCPU(UpdType.EXT_FZV_HRCPU, 287000),
        FZV_MECON(UpdType.EXT_FZV_MECON, 281000),
        FZV_MECPU(UpdType.EXT_FZV_MECPU, 266000),
        FZV_MXCON(UpdType.EXT_FZV_MXCON, 282000),
        FZV_MXCPU(UpdType.EXT_FZV_MXCPU, 265000),
        FZV_OECON(UpdType.EXT_FZV_OECON, 269000),
        NCT_DHCON(UpdType.EXT_NCT_DHCON, 176000),
        NCT_HSCON(UpdType.EXT_NCT_HSCON, 168000),
        HID_RCON(UpdType.EXT_HID_RCON, 15000),
        HID_RCPU(UpdType.EXT_HID_RCPU, 11000),
        HID_CON(UpdType.EXT_HID_CON, 7000),
        HID_CPU(UpdType.EXT_HID_CPU, 5000),
        MOD_GPIO(UpdType.EXT_MOD_GPIO, 2000),
        MOR_GPIO(UpdType.EXT_MOR_GPIO, 2000),
        USB_EHS(UpdType.EXT_USB_EHS, 56000),
        USB_EHS2(UpdType.EXT_USB_EHS2, 42000),
        USB_EHS3(UpdType.EXT_USB_EHS3, 26000),
        UXT_20CON(UpdType.EXT_UXT_20CON, 41000),
        UXT_20CPU(UpdType.EXT_UXT_20CPU, 46000)
        ;

        private final UpdType updType;
        private final int duration;

        private Duration(UpdType updType, int duration) {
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
         * Scans every constant linearly and compares the UpdType by reference; Duration.values()
         * builds a new array on each call. Example: EXT_EXT_CON matches EXT_CON and returns 27000.
         */
        public static int getDuration(UpdType updType) {
            for (Duration duration : Duration.values()) {
                if (duration.getUpdType() == updType) {
                    return duration.getDuration();
                }
            }
            // Boolean.getBoolean is true only when the system property developerAccess equals
            // "true", ignoring case. With that property set, an unmapped type throws instead of
            // quietly using the fallback.
            if (Boolean.getBoolean("developerAccess")) {
                throw new IllegalArgumentException(String.format("UpdType(%s) out of Range", updType.getDisplayName()));
            }
            // Without developerAccess, the unknown type is logged at WARNING and MAX_VALUE is
            // returned, so the caller gets a long duration rather than an exception.
            LOG.log(System.Logger.Level.WARNING, String.format("UpdType(%s) out of Range", updType.getDisplayName()));
            return MAX_VALUE;
        }
    }

    private IOUploadDurationCalculator() {
    }

    /**
     * Combines the table lookup with three independent doublings. Example: EXT_CON (27000), with
     * configVersion below Version.V0306, hasMATLIO true and is_576_MS false, gives 27000 × 2 × 2 =
     * 108000. The largest entry, 386000, reaches 3,088,000 with all three conditions set, well
     * inside int range.
     */
    public static Integer getDuration(final UpdType updType, final int configVersion, final boolean hasMATLIO, final boolean is_576_MS) {
        int duration = Duration.getDuration(updType);
        // Any configVersion strictly below Version.V0306 doubles the base; V0306 and higher leave
        // it unchanged.
        if (configVersion < Version.V0306) {
            duration *= 2;
        }
        if (hasMATLIO) {
            duration *= 2;
        }
        if (is_576_MS) {
            duration *= 2;
        }
        // The int is autoboxed to the Integer return type, so the result is never null.
        return duration;
    }
}
