/*
 * Supplies the localized strings for the editor actions in this package. Each static method looks
 * up one fixed key in the NbBundle resource bundle that belongs to this class's package and
 * returns the message text. A method's name mirrors its key with dots replaced by underscores, so
 * SaveAction_invalid_title reads "SaveAction.invalid.title". None of these methods take arguments,
 * so every text is returned exactly as written in the bundle, with no placeholders filled in.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import org.openide.util.NbBundle;

/**
 * Wrapper for locale specific bundle.
 */
@SuppressWarnings("PMD")
class Bundle {

    /**
     * NbBundle throws MissingResourceException for a key that is absent from the bundle instead of
     * returning null. Renaming a key here therefore needs the same rename in the properties file,
     * and the reverse also holds.
     */
    static String AddGroupAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddGroupAction.title");
    }
    static String AddScreenAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.dialog.title");
    }
    static String AddScreenAction_new_impossible_text() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.new.impossible.text");
    }
    static String AddScreenAction_new_impossible_title() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.new.impossible.title");
    }
    static String AddScreenAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.title");
    }
    static String ColorChooserAction_title() {
        return NbBundle.getMessage(Bundle.class, "ColorChooserAction.title");
    }
    static String DeleteAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteAction.title");
    }
    /**
     * Keys are case-sensitive and are not all shaped alike. This one has no suffix at all, while
     * its tooltip key uses a capital "Tooltip" where other keys use lowercase segments. Each key
     * must match its properties entry character for character.
     */
    static String ExitAction() {
        return NbBundle.getMessage(Bundle.class, "ExitAction");
    }
    static String ExitAction_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ExitAction.Tooltip");
    }
    static String FontChooserAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "FontChooserAction.dialog.title");
    }
    static String FontChooserAction_title() {
        return NbBundle.getMessage(Bundle.class, "FontChooserAction.title");
    }
    static String NewAction_title() {
        return NbBundle.getMessage(Bundle.class, "NewAction.title");
    }
    static String OpenAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenAction.title");
    }
    static String SaveAction_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SaveAction.Tooltip");
    }
    /**
     * The SaveAction keys come in message/title pairs. A caller fetches both halves separately to
     * build one dialog, so adding a new dialog means adding two keys here and two in the bundle.
     */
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
    static String SaveAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }
    static String ScreenSettingsAction_title() {
        return NbBundle.getMessage(Bundle.class, "ScreenSettingsAction.title");
    }
    static String TitleHighlightedAction_title() {
        return NbBundle.getMessage(Bundle.class, "TitleHighlightedAction.title");
    }
    private void Bundle() {
    }
}
