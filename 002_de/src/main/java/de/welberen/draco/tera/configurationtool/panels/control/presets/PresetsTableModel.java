/*
 * Holds, per console, the CPU and access mode being edited for a preset, in cdswMap. reset fills
 * the map from the consoles' current connections. setValueAt applies combo box edits and notifies
 * ChangeListeners. loadPreset fills the map from a stored switch macro, savePreset writes it back
 * into one, and sendMacros pushes it to the switch. PresetsCpusModelProvider reads the same map to
 * build its choices. Cells are editable only after setEditable(true).
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.button.AutoApplyManager;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.ExtendedSwitchTableModel;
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

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PresetsTableModel extends ExtendedSwitchTableModel {

    private static final System.Logger LOG = System.getLogger(PresetsTableModel.class.toString());

    private TeraConfigDataModel configDataModel;

    /**
     * Console to assignment; a console missing from the map has no assignment, while a
     * DisconnectCpuDataStateWrapper with no CPU marks an explicit disconnect.
     */
    private final Map<ConsoleData, CpuDataStateWrapper> cdswMap = new HashMap<>();

    private final LookupModifiable lookupModifiable;

    private boolean editable = false;

    private final List<ChangeListener> changeListenerList = new ArrayList<>();

    public PresetsTableModel(final LookupModifiable lookupModifiable) {
        super(lookupModifiable, new AutoApplyManager());
        this.lookupModifiable = lookupModifiable;

        // Looked up once at construction; later changes to the lookup are not seen.
        configDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        configDataModel = null;
        cdswMap.clear();
        changeListenerList.clear();
    }

    public void addChangeListener(final ChangeListener changeListener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (!changeListenerList.contains(changeListener)) {
            changeListenerList.add(changeListener);
        }
    }

    public void removeChangeListener(final ChangeListener changeListener) {
        changeListenerList.remove(changeListener);
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // When not editable, every cell is read-only whatever the superclass allows.
        if (editable) {
            return super.isCellEditable(row, column);
        }

        return false;
    }

    /**
     * Fires no table event; reset fires one after refilling the map.
     */
    public void clear() {
        cdswMap.clear();
    }

    @Override
    public void reset() {
        clear();

        final Collection<ConsoleData> consoles = getDataCollection();
        for (final ConsoleData consoleData : consoles) {
            // Uses the CPU, or the rd CPU when there is none; consoles with neither get no entry.
            final CpuData cpuData = ((consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData());
            if (cpuData != null) {
                final CpuDataStateWrapper cdsw;
                // Video-only status takes precedence, so a console flagged both video-only and
                // private becomes VIDEO.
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

        fireTableDataChanged();
    }

    public CpuDataStateWrapper getCpuDataStateWrapper(final ConsoleData consoleData) {
        return cdswMap.get(consoleData);
    }

    public Collection<CpuDataStateWrapper> getCpuDataStateWrapper() {
        // Returns the map's live values view, which reflects later edits.
        return cdswMap.values();
    }

    @Override
    public void setValueAt(Object newValue, final int row, final int column) {
        // Column 0 holds the row's console.
        final ConsoleData consoleData = ConsoleData.class.cast(getValueAt(row, 0));

        boolean changed = false;
        // Checked before the general wrapper branch because a disconnect wrapper is also a
        // CpuDataStateWrapper; otherwise its null CPU would remove the assignment instead of
        // storing the disconnect.
        if (newValue instanceof DisconnectCpuDataStateWrapper) {
            final DisconnectCpuDataStateWrapper cdsw = (DisconnectCpuDataStateWrapper) newValue;
            // A disconnect wrapper carrying a CPU changes nothing and notifies no listener.
            if (cdsw.getCpuData() == null) {
                cdswMap.put(consoleData, cdsw);
                fireTableDataChanged();
                changed = true;
            }
        } else if (newValue instanceof CpuDataStateWrapper) {
            final CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            if (cdsw.getCpuData() == null) {
                cdswMap.remove(consoleData);
            } else {
                // Consoles on the same CPU are collected first and removed afterwards, because
                // removing during the entrySet loop would break the iteration. For example, if A
                // and B share CPU 5 and C picks it privately, A and B are dropped and C is added.
                if (cdsw.isPrivateAccess()) {
                    // private access mean "exclusive access"
                    // so remove all other consoles assigned to this cpu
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

                cdswMap.put(consoleData, cdsw);
            }

            fireTableDataChanged();
            changed = true;

        }

        // Listeners are told once per accepted change, after the table event.
        if (changed) {
            final ChangeEvent ce = new ChangeEvent(this);
            for (final ChangeListener cl : changeListenerList) {
                cl.stateChanged(ce);
            }
        }
    }

    /**
     * Sends the current map as full, video and private access only for an admin or super user on a
     * TeraSwitchDataModel; otherwise it just shows an information dialog.
     */
    public void sendMacros() throws ConfigException {
        boolean ignoredSwitching = true;

        final Map<ConsoleData, CpuData> fullAccess = new HashMap<>();
        final Map<ConsoleData, CpuData> videoAccess = new HashMap<>();
        final Map<ConsoleData, CpuData> privateAccess = new HashMap<>();

        UserData userData = null;

        final PropertyFeature propertyFeature = lookupModifiable.getLookup().lookup(PropertyFeature.class);
        if (null != propertyFeature) {
            // The logged-in user is read from the PropertyFeature property "userObject"; without
            // it no switching happens.
            userData = propertyFeature.getValue("userObject", UserData.class);
        }

        // only switch macros if user is admin or superuser
        if (userData != null && (userData.hasRightAdmin() || userData.hasRightSuper())) {
            for (final Map.Entry<ConsoleData, CpuDataStateWrapper> entry : cdswMap.entrySet()) {
                final CpuDataStateWrapper cdsw = entry.getValue();
                // Video is tested before private; every other entry goes to the full-access map.
                if (cdsw.isVideoAccess()) {
                    videoAccess.put(entry.getKey(), cdsw.getCpuData());
                } else if (cdsw.isPrivateAccess()) {
                    privateAccess.put(entry.getKey(), cdsw.getCpuData());
                } else {
                    fullAccess.put(entry.getKey(), cdsw.getCpuData());
                }
            }

            if (configDataModel instanceof TeraSwitchDataModel) {
                // Cleared before sending, so a BusyException shows the busy dialog instead of the
                // not-switched message.
                ignoredSwitching = false;
                try {
                    ((TeraSwitchDataModel) configDataModel).sendCurrentAccess(fullAccess, videoAccess, privateAccess);
                } catch (final BusyException e) {
                    BusyDialog.showDialog();
                }
            }
        }

        if (ignoredSwitching) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.PresetsTableModel_switch_message(), Bundle.PresetsTableModel_switch_title(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public void loadPreset(final SwitchMacroData switchMacroData) {
        try {
            // A read failure is only logged, and the map is still rebuilt from what the macro
            // object holds.
            configDataModel.readSwitchMacro(switchMacroData);

        } catch (final ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, "load presets failed");
        }

        cdswMap.clear();
        if (switchMacroData.getFullAccess() != null) {
            // Macro maps go from console ID to CPU ID; IDs with no matching console are skipped.
            for (final Map.Entry<Integer, Integer> entry : switchMacroData.getFullAccess().entrySet()) {
                final ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData4ID(entry.getKey());
                final CpuData cpuData = configDataModel.getConfigDataManager().getCpuData4ID(entry.getValue());
                if (consoleData == null) {
                    continue;
                }
                // A full-access CPU ID of 0 becomes a disconnect entry, mirroring savePreset,
                // which writes 0 for an entry without a CPU.
                if (entry.getValue() == 0) {
                    cdswMap.put(consoleData, new DisconnectCpuDataStateWrapper());
                } else {
                    cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.FULL));
                }
            }
        }

        if (switchMacroData.getVideoAccess() != null) {
            for (final Map.Entry<Integer, Integer> entry : switchMacroData.getVideoAccess().entrySet()) {
                final ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData4ID(entry.getKey());
                final CpuData cpuData = configDataModel.getConfigDataManager().getCpuData4ID(entry.getValue());
                if (consoleData == null) {
                    continue;
                }
                cdswMap.put(consoleData, new CpuDataStateWrapper(cpuData, CpuDataStateWrapper.Access.VIDEO));
            }
        }

        // Full, video and private are applied in that order, so a console listed in several maps
        // keeps the last one, with private winning.
        if (switchMacroData.getPrivateMode() != null) {
            for (final Map.Entry<Integer, Integer> entry : switchMacroData.getPrivateMode().entrySet()) {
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

    public boolean savePreset(final SwitchMacroData switchMacroData) {
        final Map<Integer, Integer> fullAccess = new HashMap<>();
        final Map<Integer, Integer> videoAccess = new HashMap<>();
        final Map<Integer, Integer> privateAccess = new HashMap<>();

        // Each entry is sorted into one macro map by its access mode, storing CPU ID 0 when there
        // is no CPU.
        for (Map.Entry<ConsoleData, CpuDataStateWrapper> entry : cdswMap.entrySet()) {
            final ConsoleData consoleData = entry.getKey();
            if (entry.getValue().isVideoAccess()) {
                videoAccess.put(consoleData.getId(), entry.getValue().getCpuData() == null ? 0 : entry.getValue().getCpuData().getId());
            } else if (entry.getValue().isPrivateAccess()) {
                privateAccess.put(consoleData.getId(), entry.getValue().getCpuData() == null ? 0 : entry.getValue().getCpuData().getId());
            } else {
                fullAccess.put(consoleData.getId(), entry.getValue().getCpuData() == null ? 0 : entry.getValue().getCpuData().getId());
            }
        }

        // The current system's device and config names are stored with the macro. Write errors are
        // logged and returned as false.
        try {
            switchMacroData.setDeviceName(configDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
            switchMacroData.setConfigName(configDataModel.getConfigData().getSystemConfigData().getSystemData().getName());
            switchMacroData.setFullAccess(fullAccess);
            switchMacroData.setVideoAccess(videoAccess);
            switchMacroData.setPrivateMode(privateAccess);
            // Any ConfigException from the setters or the write makes this return false after
            // logging.
            configDataModel.writeSwitchMacro(switchMacroData);
        } catch (final ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "Save Preset", ex);
            return false;
        }
        return true;
    }
}
