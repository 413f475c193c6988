/*
 * Estimates how many milliseconds a firmware update takes for a given UpdType. The public
 * getDuration hands the work to a private enum that pairs UpdTypes with base durations. It scans
 * the enum for a match and divides the base duration by 4 for a fast update, or by 1 otherwise.
 * For an UpdType with no entry, it throws when the developerAccess system property is true, and
 * otherwise logs a warning and returns MAX_VALUE. A separate unmodifiable map gives callers, per
 * extender name, the date from which fast update is supported.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Declared final with a private constructor, so it is never instantiated and serves only through
 * its static members.
 */
public final class IOUpdateDurationCalculator {
    private static final System.Logger LOG = System.getLogger(IOUpdateDurationCalculator.class.getName());

    /**
     * Max value in ms for UpdType-range
     */
    public static final int MAX_VALUE = 1000000;
    /**
     * Default value for update-factor
     */
    public static final int FAST_UPDATE_FACTOR_DEFAULT_VALUE = 4;
    /**
     * No fast-update value for update-factor
     */
    private static final int FAST_UPDATE_NOT_SUPPORTED_VALUE = 1;

    /**
     * Date from which MATLVOSC supports fast update
     */
    public static final LocalDate FAST_UPDATE_MATRIX_MATLVOSC_SUPPORT = LocalDate.of(2020, 7, 7);
    /**
     * Keys are extender names and values are the dates from which fast update is supported; the
     * static block below fills and wraps it once at class initialisation.
     */
    public static final Map<String, LocalDate> EXT_FAST_UPDATE_SUPPORTDATE_MAP;

    static {
        // A plain HashMap is fine here because entries are only looked up by key, never iterated
        // in a set order.
        final Map<String, LocalDate> extFastUpdateSupportedMap = new HashMap<>();
        extFastUpdateSupportedMap.put("MATXCPU", LocalDate.of(2020, 4, 22));
        extFastUpdateSupportedMap.put("MATLCPU", LocalDate.of(2020, 4, 22));
        extFastUpdateSupportedMap.put("MATXIO8", LocalDate.of(2020, 4, 22));
        extFastUpdateSupportedMap.put("MATLIO8", LocalDate.of(2020, 4, 22));
        extFastUpdateSupportedMap.put("MATXVOSD", LocalDate.of(2020, 2, 17));
        extFastUpdateSupportedMap.put("MATLVOSD", LocalDate.of(2020, 2, 17));
        extFastUpdateSupportedMap.put("MATLVOSC", FAST_UPDATE_MATRIX_MATLVOSC_SUPPORT);
        extFastUpdateSupportedMap.put("FCVDECPU", LocalDate.of(2020, 2, 17));
        extFastUpdateSupportedMap.put("FZVDECPU", LocalDate.of(2020, 2, 17));
        extFastUpdateSupportedMap.put("FZVDECON", LocalDate.of(2020, 2, 16));
        extFastUpdateSupportedMap.put("FZVDXCPU", LocalDate.of(2020, 1, 16));
        extFastUpdateSupportedMap.put("FZVDXCON", LocalDate.of(2020, 1, 16));
        extFastUpdateSupportedMap.put("FZVHRCPU", LocalDate.of(2019, 12, 16));
        extFastUpdateSupportedMap.put("FZVHRCON", LocalDate.of(2019, 12, 16));
        extFastUpdateSupportedMap.put("FZVHPCPU", LocalDate.of(2021, 7, 8));
        extFastUpdateSupportedMap.put("FZVHPCON", LocalDate.of(2021, 7, 8));
        extFastUpdateSupportedMap.put("FZVMECPU", LocalDate.of(2019, 3, 9));
        extFastUpdateSupportedMap.put("FZVMECON", LocalDate.of(2020, 3, 9));

        // Publishing only the unmodifiable view means callers cannot change the table; a put on it
        // throws UnsupportedOperationException.
        EXT_FAST_UPDATE_SUPPORTDATE_MAP = Collections.unmodifiableMap(extFastUpdateSupportedMap);
    }

