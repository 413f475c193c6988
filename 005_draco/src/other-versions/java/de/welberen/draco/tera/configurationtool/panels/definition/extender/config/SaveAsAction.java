/*
 * Saves the referenced ExtenderData's configuration to a text file chosen in a save dialog. The
 * directory of the last successful save is kept in a JVM system property and used as the next
 * starting directory, falling back to the user's home. The dialog runs through
 * SwingHelper.invokeAndWait and its result is captured in an AtomicInteger. The file name then
 * goes to ConfigUtilities.saveConfig. Success and cancel post temporary status messages, while
 * failure logs and shows an error dialog.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import static java.lang.System.Logger.Level.ERROR;

import de.welberen.draco.common.file.extension.TxtExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.communication.classic.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveAsAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(SaveAsAction.class.getName());

    /**
     * Proposed base name; with the extension appended it becomes the preselected file.
     */
    private final static String DEFAULT_FILENAME = "Config";
    /**
     * System property key that is written only after a successful save, so the remembered
     * directory lasts for the running JVM.
     */
    private final static String SAVE_CONFIG_DIRECTORY = "ReadConfigButton.file";
    private final static TxtExtension EXT = TxtExtension.TXT;
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public SaveAsAction(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/save.png", "de/welberen/draco/common/ui/resources/darkui/18x18/save.png"));
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a referenced ExtenderData, no dialog is shown at all.
        if (objectReference.getObject() != null) {

            File directory = new File(System.getProperty(SAVE_CONFIG_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(EXT);
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File(DEFAULT_FILENAME + "." + EXT.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            // The holder lets the Runnable pass the dialog result back. It starts at
            // CANCEL_OPTION, so an interrupted or failed dialog is treated as a cancel.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                // state stays CANCEL_OPTION
            }

            // The name is taken before the result is checked, so the cancel message can also name
            // the file.
            String fileName = FileChooserUtils.setExtension(fc);

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                save(fc, fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
            }

        }
    }

    /**
     * Only a successful save updates the remembered directory; a failure leaves it unchanged.
     */
    private void save(final JFileChooser fc, String fileName) {

        if (ConfigUtilities.saveConfig(fileName, objectReference.getObject())) {
            System.setProperty(SAVE_CONFIG_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }

    }

    /**
     * Logs the failure and shows a modal error dialog over the main frame.
     */
    private void saveFailed(String fileName) {
        LOG.log(ERROR, String.format("Saving Parameters %s failed.", fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveAsAction_save_failed_message(fileName), Bundle.SaveAsAction_save_failed_title(), JOptionPane.ERROR_MESSAGE);
    }

}
