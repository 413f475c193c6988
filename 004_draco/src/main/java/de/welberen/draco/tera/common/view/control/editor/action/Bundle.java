/*
 * Supplies the localized labels, tooltips and dialog texts for the editor actions in this package.
 * Every method looks up one key with NbBundle.getMessage, using Bundle.class to find the
 * properties bundle of this package, so the text lives in resource files rather than in code. The
 * keys follow the method names with each underscore turned into a dot; for example,
 * SaveAction_invalid_title reads SaveAction.invalid.title.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import org.openide.util.NbBundle;

@SuppressWarnings("ClassWithoutLogger")
class Bundle {

    /**
     * @see ColorChooserAction
     */
    static String ColorChooserAction_title() {
        // A key missing from the bundle raises MissingResourceException rather than returning
        // null. Renaming a key here therefore requires renaming it in the properties file too.
        return NbBundle.getMessage(Bundle.class, "ColorChooserAction.title");
    }

    /**
     * @see ExitAction
     */
    static String ExitAction() {
        return NbBundle.getMessage(Bundle.class, "ExitAction");
    }

    static String ExitAction_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ExitAction.Tooltip");
    }

    /**
     * @see LayerOrderAction
     */
    static String LayerOrderAction_mode_bringForward() {
        // These four texts become the names of the LayerOrderAction.Mode constants, and through
        // them the labels of those actions.
        return NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.bringForward");
    }

    static String LayerOrderAction_mode_bringToFront() {
        return NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.bringToFront");
    }

    static String LayerOrderAction_mode_sendBackward() {
        return NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.sendBackward");
    }

    static String LayerOrderAction_mode_sendToBack() {
        return NbBundle.getMessage(Bundle.class, "LayerOrderAction.mode.sendToBack");
    }

    /**
     * @see NewAction
     */
    static String NewAction_title() {
        return NbBundle.getMessage(Bundle.class, "NewAction.title");
    }

    /**
     * @see OpenAction
     */
    static String OpenAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenAction.title");
    }

    /**
     * @see SaveAction
     */
    static String SaveAction_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.Tooltip");
    }

    static String SaveAction_invalid_message() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.invalid.message");
    }

    static String SaveAction_invalid_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.invalid.title");
    }

    static String SaveAction_overwrite_default_message() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.overwrite.default.message");
    }

    static String SaveAction_overwrite_default_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.overwrite.default.title");
    }

    static String SaveAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.title");
    }

    /**
     * @see SaveAsAction
     */
    static String SaveAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }

    /**
     * Private, so the class is only used through its static accessors.
     */
    private Bundle() {
    }
}
