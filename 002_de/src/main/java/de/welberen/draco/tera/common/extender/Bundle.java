/*
 * Localized message accessors for this package. Each static method reads one key from the
 * package's Bundle properties through NetBeans NbBundle, and methods that take an argument pass it
 * on for MessageFormat-style placeholder substitution. The key is the method name with underscores
 * replaced by dots, so AbstractReadAction_read_question reads "AbstractReadAction.read.question".
 */
package de.welberen.draco.tera.common.extender;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package call these accessors; a key missing from the
 * properties makes NbBundle throw MissingResourceException.
 */
class Bundle {
    /**
     * The argument fills placeholder {0}; the actions in this package pass the name given to their
     * constructors.
     */
    static String AbstractReadAction_description(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractReadAction.description", extender);
    }
    /**
     * Used both as the read action's title and as the title of its confirmation dialog.
     */
    static String AbstractReadAction_name() {
        return NbBundle.getMessage(Bundle.class, "AbstractReadAction.name");
    }
    static String AbstractReadAction_read_question(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractReadAction.read.question", extender);
    }
    static String AbstractTransmitAction_description(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.description", extender);
    }
    static String AbstractTransmitAction_dlg_title(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.dlg.title", extender);
    }
    static String AbstractTransmitAction_error_message(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.error.message", extender);
    }
    static String AbstractTransmitAction_name() {
        return NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.name");
    }
    static String AbstractTransmitAction_transmit_question(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.transmit.question", extender);
    }
    /**
     * incomplete takes the panel's name and reports a finished run with failures, while
     * incomplete2 takes no argument and reports an update that threw.
     */
    static String AbstractUpdatePanel_incomplete(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.incomplete", extender);
    }
    static String AbstractUpdatePanel_incomplete2() {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.incomplete2");
    }
    /**
     * Warning shown when the selection is empty.
     */
    static String AbstractUpdatePanel_noupdate() {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.noupdate");
    }
    static String AbstractUpdatePanel_progress() {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.progress");
    }
    static String AbstractUpdatePanel_reload(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.reload", extender);
    }
    /**
     * Shown in AbstractUpdatePanel just before the reset wait starts.
     */
    static String AbstractUpdatePanel_restart() {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.restart");
    }
    static String AbstractUpdatePanel_update_completed(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.completed", extender);
    }
    /**
     * Takes one extender's name rather than the panel's name, and is shown once for each failed
     * extender.
     */
    static String AbstractUpdatePanel_update_failed(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.failed", extender);
    }
    /**
     * Shown only after the first and second failed attempts.
     */
    static String AbstractUpdatePanel_update_retry() {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.retry");
    }
    static String AbstractUpdatePanel_update_start(Object extender) {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.start", extender);
    }
    static String AbstractUpdatePanel_update_time() {
        return NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.time");
    }
    static String ExtenderLookup_1g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.1g");
    }
    static String ExtenderLookup_3g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.3g");
    }
    static String ExtenderLookup_6g() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.6g");
    }
    static String ExtenderLookup_error() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.error");
    }
    static String ExtenderLookup_opsplus() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.opsplus");
    }
    static String ExtenderLookup_tc() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.tc");
    }
    static String ExtenderLookup_ts() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.ts");
    }
    static String ExtenderLookup_unknown() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.unknown");
    }
    static String ExtenderLookup_vc() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.vc");
    }
    static String ExtenderLookup_vs() {
        return NbBundle.getMessage(Bundle.class, "ExtenderLookup.vs");
    }
    /**
     * Message and title for the optional confirmation in Utils.restartExtender.
     */
    static String Utils_restart_message() {
        return NbBundle.getMessage(Bundle.class, "Utils.restart.message");
    }
    static String Utils_restart_title() {
        return NbBundle.getMessage(Bundle.class, "Utils.restart.title");
    }
    /**
     * The class only holds static accessors and is never instantiated.
     */
    private Bundle() {}
}
