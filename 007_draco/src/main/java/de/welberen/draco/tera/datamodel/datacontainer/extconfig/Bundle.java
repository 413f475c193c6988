/*
 * Supplies localized labels and tooltip texts for the extender configuration settings of
 * ConfigData, ConsoleData and CpuData. Each static accessor calls NbBundle.getMessage with this
 * class, so the text comes from the resource bundle named Bundle in this package, resolved for the
 * current default locale. Each key is its method name with every underscore turned into a dot, and
 * the setting keys are the same strings as the property names that ConfigData fires and listens
 * for, such as "ConfigData.Blankscr". A key missing from the properties file makes the call throw
 * MissingResourceException; there is no fallback text.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Setting texts come in pairs: the plain key names the setting, and the same key with
     * ".Tooltip" appended holds its tooltip, so both entries must exist in the properties file or
     * the second accessor throws.
     */
    static String ConfigData_Blankscr() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Blankscr");
    }

    static String ConfigData_Blankscr_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Blankscr.Tooltip");
    }

    static String ConfigData_Disusbaud() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Disusbaud");
    }

    static String ConfigData_Disusbaud_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Disusbaud.Tooltip");
    }

    static String ConfigData_Enamicamp() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Enamicamp");
    }

    static String ConfigData_Enamicamp_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Enamicamp.Tooltip");
    }

    static String ConfigData_Enausb11() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Enausb11");
    }

    static String ConfigData_Enausb11_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Enausb11.Tooltip");
    }

    /**
     * Accessors are kept in alphabetical key order within each prefix, for example
     * ConfigData_Enausb11 before ConfigData_Privatemode.
     */
    static String ConfigData_Privatemode() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Privatemode");
    }

    static String ConfigData_Privatemode_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.Privatemode.Tooltip");
    }

    /**
     * The State labels are fetched while the State enum initializes. A missing key
     * there therefore fails initialization of the whole enum, not just one call.
     */
    static String ConfigData_State_Activate() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.State.Activate");
    }

    /**
     * The six state keys extend ConfigData.PROPERTY_STATE, which is "ConfigData.State", by one
     * more segment, while the setting keys use "ConfigData." plus a field name.
     */
    static String ConfigData_State_Deactivate() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.State.Deactivate");
    }

    static String ConfigData_State_Invalid() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.State.Invalid");
    }

    static String ConfigData_State_NotSet() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.State.NotSet");
    }

    static String ConfigData_State_Reset() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.State.Reset");
    }

    static String ConfigData_State_Valid() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.State.Valid");
    }

    /**
     * ConsoleData keys such as "ConsoleData.Enaframe" are the same literals that ConfigData's
     * constructor listener compares against event names; renaming a key here does not affect that
     * comparison, only the lookup.
     */
    static String ConsoleData_1080p50Hz() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.1080p50Hz");
    }

    static String ConsoleData_1080p50Hz_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.1080p50Hz.Tooltip");
    }

    static String ConsoleData_Centermode() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Centermode");
    }

    static String ConsoleData_Centermode_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Centermode.Tooltip");
    }

    static String ConsoleData_Disextosd() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Disextosd");
    }

    static String ConsoleData_Disextosd_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Disextosd.Tooltip");
    }

    static String ConsoleData_Display2() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Display2");
    }

    static String ConsoleData_Display2_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Display2.Tooltip");
    }

    static String ConsoleData_Enaaudio() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaaudio");
    }

    static String ConsoleData_Enaaudio_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaaudio.Tooltip");
    }

    static String ConsoleData_Enaddctx() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaddctx");
    }

    static String ConsoleData_Enaddctx_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaddctx.Tooltip");
    }

    static String ConsoleData_Enaframe() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaframe");
    }

    static String ConsoleData_Enaframe_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaframe.Tooltip");
    }

    static String ConsoleData_Enaholdpic() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaholdpic");
    }

    static String ConsoleData_Enaholdpic_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enaholdpic.Tooltip");
    }

    static String ConsoleData_Enalostmr() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enalostmr");
    }

    static String ConsoleData_Enalostmr_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Enalostmr.Tooltip");
    }

    static String ConsoleData_Param() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Param");
    }

    static String ConsoleData_Param_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConsoleData.Param.Tooltip");
    }

    /**
     * Compression and SampleRate each have a label and a tooltip, plus one key per rate value
     * (None, Low, Medium, High for compression); Compression.Rate has only a tooltip key and no
     * plain label of its own.
     */
    static String CpuData_Compression() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Compression");
    }

    static String CpuData_Compression_Rate_High() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Compression.Rate.High");
    }

    static String CpuData_Compression_Rate_Low() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Compression.Rate.Low");
    }

    static String CpuData_Compression_Rate_Medium() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Compression.Rate.Medium");
    }

    static String CpuData_Compression_Rate_None() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Compression.Rate.None");
    }

    static String CpuData_Compression_Rate_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Compression.Rate.Tooltip");
    }

    static String CpuData_Compression_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Compression.Tooltip");
    }

    static String CpuData_Enadither() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Enadither");
    }

    static String CpuData_Enadither_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Enadither.Tooltip");
    }

    static String CpuData_Enahpdet() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Enahpdet");
    }

    static String CpuData_Enahpdet_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Enahpdet.Tooltip");
    }

    static String CpuData_Gain() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Gain");
    }

    static String CpuData_Gain_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Gain.Tooltip");
    }

    static String CpuData_Lockedid() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Lockedid");
    }

    static String CpuData_Lockedid_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.Lockedid.Tooltip");
    }

    static String CpuData_ReleaseTime() {
        return NbBundle.getMessage(Bundle.class, "CpuData.ReleaseTime");
    }

    static String CpuData_ReleaseTime_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.ReleaseTime.Tooltip");
    }

    static String CpuData_SampleRate() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate");
    }

    /**
     * The key is a literal repeated in the body and not derived from the method name at run time,
     * so renaming the method alone leaves the lookup unchanged, and a typo in the literal fails
     * only when the method is called.
     */
    static String CpuData_SampleRate_Src1764000() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Src1764000");
    }

    static String CpuData_SampleRate_Src192000() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Src192000");
    }

    static String CpuData_SampleRate_Src32000() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Src32000");
    }

    static String CpuData_SampleRate_Src44100() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Src44100");
    }

    static String CpuData_SampleRate_Src48000() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Src48000");
    }

    static String CpuData_SampleRate_Src88200() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Src88200");
    }

    static String CpuData_SampleRate_Src96000() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Src96000");
    }

    /**
     * Srcnone is lower case after "Src", unlike the numeric keys; bundle lookup is case-sensitive,
     * so the properties file must use exactly this spelling.
     */
    static String CpuData_SampleRate_Srcnone() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Srcnone");
    }

    static String CpuData_SampleRate_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "CpuData.SampleRate.Tooltip");
    }

    private void Bundle() {
    }
}
