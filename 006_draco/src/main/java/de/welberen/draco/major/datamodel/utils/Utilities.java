package de.welberen.draco.major.datamodel.utils;

import de.welberen.draco.major.datamodel.MajorConstants.FileVersion;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bit helpers and conversions for the data the major switch sends.
 */
public final class Utilities {

    /**
     * Creation dates (dd.MM.yy) of the switch software from which on it uses the given
     * configuration file version, newest first.
     */
    private static final String[] FILE_VERSION_DATES = {"01.01.09", "01.01.08", "01.01.07", "01.01.06", "01.01.05"};
    private static final FileVersion[] FILE_VERSIONS = {
        FileVersion.SYS_37, FileVersion.SYS_36, FileVersion.SYS_35, FileVersion.SYS_34, FileVersion.SYS_33};

    private Utilities() {
    }

    /**
     * Tells whether bit idx is set in value; idx 3 tests mask 8.
     */
    public static boolean getCountBit(final int idx, final int value) {
        return 0 != (value & (1 << idx));
    }

    /**
     * Returns value with the bits of mask set (set true) or cleared (set false).
     */
    public static int setBit(final int value, final int mask, final boolean set) {
        return set ? value | mask : value & ~mask;
    }

    /**
     * Turns the payload of a telegram into text; a 0 byte ends the text.
     */
    public static String getString(final byte[] data) {
        if (null == data) {
            return "";
        }
        int length = 0;
        while (length < data.length && 0 != data[length]) {
            length++;
        }
        return new String(data, 0, length, StandardCharsets.ISO_8859_1);
    }

    /**
     * Maps the creation date of the switch software (dd.MM.yy) to the configuration file version
     * it uses. Dates before the first listed one give SYS_31, text that is no date gives UNKNOWN.
     */
    public static FileVersion getFileVersion(final String date) {
        final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
        format.setLenient(false);
        try {
            final Date created = format.parse(date.trim());
            for (int idx = 0; idx < FILE_VERSION_DATES.length; idx++) {
                if (!created.before(format.parse(FILE_VERSION_DATES[idx]))) {
                    return FILE_VERSIONS[idx];
                }
            }
            return FileVersion.SYS_31;
        } catch (final ParseException pe) {
            return FileVersion.UNKNOWN;
        }
    }
}
