/*
 * Turns the resource keys of the tera datamodel package into display texts, with one static
 * accessor per key. Each accessor is a single NbBundle.getMessage call on the "Bundle" properties
 * of this package, found through Bundle.class. The accessors share no state and need no call
 * order. Keys fall into families by their first segment, such as keyboard layouts, time zones,
 * video modes, hot keys and device versions. The methods sit in two runs, each sorted by method
 * name in character-code order and split by the private Bundle method, so one family can appear in
 * both runs.
 */
package de.welberen.draco.tera.datamodel;

import org.openide.util.NbBundle;

/**
 * Package-private accessors for the localized texts of this package. Only classes in
 * de.welberen.draco.tera.datamodel can call them. Each method name is its key with dots replaced by
 * underscores, e.g. key "VideoMode.1024x768" is read by VideoMode_1024x768(). The key string, not
 * the method name, must match the properties file. Renaming a method leaves the lookup unchanged,
 * and a key missing from the bundle makes NbBundle.getMessage throw MissingResourceException at
 * call time. The text is resolved against the default locale when the method is called, so results
 * are not fixed at class load.
 */
class Bundle {

    /**
     * Reads "Arrangement.M1x4" with its mixed case kept, because bundle keys match exactly and
     * "arrangement.m1x4" would not be found. The other Arrangement texts (Block, Free, Horizontal,
     * Msc20) are in the second run, which starts at Arrangement_Block.
     */
    static String Arrangement_M1x4() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.M1x4");
    }

    static String Arrangement_M2x2() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.M2x2");
    }

    /**
     * FunctionKey.command keys have three dot-separated segments, and each dot becomes an
     * underscore in the method name, so "FunctionKey.command.assigncon" gives
     * FunctionKey_command_assigncon. The mscconnect member of this family is in the second run,
     * between FixColor_yellow and Gpio_command_favorites.
     */
    static String FunctionKey_command_assigncon() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.assigncon");
    }

    static String FunctionKey_command_assigncpu() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.assigncpu");
    }

    static String FunctionKey_command_connect() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.connect");
    }

    static String FunctionKey_command_connectvideo() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.connectvideo");
    }

    static String FunctionKey_command_disconnect() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.disconnect");
    }

    static String FunctionKey_command_get() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.get");
    }

    static String FunctionKey_command_getvideo() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.getvideo");
    }

    static String FunctionKey_command_login() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.login");
    }

    static String FunctionKey_command_logout() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.logout");
    }

    static String FunctionKey_command_noFunction() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.noFunction");
    }

    /**
     * The last key segment "private" is a Java keyword, which is legal inside a string. The method
     * name stays a valid identifier only because that segment follows the FunctionKey_command_
     * prefix.
     */
    static String FunctionKey_command_private() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.private");
    }

    static String FunctionKey_command_push() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.push");
    }

    static String FunctionKey_command_pushvideo() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.pushvideo");
    }

    /**
     * Not every underscore stands for a dot. This key is "Keyboard.DE_CH_150G", with one dot and
     * two literal underscores, so replacing every underscore in the method name does not give back
     * the key. Keyboard_RU_1251 further down reads "Keyboard.RU.1251", with two dots, though its
     * name has the same shape.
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

    /**
     * There are five Owner texts, Screen1 to Screen4 and Shared. Each numbered screen is its own
     * key, so another screen needs both a new accessor and a new entry in the properties file.
     */
    static String Owner_Screen1() {
        return NbBundle.getMessage(Bundle.class, "Owner.Screen1");
    }

    static String Owner_Screen2() {
        return NbBundle.getMessage(Bundle.class, "Owner.Screen2");
    }

    static String Owner_Screen3() {
        return NbBundle.getMessage(Bundle.class, "Owner.Screen3");
    }

    static String Owner_Screen4() {
        return NbBundle.getMessage(Bundle.class, "Owner.Screen4");
    }

    static String Owner_Shared() {
        return NbBundle.getMessage(Bundle.class, "Owner.Shared");
    }

    /**
     * TeraVersion keys use the suffix exactly as in the method name, e.g. "TeraVersion.MATX008C".
     * This run holds the MATX and TERA entries. The DPSWITCH, MATC, MATH, MATL and MATP entries,
     * plus more MATX ones, are in the second run from TeraVersion_DPSWITCH on.
     */
    static String TeraVersion_MATX008C() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX008C");
    }

    static String TeraVersion_MATX016() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX016");
    }

    static String TeraVersion_MATX048() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX048");
    }

    static String TeraVersion_MATX048C() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX048C");
    }

    static String TeraVersion_MATX080() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX080");
    }

    static String TeraVersion_MATX080C() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX080C");
    }

    static String TeraVersion_MATX160() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX160");
    }

    static String TeraVersion_MATX288() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX288");
    }

    static String TeraVersion_TERA048() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.TERA048");
    }

    static String TeraVersion_TERA080() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.TERA080");
    }

    static String TeraVersion_TERA160() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.TERA160");
    }

    static String TeraVersion_TERA288() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.TERA288");
    }

    static String TeraVersion_TERASW() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.TERASW");
    }

    /**
     * Time zone keys keep their underscores, so this one is "TimeZone.UTC_0". Sorting goes by
     * characters, not numbers: UTC_MINUS_10, _11 and _12 come right after UTC_MINUS_1 and before
     * UTC_MINUS_2. The source order therefore says nothing about offset order.
     */
    static String TimeZone_UTC_0() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_0");
    }

    static String TimeZone_UTC_MINUS_1() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_1");
    }

    static String TimeZone_UTC_MINUS_10() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_10");
    }

    static String TimeZone_UTC_MINUS_11() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_11");
    }

    static String TimeZone_UTC_MINUS_12() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_12");
    }

    static String TimeZone_UTC_MINUS_2() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_2");
    }

    static String TimeZone_UTC_MINUS_3() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_3");
    }

    static String TimeZone_UTC_MINUS_4() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_4");
    }

    static String TimeZone_UTC_MINUS_5() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_5");
    }

    static String TimeZone_UTC_MINUS_6() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_6");
    }

    static String TimeZone_UTC_MINUS_7() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_7");
    }

    static String TimeZone_UTC_MINUS_8() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_8");
    }

    static String TimeZone_UTC_MINUS_9() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_MINUS_9");
    }

    /**
     * The PLUS entries mirror the MINUS entries, 1 to 12, in the same character order. UTC_0 has
     * no sign, and TimeZone_UNKNOWN is in the second run.
     */
    static String TimeZone_UTC_PLUS_1() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_1");
    }

    static String TimeZone_UTC_PLUS_10() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_10");
    }

    static String TimeZone_UTC_PLUS_11() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_11");
    }

    static String TimeZone_UTC_PLUS_12() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_12");
    }

    static String TimeZone_UTC_PLUS_2() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_2");
    }

    static String TimeZone_UTC_PLUS_3() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_3");
    }

    static String TimeZone_UTC_PLUS_4() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_4");
    }

    static String TimeZone_UTC_PLUS_5() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_5");
    }

    static String TimeZone_UTC_PLUS_6() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_6");
    }

    static String TimeZone_UTC_PLUS_7() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_7");
    }

    static String TimeZone_UTC_PLUS_8() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_8");
    }

    static String TimeZone_UTC_PLUS_9() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UTC_PLUS_9");
    }

    /**
     * Resolution keys have a digit right after the dot, which is legal in a bundle key, and the
     * method name stays valid because the VideoMode_ prefix comes first. VideoMode_800x600 follows
     * the 1920 entries because "8" sorts after "1". These texts are separate from the VideoMode2
     * ones, so "VideoMode.1920x1080" and "VideoMode2.1920x1080" are two distinct entries.
     */
    static String VideoMode_1024x768() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1024x768");
    }

    static String VideoMode_1280x1024() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1280x1024");
    }

    static String VideoMode_1600x1200() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1600x1200");
    }

    static String VideoMode_1920x1080() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1920x1080");
    }

    static String VideoMode_1920x1200() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1920x1200");
    }

    static String VideoMode_800x600() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.800x600");
    }

    /**
     * "VideoMode.var" is the only VideoMode entry that is not a resolution. Every other text in
     * this family names a width and height.
     */
    static String VideoMode_var() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.var");
    }

    /**
     * This has a return type, so Java treats it as an ordinary private instance method with an
     * empty body, not as a constructor. The class keeps its implicit constructor, and nothing in
     * this file calls the method. It separates the two sorted runs of accessors.
     */
    private void Bundle() {
    }

    /**
     * Start of the second sorted run. "Arrangement.Block" belongs to the same family as
     * Arrangement.M1x4 and Arrangement.M2x2 at the top, and the two runs together give six
     * Arrangement texts.
     */
    static String Arrangement_Block() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.Block");
    }

    static String Arrangement_Free() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.Free");
    }

    static String Arrangement_Horizontal() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.Horizontal");
    }

    static String Arrangement_Msc20() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.Msc20");
    }

    static String AudioMode_Local() {
        return NbBundle.getMessage(Bundle.class, "AudioMode.Local");
    }

    static String AudioMode_Remote() {
        return NbBundle.getMessage(Bundle.class, "AudioMode.Remote");
    }

    /**
     * ExtendedKeyboard keys carry a country code as the second segment, e.g.
     * "ExtendedKeyboard.AT". They form a different family from the Keyboard layout keys, and the
     * two families are looked up independently.
     */
    static String ExtendedKeyboard_AT() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.AT");
    }

    static String ExtendedKeyboard_BE() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.BE");
    }

    static String ExtendedKeyboard_CH() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.CH");
    }

    /**
     * Both separators here are dots: the key is "ExtendedKeyboard.CH.FR" while the method name is
     * ExtendedKeyboard_CH_FR. A properties entry written as "ExtendedKeyboard.CH_FR" would not
     * match, and the call would fail.
     */
    static String ExtendedKeyboard_CH_FR() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.CH.FR");
    }

    static String ExtendedKeyboard_CN() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.CN");
    }

    static String ExtendedKeyboard_DE() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.DE");
    }

    static String ExtendedKeyboard_FR() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.FR");
    }

    static String ExtendedKeyboard_GB() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.GB");
    }

    static String ExtendedKeyboard_IL() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.IL");
    }

    static String ExtendedKeyboard_IT() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.IT");
    }

    static String ExtendedKeyboard_JP() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.JP");
    }

    static String ExtendedKeyboard_RU() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.RU");
    }

    static String ExtendedKeyboard_US() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.US");
    }

    /**
     * Unknown sorts after US because lowercase "n" follows uppercase "S". It is an ordinary entry:
     * no accessor here falls back to it when another key is missing.
     */
    static String ExtendedKeyboard_Unknown() {
        return NbBundle.getMessage(Bundle.class, "ExtendedKeyboard.Unknown");
    }

    /**
     * FastKey keys end in a two-character code of digits and uppercase letters, e.g. "FastKey.2B".
     * A code that starts with a digit still gives a valid method name because it follows the
     * FastKey_ prefix. The codes run from 2B to 52 and are followed by Default, NotSupported and
     * Off, since uppercase letters sort after digits.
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

    static String FastKey_Default() {
        return NbBundle.getMessage(Bundle.class, "FastKey.Default");
    }

    /**
     * The only accessor in this class that takes a parameter. NbBundle formats this text with
     * java.text.MessageFormat, so the entry may use {0} for arg0 and must double any single quote
     * meant to show. An entry of the form "{0} ..." with arg0 "F13" yields "F13 ...". A pattern
     * without {0} ignores the argument, and a Number argument gets locale-specific formatting.
     */
    static String FastKey_NotSupported(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "FastKey.NotSupported", arg0);
    }

    /**
     * Unlike FastKey_NotSupported, this call passes no arguments, so NbBundle returns the stored
     * text without MessageFormat processing. Quotes and braces in the entry appear exactly as
     * written.
     */
    static String FastKey_Off() {
        return NbBundle.getMessage(Bundle.class, "FastKey.Off");
    }

    /**
     * FirmwareLanguage keys hold a lowercase language code and a variant as separate segments,
     * e.g. "FirmwareLanguage.en.custom". The languages en, ja and zh each have custom, default,
     * dev and update texts, twelve in all. local and unknown are two-segment keys sorted between
     * the ja and zh groups.
     */
    static String FirmwareLanguage_en_custom() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.en.custom");
    }

    static String FirmwareLanguage_en_default() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.en.default");
    }

    static String FirmwareLanguage_en_dev() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.en.dev");
    }

    static String FirmwareLanguage_en_update() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.en.update");
    }

    static String FirmwareLanguage_ja_custom() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.ja.custom");
    }

    static String FirmwareLanguage_ja_default() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.ja.default");
    }

    static String FirmwareLanguage_ja_dev() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.ja.dev");
    }

    static String FirmwareLanguage_ja_update() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.ja.update");
    }

    static String FirmwareLanguage_local() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.local");
    }

    static String FirmwareLanguage_unknown() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.unknown");
    }

    static String FirmwareLanguage_zh_custom() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.zh.custom");
    }

    static String FirmwareLanguage_zh_default() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.zh.default");
    }

    static String FirmwareLanguage_zh_dev() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.zh.dev");
    }

    static String FirmwareLanguage_zh_update() {
        return NbBundle.getMessage(Bundle.class, "FirmwareLanguage.zh.update");
    }

    /**
     * FixColor has eight texts, blue through yellow. "none" is one of them and is read the same
     * way as the colours.
     */
    static String FixColor_blue() {
        return NbBundle.getMessage(Bundle.class, "FixColor.blue");
    }

    static String FixColor_cyan() {
        return NbBundle.getMessage(Bundle.class, "FixColor.cyan");
    }

    static String FixColor_green() {
        return NbBundle.getMessage(Bundle.class, "FixColor.green");
    }

    static String FixColor_magenta() {
        return NbBundle.getMessage(Bundle.class, "FixColor.magenta");
    }

    static String FixColor_none() {
        return NbBundle.getMessage(Bundle.class, "FixColor.none");
    }

    static String FixColor_red() {
        return NbBundle.getMessage(Bundle.class, "FixColor.red");
    }

    static String FixColor_white() {
        return NbBundle.getMessage(Bundle.class, "FixColor.white");
    }

    static String FixColor_yellow() {
        return NbBundle.getMessage(Bundle.class, "FixColor.yellow");
    }

    /**
     * Same FunctionKey.command family as the accessors at the top of the file. It sorts here only
     * because the run starts again, and its key has the same three-segment form.
     */
    static String FunctionKey_command_mscconnect() {
        return NbBundle.getMessage(Bundle.class, "FunctionKey.command.mscconnect");
    }

    /**
     * Gpio.command keys have the same three-segment shape as FunctionKey.command. The four Gpio
     * texts are favorites, keys, macros and msc20.
     */
    static String Gpio_command_favorites() {
        return NbBundle.getMessage(Bundle.class, "Gpio.command.favorites");
    }

    static String Gpio_command_keys() {
        return NbBundle.getMessage(Bundle.class, "Gpio.command.keys");
    }

    static String Gpio_command_macros() {
        return NbBundle.getMessage(Bundle.class, "Gpio.command.macros");
    }

    static String Gpio_command_msc20() {
        return NbBundle.getMessage(Bundle.class, "Gpio.command.msc20");
    }

    /**
     * HotKey texts put the side before the key (LeftAlt, RightControl), while the IpCpuHotKey
     * texts below put the key first (AltLeft, CtrlRight). They are distinct keys, so editing a
     * text in one family leaves the other unchanged.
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

    static String IpCpuHotKey_AltLeft() {
        return NbBundle.getMessage(Bundle.class, "IpCpuHotKey.AltLeft");
    }

    static String IpCpuHotKey_AltRight() {
        return NbBundle.getMessage(Bundle.class, "IpCpuHotKey.AltRight");
    }

    static String IpCpuHotKey_CtrlLeft() {
        return NbBundle.getMessage(Bundle.class, "IpCpuHotKey.CtrlLeft");
    }

    static String IpCpuHotKey_CtrlRight() {
        return NbBundle.getMessage(Bundle.class, "IpCpuHotKey.CtrlRight");
    }

    static String IpCpuHotKey_ShiftLeft() {
        return NbBundle.getMessage(Bundle.class, "IpCpuHotKey.ShiftLeft");
    }

    static String IpCpuHotKey_ShiftRight() {
        return NbBundle.getMessage(Bundle.class, "IpCpuHotKey.ShiftRight");
    }

    /**
     * Like ExtendedKeyboard_Unknown, this is a plain entry, and nothing here substitutes it when
     * another lookup fails.
     */
    static String IpCpuHotKey_Unknown() {
        return NbBundle.getMessage(Bundle.class, "IpCpuHotKey.Unknown");
    }

    /**
     * The key has two dots, "Keyboard.RU.1251", unlike the first-run Keyboard entries whose
     * suffixes keep underscores. A new Keyboard accessor must copy the exact key from the
     * properties file rather than derive it from the method name.
     */
    static String Keyboard_RU_1251() {
        return NbBundle.getMessage(Bundle.class, "Keyboard.RU.1251");
    }

    /**
     * OsdPosition keys split compound positions into segments, e.g. "OsdPosition.bottom.left" and
     * not "OsdPosition.bottom_left". There are six position texts, including centered and custom.
     */
    static String OsdPosition_bottom_left() {
        return NbBundle.getMessage(Bundle.class, "OsdPosition.bottom.left");
    }

    static String OsdPosition_bottom_right() {
        return NbBundle.getMessage(Bundle.class, "OsdPosition.bottom.right");
    }

    static String OsdPosition_centered() {
        return NbBundle.getMessage(Bundle.class, "OsdPosition.centered");
    }

    static String OsdPosition_custom() {
        return NbBundle.getMessage(Bundle.class, "OsdPosition.custom");
    }

    static String OsdPosition_top_left() {
        return NbBundle.getMessage(Bundle.class, "OsdPosition.top.left");
    }

    static String OsdPosition_top_right() {
        return NbBundle.getMessage(Bundle.class, "OsdPosition.top.right");
    }

    static String Protocol_Blast() {
        return NbBundle.getMessage(Bundle.class, "Protocol.Blast");
    }

    static String Protocol_Pcoip() {
        return NbBundle.getMessage(Bundle.class, "Protocol.Pcoip");
    }

    /**
     * These four texts keep underscores inside their last segment, so
     * "TeraConnectionModel.file_conflict_cpu_message" has just one dot. The first segment is only
     * a key prefix: the lookup still goes to this package's bundle through Bundle.class.
     */
    static String TeraConnectionModel_file_conflict_cpu_message() {
        return NbBundle.getMessage(Bundle.class, "TeraConnectionModel.file_conflict_cpu_message");
    }

    static String TeraConnectionModel_file_conflict_locked_message() {
        return NbBundle.getMessage(Bundle.class, "TeraConnectionModel.file_conflict_locked_message");
    }

    static String TeraConnectionModel_file_conflict_snmp_message() {
        return NbBundle.getMessage(Bundle.class, "TeraConnectionModel.file_conflict_snmp_message");
    }

    static String TeraConnectionModel_file_conflict_title() {
        return NbBundle.getMessage(Bundle.class, "TeraConnectionModel.file_conflict_title");
    }

    /**
     * Second TeraVersion run, starting at DPSWITCH because "D" sorts before "M". Together with the
     * first run it gives the full set of TeraVersion texts, so a version code may have its
     * accessor in either run.
     */
    static String TeraVersion_DPSWITCH() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.DPSWITCH");
    }

    static String TeraVersion_MATC2BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATC2BP");
    }

    static String TeraVersion_MATC6BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATC6BP");
    }

    static String TeraVersion_MATH2BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATH2BP");
    }

    static String TeraVersion_MATH6BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATH6BP");
    }

    static String TeraVersion_MATL008C() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL008C");
    }

    static String TeraVersion_MATL040C() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL040C");
    }

    static String TeraVersion_MATL048() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL048");
    }

    static String TeraVersion_MATL080() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL080");
    }

    static String TeraVersion_MATL080C() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL080C");
    }

    static String TeraVersion_MATL160() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL160");
    }

    static String TeraVersion_MATL160C() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL160C");
    }

    static String TeraVersion_MATL21E() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL21E");
    }

    static String TeraVersion_MATL21R() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL21R");
    }

    static String TeraVersion_MATL288() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL288");
    }

    static String TeraVersion_MATL576() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL576");
    }

    static String TeraVersion_MATL576M() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL576M");
    }

    static String TeraVersion_MATL576S() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL576S");
    }

    static String TeraVersion_MATL6BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATL6BP");
    }

    static String TeraVersion_MATLX64() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATLX64");
    }

    static String TeraVersion_MATP21EM() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATP21EM");
    }

    static String TeraVersion_MATP21RM() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATP21RM");
    }

    static String TeraVersion_MATP2BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATP2BP");
    }

    static String TeraVersion_MATP6BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATP6BP");
    }

    static String TeraVersion_MATP6BPM() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATP6BPM");
    }

    static String TeraVersion_MATX21R() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX21R");
    }

    static String TeraVersion_MATX576M() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX576M");
    }

    static String TeraVersion_MATX576S() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX576S");
    }

    static String TeraVersion_MATX6BP() {
        return NbBundle.getMessage(Bundle.class, "TeraVersion.MATX6BP");
    }

    /**
     * UNKNOWN is all uppercase here, unlike ExtendedKeyboard.Unknown and IpCpuHotKey.Unknown. Keys
     * are case-sensitive, so each family must use its own spelling.
     */
    static String TimeZone_UNKNOWN() {
        return NbBundle.getMessage(Bundle.class, "TimeZone.UNKNOWN");
    }

    /**
     * The Type texts are None plus six kinds from RDP to WEB, each a two-segment key such as
     * "Type.RemoteFX".
     */
    static String Type_None() {
        return NbBundle.getMessage(Bundle.class, "Type.None");
    }

    static String Type_RDP() {
        return NbBundle.getMessage(Bundle.class, "Type.RDP");
    }

    static String Type_RemoteFX() {
        return NbBundle.getMessage(Bundle.class, "Type.RemoteFX");
    }

    static String Type_SSH() {
        return NbBundle.getMessage(Bundle.class, "Type.SSH");
    }

    static String Type_VMW() {
        return NbBundle.getMessage(Bundle.class, "Type.VMW");
    }

    static String Type_VNC() {
        return NbBundle.getMessage(Bundle.class, "Type.VNC");
    }

    static String Type_WEB() {
        return NbBundle.getMessage(Bundle.class, "Type.WEB");
    }

    /**
     * Version keys pair UNKNOWN with codes of the form VN plus four digits, such as
     * "Version.VN0206". The digits are zero-padded, so character order matches numeric order:
     * VN0211 sorts after VN0209 and before VN0300.
     */
    static String Version_UNKNOWN() {
        return NbBundle.getMessage(Bundle.class, "Version.UNKNOWN");
    }

    static String Version_VN0206() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0206");
    }

    static String Version_VN0207() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0207");
    }

    static String Version_VN0208() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0208");
    }

    static String Version_VN0209() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0209");
    }

    static String Version_VN0211() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0211");
    }

    static String Version_VN0300() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0300");
    }

    static String Version_VN0301() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0301");
    }

    static String Version_VN0302() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0302");
    }

    static String Version_VN0303() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0303");
    }

    static String Version_VN0304() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0304");
    }

    static String Version_VN0305() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0305");
    }

    static String Version_VN0306() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0306");
    }

    static String Version_VN0307() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0307");
    }

    static String Version_VN0308() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0308");
    }

    static String Version_VN0400() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0400");
    }

    static String Version_VN0401() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0401");
    }

    static String Version_VN0402() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0402");
    }

    static String Version_VN0403() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0403");
    }

    static String Version_VN0404() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0404");
    }

    static String Version_VN0500() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0500");
    }

    static String Version_VN0503() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0503");
    }

    static String Version_VN0504() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0504");
    }

    static String Version_VN0505() {
        return NbBundle.getMessage(Bundle.class, "Version.VN0505");
    }

    /**
     * VideoMode2 is a family separate from VideoMode, with keys such as "VideoMode2.1024x768". The
     * two share some resolutions but not all: 640x480 exists only in VideoMode2, and 1600x1200
     * only in VideoMode.
     */
    static String VideoMode2_1024x768() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1024x768");
    }

    static String VideoMode2_1280x1024() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1280x1024");
    }

    static String VideoMode2_1280x720() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1280x720");
    }

    static String VideoMode2_1280x768() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1280x768");
    }

    static String VideoMode2_1280x960() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1280x960");
    }

    static String VideoMode2_1440x900() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1440x900");
    }

    static String VideoMode2_1600x900() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1600x900");
    }

    static String VideoMode2_1680x1050() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1680x1050");
    }

    static String VideoMode2_1920x1080() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.1920x1080");
    }

    /**
     * Resolutions sort as text, not by size. 640x480 and 800x600 come after 1920x1080 because "6"
     * and "8" follow "1".
     */
    static String VideoMode2_640x480() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.640x480");
    }

    static String VideoMode2_800x600() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.800x600");
    }

    /**
     * FullScreen and notSupported end the run. Uppercase "F" follows the digits, and lowercase "n"
     * follows every uppercase letter, so notSupported comes last.
     */
    static String VideoMode2_FullScreen() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.FullScreen");
    }

    static String VideoMode2_notSupported() {
        return NbBundle.getMessage(Bundle.class, "VideoMode2.notSupported");
    }

    /**
     * These second-run VideoMode texts come after the whole VideoMode2 block because "2" sorts
     * before "_" in the method names. Their keys still start with "VideoMode.".
     */
    static String VideoMode_1280x800() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1280x800");
    }

    static String VideoMode_1600x900() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1600x900");
    }

    static String VideoMode_1680x1050() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.1680x1050");
    }

    /**
     * VmType has two texts, Application and Desktop, and ends the list. The order of accessors has
     * no effect on lookup; it only decides where a reader finds them.
     */
    static String VmType_Application() {
        return NbBundle.getMessage(Bundle.class, "VmType.Application");
    }

    static String VmType_Desktop() {
        return NbBundle.getMessage(Bundle.class, "VmType.Desktop");
    }
}
