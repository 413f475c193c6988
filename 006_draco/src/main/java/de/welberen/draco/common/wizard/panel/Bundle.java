/*
 * Supplies the localized texts that FileChooserWizardPanel uses for its labels, validation errors
 * and overwrite confirmation. Each accessor looks up a single key in this package's resource
 * bundle through NbBundle.getMessage, using Bundle.class to find the bundle. Accessors that take
 * an argument pass it on as the message parameter.
 */
package de.welberen.draco.common.wizard.panel;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The parameter is the localized word for file or folder, or the name of the selected file, as
     * the calling validate code passes it.
     */
    static String FileChooserWizardPanel_confirmOverrideExisting_text(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.confirmOverrideExisting.text", fileOrFolder);
    }

    static String FileChooserWizardPanel_confirmOverrideExisting_title() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.confirmOverrideExisting.title");
    }

    static String FileChooserWizardPanel_error_invalidSelection() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.error.invalidSelection");
    }

    static String FileChooserWizardPanel_error_noOverride() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.error.noOverride");
    }

    /**
     * The results of this accessor and the next one are the fileOrFolder arguments that the
     * message accessors receive.
     */
    static String FileChooserWizardPanel_file() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.file");
    }

    static String FileChooserWizardPanel_folder() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.folder");
    }

    static String FileChooserWizardPanel_message_fileMustExist(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.fileMustExist", fileOrFolder);
    }

    static String FileChooserWizardPanel_message_invalidFile(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFile", fileOrFolder);
    }

    static String FileChooserWizardPanel_message_invalidFileName(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFileName", fileOrFolder);
    }

    static String FileChooserWizardPanel_message_noOverride(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.noOverride", fileOrFolder);
    }

    static String FileChooserWizardPanel_noFileExtensions_error() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.noFileExtensions.error");
    }

    static String FileChooserWizardPanel_noFileExtensions_message() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.noFileExtensions.message");
    }

    private void Bundle() {
    }
}
