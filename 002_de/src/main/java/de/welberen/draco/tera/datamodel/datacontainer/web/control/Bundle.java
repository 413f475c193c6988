/*
 * Static accessors that fetch the localized display strings for layout names, screen orientations,
 * aspect ratios and their tooltips through NetBeans NbBundle. Each accessor passes a fixed
 * resource key that is resolved against this package's Bundle resources.
 */
package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import org.openide.util.NbBundle;

/**
 * Provides the localized messages of this package.
 */
class Bundle {

    /**
     * Each accessor does the lookup again on every call and returns the text stored under its key;
     * NbBundle throws MissingResourceException when the key is absent.
     */
    static String LayoutData_Name() {
        return NbBundle.getMessage(Bundle.class, "LayoutData.Name");
    }

    static String LayoutData_Name_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "LayoutData.Name.Tooltip");
    }

    static String Orientation_Horizontal() {
        return NbBundle.getMessage(Bundle.class, "Orientation.Horizontal");
    }

    static String Orientation_Vertical() {
        return NbBundle.getMessage(Bundle.class, "Orientation.Vertical");
    }

    static String Ratio_R16_10() {
        return NbBundle.getMessage(Bundle.class, "Ratio.R16_10");
    }

    static String Ratio_R16_9() {
        return NbBundle.getMessage(Bundle.class, "Ratio.R16_9");
    }

    static String Ratio_R1_1() {
        return NbBundle.getMessage(Bundle.class, "Ratio.R1_1");
    }

    static String Ratio_R21_9() {
        return NbBundle.getMessage(Bundle.class, "Ratio.R21_9");
    }

    static String Ratio_R32_9() {
        return NbBundle.getMessage(Bundle.class, "Ratio.R32_9");
    }

    static String Ratio_R4_3() {
        return NbBundle.getMessage(Bundle.class, "Ratio.R4_3");
    }

    static String Ratio_R5_4() {
        return NbBundle.getMessage(Bundle.class, "Ratio.R5_4");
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

    static String ScreenData_Ratio_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ScreenData.Ratio.Tooltip");
    }

    /**
     * The private constructor means the class only offers static lookups and is never
     * instantiated.
     */
    private Bundle() {
    }
}
