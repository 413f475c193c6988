/*
 * Gives typed static accessors for this package's localized display texts. Each accessor calls
 * NbBundle.getMessage with this class and a fixed key, so the text comes from the Bundle
 * properties resource of this package for the current locale. The accessors are package-private,
 * so only classes in this package can reach them. The texts cover colors, display modes, EDID
 * choices, fast keys and hot keys, keyboard layouts, a file-conflict dialog, no-signal colors,
 * time zones and video modes.
 */
package de.welberen.draco.multiviewer.datamodel;

import org.openide.util.NbBundle;

/**
 * Every call passes the class literal Bundle.class, which tells NbBundle which package to search.
 * Moving this class to another package would therefore change which properties resource supplies
 * the texts.
 */
class Bundle {
    /**
     * @return The text f&uuml;r Farbe
     */
    static String BasicColor_black() {
        // In most groups the key is the method name with its first underscore turned into a dot;
        // for example, BasicColor_black reads the key BasicColor.black. NbBundle throws
        // MissingResourceException when a key is absent from the resource rather than returning
        // null.
        return NbBundle.getMessage(Bundle.class, "BasicColor.black");
    }
    /**
     * @return The text f&uuml;r Farbe
     */
    static String BasicColor_green() {
        return NbBundle.getMessage(Bundle.class, "BasicColor.green");
    }
    /**
     * @return The text f&uuml;r Farbe
     */
    static String BasicColor_lightblue() {
        return NbBundle.getMessage(Bundle.class, "BasicColor.lightblue");
    }
    /**
     * @return The text f&uuml;r Farbe
     */
    static String BasicColor_orange() {
        return NbBundle.getMessage(Bundle.class, "BasicColor.orange");
    }
    /**
     * @return The text f&uuml;r Farbe
     */
    static String BasicColor_red() {
        return NbBundle.getMessage(Bundle.class, "BasicColor.red");
    }
    /**
     * @return The text f&uuml;r Farbe
     */
    static String BasicColor_white() {
        return NbBundle.getMessage(Bundle.class, "BasicColor.white");
    }
    /**
     * @return The text f&uuml;r Farbe
     */
    static String BasicColor_yellow() {
        // This class holds no fields and caches nothing, so each call performs the lookup again
        // through NbBundle.
        return NbBundle.getMessage(Bundle.class, "BasicColor.yellow");
    }
    /**
     * Display-mode texts follow the same key rule. FREE and its numbered forms FREE1 to FREE4 are
     * separate keys, so each one needs its own entry in the properties resource.
     */
    static String DisplayMode_FREE() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.FREE");
    }
    static String DisplayMode_FREE1() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.FREE1");
    }
    static String DisplayMode_FREE2() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.FREE2");
    }
    static String DisplayMode_FREE3() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.FREE3");
    }
    static String DisplayMode_FREE4() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.FREE4");
    }
    static String DisplayMode_FULLSCREEN() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.FULLSCREEN");
    }
    static String DisplayMode_PIP() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.PIP");
    }
    static String DisplayMode_PREVIEW() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.PREVIEW");
    }
    static String DisplayMode_QUADSPLIT() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.QUADSPLIT");
    }
    static String DisplayMode_TWOPLUSTWO() {
        return NbBundle.getMessage(Bundle.class, "DisplayMode.TWOPLUSTWO");
    }
    /**
     * The part after the dot may begin with a digit, as in Edid.1080P, which properties keys
     * allow. The method name is still a valid Java identifier because it starts with the Edid_
     * prefix.
     */
    static String Edid_1080P() {
        return NbBundle.getMessage(Bundle.class, "Edid.1080P");
    }
    static String Edid_1440P() {
        return NbBundle.getMessage(Bundle.class, "Edid.1440P");
    }
    static String Edid_4K30() {
        return NbBundle.getMessage(Bundle.class, "Edid.4K30");
    }
    static String Edid_4K60() {
        return NbBundle.getMessage(Bundle.class, "Edid.4K60");
    }
    static String Edid_MONITOR() {
        return NbBundle.getMessage(Bundle.class, "Edid.MONITOR");
    }
    /**
     * Fast-key texts are keyed by the two-character suffix exactly as written; for example,
     * FastKey_3A reads FastKey.3A. Properties keys are case-sensitive, so an entry written as
     * FastKey.3a in the resource would not match.
     */
    static String FastKey_2B() {
        return NbBundle.getMessage(Bundle.class, "FastKey.2B");
    }
    static String FastKey_2C() {
        return NbBundle.getMessage(Bundle.class, "FastKey.2C");
    }
    static String FastKey_39() {
        return NbBundle.getMessage(Bundle.class, "FastKey.39");
    }
    static String FastKey_3A() {
        return NbBundle.getMessage(Bundle.class, "FastKey.3A");
    }
    static String FastKey_3B() {
        return NbBundle.getMessage(Bundle.class, "FastKey.3B");
    }
    static String FastKey_3C() {
        return NbBundle.getMessage(Bundle.class, "FastKey.3C");
    }
    static String FastKey_3D() {
        return NbBundle.getMessage(Bundle.class, "FastKey.3D");
    }
    static String FastKey_3E() {
        return NbBundle.getMessage(Bundle.class, "FastKey.3E");
    }
    static String FastKey_3F() {
        return NbBundle.getMessage(Bundle.class, "FastKey.3F");
    }
    static String FastKey_40() {
        return NbBundle.getMessage(Bundle.class, "FastKey.40");
    }
    static String FastKey_41() {
        return NbBundle.getMessage(Bundle.class, "FastKey.41");
    }
    static String FastKey_42() {
        return NbBundle.getMessage(Bundle.class, "FastKey.42");
    }
    static String FastKey_43() {
        return NbBundle.getMessage(Bundle.class, "FastKey.43");
    }
    static String FastKey_44() {
        return NbBundle.getMessage(Bundle.class, "FastKey.44");
    }
    static String FastKey_45() {
        return NbBundle.getMessage(Bundle.class, "FastKey.45");
    }
    static String FastKey_46() {
        return NbBundle.getMessage(Bundle.class, "FastKey.46");
    }
    static String FastKey_47() {
        return NbBundle.getMessage(Bundle.class, "FastKey.47");
    }
    static String FastKey_48() {
        return NbBundle.getMessage(Bundle.class, "FastKey.48");
    }
    static String FastKey_49() {
        return NbBundle.getMessage(Bundle.class, "FastKey.49");
    }
    static String FastKey_4A() {
        return NbBundle.getMessage(Bundle.class, "FastKey.4A");
    }
    static String FastKey_4B() {
        return NbBundle.getMessage(Bundle.class, "FastKey.4B");
    }
    static String FastKey_4D() {
        return NbBundle.getMessage(Bundle.class, "FastKey.4D");
    }
    static String FastKey_4E() {
        return NbBundle.getMessage(Bundle.class, "FastKey.4E");
    }
    static String FastKey_4F() {
        return NbBundle.getMessage(Bundle.class, "FastKey.4F");
    }
    static String FastKey_50() {
        return NbBundle.getMessage(Bundle.class, "FastKey.50");
    }
    static String FastKey_51() {
        return NbBundle.getMessage(Bundle.class, "FastKey.51");
    }
    static String FastKey_52() {
        return NbBundle.getMessage(Bundle.class, "FastKey.52");
    }
    /**
     * FastKey.Default and FastKey.Off are plain keys in the same group, looked up in the same way
     * as the two-character keys.
     */
    static String FastKey_Default() {
        return NbBundle.getMessage(Bundle.class, "FastKey.Default");
    }
    /**
     * The argument goes to NbBundle.getMessage, which formats the text with
     * java.text.MessageFormat, so the resource value can place it with {0}. For example, a value
     * of "Key {0} not supported" with the argument 5 yields "Key 5 not supported". Because of this
     * formatting, a single quote in that value must be written as two.
     */
    static String FastKey_NotSupported(Object key_scan_code) {
        return NbBundle.getMessage(Bundle.class, "FastKey.NotSupported", key_scan_code);
    }
    static String FastKey_Off() {
        return NbBundle.getMessage(Bundle.class, "FastKey.Off");
    }
    /**
     * Hot-key texts use the same fixed-key rule. HotKey.Default and HotKey.Off are different keys
     * from FastKey.Default and FastKey.Off, so the two groups can carry different wording.
     */
    static String HotKey_Default() {
        return NbBundle.getMessage(Bundle.class, "HotKey.Default");
    }
    static String HotKey_LeftAlt() {
        return NbBundle.getMessage(Bundle.class, "HotKey.LeftAlt");
    }
    static String HotKey_LeftControl() {
        return NbBundle.getMessage(Bundle.class, "HotKey.LeftControl");
    }
    static String HotKey_LeftShift() {
        return NbBundle.getMessage(Bundle.class, "HotKey.LeftShift");
    }
    static String HotKey_LeftWin() {
        return NbBundle.getMessage(Bundle.class, "HotKey.LeftWin");
    }
    static String HotKey_Off() {
        return NbBundle.getMessage(Bundle.class, "HotKey.Off");
    }
    static String HotKey_RightAlt() {
        return NbBundle.getMessage(Bundle.class, "HotKey.RightAlt");
    }
    static String HotKey_RightControl() {
        return NbBundle.getMessage(Bundle.class, "HotKey.RightControl");
    }
    static String HotKey_RightShift() {
        return NbBundle.getMessage(Bundle.class, "HotKey.RightShift");
    }
    static String HotKey_RightWin() {
        return NbBundle.getMessage(Bundle.class, "HotKey.RightWin");
    }
    static String HotKey_ScrollLock() {
        return NbBundle.getMessage(Bundle.class, "HotKey.ScrollLock");
    }
    /**
     * Only the first underscore becomes a dot here, so Keyboard_DE_CH_150G reads the key
     * Keyboard.DE_CH_150G and keeps the later underscores.
     */
    static String Keyboard_DE_CH_150G() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.DE_CH_150G");
    }
    static String Keyboard_DE_DE_129() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.DE_DE_129");
    }
    static String Keyboard_EN_GB_166() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.EN_GB_166");
    }
    static String Keyboard_EN_GB_168() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.EN_GB_168");
    }
    static String Keyboard_EN_US_103P() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.EN_US_103P");
    }
    static String Keyboard_FR_BE_120() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.FR_BE_120");
    }
    static String Keyboard_FR_CH_150F() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.FR_CH_150F");
    }
    static String Keyboard_FR_FR_189() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.FR_FR_189");
    }
    static String Keyboard_RU_1251() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.RU_1251");
    }
    /**
     * Here every underscore in the name corresponds to a dot in the key, unlike the other groups.
     * A key therefore has to be checked against the string literal rather than derived from the
     * method name.
     */
    static String MultiviewerConnectionModel_file_conflict_locked_message() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerConnectionModel.file.conflict.locked.message");
    }
    /**
     * Both file-conflict keys share the MultiviewerConnectionModel.file.conflict prefix and differ
     * only in their last segments.
     */
    static String MultiviewerConnectionModel_file_conflict_title() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerConnectionModel.file.conflict.title");
    }
    /**
     * No-signal color keys use upper-case suffixes, unlike the lower-case BasicColor keys.
     * NoSignalColor.BLACK and BasicColor.black are therefore independent entries.
     */
    static String NoSignalColor_BLACK() {
        return NbBundle.getMessage(Bundle.class, "NoSignalColor.BLACK");
    }
    static String NoSignalColor_BLUE() {
        return NbBundle.getMessage(Bundle.class, "NoSignalColor.BLUE");
    }
    static String NoSignalColor_GREY() {
        return NbBundle.getMessage(Bundle.class, "NoSignalColor.GREY");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UNKNOWN() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UNKNOWN");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_0() {
        // Offset keys spell the sign as a word, so TimeZone_UTC_MINUS_5 reads TimeZone.UTC_MINUS_5
        // and TimeZone_UTC_PLUS_5 reads TimeZone.UTC_PLUS_5. Each offset and sign needs its own
        // entry, while UTC_0 has no sign at all.
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_0");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_1() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_1");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_10() {
        // The methods are ordered as strings rather than by number, so UTC_MINUS_10 to
        // UTC_MINUS_12 come before UTC_MINUS_2. The order has no effect on the lookups.
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_10");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_11() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_11");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_12() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_12");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_2() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_2");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_3() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_3");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_4() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_4");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_5() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_5");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_6() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_6");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_7() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_7");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_8() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_8");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_MINUS_9() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_9");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_1() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_1");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_10() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_10");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_11() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_11");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_12() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_12");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_2() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_2");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_3() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_3");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_4() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_4");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_5() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_5");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_6() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_6");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_7() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_7");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_8() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_8");
    }
    /**
     * @return The text f&uuml;r Zeitzone
     */
    static String TimeZone_UTC_PLUS_9() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_9");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_1024x768() {
        // Video-mode keys carry the resolution as written, with a lower-case x; for example,
        // VideoMode_1920x1080 reads VideoMode.1920x1080.
        return NbBundle.getMessage(Bundle.class, "VideoMode.1024x768");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_1280x1024() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1280x1024");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_1280x800() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1280x800");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_1600x1200() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1600x1200");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_1680x1050() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1680x1050");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_1920x1080() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1920x1080");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_1920x1200() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1920x1200");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_800x600() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.800x600");
    }
    /**
     * @return The text f&uuml;r Video Mode
     */
    static String VideoMode_var() {
        // VideoMode.var is a separate key without a resolution, looked up in the same way as the
        // others.
        return NbBundle.getMessage(Bundle.class, "VideoMode.var");
    }
    /**
     * The constructor is private and the class never calls it, so no instance of Bundle is created
     * and only the static accessors are used.
     */
    private Bundle() {
    }
}
