/*
 * Gives this package typed accessors for its localized strings. Each method passes a fixed key to
 * NbBundle.getMessage, which resolves it from the Bundle resource of this class's package. The key
 * and the method name must therefore stay in step, with dots in the key becoming underscores in
 * the name. Nothing is cached here, so every call performs a fresh lookup. The class is
 * package-private, so only classes in this edid package, such as BrowseAction and
 * EdidAssignToWizardAction, can call it.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import org.openide.util.NbBundle;

/**
 * A key absent from the resource makes NbBundle.getMessage throw MissingResourceException when
 * that accessor is called, not when the class is loaded.
 */
class Bundle {
    /**
     * Supplies the display name that BrowseAction passes to its AbstractBrowseAction superclass.
     */
    static String BrowseAction_name() {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.name");
    }

    /**
     * EdidAssignToWizardAction uses assignto.name as its action label, assignto.description as the
     * title of its extender-selection panel and type.name as the argument to its
     * ConfirmWizardPanel.
     */
    static String EdidAssignToWizardAction_assignto_description() {
        return NbBundle.getMessage(Bundle.class, "EdidAssignToWizardAction.assignto.description");
    }

    static String EdidAssignToWizardAction_assignto_name() {
        return NbBundle.getMessage(Bundle.class, "EdidAssignToWizardAction.assignto.name");
    }

    static String EdidAssignToWizardAction_assignto_text() {
        return NbBundle.getMessage(Bundle.class, "EdidAssignToWizardAction.assignto.text");
    }

    static String EdidAssignToWizardAction_type_name() {
        return NbBundle.getMessage(Bundle.class, "EdidAssignToWizardAction.type.name");
    }

    static String EdidFormPanel_group_extended() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.group.extended");
    }

    static String EdidFormPanel_group_general() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.group.general");
    }

    static String EdidFormPanel_info_default() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.info.default");
    }

    static String EdidFormPanel_info_notconnected() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.info.notconnected");
    }

    static String EdidFormPanel_info_notsupported() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.info.notsupported");
    }

    static String EdidFormPanel_name() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.name");
    }

    static String EdidFormPanel_readinfo1() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.readinfo1");
    }

    static String EdidFormPanel_readinfo2() {
        return NbBundle.getMessage(Bundle.class, "EdidFormPanel.readinfo2");
    }

    static String EdidUpdatePanel_edidcheck_failed() {
        return NbBundle.getMessage(Bundle.class, "EdidUpdatePanel.edidcheck.failed");
    }

    static String EdidUpdatePanel_invalid_checksum() {
        return NbBundle.getMessage(Bundle.class, "EdidUpdatePanel.invalid.checksum");
    }

    static String EdidUpdatePanel_name() {
        return NbBundle.getMessage(Bundle.class, "EdidUpdatePanel.name");
    }

    static String EdidUpdatePanel_name2() {
        return NbBundle.getMessage(Bundle.class, "EdidUpdatePanel.name2");
    }

    /**
     * The two arguments fill the {0} and {1} placeholders through MessageFormat; a pattern such as
     * "Step {0} of {1}" with 2 and 5 would give "Step 2 of 5".
     */
    static String EdidUpdatePanel_update_step_completed(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "EdidUpdatePanel.update.step.completed", arg0, arg1);
    }

    static String ReadAction_error_edid_message() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.error.edid.message");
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
     * Single-argument accessors like this one substitute arg0 for {0}, and MessageFormat renders
     * numeric arguments with locale-specific grouping.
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

    static String UpdateEdidWizardPanel_btn_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidWizardPanel.btn.start");
    }

    static String UpdateEdidWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateEdidWizardPanel.name");
    }

    private void Bundle() {
    }
}
