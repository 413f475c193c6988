/*
 * Button action that asks for a target file and passes it to MscConfigWizardPanel.saveConfig. It
 * uses the same start-folder fallback as OpenAction: current.sys.dir, then default.sys.dir, then
 * the user's home. The save dialog is shown on the Swing thread while the shared DialogQueue lock
 * is held, and its result is read afterwards on the calling thread.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;

public class SaveAction extends AbstractConvenienceAction {

    public static final String ID = "action.saveas";
    private final MscConfigWizardPanel wizardPanel;
    /**
     * Name suggested in the chooser; the wizard panel passes CONFIG.TXT.
     */
    private final String defaultFileName;

    public SaveAction(MscConfigWizardPanel wizardPanel, String defaultFileName) {
        super(Bundle.action_saveas());
        setActionCommand(ID);
        setShortDescription(getName());
        this.wizardPanel = wizardPanel;
        this.defaultFileName = defaultFileName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.TXT);
        File directory = null;
        final String pathName = System.getProperty("current.sys.dir");
        if (pathName != null) {
            directory = new File(pathName);
        }
        if (null == directory) {
            directory = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
        }
        fc.setCurrentDirectory(directory);
        // Puts defaultFileName into the chooser as the preselected file before the dialog opens.
        fc.setSelectedFile(new File(defaultFileName));
        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        Lock lock = DialogQueue.getInstance().getLock();
        // Starts as CANCEL_OPTION, so an interrupted or failing dialog call saves nothing; the
        // AtomicInteger carries the result out of the Runnable.
        AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        // The lock is released in finally whether or not invokeAndWait succeeds.
        lock.lock();
        try {
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
        } finally {
            lock.unlock();
        }
        // Saving happens only on approval, and the chosen folder is stored in current.sys.dir for
        // the next open or save dialog.
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
            wizardPanel.saveConfig(Paths.get(fc.getSelectedFile().getAbsolutePath()));
        }
    }
}
