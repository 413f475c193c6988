/*
 * Message accessors for the HID panels and actions of this package. Each static method returns the
 * localized text for one key by calling NetBeans NbBundle, which reads the Bundle properties
 * resource in this class's package. Methods that take an argument pass it into the message, where
 * the message pattern can refer to it as {0} through MessageFormat formatting. The calls share no
 * state beyond what NbBundle caches.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

/**
 * The class is package-private, so only classes in this package can call these accessors. Each
 * method name is its key with the dots turned into underscores, for example
 * ActivateAction.activate.question becomes ActivateAction_activate_question.
 */
class Bundle {
    /**
     * Each call looks the key up again. NbBundle throws MissingResourceException when the key is
     * absent from the properties.
     */
    static String ActivateAction_activate_question() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ActivateAction.activate.question");
    }
    static String ActivateAction_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ActivateAction.description");
    }
    static String ActivateAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ActivateAction.name");
    }
    /**
     * The argument fills the message pattern. ActivateAction and DeactivateAction both call this
     * accessor with an empty string.
     */
    static String ActivateAction_reset_failed(Object name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ActivateAction.reset.failed", name);
    }
    static String BrowseAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "BrowseAction.name");
    }
    static String DeactivateAction_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeactivateAction.description");
    }
    static String DeactivateAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeactivateAction.name");
    }
    static String DeactivateAction_question() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeactivateAction.question");
    }
    /**
     * Takes the same single format argument as ActivateAction_reset_failed.
     */
    static String DeactivateAction_reset_failed(Object name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DeactivateAction.reset.failed", name);
    }
    static String HidAssignToWizardAction_assignto_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidAssignToWizardAction.assignto.description");
    }
    static String HidAssignToWizardAction_assignto_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidAssignToWizardAction.assignto.name");
    }
    static String HidAssignToWizardAction_assignto_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidAssignToWizardAction.assignto.text");
    }
    static String HidAssignWizardAction_type_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidAssignWizardAction.type.name");
    }
    static String HidFormPanel_group_general() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.group.general");
    }
    static String HidFormPanel_group_keyboard() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.group.keyboard");
    }
    static String HidFormPanel_group_mouse() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.group.mouse");
    }
    static String HidFormPanel_info_default() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.info.default");
    }
    static String HidFormPanel_info_notconnected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.info.notconnected");
    }
    static String HidFormPanel_info_notsupported() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.info.notsupported");
    }
    static String HidFormPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.name");
    }
    static String HidFormPanel_readinfo() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidFormPanel.readinfo");
    }
    static String HidUpdatePanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidUpdatePanel.name");
    }
    /**
     * extender_name is passed as the only format argument of the completed-step message. The
     * failed-step accessor below takes it the same way.
     */
    static String HidUpdatePanel_update_step_completed(Object extender_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidUpdatePanel.update.step.completed", extender_name);
    }
    static String HidUpdatePanel_update_step_failed(Object extender_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "HidUpdatePanel.update.step.failed", extender_name);
    }
    static String ReadAction_error_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ReadAction.error.message");
    }
    static String ReadAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ReadAction.name");
    }
    static String ReadAction_reading() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ReadAction.reading");
    }
    static String ResetAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ResetAction.name");
    }
    /**
     * The SaveAs accessors for the cancelled, failed and success messages take the file name as
     * their argument, while the title accessors take none.
     */
    static String SaveAsAction_save_cancelled(Object file_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.cancelled", file_name);
    }
    static String SaveAsAction_save_failed_message(Object file_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.message", file_name);
    }
    static String SaveAsAction_save_failed_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.title");
    }
    static String SaveAsAction_save_success(Object file_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.success", file_name);
    }
    static String SaveAsAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }
    static String TransmitAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TransmitAction.name");
    }
    /**
     * The UpdateHidWizardPanel keys give the start button label and the panel name, and take no
     * arguments.
     */
    static String UpdateHidWizardPanel_btn_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateHidWizardPanel.btn.start");
    }
    static String UpdateHidWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateHidWizardPanel.name");
    }
    /**
     * The private constructor blocks instantiation from outside the class, since it holds only
     * static accessors.
     */
    private Bundle() {}
}
