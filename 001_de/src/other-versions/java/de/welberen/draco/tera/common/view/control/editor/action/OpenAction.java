/*
 * Opens a layout file in the editor frame found through the lookup. actionPerformed runs an
 * OpenRunnable directly on the calling thread. A runnable built with a filename opens that file
 * without asking; otherwise it shows a file chooser, opens the approved choice and does nothing on
 * cancel. The start folder is kept in the action's directory field across runs and is shared with
 * saving through the current.<ext>.dir system property, which each approved open updates.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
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

    public final static String ID = "action.open";
    private final LookupModifiable lm;
    private final TeraExtension ext;
    /**
     * Start folder for the chooser; null until the first chooser run resolves it, then reused by
     * later runs and replaced after each approved open.
     */
    private File directory;

    public OpenAction(final LookupModifiable lm, final TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.lm = lm;
        this.ext = ext;
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_O);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/open.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/open.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Not posted to a request processor, so the modal chooser and openLayout both run on
        // whatever thread delivers the event.
        new OpenRunnable(this).run();
    }

    public static final class OpenRunnable implements Runnable {

        private final OpenAction action;
        private String fileName;

        public OpenRunnable(final OpenAction action) {
            this(action, null);
        }

        /**
         * A non-null fileName bypasses the chooser entirely; null makes run() ask the user.
         */
        public OpenRunnable(final OpenAction action, final String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // A null result means the chooser was cancelled or closed, so nothing is opened.
            String layoutFileName = fileName != null ? fileName : getFileName();
            if (null == layoutFileName) {
                return;
            }

            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            editorMainFrame.openLayout(layoutFileName);
        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);

            // The system property is consulted only while directory is still null. Once directory
            // is set, a folder stored later under current.<ext>.dir by a save no longer changes
            // where this action starts.
            if (null == action.directory) {
                String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }

            // Fallback order: default.<ext>.dir, then the user's home folder.
            if (null == action.directory) {
                action.directory = new File(
                        System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }

            fc.setCurrentDirectory(action.directory);

            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);

            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            state.set(fc.showOpenDialog(editorMainFrame));

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Updates both the remembered folder and the shared current.<ext>.dir key before
                // returning the name, so the next open or save starts in the folder just used.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }
            return null;
        }
    }
}
