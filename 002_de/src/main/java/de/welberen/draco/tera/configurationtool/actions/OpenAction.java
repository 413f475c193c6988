/*
 * Opens a configuration file into a tab. The action's handler builds an OpenRunnable, which takes
 * a given file name or asks for one with a file chooser, then gets or creates a tab panel and
 * stores the folder and file name on it. It reads the file inside a LockingRunnable in OFF_EDT
 * dispatch mode. Once the file is read, the loaded data parts decide whether the tab gets the
 * full-configuration token or the system-configuration token, or is closed. The action's directory
 * field is shared state: it sets the chooser's start folder and is updated by each open.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.ui.action.AbstractOpenAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.listener.FirmwareUnsupportedListener;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.module.status.ConfigVersionDisplayer;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

import org.openide.util.NbBundle;

public class OpenAction extends AbstractOpenAction {

    /**
     * Last folder used. run sets it from the opened file's parent and getFileName sets it from
     * system properties; every OpenRunnable built on this action shares it.
     */
    private File directory;

    public OpenAction() {
        setShortDescription(NbBundle.getMessage(OpenAction.class, "action.open.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        (new OpenRunnable(this)).run();
    }

    public final static class OpenRunnable extends TabPanelRunnable<TeraConfigDataModel> {

        private final OpenAction action;
        private String fileName;
        private boolean newTabMode;

        public OpenRunnable(final OpenAction action) {
            this(action, null);
        }

        public OpenRunnable(final OpenAction action, final String fileName) {
            this(action, fileName, false);
        }

        public OpenRunnable(final OpenAction action, final String fileName, final boolean newTabMode) {
            super(TeraConfigDataModel.class);
            this.action = action;
            this.fileName = fileName;
            this.newTabMode = newTabMode;
        }

        @Override
        public void run() {
            // An explicit file name skips the chooser. A null result here means the dialog was not
            // approved, so nothing happens.
            final String configFileName = (fileName != null) ? fileName : getFileName();
            if (null == configFileName) {
                return;
            }
            // In new-tab mode a tab titled with the bare file name is created; otherwise
            // getTabPanel supplies the tab for the path. A null panel ends the open.
            final TabPanel<TeraConfigDataModel> tabPanel = newTabMode ? createTabPanel(new File(configFileName).getName(), configFileName) : getTabPanel(configFileName);
            if (null == tabPanel) {
                return;
            }
            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(NbBundle.getMessage(OpenAction.class, "action.open.status.loading", configFileName));
            ConfigVersionDisplayer.register(tabPanel, false);
            // For a bare name such as "a.dtc", getParentFile returns null, which lets getFileName
            // fall back to the system properties on the next open.
            action.directory = new File(configFileName).getParentFile();
            tabPanel.putValue("Directory", action.directory);
            tabPanel.putValue("FileName", configFileName);
            (new LockingRunnable<TabPanel<TeraConfigDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

                @Override
                protected void runImpl() {
                    try {
                        // The loading indicator is removed in the finally block, so it disappears
                        // even when readFile throws.
                        getBlockingComponent().addLookupItem(statusLoading);
                        getBlockingComponent().getModel().addPropertyChangeListener("ConfigDataModel.UnsupportedFirmware", new FirmwareUnsupportedListener(getBlockingComponent().getModel()));
                        getBlockingComponent().getModel().readFile(configFileName);
                    } catch (ConfigException ce) {
                        // A ConfigException is shown to the user and not rethrown, so the
                        // data-part check below still runs on whatever the model holds.
                        ConfigErrorOptionPane.showError(configFileName, ce);
                    } finally {
                        getBlockingComponent().removeLookupItem(statusLoading);
                    }

                    final Collection<ConfigData.DataPart> dataParts = getBlockingComponent().getModel().getConfigData().getDataParts();
                    if (ConfigData.DataPart.isValid(getBlockingComponent().getModel().getConfigMetaData(), dataParts)) {
                        getBlockingComponent().addTokens(ConfigurationToolToken.FULL_CONFIGURATION);
                    } else if (!dataParts.isEmpty() && !dataParts.containsAll(EnumSet.of(ConfigData.DataPart.CONSOLE, ConfigData.DataPart.CPU, ConfigData.DataPart.EXTENDER, ConfigData.DataPart.FUNCTION_KEY, ConfigData.DataPart.PORT, ConfigData.DataPart.USER))) {
                        getBlockingComponent().addTokens(ConfigurationToolToken.SYSTEM_CONFIGURATION);
                    } else {
                        WindowManager.getInstance().closeComponent(getBlockingComponent());
                    }
                }
            }).run();

        }

        @Override
        protected TeraConfigDataModel createModel() {
            return new TeraConfigDataModel();
        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DTC);
            // Start folder priority: the action's directory, then current.sys.dir, then
            // default.sys.dir, then user.home.
            if (null == action.directory) {
                final String pathName = System.getProperty("current.sys.dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }
            if (null == action.directory) {
                action.directory = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(action.directory);
            AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Stored in current.sys.dir so that a later action with a null directory starts in
                // this folder.
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }
            // Any result other than APPROVE_OPTION, including cancel or error, returns null so run
            // stops.
            return null;
        }

    }

}
