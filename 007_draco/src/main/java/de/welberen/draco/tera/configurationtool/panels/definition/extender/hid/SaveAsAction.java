/*
 * Action that asks the user for a target file and writes the referenced extender's raw HID bytes
 * there through HidUtilities.saveHid. The save dialog opens in the last directory that saved
 * successfully, or the user's home directory otherwise, with the extender's name and the DHG
 * extension filled in. That directory is kept in a system property, so it lasts only as long as
 * the JVM. Success or cancellation is reported as a temporary status-bar item, and failure as a
 * log entry plus an error dialog.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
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
import org.openide.util.NbBundle.Messages;

@Messages({"SaveAsAction.title=Save HID data ...",
    "SaveAsAction.save.cancelled=save cancelled [{0}]",
    "SaveAsAction.save.success=HID data saved into {0}",
    "SaveAsAction.save.failed.title=Cannot save HID data",
    "# {0} - file name",
    "SaveAsAction.save.failed.message=Cannot save HID data into {0}"
})
public class SaveAsAction extends AbstractConvenienceAction {
    private static final Logger LOG = Logger.getLogger(SaveAsAction.class.getName());
    // System property key holding the directory of the last successful save.
    private static final String SAVE_HID_DIRECTORY = "ReadHidButton.file";

    private final LookupModifiable lm;    
    private final ObjectReference<ExtenderData> objectReference;

    public SaveAsAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_save.png", false));
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Does nothing when no extender is referenced.
        if (objectReference.getObject() != null) {
            File directory = new File(System.getProperty(SAVE_HID_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DHG);            
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File(objectReference.getObject().getName() + "." + TeraExtension.DHG.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            // Starts as CANCEL_OPTION, so an interrupted or failing dialog call is handled like a
            // cancel. The AtomicInteger carries the dialog result out of the Runnable, where a
            // plain local could not be reassigned.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            
            try {
                // The dialog runs through invokeAndWait, which blocks this thread until the user
                // closes it.
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {}

            // The name is computed before the state check because the cancel message also shows
            // it.
            final String fileName = FileChooserUtils.setExtension(fc);

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                saveHid(fc, fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName),  lm));
            }
        }
    }
    
    // The start directory is stored only after a successful save, so a failed save leaves the next
    // dialog's starting point unchanged.
    private void saveHid(final JFileChooser fc, final String fileName) {
        if (HidUtilities.saveHid(fileName, objectReference.getObject())) {
            System.setProperty(SAVE_HID_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }
    }

    // The same message is logged at SEVERE and shown in a modal error dialog over the main frame.
    private void saveFailed(final String fileName) {
        LOG.log(Level.SEVERE, Bundle.SaveAsAction_save_failed_message(fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.SaveAsAction_save_failed_message(fileName),
                Bundle.SaveAsAction_save_failed_title(),
                JOptionPane.ERROR_MESSAGE);
    }
}
