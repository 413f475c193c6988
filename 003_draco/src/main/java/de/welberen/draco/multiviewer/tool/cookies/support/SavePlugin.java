/*
 * Saves a multiviewer configuration to a file and tracks its unsaved-changes state for the tab's
 * lookup. save decides between the known file name and a save dialog, prepareSave picks the
 * thread, and doSave calls the subclass's saveImpl, then updates tab title, tooltip and status bar
 * and may offer to reopen the file. The result field reports the last save to saveSuccessfull, and
 * handleChanged recomputes the changed flag from the config data manager and broadcasts it as a
 * "changed" property event.
 */
package de.welberen.draco.multiviewer.tool.cookies.support;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.communication.BasicController;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;
import de.welberen.draco.multiviewer.tool.actions.OpenAction;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.RequestProcessor;

public abstract class SavePlugin implements SaveFeature, ChangedListener {

    public SavePlugin(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
        // Initializes the changed flag from the model already in the lookup; field initializers
        // have run, so pcs exists, though no listener is registered yet.
        handleChanged(null);
    }

    @Override
    public boolean saveSuccessfull() {
        return result;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    private boolean hasFileName() {
        String filename = getFileName();
        return filename != null && !filename.isEmpty();
    }

    @Override
    public String getPreselectedFilename() {
        // without a file name, fall back to the device name (or a generic switch name) plus the default suffix
        final String preselected;
        if (hasFileName()) {
            preselected = getFileName();
        } else {
            // Requires a MultiviewerConfigDataModel in the lookup. For device "MV1" the result is
            // "MV1_default"; an empty device name gives "SWITCH_01_default".
            MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
            final String deviceName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
            if (!deviceName.isEmpty()) {
                preselected = deviceName + DEFAULT_FILENAME_SUFFIX;
            } else {
                preselected = "SWITCH_01" + DEFAULT_FILENAME_SUFFIX;
            }
        }
        return preselected;
    }

    @Override
    public void save() {
        save(false, true);
    }

    @Override
    public void save(boolean saveAs, boolean useRequestProcessor) {
        // Reset first, so saveSuccessfull reports false when nothing is saveable, the dialog is
        // cancelled, saveImpl fails, or a background save has not finished yet.
        result = false;
        if (!isSaveable()) {
            return;
        }
        // An existing file name is reused unless saveAs forces the dialog.
        if (!saveAs && hasFileName()) {
            prepareSave(useRequestProcessor);
        } else {
            PropertyFeature properties = lookupModifiable.getLookup().lookup(PropertyFeature.class);
            JFileChooser fc = FileChooserUtils.getFileChooser(MultiviewerExtension.DMC);
            if (null != properties) {
                // The starting directory falls back in order: the Directory property, the last
                // chosen directory in current.sys.dir, default.sys.dir, then the user's home.
                // Without a PropertyFeature the chooser keeps its own directory and gets no
                // preselected name.
                File directory = (File) properties.getValue("Directory");
                if (null == directory) {
                    String pathName = System.getProperty("current.sys.dir");
                    if (pathName != null) {
                        directory = new File(pathName);
                    }
                }
                if (null == directory) {
                    directory = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
                }
                fc.setCurrentDirectory(directory);
                fc.setSelectedFile(new File(getPreselectedFilename()));
            }
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                // The dialog runs on the event thread and this call waits for it; the
                // AtomicInteger carries the choice out of the Runnable, and its CANCEL_OPTION
                // default means an interrupted wait saves nothing.
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException | InvocationTargetException e) {
                // can't do anything
            }
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // The name comes from FileChooserUtils.setExtension on the chooser, and the
                // directory is stored in current.sys.dir so the next dialog starts there.
                setFileName(FileChooserUtils.setExtension(fc));
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath());
                prepareSave(useRequestProcessor);
            }
        }
    }

    private void prepareSave(boolean useRequestProcessor) {
        // With the request processor the save runs on the shared RP and save returns before it
        // ends; otherwise it runs on the event thread, immediately when already there or queued
        // with invokeLater.
        if (useRequestProcessor) {
            RP.post(new Runnable() {
                @Override
                public void run() {
                    doSave();
                }
            });
        } else {
            if (SwingUtilities.isEventDispatchThread()) {
                doSave();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        doSave();
                    }
                });
            }
        }
    }

    private void doSave() {
        try {
            // A false saveImpl ends the save silently with result still false.
            if (!saveImpl()) {
                return;
            }

            CloseableTab tab = CloseableTab.class.cast(WindowManager.getInstance().getCurrentTabComponent());
            SwitchDataModel onlineModel = lookupModifiable.getLookup().lookup(SwitchDataModel.class);
            
            if (null != tab && !tab.getTitle().startsWith("ftp://")) {
                if (onlineModel == null) {
                    tab.setTitle(new File(fileName).getName());
                }
                
                int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent()).setToolTipTextAt(index, fileName);
            }
            lookupModifiable.addLookupItem(StatusBar.createTemporary(Bundle.SavePlugin_status_saved(), lookupModifiable));
            result = true;
            // For a tab backed by a live switch model the user may reopen the saved file; the
            // OpenRunnable is run directly on the current thread rather than posted.
            if (onlineModel != null) {
                final AtomicInteger state = new AtomicInteger(JOptionPane.YES_OPTION);

                state.set(
                        OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.SavePlugin_reopen_message(),
                        Bundle.SavePlugin_reopen_title(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));

                if (state.get() == JOptionPane.YES_OPTION) {
                    new OpenAction.OpenRunnable((OpenAction) ActionManager.getInstance().getAction("action.open"), fileName, true).run();
                }
            }
        } catch (IOException ioe) {
            // An I/O failure is logged and shown with the file name as dialog title, leaving
            // result false.
            BasicController.LOG.log(Level.WARNING, null, ioe);
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), ioe.getMessage(), fileName, JOptionPane.ERROR_MESSAGE);
        }
    }

    protected abstract boolean saveImpl() throws IOException;

    protected abstract boolean isSaveable();

    @Override
    public boolean hasChanged() {
        return changed;
    }

    //
    // implement ChangedListener
    //
    @Override
    public final void handleChanged(ChangedEvent changedEvent) {
        // changed is true only when the manager reports changes at Threshold.ALL and the
        // isChangedByReload check is false; PropertyChangeSupport fires nothing when the value is
        // unchanged. Skipped while lookupModifiable is null.
        final boolean oldValue = changed;
        if (lookupModifiable != null) {
            boolean isChangedByReload = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class).getConfigDataManager().equals(AbstractData.THRESHOLD_LOCAL_CHANGES);
            changed = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class).getConfigDataManager().isChanged(Threshold.ALL) && !isChangedByReload;
            pcs.firePropertyChange("changed", oldValue, changed);
        }
    }

    /**
     * Shared by all instances, so background saves from different tabs go through one request
     * processor.
     */
    private static final RequestProcessor RP = new RequestProcessor(SavePlugin.class);
    private static final String DEFAULT_FILENAME_SUFFIX = "_default";
    private final LookupModifiable lookupModifiable;
    private String fileName;
    private boolean changed = false;
    private boolean result;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
}
