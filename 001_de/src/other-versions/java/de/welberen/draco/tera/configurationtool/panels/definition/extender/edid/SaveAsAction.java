/*
 * Saves the EDID at one level of the referenced extender to a file the user picks. actionPerformed
 * proposes a name built from the manufacturer ID and product code, starting in the last-used
 * directory. It shows the save dialog on the Swing event thread and waits for the result. It then
 * either writes the file through EdidUtilities or posts a cancelled note to the status bar. A
 * successful save stores the directory for the next dialog; a failed one is logged and reported in
 * an error dialog.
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
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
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
     * System property key for the last save directory. It lives only as long as the running JVM,
     * and when it is unset the user's home directory is used.
     */
    private static final String SAVE_EDID_DIRECTORY = "ReadEdidButton.file";
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public SaveAsAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference, int edidLevel) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/save.png", false));
        this.lm = lm;
        this.objectReference = objectReference;
        this.edidLevel = edidLevel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (objectReference.getObject() != null) {
            final String id = objectReference.getObject().getEdidData(edidLevel).getManufacturerID();
            final String code = objectReference.getObject().getEdidData(edidLevel).getManufacturerProductCode();
            // For example, ID "ABC" and code "1234" give the proposed name ABC_1234, to which the
            // BIN extension is added below.
            final String filename = String.format("%s_%s", id, code);
            final File directory = new File(System.getProperty(SAVE_EDID_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.BIN);
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File(filename + "." + TeraExtension.BIN.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            // The value starts as CANCEL_OPTION, so if invokeAndWait is interrupted or the dialog
            // throws, the ignored exception leaves the action treated as a cancel.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                // invokeAndWait blocks this thread until the dialog on the event thread returns
                // the user's choice.
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ignore) {
            }

            // The file name is taken before the choice is checked, so the cancelled message can
            // also name the file.
            String fileName = FileChooserUtils.setExtension(fc);
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                saveEdid(fc, fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
            }
        }
    }

    private void saveEdid(JFileChooser fc, String fileName) {
        // The directory is remembered only when the save succeeds.
        if (EdidUtilities.saveEdid(fileName, objectReference.getObject(), edidLevel)) {
            System.setProperty(SAVE_EDID_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }
    }

    private void saveFailed(final String fileName) {
        LOG.log(Level.SEVERE, Bundle.SaveAsAction_save_failed_message(fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.SaveAsAction_save_failed_message(fileName),
                Bundle.SaveAsAction_save_failed_title(),
                JOptionPane.ERROR_MESSAGE);
    }
}
