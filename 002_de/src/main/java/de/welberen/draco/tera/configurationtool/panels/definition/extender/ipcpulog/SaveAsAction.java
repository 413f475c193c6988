/*
 * Menu or toolbar action that writes the referenced extender's IP CPU configuration to a text file
 * the user picks. It shows a save dialog on the event thread through SwingHelper.invokeAndWait,
 * and then either saves through IpCpuConfigUtilities.saveConfig or posts a temporary "cancelled"
 * message to the status bar through the lookup. After a successful save, the chosen directory is
 * stored in a system property so the next dialog opens there for the rest of the JVM session. A
 * failed save is logged and reported in an error dialog.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpulog;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveAsAction extends AbstractConvenienceAction {
    
    private static final System.Logger LOG = System.getLogger(SaveAsAction.class.getName());
    
    private static final String DEFAULT_FILENAME = "Config";
    /**
     * System property key, not a file; it holds the last directory a configuration was saved to
     * successfully, falling back to the user's home directory.
     */
    private static final String SAVE_CONFIG_DIRECTORY = "ReadConfigButton.file";
    private static final TeraExtension EXT = TeraExtension.TXT;
    
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    
    public SaveAsAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.SaveAsAction_title());
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/save.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/save.png"));
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        // With no extender selected the action does nothing and gives no feedback.
        if (objectReference.getObject() != null) {
            
            final File directory = new File(System.getProperty(SAVE_CONFIG_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(EXT);
            fc.setCurrentDirectory(directory);
            // The proposed name is DEFAULT_FILENAME, a dot, and the extension of EXT, placed in
            // the starting directory.
            fc.setSelectedFile(new File(DEFAULT_FILENAME + '.' + EXT.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            // Starts as CANCEL_OPTION so that an interrupted or failed dialog call is treated
            // exactly like the user cancelling.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                // Blocks the calling thread until the dialog closes, so the choice is known before
                // the code below runs.
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                // ignore - do not throw
            }

            // Computed before the result is checked, so the cancel message also names the file
            // that was proposed or typed.
            final String fileName = FileChooserUtils.setExtension(fc);
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                save(fc, fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
            }
            
        }
    }
    
    /**
     * The directory property is updated only after saveConfig returns true, so a failed save does
     * not change where the next dialog opens.
     */
    private void save(final JFileChooser fc, final String fileName) {
        if (IpCpuConfigUtilities.saveConfig(fileName, objectReference.getObject())) {
            System.setProperty(SAVE_CONFIG_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }
    }
    
    /**
     * The log entry uses a fixed English text, while the user sees the localized bundle message
     * with the same file name.
     */
    private void saveFailed(final String fileName) {
        LOG.log(System.Logger.Level.ERROR, String.format("Saving Server Settings %s failed.", fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveAsAction_save_failed_message(fileName),
                Bundle.SaveAsAction_save_failed_title(), JOptionPane.ERROR_MESSAGE);
    }
    
}
