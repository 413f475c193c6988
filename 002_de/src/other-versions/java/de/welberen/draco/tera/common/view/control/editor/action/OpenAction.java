/*
 * Swing action that opens a layout file in the editor main frame, bound to Ctrl+O. actionPerformed
 * runs an OpenRunnable at once on the calling thread. The runnable either uses a file name given
 * to it or asks the user through a file chooser, then passes the name to
 * EditorMainFrame.openLayout. The chooser's start directory is kept in the action's directory
 * field and mirrored into the system property current.<extension>.dir, which SaveAction.saveAs
 * also reads.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

public class OpenAction extends AbstractConvenienceAction {

    public static final String ID = "action.open";
    
    private final LookupModifiable lm;
    private final TeraExtension ext;
    
    /**
     * Shared by every OpenRunnable of this action. It is null until the first dialog resolves it,
     * and afterwards holds the last approved directory.
     */
    private File directory;
    
    public OpenAction(LookupModifiable lm, TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.lm = lm;
        this.ext = ext;

        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_O);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/open.png", "de/welberen/draco/common/ui/resources/darkui/18x18/open.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/open.png", "de/welberen/draco/common/ui/resources/darkui/24x24/open.png"));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        new OpenRunnable(this).run();
    }

    public static final class OpenRunnable implements Runnable {
        
        private final OpenAction action;
        private String fileName;

        public OpenRunnable(OpenAction action) {
            this(action, null);
        }
        
        /**
         * A non-null fileName skips the dialog entirely. The one-argument constructor passes null,
         * so the user is asked.
         */
        public OpenRunnable(OpenAction action, String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            final String layoutFileName = (fileName != null) ? fileName : getFileName();
            // Null means the user cancelled or closed the chooser, so nothing is opened.
            if (null == layoutFileName) {
                return;
            }

            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            editorMainFrame.openLayout(layoutFileName);
        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);

            // Resolution order is the remembered directory, then current.<extension>.dir, then
            // default.<extension>.dir, then user.home; for an extension e the first property read
            // is current.e.dir. Once the field is set, no further property lookups happen, so a
            // later change to current.e.dir made by SaveAction is not picked up here.
            if (null == action.directory) {
                String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }

            if (null == action.directory) {
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }

            fc.setCurrentDirectory(action.directory);

            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            final EditorMainFrame editorMainFrame = action.lm.getLookup().lookup(EditorMainFrame.class);
            // The frame from the lookup serves as the dialog's parent.
            state.set(fc.showOpenDialog(editorMainFrame));

            if (state.get() == JFileChooser.APPROVE_OPTION) {

                // Only an approved dialog updates both the field and the system property.
                // Cancelling keeps the previous start directory.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());

                // The string returned by FileChooserUtils.setExtension is the name handed to
                // openLayout.
                return FileChooserUtils.setExtension(fc);
            }

            return null;
        }
    }

}
