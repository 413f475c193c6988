/*
 * Turns a JFileChooser into a wizard step whose chosen file is read from and written back to one
 * wizard property. The chooser is created lazily by getFileChooser and shared by every method;
 * createComponent configures it on first display. On entry, readSettings preselects a File found
 * in the property and resets the overwrite flag. Before the wizard moves on, validate commits the
 * typed name and, in FILES_ONLY mode only, rejects empty, placeholder or illegal names. It then
 * adds a filter extension and checks existence, asking before overwriting. storeSettings commits
 * again and stores the selected file unless the user is going back.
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
 * Wizard panel that shows a {@link JFileChooser JFileChooser} and validates the selected file against the
 * {@link JFileChooser#setFileSelectionMode(int) file selection mode}, the active file filter
 * and the {@link File#exists() existance} of the file.
 */
public class FileChooserWizardPanel extends AbstractWizardPanel.Active<JFileChooser> implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    /**
     * Created lazily so that addFileFilter and setSelectionMode can be called before
     * createComponent runs.
     */
    private JFileChooser fileChooser;
    private final String propertyName;
    /**
     * Placeholder name that is preselected in FILES_ONLY mode; validate rejects a selection that
     * still carries exactly this name.
     */
    private final String fileName;
    private boolean mustExist;
    /**
     * Becomes true once the user agrees to overwrite; readSettings resets it to forceOverwrite, so
     * each new visit to the step asks again unless overwriting is forced.
     */
    private boolean overwrite = false;
    private boolean forceOverwrite;
    private int dialogType;
    /**
     * Only FILES_ONLY enables the name, extension and existence checks in validate and fixFileExt.
     */
    private int selectionMode = JFileChooser.FILES_ONLY;

    /**
     * Create a {@link JFileChooser} with the following settings:<ul>
     * <li>{@link javax.swing.JFileChooser#setDialogType(int) dialogType}: open</li>
     * <li>{@link javax.swing.JFileChooser#getControlButtonsAreShown() controlButtonsAreShown}: false</li>
     * <li>{@link #mustExist} true</li>
     * </ul>
     * @param propertyName
     * @param selectionMode
     * @param fileName
     */
    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName) {
        // Defaults to mustExist true and no forced overwrite; the dialog type of -1 matches no
        // case in the switch and becomes OPEN_DIALOG.
        this(propertyName, selectionMode, fileName, true, false);
    }

    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist) {
        this(propertyName, selectionMode, fileName, mustExist, false);
    }

    /**
     * Create a {@link JFileChooser} with the given dialog type.
     * @param selectionMode file selection mode
     */
    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist, int dialogType) {
        this(propertyName, selectionMode, fileName, mustExist, false, dialogType);
    }

    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist, boolean forceOverride) {
        this(propertyName, selectionMode, fileName, mustExist, forceOverride, -1);
    }

    public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName, boolean mustExist, boolean forceOverride, int dialogType) {
        this.propertyName = propertyName;
        this.selectionMode = selectionMode;
        this.mustExist = mustExist;
        this.forceOverwrite = forceOverride;
        // Null is turned into "", so new File(fileName) and fileName.equals never receive null.
        this.fileName = (null == fileName || fileName.isEmpty()) ? "" : fileName;

        switch (dialogType) {
            case JFileChooser.OPEN_DIALOG:
            case JFileChooser.SAVE_DIALOG:
            case JFileChooser.CUSTOM_DIALOG:
                this.dialogType = dialogType;
                break;
            default:
                // Unknown dialog types fall back to the open dialog type.
                this.dialogType = JFileChooser.OPEN_DIALOG;
        }
    }

    public void addFileFilter(final FileFilter fileFilter) {
        getFileChooser().addChoosableFileFilter(fileFilter);
    }

    @Override
    public JFileChooser createComponent() {
        // The wizard's own buttons are used instead of the chooser's control buttons.
        getFileChooser().setControlButtonsAreShown(false);

        // The chooser's own selection mode is taken from the field here, on first creation.
        getFileChooser().setFileSelectionMode(selectionMode);
        getFileChooser().setDialogType(dialogType);

        // In FILES_ONLY mode the placeholder file is preselected so its name fills the name field;
        // in other modes the current directory is selected instead.
        if (JFileChooser.FILES_ONLY == selectionMode) {
            getFileChooser().setSelectedFile(new File(fileName));
        } else {
            getFileChooser().setSelectedFile(getFileChooser().getCurrentDirectory());
        }
        getFileChooser().setPreferredSize(new Dimension(550, 300));
        return getFileChooser();
    }

    public final JFileChooser getFileChooser() {
        if (null == fileChooser) {
            fileChooser = new JFileChooser();
        }
        return fileChooser;
    }

    /**
     * Changes only the field and the preselected file; the chooser's file selection mode itself is
     * set from the field in createComponent.
     */
    public void setSelectionMode(final int selectionMode) {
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
    public void readSettings(final WizardDescriptor data) {
        // Only a File value replaces the selection; a missing property or a value of another type
        // keeps the current one.
        final Object selectedFileProperty = data.getProperty(propertyName);
        if (selectedFileProperty instanceof File) {
            getFileChooser().setSelectedFile(File.class.cast(selectedFileProperty));
        }
        
        overwrite = forceOverwrite;
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Going back stores nothing, so a name that was typed but not validated is never written
        // to the property.
        if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            return;
        }

        if (JFileChooser.FILES_ONLY == selectionMode) {
            // The approve action of BasicFileChooserUI turns a name typed in the text field into
            // the selected file; with other UIs this step is skipped.
            if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
                BasicFileChooserUI.class.cast(getFileChooser().getUI()).getApproveSelectionAction().actionPerformed(null);
            }
        } else {
            getFileChooser().approveSelection();
        }
        data.putProperty(propertyName, getFileChooser().getSelectedFile());
    }

    /**
     * If the file is not accepted by the active {@link FileNameExtensionFilter}, this checks whether a file exists
     * with one of the filter's extensions appended and returns it. Otherwise the first extension is appended.
     * @param file
     * @return
     * @throws WizardValidationException if the active filter has no extensions
     */
    protected File fixFileExt(final File file) throws WizardValidationException {
        // Example: with extensions txt and csv and a file /tmp/report, /tmp/report.csv is returned
        // if it exists, otherwise /tmp/report.txt.
        if (selectionMode == JFileChooser.FILES_ONLY) {
            final FileFilter activeFileFilter = getFileChooser().getFileFilter();
            // Select or write a file, which matches to the FileFilter.
            if (!activeFileFilter.accept(file) && activeFileFilter instanceof FileNameExtensionFilter) {
                final String[] activeFFExtensions = FileNameExtensionFilter.class.cast(activeFileFilter).getExtensions();

                if (0 == activeFFExtensions.length) {
                    
                    throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_noFileExtensions_error(), Bundle.FileChooserWizardPanel_noFileExtensions_message());
                }

                for (final String activeFFExtension : activeFFExtensions) {
                    // The extension is appended to the whole path, so a.doc under a txt filter is
                    // checked as a.doc.txt.
                    final File fixedFile = new File(file.getPath() + "." + activeFFExtension);
                    if (fixedFile.exists()) {
                        // File already existing.
                        return fixedFile;
                    }
                }
                // In this case a new file is creates with one of the acceptable extensions.
                return new File(file.getPath() + "." + activeFFExtensions[0]);
            }
        }
        return file;
    }

    @Override
    public void validate() throws WizardValidationException {
        // Commits any typed name before the checks, because getSelectedFile alone may still return
        // an older selection.
        if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
            BasicFileChooserUI.class.cast(getFileChooser().getUI()).getApproveSelectionAction().actionPerformed(null);
        }

        File selectedFile = getFileChooser().getSelectedFile();

        if (JFileChooser.FILES_ONLY == selectionMode) {
            // A missing selection, an empty name or the untouched placeholder name all count as no
            // choice having been made.
            if (null == selectedFile
                || selectedFile.getName().isEmpty()
                || fileName.equals(selectedFile.getName())) {
                throw new WizardValidationException(getFileChooser(), "",
                    selectionMode == JFileChooser.FILES_ONLY ? Bundle.FileChooserWizardPanel_message_invalidFile() : Bundle.FileChooserWizardPanel_message_invalidFolder());
            } else if (hasInvalidChars(selectedFile.getName())) {
                throw new WizardValidationException(getFileChooser(), "",
                    selectionMode == JFileChooser.FILES_ONLY ? Bundle.FileChooserWizardPanel_message_invalidFileName() : Bundle.FileChooserWizardPanel_message_invalidFolderName());
            } else {
                // The file with the added extension is written back to the chooser, so
                // storeSettings later stores that name.
                selectedFile = fixFileExt(selectedFile);
                getFileChooser().setSelectedFile(selectedFile);

                final boolean exists = selectedFile.exists();

                // A file that must exist is checked only after its extension has been added, so
                // report matches an existing report.txt.
                if (mustExist && !exists) {
                    throw new WizardValidationException(getFileChooser(), "",
                        selectionMode == JFileChooser.FILES_ONLY ? Bundle.FileChooserWizardPanel_message_fileMustExist() : Bundle.FileChooserWizardPanel_message_folderMustExist());
                } else if (!overwrite && !mustExist && exists) {
                    final int answer = OptionPane.showConfirmDialog(getFileChooser(), Bundle.FileChooserWizardPanel_confirmOverwriteExisting_text(selectedFile.getName()),
                        Bundle.FileChooserWizardPanel_confirmOverwriteExisting_title(), JOptionPane.YES_NO_OPTION);
                    // Only JOptionPane.YES_OPTION counts as consent to overwrite.
                    if (JOptionPane.YES_OPTION != answer) {
                        throw new WizardValidationException(getFileChooser(), "", Bundle.FileChooserWizardPanel_message_noOverwrite());
                    } else {
                        // Remembered for the rest of this visit, so calling validate again does
                        // not ask a second time.
                        overwrite = true;
                    }
                }
            }
        }
    }

    /**
     * find succeeds if any single character from the class appears anywhere in the name.
     */
    public static boolean hasInvalidChars(final String name) {
        return PATTERN.matcher(name).find();
    }

    public static String convertToValidChars(final String name) {
        // Each illegal character is replaced on its own, so a:b?.txt becomes a_b_.txt.
        return PATTERN.matcher(name).replaceAll("_");
    }

    /**
     * The character class holds slash, angle brackets, pipe, colon, question mark, asterisk,
     * double quote and backslash, the last escaped twice for Java and the regex.
     */
    private final static Pattern PATTERN = Pattern.compile("[/<>|:?*\"\\\\]");
}
