/*
 * Opens a session configuration into a new tab. The no-argument constructor asks for a file
 * through a chooser. The path constructor opens the given file directly and clears the mnemonic,
 * accelerator and icons. OpenRunnable resolves the file name, creates the tab panel and stores the
 * directory and file name on it. It then reads the file through a LockingRunnable, which shows an
 * indeterminate loading status while reading.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.file.extension.CfgExtension;
import de.welberen.draco.common.ui.action.AbstractOpenAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.conappgui.DracoConAppToken;
import de.welberen.draco.conappgui.datamodel.SessionDataModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

/**
 * The open session menu item
 */
public class OpenSessionAction extends AbstractOpenAction {
    private static final System.Logger LOG = System.getLogger(OpenSessionAction.class.getName());

    /**
     * The last chooser directory of this instance, reused on its next invocation. It stays null
     * for the path constructor because getFileName returns before setting it, so the tab's
     * Directory value is null in that case.
     */
    private File directory;
    private String cfgPath;

    public OpenSessionAction() {
        super(Bundle.OpenSessionAction_title());

        setShortDescription(Bundle.OpenSessionAction_tooltip());
    }

    public OpenSessionAction(String cfgPath) {
        super(Bundle.OpenSessionAction_title2());
        this.cfgPath = cfgPath;

        setMnemonic(null);
        setAccelerator(null);
        setSmallIcon(null);
        setLargeIcon(null);

        setShortDescription(Bundle.OpenSessionAction_tooltip2());
    }

    private String getCfgPath() {
        return cfgPath;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new OpenRunnable(this).run();
    }



    public static final class OpenRunnable extends TabPanelRunnable<SessionDataModel> {
        private final OpenSessionAction action;

        public OpenRunnable(final OpenSessionAction action) {
            super(SessionDataModel.class);
            this.action = action;
        }

        @Override
        public void run() {
            final String configFileName = getFileName();
            if (null == configFileName) {
                LOG.log(System.Logger.Level.WARNING,"No config file available");
                return;
            }

            final TabPanel<SessionDataModel> tabPanel = getTabPanel(configFileName);
            if (null == tabPanel) {
                LOG.log(System.Logger.Level.WARNING,"No tabpanel available");
                return;
            }

            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(Bundle.OpenSessionAction_status_loading(configFileName));

            tabPanel.putValue("Directory", action.directory);
            tabPanel.putValue("FileName", configFileName);

            // Configured with DispatchMode.OFF_EDT; the tab panel passed in is what runImpl
            // reaches through getBlockingComponent.
            final LockingRunnable<TabPanel<SessionDataModel>> re =
                    new LockingRunnable<TabPanel<SessionDataModel>>(tabPanel,
                                                        LockingRunnable.DispatchMode.OFF_EDT) {

                        @Override
                        protected void runImpl() {
                            try {
                                getBlockingComponent().addLookupItem(statusLoading);
                                getBlockingComponent().getModel().readFile(configFileName);
                            } finally {
                                getBlockingComponent().removeLookupItem(statusLoading);
                            }

                            getBlockingComponent().addTokens(DracoConAppToken.SESSION);
                        }
                    };
            re.run();
        }

        @Override
        protected SessionDataModel createModel() {
            return new SessionDataModel();
        }

        private String getFileName() {
            // A preset path skips the chooser and all directory handling.
            if (null != action.getCfgPath()) {
                return action.getCfgPath();
            }

            final JFileChooser fc = FileChooserUtils.getFileChooser(CfgExtension.CFG);
            // The start directory is chosen in this order: this instance's last directory, then
            // the current.sys.dir property shared by all instances, then ./cfg resolved against
            // the working directory. For example, with working directory /home/u and no property
            // set, the chooser opens in /home/u/cfg.
            if (null == action.directory) {
                final String pathName = System.getProperty("current.sys.dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }
            if (null == action.directory) {
                action.directory = Paths.get("./", "cfg/").toAbsolutePath().normalize().toFile();
            }
            fc.setCurrentDirectory(action.directory);


            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Publishes the chosen folder for instances whose directory is still null. This
                // instance's own directory field is not changed here.
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }

            // Cancelling, closing the dialog or an error in it all end here with null, which run
            // logs before stopping.
            return null;
        }
    }
}
