/*
 * Lets the user choose a target file for the MSC configuration and hands the chosen path to the
 * wizard panel for writing. The dialog starts in the directory from the last save in this JVM,
 * then in the default.sys.dir property, then in the user's home. The dialog runs on the Swing
 * event thread and its result comes back through an AtomicInteger, and nothing is written unless
 * the user approves.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.window.WindowManager;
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
    private final String defaultFileName;

    public SaveAction(final MscConfigWizardPanel wizardPanel, final String defaultFileName) {
        super(Bundle.action_saveas());
        setActionCommand(ID);
        setShortDescription(getName());
        this.wizardPanel = wizardPanel;
        this.defaultFileName = defaultFileName;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {

        // The chooser is filtered by the TXT extension.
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

        // Proposes the name given to the constructor, resolved against the chosen starting
        // directory.
        fc.setSelectedFile(new File(defaultFileName));
        fc.setDialogTitle(fc.getCurrentDirectory().toString());

        // Holds the dialog result across the Runnable; it starts as CANCEL_OPTION, so an
        // interrupted or failed dialog counts as a cancel.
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

        if (state.get() == JFileChooser.APPROVE_OPTION) {
            // Stores the directory in a system property so the next save in this JVM starts there.
            System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
            wizardPanel.saveConfig(Paths.get(fc.getSelectedFile().getAbsolutePath()));
        }

    }

}
