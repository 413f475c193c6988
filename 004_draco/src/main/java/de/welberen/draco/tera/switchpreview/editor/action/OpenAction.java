/*
 * Lets the user pick a layout file and hands its name to the switch preview editor frame found in
 * the lookup. The action only builds and runs an OpenRunnable. That runnable either uses a file
 * name given when it was built or asks for one through a file chooser, then calls openLayout on
 * the frame. The chooser's starting folder is kept in the action's directory field, so it carries
 * over between runs of the same action. An approved folder is also written to the
 * "current.<ext>.dir" system property, which SaveAction reads too.
 */
package de.welberen.draco.tera.switchpreview.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;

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
     * Folder the chooser starts in. It is null until the first dialog, is then filled from the
     * system properties, and is replaced after each approved choice.
     */
    private File directory;

    public OpenAction(LookupModifiable lm, TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.lm        = lm;
        this.ext       = ext;

        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_O);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/open.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/open.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs inline on the calling thread, so the chooser is shown without any thread switch.
        new OpenRunnable(this).run();
    }

    /**
     * Public and constructible with a file name, which skips the dialog entirely.
     */
    public final static class OpenRunnable implements Runnable {

        private final OpenAction action;
        private String fileName;

        public OpenRunnable(OpenAction action) {
            this(action, null);
        }

        public OpenRunnable(OpenAction action, String fileName) {
            this.action   = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // A preset name wins. Only a null name opens the chooser, and a null from the chooser
            // (anything but approve) ends the run without touching the frame.
            final String layoutFileName = fileName == null ? getFileName() : fileName;

            if (null == layoutFileName)
                return;

            final SPEditorMainFrame editorMainFrame = action.lm.getLookup().lookup(SPEditorMainFrame.class);
            editorMainFrame.openLayout(layoutFileName);
        }

        private String getFileName() {
            // start in the current directory, falling back to the default one
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);
            // Fallback order for the start folder: the remembered field, then the
            // "current.<ext>.dir" property, then "default.<ext>.dir", then user.home.
            if (null == action.directory) {
                final String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName)
                    action.directory = new File(pathName);
            }

            if (null == action.directory) {
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }

            fc.setCurrentDirectory(action.directory);
            // Only a holder: showOpenDialog is modal and returns its result directly.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            state.set(fc.showOpenDialog(editorMainFrame));

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Only an approved choice updates the remembered folder and the shared property;
                // cancelling leaves both as they were.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }
            
            return null;
        }

    }

}
