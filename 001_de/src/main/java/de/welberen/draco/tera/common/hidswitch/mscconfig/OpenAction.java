/*
 * Lets the user pick a text file and passes its path to the layout panel's loadConfig. The dialog
 * starts in the directory named by the current.sys.dir system property, otherwise in
 * default.sys.dir, and otherwise in the user's home directory. After an approved choice, the
 * chosen folder is stored back into current.sys.dir, so the next open or save dialog starts there.
 * The dialog runs through invokeAndWait, and its result comes back through an AtomicInteger.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

public class OpenAction extends AbstractConvenienceAction {

    public static final String ID = "action.open";
    
    /**
     * Receives the chosen path. Its loadConfig reports results through the wizard data, which
     * readSettings must already have supplied.
     */
    private final MscConfigWizardPanel wizardPanel;

    public OpenAction(MscConfigWizardPanel wizardPanel) {
        super(Bundle.action_open());

        setActionCommand(ID);
        setShortDescription(getName());
        this.wizardPanel = wizardPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Create a file chooser
        final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.TXT);

        File directory = null;
        String pathName = System.getProperty("current.sys.dir");
        
        if (pathName != null) {
            directory = new File(pathName);
        }
        
        if (null == directory) {
            directory = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
        }

        fc.setCurrentDirectory(directory);
        fc.setDialogTitle(fc.getCurrentDirectory().toString());
        // In response to a button click:
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
                }
            });
        } catch (InterruptedException | InvocationTargetException ignore) {
            // nobody cares!
        }
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            // Records the chosen folder as the start directory for later dialogs, including
            // SaveAction's.
            System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
            wizardPanel.loadConfig(Paths.get(fc.getSelectedFile().getAbsolutePath()));
        }
    }
}
