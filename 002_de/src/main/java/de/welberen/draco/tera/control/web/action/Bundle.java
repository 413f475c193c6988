/*
 * Supplies the localized texts for the web control actions in this package. Each static method
 * looks up one fixed key in the resource bundle that NbBundle associates with this class and
 * returns that message.
 */
package de.welberen.draco.tera.control.web.action;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can read these texts.
 */
class Bundle {
    static String ExportAction_title() {
        return NbBundle.getMessage(Bundle.class, "ExportAction.title");
    }

    static String ExportAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "ExportAction.tooltip");
    }

    static String ImportAction_successful() {
        return NbBundle.getMessage(Bundle.class, "ImportAction.successful");
    }

    static String ImportAction_title() {
        return NbBundle.getMessage(Bundle.class, "ImportAction.title");
    }

    static String ImportAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "ImportAction.tooltip");
    }

    /**
     * The private constructor stops any code outside this class from creating an instance, so the
     * class is used only through its static lookups.
     */
    private Bundle() {
    }

    static String CloneAction_title() {
        return NbBundle.getMessage(Bundle.class, "CloneAction.title");
    }

    static String CloneAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "CloneAction.tooltip");
    }

    static String OpenWebControlAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenWebControlAction.title");
    }

    static String OpenWebControlAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "OpenWebControlAction.tooltip");
    }
}
