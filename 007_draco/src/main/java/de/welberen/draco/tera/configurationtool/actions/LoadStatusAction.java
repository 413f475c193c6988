/*
 * Opens a saved status file in a new tab backed by a DemoSwitchDataModel. LoadStatusRunnable
 * either uses a file name given to its constructor or asks the user with a file chooser. It then
 * creates the tab panel and, inside a LockingRunnable bound to that panel, reads the demo data
 * while a loading status item sits in the lookup. Depending on which data parts were loaded, it
 * adds a disconnect feature and the rights of the first active admin user. It marks the tab as
 * master or slave for matrix grid setups and finally adds the full-configuration token.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.action.filechooser.ZipExtension;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.cookies.support.UserRightsPlugin;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

public class LoadStatusAction extends AbstractConvenienceAction {

    /** ID of the action. */
    public static final String ID = "action.loadstatus";

    public LoadStatusAction() {
        super(NbBundle.getMessage(LoadStatusAction.class, "action.loadstatus"));
        setActionCommand("action.loadstatus");
        // The tooltip reuses the localized action name.
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs the variant without a preset file name on the calling thread, so run opens the file
        // chooser.
        new LoadStatusRunnable().run();
    }

    public static final class LoadStatusRunnable extends TabPanelRunnable<DemoSwitchDataModel> {

        /**
         * Set in run when the current tab component is a CloseableTab, and used afterwards for the
         * master/slave title suffix; if it stays null, the title is not changed.
         */
        private CloseableTab closeableTab;
        /**
         * Preset file name; when null, run asks the user through getFileName.
         */
        private String fileName;

        public LoadStatusRunnable() {
            super(DemoSwitchDataModel.class);
        }
   
        public LoadStatusRunnable(String fileName) {
            super(DemoSwitchDataModel.class);
            this.fileName = fileName;
        }

        @Override
        protected DemoSwitchDataModel createModel() {
            return new DemoSwitchDataModel();
        }

        @Override
        public void run() {
            // If the chooser returns null or no tab panel can be created, run returns without
            // loading anything.
            final String configFileName = fileName != null ? fileName : getFileName();
            if (null == configFileName) {
                return;
            }
            // The tab title is the file's base name, while the full path is passed as the second
            // argument.
            final TabPanel<DemoSwitchDataModel> tabPanel = createTabPanel(new File(configFileName).getName(), configFileName);
            if (null == tabPanel) {
                return;
            }
            if (WindowManager.getInstance().getCurrentTabComponent() instanceof CloseableTab) {
                closeableTab = (CloseableTab) WindowManager.getInstance().getCurrentTabComponent();
            }
            final String text = NbBundle.getMessage(LoadStatusAction.class, "action.loadStatus.status.loading", configFileName);
            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(text);
            
            new LockingRunnable<TabPanel<DemoSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
                @Override
                protected void runImpl() {
                    try {
                        getBlockingComponent().addLookupItem(statusLoading);
                        // When readDemoData returns null, a warning is shown under the dialog
                        // queue lock, and processing then goes on with the config data the model
                        // holds.
                        if (getBlockingComponent().getModel().readDemoData(configFileName, false) == null) {
                            final Lock lock = DialogQueue.getInstance().getLock();
                            lock.lock();
                            try {
                                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(LoadStatusAction.class, "action.loadStatus.error.message"), NbBundle.getMessage(LoadStatusAction.class, "action.loadStatus.error.title"), JOptionPane.WARNING_MESSAGE);
                            } finally {
                                lock.unlock();
                            }
                        }

                        // A DisconnectFeature is added only when SYSTEM data was loaded, and user
                        // rights only when USER data was loaded as well.
                        Collection<ConfigData.DataPart> dataParts = getBlockingComponent().getModel().getConfigData().getDataParts();
                        if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {
                            getBlockingComponent().addLookupItem(new DisconnectFeature() {});

                            if (dataParts.contains(ConfigData.DataPart.USER)) {
                                // use the first active user with admin rights
                                for (final UserData userData : getBlockingComponent().getModel().getConfigDataManager().getActiveUsers()) {
                                    // The user is stored under the panel value "userObject" and
                                    // wrapped in a UserRightsPlugin; if no active user has admin
                                    // rights, neither is added.
                                    if (userData.hasRightAdmin()) {
                                        getBlockingComponent().putValue("userObject", userData);
                                        getBlockingComponent().addLookupItem(new UserRightsPlugin(userData));
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (ConfigException ce) {
                        // A config error is reported together with the file name that was being
                        // read.
                        CfgError.showError(configFileName, ce);
                    } finally {
                        // The loading status item is removed in finally, so it disappears even
                        // after a config error.
                        getBlockingComponent().removeLookupItem(statusLoading);
                        final ConfigData cd = tabPanel.getModel().getConfigData();
                        // The title suffix is set only for a captured closeable tab with matrix
                        // grid enabled: the master text when the grid data is status master, the
                        // slave text otherwise. Both texts come from ConnectAction's bundle.
                        if (closeableTab != null && cd.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()) {
                            if (cd.getGridData().isStatusMaster()) {
                                closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.master"));
                            } else {
                                closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.slave"));
                            }
                        }
                    }
                    // Added after the finally block, so it is also added when a ConfigException
                    // was handled above; an unchecked exception would skip it.
                    getBlockingComponent().addTokens(ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
                }
            }.run();
        }
        
        /**
         * Opens the dialog in the directory named by the system property current.dfw.dir, else
         * default.dfw.dir, else user.home, and returns null unless the user approves.
         */
        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(ZipExtension.ZIP);
            final String pathName = System.getProperty("current.dfw.dir");
            File directory = null;
            if (null != pathName) {
                directory = new File(pathName);
            }
            if (null == directory) {
                directory = new File(System.getProperty("default.dfw.dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(directory);
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            final Lock lock = DialogQueue.getInstance().getLock();
            // Starts as CANCEL_OPTION, so any result other than approval leads to a null return.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            lock.lock();
            try {
                state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            } finally {
                lock.unlock();
            }

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Stores the chosen directory for the next dialog, then builds the returned name
                // by passing the chooser to setExtension with the DTC extension.
                System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc, TeraExtension.DTC);
            }
            return null;
        }
    }
}
