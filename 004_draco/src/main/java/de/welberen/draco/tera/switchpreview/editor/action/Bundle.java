/*
 * Returns the localized texts for the editor actions. Each static method looks up one fixed key
 * through NbBundle, which reads the Bundle properties of this package relative to the Bundle
 * class. The result is resolved for the current locale on each call.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this action package can reach these texts.
 */
class Bundle {
    /**
     * Key names mirror the method names with underscores turned into dots; a key missing from the
     * properties makes NbBundle throw rather than return null.
     */
    static String AddGroupAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddGroupAction.title");
    }
    static String AddImageAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddImageAction.title");
    }
    static String AddRemoveCpuAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "AddRemoveCpuAction.dialog.title");
    }
    static String AddRemoveCpuAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddRemoveCpuAction.title");
    }
    static String AddScreenAction_dialog_message() {
        return NbBundle.getMessage(Bundle.class, "AddScreenAction.dialog.message");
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
    /**
     * This key has no dotted suffix, unlike the other titles; the name text is used directly as
     * the action label.
     */
    static String ExitAction() {
        return NbBundle.getMessage(Bundle.class, "ExitAction");
    }
    static String ExitAction_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ExitAction.Tooltip");
    }
    static String NewAction_title() {
        return NbBundle.getMessage(Bundle.class, "NewAction.title");
    }
    static String OpenAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenAction.title");
    }
    static String PresetsAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "PresetsAction.dialog.title");
    }
    static String PresetsAction_title() {
        return NbBundle.getMessage(Bundle.class, "PresetsAction.title");
    }
    /**
     * The SaveAction keys cover the tooltip, the invalid-layout dialog, the overwrite-default
     * dialog and the title, each as its own key.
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
    static String SaveAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }
    static String ScreenSettingsAction_title() {
        return NbBundle.getMessage(Bundle.class, "ScreenSettingsAction.title");
    }
    static String SettingsAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "SettingsAction.dialog.title");
    }
    static String SettingsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SettingsAction.title");
    }
    /**
     * Dialog title and action title for validation are separate keys, so they can differ.
     */
    static String ValidateAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "ValidateAction.dialog.title");
    }
    static String ValidateAction_title() {
        return NbBundle.getMessage(Bundle.class, "ValidateAction.title");
    }
    /**
     * The private constructor keeps the class from being created; it only holds static methods.
     */
    private Bundle() {
    }
}
