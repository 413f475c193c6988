/*
 * Save-as action that writes the referenced extender's IP CPU configuration to a file the user
 * picks. actionPerformed sets up a file chooser in the last directory saved to and shows it
 * through SwingHelper.invokeAndWait. It then either calls save or posts a cancelled status
 * message. save passes the writing to IpCpuConfigUtilities.saveConfig and remembers the directory
 * only on success; otherwise saveFailed logs the failure and shows an error dialog.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.swing.SwingHelper;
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

public class SaveAsAction extends AbstractConvenienceAction {
    
    private static final Logger LOG = Logger.getLogger(SaveAsAction.class.getName());
    private static final String DEFAULT_FILENAME = "Config";
    /**
     * System property key that remembers the directory of the last successful save. Being a system
     * property, it lasts only for the running JVM.
     */
    private static final String SAVE_CONFIG_DIRECTORY = "ReadConfigButton.file";
    private static final TeraExtension EXT = TeraExtension.TXT;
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
        // Nothing happens when the reference holds no extender.
        if (objectReference.getObject() != null) {
            // Falls back to the user's home directory until a save has succeeded and set the
            // property.
            final File directory = new File(System.getProperty(SAVE_CONFIG_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(EXT);
            fc.setCurrentDirectory(directory);
            // Preselects a file name made from DEFAULT_FILENAME, a dot and the extension string of
            // EXT.
            fc.setSelectedFile(new File(DEFAULT_FILENAME + "." + EXT.getExtension()));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            // Starts as CANCEL_OPTION, so if the dialog call is interrupted or throws, the outcome
            // counts as cancelled.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                // The dialog's return value is carried out of the Runnable in the AtomicInteger,
                // because a local variable cannot be assigned from inside it.
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
            }
            // The name is read after setExtension and used in the success, failure and
            // cancellation messages alike.
            final String fileName = FileChooserUtils.setExtension(fc);
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                save(fc, fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_cancelled(fileName), lm));
            }
        }
    }
    
    private void save(final JFileChooser fc, final String fileName) {
        if (IpCpuConfigUtilities.saveConfig(fileName, objectReference.getObject())) {
            // Only a successful save updates the remembered directory, so the next dialog opens
            // where this file was written.
            System.setProperty(SAVE_CONFIG_DIRECTORY, fc.getCurrentDirectory().getAbsolutePath());
            lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveAsAction_save_success(fileName), lm));
        } else {
            saveFailed(fileName);
        }
    }
    
    private void saveFailed(final String fileName) {
        // The same failure text goes to the log at SEVERE level and to an error dialog over the
        // main frame.
        LOG.log(Level.SEVERE, Bundle.SaveAsAction_save_failed_message(fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveAsAction_save_failed_message(fileName), Bundle.SaveAsAction_save_failed_title(), JOptionPane.ERROR_MESSAGE);
    }
    
}
