/*
 * Converts values for CSV export and parses CSV cells back for import. format turns Booleans into
 * an "x" mark or null, and keyboard and video-mode constants into their text keys, then hands the
 * result to the default formatter. The static get methods reverse this through the same two maps,
 * so exported text reads back as the same constant.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.formatter.DefaultCsvExportFormatter;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class TeraCsvFormatter extends DefaultCsvExportFormatter {

    /**
     * Keys are the exact CSV text, and no constant appears under two keys, so the reverse search
     * in format finds at most one key.
     */
    private static final Map<String, TeraConstants.Keyboard> KEYBOARD_MAPPING = new HashMap<>();
    private static final Map<String, TeraConstants.VideoMode> VIDEO_MAPPING = new HashMap<>();
    static {

        KEYBOARD_MAPPING.put("DE_CH_150G", TeraConstants.Keyboard.DE_CH_150G);
        KEYBOARD_MAPPING.put("DE_DE_129", TeraConstants.Keyboard.DE_DE_129);
        KEYBOARD_MAPPING.put("EN_GB_168", TeraConstants.Keyboard.EN_GB_168);
        KEYBOARD_MAPPING.put("EN_US_103P", TeraConstants.Keyboard.EN_US_103P);
        KEYBOARD_MAPPING.put("FR_BE_120", TeraConstants.Keyboard.FR_BE_120);
        KEYBOARD_MAPPING.put("FR_FR_189", TeraConstants.Keyboard.FR_FR_189);
        KEYBOARD_MAPPING.put("EN_GB_166", TeraConstants.Keyboard.EN_GB_166);

        VIDEO_MAPPING.put("Variable", TeraConstants.VideoMode.VAR);
        VIDEO_MAPPING.put("1024x768", TeraConstants.VideoMode.M1024x768);
        VIDEO_MAPPING.put("1280x1024", TeraConstants.VideoMode.M1280x1024);
        VIDEO_MAPPING.put("1600x1200", TeraConstants.VideoMode.M1600x1200);
        VIDEO_MAPPING.put("1920x1080", TeraConstants.VideoMode.M1920x1080);
        VIDEO_MAPPING.put("1920x1200", TeraConstants.VideoMode.M1920x1200);
    }

    @Override
    public String format(final Object rawValue) {
        if (rawValue instanceof Boolean) {
            // False is passed on as null, so only true values get the "x" that getBoolean reads
            // back as true.
            return super.format(Boolean.TRUE.equals(rawValue) ? "x" : null);
        }

        if (rawValue instanceof  TeraConstants.Keyboard) {

            // Linear reverse search; a constant with no entry falls through to format(null).
            for (Map.Entry<String, TeraConstants.Keyboard> entry : KEYBOARD_MAPPING.entrySet()) {
                if (entry.getValue().equals(rawValue)) {
                    return super.format(entry.getKey());
                }
            }

            return super.format(null);
        }

        if (rawValue instanceof  TeraConstants.VideoMode) {

            for (Map.Entry<String, TeraConstants.VideoMode> entry : VIDEO_MAPPING.entrySet()) {
                if (entry.getValue().equals(rawValue)) {
                    return super.format(entry.getKey());
                }
            }

            return super.format(null);
        }

        return super.format(rawValue);
    }

    public static int getInteger(String intString) throws IOException {
        try {
            // Surrounding spaces are dropped, so " 42 " yields 42, while "4x" raises an
            // IOException that carries the bad text.
            return Integer.valueOf(intString.trim());
        } catch (NumberFormatException nfe) {
            throw new IOException("\"" + intString + "\" is not an Integer", nfe);
        }
    }

    public static boolean getBoolean(String booleanString) throws IOException {
        // After trimming, "x" in either case or "1" is true, so " X " is true and "yes", "0" or an
        // empty cell are false.
        return "x".equalsIgnoreCase(booleanString.trim()) || "1".equals(booleanString.trim());
    }

    public static TeraConstants.Keyboard getKeyboard(String keyboardString) throws IOException {
        // Exact, case-sensitive lookup without trimming; unknown text such as "de_de_129" returns
        // null instead of throwing.
        return KEYBOARD_MAPPING.get(keyboardString);
    }

    public static TeraConstants.VideoMode getVideoMode(String videoString) throws IOException {
        return VIDEO_MAPPING.get(videoString);
    }
}
