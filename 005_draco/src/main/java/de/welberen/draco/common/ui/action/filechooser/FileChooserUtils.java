/*
 * Builds preconfigured Swing file choosers and a panel for picking a path. getFileChooser returns
 * a JFileChooser that opens as a document-modal dialog and vets every approval: on save it runs
 * setExtension and asks before overwriting, and on open it admits only files carrying the
 * extension. DirectoryPanel shows a read-only path with a browse button, remembers the last choice
 * in a system property keyed by extension, and announces each new choice through
 * PROPERTY_FILENAME. Both kinds of chooser use FAST_FILE_VIEW, which picks one of three
 * look-and-feel icons by file kind.
 */
package de.welberen.draco.common.ui.action.filechooser;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

public final class FileChooserUtils {
 
    /**
     * Shared preferred size of 800 by 480 pixels, applied to every chooser this class creates.
     */
    public static final Dimension PREFERRED_SIZE = new Dimension(800, 480);
    
    /**
     * Read only by FAST_FILE_VIEW, to tell drives and file system roots apart from ordinary
     * directories.
     */
    private static final FileSystemView FSV = FileSystemView.getFileSystemView();

    private FileChooserUtils() {
        // empty
    }
    
    /**
     * Filters to ext and hides the accept-all entry, so ext must not be null.
     */
    public static JFileChooser getFileChooser(final Extension ext) {
        return getFileChooser(ext, false);
    }
    
    /**
     * Passing null is allowed here because ext is only read on paths taken when acceptAll is
     * false.
     */
    public static JFileChooser getFileChooser() {
        return getFileChooser(null, true);
    }
    
