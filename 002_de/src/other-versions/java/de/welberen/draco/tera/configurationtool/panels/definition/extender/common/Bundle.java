/*
 * Gives typed access to this package's localized texts. Each method fetches one message by key
 * from the package resource bundle through NbBundle and fills the message placeholders with its
 * arguments, in order. Method names follow the keys with dots replaced by underscores.
 * InfoPanel_info_prefix is the exception: its key already has an underscore before prefix.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import org.openide.util.NbBundle;

class Bundle {
    static String BrowseAction_browse_apply() {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.browse.apply");
    }
    /**
     * The extender name fills the first placeholder and the file name the second; load_success
     * takes the same pair.
     */
    static String BrowseAction_load_failed(Object name, Object file_name) {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.load.failed", name, file_name);
    }
    static String BrowseAction_load_success(Object name, Object file_name) {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.load.success", name, file_name);
    }
    static String BrowseAction_title() {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.title");
    }
    /**
     * AbstractBrowseAction passes the extension's description as suffix.
     */
    static String BrowseAction_tooltip(Object name, Object suffix) {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.tooltip", name, suffix);
    }
    static String ConfirmWizardPanel_confirm() {
        return NbBundle.getMessage(Bundle.class, "ConfirmWizardPanel.confirm");
    }
    /**
     * Receives the name given to ConfirmWizardPanel.
     */
    static String ConfirmWizardPanel_info(Object name) {
        return NbBundle.getMessage(Bundle.class, "ConfirmWizardPanel.info", name);
    }
    static String ConfirmWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "ConfirmWizardPanel.name");
    }
    static String InfoPanel_info_default(Object name) {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.default", name);
    }
    /**
     * Takes no arguments, unlike the other InfoPanel texts, so this message cannot name the
     * target.
     */
    static String InfoPanel_info_notconnected() {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.notconnected");
    }
    static String InfoPanel_info_notsupported(Object name) {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.notsupported", name);
    }
    static String InfoPanel_info_prefix() {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info_prefix");
    }
    static String InfoPanel_info_read(Object name) {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.read", name);
    }
    static String InfoPanel_info_transmit() {
        return NbBundle.getMessage(Bundle.class, "InfoPanel.info.transmit");
    }
    /**
     * Used both as the reset dialog title and as the reset action's tooltip.
     */
    static String AbstractResetAction_dlg_title(Object name) {
        return NbBundle.getMessage(Bundle.class, "AbstractResetAction.dlg.title", name);
    }
    static String AbstractResetAction_error_message(Object name) {
        return NbBundle.getMessage(Bundle.class, "AbstractResetAction.error.message", name);
    }
    static String AbstractResetAction_name() {
        return NbBundle.getMessage(Bundle.class, "AbstractResetAction.name");
    }
    static String AbstractResetAction_reset_question(Object name) {
        return NbBundle.getMessage(Bundle.class, "AbstractResetAction.reset.question", name);
    }
    /**
     * Only static access is intended, so instantiation is blocked.
     */
    private Bundle() {}
}
