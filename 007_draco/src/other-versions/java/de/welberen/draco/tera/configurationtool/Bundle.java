/*
 * Static accessors for the configuration tool's localized menu labels. Each one fetches one Menu
 * key from this package's Bundle properties through NbBundle.getMessage, so the label follows the
 * current locale.
 */
package de.welberen.draco.tera.configurationtool;

import org.openide.util.NbBundle;

class Bundle {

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

    /**
     * Dotted keys map to underscored method names: Menu.Help.Font becomes Menu_Help_Font.
     */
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

    private void Bundle() {}
}