    /**
     * acceptAll controls both the filter list and the open-dialog check below; when it is false,
     * ext is dereferenced and must be non-null.
     */
    public static JFileChooser getFileChooser(final Extension ext, final boolean acceptAll) {
        final JFileChooser fc = new JFileChooser() {
            @Override
            protected JDialog createDialog(final Component parent) throws HeadlessException {
                final JDialog dialog = super.createDialog(parent);
                // Document modality blocks input to the parent's window tree only, not to other
                // top-level windows of the application.
                dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                return dialog;
            }
            
            @Override
            public void approveSelection() {
                // With nothing typed or selected, the approval is ignored and the dialog stays
                // open.
                if (getSelectedFile() == null) {
                    return;
                }
                if (getDialogType() == JFileChooser.SAVE_DIALOG) {
                    // The selection is replaced before the existence test, so the overwrite prompt
                    // names the final file; e.g. "report" with a filter for "xml" becomes
                    // "report.xml" unless a matching variant already exists.
                    final File file = new File(setExtension(this));
                    setSelectedFile(file);
                    
                    if (file.exists()) {
                        final int answer = OptionPane.showConfirmDialog(this, Bundle.Utils_query_overwrite_file_text(file.getName()), Bundle.Utils_query_overwrite_file_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // Any answer other than yes, including closing the prompt, skips
                        // super.approveSelection and leaves the dialog open for another choice.
                        if (JOptionPane.YES_OPTION != answer) {
                            return;
                        }
                    }
                } else if (getDialogType() == JFileChooser.OPEN_DIALOG) {
                    if (acceptAll) {
                        // on open dialog and all files accepted, all files can be selected and approveSelection()
                        // is called without taking into account the filters
                    } else {
                        // now do the filter to accept only files with correct extension
                        if (!getSelectedFile().exists()) {
                            // it this file is not present, test if the file with the extension is present
                            if (!new File(getSelectedFile().getAbsolutePath() + "." + ext.getExtension()).exists()) {
                                // it is not present, return without elements
                                return;
                            }
                            // A name typed without its extension is accepted when the extended
                            // file exists; e.g. "notes" with extension "txt" becomes "notes.txt"
                            // only if that file is present.
                            setSelectedFile(new File(getSelectedFile().getAbsolutePath() + "." + ext.getExtension()));
                        } else {
                            // let's test if file has correct extension
                            if (!getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                                // no correct extension, return (ignore selection)
                                return;
                            }
                        }
                    }
                }

                // Reached only after the save or open checks above have passed; the superclass
                // then closes the dialog with APPROVE_OPTION.
                super.approveSelection();
            }
        };
        
        fc.setFileView(FAST_FILE_VIEW);
        // Keeps the dialog title equal to the current directory path, refreshed whenever the
        // directory or the dialog type changes.
        fc.addPropertyChangeListener(evt -> {
            if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName()) || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                fc.setDialogTitle(fc.getCurrentDirectory().toString());
            }
        });
        fc.setLocale(Locale.getDefault());
        // When false, the chooser lists only the extension filter set just below.
        fc.setAcceptAllFileFilterUsed(acceptAll);
        if (!acceptAll) {
            fc.setFileFilter(ext.createFileFilter());
        }
         fc.setPreferredSize(PREFERRED_SIZE);
        return fc;
    }

    /**
     * Needs a selected file and an active filter. The path is changed only in FILES_ONLY mode,
     * when the active FileNameExtensionFilter rejects the selection: each filter extension is
     * tried in order, and the first existing "path.ext" wins; otherwise the first extension is
     * appended. E.g. with extensions {"csv","txt"} and selection "out", this returns "out.txt" if
     * only that exists, else "out.csv".
     */
    public static String setExtension(final JFileChooser fc) {
        final File file = fc.getSelectedFile();
        if( fc.getFileSelectionMode() == JFileChooser.FILES_ONLY) {
            final FileFilter activeFileFilter = fc.getFileFilter();

            // FileNameExtensionFilter accepts directories and names ending in one of its
            // extensions regardless of case, so names that already match pass through unchanged.
            if( !activeFileFilter.accept(fc.getSelectedFile())
                    && activeFileFilter instanceof FileNameExtensionFilter) {
                final String[] activeFFExtensions 
                        = FileNameExtensionFilter.class.cast(activeFileFilter).getExtensions();
                // An empty extension list raises an ArrayIndexOutOfBoundsException for index 0
                // before any path is built.
                if (0 == activeFFExtensions.length) {
                    throw new ArrayIndexOutOfBoundsException(0);
                }
                for (String activeFFExtension : activeFFExtensions) {
                    final File fixedFile = new File(file.getPath() + '.' + activeFFExtension);
                    if (fixedFile.exists()) {
                        return fixedFile.getPath();
                    }
                }
                // No extended variant exists on disk, so the first extension is the one added.
                return new File(file.getPath() + '.' + activeFFExtensions[0]).getPath();
            }
        }
        // In other selection modes, or when the filter already accepts the file, the path is
        // returned as selected.
        return file.getPath();
    }
    
    
    /**
     * A {@link javax.swing.filechooser.FileFilter} that accepts all files and directories.
     */
    public static final class AllFilesFileFilter extends FileFilter {

        @Override
        public boolean accept(final File f) {
            return true;
        }

        @Override
        public String getDescription() {
            return "*.*";
        }
    }
    
    /**
     * FILES_ONLY panel whose start directory comes from the system property or the user's home.
     */
    public static DirectoryPanel createDirectoryPanel(final Extension extension, final int textfieldwidth) {
        return new DirectoryPanel(extension, textfieldwidth);
    }
    
    /**
     * Same start lookup as above, but with the caller's selection mode.
     */
    public static DirectoryPanel createDirectoryPanel(final Extension extension, final int textfieldwidth, final int fileSelectionMode) {
        return new DirectoryPanel(extension, textfieldwidth, fileSelectionMode, null);
    }
    
    /**
     * FILES_ONLY panel that starts at the given path when it is non-blank.
     */
    public static DirectoryPanel createDirectoryPanel(final Extension extension, final int textfieldwidth, final String currentPathString) {
        return new DirectoryPanel(extension, textfieldwidth, JFileChooser.FILES_ONLY, currentPathString);
    }
    
    public static final class DirectoryPanel extends JPanel {
        
        /**
         * Fired after each approved browse, carrying the previous field text and the new absolute
         * path.
         */
        public final static String PROPERTY_FILENAME = "DirectoryPanel.FileName";
        
        private JTextField textFieldDirectory;
        /**
         * A non-blank value takes precedence over the system property as the start location; after
         * each approved browse it holds the chosen path.
         */
        private String currentPath;
        /**
         * Holds the start directory until a browse is approved, then the chosen absolute path.
         */
        private String fileName;
        private int fileSelectionMode;

        public DirectoryPanel(final Extension extension, final int textFieldWidth) {
            this(extension, textFieldWidth, JFileChooser.FILES_ONLY, null);
        }
        
        public DirectoryPanel(final Extension extension, final int textFieldWidth, final int fileSelectionMode, final String currentPath) {
            super(new BorderLayout(5, 0));
            this.fileSelectionMode = fileSelectionMode;
            this.currentPath = currentPath;
            // updateUI first clears the preferred size so the look and feel computes its natural
            // size, then widens it to at least textFieldWidth; because this reruns on every
            // look-and-feel change, the width survives theme switches. E.g. a natural width of 120
            // with textFieldWidth 300 gives 300.
            textFieldDirectory = new JFormattedTextField() {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setPreferredSize(null);
                    setMinimumSize(new Dimension(Math.max(getPreferredSize().width, textFieldWidth), getPreferredSize().height));
                    setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textFieldWidth), getPreferredSize().height));
                }
            };
            
            // The field is read-only and disabled, so the text changes only through the browse
            // button or updateCurrentPath.
            textFieldDirectory.setEditable(false);
            textFieldDirectory.setEnabled(false);
            textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            // Applies the same minimum-width rule to the initial size.
            textFieldDirectory.setMinimumSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textFieldWidth), textFieldDirectory.getPreferredSize().height));
            textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textFieldWidth), textFieldDirectory.getPreferredSize().height));
            add(textFieldDirectory, BorderLayout.CENTER);
            add(createButtonSelectDir(textFieldDirectory, extension), BorderLayout.EAST);
            // The first value shown is a location from getCurrentDirectory, even in FILES_ONLY
            // mode.
            fileName = getCurrentDirectory(extension);
            textFieldDirectory.setText(fileName);
        }
        
        /**
         * Resolution order: a non-blank currentPath (whitespace-only counts as blank), then the
         * system property "current.<ext>.dir" ("current.dir" without an extension), then
         * user.home. E.g. extension "xml" reads "current.xml.dir".
         */
        private String getCurrentDirectory(final Extension extension) {
            
            if (currentPath != null && !currentPath.trim().isEmpty()) {
                return currentPath;
            }

            final String pathName = System.getProperty("current." + ((extension != null) ? extension.getExtension()+".": "") + "dir");
            return (pathName != null) ? pathName : System.getProperty("user.home");
        }
        
        /**
         * Each click builds a fresh plain JFileChooser, so the save and open checks from
         * getFileChooser do not apply here.
         */
        private JButton createButtonSelectDir(final JTextField tf, final Extension extension) {
            final JButton button = new JButton(Bundle.DirectoryPanel_btnbrowse_text());
            button.addActionListener(e -> {
                final JFileChooser fc = new JFileChooser();
                fc.setFileView(FAST_FILE_VIEW);
                fc.setPreferredSize(new Dimension(PREFERRED_SIZE));
                final String pathName = getCurrentDirectory(extension);
                if (pathName != null) {
                    // Once a file has been picked, currentPath holds that file, and JFileChooser
                    // opens in its parent directory.
                    fc.setCurrentDirectory(new File(pathName));
                }
                fc.addPropertyChangeListener(evt -> {
                    if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName()) || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                        fc.setDialogTitle(fc.getCurrentDirectory().toString());
                    }
                });
                fc.setFileSelectionMode(fileSelectionMode);
                // With an extension, only its filter is offered; otherwise the chooser shows the
                // accept-all filter.
                if (extension != null) {
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileFilter(createFileFilter(extension));
                } else {
                    fc.setAcceptAllFileFilterUsed(true);
                }
                fc.setMultiSelectionEnabled(false);
                fc.setLocale(Locale.getDefault());
                // The dialog is parented to the main frame, and its approve button uses the
                // bundle's select label.
                final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.DirectoryPanel_btnselect_text());
                if (JFileChooser.APPROVE_OPTION == state) {
                    // The old text is captured before the field is overwritten so the property
                    // change reports both values.
                    final String oldValue = tf.getText();
                    fileName = fc.getSelectedFile().getAbsolutePath();
                    tf.setText(fileName);
                    tf.setToolTipText(fileName);
                    // The system property is written only when currentPath is already non-blank,
                    // so the first pick in a panel created without a start path does not store it.
                    // Directory mode stores the picked directory, and other modes store the
                    // directory the chooser was showing.
                    if (currentPath != null && !currentPath.trim().isEmpty()) {
                        if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
                            System.setProperty("current." + ((extension != null) ? extension.getExtension() + "." : "") + "dir", fc.getSelectedFile().getAbsolutePath());
                        } else {
                            System.setProperty("current." + ((extension != null) ? extension.getExtension() + "." : "") + "dir", fc.getCurrentDirectory().getAbsolutePath());
                        }
                    }
                    // Later browses start from this choice, and since currentPath is now non-blank
                    // they also update the system property.
                    currentPath = fileName;
                    // PropertyChangeSupport sends no event when the old and new values are equal
                    // and non-null, so re-picking the same path notifies nobody.
                    firePropertyChange(PROPERTY_FILENAME, oldValue, fileName);
                }
            });
            return button;
        }
        
        /**
         * Returns the last approved absolute path, or the start location before any pick;
         * updateCurrentPath does not change it.
         */
        public String getFileName() {
            return fileName;
        }
        
        /**
         * Changes the shown text and the next start location without firing PROPERTY_FILENAME or
         * touching fileName.
         */
        public void updateCurrentPath(final String path) {
            this.textFieldDirectory.setText(path);
            this.currentPath = path;
        }
        
        /**
         * Delegates to the extension, so extension must not be null.
         */
        public FileFilter createFileFilter(final Extension extension) {
            return extension.createFileFilter();
        }
    }
    
    /**
     * Picks icons by file kind from UIManager only: drives and roots get the hard-drive icon
     * (falling back to the directory icon if the look and feel has none), directories get the
     * directory icon, and everything else gets the file icon.
     */
    private static final FileView FAST_FILE_VIEW = new FileView() {
        @Override
        public Icon getIcon(final File f) {
            if (f == null) {
                // Returning null lets JFileChooser fall back to its UI's own file view for the
                // icon.
                return null;
            }

                if (FSV.isDrive(f) || FSV.isFileSystemRoot(f)) {
                    final Icon icon = UIManager.getIcon("FileView.hardDriveIcon");
                    return (icon != null) ? icon : UIManager.getIcon("FileView.directoryIcon");
                } else if (f.isDirectory()) {
                    return UIManager.getIcon("FileView.directoryIcon");
                } else {
                    return UIManager.getIcon("FileView.fileIcon");
                }
        }
    };
}
