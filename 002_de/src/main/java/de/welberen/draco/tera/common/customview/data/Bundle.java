/*
 * Supplies the localized display strings for the custom-view data classes in this package. Each
 * static method looks up one key with NbBundle.getMessage against Bundle.class, so the text comes
 * from this package's message bundle resource. Each key is the method name with underscores turned
 * into dots; for example, ScreenData_Ratio_R16_9 reads ScreenData.Ratio.R16_9. GroupData uses
 * GroupData_default for a new group's title, and ScreenData's nested enums take their display
 * names from the TitlePosition and Ratio entries.
 */
package de.welberen.draco.tera.common.customview.data;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * GroupData's instance initializer calls this, so each new group looks up the text when it is
     * created.
     */
    static String GroupData_default() {
        return NbBundle.getMessage(Bundle.class, "GroupData.default");
    }
    static String ScreenData_Device() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Device");
    }
    static String ScreenData_Orientation() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Orientation");
    }
    static String ScreenData_Orientation_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Orientation.Tooltip");
    }
    static String ScreenData_Ratio() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio");
    }
    static String ScreenData_Ratio_R16_10() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R16_10");
    }
    static String ScreenData_Ratio_R16_9() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R16_9");
    }
    static String ScreenData_Ratio_R21_9() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R21_9");
    }
    static String ScreenData_Ratio_R4_3() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R4_3");
    }
    static String ScreenData_Ratio_R5_4() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.R5_4");
    }
    static String ScreenData_Ratio_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.Tooltip");
    }
    static String ScreenData_TitlePosition() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition");
    }
    static String ScreenData_TitlePosition_Bottom() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Bottom");
    }
    static String ScreenData_TitlePosition_Left() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Left");
    }
    static String ScreenData_TitlePosition_Right() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Right");
    }
    static String ScreenData_TitlePosition_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Tooltip");
    }
    static String ScreenData_TitlePosition_Top() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.TitlePosition.Top");
    }

    /**
     * The constructor is private because the class holds only static lookups and is never
     * instantiated.
     */
    private Bundle() {
    }
}
