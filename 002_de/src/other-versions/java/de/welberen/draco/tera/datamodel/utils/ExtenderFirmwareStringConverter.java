/*
 * Rewrites firmware strings reported by older extenders into the current fixed-width form. convert
 * tests the string against known legacy markers in a fixed order and logs each rewrite at INFO. It
 * returns a constant replacement, null, or, for MSD firmware, a string rebuilt from parts parsed
 * by ModuleData. Strings that match no marker come back unchanged.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Converts old extender firmware strings to the current format.
 *
 */
public final class ExtenderFirmwareStringConverter {

    private static final System.Logger LOG = System.getLogger(ExtenderFirmwareStringConverter.class.getName());

    /**
     * Matched with contains rather than startsWith, and a hit maps the firmware to null instead of
     * a replacement.
     */
    private static final String USB20_OLD = "Sep 06 2010";

    private static final String ANASER_CPU_OLD = "MOD_A CPU SAX";
    /**
     * The CPU and CON variants of this module map to the same replacement string.
     */
    private static final String ANASER_CPU_NEW = "ANASER   SAX 1 B04.10 26.10.10";

    private static final String ANASER_CON_OLD = "MOD_A CON SAX";
    private static final String ANASER_CON_NEW = "ANASER   SAX 1 B04.10 26.10.10";

    private static final String DADINP_OLD1 = "MODA_CPU DAU";
    private static final String DADINP_OLD2 = "DADCPU   DAD";
    /**
     * Two legacy prefixes both lead to this one replacement; the same holds for DADOUT below.
     */
    private static final String DADINP_NEW = "DADINP   DAD 1 B01.00 04.10.10";

    private static final String DADOUT_OLD1 = "MODA_CON DAU";
    private static final String DADOUT_OLD2 = "DADCON   DAD";
    private static final String DADOUT_NEW = "DADOUT   DAD 1 B01.00 04.10.10";

    private static final String HIDCON_OLD = "MODB_CON HID";
    private static final String HIDCON_NEW = "HIDCON   HID 2 B01.00 16.12.10";

    /**
     * A second legacy prefix for this module, which maps to a different replacement from the
     * first.
     */
    private static final String HIDCON_OLD2 = "HID_CON";
    private static final String HIDCON_NEW2 = "HIDCON   HID 1 B01.00 19.07.11";

    private static final String HIDCPU_OLD = "MODB_CPU HID";
    private static final String HIDCPU_NEW = "HIDCPU   HID 1 B01.00 16.12.10";

    private static final String HIDCPU_OLD2 = "HID_CPU";
    private static final String HIDCPU_NEW2 = "HIDCPU   HID 1 B01.00 19.07.11";

    private static final String EXTCON_OLD = "EXT_CON";
    private static final String EXTCON_NEW = "EXTCON   EXT 1 B01.00 19.07.11";

    private static final String EXTCPU_OLD = "EXT_CPU";
    private static final String EXTCPU_NEW = "EXTCPU   EXT 1 B01.00 19.07.11";

    private static final String EXTMSD_OLD1 = "MSD_Boot";
    private static final String EXTMSD_OLD2 = "USBPIC";
    private static final String EXTMSD_NEW = "EXTMSD";

    /**
     * Two-digit-year pattern for the date in the rebuilt MSD string, giving text such as 28.01.13.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("dd.MM.yy");

    private ExtenderFirmwareStringConverter() {
        // private constructor
    }

    /**
     * Returns null for null, empty or whitespace-only input, and for the contains match below.
     * Otherwise the first matching branch decides, so a string that matches two markers takes the
     * earlier one.
     */
    public static String convert(String firmwareString) {
        // firmware ist optional, kann also null oder "" sein
        if (firmwareString != null && !firmwareString.trim().isEmpty()) {

            if (firmwareString.contains(USB20_OLD)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, "null"));
                return null;

            } else if (firmwareString.startsWith(ANASER_CPU_OLD)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, ANASER_CPU_NEW));
                return ANASER_CPU_NEW;

            } else if (firmwareString.startsWith(ANASER_CON_OLD)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, ANASER_CON_NEW));
                return ANASER_CON_NEW;

            } else if (firmwareString.startsWith(DADINP_OLD1)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, DADINP_NEW));
                return DADINP_NEW;

            } else if (firmwareString.startsWith(DADOUT_OLD1)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, DADOUT_NEW));
                return DADOUT_NEW;

            } else if (firmwareString.startsWith(DADINP_OLD2)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, DADINP_NEW));
                return DADINP_NEW;

            } else if (firmwareString.startsWith(DADOUT_OLD2)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, DADOUT_NEW));
                return DADOUT_NEW;

            } else if (firmwareString.startsWith(HIDCON_OLD)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, HIDCON_NEW));
                return HIDCON_NEW;

            } else if (firmwareString.startsWith(HIDCON_OLD2)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, HIDCON_NEW2));
                return HIDCON_NEW2;

            } else if (firmwareString.startsWith(HIDCPU_OLD)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, HIDCPU_NEW));
                return HIDCPU_NEW;

            } else if (firmwareString.startsWith(HIDCPU_OLD2)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, HIDCPU_NEW2));
                return HIDCPU_NEW2;

            } else if (firmwareString.startsWith(EXTCPU_OLD)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, EXTCPU_NEW));
                return EXTCPU_NEW;

            } else if (firmwareString.startsWith(EXTCON_OLD)) {
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, EXTCON_NEW));
                return EXTCON_NEW;

            } else if (firmwareString.startsWith(EXTMSD_OLD1) || firmwareString.startsWith(EXTMSD_OLD2)) {
                // The log line names only the short EXTMSD marker, while the returned value is the
                // full rebuilt string.
                LOG.log(System.Logger.Level.INFO, String.format("convert '%s' to '%s'", firmwareString, EXTMSD_NEW));
                final String name = ModuleData.getFirmwareName(firmwareString);
                final LocalDate date = ModuleData.getFirmwareDate(firmwareString);
                final String prefix = ModuleData.getFirmwareVersionPrefix(firmwareString);
                // The result is built in this order: EXTMSD, the parsed name in parentheses, the
                // fixed MSD 1 field, prefix and version joined with no separator, then the date in
                // dd.MM.yy.
                final String version = ModuleData.getFirmwareVersion(firmwareString);
                // EXTMSD(---55)   MSD 1 A00.01 28.01.13
                return String.format("%s(%s)   MSD 1 %s%s %s", EXTMSD_NEW, name, prefix, version, date.format(DF));

            } else {
                // Unrecognised firmware passes through untouched, including any surrounding
                // whitespace, because trim was used only for the emptiness test.
                return firmwareString;
            }
        }
        return null;
    }

}
