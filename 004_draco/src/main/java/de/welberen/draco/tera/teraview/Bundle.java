/*
 * Provides typed accessors for the localized menu and options-panel texts of this package; each
 * method passes its key to NbBundle.getMessage, which looks it up in the Bundle resource of the
 * class's package.
 */
package de.welberen.draco.tera.teraview;

import org.openide.util.NbBundle;

class Bundle {
    static String JPanelOptions_misc_operatorConsole() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.misc.operatorConsole");
    }

    static String JPanelOptions_misc_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.misc.title");
    }

    static String JPanelOptions_misc_toolbar() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.misc.toolbar");
    }

    static String JPanelOptions_restart_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.restart.message");
    }

    static String JPanelOptions_restart_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelOptions.restart.title");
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

    /**
     * The private constructor keeps the class from being instantiated; it only groups the static
     * lookups used by MainWindow and JPanelOptions.
     */
    private Bundle() {
    }
}
