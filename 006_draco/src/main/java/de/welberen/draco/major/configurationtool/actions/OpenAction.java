/*
 * Opens a configuration file into a tab. The action decides whether the runnable carries a tab
 * question, and the nested runnable picks the file, gets a tab and loads the model into it. The
 * file name comes either from the caller or from a file chooser guarded by the shared dialog lock.
 * The action's directory field is shared across runs, so each load or approved choice moves the
 * starting folder for the next chooser.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractOpenAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.configurationtool.actions.utils.Utils;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;

import org.openide.util.NbBundle;

public final class OpenAction extends AbstractOpenAction {

    /**
     * Last folder used. It is null until a file is loaded or the chooser resolves a start folder,
     * and it becomes null again when a loaded path has no parent.
     */
    private File directory;

    public OpenAction() {
        setShortDescription(NbBundle.getMessage(OpenAction.class, "action.open.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The question text is passed on unless the focused component is a tab already holding a
        // SwitchDataModel; any other component keeps it true.
        boolean tabQuestion = true;
        final Component tabPanel = WindowManager.getInstance().getCurrentComponent();
        if (tabPanel instanceof TabPanel) {
            final SwitchDataModel model = ((TabPanel) tabPanel).getLookup().lookup(SwitchDataModel.class);
            if (model != null) {
                tabQuestion = false;
            }
        }

        new OpenRunnable(this, tabQuestion).run();
    }

    public static final class OpenRunnable extends TabPanelRunnable<MajorConfigDataModel> {

        private final OpenAction action;
        private String fileName;
        private boolean newTabMode;

        public OpenRunnable(final OpenAction action, boolean tabQuestion) {
            this(action, null, tabQuestion);
        }

        public OpenRunnable(final OpenAction action, final String fileName, boolean tabQuestion) {
            this(action, fileName, false, tabQuestion);
        }

        public OpenRunnable(final OpenAction action, final String fileName,
                boolean newTabMode, boolean tabQuestion) {
            // Without a tab question, both the message and the title handed to the base class are
            // null.
            super(MajorConfigDataModel.class,
                    tabQuestion ? NbBundle.getMessage(OpenAction.class, "action.open.tabquestion") : null,
                    tabQuestion ? NbBundle.getMessage(OpenAction.class, "action.open.tabquestion.title") : null);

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

            // In new-tab mode the tab is titled with the bare file name, so /cfg/site.sys gives
            // site.sys. Otherwise the base class supplies the tab, and a null result aborts before
            // the directory is touched.
            final TabPanel<MajorConfigDataModel> tabPanel = newTabMode
                    ? createTabPanel(new File(configFileName).getName(), configFileName)
                    : getTabPanel(configFileName);

            if (null == tabPanel) {
                return;
            }

            final StatusBar.ComponentProvider statusLoading = StatusBar.createIndeterminate(
                    NbBundle.getMessage(OpenAction.class, "action.open.status.loading", configFileName));
            // This is recorded before reading, so even a failed load moves the next chooser to
            // this file's folder, /cfg in the example above.
            action.directory = new File(configFileName).getParentFile();
            tabPanel.putValue("Directory", action.directory);
            tabPanel.putValue("FileName", configFileName);
            tabPanel.addLookupItem(statusLoading);

            // The finally block removes the loading indicator on every path, including the
            // ConfigException branch that closes the tab and returns.
            try {
                tabPanel.getModel().readFile(configFileName);
                Utils.askForFileVersionUpdate(WindowManager.getInstance().getMainFrame(), tabPanel.getModel());
                // The configuration token is added only after a successful read and the version
                // prompt.
                tabPanel.addTokens(ConfigurationToolToken.CONFIGURATION);
            } catch (ConfigException ce) {
                CfgError.showError(configFileName, ce);
                WindowManager.getInstance().closeComponent(tabPanel);
                return;
            } finally {
                tabPanel.removeLookupItem(statusLoading);
            }

        }

        @Override
        protected MajorConfigDataModel createModel() {
            return new MajorConfigDataModel();
        }

        private String getFileName() {
            // The start folder falls back in order: the remembered directory, then the
            // current.sys.dir property, then default.sys.dir, then user.home.
            final JFileChooser fc = FileChooserUtils.getFileChooser(Utils.MajorExtension.SYS);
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
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            final Lock lock = DialogQueue.getInstance().getLock();
            // Starts as cancel, so anything but an explicit approval returns null.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            // The chooser is shown while the shared dialog lock is held; the finally releases it
            // even if the dialog throws.
            lock.lock();
            try {
                state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            } finally {
                lock.unlock();
            }

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // Stored in a system property, so other OpenAction instances whose directory is
                // still null start here too.
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                return FileChooserUtils.setExtension(fc, Utils.MajorExtension.SYS);
            } else {
                return null;
            }
        }

    }

}
