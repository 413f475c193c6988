/*
 * Typed accessors for the localized texts that FileChooserWizardPanel shows, each resolved with
 * NbBundle.getMessage from the resource bundle that belongs to this class's package. Each method
 * name matches its key with dots replaced by underscores. Only the overwrite confirmation text
 * takes an argument, the file name, which is filled into the message pattern. The accessors keep
 * no state, so they can be called in any order.
 */
package de.welberen.draco.common.ui.wizard.panel;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * The file name is passed as a message argument, so the localized text decides where and how
     * it appears.
     */
    static String FileChooserWizardPanel_confirmOverwriteExisting_text(Object fileName) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.confirmOverwriteExisting.text", fileName);
    }
    static String FileChooserWizardPanel_confirmOverwriteExisting_title() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.confirmOverwriteExisting.title");
    }
    static String FileChooserWizardPanel_message_fileMustExist() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.fileMustExist");
    }
    static String FileChooserWizardPanel_message_folderMustExist() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.folderMustExist");
    }
    static String FileChooserWizardPanel_message_invalidFile() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFile");
    }
    static String FileChooserWizardPanel_message_invalidFileName() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFileName");
    }
    static String FileChooserWizardPanel_message_invalidFolder() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFolder");
    }
    static String FileChooserWizardPanel_message_invalidFolderName() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFolderName");
    }
    static String FileChooserWizardPanel_message_noOverwrite() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.noOverwrite");
    }
    static String FileChooserWizardPanel_noFileExtensions_error() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.noFileExtensions.error");
    }
    static String FileChooserWizardPanel_noFileExtensions_message() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.noFileExtensions.message");
    }
    /**
     * Only the static accessors are meant to be used, so a private constructor blocks
     * instantiation.
     */
    private Bundle() {
    }
}
