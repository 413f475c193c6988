/*
 * Static lookups of localized user-interface texts. Each method returns the message for one fixed
 * key from the bundle that NbBundle resolves for this class's package; they supply the tab title
 * and the menu labels.
 */
package de.welberen.draco.conappgui;

import org.openide.util.NbBundle;

class Bundle {

    static String MainRunnable_title() {
        return NbBundle.getMessage(Bundle.class, "MainRunnable.title");
    }
    static String Menu_extras() {
        return NbBundle.getMessage(Bundle.class, "Menu.extras");
    }
    static String Menu_extras_language() {
        return NbBundle.getMessage(Bundle.class, "Menu.extras.language");
    }
    static String Menu_extras_theme() {
        return NbBundle.getMessage(Bundle.class, "Menu.extras.theme");
    }
    static String Menu_file() {
        return NbBundle.getMessage(Bundle.class, "Menu.file");
    }
    static String Menu_help() {
        return NbBundle.getMessage(Bundle.class, "Menu.help");
    }
    /**
     * The private constructor keeps the class a holder of static lookups only.
     */
    private Bundle() {
    }
}
