/*
 * Static accessors for this package's localized strings. Each one returns NbBundle.getMessage for
 * one key, looked up relative to the Bundle class. Method names mirror the keys with dots turned
 * into underscores; for example, SaveAsAction_save_success reads "SaveAsAction.save.success".
 * Methods that take an Object pass it as the message's first argument for placeholder
 * substitution. A key missing from the resources is reported by NbBundle when the method is
 * called, not at compile time.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import org.openide.util.NbBundle;

class Bundle {

    static String ActivateAction_activate_question() {
        return NbBundle.getMessage(Bundle.class, "ActivateAction.activate.question");
    }

    /**
     * ActivateAction uses this both as its tooltip and as the titled separator of its update
     * dialog.
     */
    static String ActivateAction_description() {
        return NbBundle.getMessage(Bundle.class, "ActivateAction.description");
    }

    /**
     * ActivateAction uses this both as its action label and as the title of its confirmation
     * dialog.
     */
    static String ActivateAction_name() {
        return NbBundle.getMessage(Bundle.class, "ActivateAction.name");
    }

    /**
     * The argument fills the message's first placeholder. ActivateAction and DeactivateAction both
     * call this with an empty string.
     */
    static String ActivateAction_reset_failed(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ActivateAction.reset.failed", arg0);
    }

    /**
     * Passed as the action name to the browse base class by BrowseAction.
     */
    static String BrowseAction_name() {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.name");
    }

    /**
     * DeactivateAction uses this both as its tooltip and as the separator title of its update
     * dialog.
     */
    static String DeactivateAction_description() {
        return NbBundle.getMessage(Bundle.class, "DeactivateAction.description");
    }

    /**
     * DeactivateAction uses this both as its action label and as the title of its confirmation
     * dialog.
     */
    static String DeactivateAction_name() {
        return NbBundle.getMessage(Bundle.class, "DeactivateAction.name");
    }

    static String DeactivateAction_question() {
        return NbBundle.getMessage(Bundle.class, "DeactivateAction.question");
    }

    /**
     * The argument fills the first placeholder of the reset-failed message.
     */
    static String DeactivateAction_reset_failed(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "DeactivateAction.reset.failed", arg0);
    }

    /**
     * HidAssignToWizardAction uses this both as its tooltip and as the name of the assign step in
     * its wizard.
     */
    static String HidAssignToWizardAction_assignto_description() {
        return NbBundle.getMessage(Bundle.class, "HidAssignToWizardAction.assignto.description");
    }

    /**
     * Label of the HidAssignToWizardAction action.
     */
    static String HidAssignToWizardAction_assignto_name() {
        return NbBundle.getMessage(Bundle.class, "HidAssignToWizardAction.assignto.name");
    }

    static String HidAssignToWizardAction_assignto_text() {
        return NbBundle.getMessage(Bundle.class, "HidAssignToWizardAction.assignto.text");
    }

    /**
     * HidAssignToWizardAction passes this to the ConfirmWizardPanel step.
     */
    static String HidAssignWizardAction_type_name() {
        return NbBundle.getMessage(Bundle.class, "HidAssignWizardAction.type.name");
    }

    static String HidFormPanel_group_general() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.group.general");
    }

    static String HidFormPanel_group_keyboard() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.group.keyboard");
    }

    static String HidFormPanel_group_mouse() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.group.mouse");
    }

    static String HidFormPanel_info_default() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.info.default");
    }

    static String HidFormPanel_info_notconnected() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.info.notconnected");
    }

    static String HidFormPanel_info_notsupported() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.info.notsupported");
    }

    static String HidFormPanel_name() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.name");
    }

    static String HidFormPanel_readinfo() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.readinfo");
    }

    static String HidFormPanel_readinfo1() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.readinfo1");
    }

    static String HidFormPanel_readinfo2() {
        return NbBundle.getMessage(Bundle.class, "HidFormPanel.readinfo2");
    }

    static String HidUpdatePanel_name() {
        return NbBundle.getMessage(Bundle.class, "HidUpdatePanel.name");
    }

    /**
     * The argument fills the first placeholder of the step-completed message.
     */
    static String HidUpdatePanel_update_step_completed(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "HidUpdatePanel.update.step.completed", arg0);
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
     * The edid package's SaveAsAction resolves Bundle within its own package, so these
     * SaveAsAction keys are not the ones it reads.
     */
    static String SaveAsAction_save_cancelled(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.cancelled", arg0);
    }

    static String SaveAsAction_save_failed_message(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.message", arg0);
    }

    static String SaveAsAction_save_failed_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.title");
    }

    static String SaveAsAction_save_success(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.success", arg0);
    }

    static String SaveAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }

    static String TransmitAction_name() {
        return NbBundle.getMessage(Bundle.class, "TransmitAction.name");
    }

    static String UpdateHidWizardPanel_btn_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateHidWizardPanel.btn.start");
    }

    static String UpdateHidWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateHidWizardPanel.name");
    }

    /**
     * The private constructor prevents instantiation, so the strings are reached only through the
     * static methods.
     */
    private Bundle() {
    }
}
