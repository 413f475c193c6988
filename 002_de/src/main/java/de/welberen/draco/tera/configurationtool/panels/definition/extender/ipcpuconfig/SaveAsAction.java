/*
 * Saves the extender data held by objectReference to a text file the user picks. actionPerformed
 * shows a save dialog that starts in the directory remembered under a system property, or the
 * user's home, with Config plus the TXT extension as the suggested name. On approval, save hands
 * the file name and data to IpCpuConfigUtilities.saveConfig. Success remembers the chosen
 * directory and posts a temporary status bar item through lm, failure logs and shows an error
 * dialog, and cancelling posts a temporary cancel message.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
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

public class SaveAsAction extends AbstractConvenienceAction {

    private static final Logger LOG = Logger.getLogger(SaveAsAction.class.getName());
    private static final String DEFAULT_FILENAME = "Config";
    /**
     * System property key holding the last directory saved to successfully; it lasts for the JVM's
     * lifetime and is shared with any code using the same key.
     */
    private static final String SAVE_CONFIG_DIRECTORY = "ReadConfigButton.file";
    private static final TeraExtension EXT = TeraExtension.TXT;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    @Messages("SaveAsAction.title=Save As...")
    public SaveAsAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/save.png", false));
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no extender data in the reference, nothing happens and no dialog is shown.
        if (objectReference.getObject() != null) {
            File directory = new File(System.getProperty(SAVE_CONFIG_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(EXT);
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File(DEFAULT_FILENAME + "." + EXT.getExtension()));

            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            // Starts as CANCEL_OPTION so that, if the dialog never reports a choice, the cancel
            // branch is taken.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                // The Runnable cannot assign a local variable, so the dialog's return value is
                // passed out through the final AtomicInteger.
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
            }

            // Computed before the choice is checked because the cancel message shows the name as
            // well.
            String fileName = FileChooserUtils.setExtension(fc);

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                save(fc, fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
            }
        }
    }

    private void save(JFileChooser fc, String fileName) {
        if (IpCpuConfigUtilities.saveConfig(fileName, objectReference.getObject())) {
            // Only a successful save moves the remembered directory; after a failure the next
            // dialog opens where the previous one did.
            System.setProperty(SAVE_CONFIG_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }
    }

    @Messages({
        "SaveAsAction.save_failed_title=Error while saving",
        "SaveAsAction.save_failed_message=<html>Saving Server Settings <code>{0}</code> failed.</html>",})
    private void saveFailed(String fileName) {
        // The failure is both logged as SEVERE and shown in a modal error dialog over the main
        // frame.
        LOG.log(Level.SEVERE, String.format("Saving Server Settings %s failed.", fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveAsAction_save_failed_message(fileName), Bundle.SaveAsAction_save_failed_title(), JOptionPane.ERROR_MESSAGE);
    }
}