    /**
     * Ranges for UpdTypes
     */
    private enum Duration {
        /**
         * Each constant maps one UpdType to its base update time in ms. A UpdType left out of this
         * list takes the fallback path in getDuration. Because values() returns constants in
         * declaration order, the first declared entry would win if a UpdType were listed twice.
         */
        BAL_INP(UpdType.EXT_BAL_INP, 60000),
        BAL_OUT(UpdType.EXT_BAL_OUT, 60000),
        CON_VGPU(UpdType.EXT_CON_VGPU, 144000),
        CON_VRGPU(UpdType.EXT_CON_VRGPU, 66000),
        ECT_CON(UpdType.EXT_ECT_CON, 80000),
        ECT_CPU(UpdType.EXT_ECT_CPU, 74000),
        ECT_DHCON(UpdType.EXT_ECT_DHCON, 370000),
        ECT_DHCPU(UpdType.EXT_ECT_DHCPU, 340000),
        ECT_DLCON(UpdType.EXT_ECT_DLCON, 360000),
        ECT_DLCPU(UpdType.EXT_ECT_DLCPU, 330000),
        ECT_DPCON(UpdType.EXT_ECT_DPCON, 270000),
        ECT_DPCPU(UpdType.EXT_ECT_DPCPU, 470000),
        ECT_HRCON(UpdType.EXT_ECT_HRCON, 100000),
        ECT_HRCPU(UpdType.EXT_ECT_HRCPU, 100000),
        ECT_HSCON(UpdType.EXT_ECT_HSCON, 336000),
        ECT_HSCPU(UpdType.EXT_ECT_HSCPU, 309000),
        ECT_HVCON(UpdType.EXT_ECT_HVCON, 103000),
        ECT_HVCPU(UpdType.EXT_ECT_HVCPU, 98000),
        ECT_IDCPU(UpdType.EXT_ECT_IDCPU, 360000),
        ECT_OPCON(UpdType.EXT_ECT_OPCON, 390000),
        ECT_UBCPU(UpdType.EXT_ECT_UBCPU, 330000),
        ECV_DHCON(UpdType.EXT_ECV_DHCON, 370000),
        ECV_DHCPU(UpdType.EXT_ECV_DHCPU, 330000),
        ECV_DPCON(UpdType.EXT_ECV_DPCON, 320000),
        ECV_DPCPU(UpdType.EXT_ECV_DPCPU, 310000),
        EXT_CON(UpdType.EXT_EXT_CON, 66000),
        EXT_CPU(UpdType.EXT_EXT_CPU, 63000),
        EXT_DHCON(UpdType.EXT_EXT_DHCON, 366000),
        EXT_DHCPU(UpdType.EXT_EXT_DHCPU, 332000),
        EXT_DDCON(UpdType.EXT_EXT_DDCON, 116000),
        EXT_DDCPU(UpdType.EXT_EXT_DDCPU, 110000),
        EXT_DLCON(UpdType.EXT_EXT_DLCON, 340000),
        EXT_DLCPU(UpdType.EXT_EXT_DLCPU, 320000),
        EXT_DNCON(UpdType.EXT_EXT_DNCON, 350000),
        EXT_DPCON(UpdType.EXT_EXT_DPCON, 310000),
        EXT_DPCPU(UpdType.EXT_EXT_DPCPU, 290000),
        EXT_DRCON(UpdType.EXT_EXT_DRCON, 49000),
        EXT_DRCPU(UpdType.EXT_EXT_DRCPU, 46000),
        EXT_HCON(UpdType.EXT_EXT_HCON, 70000),
        EXT_HCPU(UpdType.EXT_EXT_HCPU, 70000),
        EXT_HDCON(UpdType.EXT_EXT_HDCON, 67000),
        EXT_HDCPU(UpdType.EXT_EXT_HDCPU, 62000),
        EXT_HRCON(UpdType.EXT_EXT_HRCON, 120000),
        EXT_HRCPU(UpdType.EXT_EXT_HRCPU, 120000),
        EZT_HRCON(UpdType.EXT_EZT_HRCON, 120000),
        EZT_HRCPU(UpdType.EXT_EZT_HRCPU, 120000),
        EXT_HVCON(UpdType.EXT_EXT_HVCON, 70000),
        EXT_HVCPU(UpdType.EXT_EXT_HVCPU, 70000),
        EXT_I8CPU(UpdType.EXT_EXT_I8CPU, 90000),
        EXT_ICON(UpdType.EXT_EXT_ICON, 100000),
        EXT_ICPU(UpdType.EXT_EXT_ICPU, 120000),
        EXT_IPCON(UpdType.EXT_EXT_IPCON, 300000),
        EXT_IPCPU(UpdType.EXT_EXT_IPCPU, 100000),
        EXT_IRCPU(UpdType.EXT_EXT_IRCPU, 50000),
        EXT_RCON(UpdType.EXT_EXT_RCON, 70000),
        EXT_RCPU(UpdType.EXT_EXT_RCPU, 70000),
        EXT_SCON(UpdType.EXT_EXT_SCON, 960000),
        EXT_SCPU(UpdType.EXT_EXT_SCPU, 900000),
        EXT_VCON(UpdType.EXT_EXT_VCON, 70000),
        EXT_VCPU(UpdType.EXT_EXT_VCPU, 70000),
        EXV_DLCON(UpdType.EXT_EXV_DLCON, 340000),
        EXV_DLCPU(UpdType.EXT_EXV_DLCPU, 320000),
        EXV_DPCON(UpdType.EXT_EXV_DPCON, 340000),
        EXV_DPCPU(UpdType.EXT_EXV_DPCPU, 320000),
        EXV_I8CPU(UpdType.EXT_EXV_I8CPU, 91000),
        FCT_DHCON(UpdType.EXT_FCT_DHCON, 460000),
        FCT_DHCPU(UpdType.EXT_FCT_DHCPU, 410000),
        FCT_DLCON(UpdType.EXT_FCT_DLCON, 430000),
        FCT_DLCPU(UpdType.EXT_FCT_DLCPU, 410000),
        FCT_DPCON(UpdType.EXT_FCT_DPCON, 430000),
        FCT_DPCPU(UpdType.EXT_FCT_DPCPU, 410000),
        FCT_HRCPU(UpdType.EXT_FCT_HRCPU, 80000),
        FCT_HSCON(UpdType.EXT_FCT_HSCON, 444000),
        FCT_HSCPU(UpdType.EXT_FCT_HSCPU, 307000),
        FCT_ICPU(UpdType.EXT_FCT_ICPU, 110000),
        FCT_IPCON(UpdType.EXT_FCT_IPCON, 410000),
        FCT_SCON(UpdType.EXT_FCT_SCON, 960000),
        FCT_SCPU(UpdType.EXT_FCT_SCPU, 900000),
        FCV_DECPU(UpdType.EXT_FCV_DECPU, 690000),
        FCV_DHCON(UpdType.EXT_FCV_DHCON, 450000),
        FCV_DHCPU(UpdType.EXT_FCV_DHCPU, 400000),
        FCV_DLCON(UpdType.EXT_FCV_DLCON, 330000),
        FCV_DLCPU(UpdType.EXT_FCV_DLCPU, 320000),
        FCV_DPCON(UpdType.EXT_FCV_DPCON, 320000),
        FCV_DPCPU(UpdType.EXT_FCV_DPCPU, 310000),
        FXT_DLCON(UpdType.EXT_FXT_DLCON, 330000),
        FXT_DLCPU(UpdType.EXT_FXT_DLCPU, 310000),
        FXT_DPCON(UpdType.EXT_FXT_DPCON, 330000),
        FXT_DPCPU(UpdType.EXT_FXT_DPCPU, 310000),
        FZS_DECON(UpdType.EXT_FZS_DECON, 850000),
        FZS_DECPU(UpdType.EXT_FZS_DECPU, 850000),
        FZS_HRCON(UpdType.EXT_FZS_HRCON, 750000),
        FZS_HRCPU(UpdType.EXT_FZS_HRCPU, 750000),
        FZT_DLCON(UpdType.EXT_FZT_DLCON, 420000),
        FZT_DLCPU(UpdType.EXT_FZT_DLCPU, 400000),
        FZT_DPCON(UpdType.EXT_FZT_DPCON, 540000),
        FZT_DPCPU(UpdType.EXT_FZT_DPCPU, 470000),
        FZV_DECON(UpdType.EXT_FZV_DECON, 700000),
        FZV_DECPU(UpdType.EXT_FZV_DECPU, 690000),
        FZV_DLCON(UpdType.EXT_FZV_DLCON, 480000),
        FZV_DLCPU(UpdType.EXT_FZV_DLCPU, 650000),
        FZV_DPCON(UpdType.EXT_FZV_DPCON, 510000),
        FZV_DPCPU(UpdType.EXT_FZV_DPCPU, 450000),
        FZV_DXCON(UpdType.EXT_FZV_DXCON, 740000),
        FZV_DXCPU(UpdType.EXT_FZV_DXCPU, 780000),
        FZV_HPCON(UpdType.EXT_FZV_HPCON, 785000),
        FZV_HPCPU(UpdType.EXT_FZV_HPCPU, 770000),
        FZV_HRCON(UpdType.EXT_FZV_HRCON, 760000),
        FZV_HRCPU(UpdType.EXT_FZV_HRCPU, 750000),
        FZV_MECON(UpdType.EXT_FZV_MECON, 710000),
        FZV_MECPU(UpdType.EXT_FZV_MECPU, 700000),
        FZV_MXCON(UpdType.EXT_FZV_MXCON, 120000),
        FZV_MXCPU(UpdType.EXT_FZV_MXCPU, 110000),
        FZV_OECON(UpdType.EXT_FZV_OECON, 720000),
        NCT_DHCON(UpdType.EXT_NCT_DHCON, 269000),
        NCT_HSCON(UpdType.EXT_NCT_HSCON, 500000),
        HID_RCON(UpdType.EXT_HID_RCON, 63000),
        HID_RCPU(UpdType.EXT_HID_RCPU, 39000),
        HID_CON(UpdType.EXT_HID_CON, 17000),
        HID_CPU(UpdType.EXT_HID_CPU, 10000),
        MOD_GPIO(UpdType.EXT_MOD_GPIO, 5000),
        MOR_GPIO(UpdType.EXT_MOR_GPIO, 3000),
        USB_EHS(UpdType.EXT_USB_EHS, 120000),
        USB_EHS2(UpdType.EXT_USB_EHS2,  79000),
        USB_EHS3(UpdType.EXT_USB_EHS3, 75000),
        UXT_20CON(UpdType.EXT_UXT_20CON, 90000),
        UXT_20CPU(UpdType.EXT_UXT_20CPU, 90000);

