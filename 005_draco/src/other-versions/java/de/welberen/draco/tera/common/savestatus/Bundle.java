/*
 * Static accessors that look up localized texts for the save-status wizard. Each passes its fixed
 * key to NbBundle together with this class, so the key resolves in this package's bundle.
 */
package de.welberen.draco.tera.common.savestatus;

import org.openide.util.NbBundle;

/**
 * Each method name is its key with the dots replaced by underscores, so adding a text needs both
 * the key in the bundle and a matching method.
 */
class Bundle {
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
    /**
     * The argument is passed to NbBundle as the first message format parameter of the Step.label
     * text.
     */
    static String Step_label(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Step.label", arg0);
    }
    private void Bundle() {
    }
}
