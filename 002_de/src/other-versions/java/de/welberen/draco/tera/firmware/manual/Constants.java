/*
 * Shared string tags for manual firmware updates: device type markers that are matched against
 * file names, and the name of the configuration file that is preserved across an update.
 */
package de.welberen.draco.tera.firmware.manual;

public interface Constants {
    public static final String CON = "CON";
    public static final String CPU = "CPU";
    public static final String MSD = "MSD";
    public static final String EXT = "E";
    public static final String FXT = "F";
    public static final String NXT = "N";
    public static final String UXT = "UXT";
    public static final String HID = "HID";
    public static final String CONFIG_TXT = "CONFIG.TXT";
}
