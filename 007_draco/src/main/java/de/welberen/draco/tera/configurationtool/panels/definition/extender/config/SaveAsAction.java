/*
 * Lets the user save the referenced extender's configuration to a text file. actionPerformed shows
 * a save dialog starting in the directory remembered in a system property, or in the user's home
 * directory. On approval save() delegates to ConfigUtilities.saveConfig and posts a status message
 * on success; on failure it logs and shows an error dialog. Cancelling posts a temporary status
 * message instead.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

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

public class SaveAsAction extends AbstractConvenienceAction {

    private static final Logger LOG = Logger.getLogger(SaveAsAction.class.getName());

    private static final String DEFAULT_FILENAME = "Config";
    /**
     * Key of a JVM-wide system property that holds the directory of the last successful save; it
     * is read as the starting directory and set only after saveConfig succeeds.
     */
    private static final String SAVE_CONFIG_DIRECTORY = "ReadConfigButton.file";
    private static final TeraExtension EXT = TeraExtension.TXT;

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
        // Without an extender there is nothing to save, so no dialog is shown.
        if (objectReference.getObject() == null) {
            return;
        }

        final File directory = new File(System.getProperty(SAVE_CONFIG_DIRECTORY, System.getProperty("user.home")));
        final JFileChooser fc = FileChooserUtils.getFileChooser(EXT);
        fc.setCurrentDirectory(directory);
        fc.setSelectedFile(new File(DEFAULT_FILENAME + "." + EXT.getExtension()));
        // The dialog title shows the starting directory path.
        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        // Starts as CANCEL_OPTION, so if invokeAndWait fails before the dialog result is stored,
        // the action treats it as a cancellation. The AtomicInteger carries the result out of the
        // Runnable, which cannot assign a local variable.
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
        }

        // The name is computed before the state check so that the cancellation message can include
        // it as well.
        final String fileName = FileChooserUtils.setExtension(fc);
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            save(fc, fileName);
        } else {
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
        }
    }

    private void save(final JFileChooser fc, final String fileName) {
        // saveConfig also returns false when the extender's config status is not set, which leads
        // to the error dialog as well.
        if (ConfigUtilities.saveConfig(fileName, objectReference.getObject())) {
            // Remembered only after a successful save, so the next dialog opens in this directory.
            System.setProperty(SAVE_CONFIG_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }
    }

    private void saveFailed(final String fileName) {
        LOG.log(Level.SEVERE, Bundle.SaveAsAction_save_failed_message(fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveAsAction_save_failed_message(fileName), Bundle.SaveAsAction_save_failed_title(), JOptionPane.ERROR_MESSAGE);
    }

}
