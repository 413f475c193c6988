/*
 * Wizard step that embeds a JFileChooser without its own buttons. It reads an initial File from a
 * wizard property and stores the chosen File back under the same property. Before the step is
 * left, validate commits the typed name and rejects empty, preset or bad-character names. It then
 * appends an extension of the active filter if needed and, depending on mustExist, either requires
 * the file to exist or asks before overwriting an existing one. All these checks run only in
 * FILES_ONLY mode.
 */
package de.welberen.draco.common.wizard.panel;

import de.welberen.draco.common.swing.OptionPane;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

public class FileChooserWizardPanel
extends AbstractWizardPanel.Active<JFileChooser>
implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    private JFileChooser fileChooser;
    private final String propertyName;
    /**
     * Preset name shown in FILES_ONLY mode; never null, because the constructor turns null into
     * "". A selection that keeps exactly this name is rejected by validate.
     */
    private final String fileName;
    private boolean mustExist;
    /**
     * Set once the user confirms overwriting an existing file, so validate does not ask twice.
     */
    private boolean override = false;
    private boolean forceOverride;
    /**
     * Always OPEN_DIALOG, SAVE_DIALOG or CUSTOM_DIALOG.
     */
    private int dialogType;
    private int selectionMode = JFileChooser.FILES_ONLY;

    /**
     * Defaults: the file must exist, overwriting is not forced, and the chooser is an open dialog.
     */
    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName) {
        this(propertyName, selectionMode, fileName, true, false);
    }
    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist) {
        this(propertyName, selectionMode, fileName, mustExist, false);
    }
    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist, int dialogType) {
        this(propertyName, selectionMode, fileName, mustExist, false, dialogType);
    }
    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist, boolean forceOverride) {
        // Passing -1 sends the constructor to its default branch, which yields OPEN_DIALOG.
        this(propertyName, selectionMode, fileName, mustExist, forceOverride, -1);
    }
    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist, boolean forceOverride, int dialogType) {
        this.propertyName = propertyName;
        this.selectionMode = selectionMode;
        this.mustExist = mustExist;
        this.forceOverride = forceOverride;
        this.fileName = null != fileName && !fileName.isEmpty() ? fileName : "";
        switch (dialogType) {
            case JFileChooser.OPEN_DIALOG:
            case JFileChooser.SAVE_DIALOG:
            case JFileChooser.CUSTOM_DIALOG:
                this.dialogType = dialogType;
                break;
            default:
                this.dialogType = JFileChooser.OPEN_DIALOG;
        }
    }

    /**
     * Safe to call before the component exists, because getFileChooser creates the chooser on
     * demand.
     */
    public void addFileFilter(FileFilter fileFilter) {
        getFileChooser().addChoosableFileFilter(fileFilter);
    }
    
    @Override
    public JFileChooser createComponent() {
        // With the chooser's buttons hidden, the selection is committed in validate and
        // storeSettings instead.
        getFileChooser().setControlButtonsAreShown(false);
        getFileChooser().setFileSelectionMode(selectionMode);
        getFileChooser().setDialogType(dialogType);
        // FILES_ONLY preselects the preset name; other modes preselect the current directory
        // itself.
        if (JFileChooser.FILES_ONLY == selectionMode) {
            getFileChooser().setSelectedFile(new File(fileName));
        }
        else {
            getFileChooser().setSelectedFile(getFileChooser().getCurrentDirectory());
        }
        return getFileChooser();
    }
    
    /**
     * The same instance is configured here and returned from createComponent, so getComponent and
     * this method share one chooser.
     */
    public final JFileChooser getFileChooser() {
        if (null == fileChooser) {
            this.fileChooser = new JFileChooser();
        }
        return fileChooser;
    }

    /**
     * Changes the preselection and which checks validate and storeSettings run; the chooser's own
     * file selection mode is set only in createComponent.
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        if (JFileChooser.FILES_ONLY == selectionMode) {
            getFileChooser().setSelectedFile(new File(fileName));
        }
        else {
            getFileChooser().setSelectedFile(getFileChooser().getCurrentDirectory());
        }
    }
    
    /**
     * Next stays enabled; all checks are deferred to validate, which the wizard calls when the
     * user tries to advance.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        Object selectedFileProperty = data.getProperty(propertyName);
        // Only a File value is applied; a missing property or a value of another type leaves the
        // current selection.
        if (selectedFileProperty instanceof File) {
            getFileChooser().setSelectedFile((File) File.class.cast(selectedFileProperty));
        }
        // Reset each time the step is entered, so a confirmation given on an earlier visit does
        // not carry over.
        this.override = forceOverride;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Going back skips the commit and leaves the stored property unchanged.
        if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            return;
        }
        if (JFileChooser.FILES_ONLY == selectionMode) {
            // commit the file name typed into the chooser
            if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
                ((BasicFileChooserUI) BasicFileChooserUI.class.cast(getFileChooser().getUI())).getApproveSelectionAction().actionPerformed(null);
            }
        }
        else {
            // Other modes approve through the chooser itself rather than the UI action.
            getFileChooser().approveSelection();
        }
        // May store null if nothing is selected.
        data.putProperty(propertyName, getFileChooser().getSelectedFile());
    }
    
    /**
     * Appends an extension of the active file filter if the file is not accepted by it,
     * preferring an extension for which the file already exists.
     * 
     * @param  file A {@link File}.
     * @return A {@link File}.
     * @throws WizardValidationException if the active filter has no extensions
     */
    protected File fixFileExt(File file) throws WizardValidationException {
        if (selectionMode == JFileChooser.FILES_ONLY) {
            FileFilter activeFileFilter = getFileChooser().getFileFilter();
            // Files the filter already accepts, and filters that are not extension filters, such
            // as accept-all, fall through unchanged.
            if (!activeFileFilter.accept(file) && activeFileFilter instanceof FileNameExtensionFilter) {
                String[] activeFFExtensions = ((FileNameExtensionFilter) FileNameExtensionFilter.class.cast(activeFileFilter)).getExtensions();
                if (0 == activeFFExtensions.length) {
                    throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_noFileExtensions_error(), Bundle.FileChooserWizardPanel_noFileExtensions_message());
                }
                File fixedFile;
                // Example: with extensions {"txt","csv"} and file "report", report.txt and then
                // report.csv are checked; the first one that exists is returned, and if neither
                // exists the result is report.txt.
                for (int i = 0; i < activeFFExtensions.length; ++i) {
                    fixedFile = new File(file.getPath() + "." + activeFFExtensions[i]);
                    if (fixedFile.exists()) {
                        return fixedFile;
                    }
                }
                return new File(file.getPath() + "." + activeFFExtensions[0]);
            }
        }
        return file;
    }
    
    @Override
    public void validate() throws WizardValidationException {
        // Commits text typed into the name field before the selection is read, in every mode.
        if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) BasicFileChooserUI.class.cast(getFileChooser().getUI())).getApproveSelectionAction().actionPerformed(null);
        }
        File selectedFile = getFileChooser().getSelectedFile();
        // The localized word fills the placeholder of the message texts below.
        String fileOrFolder = selectionMode == JFileChooser.FILES_ONLY ? Bundle.FileChooserWizardPanel_file() : Bundle.FileChooserWizardPanel_folder();
        if (JFileChooser.FILES_ONLY == selectionMode) {
            // Rejects no selection, an empty name, or the untouched preset name.
            if (null == selectedFile || selectedFile.getName().isEmpty() || fileName.equals(selectedFile.getName())) {
                throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_invalidSelection(), Bundle.FileChooserWizardPanel_message_invalidFile(fileOrFolder));
            }
            // Example: "a:b.txt" is rejected because ':' is in PATTERN.
            if (hasInvalidChars(selectedFile.getName())) {
                throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_invalidSelection(), Bundle.FileChooserWizardPanel_message_invalidFileName(fileOrFolder));
            }
            selectedFile = fixFileExt(selectedFile);
            // Written back so that the chooser and the later storeSettings both see the name with
            // its extension.
            getFileChooser().setSelectedFile(selectedFile);
            boolean exists = selectedFile.exists();
            if (mustExist && !exists) {
                throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_invalidSelection(), Bundle.FileChooserWizardPanel_message_fileMustExist(fileOrFolder));
            }
            // Only when the file need not exist: YES records the confirmation, and any other
            // answer, including closing the dialog, throws so the wizard stays on this step.
            if (!override && !mustExist && exists) {
                if (JOptionPane.YES_OPTION != OptionPane.showConfirmDialog(getFileChooser(), Bundle.FileChooserWizardPanel_confirmOverrideExisting_text(selectedFile.getName()), Bundle.FileChooserWizardPanel_confirmOverrideExisting_title(), JOptionPane.YES_NO_OPTION)) {
                    throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_noOverride(), Bundle.FileChooserWizardPanel_message_noOverride(fileOrFolder));
                }
                override = true;
            }
        }
    }

    /**
     * Pattern is used in {@link #hasInvalidChars(java.lang.String)} and 
     * {@link #convertToValidChars(java.lang.String)}.
     */
    private final static Pattern PATTERN = Pattern.compile("[/<>|:?*\"\\\\]");
    
    /**
     * Check if a String has invalid characters with a pre-defined {@link Pattern}.
     * 
     * @param name The string to check.
     * @return {@code true} if the string contains invalid characters, otherwise {@code false}.
     */
    public static boolean hasInvalidChars(String name) {
        // find matches anywhere in the name, so one slash, backslash, <, >, |, :, ?, * or double
        // quote is enough.
        return PATTERN.matcher(name).find();
    }
    
    /**
     * Convert a String to a String that contains only valid characters.
     * @param name The string to convert.
     * @return A valid string.
     */
    public static String convertToValidChars(String name) {
        // Each forbidden character is replaced on its own, so the length is kept: "a/b:c" becomes
        // "a_b_c".
        return PATTERN.matcher(name).replaceAll("_");
    }
    
}
