/*
 * Saves the current tab's switch matrix to a chosen file. The work runs on a private
 * RequestProcessor, and the save chooser is shown on the event dispatch thread through
 * SwingHelper.invokeAndWait while the shared dialog lock is held. The file is then written back on
 * the worker thread. The chosen folder is remembered per tab under the MatrixDirectory value.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.actions.utils.Utils;
import de.welberen.draco.major.configurationtool.cookies.SaveMatrixCookie;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public final class SaveSwitchMatrixAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * Its own processor keeps the wait for the chooser and the file write off the caller's thread.
     */
    private final static RequestProcessor RP = new RequestProcessor(SaveSwitchMatrixAction.class);

    public final static String ID = "action.savematrix";

    /**
     * Overwritten from the tab's MatrixDirectory value at the start of each run.
     */
    private File directory;

    private final Lookup.Result<SaveMatrixCookie> uploadLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveMatrixCookie.class);

    public SaveSwitchMatrixAction() {
        super(NbBundle.getMessage(SaveSwitchMatrixAction.class, ID));
        uploadLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setShortDescription(getName());
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RP.post(new Runnable() {
            @Override
            public void run() {
                final JFileChooser fc = FileChooserUtils.getFileChooser(Utils.MajorExtension.DMX);
                final TabPanel<MajorSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

                // Each tab keeps its own folder. A tab without one starts in default.dmx.dir, or
                // in user.home if that property is unset.
                directory = (File) tabPanel.getValue("MatrixDirectory");
                if (null == directory) {
                    directory = new File(System.getProperty("default.dmx.dir", System.getProperty("user.home")));
                }

                fc.setCurrentDirectory(directory);
                fc.setDialogTitle(fc.getCurrentDirectory().toString());

                final Lock lock = DialogQueue.getInstance().getLock();
                // Defaults to cancel, so if the wait is interrupted or the dialog call fails, the
                // state stays cancel and nothing is saved.
                final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);

                lock.lock();
                try {
                    SwingHelper.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                        }
                    });
                } catch (InterruptedException ex) {
                } catch (InvocationTargetException ex) {
                } finally {
                    lock.unlock();
                }

                if (JFileChooser.APPROVE_OPTION == state.intValue()) {

                    final String fileName = FileChooserUtils.setExtension(fc, Utils.MajorExtension.DMX);

                    // The folder is stored before saving, so this tab remembers it even when the
                    // save fails.
                    tabPanel.putValue("MatrixDirectory", directory = fc.getCurrentDirectory());
                    try {
                        tabPanel.getModel().getSwitchMatrixData().saveMatrix(fileName);
                        // A temporary status message is added to the tab only after saveMatrix
                        // returns; a ConfigException is reported with the target file name
                        // instead.
                        tabPanel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(SaveSwitchMatrixAction.class, "action.saveswitchmatrix.status.successful"), tabPanel));
                    } catch (ConfigException ce) {
                        CfgError.showError(fileName, ce);
                    }

                }
            }
        });

    }

    @Override
    public final void resultChanged(LookupEvent le) {
        // Enabling needs at least one SaveMatrixCookie and a tab whose model is a
        // MajorSwitchDataModel; a missing tab disables the action.
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        setEnabled(!uploadLookupResult.allInstances().isEmpty()
                && null != tabPanel
                && tabPanel.getModel() instanceof MajorSwitchDataModel);
    }

}
