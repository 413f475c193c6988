/*
 * Loads a demo switch status from a zip file into a new tab. The file comes either from the
 * constructor or from a file chooser that remembers its directory in the "current.dfw.dir" system
 * property. Opening and reading are split: run creates the tab on the calling thread, then a
 * LockingRunnable in OFF_EDT mode reads the demo data while the tab is locked and a loading status
 * item sits in its lookup. Afterwards the data parts that were read decide whether an admin user
 * is attached, the tab is closed, or the full-configuration token is added.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import de.welberen.draco.multiviewer.tool.cookies.support.UserRightsPlugin;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

public class LoadStatusAction extends AbstractConvenienceAction {
    
    public final static String ID = "action.loadstatus";

    public LoadStatusAction() {
        super(Bundle.LoadStatusAction_action_loadstatus());
        setActionCommand(ID);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh runnable is used for every invocation, so no file name is preset and the user is
        // always asked through the chooser.
        new LoadStatusRunnable().run();
    }
    
    public static final class LoadStatusRunnable extends TabPanelRunnable<DemoSwitchDataModel> {
        
        /**
         * Set in run to the current tab component when that component is a CloseableTab; it stays
         * null otherwise.
         */
        private CloseableTab closeableTab;
        /**
         * Preset path from the second constructor; when null, run asks the user for a file
         * instead.
         */
        private String fileName;
        
        public LoadStatusRunnable() {
            super(DemoSwitchDataModel.class);
        }
        
        public LoadStatusRunnable(final String fileName) {
            super(DemoSwitchDataModel.class);
            this.fileName = fileName;
        }
        
        @Override
        protected DemoSwitchDataModel createModel() {
            return new DemoSwitchDataModel();
        }

        @Override
        public void run() {
            // A preset name takes priority over the dialog. A null result means the dialog was
            // cancelled, and nothing is created.
            final String configFileName = fileName != null ? fileName : getFileName();
            if (null == configFileName) {
                return;
            }
            // The tab title is the bare file name while the full path goes along as the second
            // argument. For example, "/data/demo.zip" gives the title "demo.zip".
            final TabPanel<DemoSwitchDataModel> tabPanel = createTabPanel(new File(configFileName).getName(), configFileName);
            // createTabPanel may return null, and then no loading is started.
            if (null == tabPanel) {
                return;
            }
                if (WindowManager.getInstance().getCurrentTabComponent() instanceof CloseableTab) {
                        closeableTab = (CloseableTab) WindowManager.getInstance().getCurrentTabComponent();
            }
            final String text = Bundle.LoadStatusAction_action_loadStatus_status_loading(configFileName);
            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(text);
            new LockingRunnable<TabPanel<DemoSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
                @Override
                protected void runImpl() {
                    try {
                        getBlockingComponent().addLookupItem(statusLoading);
                        // A null result only shows a warning; processing continues to the
                        // data-part check below with whatever the model holds.
                        if (getBlockingComponent().getModel().readDemoData(configFileName,false) == null) {
                            OptionPane.showMessageDialog(
                                    WindowManager.getInstance().getMainFrame(), 
                                    Bundle.LoadStatusAction_action_loadStatus_error_message(),
                                    Bundle.LoadStatusAction_action_loadStatus_error_title(), 
                                    OptionPane.WARNING_MESSAGE);
                        }
                        // An admin user is looked up only when both SYSTEM and USER parts were
                        // loaded. Only the first active admin is stored as "userObject" and gets a
                        // rights plugin. With no data parts at all the tab is closed and gets no
                        // tokens.
                        final Collection<ConfigData.DataPart> dataParts = getBlockingComponent().getModel().getConfigData().getDataParts();
                        if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {
                            if (dataParts.contains(ConfigData.DataPart.USER)) {
                                for (final UserData userData : getBlockingComponent().getModel().getConfigDataManager().getActiveUsers()) {
                                    if (userData.hasRightAdmin()) {
                                        getBlockingComponent().putValue("userObject", userData);
                                        getBlockingComponent().addLookupItem(new UserRightsPlugin(userData));
                                        break;
                                    }
                                }
                            }
                        } else if (dataParts.isEmpty()) {
                            // Closes the outer tabPanel, which is the same object as the blocking
                            // component. Returning here skips adding tokens to the closed tab.
                            WindowManager.getInstance().closeComponent(tabPanel);
                            return;
                        }
                    } catch (ConfigException ce) {
                        // The error dialog replaces the warning path; execution falls through the
                        // finally block and continues below.
                        ConfigErrorOptionPane.showError(configFileName, ce);
                    } finally {
                        // Runs on every path, including the early return and a ConfigException, so
                        // the loading indicator never stays in the lookup.
                        getBlockingComponent().removeLookupItem(statusLoading);
                    }
                    // This is outside the try, so the tokens are added even after a
                    // ConfigException (but not to a tab closed above).
                    getBlockingComponent().addTokens(ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
                }
            }.run();
        }
        
        private String getFileName() {
        final JFileChooser fc = FileChooserUtils.getFileChooser(ZipExtension.ZIP);
        // The directory last used in this JVM comes first. Without it, the chooser falls back to
        // "default.dfw.dir" and then to the user's home directory.
        String pathName = System.getProperty("current.dfw.dir");
        File directory = null;
        if (null != pathName) {
            directory = new File(pathName);
        }

        if (null == directory) {
            directory = new File(System.getProperty("default.dfw.dir", System.getProperty("user.home")));
        }
        fc.setCurrentDirectory(directory);
        // The dialog title shows the starting directory's path.
        fc.setDialogTitle(fc.getCurrentDirectory().toString());
        // The CANCEL_OPTION start value is overwritten at once by the dialog's return value.
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            // Only an approved choice updates the remembered directory, so cancelling keeps the
            // previous start location.
            System.setProperty("current.dfw.dir", fc.getCurrentDirectory().getAbsolutePath());
            // The returned path is built by FileChooserUtils.setExtension from the chooser's
            // selection.
            return FileChooserUtils.setExtension(fc);
        } else {
            return null;
        }
    }  
    }
}
