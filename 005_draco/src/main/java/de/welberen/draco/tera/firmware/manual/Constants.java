/*
 * Shared string constants for firmware handling: module kinds, text file names and boot and app
 * entry names. The identification panel compares firmware entry names against these same literal
 * values.
 */
package de.welberen.draco.tera.firmware.manual;

public interface Constants {
    public static final String CON = "CON";
    public static final String CPU = "CPU";
    public static final String MSD = "MSD";
    /**
     * Single-letter values are name prefixes, which the identification panel tests with
     * startsWith.
     */
    public static final String EXT = "E";
    public static final String FXT = "F";
    public static final String JXT = "J";
    public static final String NXT = "N";
    public static final String UXT = "UXT";
    public static final String HID = "HID";
    public static final String CONFIG_TXT = "CONFIG.TXT";
    public static final String DEVICESTATUS_TXT = "DEVICESTATUS.TXT";
    public static final String BOOT  = "CONTROL-BOOT1";
    public static final String APP = "CONTROL-APP1";
    public static final String TECHREFRESH = "EQT";
}
