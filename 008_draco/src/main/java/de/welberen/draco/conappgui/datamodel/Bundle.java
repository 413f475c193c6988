/*
 * Typed static accessors for the data model package's localized texts. Each method hands one fixed
 * key to NbBundle.getMessage, which looks it up in the Bundle properties of this package and its
 * locale variants. The texts fall into fast key, host key, hot key, log level, device and
 * interface notices, and session field labels with tooltips. Nothing is cached in this class, so
 * each call performs a new lookup.
 */
package de.welberen.draco.conappgui.datamodel;

import org.openide.util.NbBundle;

/**
 * The class is package-private, so only code in the datamodel package can reach these texts. It is
 * separate from the same-named class in the action support package, which reads that package's own
 * properties.
 */
class Bundle {
    /**
     * The key keeps the underscore of its suffix, AudioDevice.not_available. So key names cannot
     * be derived from method names by turning every underscore into a dot.
     */
    static String AudioDevice_not_available() {
        return NbBundle.getMessage(Bundle.class, "AudioDevice.not_available");
    }
    /**
     * Each FastKey accessor returns the text stored under FastKey plus the same suffix as its
     * method name. For example, FastKey_2B reads FastKey.2B. Adding one requires a matching
     * properties entry, or NbBundle throws MissingResourceException.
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
     * Text stored under FastKey.Default, separate from the suffixed entries above.
     */
    static String FastKey_Default() {
        return NbBundle.getMessage(Bundle.class, "FastKey.Default");
    }
    /**
     * The only accessor here that takes an argument. key_scan_code is passed to NbBundle, which
     * inserts it with MessageFormat at the {0} placeholder of the FastKey.NotSupported text. For
     * example, a text ending in "{0}" called with 7 ends in "7".
     */
    static String FastKey_NotSupported(Object key_scan_code) {
        return NbBundle.getMessage(Bundle.class, "FastKey.NotSupported", key_scan_code);
    }
    /**
     * Text stored under FastKey.Off.
     */
    static String FastKey_Off() {
        return NbBundle.getMessage(Bundle.class, "FastKey.Off");
    }
    /**
     * Six HostKey texts, one for each side of Alt, Control and Shift, each read from its own
     * HostKey key.
     */
    static String HostKey_LeftAlt() {
        return NbBundle.getMessage(Bundle.class, "HostKey.LeftAlt");
    }
    static String HostKey_LeftControl() {
        return NbBundle.getMessage(Bundle.class, "HostKey.LeftControl");
    }
    static String HostKey_LeftShift() {
        return NbBundle.getMessage(Bundle.class, "HostKey.LeftShift");
    }
    static String HostKey_RightAlt() {
        return NbBundle.getMessage(Bundle.class, "HostKey.RightAlt");
    }
    static String HostKey_RightControl() {
        return NbBundle.getMessage(Bundle.class, "HostKey.RightControl");
    }
    static String HostKey_RightShift() {
        return NbBundle.getMessage(Bundle.class, "HostKey.RightShift");
    }
    /**
     * Six HotKey texts under a separate HotKey prefix. They can differ from the HostKey texts even
     * though the suffixes are the same.
     */
    static String HotKey_LeftAlt() {
        return NbBundle.getMessage(Bundle.class, "HotKey.LeftAlt");
    }
    static String HotKey_LeftControl() {
        return NbBundle.getMessage(Bundle.class, "HotKey.LeftControl");
    }
    static String HotKey_LeftShift() {
        return NbBundle.getMessage(Bundle.class, "HotKey.LeftShift");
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
    /**
     * Four log level names: debug, error, info and warning, each from its LogLevel key.
     */
    static String LogLevel_debug() {
        return NbBundle.getMessage(Bundle.class, "LogLevel.debug");
    }
    static String LogLevel_error() {
        return NbBundle.getMessage(Bundle.class, "LogLevel.error");
    }
    static String LogLevel_info() {
        return NbBundle.getMessage(Bundle.class, "LogLevel.info");
    }
    static String LogLevel_warning() {
        return NbBundle.getMessage(Bundle.class, "LogLevel.warning");
    }
    /**
     * As with the audio device key, the suffix keeps its underscore:
     * NetworkInterface.not_available.
     */
    static String NetworkInterface_not_available() {
        return NbBundle.getMessage(Bundle.class, "NetworkInterface.not_available");
    }
    /**
     * Session field texts come in pairs. The plain accessor reads SessionData plus the suffix as
     * given, and the matching Tooltip accessor reads the same key followed by .Tooltip.
     */
    static String SessionData_ad() {
        return NbBundle.getMessage(Bundle.class, "SessionData.ad");
    }
    /**
     * For example, this reads SessionData.ad.Tooltip, paired with the label read by
     * SessionData_ad.
     */
    static String SessionData_ad_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.ad.Tooltip");
    }
    static String SessionData_ak() {
        return NbBundle.getMessage(Bundle.class, "SessionData.ak");
    }
    static String SessionData_ak_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.ak.Tooltip");
    }
    static String SessionData_cp() {
        return NbBundle.getMessage(Bundle.class, "SessionData.cp");
    }
    static String SessionData_cp_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.cp.Tooltip");
    }
    static String SessionData_dc() {
        return NbBundle.getMessage(Bundle.class, "SessionData.dc");
    }
    static String SessionData_dc_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.dc.Tooltip");
    }
    static String SessionData_dt() {
        return NbBundle.getMessage(Bundle.class, "SessionData.dt");
    }
    static String SessionData_dt_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.dt.Tooltip");
    }
    static String SessionData_fk() {
        return NbBundle.getMessage(Bundle.class, "SessionData.fk");
    }
    static String SessionData_fk_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.fk.Tooltip");
    }
    static String SessionData_hk() {
        return NbBundle.getMessage(Bundle.class, "SessionData.hk");
    }
    static String SessionData_hk_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.hk.Tooltip");
    }
    /**
     * The suffix if is kept as written in the key, SessionData.if. The underscore in the method
     * name is only needed because if is a Java keyword.
     */
    static String SessionData_if() {
        return NbBundle.getMessage(Bundle.class, "SessionData.if");
    }
    static String SessionData_if_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.if.Tooltip");
    }
    static String SessionData_ll() {
        return NbBundle.getMessage(Bundle.class, "SessionData.ll");
    }
    static String SessionData_ll_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.ll.Tooltip");
    }
    static String SessionData_mc() {
        return NbBundle.getMessage(Bundle.class, "SessionData.mc");
    }
    static String SessionData_mc_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.mc.Tooltip");
    }
    static String SessionData_sn() {
        return NbBundle.getMessage(Bundle.class, "SessionData.sn");
    }
    static String SessionData_sn_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.sn.Tooltip");
    }
    static String SessionData_st() {
        return NbBundle.getMessage(Bundle.class, "SessionData.st");
    }
    static String SessionData_st_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.st.Tooltip");
    }
    /**
     * The last label and tooltip pair, read from SessionData.vp and SessionData.vp.Tooltip.
     */
    static String SessionData_vp() {
        return NbBundle.getMessage(Bundle.class, "SessionData.vp");
    }
    static String SessionData_vp_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SessionData.vp.Tooltip");
    }
    /**
     * A private constructor, so the class serves only as a holder of static accessors.
     */
    private Bundle() {
    }
}
