/*
 * Returns localized menu titles for MainWindow. Each method looks up one fixed key, such as
 * "Menu.File", through NbBundle in the resource bundle that belongs to this package's Bundle
 * class.
 */
package de.welberen.draco.major.configurationtool;

import org.openide.util.NbBundle;

class Bundle {
    
    /**
     * A missing key makes NbBundle.getMessage throw MissingResourceException instead of returning
     * null.
     */
    static String Menu_Development() {
        return NbBundle.getMessage(Bundle.class, "Menu.Development");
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

    static String Menu_Switch() {
        return NbBundle.getMessage(Bundle.class, "Menu.Switch");
    }

    private void Bundle() {
    }
}
