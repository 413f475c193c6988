/*
 * Formats values for CSV export and parses CSV cells back. format writes true as "x" and false as
 * a null cell, writes a Keyboard as its fixed code and a VideoMode as its name with whitespace
 * removed, and passes anything else to DefaultCsvExportFormatter. The static getters use the same
 * two maps in the reverse direction, so a value exported by format reads back to the same constant
 * when it is in a map.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.formatter.DefaultCsvExportFormatter;
import de.welberen.draco.tera.datamodel.TeraConstants.Keyboard;
import de.welberen.draco.tera.datamodel.TeraConstants.VideoMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class TeraCsvFormatter extends DefaultCsvExportFormatter {
  /**
   * Keys are the texts written to and read from CSV. A Keyboard that is not among these seven
   * entries exports as null and cannot be read back.
   */
  private static final Map<String, Keyboard> KEYBOARD_MAPPING;
  private static final Map<String, VideoMode> VIDEO_MAPPING;

  static {
    KEYBOARD_MAPPING = new HashMap<>();
    KEYBOARD_MAPPING.put("DE_CH_150G", Keyboard.DE_CH_150G);
    KEYBOARD_MAPPING.put("DE_DE_129", Keyboard.DE_DE_129);
    KEYBOARD_MAPPING.put("EN_GB_168", Keyboard.EN_GB_168);
    KEYBOARD_MAPPING.put("EN_US_103P", Keyboard.EN_US_103P);
    KEYBOARD_MAPPING.put("FR_BE_120", Keyboard.FR_BE_120);
    KEYBOARD_MAPPING.put("FR_FR_189", Keyboard.FR_FR_189);
    KEYBOARD_MAPPING.put("EN_GB_166", Keyboard.EN_GB_166);

    // Built in the same static block, after the keyboard map.
    VIDEO_MAPPING = getVideoMapping();
  }

  private static Map<String, VideoMode> getVideoMapping() {
    final Map<String, VideoMode> videoMapping = new HashMap<>();
    for (VideoMode videoMode : VideoMode.values()) {
      // Whitespace is removed from the name, so a name "A B" gets the key "AB". If two names
      // collapse to the same key, the later video mode in values() order overwrites the earlier
      // one.
      videoMapping.put(videoMode.getName().replaceAll("\\s+", ""), videoMode);
    }
    return videoMapping;
  }

  @Override
  public String format(Object rawValue) {
    if (rawValue instanceof Boolean) {
      // Only Boolean.TRUE becomes "x"; false is passed on as null, and getBoolean reads that back
      // as false.
      return super.format(Boolean.TRUE.equals(rawValue) ? "x" : null);
    }
    
    if (rawValue instanceof Keyboard) {
      // A reverse search over the seven entries, because the map is keyed by the CSV text.
      for (final Map.Entry<String, Keyboard> entry : KEYBOARD_MAPPING.entrySet()) {
        if (entry.getValue().equals(rawValue)) {
          return super.format(entry.getKey());
        }
      }
      return super.format(null);
    }
    
    if (rawValue instanceof VideoMode) {
      // The same reverse search over every video mode; a mode shadowed by a duplicate key finds no
      // entry and formats as null.
      for (final Map.Entry<String, VideoMode> entry : VIDEO_MAPPING.entrySet()) {
        if (entry.getValue().equals(rawValue)) {
          return super.format(entry.getKey());
        }
      }
      return super.format(null);
    }
    
    return super.format(rawValue);
  }
  
  public static int getInteger(final String intString) throws IOException {
      try {
          // The input must be non-null and is trimmed first, so " 42 " gives 42. Text that is not
          // a number is rethrown as an IOException whose message contains the original text.
          return Integer.valueOf(intString.trim());
      } catch (NumberFormatException nfe) {
          throw new IOException(Bundle.TeraCsvFormatter_exception_not_integer(intString), nfe);
      }
  }

  public static boolean getBoolean(final String booleanString) throws IOException {
      // Case-insensitive "x" or exactly "1" after trimming gives true, and anything else,
      // including "true", gives false.
      return "x".equalsIgnoreCase(booleanString.trim()) || "1".equals(booleanString.trim());
  }

  public static Keyboard getKeyboard(final String keyboardString) throws IOException {
      // The key must match exactly, case and surrounding spaces included; an unknown text gives
      // null.
      return KEYBOARD_MAPPING.get(keyboardString);
  }

  public static VideoMode getVideoMode(final String videoString) throws IOException {
      // Expects the name with whitespace removed, as format writes it; an unknown text gives null.
      return VIDEO_MAPPING.get(videoString);
  }
}
