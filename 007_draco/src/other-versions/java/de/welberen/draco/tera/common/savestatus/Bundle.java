/*
 * Gives typed access to the localized strings of the save-status wizard. Each static method looks
 * up one fixed key in this package's NbBundle resources and returns its text, so callers such as
 * SaveStatusPlugin never spell out key strings themselves.
 */
package de.welberen.draco.tera.common.savestatus;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Keys are resolved only when a method is called, so a key absent from the package's resources
     * surfaces as a MissingResourceException at runtime rather than at compile time; each method
     * name must stay in step with its key.
     */
    static String SaveStatusPlugin_wizard_title() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusPlugin.wizard.title");
    }

    static String SaveStatusWizardIterator_name() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardIterator.name");
    }

    static String SaveStatusWizardPanel_btn_save() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.btn.save");
    }

    static String SaveStatusWizardPanel_config() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.config");
    }

    static String SaveStatusWizardPanel_failed() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.failed");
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

    static String SaveStatusWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.name");
    }

    static String SaveStatusWizardPanel_portstatus() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.portstatus");
    }

    static String SaveStatusWizardPanel_successful() {
        return NbBundle.getMessage(Bundle.class, "SaveStatusWizardPanel.successful");
    }

    private void Bundle() {
    }
}
