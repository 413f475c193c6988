/*
 * Static accessors for the localized texts used by FileChooserWizardPanel. Each method looks up
 * one key in this package's resource bundle through NbBundle.getMessage. Variants that take an
 * argument pass it as the message parameter, which is either the localized word for file or folder
 * or a file name.
 */
package de.welberen.draco.common.wizard.panel;

import org.openide.util.NbBundle;

/*package*/ class Bundle 
{
    /*package*/ static String FileChooserWizardPanel_confirmOverrideExisting_text(Object fileOrFolder) {
        // The argument is a file name, not the file or folder word; it fills the confirmation text
        // shown before an existing file is overwritten.
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.confirmOverrideExisting.text", fileOrFolder);
    }

    /*package*/ static String FileChooserWizardPanel_confirmOverrideExisting_title() {
        // Title of that confirmation dialog.
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.confirmOverrideExisting.title");
    }

    /*package*/ static String FileChooserWizardPanel_error_invalidSelection() {
        // Short error title shared by every rejected selection in validate except a declined
        // overwrite.
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.error.invalidSelection");
    }

    /*package*/ static String FileChooserWizardPanel_error_noOverride() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.error.noOverride");
    }

    /*package*/ static String FileChooserWizardPanel_file() {
        // Passed as the argument of the message methods when the chooser is in files-only mode.
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.file");
    }

    /*package*/ static String FileChooserWizardPanel_folder() {
        // Passed as that argument in any other selection mode.
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.folder");
    }

    /*package*/ static String FileChooserWizardPanel_message_fileMustExist(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.fileMustExist", fileOrFolder);
    }

    /*package*/ static String FileChooserWizardPanel_message_invalidFile(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFile", fileOrFolder);
    }

    /*package*/ static String FileChooserWizardPanel_message_invalidFileName(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.invalidFileName", fileOrFolder);
    }

    /*package*/ static String FileChooserWizardPanel_message_noOverride(Object fileOrFolder) {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.message.noOverride", fileOrFolder);
    }

    /*package*/ static String FileChooserWizardPanel_noFileExtensions_error() {
        // Paired with the next method as title and message when the active extension filter lists
        // no extensions.
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.noFileExtensions.error");
    }

    /*package*/ static String FileChooserWizardPanel_noFileExtensions_message() {
        return NbBundle.getMessage(Bundle.class, "FileChooserWizardPanel.noFileExtensions.message");
    }
    
    /**
     * Only static accessors, so no instances are created.
     */
    private Bundle() {
    }
}
