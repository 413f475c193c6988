/*
 * Opens a configuration file into a tab panel. The file name either comes from a constructor
 * argument or is picked in a file chooser. OpenRunnable resolves the name, gets or creates the
 * tab, records the directory and file name on it, and then reads the file off the event thread
 * under a LockingRunnable. After reading, it inspects which data parts were loaded and then either
 * tags the tab with a configuration token or closes it. The action's directory field is shared by
 * every OpenRunnable built for it and carries the last used directory from one open to the next.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractOpenAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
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
     * Last directory used, or null before the first open; OpenRunnable reads and writes it
     * directly.
     */
    private File directory;

    public OpenAction() {
        setShortDescription(NbBundle.getMessage(OpenAction.class, "action.open.tooltip"));
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Runs the runnable on the caller's thread, so the file chooser and tab lookup happen
        // there, and only the file reading is moved off the event thread.
        new OpenRunnable(OpenAction.this).run();
    }

    public static final class OpenRunnable extends TabPanelRunnable<TeraConfigDataModel> {
        
        private final OpenAction action;
        private String fileName;
        /**
         * When true, a new tab titled with the bare file name is always created; otherwise
         * getTabPanel supplies the tab for the path.
         */
        private boolean newTabMode;
        
        public OpenRunnable(final OpenAction action) {
            this(action, null);
        }
        
        public OpenRunnable(final OpenAction action, final String fileName) {
            this(action, fileName, false);
        }
        
        public OpenRunnable(final OpenAction action, final String fileName, boolean newTabMode) {
            super(TeraConfigDataModel.class);
            this.action = action;
            this.fileName = fileName;
            this.newTabMode = newTabMode;
        }
        
        @Override
        public void run() {
            // An explicit name skips the chooser; a null result means the chooser was cancelled,
            // and nothing else happens.
            final String configFileName = fileName != null ? fileName : getFileName();
            if (null == configFileName) {
                return;
            }
            final TabPanel<TeraConfigDataModel> tabPanel = newTabMode ? createTabPanel(new File(configFileName).getName(), configFileName) : getTabPanel(configFileName);
            // With no tab panel available there is nowhere to load the model, so the open is
            // abandoned before any state changes.
            if (null == tabPanel) {
                return;
            }
            // The indeterminate status item is created here, but it is only added to the tab
            // inside the locked runnable, right before reading starts.
            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(NbBundle.getMessage(OpenAction.class, "action.open.status.loading", configFileName));
            ConfigVersionDisplayer.register(tabPanel, false);
            // remember the file's directory and store it with the file name in the tab panel
            action.directory = new File(configFileName).getParentFile();
            tabPanel.putValue("Directory", action.directory);
            tabPanel.putValue("FileName", configFileName);
            new LockingRunnable<TabPanel<TeraConfigDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
                @Override
                protected void runImpl() {
                    try {
                        // The status item is removed in finally, so the loading indicator
                        // disappears even when readFile throws a ConfigException.
                        getBlockingComponent().addLookupItem(statusLoading);
                        getBlockingComponent().getModel().readFile(configFileName);
                    } catch (ConfigException ce) {
                        // After the error is shown, execution continues and inspects whatever data
                        // parts the model holds.
                        CfgError.showError(configFileName, ce);
                    } finally {
                        getBlockingComponent().removeLookupItem(statusLoading);
                    }
                    final Collection<ConfigData.DataPart> dataParts = getBlockingComponent().getModel().getConfigData().getDataParts();
                    // When isValid accepts the loaded parts for the metadata, the tab gets
                    // FULL_CONFIGURATION.
                    if (ConfigData.DataPart.isValid(getBlockingComponent().getModel().getConfigMetaData(), dataParts)) {
                        getBlockingComponent().addTokens(ConfigurationToolToken.FULL_CONFIGURATION);
                    } else {
                        // An invalid result with no parts, or with all six listed parts, closes
                        // the tab. Any other subset, for example only CONSOLE and CPU, keeps it
                        // open with SYSTEM_CONFIGURATION.
                        if (dataParts.isEmpty() || dataParts.containsAll(EnumSet.of(ConfigData.DataPart.CONSOLE, ConfigData.DataPart.CPU, ConfigData.DataPart.EXTENDER, ConfigData.DataPart.FUNCTION_KEY, ConfigData.DataPart.PORT, ConfigData.DataPart.USER))) {
                            WindowManager.getInstance().closeComponent(getBlockingComponent());
                        } else {
                            getBlockingComponent().addTokens(ConfigurationToolToken.SYSTEM_CONFIGURATION);
                        }
                    }
                }
            }.run();
        }
        
        @Override
        protected TeraConfigDataModel createModel() {
            return new TeraConfigDataModel();
        }
        
        /**
         * Returns the chosen path, or null on cancel. The start directory is picked from the
         * remembered directory, then the current.sys.dir property, then default.sys.dir, and
         * finally user.home.
         */
        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DTC);
            // determine the start directory of the file chooser
            if (null == action.directory) {
                String pathName = System.getProperty("current.sys.dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }
            if (null == action.directory) {
                action.directory = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(action.directory);
            
            AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            // The dialog is parented to the main frame and blocks until it is dismissed.
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Storing the chooser's directory in a system property lets a fresh OpenAction,
                // whose directory is still null, start in the same place.
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            }
            // Null covers cancel and error results alike; run treats it as "do nothing".
            return null;
        }
    }
    
}
