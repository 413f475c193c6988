/*
 * Returns localized texts for this package through NetBeans NbBundle, with one static method per
 * resource key. The resource bundle is looked up in this class's package. Methods that take an
 * argument pass it to getMessage, which substitutes it into the message's {0} placeholder.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

/**
 * The class is package-private, so only the actions and panels in this package can read these
 * texts.
 */
class Bundle {

    /**
     * BrowseAction passes this text to its base class as the action's name.
     */
    static String BrowseAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "BrowseAction.name");
    }

    /**
     * Returned by getName of the target-selection panel in ConfigAssignToWizardAction.
     */
    static String ConfigAssignToWizardAction_assignto_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.assignto.description");
    }

    /**
     * ConfigAssignToWizardAction passes this text to its superclass as the action name.
     */
    static String ConfigAssignToWizardAction_assignto_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.assignto.name");
    }

    static String ConfigAssignToWizardAction_assignto_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.assignto.text");
    }

    /**
     * Passed as the title argument of the ConfirmWizardPanel, the second step of the assign
     * wizard.
     */
    static String ConfigAssignToWizardAction_type_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigAssignToWizardAction.type.name");
    }

    /**
     * Each group method maps one fixed key under the ConfigFormPanel.group prefix. A key missing
     * from the bundle makes NbBundle throw MissingResourceException rather than return null.
     */
    static String ConfigFormPanel_group_balancedaudio() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.balancedaudio");
    }

    static String ConfigFormPanel_group_compression() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.compression");
    }

    static String ConfigFormPanel_group_ddcmanagement() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.ddcmanagement");
    }

    static String ConfigFormPanel_group_digitalaudio() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.digitalaudio");
    }

    static String ConfigFormPanel_group_generalsettings() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.generalsettings");
    }

    static String ConfigFormPanel_group_localswitching() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.localswitching");
    }

    static String ConfigFormPanel_group_outputsettings() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.outputsettings");
    }

    static String ConfigFormPanel_group_usb20embedded() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.group.usb20embedded");
    }

    /**
     * The info texts use keys under the ConfigFormPanel.info prefix. Like every other method here,
     * they take no argument, so no placeholder is filled.
     */
    static String ConfigFormPanel_info_default() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.info.default");
    }

    static String ConfigFormPanel_info_notconnected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.info.notconnected");
    }

    static String ConfigFormPanel_info_notsupported() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.info.notsupported");
    }

    static String ConfigFormPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigFormPanel.name");
    }

    /**
     * @see ConfigUpdatePanel#ConfigUpdatePanel(de.welberen.draco.common.lookup.LookupModifiable, de.welberen.draco.tera.datamodel.datacontainer.ExtenderData, boolean, boolean)
     */
    static String ConfigUpdatePanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigUpdatePanel.name");
    }

    /**
     * @see ConfigUpdatePanel#executeUpdateImpl(de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel,
     *                                          int, int, de.welberen.draco.tera.datamodel.datacontainer.ExtenderData)
     */
    static String ConfigUpdatePanel_update_failed() {
        // ConfigUpdatePanel shows this as a warning whenever a reset or write step returns false.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigUpdatePanel.update.failed");
    }

    /**
     * @see ConfigUpdatePanel#executeUpdateImpl(de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel,
     *                                          int, int, de.welberen.draco.tera.datamodel.datacontainer.ExtenderData)
     */
    static String ConfigUpdatePanel_update_step_completed(Object name) {
        // ConfigUpdatePanel passes the target extender's name, and it replaces {0} in the message
        // text. For a name such as CPU-1, the text reads with that name in place of the
        // placeholder.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConfigUpdatePanel.update.step.completed", name);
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
     * The path object is substituted into the message as its first argument.
     */
    static String SaveAsAction_save_cancelled(Object path) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.cancelled", path);
    }

    /**
     * Takes the file path as the single substitution argument, while the matching title method
     * takes none.
     */
    static String SaveAsAction_save_failed_message(Object filePath) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.message", filePath);
    }

    static String SaveAsAction_save_failed_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.title");
    }

    /**
     * Uses the same single-argument pattern as the cancelled message, with the path filling {0}.
     */
    static String SaveAsAction_save_success(Object path) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.success", path);
    }

    static String SaveAsAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }

    static String TransmitAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TransmitAction.name");
    }

    static String UpdateConfigWizardPanel_btn_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateConfigWizardPanel.btn.start");
    }

    static String UpdateConfigWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateConfigWizardPanel.name");
    }

    /**
     * The private constructor blocks instantiation, so every text is reached through the static
     * methods.
     */
    private Bundle() {
    }
}
