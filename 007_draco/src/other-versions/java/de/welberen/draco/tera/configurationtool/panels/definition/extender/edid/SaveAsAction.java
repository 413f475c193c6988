/*
 * Saves one EDID of an extender, picked by the level given at construction, to a file the user
 * chooses. actionPerformed builds a default name from the manufacturer ID and product code and
 * opens a save dialog through SwingHelper.invokeAndWait, waiting for the answer. On approval it
 * calls saveEdid; on cancel it posts a temporary status-bar message. A successful save stores the
 * chooser's directory in a system property, which the next run reads as its start folder, so the
 * folder is remembered for as long as the JVM runs. A failed save is logged and shown in an error
 * dialog.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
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
     * System property key for the last directory saved to; when it is unset, user.home is used
     * instead.
     */
    private static final String SAVE_EDID_DIRECTORY = "ReadEdidButton.file";
    
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    /**
     * Passed unchanged to getEdidData and EdidUtilities.saveEdid, so the name, the saved data and
     * the written file all refer to the same EDID.
     */
    private final int edidLevel;

    public SaveAsAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference, final int edidLevel) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_save.png", false)); // NOI18N
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // With no extender in the reference, the action does nothing at all, not even post a
        // status message.
        if(objectReference.getObject() != null){
            final String id = objectReference.getObject().getEdidData(edidLevel).getManufacturerID();
            final String code = objectReference.getObject().getEdidData(edidLevel).getManufacturerProductCode();
            // For example, ID "ABC" and code "1234" give "ABC_1234", and the BIN extension is
            // appended below.
            final String filename = String.format("%s_%s", id, code);

            final File directory = new File(System.getProperty(SAVE_EDID_DIRECTORY, System.getProperty("user.home")));

            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.BIN);
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File(filename + "." + TeraExtension.BIN.getExtension()));

            // The dialog title shows the path of the starting directory.
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            // The state starts as CANCEL_OPTION, so if invokeAndWait is interrupted or fails, the
            // empty catch leaves it there and the run is handled as a cancel.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            }
            catch (InterruptedException | InvocationTargetException ex) {
            }

            // The file name is taken from the chooser whatever the outcome, so the cancel message
            // can name it as well.
            final String fileName = FileChooserUtils.setExtension(fc);
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                saveEdid(fc, fileName);
            }
            else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
            }
        }
    }

    private void saveEdid(final JFileChooser fc, final String fileName) {
        if (EdidUtilities.saveEdid(fileName, objectReference.getObject(), edidLevel)) {
            // The directory is remembered only after a successful write; cancels and failures keep
            // the previous start folder.
            System.setProperty(SAVE_EDID_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        }
        else {
            saveFailed(fileName);
        }
    }

    private void saveFailed(final String fileName) {
        // The same message text is sent to the log at SEVERE and shown in the error dialog.
        LOG.log(Level.SEVERE, Bundle.SaveAsAction_save_failed_message(fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveAsAction_save_failed_message(fileName), Bundle.SaveAsAction_save_failed_title(), JOptionPane.ERROR_MESSAGE);
    }
   
}
