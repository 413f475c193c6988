/*
 * Builds Swing file choosers bound to one Extension and a panel for picking a path. The chooser
 * from getFileChooser checks the choice before it is approved. When saving, it completes the typed
 * name through setExtension and asks before overwriting. When opening, it stays open unless the
 * file, or the name plus the extension, exists. DirectoryPanel shows a path beside a browse button
 * and reads and writes the JVM-wide system property "current.<ext>.dir", so every panel for the
 * same extension shares the last folder.
 */
package de.welberen.draco.common.action.filechooser;

import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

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

public final class FileChooserUtils {

    /**
     * not used for creation.
     */
    private FileChooserUtils() {
    }

    /**
     * Same as passing acceptAll false, so open dialogs check existence and extension.
     */
    public static JFileChooser getFileChooser(final Extension ext) {
        return getFileChooser(ext, false);
    }

    /**
     * acceptAll only skips the open-mode checks; the all-files filter stays off either way, so
     * ext's filter is the only one offered.
     */
    public static JFileChooser getFileChooser(final Extension ext, final boolean acceptAll) {
        final JFileChooser fc = new JFileChooser() {
            @Override
            protected JDialog createDialog(Component parent) throws HeadlessException {
                JDialog dialog = super.createDialog(parent);
                // DOCUMENT_MODAL blocks only the windows of the parent's document, not every
                // window of the application.
                dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                return dialog;
            }

            @Override
            public void approveSelection() {
                // Returning before super.approveSelection() keeps the dialog open with nothing
                // approved; each early return below relies on this.
                if (getDialogType() == SAVE_DIALOG) {
                    // The selection is replaced by the completed path, so callers get the name
                    // with its extension; e.g. "report" under the CSV filter becomes "report.csv".
                    final File file = new File(setExtension(this));
                    setSelectedFile(file);
                    if (file.exists()) {
                        final int answer = OptionPane.showConfirmDialog(this, Bundle.Utils_query_overwrite_file_text(file.getName()), Bundle.Utils_query_overwrite_file_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // Any answer but Yes, including closing the question, leaves the chooser
                        // open for another name.
                        if (JOptionPane.YES_OPTION != answer) {
                            return;
                        }
                    }
                } else if (getDialogType() == OPEN_DIALOG && !acceptAll) {
                    // A name typed without its extension is accepted when name.ext exists, and
                    // name.ext becomes the selected file.
                    if (!getSelectedFile().exists()) {
                        if (!(new File(getSelectedFile().getAbsolutePath() + "." + ext.getExtension())).exists()) {
                            // Neither the name nor name.ext exists, so the dialog stays open
                            // without a message.
                            return;
                        }
                        setSelectedFile(new File(getSelectedFile().getAbsolutePath() + "." + ext.getExtension()));
                    } // If file exist check extension
                    else if (!getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                        // An existing file whose lower-cased name does not end with the extension
                        // keeps the dialog open.
                        return;
                    }
                }
                super.approveSelection();
            }

        };

        // Titles the dialog with the path of the folder being shown, refreshed when the folder or
        // the dialog type changes; the two strings are the values of JFileChooser's
        // DIRECTORY_CHANGED_PROPERTY and DIALOG_TYPE_CHANGED_PROPERTY.
        fc.addPropertyChangeListener(
                new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("directoryChanged".equals(evt.getPropertyName()) || "DialogTypeChangedProperty".equals(evt.getPropertyName())) {
                    fc.setDialogTitle(fc.getCurrentDirectory().toString());
                }
            }
        });
        fc.setLocale(Locale.getDefault());
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(ext.createFileFilter());
        return fc;
    }

    /**
     * appends the extension, if not contained.
     *
     * @param fc the file chooser
     * @return the new file path as string
     */
    public static String setExtension(final JFileChooser fc) {
        File file = fc.getSelectedFile();
        // Only single-file mode is completed; in the directory modes the selected path comes back
        // unchanged.
        if (JFileChooser.FILES_ONLY == fc.getFileSelectionMode()) {
            final FileFilter activeFileFilter = fc.getFileFilter();
            // Completion happens only when the active filter is a FileNameExtensionFilter that
            // rejects the name; a directory or a name that already has a listed extension is kept.
            if (!activeFileFilter.accept(fc.getSelectedFile()) && (activeFileFilter instanceof FileNameExtensionFilter)) {
                final String[] activeFFExtensions = ((FileNameExtensionFilter) FileNameExtensionFilter.class.cast(activeFileFilter)).getExtensions();
                // With no extensions there is no first one to append, so this throws instead.
                if (0 == activeFFExtensions.length) {
                    // sollte nie vorkommen
                    throw new ArrayIndexOutOfBoundsException(0);
                }
                // Example: "/tmp/photo" with extensions {"jpg","jpeg"}. If only "/tmp/photo.jpeg"
                // exists, that path is returned; if neither exists, the first extension gives
                // "/tmp/photo.jpg".
                for (String activeFFExtension : activeFFExtensions) {
                    final File fixedFile = new File(file.getPath() + "." + activeFFExtension);
                    if (fixedFile.exists()) {
                        return fixedFile.getPath();
                    }
                }
                return new File(file.getPath() + "." + activeFFExtensions[0]).getPath();
            }
        }
        return file.getPath();
    }

    /**
     * Accepts every file and directory, shown as "*.*".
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
     * Shorthand for a DirectoryPanel in FILES_ONLY mode.
     */
    public static DirectoryPanel createDirectoryPanel(final Extension extension, final int textfieldwidth) {
        return new DirectoryPanel(extension, textfieldwidth);
    }

    /**
     * fileSelectionMode is a JFileChooser mode constant; it sets what the browse dialog selects
     * and which folder is remembered.
     */
    public static DirectoryPanel createDirectoryPanel(final Extension extension, final int textfieldwidth, int fileSelectionMode) {
        return new DirectoryPanel(extension, textfieldwidth, fileSelectionMode);
    }

    /**
     * Holds the chosen path in fileName and reports each new choice as a PROPERTY_FILENAME change
     * carrying the old and new field text.
     */
    public static final class DirectoryPanel extends JPanel {

        public static final String PROPERTY_FILENAME = "DirectoryPanel.FileName"; //NOI18N

        /**
         * Starts as a folder path; after a FILES_ONLY selection it holds the chosen file's
         * absolute path.
         */
        private String fileName;

        private int fileSelectionMode;

        public DirectoryPanel(final Extension extension, final int textFieldWidth) {
            this(extension, textFieldWidth, JFileChooser.FILES_ONLY);
        }

        public DirectoryPanel(final Extension extension, final int textFieldWidth, int fileSelectionMode) {
            super(new FlowLayout(FlowLayout.RIGHT, 0, 0));

            this.fileSelectionMode = fileSelectionMode;

            final JTextField textFieldDirectory = new JFormattedTextField() {
                @Override
                public void updateUI() {
                    super.updateUI();
                    // Clearing the preferred size lets the new look and feel report its natural
                    // size, which is then widened to at least textFieldWidth; e.g. natural 120
                    // with textFieldWidth 300 gives 300.
                    setPreferredSize(null);
                    setMinimumSize(new Dimension(Math.max(getPreferredSize().width, textFieldWidth), getPreferredSize().height));
                    setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textFieldWidth), getPreferredSize().height));
                }
            };
            // The field only displays the path; it changes only through the browse button.
            textFieldDirectory.setEditable(false);
            textFieldDirectory.setEnabled(false);
            textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            // Applies the same at-least-textFieldWidth sizing as updateUI.
            textFieldDirectory.setMinimumSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textFieldWidth), textFieldDirectory.getPreferredSize().height));
            textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textFieldWidth), textFieldDirectory.getPreferredSize().height));
            add(textFieldDirectory);

            add(createButtonSelectDir(textFieldDirectory, extension));

            fileName = getCurrentDirectory(extension);
            textFieldDirectory.setText(fileName);
        }

        private String getCurrentDirectory(final Extension extension) {
            // Key is "current.<extension>.dir", e.g. "current.csv.dir"; a null extension gives
            // "current..dir". Without the property, the user's home folder is used.
            final String pathName = System.getProperty("current." + (extension != null ? extension.getExtension() : "") + ".dir");
            return pathName != null ? pathName : System.getProperty("user.home");
        }

        private JButton createButtonSelectDir(final JTextField tf, final Extension extension) {
            final JButton updateButton = new JButton(Bundle.DirectoryPanel_btnbrowse_text());
            updateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // A plain chooser is built on each click, so getFileChooser's approval checks
                    // do not apply here.
                    final JFileChooser fc = new JFileChooser();
                    final String pathName = getCurrentDirectory(extension);
                    if (pathName != null) {
                        fc.setCurrentDirectory(new File(pathName));
                    }
                    fc.addPropertyChangeListener(
                            new PropertyChangeListener() {
                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            if ("directoryChanged".equals(evt.getPropertyName()) || "DialogTypeChangedProperty".equals(evt.getPropertyName())) {
                                fc.setDialogTitle(fc.getCurrentDirectory().toString());
                            }
                        }
                    });

                    fc.setFileSelectionMode(fileSelectionMode);
                    // A null extension turns the all-files filter on; otherwise only the
                    // extension's filter is offered.
                    if (extension != null) {
                        fc.setAcceptAllFileFilterUsed(false);
                        fc.setFileFilter(createFileFilter(extension));
                    } else {
                        fc.setAcceptAllFileFilterUsed(true);
                    }
                    fc.setMultiSelectionEnabled(false);
                    fc.setLocale(Locale.getDefault());

                    // Because a custom approve label is given, this is a custom-type dialog. Only
                    // approval changes anything; cancel or close leaves the field, fileName and
                    // the property as they were.
                    final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.DirectoryPanel_btnselect_text());
                    if (JFileChooser.APPROVE_OPTION == state) {
                        final String oldValue = tf.getText();
                        fileName = fc.getSelectedFile().getAbsolutePath();
                        tf.setText(fileName);
                        tf.setToolTipText(fileName);
                        // DIRECTORIES_ONLY remembers the chosen folder itself; other modes
                        // remember the folder the chooser was showing, so the next browse for this
                        // extension opens there.
                        if (DirectoryPanel.this.fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
                            System.setProperty("current." + (extension != null ? extension.getExtension() : "") + ".dir", fc.getSelectedFile().getAbsolutePath());
                        } else {
                            System.setProperty("current." + (extension != null ? extension.getExtension() : "") + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                        }
                        // fileName is set before this, so listeners calling getFileName see the
                        // new path. Nothing fires when old and new text are equal.
                        firePropertyChange(DirectoryPanel.PROPERTY_FILENAME, oldValue, fileName);
                    }
                }
            });
            return updateButton;
        }

        public String getFileName() {
            return fileName;
        }

        public FileFilter createFileFilter(final Extension extension) {
            // Called only when extension is non-null.
            return extension.createFileFilter();
        }

    }

}
