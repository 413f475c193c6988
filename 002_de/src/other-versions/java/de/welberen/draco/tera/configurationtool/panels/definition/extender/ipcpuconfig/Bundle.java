/*
 * Localized message accessors for this package. Each static method fetches one key through
 * NbBundle, which reads the Bundle.properties file in the same package as the class passed in.
 * Methods that take an argument pass it into the message's first placeholder; here that argument
 * is always an extender name for an update message. The private constructor keeps the class from
 * being instantiated.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Method names mirror the keys with dots turned into underscores. Renaming a key in the
     * properties file therefore means renaming its accessor and every caller.
     */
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
    /**
     * Form-panel texts: the default info notice, the not-connected and not-supported notices, the
     * panel name, and the validator message for blank input.
     */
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
     * The argument fills the {0} placeholder through MessageFormat. A key missing from the bundle
     * makes NbBundle throw a MissingResourceException instead of returning null.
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
    static String IpCpuConfigUpdatePanel_update_step_restart2() {
        return NbBundle.getMessage(Bundle.class, "IpCpuConfigUpdatePanel.update.step.restart2");
    }
    /**
     * Label that the wizard's update page shows on its update button in place of the default
     * label.
     */
    static String IpCpuUpdateConfigWizardPanel_btn_start() {
        return NbBundle.getMessage(Bundle.class, "IpCpuUpdateConfigWizardPanel.btn.start");
    }
    static String IpCpuUpdateConfigWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "IpCpuUpdateConfigWizardPanel.name");
    }
    /**
     * ReadAction uses the reading text both as the status-bar label and as the title of this
     * failure message.
     */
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
    static String TransmitAction_name() {
        return NbBundle.getMessage(Bundle.class, "TransmitAction.name");
    }
    private Bundle() {
    }
}
