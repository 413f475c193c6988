package de.welberen.draco.tera.configurationtool.panels.utils;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    static String OpenMatrixViewAction_action_text() {
        return NbBundle.getMessage(Bundle.class, "OpenMatrixViewAction.action.text");
    }

    private Bundle() {
    }
}
