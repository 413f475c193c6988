/*
 * Name fragments for recognizing firmware file kinds, and the name of the drive's configuration
 * file.
 */
package de.welberen.draco.tera.firmware.manual;

public interface Constants {
    
    final static String MSD = "MSD";
    final static String EXT = "E";
    final static String UXT = "UXT";
    final static String HID = "HID";
    
    final static String CONFIG_TXT = "CONFIG.TXT";
}
