/*
 * Lets the user choose a target file and asks the layout panel to write the current layout there.
 * The start directory is resolved the same way as in OpenAction: current.sys.dir, then
 * default.sys.dir, then the user's home. The file name given at construction is preselected. The
 * save dialog runs through invokeAndWait, with its result carried out in an AtomicInteger. On
 * approval the folder is remembered in current.sys.dir and the absolute path is handed to
 * saveConfig.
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

public class SaveAction extends AbstractConvenienceAction {

    public static final String ID = "action.saveas";

    private final MscConfigWizardPanel wizardPanel;
    /**
     * Name preselected in the dialog. The layout panel passes CONFIG.TXT, the same name it uses on
     * the drive.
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
        // Only a suggestion; the user may type another name or pick another file.
        fc.setSelectedFile(new File(defaultFileName));
        fc.setDialogTitle(fc.getCurrentDirectory().toString());
        // In response to a button click:
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                }
            });
        } catch (InterruptedException | InvocationTargetException ignore) {
            // nobody cares!
        }
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
            // saveConfig reports success or failure as a wizard message itself and does not throw
            // an IOException.
            wizardPanel.saveConfig(Paths.get(fc.getSelectedFile().getAbsolutePath()));
        }
    }
}
