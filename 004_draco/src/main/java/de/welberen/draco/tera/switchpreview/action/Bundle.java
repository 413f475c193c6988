/*
 * Supplies localized strings to the action classes in this package, one static accessor per key.
 * Each accessor calls NbBundle.getMessage with Bundle.class, which locates the package's resource
 * bundle.
 */
package de.welberen.draco.tera.switchpreview.action;

import org.openide.util.NbBundle;

class Bundle {

    static String Disconnect_title() {
        return NbBundle.getMessage(Bundle.class, "Disconnect.title");
    }

    static String Disconnect_tooltip() {
        return NbBundle.getMessage(Bundle.class, "Disconnect.tooltip");
    }

    static String OpenDesignerAction_default() {
        return NbBundle.getMessage(Bundle.class, "OpenDesignerAction.default");
    }

    static String OpenDesignerAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenDesignerAction.title");
    }

    static String OpenDesignerAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "OpenDesignerAction.tooltip");
    }

    static String SaveAsDefaultAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsDefaultAction.title");
    }

    static String SaveAsDefaultAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SaveAsDefaultAction.tooltip");
    }

    static String SaveAsDefaultAvtion_successful() {
        // The key string must match the bundle entry exactly, including its spelling as written
        // here.
        return NbBundle.getMessage(Bundle.class, "SaveAsDefaultAvtion.successful");
    }

    /**
     * Private, so the class is never instantiated; only its static accessors are used.
     */
    private Bundle() {
    }
}
