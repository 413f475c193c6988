/*
 * Static accessors that fetch localized strings for the actions package through NbBundle, each
 * method reading one fixed key from the bundle next to this class.
 */
package de.welberen.draco.components.actions;

import org.openide.util.NbBundle;

class Bundle {

    static String action_font_large() {
        return NbBundle.getMessage(Bundle.class, "action.font.large");
    }

    static String action_font_normal() {
        return NbBundle.getMessage(Bundle.class, "action.font.normal");
    }

    static String action_help_title() {
        return NbBundle.getMessage(Bundle.class, "action.help.title");
    }

    static String action_saveConfigFilesUnencryptedAction() {
        return NbBundle.getMessage(Bundle.class, "action.saveConfigFilesUnencryptedAction");
    }

    static String action_support_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "action.support.dialog.title");
    }

    private void Bundle() {
    }
}
