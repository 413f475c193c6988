/*
 * Loads a switch matrix file into a tab with a MajorSwitchDataModel. actionPerformed posts a
 * MatrixLoader to this class's own RequestProcessor, so the chooser, the tab lookup and the load
 * all run off the calling thread. The loader takes the file name from its constructor or from a
 * chooser and gets a tab via getTabPanel. It then sets any SwitchMatrixOnOfflineFeature offline,
 * adds the SWITCH token, activates "CP_SWITCH_CON_PORTS" and loads the matrix into the model. The
 * chooser location is kept in the current.dmx.dir property.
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
import de.welberen.draco.major.configurationtool.cookies.SwitchMatrixOnOfflineFeature;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public final class LoadSwitchMatrixAction extends AbstractConvenienceAction {

    /**
     * A single static processor is shared by all instances of this action, and every load is
     * posted to it.
     */
    private final static RequestProcessor RP = new RequestProcessor(LoadSwitchMatrixAction.class);
    public final static String ID = "action.loadmatrix";

    public LoadSwitchMatrixAction() {
        super(NbBundle.getMessage(LoadSwitchMatrixAction.class, ID));

        setActionCommand(ID);
        setShortDescription(getName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RP.post(new MatrixLoader());
    }

    /**
     * The String constructor supplies a fixed file name and so skips the chooser. The no-argument
     * form passes null and asks the user. createModel supplies a new MajorSwitchDataModel whenever
     * the superclass needs one.
     */
    public final static class MatrixLoader extends TabPanelRunnable<MajorSwitchDataModel> {
        
        private String fileName;

        public MatrixLoader() {
            this(null);
        }

        public MatrixLoader(final String fileName) {
            super(MajorSwitchDataModel.class,
                    NbBundle.getMessage(LoadSwitchMatrixAction.class, "action.loadswitchmatrix.tabquestion"),
                    NbBundle.getMessage(LoadSwitchMatrixAction.class, "action.loadswitchmatrix.tabquestion.title"));
            
            this.fileName = fileName;
        }

        @Override
        public void run() {
            final String matrixFileName = fileName != null ? fileName : getMatrixFile();
            
            // A cancelled chooser yields null, which ends the task without touching any tab.
            if (null == matrixFileName) {
                return;
            }

            final TabPanel<MajorSwitchDataModel> tabPanel = getTabPanel(matrixFileName);

            if (null == tabPanel) {
                return;
            }

            // The tab may carry no such feature. When it does, the feature is set offline before
            // the matrix is loaded from the file.
            final SwitchMatrixOnOfflineFeature onOfflineFeature = tabPanel.getLookup().lookup(SwitchMatrixOnOfflineFeature.class);

            if (null != onOfflineFeature) {
                onOfflineFeature.setOnline(false);
            }

            try {
                // Token and panel are set before loading, so a failed load still leaves them in
                // place. A ConfigException is shown through CfgError, and the success message is
                // skipped.
                tabPanel.addTokens(ConfigurationToolToken.SWITCH);
                tabPanel.setActivePanel("CP_SWITCH_CON_PORTS", null);
                tabPanel.getModel().getSwitchMatrixData().loadMatrix(matrixFileName);

                tabPanel.addLookupItem(StatusBar.createTemporary(
                    NbBundle.getMessage(LoadSwitchMatrixAction.class, "action.loadswitchmatrix.status.successful"),
                    tabPanel));
            } catch (final ConfigException ce) {
                CfgError.showError("", ce);
            }
        }

        @Override
        protected MajorSwitchDataModel createModel() {
            return new MajorSwitchDataModel();
        }

        private String getMatrixFile() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(Utils.MajorExtension.DMX);
            final String pathName = System.getProperty("current.dmx.dir");
            File directory = null;
            
            if (null != pathName) {
                directory = new File(pathName);
            }

            // The folder comes from current.dmx.dir if set, else from default.dmx.dir, else from
            // the user's home directory.
            if (null == directory) {
                directory = new File(System.getProperty("default.dmx.dir", System.getProperty("user.home")));
            }
            
            fc.setCurrentDirectory(directory);
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            final Lock lock = DialogQueue.getInstance().getLock();
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            // The chooser opens while the DialogQueue lock is held; finally releases it even if
            // the dialog throws.
            lock.lock();
            
            try {
                // open a file load dialog
                state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            }
            finally {
                lock.unlock();
            }

            // On approval, the absolute path of the selected file itself is stored as
            // current.dmx.dir. The returned name comes from FileChooserUtils.setExtension with the
            // DMX extension.
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                System.setProperty("current.dmx.dir", fc.getSelectedFile().getAbsolutePath());
                return FileChooserUtils.setExtension(fc, Utils.MajorExtension.DMX);
            }
            else {
                return null;
            }
        }
    }
    
}
