/*
 * Static accessors for the texts of the design update panel. Each accessor reads one key through
 * NbBundle.getMessage, which resolves it against the Bundle properties of this package and throws
 * MissingResourceException if the key is absent. Callers use the method names rather than raw
 * keys, so each key string is written in one place only. Nothing is cached here, so every call
 * goes back to NbBundle.
 */
package de.welberen.draco.tera.firmware.design;

import org.openide.util.NbBundle;

/**
 * Package-private, so only code in this design package can read these texts.
 */
class Bundle {
    /**
     * The private constructor keeps the class from being instantiated from outside, because it
     * holds only static methods.
     */
    private Bundle(){}

    /**
     * Each method name mirrors its key, with dots in the key written as underscores.
     */
    static String JPanelUpdateDesign_before_check() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.before.check");
    }

    static String JPanelUpdateDesign_corrupt() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.corrupt");
    }

    static String JPanelUpdateDesign_file() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.file");
    }

    static String JPanelUpdateDesign_file_selected() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.file.selected");
    }

    static String JPanelUpdateDesign_incomplete() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.incomplete");
    }

    static String JPanelUpdateDesign_noupdate() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.noupdate");
    }

    /**
     * The shutdown accessors from here on are separate keys per outcome. Callers pick one by
     * method, not by passing a state.
     */
    static String JPanelUpdateDesign_shutdown_failed() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.failed");
    }

    static String JPanelUpdateDesign_shutdown_grid_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.grid.message");
    }

    static String JPanelUpdateDesign_shutdown_info_grid() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.info.grid");
    }

    static String JPanelUpdateDesign_shutdown_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.message");
    }

    static String JPanelUpdateDesign_shutdown_progress() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.progress");
    }

    static String JPanelUpdateDesign_shutdown_successful() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.successful");
    }

    static String JPanelUpdateDesign_shutdown_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.title");
    }

    static String JPanelUpdateDesign_update_completed() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.completed");
    }

    /**
     * Primary and secondary failures use two distinct keys, so the caller must choose the matching
     * method.
     */
    static String JPanelUpdateDesign_update_primary_failed() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.primary.failed");
    }

    static String JPanelUpdateDesign_update_secondary_failed() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.secondary.failed");
    }

    /**
     * The argument is substituted for the first placeholder of the message pattern through
     * MessageFormat. It is the only accessor here that takes a parameter.
     */
    static String JPanelUpdateDesign_update_start(Object update_file_name) {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.start", update_file_name);
    }

    static String JPanelUpdateDesign_update_time() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.time");
    }

    static String JPanelUpdateDesign_version() {
        return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.version");
    }
}
