/*
 * Returns the localized administration task pane title, read through NbBundle from this package's
 * resource bundle.
 */
package de.welberen.draco.multiviewer.tool.panels.admin;

import org.openide.util.NbBundle;

class Bundle {
    static String TaskPane_Administration() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Administration");
    }
    private Bundle() {
    }
}
