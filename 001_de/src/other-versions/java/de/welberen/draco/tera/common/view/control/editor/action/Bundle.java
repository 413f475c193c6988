/*
 * Typed accessors for the localized strings of the editor actions. Each method asks NbBundle for
 * the message whose key is spelled like the method name with underscores turned into dots; for
 * example, SaveAction_overwrite_default_message reads "SaveAction.overwrite.default.message". The
 * values come from the Bundle.properties resource in this package.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

class Bundle {

    /**
     * The exit label uses the bare key "ExitAction", with no ".title" suffix, unlike the other
     * action names.
     */
    static String ExitAction() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExitAction");
    }
    static String ExitAction_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExitAction.Tooltip");
    }
    /**
     * These four are read once, when LayerOrderAction.Mode is initialized, so each mode keeps the
     * text of the locale active at that moment.
     */
    static String LayerOrderAction_mode_bringForward() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.bringForward");
    }
    static String LayerOrderAction_mode_bringToFront() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.bringToFront");
    }
    static String LayerOrderAction_mode_sendBackward() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.sendBackward");
    }
    static String LayerOrderAction_mode_sendToBack() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.sendToBack");
    }
    static String NewAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "NewAction.title");
    }
    static String OpenAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "OpenAction.title");
    }
    static String SaveAction_Tooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAction.Tooltip");
    }
    static String SaveAction_invalid_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAction.invalid.message");
    }
    static String SaveAction_invalid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAction.invalid.title");
    }
    static String SaveAction_overwrite_default_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAction.overwrite.default.message");
    }
    static String SaveAction_overwrite_default_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAction.overwrite.default.title");
    }
    static String SaveAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAction.title");
    }
    static String SaveAsAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }
    /**
     * Private, so the class serves only as a holder of static lookups.
     */
    private Bundle() {
    }
}
