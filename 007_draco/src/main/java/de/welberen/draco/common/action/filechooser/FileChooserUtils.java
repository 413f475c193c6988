/*
 * Builds Swing file choosers bound to one file extension, plus a small panel for picking a file.
 * getFileChooser returns a chooser whose approveSelection checks the choice before letting the
 * dialog close. For save dialogs it passes the name through setExtension, which appends an
 * extension from the active filter, and asks before overwriting. For open dialogs it accepts a
 * missing name only when name plus extension exists. DirectoryPanel pairs a read-only text field
 * with a browse button whose chooser remembers its last directory per extension in a system
 * property, is shown under the DialogQueue lock, and reports the chosen absolute path through a
 * property change event.
 */
package de.welberen.draco.common.action.filechooser;

import de.welberen.draco.common.file.extension.Extension;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FileChooserUtils {

    private FileChooserUtils() {
    }

    /**
     * Same as the two-argument form with acceptAll set to true.
     */
    public static JFileChooser getFileChooser(final Extension ext) {
        return getFileChooser(ext, true);
    }

    /**
     * The extension's filter is installed as the chooser's filter. The overridden approveSelection
     * keeps the dialog open by returning early whenever a check fails, and reaches
     * super.approveSelection() only when the checks pass.
     */
    public static JFileChooser getFileChooser(final Extension ext, boolean acceptAll) {

        final JFileChooser fc = new JFileChooser() {
            @Override
            public void approveSelection() {
                if (getDialogType() == SAVE_DIALOG) {
                    // add the expected extension if the active filter is not met
                    File file = new File(setExtension(this, ext));
                    // The corrected file is stored back as the selection, so the caller reads the
                    // same path that was checked for overwriting; for example "data" under an
                    // "xml" filter becomes "data.xml".
                    setSelectedFile(file);
                    boolean confirmed = true;
                    if (file.exists()) {
                        int answer = JOptionPane.showConfirmDialog(this, Bundle.Utils_query_overwrite_file_text(file.getName()),
                                        Bundle.Utils_query_overwrite_file_title(),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                        // Only an explicit Yes confirms; No, or closing the query window
                        // (CLOSED_OPTION), keeps the chooser open so another name can be entered.
                        confirmed = JOptionPane.YES_OPTION == answer;
                        if (!confirmed) {
                            return;
                        }
                    }
                } else if (getDialogType() == OPEN_DIALOG) {
                    // A missing name is still approved when name + "." + extension exists, and
                    // that file becomes the selection.
                    if (!getSelectedFile().exists()) {
                        // if one of the selected file was not existing
                        // check if a file with the specified extension exists
                        if (!new File(getSelectedFile().getAbsolutePath() + "." + ext.getExtension()).exists()) {
                            // don't exit dialog. The selected file was not existing nor
                            // a corresponding extension was found
                            return;
                        }
                        setSelectedFile(new File(getSelectedFile().getAbsolutePath() + "." + ext.getExtension()));
                    } else {
                        // if the selected file exists, but the filefilter
                        // is not met --> don't approve the selection
                        if (!getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                            // The name is lower-cased before the suffix test, so "Notes.XML"
                            // passes when the extension is "xml".
                            return;
                        }
                    }
                }
                // Reached for approved save and open choices, and for any other dialog type, such
                // as a custom dialog, which gets no checks at all.
                super.approveSelection();
            }
        };
        // Whenever the current directory or the dialog type changes, the title is reset to the
        // current directory's path, replacing any title set earlier.
        fc.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("directoryChanged".equals(evt.getPropertyName()) || "DialogTypeChangedProperty".equals(evt.getPropertyName())) {
                        fc.setDialogTitle(fc.getCurrentDirectory().toString());
                    }
                }
            });
        fc.setLocale(Locale.getDefault());
        // Removing the accept-all filter leaves the extension's filter as the only one offered, so
        // setExtension sees it as the active filter in save dialogs unless the caller changes the
        // filters.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(ext.createFileFilter());
        return fc;
    }

    public static String setExtension(final JFileChooser fc) {
        // The extension argument of the other form is not used; the active file filter decides.
        return setExtension(fc, null);
    }

    /**
     * Returns the selected file's path and adds an extension only in files-only mode, when the
     * active filter is a FileNameExtensionFilter that rejects the selection. The filter's
     * extensions are tried in order, and the first whose file exists wins; if none exists, the
     * first extension is used. Example: with extensions {"csv","txt"} and selection "report", the
     * result is "report.txt" when only report.txt exists, otherwise "report.csv". In every other
     * case the path comes back unchanged.
     */
    public static String setExtension(final JFileChooser fc, final Extension ext) {
        File file = fc.getSelectedFile();
        if (JFileChooser.FILES_ONLY == fc.getFileSelectionMode()) {
            FileFilter activeFileFilter = fc.getFileFilter();
            // FileNameExtensionFilter also accepts directories, so a selected directory is
            // returned without an added extension.
            if (!activeFileFilter.accept(fc.getSelectedFile()) && activeFileFilter instanceof FileNameExtensionFilter) {
                String[] activeFFExtensions = FileNameExtensionFilter.class.cast(activeFileFilter).getExtensions();
                // check if the active filefilter specifies any extensions
                if (activeFFExtensions.length == 0) {
                    throw new ArrayIndexOutOfBoundsException(0);
                }
                // check if we can create a corresponding selected file with the different extensions
                for (String activeFFExtension : activeFFExtensions) {
                    File fixedFile = new File(file.getPath() + "." + activeFFExtension);
                    // check if the file exists. If it exists return this path
                    if (fixedFile.exists()) {
                        return fixedFile.getPath();
                    }
                }
                // no files with the specified extensions was found. Use the first extension for creating a file
                return new File(file.getPath() + "." + activeFFExtensions[0]).getPath();
            }
        }
        return file.getPath();
    }

    /**
     * A filter that accepts every file and directory, described as "*.*".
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

    public static DirectoryPanel createDirectoryPanel(Extension extension, int textfieldwidth) {
        return new DirectoryPanel(extension, textfieldwidth);
    }

    /**
     * Holds the chosen file path in fileName, which stays null until the first approved selection;
     * listeners registered for PROPERTY_FILENAME are told of each new path.
     */
    public final static class DirectoryPanel extends JPanel {

        /**
         * Fired with the field's previous text as the old value and the new absolute path as the
         * new value; Swing drops the event when both are equal.
         */
        public static final String PROPERTY_FILENAME = "DirectoryPanel.FileName";

        private String fileName;

        public DirectoryPanel(Extension extension, int textfieldwidth) {
            // A right-aligned flow layout with zero gaps keeps the field and the button flush
            // against each other at the panel's right edge.
            super(new FlowLayout(FlowLayout.RIGHT, 0, 0));

            JTextField textFieldDirectory = new JFormattedTextField() {
                @Override
                public void updateUI() {
                    super.updateUI();
                    setPreferredSize(null);
                    setMinimumSize(new Dimension(Math.max(getPreferredSize().width, textfieldwidth), getPreferredSize().height));
                    setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textfieldwidth), getPreferredSize().height));
                }
            };
            // The field only displays the chosen path; it is neither editable nor enabled, so
            // users change it only through the browse button.
            textFieldDirectory.setEditable(false);
            textFieldDirectory.setEnabled(false);
            textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            // Same sizing as in updateUI: the width is the larger of the natural width and
            // textfieldwidth, e.g. a natural 80 with textfieldwidth 250 gives 250, while the
            // natural height is kept.
            textFieldDirectory.setMinimumSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textfieldwidth), textFieldDirectory.getPreferredSize().height));
            textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textfieldwidth), textFieldDirectory.getPreferredSize().height));
            add(textFieldDirectory);

            add(createButtonSelectDir(textFieldDirectory, extension));
        }

        /**
         * Each click creates a fresh chooser configured for the extension, so nothing from an
         * earlier click carries over except the directory stored in the system property.
         */
        private JButton createButtonSelectDir(final JTextField tf, final Extension extension) {
            final JButton btn = new JButton(Bundle.DirectoryPanel_btnbrowse_text());
            btn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    final JFileChooser fc = new JFileChooser();
                    // The last directory is kept JVM-wide in a system property keyed by the
                    // extension, e.g. "current.log.dir" for extension "log", so every panel for
                    // the same extension starts where the last approved choice left off.
                    String log_dir = System.getProperty("current." + extension.getExtension() + ".dir");
                    if (log_dir != null) {
                        fc.setCurrentDirectory(new File(log_dir));
                    }

                    fc.addPropertyChangeListener(new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent evt) {
                                if ("directoryChanged".equals(evt.getPropertyName()) || "DialogTypeChangedProperty".equals(evt.getPropertyName())) {
                                    fc.setDialogTitle(fc.getCurrentDirectory().toString());
                                }
                            }
                        });

                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileFilter(extension.createFileFilter());
                    fc.setMultiSelectionEnabled(false);
                    fc.setLocale(Locale.getDefault());

                    // The shared DialogQueue lock is held for the whole modal showDialog call and
                    // released in finally, so it is freed even when showing the dialog throws.
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    int state;
                    try {
                        state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.DirectoryPanel_btnselect_text());
                    } finally {
                        lock.unlock();
                    }
                    // Only approval updates anything; cancel or an error leaves the field,
                    // fileName and the stored directory untouched.
                    if (JFileChooser.APPROVE_OPTION == state) {
                        // The old text is read before setText so the property change event can
                        // report the previous path.
                        String oldValue = tf.getText();
                        fileName = fc.getSelectedFile().getAbsolutePath();
                        tf.setText(fileName);
                        tf.setToolTipText(fileName);
                        // Stores the chooser's current directory as the starting point for the
                        // next chooser with this extension.
                        System.setProperty("current." + extension.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                        firePropertyChange(PROPERTY_FILENAME, oldValue, fileName);
                    }
                }
            });
            return btn;
        }

        /**
         * Returns the last approved absolute path, or null if nothing has been chosen yet.
         */
        public String getFileName() {
            return fileName;
        }

    }

}
