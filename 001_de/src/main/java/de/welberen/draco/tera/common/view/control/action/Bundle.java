/*
 * Gives the actions in this package typed access to their localized texts. Each static method
 * looks up one key in the package's resource bundle through NbBundle.getMessage, anchored at
 * Bundle.class, and returns the message. Only OpenAction_loading takes an argument, which fills a
 * placeholder in its message. The class is package-private and cannot be instantiated, so it is
 * reached only through static calls from classes in this package.
 */
package de.welberen.draco.tera.common.view.control.action;

import org.openide.util.NbBundle;

class Bundle {

    static String DeleteDefaultAction_successful() {
        return NbBundle.getMessage(Bundle.class, "DeleteDefaultAction.successful");
    }

    static String DeleteDefaultAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteDefaultAction.title");
    }

    static String DeleteDefaultAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "DeleteDefaultAction.tooltip");
    }

    static String LoadDefaultAction_failed_message() {
        return NbBundle.getMessage(Bundle.class, "LoadDefaultAction.failed.message");
    }

    static String LoadDefaultAction_failed_title() {
        return NbBundle.getMessage(Bundle.class, "LoadDefaultAction.failed.title");
    }

    static String LoadDefaultAction_successful() {
        return NbBundle.getMessage(Bundle.class, "LoadDefaultAction.successful");
    }

    static String LoadDefaultAction_title() {
        return NbBundle.getMessage(Bundle.class, "LoadDefaultAction.title");
    }

    static String LoadDefaultAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "LoadDefaultAction.tooltip");
    }

    /**
     * The layout_name object is passed as the message's format argument; OpenAction passes the
     * chosen layout file name here so the status text can show it.
     */
    static String OpenAction_loading(Object layout_name) {
        return NbBundle.getMessage(Bundle.class, "OpenAction.loading", layout_name);
    }

    static String OpenAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenAction.title");
    }

    static String OpenAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "OpenAction.tooltip");
    }

    /**
     * Used by OpenDesignerAction as the display name when a layout read from the device is opened
     * in the editor.
     */
    static String OpenDesignerAction_default() {
        return NbBundle.getMessage(Bundle.class, "OpenDesignerAction.default");
    }

    static String OpenDesignerAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenDesignerAction.title");
    }

    static String OpenDesignerAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "OpenDesignerAction.tooltip");
    }

    static String OpenDeviceAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDeviceAction.name");
    }

    static String SaveAsDefaultAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsDefaultAction.title");
    }

    static String SaveAsDefaultAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SaveAsDefaultAction.tooltip");
    }

    /**
     * The method name and the key are both spelled SaveAsDefaultAvtion, and SaveAsDefaultAction
     * calls this exact name, so a rename must change the key in the properties file and the caller
     * together.
     */
    static String SaveAsDefaultAvtion_successful() {
        return NbBundle.getMessage(Bundle.class, "SaveAsDefaultAvtion.successful");
    }

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private Bundle() {
    }
}
