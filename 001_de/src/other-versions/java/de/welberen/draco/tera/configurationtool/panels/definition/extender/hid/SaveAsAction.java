/*
 * Saves the HID data of the referenced extender to a DHG file chosen in a save dialog.
 * actionPerformed prepares the chooser with a remembered directory and a default file name taken
 * from the extender name. It shows the dialog on the Swing event thread, then either calls saveHid
 * or posts a temporary cancel notice to the status bar. saveHid writes through
 * HidUtilities.saveHid. Only on success does it record the chosen directory in a system property,
 * so the next dialog opens there. Failures go to saveFailed, which logs the error and shows an
 * error dialog.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.communication.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;

public class SaveAsAction extends AbstractConvenienceAction {

    private static final Logger LOG = Logger.getLogger(SaveAsAction.class.getName());
    /**
     * System property key that holds the last successful save directory for the running JVM. When
     * it is unset, the dialog starts in user.home.
     */
    private static final String SAVE_HID_DIRECTORY = "ReadHidButton.file";

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public SaveAsAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/save.png", false));
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (objectReference.getObject() != null) {
            final File directory = new File(System.getProperty(SAVE_HID_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DHG);
            fc.setCurrentDirectory(directory);
            // The proposed file name is the extender name, a dot and the DHG extension. For
            // example, an extender named CPU1 proposes "CPU1." followed by that extension.
            fc.setSelectedFile(new File(objectReference.getObject().getName() + "." + TeraExtension.DHG.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            // Starts as CANCEL_OPTION, so an interrupted or failed dialog call counts as
            // cancelled. The AtomicInteger lets the Runnable hand the dialog result back to this
            // thread.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ie) {
                // cancel save dialog
            }

            // The extension is applied before the result is checked because the cancel notice also
            // shows the file name.
            final String fileName = FileChooserUtils.setExtension(fc);

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                saveHid(fc, fileName);
            } else {
                StatusBar.ComponentProvider componentProvider = StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm);
                lm.addLookupItem(componentProvider);
            }
        }
    }

    private void saveHid(final JFileChooser fc, final String fileName) {
        if (HidUtilities.saveHid(fileName, objectReference.getObject())) {
            System.setProperty(SAVE_HID_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            StatusBar.ComponentProvider componentProvider = StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm);
            lm.addLookupItem(componentProvider);
        } else {
            saveFailed(fileName);
        }
    }

    private void saveFailed(String fileName) {
        // The same failure message is logged at SEVERE and also shown to the user in a modal error
        // dialog.
        LOG.log(Level.SEVERE, Bundle.SaveAsAction_save_failed_message(fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveAsAction_save_failed_message(fileName),
                Bundle.SaveAsAction_save_failed_title(),
                JOptionPane.ERROR_MESSAGE);
    }
}
