/*
 * Each static method fetches one menu label or tooltip text from this package's NbBundle resources
 * by a fixed key, and looks the text up again on every call.
 */
package de.welberen.draco.multiviewer.tool;

import org.openide.util.NbBundle;

/**
 * Access to the localized texts of this package.
 */
class Bundle {

    /**
     * The private constructor keeps this a static holder that is never instantiated.
     */
    private Bundle() {
    }

    static String Menu_Edit() {
        return NbBundle.getMessage(Bundle.class, "Menu.Edit");
    }

    static String Menu_Extras() {
        return NbBundle.getMessage(Bundle.class, "Menu.Extras");
    }

    static String Menu_File() {
        return NbBundle.getMessage(Bundle.class, "Menu.File");
    }

    static String Menu_Help() {
        return NbBundle.getMessage(Bundle.class, "Menu.Help");
    }

    static String Menu_Help_Font() {
        return NbBundle.getMessage(Bundle.class, "Menu.Help.Font");
    }

    static String Menu_Matrix() {
        return NbBundle.getMessage(Bundle.class, "Menu.Matrix");
    }

    static String Menu_Matrix_Advanced() {
        return NbBundle.getMessage(Bundle.class, "Menu.Matrix.Advanced");
    }

    static String Menu_Matrix_FactoryReset() {
        return NbBundle.getMessage(Bundle.class, "Menu.Matrix.FactoryReset");
    }

    static String Menu_Start_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "Menu.Start.Tooltip");
    }

}
