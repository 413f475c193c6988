/*
 * Holds a preset of console-to-CPU switch assignments for a table, each console mapped to a
 * CpuDataStateWrapper that carries the CPU and the access kind (full, video or private). reset
 * fills the map from the consoles' current live connections, loadPreset fills it from a stored
 * SwitchMacroData, and table edits through setValueAt change it and notify the registered change
 * listeners. savePreset turns the map into three console-ID to CPU-ID maps and writes them back,
 * while sendMacros filters the map by the current user's rights and sends it to the switch. Every
 * path that replaces the map's contents fires a table data change so the renderers re-read it.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PresetsTableModel extends ExtendedSwitchTableModel {

    private static final Logger LOG = Logger.getLogger(PresetsTableModel.class.toString());

    /**
     * Looked up once in the constructor; every load, save and send goes through it.
     */
    private TeraConfigDataModel configDataModel;

    /**
     * Current selection per console; a console with no entry has no CPU chosen in the preset and
     * is left out of savePreset and sendMacros.
     */
    private Map<ConsoleData, CpuDataStateWrapper> cdswMap = new HashMap<>();
    /**
     * Starts false, so no cell can be edited until setEditable(true) is called.
     */
    private boolean editable = false;
    private List<ChangeListener> changeListenerList = new ArrayList<>();
    /**
     * Kept so sendMacros can look up the PropertyFeature that carries the logged-in user.
     */
    private LookupModifiable lookupModifiable;

    public PresetsTableModel(LookupModifiable lookupModifiable) {
        super(lookupModifiable, new AutoApplyManager());
        this.lookupModifiable = lookupModifiable;
        configDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
    }

    /**
     * Adding the same listener twice has no effect, so each listener gets one stateChanged call
     * per change.
     */
    public void addChangeListener(ChangeListener changeListener) {
        if (!changeListenerList.contains(changeListener)) {
            changeListenerList.add(changeListener);
        }
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListenerList.remove(changeListener);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The flag only narrows what the superclass allows; it never makes a cell editable that
        // the superclass refuses.
        if (editable) {
            return super.isCellEditable(row, column);
        } else {
            return false;
        }
    }

    public void clear() {
        cdswMap.clear();
    }

    @Override
    public void reset() {
        clear();
        // Rebuilds the map from the live state: for every console that currently has a CPU, its
        // status picks the access kind, tested in the order video-only, private, full, so a
        // console flagged both video-only and private is taken as video. Consoles without a CPU
        // get no entry.
        final Collection<ConsoleData> dataCollection = getDataCollection();
        for (ConsoleData consoleData : dataCollection) {
            CpuData cpuData = consoleData.getCpuData();
            if (cpuData != null) {
                CpuDataStateWrapper cdsw;
                if (consoleData.isStatusVideoOnly()) {
                    cdsw = new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.VIDEO);
                } else if (consoleData.isStatusPrivate()) {
                    cdsw = new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.PRIVATE);
                } else {
                    cdsw = new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL);
                }
                cdswMap.put(consoleData, cdsw);
            }
        }
        // Fired once after the whole map is rebuilt so the table repaints every row.
        fireTableDataChanged();
    }

    /**
     * Returns null for a console with no entry, which the preset renderers treat as nothing to
     * colour.
     */
    public CpuDataStateWrapper getCpuDataStateWrapper(ConsoleData consoleData) {
        return cdswMap.get(consoleData);
    }

    /**
     * Returns the map's live values view, so it follows later edits; renderers scan it to find
     * other consoles on the same CPU.
     */
    public Collection<CpuDataStateWrapper> getCpuDataStateWrapper() {
        return cdswMap.values();
    }

    @Override
    public void setValueAt(Object newValue, int row, int column) {
        boolean changed = false;
        // The cast assumes column 0 of each row holds the ConsoleData, which is the row's key in
        // the map.
        final ConsoleData consoleData = ConsoleData.class.cast(getValueAt(row, 0));

        // A disconnect wrapper is stored only when it carries no CPU; otherwise the value is
        // ignored and no listener is told.
        if (newValue instanceof DisconnectCpuDataStateWrapper) {
            // disconnect is selected, that should always happen for a console
            final DisconnectCpuDataStateWrapper cdsw = (DisconnectCpuDataStateWrapper) newValue;
            if (cdsw.getCpuData() == null) {
                cdswMap.put(consoleData, cdsw);
                changed = true;
                fireTableDataChanged();
            }
        } else if (newValue instanceof CpuDataStateWrapper) {
            final CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            // A plain wrapper without a CPU removes the console's entry, so the console drops out
            // of the preset.
            if (cdsw.getCpuData() == null) {
                // some special state selected, not displayable by the switches
                cdswMap.remove(consoleData);
            } else {
                // Example: consoles A and B both map to CPU 5 and console C is set to private on
                // CPU 5; A and B are removed and only C keeps CPU 5. An earlier entry of C itself
                // on CPU 5 is removed too and then replaced below.
                if (cdsw.isPrivateAccess()) {
                    // because we restrict private mode to one connection,
                    // we need to go through all consoledata and remove connections to this cpu,
                    // because private connections to other consoles ar explicetly avoided to restore
                    // availability of the related cpu to the other consoles
                    final List<ConsoleData> removedConsoles = new ArrayList<>();
                    for (Map.Entry<ConsoleData, CpuDataStateWrapper> entry : cdswMap.entrySet()) {
                        final CpuData cpuData = entry.getValue().getCpuData();
                        if (cdsw.getCpuData().equals(cpuData)) {
                            removedConsoles.add(entry.getKey());
                        }
                    }
                    for (ConsoleData removedConsole : removedConsoles) {
                        cdswMap.remove(removedConsole);
                    }
                }
                // The new wrapper replaces any earlier entry for this console, whatever its access
                // kind was.
                cdswMap.put(consoleData, cdsw);
            }
            changed = true;
            fireTableDataChanged();
        }
        // Values of any other type fall through with changed still false, so listeners hear only
        // of edits that altered the map.
        if (changed) {
            final ChangeEvent ce = new ChangeEvent(this);
            for (ChangeListener cl : changeListenerList) {
                cl.stateChanged(ce);
            }
            changed = false;
        }
    }

    public void sendMacros() throws ConfigException {
        // Three buckets sent in one call; each console goes into exactly one, chosen by its
        // wrapper's access kind.
        final Map<ConsoleData, CpuData> fullAccess = new HashMap<>();
        final Map<ConsoleData, CpuData> videoAccess = new HashMap<>();
        final Map<ConsoleData, CpuData> privateAccess = new HashMap<>();

        final boolean isUserLock = configDataModel.getConfigData().getSystemConfigData().getAccessData().isUserLock();
        UserData userData = null;
        // Rights are only checked when a UserData is found under "userObject"; with no
        // PropertyFeature or no user, every entry is sent unfiltered.
        final PropertyFeature propertyFeature = lookupModifiable.getLookup().lookup(PropertyFeature.class);
        if (null != propertyFeature) {
            userData = propertyFeature.getValue("userObject", UserData.class);
        }
        boolean ignoredSwitching = false;

        for (Map.Entry<ConsoleData, CpuDataStateWrapper> entry : cdswMap.entrySet()) {
            final CpuDataStateWrapper cdsw = entry.getValue();

            // This test uses the console's live private status, not the preset's value, so a
            // console now in private mode is skipped for a user without admin or super right
            // whatever the preset holds for it.
            if (userData != null && entry.getKey().isStatusPrivate() && (!userData.hasRightAdmin() && !userData.hasRightSuper())) {
                // prevent private mode switching without super/admin rights
                ignoredSwitching = true;
                continue;
            }
            if (cdsw.isVideoAccess()) {
                // With user lock on, video access needs the CPU to be in the user's video list,
                // whereas full access below only needs it to be absent from the no-access list.
                if (userData != null && isUserLock && !userData.getVideoAccessCpuDatas().contains(cdsw.getCpuData())) {
                    ignoredSwitching = true;
                    continue;
                }
                videoAccess.put(entry.getKey(), cdsw.getCpuData());
            } else if (cdsw.isPrivateAccess()) {
                // Private access in the preset needs admin or super right, whether or not user
                // lock is on.
                if (userData != null && (!userData.hasRightAdmin() && !userData.hasRightSuper())) {
                    ignoredSwitching = true;
                    continue;
                }
                privateAccess.put(entry.getKey(), cdsw.getCpuData());
            } else {
                if (userData != null && isUserLock && userData.getNoAccessCpuDatas().contains(cdsw.getCpuData())) {
                    ignoredSwitching = true;
                    continue;
                }
                fullAccess.put(entry.getKey(), cdsw.getCpuData());
            }
        }

        // Only a TeraSwitchDataModel can send; a busy switch shows the busy dialog instead of
        // failing, while a ConfigException propagates to the caller.
        if (configDataModel instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) configDataModel).sendCurrentAccess(fullAccess, videoAccess, privateAccess);
            } catch (BusyException e) {
                BusyDialog.showDialog();
            }
        }

        // The notice about skipped entries appears after the send attempt, whether or not anything
        // was sent.
        if (ignoredSwitching) {
            // The DialogQueue lock is held while the modal message is open and released in finally
            // even if showing it throws.
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.PresetsTableModel_switch_message(),
                        Bundle.PresetsTableModel_switch_title(),
                        JOptionPane.INFORMATION_MESSAGE);
            } finally {
                lock.unlock();
            }
        }
    }

    public void loadPreset(SwitchMacroData switchMacroData) {
        // A failed read is only logged; the map is still cleared and rebuilt from whatever
        // switchMacroData holds.
        try {
            configDataModel.readSwitchMacro(switchMacroData);
        } catch (ConfigException ex) {
            LOG.warning("load presets failed");
        }
        cdswMap.clear();
        // The three maps are applied in the order full, video, private, so if one console ID
        // appears in several, the later map's access kind wins. Console IDs that do not resolve to
        // a console are skipped.
        if (switchMacroData.getFullAccess() != null) {
            for (Map.Entry<Integer, Integer> entry : switchMacroData.getFullAccess().entrySet()) {
                final ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData4ID(entry.getKey());
                final CpuData cpuData = configDataModel.getConfigDataManager().getCpuData4ID(entry.getValue());
                if (consoleData == null) {
                    continue;
                }

                // A CPU ID of 0 in the full-access map gets a DisconnectCpuDataStateWrapper;
                // savePreset writes 0 for any entry without a CPU, so a stored disconnect comes
                // back as one.
                if (entry.getValue() == 0) {
                    cdswMap.put(consoleData, new DisconnectCpuDataStateWrapper());
                } else {
                    cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL));
                }
            }
        }
        if (switchMacroData.getVideoAccess() != null) {
            for (Map.Entry<Integer, Integer> entry : switchMacroData.getVideoAccess().entrySet()) {
                final ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData4ID(entry.getKey());
                final CpuData cpuData = configDataModel.getConfigDataManager().getCpuData4ID(entry.getValue());
                if (consoleData == null) {
                    continue;
                }
                // Unlike the full map, a video or private entry with ID 0 is not special-cased;
                // the wrapper gets whatever getCpuData4ID returns for it.
                cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.VIDEO));
            }
        }
        if (switchMacroData.getPrivateMode() != null) {
            for (Map.Entry<Integer, Integer> entry : switchMacroData.getPrivateMode().entrySet()) {
                final ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData4ID(entry.getKey());
                final CpuData cpuData = configDataModel.getConfigDataManager().getCpuData4ID(entry.getValue());
                if (consoleData == null) {
                    continue;
                }
                cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.PRIVATE));
            }
        }
        fireTableDataChanged();
    }

    public boolean savePreset(SwitchMacroData switchMacroData) {
        final Map<Integer, Integer> fullAccess = new HashMap<>();
        final Map<Integer, Integer> videoAccess = new HashMap<>();
        final Map<Integer, Integer> privateAccess = new HashMap<>();

        // Each entry becomes console ID to CPU ID, with 0 when the wrapper has no CPU; example: an
        // entry for console 12 without a CPU becomes 12 -> 0 in the map its access kind selects.
        for (Map.Entry<ConsoleData, CpuDataStateWrapper> entry : cdswMap.entrySet()) {
            final ConsoleData consoleData = entry.getKey();
            if (entry.getValue().isVideoAccess()) {
                videoAccess.put(consoleData.getId(), (entry.getValue().getCpuData() == null ? 0 : entry.getValue().getCpuData().getId()));
            } else if (entry.getValue().isPrivateAccess()) {
                privateAccess.put(consoleData.getId(), (entry.getValue().getCpuData() == null ? 0 : entry.getValue().getCpuData().getId()));
            } else {
                fullAccess.put(consoleData.getId(), (entry.getValue().getCpuData() == null ? 0 : entry.getValue().getCpuData().getId()));
            }
        }
        try {
            // Device and configuration names are taken from the current system data before the
            // maps are written.
            switchMacroData.setDeviceName(configDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
            switchMacroData.setConfigName(configDataModel.getConfigData().getSystemConfigData().getSystemData().getName());
            switchMacroData.setFullAccess(fullAccess);
            switchMacroData.setVideoAccess(videoAccess);
            switchMacroData.setPrivateMode(privateAccess);
            // A write failure is logged and returned as false.
            configDataModel.writeSwitchMacro(switchMacroData);
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, "Save Preset", ex);
            return false;
        }
        return true;
    }
}
