/*
 * Wraps a lazily created JFileChooser as a NetBeans wizard step that picks a file or folder and
 * keeps it under one wizard property. readSettings preloads any File already stored under that
 * property and resets the overwrite flag. validate commits the typed name, rejects bad names, adds
 * a filter extension when needed, then checks existence or asks before overwriting. storeSettings
 * commits the selection again and writes it back unless the user is going to the previous step.
 * Only files-only mode gets these checks; folder selections pass unchecked.
 */
package de.welberen.draco.common.ui.wizard.panel;

import de.welberen.draco.common.ui.swing.OptionPane;

import java.awt.Dimension;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

/**
 * Implements ValidatingPanel so the wizard calls validate before advancing; isValid always returns
 * true, leaving every check to validate.
 */
public class FileChooserWizardPanel extends AbstractWizardPanel.Active<JFileChooser> implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    private JFileChooser fileChooser;
    private final String propertyName;
    private final String fileName;
    private boolean mustExist;
    /**
     * Set when the user confirms overwriting in validate, so a repeated validate does not ask
     * again; readSettings resets it to forceOverride each time the panel is entered.
     */
    private boolean override = false;
    private boolean forceOverride;
    /**
     * After construction this is always one of OPEN_DIALOG, SAVE_DIALOG or CUSTOM_DIALOG.
     */
    private int dialogType;
    /**
     * Also decides which checks validate and fixFileExt run: only FILES_ONLY is checked.
     */
    private int selectionMode = JFileChooser.FILES_ONLY;

    public FileChooserWizardPanel(
            final String propertyName,
            int selectionMode,
            final String fileName) {
        // Defaults: the file must exist, no forced overwrite, and dialog type -1, which the main
        // constructor turns into OPEN_DIALOG.
        this(propertyName, selectionMode, fileName, true, false);
    }

    public FileChooserWizardPanel(
            final String propertyName,
            int selectionMode,
            final String fileName,
            final boolean mustExist) {
        this(propertyName, selectionMode, fileName, mustExist, false);
    }
    
    public FileChooserWizardPanel(
            final String propertyName,
            int selectionMode,
            final String fileName,
            final boolean mustExist,
            final int dialogType) {
        this(propertyName, selectionMode, fileName, mustExist, false, dialogType);
    }    

    public FileChooserWizardPanel(final String propertyName, int selectionMode,
            final String fileName, final boolean mustExist, final boolean forceOverride) {
        // -1 is not a dialog type, so the main constructor selects OPEN_DIALOG.
        this(propertyName, selectionMode, fileName, mustExist, forceOverride, -1);
    }    

    /**
     *
     * @param propertyName      Name of the property to read from the settings
     * @param selectionMode     File selection mode. <br>
     * JFileChooser.FILES_ONLY    :   Only files will be selected<br>
     * JFileChooser.DIRECTORIES_ONLY  :   Only directories will be selected<br>
     * JFileChooser.FILES_AND_DIRECTORIES: Files and directories will be
     * selected<br>
     * @param fileName          initial path to the file, only used when selecting files
     * @param mustExist         Check, if selected file is already existant
     * @param forceOverride     Overwrite an existing file without asking
     * @param dialogType        Dialog type of the file chooser; unknown values fall back to JFileChooser.OPEN_DIALOG
     */
    public FileChooserWizardPanel(final String propertyName,
            int selectionMode,
            final String fileName,
            final boolean mustExist,
            final boolean forceOverride,
            final int dialogType) {
        super();
        this.propertyName = propertyName;
        this.selectionMode = selectionMode;
        this.mustExist = mustExist;
        this.forceOverride = forceOverride;
        
        // A null name becomes the empty string, so later fileName.equals calls and new
        // File(fileName) never see null.
        this.fileName = (null == fileName || fileName.isEmpty()) ? "" : fileName;
        
        switch (dialogType) {
            case JFileChooser.OPEN_DIALOG: 
            case JFileChooser.SAVE_DIALOG: 
            case JFileChooser.CUSTOM_DIALOG:
                this.dialogType = dialogType;
                break;
            default:
                this.dialogType = JFileChooser.OPEN_DIALOG;
                break;
        }
    }

    /**
     * Can be called before createComponent, because getFileChooser creates the chooser on first
     * use.
     */
    public void addFileFilter(FileFilter fileFilter) {
        getFileChooser().addChoosableFileFilter(fileFilter);
    }

    @Override
    public JFileChooser createComponent() {
        // The chooser's own approve and cancel buttons are hidden; approval is triggered from
        // validate and storeSettings instead.
        getFileChooser().setControlButtonsAreShown(false);
        getFileChooser().setFileSelectionMode(selectionMode);
        getFileChooser().setDialogType(dialogType);
        // In files-only mode fileName is preselected; other modes select the current directory,
        // since fileName only applies to files.
        if (JFileChooser.FILES_ONLY == selectionMode) {
            getFileChooser().setSelectedFile(new File(fileName));
        } else {
            getFileChooser().setSelectedFile(getFileChooser().getCurrentDirectory());
        }
        getFileChooser().setPreferredSize(new Dimension(550, 300));
        return getFileChooser();
    }

    /**
     * Creates the single chooser on first call and returns that same instance to every method;
     * final so subclasses cannot replace it.
     */
    public final JFileChooser getFileChooser() {
        if (null == fileChooser) {
            fileChooser = new JFileChooser();
        }
        return fileChooser;
    }

    /**
     * Stores the mode and resets the selection the same way createComponent does; the chooser's
     * own selection mode is set from this field only in createComponent.
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        if (JFileChooser.FILES_ONLY == selectionMode) {
            getFileChooser().setSelectedFile(new File(fileName));
        } else {
            getFileChooser().setSelectedFile(getFileChooser().getCurrentDirectory());
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // Values that are not File instances, including null when the property is unset, leave the
        // current selection unchanged.
        Object selectedFileProperty = data.getProperty(propertyName);
        if (selectedFileProperty instanceof File) {
            getFileChooser().setSelectedFile((File) File.class.cast(selectedFileProperty));
        }
        // Resetting here means an overwrite confirmation from an earlier visit does not carry over
        // to a new visit.
        override = forceOverride;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Going back to the previous step stores nothing, so an unfinished selection does not
        // replace the stored property.
        if (!WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            if (JFileChooser.FILES_ONLY == selectionMode) {
                // With a Basic look-and-feel UI, running its approve action commits the name typed
                // in the text field to the selected file; other UIs skip this step.
                if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
                    ((BasicFileChooserUI) BasicFileChooserUI.class.cast(getFileChooser().getUI())).getApproveSelectionAction().actionPerformed(null);
                }
            } else {
                getFileChooser().approveSelection();
            }
            // Stores whatever getSelectedFile returns, which may be null when nothing is selected.
            data.putProperty(propertyName, getFileChooser().getSelectedFile());
        }
    }

    /**
     * Appends an extension of the active FileNameExtensionFilter when that filter rejects the
     * file, preferring one whose file already exists. For example, with extensions csv and txt,
     * report becomes report.txt if only that file exists, and report.csv if neither exists. Other
     * filters and non-file modes return the file unchanged.
     */
    protected File fixFileExt(File file) throws WizardValidationException {
        if (selectionMode == JFileChooser.FILES_ONLY) {
            final FileFilter activeFileFilter = getFileChooser().getFileFilter();
            if (!activeFileFilter.accept(file) && activeFileFilter instanceof FileNameExtensionFilter) {
                final String[] activeFFExtensions = ((FileNameExtensionFilter) FileNameExtensionFilter.class.cast(activeFileFilter)).getExtensions();
                if (0 == activeFFExtensions.length) {
                    throw new WizardValidationException(getFileChooser(),
                            Bundle.FileChooserWizardPanel_noFileExtensions_error(),
                            Bundle.FileChooserWizardPanel_noFileExtensions_message());
                }
                // Search for files with matching extension
                for (String activeFFExtension : activeFFExtensions) {
                    final File fixedFile = new File(file.getPath() + "." + activeFFExtension);
                    if (fixedFile.exists()) {
                        return fixedFile;
                    }
                }
                // No files exist with matching extension. Select the first one
                return new File(file.getPath() + "." + activeFFExtensions[0]);
            }
        }
        return file;
    }

    @Override
    public void validate() throws WizardValidationException {
        // Commits the typed name first so the checks below see what the user entered rather than
        // an older selection.
        if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) BasicFileChooserUI.class.cast(getFileChooser().getUI())).getApproveSelectionAction().actionPerformed(null);
        }

        File selectedFile = getFileChooser().getSelectedFile();
        String fileOrFolder = selectionMode == JFileChooser.FILES_ONLY ? Bundle.FileChooserWizardPanel_file() : Bundle.FileChooserWizardPanel_folder();
        if (JFileChooser.FILES_ONLY == selectionMode) {

            // Rejects no selection, an empty name, or a name still equal to the initial fileName,
            // so the user must choose something other than the preset.
            if (null == selectedFile || selectedFile.getName().isEmpty() || fileName.equals(selectedFile.getName())) {
                throw new WizardValidationException(getFileChooser(),
                        Bundle.FileChooserWizardPanel_error_invalidSelection(),
                        Bundle.FileChooserWizardPanel_message_invalidFile(fileOrFolder));
            }
            if (hasInvalidChars(selectedFile.getName())) {
                throw new WizardValidationException(getFileChooser(),
                        Bundle.FileChooserWizardPanel_error_invalidSelection(),
                        Bundle.FileChooserWizardPanel_message_invalidFileName(fileOrFolder));
            }
            // The corrected file is written back to the chooser so storeSettings stores the name
            // with its added extension.
            selectedFile = fixFileExt(selectedFile);
            getFileChooser().setSelectedFile(selectedFile);
            final boolean exists = selectedFile.exists();
            // mustExist only rejects missing files; an existing file then passes without a prompt,
            // because the overwrite check below requires !mustExist.
            if (mustExist && !exists) {
                throw new WizardValidationException(getFileChooser(),
                        Bundle.FileChooserWizardPanel_error_invalidSelection(),
                        Bundle.FileChooserWizardPanel_message_fileMustExist(fileOrFolder));
            }
            // Any answer but Yes, including closing the dialog, blocks advancing; Yes sets
            // override so later validate calls on this visit skip the prompt.
            if (!override && !mustExist && exists) {
                if (JOptionPane.YES_OPTION != OptionPane.showConfirmDialog(getFileChooser(), 
                        Bundle.FileChooserWizardPanel_confirmOverrideExisting_text(selectedFile.getName()),
                        Bundle.FileChooserWizardPanel_confirmOverrideExisting_title(), JOptionPane.YES_NO_OPTION)) {
                    throw new WizardValidationException(getFileChooser(),
                        Bundle.FileChooserWizardPanel_error_noOverride(),
                        Bundle.FileChooserWizardPanel_message_noOverride(fileOrFolder));
                }
                override = true;
            }
        }
    }
    /**
     * Matches any single one of / < > | : ? * " or backslash.
     */
    private static final Pattern PATTERN = Pattern.compile("[/<>|:?*\"\\\\]");

    /**
     * find succeeds on one occurrence anywhere in the name.
     */
    public static boolean hasInvalidChars(final String name) {
        return PATTERN.matcher(name).find();
    }

    /**
     * Replaces each matching character with an underscore, so a:b?c becomes a_b_c.
     */
    public static String convertToValidChars(final String name) {
        return PATTERN.matcher(name).replaceAll("_");
    }
}
