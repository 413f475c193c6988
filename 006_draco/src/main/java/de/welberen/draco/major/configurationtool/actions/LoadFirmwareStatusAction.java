/*
 * Loads a firmware file into a switch data model tab and shows the firmware status panel.
 * actionPerformed runs a FirmwareLoader directly on the calling thread. The loader takes its file
 * name from the constructor or, when none is given, from a file chooser. It gets a tab through
 * getTabPanel, adds the FIRMWARE token, activates "STATUS_FIRMWARE" and loads the file into the
 * model's firmware data. The chooser's folder is kept in the current.dfw.dir system property for
 * the next call.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.configurationtool.actions.utils.Utils;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;

import org.openide.util.NbBundle;

public final class LoadFirmwareStatusAction extends AbstractConvenienceAction {

    /**
     * Serves both as the bundle key for the action name and as the action command.
     */
    public static final String ID = "action.loadfirmware";

    public LoadFirmwareStatusAction() {
        super(NbBundle.getMessage(LoadFirmwareStatusAction.class, ID));

        setActionCommand(ID);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        new FirmwareLoader().run();
    }

    /**
     * The String constructor supplies a fixed file name and so skips the chooser. The no-argument
     * form passes null and asks the user.
     */
    public static final class FirmwareLoader extends TabPanelRunnable<MajorSwitchDataModel> {
        
        private String fileName;

        public FirmwareLoader() {
            this(null);
        }

        public FirmwareLoader(final String fileName) {
            // The superclass receives the model class and two resource strings. createModel
            // supplies a new MajorSwitchDataModel whenever the superclass needs one.
            super(MajorSwitchDataModel.class,
                    NbBundle.getMessage(LoadFirmwareStatusAction.class, "action.loadfirmware.tabquestion"),
                    NbBundle.getMessage(LoadFirmwareStatusAction.class, "action.loadfirmware.tabquestion.title"));
            
            this.fileName = fileName;
        }

        @Override
        public void run() {
            final String firmwareFileName = fileName != null ? fileName : getFirmwareFile();
            
            // A cancelled chooser yields null, which ends the task without touching any tab.
            if (null == firmwareFileName) {
                return;
            }

            final TabPanel<MajorSwitchDataModel> tabPanel = getTabPanel(firmwareFileName);

            if (null == tabPanel) {
                return;
            }

            try {
                // Token and panel are set before loading, so a failed load still leaves the
                // FIRMWARE token and the firmware panel in place. A ConfigException is shown
                // through CfgError, and the success message is skipped.
                tabPanel.addTokens(ConfigurationToolToken.FIRMWARE);
                tabPanel.setActivePanel("STATUS_FIRMWARE", null);
                tabPanel.getModel().getFirmwareData().loadFirmware(firmwareFileName);

                tabPanel.addLookupItem(StatusBar.createTemporary(
                    NbBundle.getMessage(LoadFirmwareStatusAction.class, "action.loadfirmware.status.successful"),
                    tabPanel));
            } catch (final ConfigException ce) {
                CfgError.showError("", ce);
            }
        }

        @Override
        protected MajorSwitchDataModel createModel() {
            return new MajorSwitchDataModel();
        }

        private String getFirmwareFile() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(Utils.MajorExtension.DFW);
            final String pathName = System.getProperty("current.dfw.dir");
            File directory = null;
            
            // The folder comes from current.dfw.dir if set, else from default.dfw.dir, else from
            // the user's home directory.
            if (null != pathName) {
                directory = new File(pathName);
            }

            if (null == directory) {
                directory = new File(System.getProperty("default.dfw.dir", System.getProperty("user.home")));
            }
            
            fc.setCurrentDirectory(directory);
            // The dialog title shows the path of the starting folder.
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            final Lock lock = DialogQueue.getInstance().getLock();
            
            // The chooser opens while the DialogQueue lock is held; finally releases it even if
            // the dialog throws.
            lock.lock();
            
            try {
                // open a file load dialog
                state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            } finally {
                lock.unlock();
            }

            // Only APPROVE_OPTION returns a name. The folder the chooser ended in is stored as
            // current.dfw.dir. The returned name comes from FileChooserUtils.setExtension with the
            // DFW extension.
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc, Utils.MajorExtension.DFW);
            } else {
                return null;
            }
        }
    }
}
