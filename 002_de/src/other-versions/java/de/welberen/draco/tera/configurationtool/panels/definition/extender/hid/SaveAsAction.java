/*
 * Saves the referenced extender's HID configuration to a file chosen in a save dialog.
 * actionPerformed prepares the chooser, shows it on the Swing event thread, and either hands the
 * chosen name to saveHid or reports a cancellation in the status bar. saveHid writes the file
 * through HidUtilities, and on failure saveFailed logs the error and shows an error dialog. The
 * directory of the last successful save is kept in a system property, so later dialogs in the same
 * JVM open there.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.communication.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

/**
 * Convenience action for saving the connected HID configuration.
 */
public class SaveAsAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(SaveAsAction.class.getName());
    
    /**
     * Name of the system property that remembers the directory of the last successful save. It
     * stays unset until the first save succeeds, so the first dialog starts in the user's home
     * directory.
     */
    private static final String SAVE_HID_DIRECTORY = "ReadHidButton.file";

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    /**
     * Convenience action for saving the connected HID configuration.
     * 
     * @param lm the {@link LookupModifiable}
     * @param objectReference the {@link ObjectReference} for the {@link ExtenderData}.
     */
    public SaveAsAction(final LookupModifiable lm,
            final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/save.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/save.png"));
        this.lm = lm;
        this.objectReference = objectReference;
    }

    /**
     * saves the current HID configuration.
     *
     * @param ae the {@link ActionEvent}.
     */
    @Override
    public void actionPerformed(final ActionEvent ae) {
        
        if (objectReference.getObject() != null) {

            File directory = new File(System.getProperty(SAVE_HID_DIRECTORY, System.getProperty("user.home")));

            JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DHG);
            fc.setCurrentDirectory(directory);
            // The suggested name is the extender name, a dot and the DHG extension.
            fc.setSelectedFile(new File(objectReference.getObject().getName() + "." + TeraExtension.DHG.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            // The dialog result is written on the event thread and read here. It starts as
            // CANCEL_OPTION, so an interrupted or failed invokeAndWait is treated like a cancelled
            // dialog.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);

            try {
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });

            } catch (final InterruptedException | InvocationTargetException ignored) {

            }

            // The extension is applied before the result is checked because the adjusted name is
            // used by both the save and the cancel message.
            final String fileName = FileChooserUtils.setExtension(fc);

            if (state.get() == JFileChooser.APPROVE_OPTION) {

                saveHid(fc, fileName);

            } else {

                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));

            }

        }

    }

    private void saveHid(final JFileChooser fc, final String fileName) {

        if (HidUtilities.saveHid(fileName, objectReference.getObject())) {
            // The directory is stored only after the file was written, so a failed save does not
            // change where the next dialog opens.
            System.setProperty(SAVE_HID_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());

            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {

            saveFailed(fileName);

        }

    }

    private void saveFailed(final String fileName) {

        LOG.log(System.Logger.Level.ERROR, String.format("Saving USB HID Ghosting  %s failed.", fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.SaveAsAction_save_failed_message(fileName),
                Bundle.SaveAsAction_save_failed_title(),
                0);

    }

}
