/*
 * Button action that lets the user pick a configuration text file and hands it to
 * MscConfigWizardPanel.loadConfig. The chooser starts in the folder stored in the current.sys.dir
 * system property, falling back to default.sys.dir and then the user's home. It is shown on the
 * Swing thread while the shared DialogQueue lock is held.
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

public class OpenAction extends AbstractConvenienceAction {

    public static final String ID = "action.open";

    private final MscConfigWizardPanel wizardPanel;

    public OpenAction(MscConfigWizardPanel wizardPanel) {
        super(Bundle.action_open());
        setActionCommand(ID);
        setShortDescription(getName());
        this.wizardPanel = wizardPanel;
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
        fc.setDialogTitle(fc.getCurrentDirectory().toString());
        Lock lock = DialogQueue.getInstance().getLock();
        // Starts as CANCEL_OPTION, so if the dialog call is interrupted or throws, nothing is
        // loaded; the AtomicInteger carries the result out of the Runnable.
        AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        // The lock is taken before the dialog is shown and released in finally, even when
        // invokeAndWait fails.
        lock.lock();
        try {
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
        } finally {
            lock.unlock();
        }
        // Only an approved choice updates current.sys.dir, which SaveAction reads as well, and
        // triggers the load.
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
            wizardPanel.loadConfig(Paths.get(fc.getSelectedFile().getAbsolutePath()));
        }
    }
}
