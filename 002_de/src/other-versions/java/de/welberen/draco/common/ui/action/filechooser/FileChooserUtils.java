/*
 * Builds Swing file choosers and a small path-picking panel tied to a file Extension.
 * getFileChooser returns a document-modal chooser limited to the extension's filter. Its approval
 * step adds the extension on save and asks before overwriting; on open it either finds the file
 * with the extension added or keeps the dialog open. setExtension does the save-side naming.
 * DirectoryPanel shows a read-only path with a browse button and remembers the last folder per
 * extension in a JVM system property, which getCurrentDirectory reads to seed the next chooser.
 */
package de.welberen.draco.common.ui.action.filechooser;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * utility class for file dialog
 *
 */
public final class FileChooserUtils {

    /**
     * Default chooser size in pixels, used by both the plain chooser and the panel's browse
     * chooser.
     */
    public static final Dimension PREFERRED_SIZE = new Dimension(600, 350);

    private FileChooserUtils() {
    }

    /**
     * Creates and initializes a new file dialog with the default file name
     * filter with fixed file extension. Can't change the FileFilter.
     *
     * @param ext file type
     * @return a default file dialog
     */
    public static JFileChooser getFileChooser(final Extension ext) {
        return getFileChooser(ext, false);
    }

    /**
     * Creates and initializes a new file dialog with file type to selected
     * extension or all files acceptable to appended extension as filter.
     *
     * @param ext file type
     * @param acceptAll acceptable all files or file types
     * @return a default file dialog
     */
    public static JFileChooser getFileChooser(final Extension ext, final boolean acceptAll) {
        // Anonymous subclass so approval can be vetoed: returning from approveSelection without
        // calling super leaves the dialog open.
        final JFileChooser fc = new JFileChooser() {

            @Override
            protected JDialog createDialog(Component parent) throws HeadlessException {
                final JDialog dialog = super.createDialog(parent);
                // Document-modal blocks only the parent's window hierarchy rather than every
                // window of the application.
                dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                return dialog;
            }

            @Override
            public void approveSelection() {
                if (getDialogType() == SAVE_DIALOG) {
                    // The save path is normalised first, e.g. typing report with an xml filter
                    // selects report.xml, and that name is the one checked for overwriting.
                    final File file = new File(FileChooserUtils.setExtension(this));
                    setSelectedFile(file);
                    if (file.exists()) {
                        final int answer = OptionPane.showConfirmDialog(this,
                                Bundle.Utils_query_overwrite_file_text(file.getName()),
                                Bundle.Utils_query_overwrite_file_title(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);

                        // Any answer other than Yes, including closing the prompt, keeps the
                        // dialog open.
                        if (JOptionPane.YES_OPTION != answer) {
                            return;
                        }
                    }
                } else if (getDialogType() == OPEN_DIALOG && !acceptAll) {
                    // A missing name is retried with the extension added, so report becomes
                    // report.xml; if that is missing too, the dialog stays open.
                    if (!getSelectedFile().exists()) {
                        final File withExt = new File(getSelectedFile().getAbsolutePath() + "." + ext.getExtension());
                        if (!withExt.exists()) {
                            return;
                        }
                        setSelectedFile(withExt);
                    } else if (!getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                        return;
                    }
                }
                super.approveSelection();
            }
        };
        fc.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // The title follows the directory being browsed and is refreshed when the dialog
                // type changes.
                if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName())
                        || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                    fc.setDialogTitle(fc.getCurrentDirectory().toString());
                }
            }
        });
        fc.setLocale(Locale.getDefault());
        // Only the extension's filter is offered, so it is the active filter setExtension inspects
        // on save.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(ext.createFileFilter());
        fc.setPreferredSize(PREFERRED_SIZE);
        return fc;
    }

    /**
     * ensure the file has the defined extension. Depending from existing files,
     * the first filter extension will be added
     *
     * @param fc file dialog
     * @return always file path with predefined extension
     */
    public static   String setExtension(final JFileChooser fc) {
        // Expects a selected file; in directory or mixed selection modes the path is returned as
        // typed.
        final File file = fc.getSelectedFile();
        if (fc.getFileSelectionMode() != JFileChooser.FILES_ONLY) {
            return file.getPath();
        }
        final FileFilter activeFileFilter = fc.getFileFilter();
        // A name the filter already accepts, or a filter without an extension list, is left
        // unchanged.
        if (activeFileFilter.accept(fc.getSelectedFile())) {
            return file.getPath();
        }
        if (!(activeFileFilter instanceof FileNameExtensionFilter)) {
            return file.getPath();
        }
        final String[] activeFFExtensions = FileNameExtensionFilter.class.cast(activeFileFilter).getExtensions();
        // An extension filter with no extensions is reported as an index error at position 0
        // instead of producing a name.
        if (0 == activeFFExtensions.length) {
            throw new ArrayIndexOutOfBoundsException(0);
        }
        // Prefers a file already on disk: with extensions csv and txt and only data.txt present,
        // data gives data.txt; with neither present, data.csv.
        for (final String activeFFExtension : activeFFExtensions) {
            final File fixedFile = new File(file.getPath() + "." + activeFFExtension);
            if (fixedFile.exists()) {
                return fixedFile.getPath();
            }
        }
        return new File(file.getPath() + "." + activeFFExtensions[0]).getPath();
    }

    /**
     * Filter that accepts every file and describes itself as *.*.
     */
    public final static class AllFilesFileFilter extends FileFilter {

        @Override
        public boolean accept(final File f) {
            return true;
        }

        @Override
        public String getDescription() {
            return "*.*";
        }
    }

    public static   DirectoryPanel createDirectoryPanel(final Extension extension, final int textfieldwidth) {
        return new DirectoryPanel(extension, textfieldwidth);
    }

    public static   DirectoryPanel createDirectoryPanel(final Extension extension, final int textfieldwidth, final int fileSelectionMode) {
        return new DirectoryPanel(extension, textfieldwidth, fileSelectionMode);
    }

    /**
     * Right-aligned row of a disabled path field and a browse button. fileName holds the latest
     * chosen absolute path, starting from the remembered directory. Listeners receive
     * PROPERTY_FILENAME events carrying the previous field text and the new path.
     */
    public final static class DirectoryPanel extends JPanel {

        /**
         * Value is {@value}.
         */
        public static final String PROPERTY_FILENAME = "DirectoryPanel.FileName";

        private String fileName;
        private int fileSelectionMode;

        public DirectoryPanel(final Extension extension, final int textFieldWidth) {
            this(extension, textFieldWidth, JFileChooser.FILES_ONLY);
        }

        public DirectoryPanel(final Extension extension, final int textFieldWidth, final int fileSelectionMode) {
            super(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            this.fileSelectionMode = fileSelectionMode;
            final JTextField textFieldDirectory = new JFormattedTextField(){
                @Override
                public void updateUI() {
                    super.updateUI();

                    // Clearing the preferred size lets the new look and feel compute it again; the
                    // widths below then enforce at least textFieldWidth, so a size left from the
                    // previous UI does not stick.
                    setPreferredSize(null);

                    setMinimumSize(new Dimension(Math.max(getPreferredSize().width, textFieldWidth), getPreferredSize().height));
                    setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textFieldWidth), getPreferredSize().height));
                }
            };
            textFieldDirectory.setEditable(false);
            textFieldDirectory.setEnabled(false);
            textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            // Same sizing as in updateUI, applied once after construction.
            textFieldDirectory.setMinimumSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textFieldWidth), textFieldDirectory.getPreferredSize().height));
            textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textFieldWidth), textFieldDirectory.getPreferredSize().height));
            add(textFieldDirectory);
            add(createButtonSelectDir(textFieldDirectory, extension));
            fileName = getCurrentDirectory(extension);
            textFieldDirectory.setText(fileName);
        }

        private String getCurrentDirectory(final Extension extension) {
            // The key is current.<ext>.dir with an extension and current.dir without one, so
            // panels for the same extension share the last folder across the JVM; user.home is the
            // fallback.
            final String pathName = System.getProperty("current." + ((extension != null) ? extension.getExtension() + "." : "") + "dir");
            return (pathName != null) ? pathName : System.getProperty("user.home");
        }

        private JButton createButtonSelectDir(final JTextField tf, final Extension extension) {
            final JButton updateButton = new JButton(Bundle.DirectoryPanel_btnbrowse_text());
            updateButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    final JFileChooser fc = new JFileChooser();
                    // A copy is passed, so resizing this chooser cannot alter the shared default.
                    fc.setPreferredSize(new Dimension(FileChooserUtils.PREFERRED_SIZE));
                    final String pathName = getCurrentDirectory(extension);
                    if (pathName != null) {
                        fc.setCurrentDirectory(new File(pathName));
                    }
                    fc.addPropertyChangeListener(evt -> {
                        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName()) || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                            fc.setDialogTitle(fc.getCurrentDirectory().toString());
                        }
                    });
                    // The mode decides what can be picked and also which folder is remembered
                    // after approval.
                    fc.setFileSelectionMode(fileSelectionMode);
                    if (extension != null) {
                        fc.setAcceptAllFileFilterUsed(false);
                        fc.setFileFilter(createFileFilter(extension));
                    } else {
                        // Without an extension the standard accept-all filter is offered instead.
                        fc.setAcceptAllFileFilterUsed(true);
                    }
                    fc.setMultiSelectionEnabled(false);
                    fc.setLocale(Locale.getDefault());
                    final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.DirectoryPanel_btnselect_text());
                    if (JFileChooser.APPROVE_OPTION == state) {
                        final String oldValue = tf.getText();
                        fileName = fc.getSelectedFile().getAbsolutePath();
                        tf.setText(fileName);
                        tf.setToolTipText(fileName);
                        // In directory mode the picked folder itself is remembered; otherwise the
                        // folder the chooser was showing.
                        if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
                            System.setProperty("current." + ((extension != null) ? extension.getExtension() + "." : "") + "dir", fc.getSelectedFile().getAbsolutePath());
                        } else {
                            System.setProperty("current." + ((extension != null) ? extension.getExtension() + "." : "") + "dir", fc.getCurrentDirectory().getAbsolutePath());
                        }
                        // Sent after the field is updated; as usual for property changes, no event
                        // is sent when the old and new values are equal.
                        firePropertyChange(PROPERTY_FILENAME, oldValue, fileName);
                    }
                }
            });
            return updateButton;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Filter for the browse chooser, taken from the extension itself.
         */
        public FileFilter createFileFilter(final Extension extension) {
            return extension.createFileFilter();
        }

    }

}
