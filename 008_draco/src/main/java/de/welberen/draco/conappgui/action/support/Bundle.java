/*
 * Static accessors for this package's localized save messages. Each method passes one fixed key to
 * NbBundle.getMessage, which reads it from this package's Bundle properties. The save plugin uses
 * them for its dialog titles, warnings and status text.
 */
package de.welberen.draco.conappgui.action.support;

import org.openide.util.NbBundle;

class Bundle {
    static String SavePlugin_save_failed() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.save.failed");
    }
    static String SavePlugin_save_not_saveable() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.save.not.saveable");
    }
    static String SavePlugin_save_not_saveable2() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.save.not.saveable2");
    }
    static String SavePlugin_save_title() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.save.title");
    }
    static String SavePlugin_status_saved() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.status.saved");
    }
    private Bundle() {
    }
}
