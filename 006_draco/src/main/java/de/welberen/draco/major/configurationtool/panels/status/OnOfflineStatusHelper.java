/*
 * Tracks whether the switch matrix panels work online or offline, and whether the local switch
 * buffer differs from a snapshot taken when going offline or after a commit. The constructor
 * registers a history validator that turns online back on when leaving a resettable status panel,
 * and a listener on its own online property that either reloads port status or takes the snapshot.
 * After the first online event, data-model listeners for download and matrix events keep the
 * changed flag current while offline. Going back online with unsaved changes first asks the user
 * to commit, discard or cancel.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.cookies.SwitchMatrixOnOfflineFeature;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.SwitchMatrixData;
import de.welberen.draco.major.datamodel.utils.Utilities;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

final class OnOfflineStatusHelper implements SwitchMatrixOnOfflineFeature {
    
    /**
     * Name of property indicating changes related to the feature of
     * matrix-online/offline.
     */
    public static final String PROPERTY_ONLINE = "OnOfflineStatusHelper.online";

    /**
     * Name of property indicating changes related to the changed-attribute of
     * the matrix.
     */
    public static final String PROPERTY_CHANGED = "OnOfflineStatusHelper.changed";
    
    /**
     * Fires PROPERTY_ONLINE and PROPERTY_CHANGED; the constructor's own listener on
     * PROPERTY_ONLINE is registered here before any outside listener.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    /**
     * Starts online, so no snapshot exists and determineChanged reports false until the first
     * switch to offline.
     */
    private boolean online = true;
    
    /**
     * Snapshot of the switch buffer taken when going offline or after setMatrix; null while online
     * and IO capable.
     */
    private byte[] switchMatrix = null;
    
    private boolean changed = false;

    private final LookupModifiable lookupModifiable;
    
    /**
     * Guards addListener so the two data-model listeners are registered at most once, on the first
     * online event.
     */
    private boolean listenerAdded = false;
    
    /**
     * Set from the download event while offline; while true, matrix events do not recompute the
     * changed flag.
     */
    private boolean download = false;

    public OnOfflineStatusHelper(final LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
        
        final ComponentHistoryFeature historyFeature = lookupModifiable.getLookup().lookup(ComponentHistoryFeature.class);
        if (null != historyFeature) {
            historyFeature.addHistoryValidator(new ComponentHistoryFeature.HistoryValidator() {

                @Override
                public boolean allowHistoryStep(final Component currentComponent, final Component nextComponent) {
                    // A side counts as online only if it is an AbstractPortStatusPanel whose
                    // isResetable is true; any other component counts as offline.
                    final boolean currentOnline = (currentComponent instanceof AbstractPortStatusPanel) ? AbstractPortStatusPanel.class.cast(currentComponent).isResetable() : false;
                    final boolean nextOnline = (nextComponent instanceof AbstractPortStatusPanel) ? AbstractPortStatusPanel.class.cast(nextComponent).isResetable() : false;
                    
                    // Only a step from a resettable panel to a non-resettable one while offline
                    // forces online; if the user cancels in proceed, isOnline stays false and the
                    // step is refused.
                    if (currentOnline != nextOnline) {
                        if (!nextOnline && !isOnline()) {
                            setOnline(true);

                            return isOnline();
                        }
                    }

                    return true;
                }
                
            });
        }
        
        // Runs on every setOnlineImpl call, since the fired old value is always the negation of
        // the new one.
        pcs.addPropertyChangeListener(OnOfflineStatusHelper.PROPERTY_ONLINE, new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                final MajorSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);

                // Online on an IO-capable model reloads status synchronously and drops the
                // snapshot; otherwise the current switch buffer becomes the new comparison base.
                if (switchDataModel.isIOCapable() && isOnline()) {
                    final ConCpuStatusLoader conCpuStatusLoader = new ConCpuStatusLoader(lookupModifiable.getLookup().lookup(AbstractTaskPanePanel.class));
                    conCpuStatusLoader.run();

                    switchMatrix = null;
                }
                else {
                    switchMatrix = switchDataModel.getSwitchMatrixData().getSwitchBuffer();
                }

                // Registration waits until here so offline matrix events are only tracked once a
                // snapshot can exist.
                addListener();
                setChanged(determineChanged());
            }

        });
    }

    private void addListener() {
        if (!listenerAdded) {
            listenerAdded = true;
            
            lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class).addPropertyChangeListener("SwitchDataModel.SwitchMatrixData.Download", new PropertyChangeListener() {
                
                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    if (!isOnline()) {
                        // A non-Boolean or null new value counts as false, which ends the download
                        // state.
                        final boolean value = Boolean.TRUE.equals(pce.getNewValue());
                        setDownload(value);
                        
                        if (value) {
                            // A download starting clears the changed flag; it is not recomputed
                            // until a matrix event arrives with the download flag false.
                            setChanged(false);
                        }
                    }
                }

            });
            
            lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class).addPropertyChangeListener("SwitchDataModel.SwitchMatrixData.Matrix", new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    if (!isOnline() && !isDownload()) {
                        setChanged(determineChanged());
                    }
                }
                
            });
        }
    }
    
    private boolean isDownload() {
        return download;
    }
    
    private void setDownload(final boolean download) {
        this.download = download;
    }
    
    @Override
    public boolean isOnline() {
        synchronized (this) {
            return online;
        }
    }
    
    @Override
    public void setOnline(final boolean online) {
        synchronized (this) {
            // Only the offline-to-online transition with pending changes asks the user; a false
            // answer from proceed leaves the state unchanged and fires nothing.
            if (online == true && online != this.online && isChanged()) {
                if (!proceed()) {
                    return;
                }
            }

            // Calling with the value already in effect still fires PROPERTY_ONLINE and reruns the
            // constructor's listener.
            setOnlineImpl(online);
        }
    }

    private void setOnlineImpl(final boolean online) {
        synchronized (this) {
            this.online = online;

            // Old and new values always differ, so listeners are notified on every call, not only
            // on real changes.
            pcs.firePropertyChange(PROPERTY_ONLINE, !this.online, this.online);
        }
    }
    
    public boolean isChanged() {
        return changed;
    }
    
    private void setChanged(final boolean changed) {
        this.changed = changed;
        // As with the online property, every call fires PROPERTY_CHANGED, even if the flag keeps
        // its value.
        pcs.firePropertyChange(PROPERTY_CHANGED, !this.changed, this.changed);
    }
    
    /**
     * Writes a 48-byte all-zero console buffer to the matrix data and throws IllegalStateException
     * if the data reports itself invalid afterwards.
     */
    public void resetConsoles() {
        final byte[] buffer = new byte[48];
        Arrays.fill(buffer, (byte) '\0');
        lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class).getSwitchMatrixData().setConsoles(buffer);
        
        if (!lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class).getSwitchMatrixData().isValid()) {
            throw new IllegalStateException("Manual Reset failed!");
        }
    }

    /**
     * Edits only the local matrix data, never the device; SendCpuConRunnable and SendCpuRunnable
     * call it while offline.
     */
    public void sendOfflineElement(final int cpu, final int con, byte value, boolean crosspoint) {
        final MajorSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);
        final SwitchMatrixData switchMatrixData = switchDataModel.getSwitchMatrixData();
        
        // Without crosspoint, clear flag 2 of this console's CPU entries whose value is greater than 1,
        // for CPUs whose bit is set in the firmware CPU status.
        for (int idxCPU = 0; !crosspoint && idxCPU < 32; idxCPU++) {
            if (switchMatrixData.getCPU(idxCPU, con) > 1 && Utilities.getCountBit(idxCPU, switchDataModel.getFirmwareData().getFirmCpuStatus())) {
                switchMatrixData.removeCPU(idxCPU, con, (byte) 2);
            }
        }
        
        // Values outside 0 to 3 are rejected before any bit clearing or setCPU, but after the
        // non-crosspoint cleanup loop has run.
        if (value < 0 || value > 3) {
            throw new IllegalArgumentException(value + " is not supported");
        }

        // Value zero only sets the selected entry.
        if (0 != value) {

            // Bit one: clear flag 1 for all CPUs on this console.
            if (1 == (1 & value)) {
                for (int idxCPU = 0; idxCPU < 32; idxCPU++) {
                    switchMatrixData.removeCPU(idxCPU, con, (byte) 1);
                }
            }

            // Bit two: clear flag 2 for this CPU on all consoles.
            if (2 == (2 & value)) {
                for (int idxCON = 0; idxCON < 16; idxCON++) {
                    switchMatrixData.removeCPU(cpu, idxCON, (byte) 2);
                }
            }
        }

        // Example: cpu 5, con 2, value 3 clears flag 1 on all 32 CPUs of console 2, clears flag 2
        // for CPU 5 on all 16 consoles, then stores 3 at (5, 2).
        switchMatrixData.setCPU(cpu, con, value);
    }
    
    /**
     * Commits the local matrix, then re-snapshots so determineChanged compares against the
     * committed state; on ConfigException it shows an error and leaves snapshot and flag
     * unchanged.
     */
    public void setMatrix() {
        try {
            lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class).getSwitchMatrixData().setMatrix();
            switchMatrix = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class).getSwitchMatrixData().getSwitchBuffer();
            setChanged(determineChanged());
        } catch (ConfigException ce) {
            CfgError.showError(NbBundle.getMessage(OnOfflineStatusHelper.class, "OnOfflineStatusHelper.NoServerConnection"), ce);
        }
    }
    
    /**
     * The listener methods synchronize on this, the same monitor used by isOnline and setOnline.
     */
    public synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }
    
    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    
    public synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }
    
    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Yes commits through setMatrix and No discards; both return true so the switch to online
     * proceeds, while Cancel returns false.
     */
    private boolean proceed() {
        int response;

        do {
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();

            try {
                // The DialogQueue lock is held only while the dialog is shown, so confirmations
                // from other code do not overlap with it.
                response = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(OnOfflineStatusHelper.class, "OnOfflineStatusHelper.dialogSetBeforeContinue.text"),
                        NbBundle.getMessage(OnOfflineStatusHelper.class, "OnOfflineStatusHelper.dialogSetBeforeContinue.title"),
                        JOptionPane.YES_NO_CANCEL_OPTION);
            }
            finally {
                lock.unlock();
            }

            if (JOptionPane.YES_OPTION == response) {
                setMatrix();
                return Boolean.TRUE;
            } else if (JOptionPane.NO_OPTION == response) {
                return Boolean.TRUE;
            }
        }
        while (JOptionPane.CANCEL_OPTION != response);

        return Boolean.FALSE;
    }
    
    /**
     * Reports a change only when both a snapshot and a current buffer exist and their bytes
     * differ.
     */
    private boolean determineChanged() {
        if (null == switchMatrix) {
            return false;
        }

        final byte[] switchBuffer = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class).getSwitchMatrixData().getSwitchBuffer();
        
        if (switchBuffer == null) {
            return false;
        }
        
        return !Arrays.equals(switchMatrix, switchBuffer);
    }

}