        /**
         * The UpdType key that getDuration matches against during its scan.
         */
        private final UpdType updType;
        /**
         * Base duration in milliseconds, before any fast-update divisor is applied.
         */
        private final int duration;

        Duration(final UpdType updType, final int duration) {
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
         * Walks every constant and compares its UpdType by reference with ==, so the cost grows
         * with the table size. If updType is null, nothing matches, and the call to getDisplayName
         * in either fallback branch then throws a NullPointerException.
         */
        public static int getDuration(final UpdType updType, final boolean isFastUpdate) {
            for (final Duration duration : Duration.values()) {
                if (duration.getUpdType() == updType) {
                    // The divisor is picked only after a match is found, so the fallback value
                    // below is never divided.
                    final int factor = isFastUpdate ? FAST_UPDATE_FACTOR_DEFAULT_VALUE : FAST_UPDATE_NOT_SUPPORTED_VALUE;
                    // Uses integer division, so any remainder is dropped; e.g. MOR_GPIO gives 3000
                    // / 4 = 750 ms for a fast update and 3000 ms otherwise.
                    return duration.getDuration() / factor;
                }
            }

            // developer
            if (Boolean.getBoolean("developerAccess")) {
                throw new IllegalArgumentException(String.format("UpdType(%s) out of Range", updType.getDisplayName()));
            }
            // customer
            LOG.log(System.Logger.Level.WARNING, String.format("UpdType(%s) out of Range", updType.getDisplayName()));
            return MAX_VALUE;
        }
    }

    /**
     * Private so that no instances can be created.
     */
    private IOUpdateDurationCalculator() {
    }

    /**
     * @param updType UpdType
     * @param isFastUpdate is the UpdType affected by Fast-update?
     * @return The duration in ms
     */
    public static Integer getDuration(final UpdType updType, final boolean isFastUpdate) {
        return Duration.getDuration(updType, isFastUpdate);
    }
}
