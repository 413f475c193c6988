/*
 * Gives static access to localized strings, each method looking up one fixed key with NbBundle
 * relative to this class's package.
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

    static String action_support_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "action.support.dialog.title");
    }

    /**
     * Only static accessors are used, so instances are blocked.
     */
    private Bundle() {
    }
}
