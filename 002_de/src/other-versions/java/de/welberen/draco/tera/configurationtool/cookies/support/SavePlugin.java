/*
 * Saves the open configuration to a file and tracks whether it has unsaved changes for SaveFeature
 * listeners. A save first asks the subclass whether saving is possible. It then reuses the known
 * file name, or asks for one with a save dialog on the Swing thread. The write runs through
 * doSave, either on a background request processor or on the event thread. doSave delegates the
 * actual write to saveImpl, then updates the tab, the status bar and the result flag. The changed
 * flag is recomputed from the TeraConfigDataModel in the lookup whenever a ChangedEvent arrives,
 * and each recompute fires a "changed" property event.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.configurationtool.actions.OpenAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.RequestProcessor;

public abstract class SavePlugin implements SaveFeature, ChangedListener {

    /**
     * Shared by all instances; posting to it moves doSave off the calling thread.
     */
    private static final RequestProcessor RP = new RequestProcessor(SavePlugin.class);
    private static final String DEFAULT_FILENAME_SUFFIX = "_default";
    private final LookupModifiable lookupModifiable;
    /**
     * Full path of the last chosen or set file; null or empty means the next plain save must ask
     * for a name.
     */
    private String fileName;  
    private boolean changed = false;
    /**
     * Outcome of the latest save; reset to false at the start of each save and set true only after
     * saveImpl succeeds.
     */
    private boolean result;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public SavePlugin(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
        // Sets the initial changed state from the model. handleChanged is final, so this call from
        // the constructor cannot reach a subclass override before the subclass is initialised.
        handleChanged(null);
    }
    
    @Override
    public boolean saveSuccessful() {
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
        String preselected;
        if (hasFileName()) {
            preselected = getFileName();
        } else {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            String deviceName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
            
            if (!deviceName.isEmpty()) {
                preselected = deviceName + DEFAULT_FILENAME_SUFFIX;
            } else {
                preselected = "SWITCH_01" + DEFAULT_FILENAME_SUFFIX; // NOI18N
            }
        }
        return preselected;
    }
    
    @Override
    public void save() {
        save(false, true);
    }
    
    @Override
    public void save(final boolean saveAs, final boolean useRequestProcessor) {
        // Cleared before any early return, so a refused or cancelled save reports failure.
        result = false;
        
        if (!isSaveable()) {
            return;
        }
        
        // A plain save with a known file writes straight away; "save as" or a missing name goes
        // through the dialog.
        if (!saveAs && hasFileName()) {
            prepareSave(useRequestProcessor);
        } else {
            PropertyFeature properties = lookupModifiable.getLookup().lookup(PropertyFeature.class);
            
            final JFileChooser fc = FileChooserUtils.getFileChooser(TeraExtension.DTC);

            // Start directory order: the "Directory" property, then the last approved directory
            // kept in current.sys.dir, then default.sys.dir, then the user's home. This happens
            // only when a PropertyFeature exists, and only then is a file name preselected.
            if (null != properties) {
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
                // The dialog must run on the event thread; if the wait is interrupted or fails,
                // state keeps CANCEL_OPTION and nothing is saved.
                SwingHelper.invokeAndWait(() -> {
                    state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                });
            } catch (InterruptedException | InvocationTargetException e) {
                // state stays at cancel
            }
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                setFileName(FileChooserUtils.setExtension(fc));
                // Remembered here so the next dialog without a "Directory" property opens in the
                // same folder.
                System.setProperty("current.sys.dir", fc.getCurrentDirectory().getAbsolutePath()); // NOI18N

                prepareSave(useRequestProcessor);
            }
        }        
    }

    /**
     * With the request processor, the call returns before the file is written, so saveSuccessful
     * read right after save() may still be false. Otherwise doSave runs now on the event thread,
     * or is queued onto it.
     */
    private void prepareSave(final boolean useRequestProcessor) {
        if (useRequestProcessor) {
            RP.post(() -> {
                doSave();
            });
        } else {
            if (SwingUtilities.isEventDispatchThread()) {
                doSave();
            } else {
                SwingUtilities.invokeLater(() -> {
                    doSave();
                });
            }
        }    
    }
    
    private void doSave() {
        // save configure file to disk
        try {
            // A false return ends the save quietly with result still false and no status message.
            if (!saveImpl()) {
                return;
            }
            CloseableTab tab = CloseableTab.class.cast(WindowManager.getInstance().getCurrentTabComponent());
            SwitchDataModel onlineModel = lookupModifiable.getLookup().lookup(SwitchDataModel.class);            
            if (null != tab && !tab.getTitle().startsWith("ftp://")) {
                if (onlineModel == null) {
                    tab.setTitle(new File(fileName).getName());
                }
                // update tabbed pane tooltiptext
                int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent()).setToolTipTextAt(index, fileName);
            }

            lookupModifiable.addLookupItem(StatusBar.createTemporary(Bundle.SavePlugin_status_saved(), lookupModifiable));
            result = true;

            // For an online model, the user may reopen the saved file at once; YES runs
            // OpenAction's runnable on the file just written, on the current thread.
            if (onlineModel != null) {
                final AtomicInteger state = new AtomicInteger(JOptionPane.YES_OPTION);
                state.set(OptionPane.showConfirmDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.SavePlugin_reopen_message(),
                        Bundle.SavePlugin_reopen_title(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE));

                if (state.get() == JOptionPane.YES_OPTION) {
                    new OpenAction.OpenRunnable(
                            (OpenAction) ActionManager.getInstance().getAction("action.open"), 
                            fileName, 
                            true).run();
                }
            }
        } catch (IOException e) {
            // save failed, result stays false
            Logger.getLogger(SavePlugin.class.getName()).log(Level.WARNING, "Saving " + fileName + " failed", e); // NOI18N
            // The exception message is shown with the file name as the dialog title.
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), e.getMessage(), fileName, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the configuration to getFileName(); returning false means the save stopped without an
     * error.
     */
    protected abstract boolean saveImpl() throws IOException;

    /**
     * Checked before any dialog; false makes save do nothing.
     */
    protected abstract boolean isSaveable();

    @Override
    public boolean hasChanged() {
        return changed;
    }

    @Override
    public final void handleChanged(ChangedEvent changedEvent) {
        final boolean oldValue = changed;   
        if (lookupModifiable != null && lookupModifiable.getLookup().lookup(TeraConfigDataModel.class) != null) {
            boolean isChangedByReload = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class)
                    .getConfigDataManager()
                    .equals(AbstractData.THRESHOLD_LOCAL_CHANGES);

            // Dirty only when the manager reports changes at Threshold.ALL and is not equal to
            // AbstractData.THRESHOLD_LOCAL_CHANGES. The property event fires only when this value
            // differs from the old one.
            changed = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class)
                    .getConfigDataManager()
                    .isChanged(Threshold.ALL) && !isChangedByReload;

             pcs.firePropertyChange("changed", oldValue, changed);
        }
    }

}
