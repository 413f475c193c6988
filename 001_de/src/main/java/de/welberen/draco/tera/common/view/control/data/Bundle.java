/*
 * Looks up the package's localized display texts through NetBeans' NbBundle, which reads each key
 * from the Bundle resource in this class's package. Each static accessor returns the message for
 * one fixed key, and the method name is that key with dots turned into underscores, so
 * ScreenData_Ratio_R16_9 reads "ScreenData.Ratio.R16_9". A key absent from the resource makes
 * getMessage throw MissingResourceException at the call, not when the class loads.
 */
package de.welberen.draco.tera.common.view.control.data;

/**
 * Localized Strings / Property for this PlugIn
 */
class Bundle {

    /**
     * Private so the class only serves as a holder of static lookups.
     */
    private Bundle() {
    }

    /**
     * The ChassisUIData_* texts are read by the ChassisUIData.Type constants, so they are looked
     * up once, when that enum is initialized, and a missing key then fails the enum's
     * initialization.
     */
    static String ChassisUIData_slot2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ChassisUIData.slot2");
    }
    static String ChassisUIData_slot21() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ChassisUIData.slot21");
    }
    static String ChassisUIData_slot4() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ChassisUIData.slot4");
    }
    static String ChassisUIData_slot6() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ChassisUIData.slot6");
    }
    /**
     * Each call goes to NbBundle again; nothing is cached in this class.
     */
    static String ExtenderUIData_Extender() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderUIData.Extender");
    }
    static String ExtenderUIData_Orientation() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderUIData.Orientation");
    }
    static String ExtenderUIData_Orientation_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExtenderUIData.Orientation.Tooltip");
    }
    /**
     * Read by each GroupData constructor as the initial title, so it is looked up again for every
     * new group.
     */
    static String GroupData_default() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GroupData.default");
    }
    static String ScreenData_Device() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Device");
    }
    static String ScreenData_Orientation() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Orientation");
    }
    static String ScreenData_Orientation_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Orientation.Tooltip");
    }
    static String ScreenData_Ratio() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Ratio");
    }
    static String ScreenData_Ratio_R16_10() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R16_10");
    }
    static String ScreenData_Ratio_R16_9() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R16_9");
    }
    static String ScreenData_Ratio_R21_9() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R21_9");
    }
    static String ScreenData_Ratio_R4_3() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R4_3");
    }
    static String ScreenData_Ratio_R5_4() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R5_4");
    }
    static String ScreenData_Ratio_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.Tooltip");
    }
    /**
     * The title-position texts come as one label, one tooltip and one entry per side: Top, Bottom,
     * Left and Right.
     */
    static String ScreenData_TitlePosition() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition");
    }
    static String ScreenData_TitlePosition_Bottom() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Bottom");
    }
    static String ScreenData_TitlePosition_Left() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Left");
    }
    static String ScreenData_TitlePosition_Right() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Right");
    }
    static String ScreenData_TitlePosition_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Tooltip");
    }
    static String ScreenData_TitlePosition_Top() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Top");
    }

}
