package de.welberen.draco.tera.common.customview.editor.action;

import org.openide.util.NbBundle;

/**
 * Accessors for this package's localized texts. NbBundle reads each key from Bundle.properties in
 * this package and throws MissingResourceException if the key is absent. Method names mirror the
 * keys with dots turned into underscores: "AddScreenAction.dialog.title" becomes
 * AddScreenAction_dialog_title. Renaming a key therefore means renaming its method and every
 * caller.
 */
class Bundle {

    /**
     * @return the value for key AddGroupAction.title
     */
    static String AddGroupAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddGroupAction.title");
    }

    /**
     * @return the value for key AddScreenAction.dialog.title
     */
    static String AddScreenAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.dialog.title");
    }

    /**
     * @return the value for key AddScreenAction.new.impossible.text
     */
    static String AddScreenAction_new_impossible_text() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.new.impossible.text");
    }

    /**
     * @return the value for key AddScreenAction.new.impossible.title
     */
    static String AddScreenAction_new_impossible_title() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.new.impossible.title");
    }

    /**
     * @return the value for key AddScreenAction.title
     */
    static String AddScreenAction_title() {
        // This text also serves as the short description of ColorChooserAction and
        // FontChooserAction, so changing it changes their tooltips as well.
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.title");
    }

    /**
     * @return the value for key ColorChooserAction.title
     */
    static String ColorChooserAction_title() {
        return NbBundle.getMessage(Bundle.class, "ColorChooserAction.title");
    }

    /**
     * @return the value for key DeleteAction.title
     */
    static String DeleteAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteAction.title");
    }

    /**
     * @return the value for key ExitAction
     */
    static String ExitAction() {
        return NbBundle.getMessage(Bundle.class, "ExitAction");
    }

    /**
     * @return the value for key ExitAction.Tooltip
     */
    static String ExitAction_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ExitAction.Tooltip");
    }

    /**
     * @return the value for key FontChooserAction.dialog.title
     */
    static String FontChooserAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "FontChooserAction.dialog.title");
    }

    /**
     * @return the value for key FontChooserAction.title
     */
    static String FontChooserAction_title() {
        return NbBundle.getMessage(Bundle.class, "FontChooserAction.title");
    }

    /**
     * @return the value for key NewAction.title
     */
    static String NewAction_title() {
        return NbBundle.getMessage(Bundle.class, "NewAction.title");
    }

    /**
     * @return the value for key OpenAction.title
     */
    static String OpenAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenAction.title");
    }

    /**
     * @return the value for key SaveAction.Tooltip
     */
    static String SaveAction_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.Tooltip");
    }

    /**
     * @return the value for key SaveAction.invalid.message
     */
    static String SaveAction_invalid_message() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.invalid.message");
    }

    /**
     * @return the value for key SaveAction.invalid.title
     */
    static String SaveAction_invalid_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.invalid.title");
    }

    /**
     * @return the value for key SaveAction.overwrite.default.message
     */
    static String SaveAction_overwrite_default_message() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.overwrite.default.message");
    }

    /**
     * @return the value for key SaveAction.overwrite.default.title
     */
    static String SaveAction_overwrite_default_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.overwrite.default.title");
    }

    /**
     * @return the value for key SaveAction.title
     */
    static String SaveAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.title");
    }

    /**
     * @return the value for key SaveAsAction.title
     */
    static String SaveAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }

    /**
     * @return the value for key ScreenSettingsAction.title
     */
    static String ScreenSettingsAction_title() {
        // ColorChooserAction also uses this text as its dialog title.
        return NbBundle.getMessage(Bundle.class, "ScreenSettingsAction.title");
    }

    private void Bundle() {
    }
}
