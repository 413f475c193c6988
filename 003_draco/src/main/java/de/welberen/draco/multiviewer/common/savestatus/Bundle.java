/*
 * Resolves localized texts for the save-status wizard, its panels and its progress messages from
 * the package's resource bundle. Methods with a parameter pass it to NbBundle.getMessage as a
 * format argument, which is substituted into the bundle pattern.
 */
package de.welberen.draco.multiviewer.common.savestatus;

import org.openide.util.NbBundle;

class Bundle {
    static String AnonymousWizardPanel_desc() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.desc");
    }
    static String AnonymousWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.name");
    }
    static String AnonymousWizardPanel_text() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.text");
    }
    static String AnonymousWizardPanel_warning() {
        return NbBundle.getMessage(Bundle.class, "AnonymousWizardPanel.warning");
    }
    static String SaveStatusPlugin_wizard_title() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusPlugin.wizard.title");
    }
    static String SaveStatusWizardIterator_name() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardIterator.name");
    }
    static String SaveStatusWizardPanel_applog() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.applog");
    }
    static String SaveStatusWizardPanel_btn_save() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.btn.save");
    }
    static String SaveStatusWizardPanel_config() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.config");
    }
    /**
     * The message object is inserted into the config-failure pattern as its first argument.
     */
    static String SaveStatusWizardPanel_config_failed(Object message) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.config.failed", message);
    }
    /**
     * The error code becomes the first argument of the failure pattern.
     */
    static String SaveStatusWizardPanel_failed(Object error_code) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.failed", error_code);
    }
    static String SaveStatusWizardPanel_firmware() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.firmware");
    }
    static String SaveStatusWizardPanel_init() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.init");
    }
    static String SaveStatusWizardPanel_misc() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.misc");
    }
    /**
     * The device name is substituted into the multiviewer message pattern.
     */
    static String SaveStatusWizardPanel_multiviewer(Object device_name) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.multiviewer", device_name);
    }
    static String SaveStatusWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.name");
    }
    static String SaveStatusWizardPanel_successful() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.successful");
    }
    /**
     * The module ID fills the first argument of the trace-log message.
     */
    static String SaveStatusWizardPanel_tracelog(Object module_id) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.tracelog", module_id);
    }
    /**
     * The module ID fills the first argument of the update-log message.
     */
    static String SaveStatusWizardPanel_updatelog(Object module_id) {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.updatelog", module_id);
    }
    /**
     * Only static lookups are offered, so instances are never needed.
     */
    private Bundle() {}
}
