/*
 * Provides the shared save logic for a configuration editor. Subclasses supply the actual writing
 * (saveImpl) and whether saving is allowed (isSaveable). save either reuses the known file name or
 * asks for one in a file chooser, then prepareSave picks a thread and doSave writes the file,
 * updates the tab and status bar and may offer to reopen the file. Separately, handleChanged keeps
 * the changed flag in step with the configuration data manager and fires a "changed" property
 * event that listeners registered through this class receive. result is shared between save and
 * doSave, and is only true after a completed save.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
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
import java.util.concurrent.locks.Lock;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public abstract class SavePlugin implements SaveFeature, ChangedListener {

    /**
     * One background request processor shared by all instances; saves posted here run off the
     * Swing event thread.
     */
    private static final RequestProcessor RP = new RequestProcessor(SavePlugin.class);

    private static final String DEFAULT_FILENAME_SUFFIX = "_default";

    private final LookupModifiable lookupModifiable;
    private String fileName;
    private boolean changed = false;
    /**
     * Set to false at the start of every save and to true only after saveImpl succeeds, so it
     * reflects the most recent save attempt.
     */
    private boolean result;
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public SavePlugin(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
        // Initialises changed from the model. A TeraConfigDataModel must already be in the lookup,
        // because handleChanged reads it unconditionally.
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
        final String preselected;
        if (hasFileName()) {
            preselected = getFileName();
        } else {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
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
        // Reset first so that an early return (not saveable, or chooser cancelled) leaves
        // saveSuccessfull reporting false.
        result = false;
        if (!isSaveable()) {
            return;
        }

        // Without saveAs, a non-empty stored file name is saved to directly and no dialog appears.
        if (!saveAs && hasFileName()) {
            prepareSave(useRequestProcessor);
        } else {
            final PropertyFeature properties = lookupModifiable.getLookup().lookup(PropertyFeature.class);

            final JFileChooser fileChooser = FileChooserUtils.getFileChooser(TeraExtension.DTC);

            // The start directory is looked up in order: the "Directory" property, the
            // current.sys.dir system property, default.sys.dir, then user.home. All of this is
            // skipped when no PropertyFeature is in the lookup.
            if (null != properties) {
                final File directory;
                {
                    File dir = (File) properties.getValue("Directory");
                    if (null == dir) {
                        final String pathName = System.getProperty("current.sys.dir");

                        if (pathName != null) {
                            dir = new File(pathName);
                        }
                    }

                    if (null == dir) {
                        dir = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
                    }

                    directory = dir;
                }

                fileChooser.setCurrentDirectory(directory);
                fileChooser.setSelectedFile(new File(getPreselectedFilename()));
            }
            fileChooser.setDialogTitle(fileChooser.getCurrentDirectory().toString());

            // The DialogQueue lock keeps this chooser from overlapping other queued dialogs. It is
            // released in finally even if the Swing call fails.
            final Lock lock = DialogQueue.getInstance().getLock();
            // Starts as CANCEL_OPTION, so an interrupted or failed dialog call counts as cancelled
            // and nothing is saved.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            lock.lock();
            try {
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fileChooser.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            } catch (InterruptedException ex) {
                // ignore
            } catch (InvocationTargetException ex) {
                // ignore
            } finally {
                lock.unlock();
            }
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                setFileName(FileChooserUtils.setExtension(fileChooser, TeraExtension.DTC));
                // Remembers the chosen directory in current.sys.dir, which the fallback above uses
                // for the next chooser when no "Directory" property is set.
                System.setProperty("current.sys.dir", fileChooser.getCurrentDirectory().getAbsolutePath());
                prepareSave(useRequestProcessor);
            }
        }
    }

    /**
     * With useRequestProcessor the save runs on the background processor, and saveSuccessfull
     * stays false until doSave finishes there. Otherwise the save runs on the event thread:
     * directly if already on it, else queued with invokeLater.
     */
    private void prepareSave(boolean useRequestProcessor) {
        if (useRequestProcessor) {
            RP.post(new Runnable() {
                @Override
                public void run() {
                    doSave();
                }
            });
        } else if (SwingUtilities.isEventDispatchThread()) {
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

    private void doSave() {
        // An IOException from saveImpl is shown to the user. result stays false and no status
        // message or tab update happens.
        try {
            // A false return from saveImpl ends the save silently with result still false.
            if (!saveImpl()) {
                return;
            }
            final CloseableTab tab = CloseableTab.class.cast(WindowManager.getInstance().getCurrentTabComponent());
            final SwitchDataModel onlineModel = lookupModifiable.getLookup().lookup(SwitchDataModel.class);
            if (null != tab && !tab.getTitle().startsWith("ftp://")) {
                // The index is taken before switching threads so the tooltip goes to the tab that
                // was current when the save finished.
                final int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                try {
                    // The tab title and tooltip are set on the Swing event thread.
                    SwingHelper.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            // The title is changed to the bare file name only when no
                            // SwitchDataModel is present; the tooltip always gets the full path.
                            if (onlineModel == null) {
                                tab.setTitle(new File(fileName).getName());
                            }
                            JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent()).setToolTipTextAt(index, fileName);
                        }
                    });
                } catch (InterruptedException ex) {
                    // ignore
                } catch (InvocationTargetException ex) {
                    // ignore
                }
            }
            lookupModifiable.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(SavePlugin.class, "SavePlugin.status.saved"), lookupModifiable));
            // Set before the reopen question, so a successful save counts even if the user
            // declines or the reopen fails.
            result = true;

            // The reopen question is asked only when a SwitchDataModel is in the lookup.
            if (onlineModel != null) {
                final Lock lock = DialogQueue.getInstance().getLock();
                final AtomicInteger state = new AtomicInteger(0);
                lock.lock();
                try {
                    // The question is asked on the Swing event thread; a failed call counts as No.
                    SwingHelper.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(SavePlugin.class, "SavePlugin.reopen.message"),
                                NbBundle.getMessage(SavePlugin.class, "SavePlugin.reopen.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
                        }
                    });
                } catch (InterruptedException ex) {
                    state.set(JOptionPane.NO_OPTION);
                } catch (InvocationTargetException ex) {
                    state.set(JOptionPane.NO_OPTION);
                } finally {
                    lock.unlock();
                }

                if (state.get() == JOptionPane.YES_OPTION) {
                    // Yes reopens the saved file by running the open action's runnable directly on
                    // the current thread.
                    new OpenAction.OpenRunnable((OpenAction) ActionManager.getInstance().getAction("action.open"), fileName, true).run();
                }
            }
        } catch (IOException ioe) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), ioe.getMessage(), fileName, JOptionPane.ERROR_MESSAGE);
        }
    }

    protected abstract boolean saveImpl() throws IOException;

    protected abstract boolean isSaveable();

    @Override
    public boolean hasChanged() {
        return changed;
    }

    @Override
    public final void handleChanged(final ChangedEvent changedEvent) {
        final boolean oldValue = changed;
        final boolean isChangedByReload = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class)
                .getConfigDataManager().equals(AbstractData.THRESHOLD_LOCAL_CHANGES);
        changed = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class)
                .getConfigDataManager().isChanged(Threshold.ALL) && !isChangedByReload;
        // PropertyChangeSupport fires only when the value actually flips, for example false to
        // true, not false to false.
        pcs.firePropertyChange("changed", oldValue, changed);
    }
}
