/*
 * Builds Swing file choosers bound to a single Extension and resolves the extension of the chosen
 * name. getFileChooser returns an anonymous JFileChooser whose approveSelection checks the choice
 * before the dialog may close. For save dialogs it calls setExtension to complete the name and
 * asks before overwriting. For open dialogs it accepts either an existing file with the extension
 * or a bare name whose extended form exists. AllFilesFileFilter is a filter that matches every
 * file.
 */
package de.welberen.draco.common.action.filechooser;

import java.io.File;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FileChooserUtils {

    private FileChooserUtils() {
    }

    public static JFileChooser getFileChooser(final Extension ext) {
        // Delegates with acceptAll set to true.
        return getFileChooser(ext, true);
    }

    public static JFileChooser getFileChooser(final Extension ext, final boolean acceptAll) {
        final JFileChooser fc = new JFileChooser() {
            @Override
            public void approveSelection() {
                // Returning early from any branch below skips super.approveSelection, so the
                // dialog stays open and the user can choose again.
                if (getDialogType() == SAVE_DIALOG) {
                    // The completed name is written back to the chooser, so callers reading
                    // getSelectedFile after approval see the path with its extension.
                    File f = new File(FileChooserUtils.setExtension(this, ext));
                    setSelectedFile(f);
                    if (f.exists()) {
                        int answer = JOptionPane.showConfirmDialog(this,
                                Bundle.Utils_query_overwrite_file_text(f.getName()),
                                Bundle.Utils_query_overwrite_file_title(),
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        // Any answer other than YES, including closing the question dialog, keeps
                        // the chooser open and leaves the file untouched.
                        if (JOptionPane.YES_OPTION != answer) {
                            return;
                        }
                    }
                } else if (this.getDialogType() == OPEN_DIALOG) {
                    // A typed name that does not exist, such as "data", is accepted only if
                    // "data." plus the extension exists; that file then becomes the selection.
                    if (!this.getSelectedFile().exists()) {
                        // prüfe, ob die Datei mit der gewünschten Erweiterung existiert
                        if (!new File(this.getSelectedFile().getAbsolutePath() + "." + ext.getExtension()).exists()) {
                            return;
                        }
                        this.setSelectedFile(new File(this.getSelectedFile().getAbsolutePath() + "." + ext.getExtension()));
                    // prüfe, ob der ausgewählte Dateiname die gewünschte Erweiterung enthält
                    } else if (!this.getSelectedFile().getName().toLowerCase().endsWith(ext.getExtension())) {
                        return;
                    }
                }

                // Reached for a confirmed save, a valid open, or any other dialog type; this
                // closes the chooser with the approve result.
                super.approveSelection();
            }
        };

        fc.setLocale(Locale.getDefault());
        // Only the filter made from ext is offered, so setExtension sees that filter when it
        // checks the selected file.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(ext.createFileFilter());

        return fc;
    }

    /**
     * Returns the selected path, completed with an extension only in FILES_ONLY mode, when the
     * current filter rejects the file and is a FileNameExtensionFilter. An existing file with one
     * of the filter's extensions wins in list order; otherwise the first extension is appended.
     * Example: "report" with extensions {"xml", "txt"} gives "report.txt" when only that file
     * exists, and "report.xml" when neither exists.
     */
    public static String setExtension(final JFileChooser fc, final Extension ext) {
        File f = fc.getSelectedFile();
        if (fc.getFileSelectionMode() == JFileChooser.FILES_ONLY) {
            FileFilter ff = fc.getFileFilter();
            if (!ff.accept(fc.getSelectedFile()) && ff instanceof FileNameExtensionFilter) {
                FileNameExtensionFilter ff2 = FileNameExtensionFilter.class.cast(ff);
                String[] exts = ff2.getExtensions();
                if (0 == exts.length) {
                    // An empty extension list has no first entry to fall back on, so it fails here
                    // before any file is probed.
                    throw new ArrayIndexOutOfBoundsException(0);
                }
                for (String e : exts) {
                    File f2 = new File(f.getPath() + "." + e);
                    if (f2.exists()) {
                        return f2.getPath();
                    }
                }
                f = new File(f.getPath() + "." + exts[0]);
            }
        }
        return f.getPath();
    }

    /**
     * File filter that returns directories and all possible files.
     */
    public static final class AllFilesFileFilter extends FileFilter {
        /**
         * Return whether <code>f</code> is accepted or not.
         * @param f the file to check
         */
        @Override
        public boolean accept(final File f) {
            return true;
        }

        /**
         * The description of this filter.
         * @return s States that this filter shows all files
         */
        @Override
        public String getDescription() {
            return "*.*";
        }
    }
}
