/*
 * Opens a layout file in the editor frame, taking the name either from the caller or from a file
 * chooser. OpenRunnable does the work. actionPerformed runs it with no name, so the chooser is
 * shown; other callers can pass a file name to skip the dialog. The last used directory is kept in
 * a field and in a system property keyed by the extension, so later choosers start there.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.customview.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public class OpenAction extends AbstractConvenienceAction {

    public static final String ID = "action.open";
    private final LookupModifiable lm;
    private final TeraExtension ext;
    /**
     * Null until the chooser is first used; afterwards it holds the directory of the last approved
     * choice for the lifetime of this action.
     */
    private File directory;

    public OpenAction(final LookupModifiable lm, final TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.lm = lm;
        this.ext = ext;
        setActionCommand(ID);
        setMnemonic('O');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_open.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Runs on the calling thread right away rather than through invokeLater, so the chooser
        // opens during event handling.
        new OpenRunnable(this).run();
    }

    public static final class OpenRunnable implements Runnable {

        private final OpenAction action;
        private String fileName;

        public OpenRunnable(OpenAction action) {
            this(action, null);
        }

        public OpenRunnable(OpenAction action, String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // A name given to the constructor takes precedence. A null from the chooser means the
            // user cancelled, and the run ends without touching the frame.
            final String layoutFileName = (fileName != null) ? fileName : getFileName();
            if (null == layoutFileName) {
                return;
            }

            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            editorMainFrame.openLayout(layoutFileName);
        }

        /**
         * Resolves the start directory in three steps: first the remembered field, then the
         * "current.<extension>.dir" property, then "default.<extension>.dir". If that last
         * property is unset too, the user's home directory is used.
         */
        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);
            if (null == action.directory) {
                final String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }
            if (null == action.directory) {
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(action.directory);
            // The state starts as CANCEL_OPTION and is overwritten with whatever the open dialog
            // returns.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            state.set(fc.showOpenDialog(editorMainFrame));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // On approval both the field and the system property are updated. Another
                // OpenAction with the same extension whose field is still null therefore starts in
                // this directory too.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }
            return null;
        }
    }
}
