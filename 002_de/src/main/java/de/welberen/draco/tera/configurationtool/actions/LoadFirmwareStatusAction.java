/*
 * Loads a firmware status file into a new tab panel, using either a path given to the runnable or
 * one picked in a file chooser. The action creates a runnable without a path, so the user is
 * always asked. The runnable's run picks the path, creates the tab, then reads the firmware
 * through a LockingRunnable set to OFF_EDT. While the read runs, an indeterminate status item is
 * shown, and the tab is then tagged as fully configured.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraFirmwareStatusDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;

import org.openide.util.NbBundle;

public class LoadFirmwareStatusAction extends AbstractConvenienceAction {

    /**
     * Serves as the bundle key for the action name, as the action command, and as the prefix of
     * the loading-status message key.
     */
    public final static String ID = "action.loadfirmwarestatus";

    public LoadFirmwareStatusAction() {
        super(NbBundle.getMessage(LoadFirmwareStatusAction.class, ID));
        setActionCommand(ID);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new LoadFirmwareRunnable().run();
    }

    public final static class LoadFirmwareRunnable extends TabPanelRunnable<TeraFirmwareStatusDataModel> {

        /**
         * Stays null when built by the no-argument constructor, which makes run fall back to the
         * file chooser.
         */
        private String fileName;
        
        public LoadFirmwareRunnable() {
            super(TeraFirmwareStatusDataModel.class);
        }
        
        public LoadFirmwareRunnable(String fileName) {
            super(TeraFirmwareStatusDataModel.class);
            this.fileName = fileName;
        }

        @Override
        protected TeraFirmwareStatusDataModel createModel() {
            return new TeraFirmwareStatusDataModel();
        }

        @Override
        public void run() {
            // A path given to the constructor wins; a null result means the dialog was cancelled,
            // so nothing is created.
            final String configFileName = fileName != null ? fileName : this.getFileName();
            if (null == configFileName) {
                return;
            }

            // The tab is titled with the bare file name, so "/data/x.dtf" gives "x.dtf", and the
            // full path is passed as well; a null panel stops the load.
            final TabPanel<TeraFirmwareStatusDataModel> tabPanel = createTabPanel(
                    new File(configFileName).getName(), configFileName);
            if (null == tabPanel) {
                return;
            }

            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(
                    NbBundle.getMessage(LoadFirmwareStatusAction.class, ID + ".status.loading", configFileName));
            
            new LockingRunnable<TabPanel<TeraFirmwareStatusDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
                @Override
                protected void runImpl() {
                    // The full-configuration token is added after the try block, so the tab is
                    // tagged even when reading throws a ConfigException.
                    try {
                        getBlockingComponent().addLookupItem(statusLoading);
                        // Cache clearing is turned off on the firmware data before the read
                        // starts.
                        getBlockingComponent().getModel().getFirmwareData().setCacheClearable(false);
                        getBlockingComponent().getModel().getFirmwareData().readFirmware(configFileName);
                    } catch (final ConfigException ce) {
                        // Only ConfigException is reported, as an error naming the file; other
                        // exceptions pass through.
                        CfgError.showError(configFileName, ce);
                    } finally {
                        // The status item is removed whether the read succeeds or fails.
                        getBlockingComponent().removeLookupItem(statusLoading);
                    }

                    // mark the tab panel as fully configured
                    getBlockingComponent().addTokens(ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
                }
            }.run();

        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DTF);
            
            // The chooser starts in the last approved directory, else in "default.dfw.dir", else
            // in the user's home directory.
            String pathName = System.getProperty("current.dfw.dir");
            File directory = null;
            if (null != pathName) {
                directory = new File(pathName);
            }
            if (null == directory) {
                directory = new File(System.getProperty("default.dfw.dir", System.getProperty("user.home")));
            }
            
            fc.setCurrentDirectory(directory);
            // The dialog title shows the starting directory path.
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            // The shared DialogQueue lock is held while the modal dialog is open and is released
            // even if the dialog throws.
            final Lock lock = DialogQueue.getInstance().getLock();
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            
            lock.lock();
            try {
                state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            } finally {
                lock.unlock();
            }

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // The approved directory is stored so the next dialog opens there.
                System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc, TeraExtension.DTF);
            }
            
            // A null return tells run that the user cancelled.
            return null;
        }
    }
}
