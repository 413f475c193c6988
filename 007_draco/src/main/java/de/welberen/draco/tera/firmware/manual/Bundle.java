/*
 * Localized strings for the manual update action and its chooser dialog. Each method passes the
 * key named after it, with dots for underscores, to NbBundle for this package.
 */
package de.welberen.draco.tera.firmware.manual;

import org.openide.util.NbBundle;

class Bundle {

    static String UpdateChooserDialog_info() {
        return NbBundle.getMessage(Bundle.class, "UpdateChooserDialog.info");
    }

    static String UpdateChooserDialog_title() {
        return NbBundle.getMessage(Bundle.class, "UpdateChooserDialog.title");
    }

    static String action_manualupdateaction() {
        return NbBundle.getMessage(Bundle.class, "action.manualupdateaction");
    }

    static String action_manualupdateaction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "action.manualupdateaction.tooltip");
    }

    private void Bundle() {
    }
}
