/*
 * Opens a multiviewer configuration file (DMC chooser filter) into a tab, either a new one or the
 * one getTabPanel returns for that path. The file is read by a LockingRunnable in OFF_EDT mode
 * while a loading item sits in the tab's lookup. Afterwards ConfigData.DataPart.isValid decides
 * between adding the CONFIGURATION token and closing the tab. The directory of the last opened
 * file is shared state on the OpenAction, written by its runnables and used as the chooser's next
 * start location.
 */
package de.welberen.draco.multiviewer.tool.actions;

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
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

public class OpenAction extends AbstractOpenAction {

    /**
     * Null until a file is opened or the chooser resolves a start directory. Written by
     * OpenRunnable through its action reference.
     */
    private File directory;

    public OpenAction() {
        setShortDescription(Bundle.OpenAction_action_open_tooltip());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new OpenRunnable(this).run();
    }

    public static final class OpenRunnable extends TabPanelRunnable<MultiviewerConfigDataModel> {

        private final OpenAction action;
        private String fileName;
        /**
         * True creates a new tab titled with the file name; false leaves the choice of tab to
         * getTabPanel.
         */
        private boolean newTabMode;

        public OpenRunnable(final OpenAction action) {
            // Chains to the full constructor with no file name (chooser is shown) and newTabMode
            // false.
            this(action, null);
        }

        public OpenRunnable(final OpenAction action, final String fileName) {
            this(action, fileName, false);
        }

        public OpenRunnable(final OpenAction action, final String fileName, final boolean newTabMode) {
            super(MultiviewerConfigDataModel.class);
            this.action = action;
            this.fileName = fileName;
            this.newTabMode = newTabMode;
        }

        @Override
        public void run() {
            final String configFileName = fileName != null ? fileName : getFileName();
            if (null == configFileName) {
                return;
            }

            final TabPanel<MultiviewerConfigDataModel> tabPanel = newTabMode ? createTabPanel(new File(configFileName).getName(), configFileName) : getTabPanel(configFileName);
            if (null == tabPanel) {
                return;
            }

            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(Bundle.OpenAction_action_open_status_loading(configFileName));

            // For example, "/cfg/a.dmc" stores "/cfg". A bare name such as "a.dmc" has no parent,
            // so the field becomes null and the next chooser falls back to the system properties.
            action.directory = new File(configFileName).getParentFile();
            // The directory and full path are kept as tab values under "Directory" and "FileName".
            tabPanel.putValue("Directory", action.directory);
            tabPanel.putValue("FileName", configFileName);

            new LockingRunnable<TabPanel<MultiviewerConfigDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

                @Override
                protected void runImpl() {
                    try {
                        getBlockingComponent().addLookupItem(statusLoading);
                        // The listener is registered before readFile so it can receive
                        // "ConfigDataModel.UnsupportedFirmware" events fired during the read.
                        getBlockingComponent().getModel().addPropertyChangeListener("ConfigDataModel.UnsupportedFirmware", new FirmwareUnsupportedListener(getBlockingComponent().getModel()));
                        getBlockingComponent().getModel().readFile(configFileName);
                    } catch (ConfigException ce) {
                        ConfigErrorOptionPane.showError(configFileName, ce);
                    } finally {
                        getBlockingComponent().removeLookupItem(statusLoading);
                    }

                    // This check sits outside the try, so it also runs after a ConfigException; a
                    // failed read leaves data that is judged here and may close the tab.
                    final Collection<ConfigData.DataPart> dataParts = getBlockingComponent().getModel().getConfigData().getDataParts();
                    if (ConfigData.DataPart.isValid(getBlockingComponent().getModel().getConfigMetaData(), dataParts)) {
                        getBlockingComponent().addTokens(ConfigurationToolToken.CONFIGURATION);
                    } else {
                        WindowManager.getInstance().closeComponent(getBlockingComponent());
                    }
                }
            }.run();
        }

        @Override
        protected MultiviewerConfigDataModel createModel() {
            return new MultiviewerConfigDataModel();
        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(MultiviewerExtension.DMC);

            // The field from an earlier open wins; "current.sys.dir" is consulted only when it is
            // null, then "default.sys.dir", then the home directory.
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

            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Only an approved choice updates the property. The action's directory field is
                // updated later, in run, from the returned path.
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc);
            } else {
                return null;
            }
        }
    }
}
