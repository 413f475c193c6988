/*
 * Maps firmware identification strings that start with known short markers to full-form strings.
 * convert tests the input against the markers in a fixed order, returns the replacement for the
 * first match and logs each conversion at INFO. One marker makes it return null, and null or
 * unmatched input is returned unchanged. Strings starting with MSD_Boot or USBPIC are not replaced
 * by a constant: they are rebuilt from the name, version and date that ModuleData extracts from
 * them.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ExtenderFirmwareStringConverter {

    private static final Logger LOG = Logger.getLogger(ExtenderFirmwareStringConverter.class.getName());

    /**
     * Matched with contains anywhere in the string, unlike the other markers, which must be
     * prefixes. A match converts to null.
     */
    private static final String USB20_OLD = "Sep 06 2010";

    private static final String ANASER_CPU_OLD = "MOD_A CPU SAX";
    private static final String ANASER_CON_OLD = "MOD_A CON SAX";
    /**
     * ANASER_CPU_NEW and ANASER_CON_NEW hold the same text, so both short CPU and CON forms lead
     * to one string.
     */
    private static final String ANASER_CPU_NEW = "ANASER   SAX 1 B04.10 26.10.10";
    private static final String ANASER_CON_NEW = "ANASER   SAX 1 B04.10 26.10.10";

    private static final String DADINP_OLD1 = "MODA_CPU DAU";
    private static final String DADINP_OLD2 = "DADCPU   DAD";
    private static final String DADOUT_OLD1 = "MODA_CON DAU";
    private static final String DADOUT_OLD2 = "DADCON   DAD";
    private static final String DADINP_NEW = "DADINP   DAD 1 B01.00 04.10.10";
    private static final String DADOUT_NEW = "DADOUT   DAD 1 B01.00 04.10.10";

    private static final String HIDCON_OLD  = "MODB_CON HID";
    private static final String HIDCON_NEW  = "HIDCON   HID 2 B01.00 16.12.10";
    private static final String HIDCON_OLD2 = "HID_CON";
    private static final String HIDCON_NEW2 = "HIDCON   HID 1 B01.00 19.07.11";
    private static final String HIDCPU_OLD  = "MODB_CPU HID";
    private static final String HIDCPU_NEW  = "HIDCPU   HID 1 B01.00 16.12.10";
    private static final String HIDCPU_OLD2 = "HID_CPU";
    private static final String HIDCPU_NEW2 = "HIDCPU   HID 1 B01.00 19.07.11";

    private static final String EXTCON_OLD  = "EXT_CON";
    private static final String EXTCON_NEW  = "EXTCON   EXT 1 B01.00 19.07.11";
    private static final String EXTCPU_OLD  = "EXT_CPU";
    private static final String EXTCPU_NEW  = "EXTCPU   EXT 1 B01.00 19.07.11";

    private static final String EXTMSD_OLD1 = "MSD_Boot";
    private static final String EXTMSD_OLD2 = "USBPIC";
    private static final String EXTMSD_NEW  = "EXTMSD";
    /**
     * Two-digit year: the date 2011-07-19 formats as 19.07.11.
     */
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("dd.MM.yy");

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ExtenderFirmwareStringConverter() {
    }


    public static String convert(final String version) {
        if (version != null) {
            // This check comes first, so a string containing this marker returns null even if it
            // also starts with another marker.
            if (version.contains(USB20_OLD)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, "null"));
                return null;
            } else if (version.startsWith(ANASER_CPU_OLD)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, ANASER_CPU_NEW));
                return ANASER_CPU_NEW;
            } else if (version.startsWith(ANASER_CON_OLD)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, ANASER_CON_NEW));
                return ANASER_CON_NEW;
            } else if (version.startsWith(DADINP_OLD1)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, DADINP_NEW));
                return DADINP_NEW;
            } else if (version.startsWith(DADOUT_OLD1)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, DADOUT_NEW));
                return DADOUT_NEW;
            } else if (version.startsWith(DADINP_OLD2)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, DADINP_NEW));
                return DADINP_NEW;
            } else if (version.startsWith(DADOUT_OLD2)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, DADOUT_NEW));
                return DADOUT_NEW;
            } else if (version.startsWith(HIDCON_OLD)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, HIDCON_NEW));
                return HIDCON_NEW;
            } else if (version.startsWith(HIDCON_OLD2)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, HIDCON_NEW2));
                return HIDCON_NEW2;
            } else if (version.startsWith(HIDCPU_OLD)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, HIDCPU_NEW));
                return HIDCPU_NEW;
            } else if (version.startsWith(HIDCPU_OLD2)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, HIDCPU_NEW2));
                return HIDCPU_NEW2;
            } else if (version.startsWith(EXTCPU_OLD)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, EXTCPU_NEW));
                return EXTCPU_NEW;
            } else if (version.startsWith(EXTCON_OLD)) {
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, EXTCON_NEW));
                return EXTCON_NEW;
            } else if (version.startsWith(EXTMSD_OLD1) || version.startsWith(EXTMSD_OLD2)) {
                // The log names only EXTMSD as the target, not the full string built below.
                LOG.log(Level.INFO, String.format("convert '%s' to '%s'", version, EXTMSD_NEW));
                String name = ModuleData.getFirmwareName(version);
                LocalDate d = ModuleData.getFirmwareDate(version);
                String v = ModuleData.getFirmwareVersionPrefix(version) + ModuleData.getFirmwareVersion(version);
                // Example: if ModuleData yields name X, version prefix B, version 01.00 and date
                // 2011-07-19, the result is "EXTMSD(X)   MSD 1 B01.00 19.07.11".
                return String.format("%s(%s)   MSD 1 %s %s", EXTMSD_NEW, name, v, d.format(df));
            }
        }
        // Reached for null input and for strings that match no marker.
        return version;
    }

}
