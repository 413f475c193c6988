/*
 * Saves the major configuration to a file with the SYS extension; subclasses supply the actual
 * write through saveImpl, which runs on the caller's thread or on a shared background processor.
 * save decides whether to show a file chooser and then hands over to doSave. After a successful
 * write, doSave retitles the current tab, clears the changed flag, posts a temporary status
 * message and, when a SwitchDataModel is in the lookup, offers to reopen the saved file. The
 * changed flag follows the MajorConfigDataModel in the lookup through handleChanged and is
 * published to property listeners under the name "changed". Each dialog runs on the Swing event
 * thread while the DialogQueue lock is held.
 */
package de.welberen.draco.major.configurationtool.cookies.support;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.actions.OpenAction;
import de.welberen.draco.major.configurationtool.actions.utils.Utils;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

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

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public abstract class SavePlugin implements SaveFeature, ChangedListener {

    /**
     * Static, so every SavePlugin posts background saves to this one processor.
     */
    private static final RequestProcessor RP = new RequestProcessor(SavePlugin.class);
    private final LookupModifiable lookupModifiable;
    /**
     * Path of the target file; null or empty means the user is asked through the chooser.
     */
    private String fileName;
    /**
     * Unsaved-changes flag, refreshed from the model by handleChanged and cleared only after
     * saveImpl returns without IOException.
     */
    private boolean changed = false;
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private static final String DEFAULT_FILENAME_SUFFIX = "_default";
    /**
     * A background save sets this only when the posted task completes, so a read right after save
     * may still return false.
     */
    private boolean result;

    @Override
    public boolean saveSuccessfull() {
        return result;
    }

    public SavePlugin(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
        // Sets changed from the model before any listener can register. This needs a
        // MajorConfigDataModel already in the lookup, because handleChanged calls a method on the
        // lookup result.
        handleChanged(null);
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

    /**
     * An empty name counts like null, so a cleared name forces the chooser.
     */
    private boolean hasFileName() {
        String filename = getFileName();
        return filename != null && !filename.isEmpty();
    }

    @Override
    public String getPreselectedFilename() {
        String preselected;
        if (hasFileName()) {
            preselected = getFileName();
        }
        else {
            // Needs a MajorConfigDataModel in the lookup and a non-null device name, since both
            // are dereferenced without checks.
            final MajorConfigDataModel model = lookupModifiable.getLookup().lookup(MajorConfigDataModel.class);
            final String deviceName = model.getConfigData().getSysConfigData().getSystemData().getDeviceName();
            // Example: device name "CORE" gives "CORE_default"; an empty name gives
            // "SWITCH_01_default".
            if (!deviceName.isEmpty()) {
                preselected = deviceName + DEFAULT_FILENAME_SUFFIX;
            }
            else {
                preselected = "SWITCH_01" + DEFAULT_FILENAME_SUFFIX;
            }
        }
        return preselected;
    }

    @Override
    public void save() {
        // A plain save writes to the known file without forcing the chooser, and runs in the
        // background.
        save(false, true);
    }

    @Override
    public void save(boolean saveAs, boolean background) {
        // Reset first, so a cancelled or failed chooser leaves saveSuccessfull returning false.
        result = false;
        final SwitchDataModel onlineModel = lookupModifiable.getLookup().lookup(SwitchDataModel.class);
        // The chooser appears for save-as, for a missing name, or whenever a SwitchDataModel is in
        // the lookup, so an online configuration always goes through the chooser even when a name
        // is known.
        if (saveAs || !hasFileName() || onlineModel != null) {
            final PropertyFeature properties = lookupModifiable.getLookup().lookup(PropertyFeature.class);
            final JFileChooser fc = FileChooserUtils.getFileChooser(Utils.MajorExtension.SYS);
            // The start directory and the preselected name are applied only when a PropertyFeature
            // exists; otherwise the chooser keeps its own defaults.
            if (null != properties) {
                File directory = (File) properties.getValue("Directory");
                if (null == directory) {
                    // Falls back to the default.sys.dir system property, then to the user's home
                    // directory.
                    directory = new File(System.getProperty("default.sys.dir", System.getProperty("user.home")));
                }
                fc.setCurrentDirectory(directory);
                fc.setSelectedFile(new File(getPreselectedFilename()));
            }

            // Read after setCurrentDirectory, so the title shows the directory the dialog opens
            // in.
            fc.setDialogTitle(fc.getCurrentDirectory().toString());

            Lock lock = DialogQueue.getInstance().getLock();
            // Starts as cancel, so an interrupted or failed event-thread call counts as cancel and
            // nothing is written.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            lock.lock();
            try {
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                    }
                });
            }
            catch (InterruptedException ex) {
                // ignored, the dialog counts as cancelled
            }
            catch (InvocationTargetException ex) {
                // ignored, the dialog counts as cancelled
            }
            finally {
                lock.unlock();
            }
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // The name is stored before doSave, so it is already set when saveImpl runs.
                setFileName(FileChooserUtils.setExtension(fc, Utils.MajorExtension.SYS));
                doSave(background);
            }
        }
        else {
            // A known name with no online model is written directly, without asking.
            doSave(background);
        }
    }

    /**
     * With background true the write is posted to RP and this returns at once; otherwise it runs
     * on the caller's thread.
     */
    private void doSave(boolean background) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    saveImpl();
                    // A null current tab passes the cast and is skipped by the check below.
                    final CloseableTab tab = CloseableTab.class.cast(WindowManager.getInstance().getCurrentTabComponent());
                    final SwitchDataModel onlineModel = lookupModifiable.getLookup().lookup(SwitchDataModel.class);
                    if (null != tab && !tab.getTitle().startsWith("ftp://")) {
                        // Read before the event-thread task, so the tooltip goes to the tab that
                        // was current when the write finished.
                        final int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                        try {
                            // The tab title and tooltip are set on the Swing event thread.
                            SwingHelper.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    // An online configuration keeps its tab title and gets only
                                    // the tooltip. Offline, a path such as /home/u/sw1.sys becomes
                                    // the title sw1.sys.
                                    if (onlineModel == null) {
                                        tab.setTitle(new File(fileName).getName());
                                    }
                                    JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent()).setToolTipTextAt(index, fileName);
                                }
                            });
                        }
                        catch (InterruptedException ex) {
                            // ignored, the title and tooltip stay as they were
                        }
                        catch (InvocationTargetException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                    final boolean oldValue = changed;
                    changed = false;
                    // PropertyChangeSupport fires this only when the old value differs, so
                    // listeners hear it only if changed was true.
                    pcs.firePropertyChange("changed", oldValue, changed);
                    lookupModifiable.addLookupItem(
                        StatusBar.createTemporary(
                            NbBundle.getMessage(SavePlugin.class, "SavePlugin.status.saved"), lookupModifiable));
                    // Set before the reopen question, so declining or failing the reopen does not
                    // change the result.
                    result = true;
                    if (onlineModel != null) {
                        Lock lock = DialogQueue.getInstance().getLock();
                        // Starts as yes, but both exception paths set no, so a failed dialog never
                        // reopens the file.
                        final AtomicInteger state = new AtomicInteger(JOptionPane.YES_OPTION);
                        lock.lock();
                        try {
                            SwingHelper.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                        NbBundle.getMessage(SavePlugin.class, "SavePlugin.reopen.message"),
                                        NbBundle.getMessage(SavePlugin.class, "SavePlugin.reopen.title"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE));
                                }
                            });
                        }
                        catch (InterruptedException ex) {
                            // the dialog counts as declined
                            state.set(JOptionPane.NO_OPTION);
                        }
                        catch (InvocationTargetException ex) {
                            // the dialog counts as declined
                            state.set(JOptionPane.NO_OPTION);
                        }
                        finally {
                            lock.unlock();
                        }
                        if (state.get() == JOptionPane.YES_OPTION) {
                            // Runs the open on this same thread with the saved file name, using
                            // the action registered as "action.open".
                            new OpenAction.OpenRunnable((OpenAction) ActionManager.getInstance().getAction("action.open"), fileName, true).run();
                        }
                    }
                }
                catch (IOException ioe) {
                    // An IOException is shown to the user: changed stays set and result stays false.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), ioe.getMessage(), fileName, JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        if (background) {
            RP.post(r);
        }
        else {
            r.run();
        }
    }

    /**
     * Writes the configuration. An IOException becomes an error dialog titled with the file name,
     * and changed and result keep their previous values.
     */
    protected abstract void saveImpl() throws IOException;

    @Override
    public boolean hasChanged() {
        return changed;
    }

    /**
     * Ignores the event argument, so the constructor can pass null. The method is final, and it
     * reads isChanged from the MajorConfigDataModel in the lookup.
     */
    @Override
    public final void handleChanged(ChangedEvent changedEvent) {
        final boolean oldValue = changed;
        changed = lookupModifiable.getLookup().lookup(MajorConfigDataModel.class).isChanged();
        pcs.firePropertyChange("changed", oldValue, changed);
    }
}
