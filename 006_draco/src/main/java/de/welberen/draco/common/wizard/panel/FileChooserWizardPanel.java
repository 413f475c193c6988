package de.welberen.draco.common.wizard.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

/**
 * Wizard panel around a JFileChooser. The selection is checked in validate() when the user goes
 * forward, and an extension may be appended there.
 */
public class FileChooserWizardPanel extends AbstractWizardPanel.Active<JFileChooser> implements WizardDescriptor.ValidatingPanel<WizardDescriptor>  {

    private JFileChooser fileChooser;
    private final String propertyName;
    private final String fileName;
    private boolean mustExist;
    private boolean override = false;
    private boolean forceOverride;
    private int dialogType;
    private int selectionMode = JFileChooser.FILES_ONLY;
    /**
     * Set while an approval from the chooser itself (double click or Enter) is clicking the
     * wizard's default button, so storeSettings does not approve the selection a second time.
     */
    private boolean ignore = false;

    /**
     * Creates a open-file dialog: If a file is selected, it must exist.
     * 
     * @param propertyName
     *            the property name.
     */
    public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName) {
        this(propertyName, selectionMode, fileName, true, false);
    }

    /**
     * Creates a open-file dialog or save-file dialog, depending on <code>mustExist</code>: If a file is selected, it
     * must/need not exist.
     * 
     * @param propertyName
     *            the property name.
     * @param mustExist
     *            if {@code true}, the selected file must exist.
     */
    public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName, final boolean mustExist) {
        this(propertyName, selectionMode, fileName, mustExist, false);
    }

    /**
     * Creates a dialog whose type depends on <code>dialogType</code>.
     * 
     * @param propertyName
     *            the property name.
     */
    public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName, final boolean mustExist, final int dialogType) {
        this(propertyName, selectionMode, fileName, mustExist, false, dialogType);
    }

    /**
     * Creates a dialog (open-file, save-file or save-directory, depending on {@code mustExist}. If a file is selected
     * and it already exists ({@code mustExist=false}), the client can override the existing file without need to
     * confirm this.
     * 
     * @param propertyName
     *            The property name. Is used to query the selected file in the according {@code WizardDescriptor}.
     * @param selectionMode
     *            Specifies how this {@code FileChooser} shall behave. Can be set to one of the following:
     *            <ul>
     *            <li>JFileChooser.DIRECTORIES_ONLY</li>
     *            <li>JFileChooser.FILES_ONLY</li>
     *            <li>JFileChooser.FILES_AND_DIRECTORIES</li>
     *            </ul>
     * @param mustExist
     *            {@code true} if a selected file/directory must exist ({@code false}, a file to be saved does not have
     *            to exist).
     * @param forceOverride
     *            {@code true} if the client accepts overriding an existing file without any confirmation dialog.
     */
    public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName, final boolean mustExist, final boolean forceOverride) {
        this(propertyName, selectionMode, fileName, mustExist, forceOverride, -1);
    }

    /**
     * Creates a dialog (open-file, save-file or save-directory, depending on {@code mustExist}. If a file is selected
     * and it already exists ({@code mustExist=false}), the client can override the existing file without need to
     * confirm this.
     * 
     * @param propertyName
     *            The property name. Is used to query the selected file in the according {@code WizardDescriptor}.
     * @param selectionMode
     *            Specifies how this {@code FileChooser} shall behave. Can be set to one of the following:
     *            <ul>
     *            <li>JFileChooser.DIRECTORIES_ONLY</li>
     *            <li>JFileChooser.FILES_ONLY</li>
     *            <li>JFileChooser.FILES_AND_DIRECTORIES</li>
     *            </ul>
     * @param mustExist
     *            {@code true} if a selected file/directory must exist ({@code false}, a file to be saved does not have
     *            to exist).
     * @param forceOverride
     *            {@code true} if the client accepts overriding an existing file without any confirmation dialog.
     * @param dialogType
     *            the dialog type of the file chooser; unknown values fall back to JFileChooser.OPEN_DIALOG.
     */
    public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName, final boolean mustExist, final boolean forceOverride, final int dialogType) {
        // save values
        this.propertyName = propertyName;
        this.selectionMode = selectionMode;
        this.mustExist = mustExist;
        this.forceOverride = forceOverride;
        // A missing or empty name becomes a placeholder. In FILES_ONLY mode, validate rejects a
        // selection still carrying that name, so the user must enter a real one.
        this.fileName = (null != fileName) && !fileName.isEmpty() ? fileName : "< file>";

        // Only the three JFileChooser dialog types are kept; anything else, such as the -1 passed
        // by the five-argument constructor, becomes OPEN_DIALOG.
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

    public void addFileFilter(final FileFilter fileFilter) {
        getFileChooser().addChoosableFileFilter(fileFilter);
    }

    @Override
    public JFileChooser createComponent() {
        // The chooser's own buttons are hidden because the wizard's buttons drive it.
        getFileChooser().setControlButtonsAreShown(false);
        getFileChooser().setFileSelectionMode(selectionMode);
        getFileChooser().setDialogType(dialogType);
        getFileChooser().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if ("ApproveSelection".equals(e.getActionCommand())) {
                    ignore = true;
                    // fire click on default button (OK)
                    final JRootPane rp = getFileChooser().getRootPane();
                    // Before the chooser sits in a window it has no root pane, and the approval is
                    // then not forwarded.
                    if (rp != null && rp.getDefaultButton() != null) {
                        rp.getDefaultButton().doClick();
                    }
                    ignore = false;
                }
            }
        });

        // Files mode preselects the given name; the other modes preselect the current directory.
        if (JFileChooser.FILES_ONLY == selectionMode) {
            getFileChooser().setSelectedFile(new File(fileName));
        } else {
            getFileChooser().setSelectedFile(getFileChooser().getCurrentDirectory());
        }

        return getFileChooser();
    }

    /**
     * Created on first call and shared with createComponent, so filters added through
     * addFileFilter before the panel is shown are kept.
     */
    public final JFileChooser getFileChooser() {
        if (null == fileChooser) {
            fileChooser = new JFileChooser();
        }
        return fileChooser;
    }

    @Override
    public boolean isValid() {
        // Always true; the real checks run in validate(), which reports problems by throwing.
        return true;
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        final Object selectedFileProperty = data.getProperty(propertyName);
        if (selectedFileProperty instanceof File) {
            getFileChooser().setSelectedFile(File.class.cast(selectedFileProperty));
        }
        // Reset each time the panel is entered, so an earlier overwrite confirmation does not
        // carry over unless forceOverride was set.
        override = forceOverride;
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Skipped when going back, and while an approval from the chooser is already in progress.
        if (!ignore && !WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
            if (JFileChooser.FILES_ONLY == selectionMode) {
                // Runs the UI's approve action so a name typed into the text field becomes the
                // selected file. Look-and-feels not based on BasicFileChooserUI skip this step.
                if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
                    BasicFileChooserUI.class.cast(getFileChooser().getUI()).getApproveSelectionAction().actionPerformed(null);
                }
            } else {
                getFileChooser().approveSelection();
            }
            data.putProperty(propertyName, getFileChooser().getSelectedFile());
        }
    }

    /**
     * Only in FILES_ONLY mode, and only when the active filter is an extension filter that rejects
     * the file. An existing file with one of the filter's extensions is preferred; otherwise the
     * first extension is appended. Example: "report" with extensions {csv, txt} gives report.txt
     * if only that exists, else report.csv.
     */
    protected File fixFileExt(File file) throws WizardValidationException {
        if (selectionMode == JFileChooser.FILES_ONLY) {
            final FileFilter activeFileFilter = getFileChooser().getFileFilter();

            if (!activeFileFilter.accept(file) && activeFileFilter instanceof FileNameExtensionFilter) {
                final String[] activeFFExtensions = FileNameExtensionFilter.class.cast(activeFileFilter).getExtensions();

                // A filter without extensions cannot supply one, so validation fails.
                if (0 == activeFFExtensions.length) {
                    throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_noFileExtensions_error(), Bundle.FileChooserWizardPanel_noFileExtensions_message());
                }

                for (String activeFFExtension : activeFFExtensions) {
                    final File fixedFile = new File(file.getPath() + "." + activeFFExtension);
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
        // get Selected File
        File selectedFile = getFileChooser().getSelectedFile();

        // get internationalized 'File' or 'Folder' String
        final String fileOrFolder = JFileChooser.FILES_ONLY == selectionMode ? Bundle.FileChooserWizardPanel_file() : Bundle.FileChooserWizardPanel_folder();

        // check: no empty selection
        if ((null == selectedFile)
                || selectedFile.getName().isEmpty()
                || ((JFileChooser.FILES_ONLY == selectionMode) && fileName.equals(selectedFile.getName()))) {
            throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_invalidSelection(), Bundle.FileChooserWizardPanel_message_invalidFile(fileOrFolder));
        }

        // check: invalid characters?
        if (FileChooserWizardPanel.hasInvalidChars(selectedFile.getName())) {
            throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_invalidSelection(), Bundle.FileChooserWizardPanel_message_invalidFileName(fileOrFolder));
        }

        // append the filter's extension if needed, then check if file exists
        selectedFile = fixFileExt(selectedFile);
        // Written back so the chooser shows any appended extension and the next step reads the
        // fixed file.
        getFileChooser().setSelectedFile(selectedFile);
        // Existence is taken after the extension fix, so it refers to the file that will actually
        // be used.
        boolean exists = selectedFile.exists();

        // check: file must exist
        if (mustExist && !exists) {
            throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_invalidSelection(), Bundle.FileChooserWizardPanel_message_fileMustExist(fileOrFolder));
        }

        // check: override existing file
        if (!override && !mustExist && exists) {
            // After one confirmation, override stays true until readSettings runs again, so
            // repeated validation does not ask twice.
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getFileChooser(), Bundle.FileChooserWizardPanel_confirmOverrideExisting_text(selectedFile.getName()), Bundle.FileChooserWizardPanel_confirmOverrideExisting_title(), JOptionPane.YES_NO_OPTION)) {
                throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_error_noOverride(), Bundle.FileChooserWizardPanel_message_noOverride(fileOrFolder));
            }
            override = true;
        }
    }

    /**
     * Matches / < > | : ? * double quote and backslash; the Java literal holds four backslashes so
     * the regex matches a single backslash.
     */
    private static final Pattern PATTERN = Pattern.compile("[/<>|:?*\"\\\\]");

    public static boolean hasInvalidChars(final String name) {
        return PATTERN.matcher(name).find();
    }

    public static String convertToValidChars(final String name) {
        // Each invalid character becomes an underscore, e.g. "a:b?c" gives "a_b_c".
        return PATTERN.matcher(name).replaceAll("_");
    }
}
