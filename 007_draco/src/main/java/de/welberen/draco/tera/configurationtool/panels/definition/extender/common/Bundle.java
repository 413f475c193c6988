/*
 * Static accessors for this package's localized messages. Each method passes a fixed key and its
 * arguments to NbBundle.getMessage with Bundle.class, which loads the text from the Bundle
 * properties resource in this package and fills the arguments into its placeholders.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

/**
 * Package-private, so only classes in this package reach these keys.
 */
class Bundle {

    static String AbstractReadAction_description(Object arg0) {
        // A key missing from the resource makes getMessage throw MissingResourceException, so a
        // renamed key fails at runtime, not at compile time.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractReadAction.description", arg0);
    }

    static String AbstractReadAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractReadAction.name");
    }

    static String AbstractReadAction_read_question(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractReadAction.read.question", arg0);
    }

    /**
     * The reset action's dialog title, error and question each take one argument, filled into {0}.
     */
    static String AbstractResetAction_dlg_title(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractResetAction.dlg.title", arg0);
    }

    static String AbstractResetAction_error_message(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractResetAction.error.message", arg0);
    }

    static String AbstractResetAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractResetAction.name");
    }

    static String AbstractResetAction_reset_question(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractResetAction.reset.question", arg0);
    }

    /**
     * Transmit action messages; all but the name take one argument.
     */
    static String AbstractTransmitAction_description(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.description", arg0);
    }

    static String AbstractTransmitAction_dlg_title(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.dlg.title", arg0);
    }

    static String AbstractTransmitAction_error_message(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.error.message", arg0);
    }

    static String AbstractTransmitAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.name");
    }

    static String AbstractTransmitAction_transmit_question(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTransmitAction.transmit.question", arg0);
    }

    /**
     * Messages for AbstractUpdatePanel's progress label and its update, restart, reload,
     * completion and failure reports; update_start, reload and update_completed take the panel's
     * name as {0}.
     */
    static String AbstractUpdatePanel_incomplete() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.incomplete");
    }

    static String AbstractUpdatePanel_noupdate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.noupdate");
    }

    static String AbstractUpdatePanel_progress() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.progress");
    }

    static String AbstractUpdatePanel_reload(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.reload", arg0);
    }

    static String AbstractUpdatePanel_restart() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.restart");
    }

    static String AbstractUpdatePanel_update_completed(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.completed", arg0);
    }

    static String AbstractUpdatePanel_update_failed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.failed");
    }

    static String AbstractUpdatePanel_update_start(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.start", arg0);
    }

    static String AbstractUpdatePanel_update_time() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractUpdatePanel.update.time");
    }

    /**
     * Browse action messages, several of which take two arguments, filled into {0} and {1}.
     */
    static String BrowseAction_browse_apply() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "BrowseAction.browse.apply");
    }

    static String BrowseAction_load_failed(Object arg0, Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "BrowseAction.load.failed", arg0, arg1);
    }

    static String BrowseAction_load_success(Object arg0, Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "BrowseAction.load.success", arg0, arg1);
    }

    static String BrowseAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "BrowseAction.title");
    }

    static String BrowseAction_tooltip(Object arg0, Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "BrowseAction.tooltip", arg0, arg1);
    }

    /**
     * ConfirmWizardPanel's texts; info takes the name shown in the warning label.
     */
    static String ConfirmWizardPanel_confirm() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfirmWizardPanel.confirm");
    }

    static String ConfirmWizardPanel_info(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfirmWizardPanel.info", arg0);
    }

    static String ConfirmWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfirmWizardPanel.name");
    }

    static String InfoPanel_info_default(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "InfoPanel.info.default", arg0);
    }

    /**
     * InfoPanel's not-connected text takes no name, unlike the other InfoPanel messages except the
     * prefix.
     */
    static String InfoPanel_info_notconnected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "InfoPanel.info.notconnected");
    }

    static String InfoPanel_info_notsupported(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "InfoPanel.info.notsupported", arg0);
    }

    static String InfoPanel_info_prefix() {
        // This key uses info_prefix with an underscore, so it is not formed by replacing every
        // underscore in the method name with a dot.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "InfoPanel.info_prefix");
    }

    static String InfoPanel_info_read(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "InfoPanel.info.read", arg0);
    }

    static String InfoPanel_info_transmit() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "InfoPanel.info.transmit");
    }

    /**
     * Declared with void, so this is a private method, not a constructor; the class keeps its
     * implicit constructor.
     */
    private void Bundle() {
    }
}
