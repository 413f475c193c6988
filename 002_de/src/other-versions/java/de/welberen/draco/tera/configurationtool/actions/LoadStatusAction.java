/*
 * Loads a saved status file into a new tab backed by a DemoSwitchDataModel. LoadStatusRunnable.run
 * first resolves the file name, either the one given or one chosen in a zip file chooser. It then
 * creates the tab and hands the loading to a LockingRunnable dispatched off the event thread,
 * which shows an indeterminate status item while it works. After the data is read, an admin from
 * the loaded users may become the tab's user, or the tab is closed when nothing was loaded. The
 * tab title is then marked for the matrix grid role, and the version and encoding displayers are
 * registered.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.listener.FirmwareUnsupportedListener;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.module.status.ConfigVersionDisplayer;
import de.welberen.draco.tera.common.module.status.EncodingDisplayer;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.cookies.support.UserRightsPlugin;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

public class LoadStatusAction extends AbstractConvenienceAction {
    
    public static final String ID = "action.loadstatus";
    
    public LoadStatusAction() {
        super(NbBundle.getMessage(LoadStatusAction.class, "action.loadstatus"));
        setActionCommand(ID);
        // The tooltip reuses the action's display name.
        setShortDescription(getName());
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs on the calling thread; only the model loading inside run is moved off the event
        // thread.
        new LoadStatusRunnable().run();
    }
    
    /**
     * Usable without the action: the String constructor loads a known file with no chooser.
     */
    public static final class LoadStatusRunnable extends TabPanelRunnable<DemoSwitchDataModel> {

        /**
         * Null means run asks the user via getFileName; set only by the second constructor.
         */
        private String fileName;
        /**
         * Captured in run when the current tab component is a CloseableTab. The finally block uses
         * it to add a grid master or slave suffix to the title.
         */
        private CloseableTab closeableTab;

        public LoadStatusRunnable() {
            super(DemoSwitchDataModel.class);
        }

        public LoadStatusRunnable(String fileName) {
            super(DemoSwitchDataModel.class);
            this.fileName = fileName;
        }
        
        @Override
        protected DemoSwitchDataModel createModel() {
            // Each new tab gets a fresh, empty demo model.
            return new DemoSwitchDataModel();
        }
        
        @Override
        public void run() {
           final String configFileName = fileName != null ?
                   fileName : getFileName();
           // Null here means the chooser was cancelled, so no tab is created.
           if (null == configFileName) {
               return;
            }
           final TabPanel<DemoSwitchDataModel> tabPanel = createTabPanel(
                   new File(configFileName).getName(),
                   configFileName);
           // A null panel means no tab could be created, and nothing is loaded.
           if (null == tabPanel) {
               return;
            }
           // Read after createTabPanel; if the current component is not a CloseableTab,
           // closeableTab stays null and the title suffix is skipped.
           if (WindowManager.getInstance().getCurrentTabComponent() instanceof CloseableTab) {
            this.closeableTab = (CloseableTab) WindowManager.getInstance().getCurrentTabComponent();
            }
           final String text = NbBundle.getMessage(LoadStatusAction.class, "action.loadStatus.status.loading", configFileName); // NOI18N
           final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(text);
            
           new LockingRunnable<TabPanel<DemoSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
                @Override
               protected void runImpl() {
           try {
               // add the progress indicator
               getBlockingComponent().addLookupItem(statusLoading);
               // Registered before readDemoData so that unsupported-firmware property changes
               // fired during the read reach the listener.
               getBlockingComponent().getModel().
                addPropertyChangeListener("ConfigDataModel.UnsupportedFirmware",
                new FirmwareUnsupportedListener(getBlockingComponent().getModel()));
                   // A null result only triggers a warning dialog; processing continues with
                   // whatever data parts the model now holds.
                   if (getBlockingComponent().getModel().readDemoData(configFileName, false) == null) {
                       OptionPane.showMessageDialog(
                               WindowManager.getInstance().getMainFrame(),
                               NbBundle.getMessage(LoadStatusAction.class, "action.loadStatus.error.message"),
                               NbBundle.getMessage(LoadStatusAction.class, "action.loadStatus.error.title"),
                               JOptionPane.WARNING_MESSAGE
                       );
                   }


                Collection<ConfigData.DataPart> dataParts = getBlockingComponent().getModel().
                        getConfigData().getDataParts();
                // A user is chosen only when both SYSTEM and USER parts were loaded. The first
                // active user with admin rights, in getActiveUsers order, is stored as
                // "userObject" and wrapped in a UserRightsPlugin; if no admin exists, nothing is
                // set.
                if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {
                    if (dataParts.contains(ConfigData.DataPart.USER)) {
                        for (UserData userData : getBlockingComponent().getModel().
                                getConfigDataManager().getActiveUsers()) {
                            if (userData.hasRightAdmin()) {
                                getBlockingComponent().putValue(
                                    "userObject", userData);
                                // at this point we can set the user that has admin rights as selected user
                                getBlockingComponent().addLookupItem(
                                    new UserRightsPlugin(userData));
                                break;
                            }
                        }
                    }
                } else if (dataParts.isEmpty()) {
                    WindowManager.getInstance().closeComponent(tabPanel);
                }
                        } catch (final ConfigException ce) {
                            ConfigErrorOptionPane.showError(configFileName, ce);
                        } finally {
                            getBlockingComponent().removeLookupItem(statusLoading);
                            // Runs even after the tab was closed above. The model cast matches the
                            // type the panel was created with.
                            ConfigData cd = ((DemoSwitchDataModel) tabPanel.getModel()).getConfigData();

                            // The title suffix is applied only when a CloseableTab was captured
                            // and matrix grid is enabled; the status-master flag picks the master
                            // or slave text.
                            if (LoadStatusAction.LoadStatusRunnable.this.closeableTab != null && cd.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled())    {
                                if (cd.getGridData().isStatusMaster())   {
                                    LoadStatusAction.LoadStatusRunnable.this.closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.master"));
                                }
                                else {
                                    LoadStatusAction.LoadStatusRunnable.this.closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.slave"));
                                }
                            }
                        }

                        // Reached after a normal load or a reported ConfigException, also for a
                        // tab closed because nothing was loaded.
                        ConfigVersionDisplayer.register(tabPanel);
                        EncodingDisplayer.register(tabPanel);
                        getBlockingComponent().addTokens(ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
                }
            }.run();
        }
        
        /**
         * Starts in the directory from "current.dfw.dir", or else "default.dfw.dir", or else the
         * user home. It returns FileChooserUtils.setExtension's result on approval and null
         * otherwise.
         */
        private String getFileName() {
           final JFileChooser fc = FileChooserUtils.getFileChooser(ZipExtension.ZIP);
           final String pathName = System.getProperty("current.dfw.dir"); // NOI18N
           File directory = null;
           if (null != pathName) {
               directory = new File(pathName);
            }
            
           if (null == directory) {
               directory = new File(System.getProperty("default.dfw.dir", System.getProperty("user.home"))); // NOI18N
            }
            
           fc.setCurrentDirectory(directory);
           // The title shows the starting directory's path.
           fc.setDialogTitle(fc.getCurrentDirectory().toString());
            
           // Starts as CANCEL_OPTION and is then overwritten by the dialog result.
           final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            
           state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            
           if (state.get() == JFileChooser.APPROVE_OPTION) {
               // store this directory for future use
               System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath()); // NOI18N
                return FileChooserUtils.setExtension(fc);
            }
           return null;
        }
    }
}
