/*
 * Exposes the localized texts of the IP CPU configuration actions, panels and wizard as static
 * accessors, each fetching one key from the resource bundle that NbBundle resolves for
 * Bundle.class, the bundle of this package. Classes in this package, such as BrowseAction and
 * IpCpuConfigAssignToWizardAction, call these accessors instead of spelling out keys. Accessors
 * that take an argument pass it to NbBundle as the single message parameter, which is substituted
 * for {0} in the bundle text.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import org.openide.util.NbBundle;

/**
 * Package-private, so only code in this package uses it. Every method is a thin wrapper, and a key
 * missing from the bundle makes NbBundle throw MissingResourceException at the call instead of
 * returning a default.
 */
class Bundle {

    static String BrowseAction_name() {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.name");
    }

    static String IpCpuConfigAssignToWizardAction_assignto_description() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigAssignToWizardAction.assignto.description");
    }

    static String IpCpuConfigAssignToWizardAction_assignto_name() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigAssignToWizardAction.assignto.name");
    }

    static String IpCpuConfigAssignToWizardAction_assignto_text() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigAssignToWizardAction.assignto.text");
    }

    static String IpCpuConfigAssignToWizardAction_type_name() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigAssignToWizardAction.type.name");
    }

    static String IpCpuConfigFormPanel_info_default() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigFormPanel.info.default");
    }

    static String IpCpuConfigFormPanel_info_notconnected() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigFormPanel.info.notconnected");
    }

    static String IpCpuConfigFormPanel_info_notsupported() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigFormPanel.info.notsupported");
    }

    static String IpCpuConfigFormPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigFormPanel.name");
    }

    static String IpCpuConfigFormPanel_validator_blank() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigFormPanel.validator.blank");
    }

    static String IpCpuConfigUpdatePanel_name() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigUpdatePanel.name");
    }

    /**
     * The extender name is formatted into the message through MessageFormat, so a bundle text
     * containing {0} shows the name at that spot. Any object is accepted because it is only
     * formatted.
     */
    static String IpCpuConfigUpdatePanel_update_failed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigUpdatePanel.update.failed", extender_name);
    }

    static String IpCpuConfigUpdatePanel_update_step_completed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigUpdatePanel.update.step.completed", extender_name);
    }

    static String IpCpuConfigUpdatePanel_update_step_restart(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigUpdatePanel.update.step.restart", extender_name);
    }

    /**
     * Unlike IpCpuConfigUpdatePanel_update_step_restart, this restart text takes no extender name.
     */
    static String IpCpuConfigUpdatePanel_update_step_restart2() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigUpdatePanel.update.step.restart2");
    }

    static String IpCpuUpdateConfigWizardPanel_btn_start() {
        return NbBundle.getMessage(Bundle.class, "IpCpuUpdateConfigWizardPanel.btn.start");
    }

    static String IpCpuUpdateConfigWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IpCpuUpdateConfigWizardPanel.name");
    }

    static String ReadAction_error_message() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.error.message");
    }

    static String ReadAction_name() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.name");
    }

    static String ReadAction_reading() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.reading");
    }

    static String ResetAction_name() {
        return NbBundle.getMessage(Bundle.class, "ResetAction.name");
    }

    /**
     * The same file name argument is substituted into the cancelled, failed and success texts.
     */
    static String SaveAsAction_save_cancelled(Object name) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.cancelled", name);
    }

    static String SaveAsAction_save_failed_message(Object name) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.message", name);
    }

    static String SaveAsAction_save_failed_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.title");
    }

    static String SaveAsAction_save_success(Object name) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.success", name);
    }

    static String SaveAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }

    static String TransmitAction_name() {
        return NbBundle.getMessage(Bundle.class, "TransmitAction.name");
    }

    /**
     * Private constructor: the class holds only static accessors and is never instantiated.
     */
    private Bundle() {}
}
