/*
 * Gives typed access to this package's localized strings. Each static method fetches one key
 * through NbBundle.getMessage, which looks it up in the Bundle resource of Bundle.class's package.
 * Method names mirror the keys with dots turned into underscores; for example,
 * ConfigFormPanel_group_ipsettings reads "ConfigFormPanel.group.ipsettings". Methods that take an
 * argument pass it as the message's {0} parameter.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import org.openide.util.NbBundle;

/**
 * Helper class for getting localized messages of this package.
 */
class Bundle {

    /**
     * BrowseAction's constructor passes this to its base class as the action name.
     */
    static String BrowseAction_name() {
        return NbBundle.getMessage(Bundle.class, "BrowseAction.name");
    }

    /**
     * ConfigAssignToWizardAction uses this text twice: as its short description and as the name of
     * its target-selection wizard panel.
     */
    static String ConfigAssignToWizardAction_assignto_description() {
        return NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.assignto.description");
    }

    /**
     * The action name given to ConfigAssignToWizardAction in its constructor.
     */
    static String ConfigAssignToWizardAction_assignto_name() {
        return NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.assignto.name");
    }

    static String ConfigAssignToWizardAction_assignto_text() {
        return NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.assignto.text");
    }

    /**
     * The title handed to the ConfirmWizardPanel, the second step of the assignment wizard.
     */
    static String ConfigAssignToWizardAction_type_name() {
        return NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.type.name");
    }

    /**
     * This method and the following ConfigFormPanel.group methods each read one key under the
     * ConfigFormPanel.group prefix.
     */
    static String ConfigFormPanel_group_balancedaudio() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.balancedaudio");
    }

    static String ConfigFormPanel_group_compression() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.compression");
    }

    static String ConfigFormPanel_group_ddcmanagement() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.ddcmanagement");
    }

    static String ConfigFormPanel_group_digitalaudio() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.digitalaudio");
    }

    static String ConfigFormPanel_group_generalsettings() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.generalsettings");
    }

    static String ConfigFormPanel_group_ipsettings() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.ipsettings");
    }

    static String ConfigFormPanel_group_localswitching() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.localswitching");
    }

    static String ConfigFormPanel_group_outputsettings() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.outputsettings");
    }

    static String ConfigFormPanel_group_usb20embedded() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.usb20embedded");
    }

    /**
     * The three ConfigFormPanel.info methods read one key each and take no arguments.
     */
    static String ConfigFormPanel_info_default() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.info.default");
    }

    static String ConfigFormPanel_info_notconnected() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.info.notconnected");
    }

    static String ConfigFormPanel_info_notsupported() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.info.notsupported");
    }

    static String ConfigFormPanel_name() {
        return NbBundle.getMessage(Bundle.class, "ConfigFormPanel.name");
    }

    static String ConfigUpdatePanel_name() {
        return NbBundle.getMessage(Bundle.class, "ConfigUpdatePanel.name");
    }

    /**
     * ConfigUpdatePanel passes the target extender's name as {0} and shows the result as an error
     * when a write or reset returns false.
     */
    static String ConfigUpdatePanel_update_failed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "ConfigUpdatePanel.update.failed", extender_name);
    }

    /**
     * The success counterpart: ConfigUpdatePanel shows it as info, with the target extender's name
     * as {0}.
     */
    static String ConfigUpdatePanel_update_step_completed(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "ConfigUpdatePanel.update.step.completed", extender_name);
    }

    /**
     * ReadAction shows this message, with ReadAction_reading as the second argument, whenever a
     * read did not succeed.
     */
    static String ReadAction_error_message() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.error.message");
    }

    static String ReadAction_name() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.name");
    }

    /**
     * Also the text of the indeterminate status-bar item shown while ReadAction reads.
     */
    static String ReadAction_reading() {
        return NbBundle.getMessage(Bundle.class, "ReadAction.reading");
    }

    static String ResetAction_name() {
        return NbBundle.getMessage(Bundle.class, "ResetAction.name");
    }

    /**
     * Receives the file name from FileChooserUtils.setExtension when the save dialog returns
     * anything other than approve.
     */
    static String SaveAsAction_save_cancelled(Object name) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.cancelled", name);
    }

    /**
     * SaveAsAction.saveFailed puts this message, with the file name, in its error dialog.
     */
    static String SaveAsAction_save_failed_message(Object name) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.message", name);
    }

    /**
     * The title of that error dialog; it takes no argument.
     */
    static String SaveAsAction_save_failed_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.title");
    }

    static String SaveAsAction_save_success(Object name) {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.save.success", name);
    }

    /**
     * Also used as SaveAsAction's action name.
     */
    static String SaveAsAction_title() {
        return NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }

    static String TransmitAction_name() {
        return NbBundle.getMessage(Bundle.class, "TransmitAction.name");
    }

    static String UpdateConfigWizardPanel_btn_start() {
        return NbBundle.getMessage(Bundle.class, "UpdateConfigWizardPanel.btn.start");
    }

    static String UpdateConfigWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "UpdateConfigWizardPanel.name");
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private Bundle() {
    }
}
