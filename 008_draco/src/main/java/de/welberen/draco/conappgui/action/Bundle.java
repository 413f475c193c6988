package de.welberen.draco.conappgui.action;

import org.openide.util.NbBundle;

/**
 * Message lookups for the actions in this package. Each method name is its key with dots replaced
 * by underscores. NbBundle throws MissingResourceException when a key is absent from the package
 * bundle.
 */
class Bundle {
    /**
     * @return The value for key {@code AboutAction.title}
     */
    static String AboutAction_title() {
        // Used both as the menu label and as the dialog title.
        return NbBundle.getMessage(Bundle.class, "AboutAction.title");
    }

    /**
     * @return The value for key {@code DeleteSessionAction.message}
     */
    static String DeleteSessionAction_message() {
        return NbBundle.getMessage(Bundle.class, "DeleteSessionAction.message");
    }

    /**
     * @return The value for key {@code DeleteSessionAction.title}
     */
    static String DeleteSessionAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteSessionAction.title");
    }

    /**
     * @return The value for key {@code DeleteSessionAction.tooltip}
     */
    static String DeleteSessionAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "DeleteSessionAction.tooltip");
    }

    /**
     * @return The value for key {@code LanguageAction.message}
     */
    static String LanguageAction_message() {
        return NbBundle.getMessage(Bundle.class, "LanguageAction.message");
    }

    /**
     * @return The value for key {@code LanguageAction.title}
     */
    static String LanguageAction_title() {
        return NbBundle.getMessage(Bundle.class, "LanguageAction.title");
    }

    /**
     * @return The value for key {@code NewSessionAction.title}
     */
    static String NewSessionAction_title() {
        return NbBundle.getMessage(Bundle.class, "NewSessionAction.title");
    }

    /**
     * @return The value for key {@code NewSessionAction.tooltip}
     */
    static String NewSessionAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "NewSessionAction.tooltip");
    }

    /**
     * @return The value for key {@code NewSessionAction.untitled}
     */
    static String NewSessionAction_untitled(final Object index) {
        // The index is passed as the first MessageFormat argument of the message. NewSessionAction
        // supplies 0 for the first new session, then 1, and so on.
        return NbBundle.getMessage(Bundle.class, "NewSessionAction.untitled", index);
    }

    /**
     * @return The value for key {@code OpenSessionAction.status.loading}
     */
    static String OpenSessionAction_status_loading(final Object session_name) {
        // The session name is passed as the first MessageFormat argument of the status text.
        return NbBundle.getMessage(Bundle.class, "OpenSessionAction.status.loading", session_name);
    }

    /**
     * @return The value for key {@code OpenSessionAction.title}
     */
    static String OpenSessionAction_title() {
        return NbBundle.getMessage(Bundle.class, "OpenSessionAction.title");
    }

    /**
     * @return The value for key {@code OpenSessionAction.title2}
     */
    static String OpenSessionAction_title2() {
        // Title used when the action opens a fixed configuration path instead of asking for a
        // file.
        return NbBundle.getMessage(Bundle.class, "OpenSessionAction.title2");
    }

    /**
     * @return The value for key {@code OpenSessionAction.tooltip}
     */
    static String OpenSessionAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "OpenSessionAction.tooltip");
    }

    /**
     * @return The value for key {@code OpenSessionAction.tooltip2}
     */
    static String OpenSessionAction_tooltip2() {
        // Tooltip for the fixed-path variant of the open action.
        return NbBundle.getMessage(Bundle.class, "OpenSessionAction.tooltip2");
    }

    /**
     * @return The value for key {@code SaveSessionAction.title}
     */
    static String SaveSessionAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveSessionAction.title");
    }

    /**
     * @return The value for key {@code SaveSessionAction.tooltip}
     */
    static String SaveSessionAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SaveSessionAction.tooltip");
    }

    /**
     * @return The value for key {@code SaveSessionAsAction.title}
     */
    static String SaveSessionAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveSessionAsAction.title");
    }

    /**
     * @return The value for key {@code SaveSessionAsAction.tooltip}
     */
    static String SaveSessionAsAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "SaveSessionAsAction.tooltip");
    }

    /**
     * @return The value for key {@code ThemeAction.message}
     */
    static String ThemeAction_message() {
        return NbBundle.getMessage(Bundle.class, "ThemeAction.message");
    }

    /**
     * @return The value for key {@code ThemeAction.title}
     */
    static String ThemeAction_title() {
        return NbBundle.getMessage(Bundle.class, "ThemeAction.title");
    }

    /**
     * @return The value for key {@code action.monitoring}
     */
    static String action_monitoring() {
        return NbBundle.getMessage(Bundle.class, "action.monitoring");
    }

    /**
     * @return The value for key {@code action.monitoring.tooltip}
     */
    static String action_monitoring_tooltip() {
        return NbBundle.getMessage(Bundle.class, "action.monitoring.tooltip");
    }

    /**
     * Only static lookups, so no instances.
     */
    private Bundle() {
    }
}
