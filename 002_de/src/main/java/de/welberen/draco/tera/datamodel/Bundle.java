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
     * Arrangement keys: one display name per arrangement constant.
     */
    static String Arrangement_M1x4() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.M1x4");
    }

    static String Arrangement_M2x2() {
        return NbBundle.getMessage(Bundle.class, "Arrangement.M2x2");
    }

    /**
     * FunctionKey command labels, one per command key.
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
     * Keyboard layout names. The suffix after the layout code is part of the key, so two layouts
     * can share a language and region, as the two EN_GB entries do.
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
     * Owner labels for the four screens and the shared case.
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
     * TeraVersion labels, one per version key.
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
     * TimeZone keys run in text order, not numeric order. UTC_MINUS_10 to UTC_MINUS_12 therefore
     * come before UTC_MINUS_2, and the PLUS keys follow the same pattern. UTC_0 has no sign in its
     * key.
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
     * VideoMode keys are also in text order, so 800x600 comes after 1920x1200. VideoMode_var() is
     * last.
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

    static String VideoMode_var() {
        return NbBundle.getMessage(Bundle.class, "VideoMode.var");
    }

    private void Bundle() {
    }
}
