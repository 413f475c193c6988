/*
 * Lets a wizard user pick a file or folder with an embedded, lazily created JFileChooser and
 * stores the chosen File in a WizardDescriptor property. readSettings loads any File already in
 * the property into the chooser and resets the overwrite flag. validate rejects empty,
 * unchanged-default or badly named selections and appends a filter extension where needed. It then
 * either demands that the file exists or asks once whether an existing one may be overwritten.
 * storeSettings commits the chooser's selection and writes it back, except when the user pressed
 * Previous.
 */
package de.welberen.draco.common.wizard.panel;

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
 * {@link WizardPanel} to retrieve file and location information from the user.
 *
 * @see JFileChooser
 */
public class FileChooserWizardPanel extends AbstractWizardPanel.Active<JFileChooser> implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

  /**
   * Created on first use by getFileChooser; every member goes through that getter, so filters may
   * be added before createComponent runs.
   */
  private JFileChooser fileChooser;

  private final String propertyName;

  private final String fileName;

  /**
   * When true, validate requires the selection to exist; when false, an existing selection
   * triggers the overwrite confirmation instead.
   */
  private boolean mustExist;

  /**
   * Set once the user confirmed an overwrite, so later validate calls on the same visit don't ask
   * again; readSettings resets it to forceOverride.
   */
  private boolean override = false;

  private boolean forceOverride;

  /**
   * Holds only OPEN_DIALOG, SAVE_DIALOG or CUSTOM_DIALOG; the constructor maps any other value to
   * OPEN_DIALOG.
   */
  private int dialogType;

  private int selectionMode = JFileChooser.FILES_ONLY;

  /**
   * Constructor accepting the property name to store the selected file.
   * <p>
   * The selected file must exist.
   *
   * @param propertyName the property name to store the selected file, <b>not</b> <code>null</code>
   * @param fileName     the default file name offered preselected.
   */
  public FileChooserWizardPanel(String propertyName, int selectionMode, String fileName) {
    // Delegates with mustExist true, forceOverride false and dialog type -1, which the full
    // constructor turns into OPEN_DIALOG.
    this(propertyName, selectionMode, fileName, true, false);
  }

  public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName, boolean mustExist) {
    this(propertyName, selectionMode, fileName, mustExist, false);
  }

  public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName,
                                boolean mustExist, int dialogType) {
    this(propertyName, selectionMode, fileName, mustExist, false, dialogType);
  }

  public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName,
                                boolean mustExist, boolean forceOverride) {
    this(propertyName, selectionMode, fileName, mustExist, forceOverride, -1);
  }

  public FileChooserWizardPanel(final String propertyName, final int selectionMode, final String fileName,
                                boolean mustExist, boolean forceOverride, int dialogType) {
    this.propertyName = propertyName;
    this.selectionMode = selectionMode;
    this.mustExist = mustExist;
    this.forceOverride = forceOverride;
    // Null or empty falls back to a placeholder name; validate rejects a file whose name equals
    // this value, so an untouched preselection is never accepted.
    this.fileName = null != fileName && !fileName.isEmpty() ? fileName : "< file>";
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

  public void addFileFilter(FileFilter fileFilter) {
    getFileChooser().addChoosableFileFilter(fileFilter);
  }

  @Override
  public JFileChooser createComponent() {
    // The wizard supplies its own navigation buttons, and approval is triggered from storeSettings
    // instead.
    getFileChooser().setControlButtonsAreShown(false);
    getFileChooser().setFileSelectionMode(selectionMode);
    getFileChooser().setDialogType(dialogType);
    if (JFileChooser.FILES_ONLY == selectionMode) {
      // Files-only mode preselects the default name; directory modes preselect the chooser's
      // current directory.
      getFileChooser().setSelectedFile(new File(fileName));
    }
    else {
      getFileChooser().setSelectedFile(getFileChooser().getCurrentDirectory());
    }
    return getFileChooser();
  }

  public final JFileChooser getFileChooser() {
    if (null == fileChooser) {
      fileChooser = new JFileChooser();
    }
    return fileChooser;
  }

  @Override
  public boolean isValid() {
    // Always true so Next/Finish stay enabled; the real checks happen in validate.
    return true;
  }

  @Override
  public void readSettings(WizardDescriptor data) {
    // The property may be absent or hold another type; only a File instance is applied to the
    // chooser.
    final Object fileObject = data.getProperty(propertyName);

    if(fileObject instanceof File) {
      final File file = File.class.cast(fileObject);
      getFileChooser().setSelectedFile(file);
    }
    // reset internal override flag
    override = forceOverride;
  }

  @Override
  public void storeSettings(final WizardDescriptor data) {
    // Going back neither approves the chooser's selection nor overwrites the stored property.
    if (WizardDescriptor.PREVIOUS_OPTION.equals(data.getValue())) {
      return;
    }

    if (JFileChooser.FILES_ONLY == selectionMode) {
      // This is the only real/usable way to invoke the approve action
      // and being able to use filters and so on (at least the popular
      // Windows Look&Feel)
      // NOT approveSelection()
      if (getFileChooser().getUI() instanceof BasicFileChooserUI) {
        ((BasicFileChooserUI) BasicFileChooserUI.class.cast(getFileChooser().getUI())).getApproveSelectionAction().actionPerformed(null);
      }
    }
    else {
      getFileChooser().approveSelection();
    }
    // Stores whatever the chooser now reports, which validate has already extended by fixFileExt.
    data.putProperty(propertyName, getFileChooser().getSelectedFile());
  }

  /**
   * Returns the file unchanged unless files-only mode is active and the current
   * FileNameExtensionFilter rejects it. Each extension is then tried in order, returning the first
   * that exists; otherwise the first extension is appended. Example: "report" with extensions
   * {csv, txt} gives report.txt if only that exists, else report.csv.
   */
  protected File fixFileExt(File file) throws WizardValidationException {
    if (selectionMode == JFileChooser.FILES_ONLY) {
      FileFilter activeFileFilter = getFileChooser().getFileFilter();
      if (!activeFileFilter.accept(file)) {
        if (activeFileFilter instanceof FileNameExtensionFilter) {
          String[] activeFFExtensions = FileNameExtensionFilter.class.cast(activeFileFilter).getExtensions();
          if (0 == activeFFExtensions.length) {
            throw new WizardValidationException(getFileChooser(), Bundle.FileChooserWizardPanel_noFileExtensions_error(), Bundle.FileChooserWizardPanel_noFileExtensions_message());
          }
          for (String activeFFExtension : activeFFExtensions) {
            File fixedFile = new File(file.getPath() + '.' + activeFFExtension);
            if (fixedFile.exists()) {
              return fixedFile;
            }
          }
          return new File(file.getPath() + '.' + activeFFExtensions[0]); // return the first valid
        }
      }
    }
    return file;
  }

  @Override
  public void validate() throws WizardValidationException {
    File selectedFile = getFileChooser().getSelectedFile();

    final String fileOrFolder = selectionMode == JFileChooser.FILES_ONLY ?
            Bundle.FileChooserWizardPanel_file() :
            Bundle.FileChooserWizardPanel_folder();

    // Only the last path element is checked: null, empty, or in files-only mode the default name
    // left as preselected.
    if ((null == selectedFile) || selectedFile.getName().isEmpty() || (JFileChooser.FILES_ONLY == selectionMode) && fileName.equals(selectedFile.getName())) {
      throw new WizardValidationException(getFileChooser(),
          Bundle.FileChooserWizardPanel_error_invalidSelection(),
          Bundle.FileChooserWizardPanel_message_invalidFile(fileOrFolder));
    }
    if (FileChooserWizardPanel.hasInvalidChars(selectedFile.getName())) {
      throw new WizardValidationException(getFileChooser(),
          Bundle.FileChooserWizardPanel_error_invalidSelection(),
          Bundle.FileChooserWizardPanel_message_invalidFileName(fileOrFolder));
    }
    // Writing the fixed file back into the chooser makes storeSettings store the name with its
    // extension.
    selectedFile = fixFileExt(selectedFile); // fix file ext only if not folder and valid
    getFileChooser().setSelectedFile(selectedFile);
    final boolean exists = selectedFile.exists();
    if (mustExist && !exists) {
      throw new WizardValidationException(getFileChooser(),
          Bundle.FileChooserWizardPanel_error_invalidSelection(),
          Bundle.FileChooserWizardPanel_message_fileMustExist(fileOrFolder));
    }
    // If the user declines or closes the dialog the wizard stays on this panel; Yes sets override
    // so the question is not repeated.
    if (!override && !mustExist && exists) {
      if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
          getFileChooser(),
          Bundle.FileChooserWizardPanel_confirmOverrideExisting_text(selectedFile.getName()),
          Bundle.FileChooserWizardPanel_confirmOverrideExisting_title(),
          JOptionPane.YES_NO_OPTION)) {
        throw new WizardValidationException(getFileChooser(),
            Bundle.FileChooserWizardPanel_error_noOverride(),
            Bundle.FileChooserWizardPanel_message_noOverride(fileOrFolder));
      } else {
        override = true;
      }
    }
  }

  /**
   * Matches any of / < > | : ? * " and backslash anywhere in a name.
   */
  private final static Pattern PATTERN =
          Pattern.compile("[/<>|:?*\"\\\\]");

  public static boolean hasInvalidChars(final String name) {
    return PATTERN.matcher(name).find();
  }

  /**
   * Each forbidden character becomes an underscore, e.g. "a:b?c" turns into "a_b_c".
   */
  public static String convertToValidChars(final String name) {
    return PATTERN.matcher(name).replaceAll("_");
  }

}
