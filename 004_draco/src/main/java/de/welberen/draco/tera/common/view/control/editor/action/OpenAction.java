/*
 * Opens a layout file in the editor main frame, either one the user picks in a file chooser or one
 * given by name. The action holds the lookup, the file extension and the last used directory.
 * OpenRunnable does the work: it reads the directory from the action and writes it back after a
 * confirmed choice, so successive opens through the same action start in the folder used last.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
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
     * Null until the first chooser is shown; after that it keeps the folder of the last resolved
     * or approved choice.
     */
    private File directory;

    public OpenAction(final LookupModifiable lm, final TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.lm = lm;
        this.ext = ext;
        setActionCommand(ID);
        setMnemonic('O');
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/open.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/open.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Runs on the calling thread, which for a Swing action is the event dispatch thread,
        // because the chooser dialog is shown directly from run.
        new OpenRunnable(this).run();
    }

    public static final class OpenRunnable implements Runnable {

        private final OpenAction action;
        private String fileName;

        public OpenRunnable(final OpenAction action) {
            this(action, null);
        }

        /**
         * A non-null fileName skips the chooser, so a caller can open a known path without showing
         * any dialog.
         */
        public OpenRunnable(final OpenAction action, final String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            String layoutFileName = fileName != null ? fileName : getFileName();
            // Null means the user cancelled the chooser, and nothing is opened.
            if (null == layoutFileName)
                return;
            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            editorMainFrame.openLayout(layoutFileName);
        }

        private String getFileName() {
            JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);
            // das aktuell beruecksichtigte Verzeichnis aus dem Wert der Property "current.<ext>.dir" ermitteln
            if (null == action.directory) {
                // For an extension "abc" the property read is current.abc.dir. A value found there
                // is cached in the action, so later changes to the property are not seen by this
                // action.
                String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }

            // wenn kein aktuelles Verzeichnis ermittelt werden konnte, verwende "default.<ext>.dir" bzw. "user.home"
            if (null == action.directory) {
                // Fallback order: default.<ext>.dir, then the user home directory.
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }

            // ermittelte Verzeichnis im fc einstellen
            fc.setCurrentDirectory(action.directory);
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            state.set(fc.showOpenDialog(editorMainFrame));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // das Zielverzeichnis als aktuelles Verzeichnis setzen
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                // Publishing the folder as a system property lets other OpenAction instances for
                // the same extension start there, but only while they have no cached directory of
                // their own.
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                // den Pfadnamen liefern, der in fc eingetragen wurde
                return FileChooserUtils.setExtension(fc);
            } else
                return null;
        }
    }
}
