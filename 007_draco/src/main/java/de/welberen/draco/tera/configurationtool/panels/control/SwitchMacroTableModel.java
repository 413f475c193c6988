/*
 * Backs a two-column table that lists the active consoles and lets the user pick a CPU assignment
 * for each one. These assignments are kept in an in-memory map until they are saved to a switch
 * macro or sent. loadMacro fills the map from a macro's full-access and video-access ID tables,
 * setValueAt edits it from the CPU column, saveMacro turns it back into ID tables and writes them,
 * and sendMacros pushes it to the switch as console-to-CPU blocks. Any listed property change in
 * the data model refreshes the whole table.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.button.AutoApplyManager;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SwitchMacroTableModel extends AbstractOverViewTableModel<ConsoleData> {

    private static final Logger LOG = Logger.getLogger(SwitchMacroTableModel.class.toString());

    /**
     * Index 0 is the console column and index 1 the CPU column; isCellEditable and setValueAt
     * depend on this order.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        Bundle.Console2CpuTableModel_column_console(),
        Bundle.Console2CpuTableModel_column_cpu()
    };

    private final TeraConfigDataModel configDataModel;
    /**
     * When true, getDataCollection leaves out consoles that have no extenders and also unlinks
     * them from their CPU in the data model.
     */
    private boolean hideDeviceWithoutExtender = false;
    /**
     * The pending assignment for each console. A console missing from the map has no entry in the
     * macro, and a later put for the same console replaces the earlier one.
     */
    private Map<ConsoleData, CpuDataStateWrapper> map = new HashMap<ConsoleData, CpuDataStateWrapper>();
    private List<ChangeListener> changeListenerList = new ArrayList<ChangeListener>();

    public SwitchMacroTableModel(final TeraConfigDataModel configDataModel, final AutoApplyManager applyManager) {

        // Any of these changes to console or CPU names, IDs, activity or links triggers a full
        // table refresh.
        configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{"ConsoleData.VideoAccess",
                "ConsoleData.NoAccess", "ConsoleData.CPU", "ConsoleData.Status.Active", "ConsoleData.Name",
                "ConsoleData.ID", "CpuData.Name", "CpuData.ID", "CpuData.Console", "CpuData.Status.Active"}),
                new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                fireTableDataChanged();
            }
        });

        this.configDataModel = configDataModel;
        fireTableDataChanged();
    }

    public void addChangeListener(final ChangeListener changeListener) {

        // Each listener is kept once; adding the same one again is ignored.
        if (!changeListenerList.contains(changeListener)) {
            changeListenerList.add(changeListener);
        }
    }

    public void removeChangeListener(final ChangeListener changeListener) {

        changeListenerList.remove(changeListener);
    }

    @Override
    protected Collection<ConsoleData> getDataCollection() {

        final Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();

        Iterator<ConsoleData> it = consoles.iterator();
        while (it.hasNext()) {
            ConsoleData consoleData = it.next();
            // Hiding works on the live collection through the iterator, and the data model is
            // changed as a side effect, not only the view.
            if (hideDeviceWithoutExtender && consoleData.getExtenderDatas().isEmpty()) {
                CpuData cpuData = consoleData.getCpuData();
                if (cpuData != null) {
                    // The CPU's link is cleared only when it still points back at this console, so
                    // a CPU tied to another console keeps that link; each side that changes is
                    // committed with THRESHOLD_LOCAL_CHANGES.
                    if (consoleData.equals(cpuData.getConsoleData())) {
                        cpuData.setConsoleData(null);
                        cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
                    }
                    consoleData.setCpuData(null);
                    consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                }
                // The console is dropped from the rows whether or not it had a CPU.
                it.remove();
            }
        }
        return consoles;
    }

    public CpuDataStateWrapper getCpuDataStateWrapper(ConsoleData consoleData) {
        return map.get(consoleData);
    }

    public void loadMacro(final SwitchMacroData switchMacroData) {

        try {
            // A failed read is only logged; the map is still rebuilt from whatever the
            // SwitchMacroData holds.
            configDataModel.readSwitchMacro(switchMacroData);
        } catch (ConfigException ex) {
            LOG.warning("load presets failed");
        }

        map.clear();

        if (switchMacroData.getFullAccess() != null) {
            for (final Map.Entry<Integer, Integer> entry : switchMacroData.getFullAccess().entrySet()) {

                final ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData4ID(entry.getKey());
                final CpuData cpuData = configDataModel.getConfigDataManager().getCpuData4ID(entry.getValue());

                // IDs with no matching console are skipped without notice.
                if (consoleData == null) {
                    continue;
                }

                // In the full-access table, CPU ID 0 marks an explicit removal and becomes a
                // DeleteCpuDataStateWrapper; any other ID is wrapped as full access, even when no
                // CPU with that ID is found.
                if (entry.getValue() == 0) {
                    map.put(consoleData, new DeleteCpuDataStateWrapper());
                } else {
                    map.put(consoleData, new CpuDataStateWrapper(cpuData, false));
                }
            }
        }

        // Video entries are read after the full-access ones, so a console listed in both ends up
        // with video-only access.
        if (switchMacroData.getVideoAccess() != null) {
            for (final Map.Entry<Integer, Integer> entry : switchMacroData.getVideoAccess().entrySet()) {

                final ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData4ID(entry.getKey());
                final CpuData cpuData = configDataModel.getConfigDataManager().getCpuData4ID(entry.getValue());

                if (consoleData == null) {
                    continue;
                }

                // Video entries have no delete marker: ID 0 is wrapped like any other, with
                // whatever getCpuData4ID returns for it.
                map.put(consoleData, new CpuDataStateWrapper(cpuData, true));
            }
        }

        fireTableDataChanged();
    }

    public void saveMacro(final SwitchMacroData switchMacroData) {

        final Map<Integer, Integer> fullAccess = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> videoAccess = new HashMap<Integer, Integer>();

        for (final Map.Entry<ConsoleData, CpuDataStateWrapper> entry : map.entrySet()) {
            if (entry.getKey() != null) {
                final Integer conID = entry.getKey().getId();
                final CpuDataStateWrapper value = entry.getValue();
                // A wrapper with no CPU is written as CPU ID 0, the value loadMacro reads back as
                // a delete; e.g. console 5 mapped to a wrapper with a null CPU is saved as 5 -> 0
                // in its table.
                final Integer cpuID = (value.getCpuData() == null) ? 0 : value.getCpuData().getId();

                // Console ID 0 is never stored in either table.
                if (conID != 0) {
                    if (value.isVideoOnly()) {
                        videoAccess.put(conID, cpuID);
                    } else {
                        fullAccess.put(conID, cpuID);
                    }
                }
            }
        }

        try {
            // Device and configuration names come from the current system data and overwrite what
            // the macro held; if the write fails, this is only logged and the caller is not told.
            switchMacroData.setDeviceName(configDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
            switchMacroData.setConfigName(configDataModel.getConfigData().getSystemConfigData().getSystemData().getName());
            switchMacroData.setFullAccess(fullAccess);
            switchMacroData.setVideoAccess(videoAccess);
            configDataModel.writeSwitchMacro(switchMacroData);

        } catch (ConfigException ex) {
            LOG.warning("save presets failed");
        }
    }

    public void sendMacros() throws ConfigException {

        Map<ConsoleData, CpuData> fullAccess = new HashMap<ConsoleData, CpuData>();
        Map<ConsoleData, CpuData> videoAccess = new HashMap<ConsoleData, CpuData>();

        // Unlike saveMacro, entries are passed on as objects without filtering, so a wrapper's
        // null CPU arrives in the maps as a null value.
        for (Map.Entry<ConsoleData, CpuDataStateWrapper> entry : map.entrySet()) {
            CpuDataStateWrapper cpuDataWrapperState = entry.getValue();
            if (cpuDataWrapperState.isVideoOnly()) {
                videoAccess.put(entry.getKey(), cpuDataWrapperState.getCpuData());
            } else {
                fullAccess.put(entry.getKey(), cpuDataWrapperState.getCpuData());
            }
        }

        // Only a TeraSwitchDataModel can send; with any other model the maps are built and then
        // dropped. A ConfigException from sending reaches the caller.
        if (configDataModel instanceof TeraSwitchDataModel) {
            ((TeraSwitchDataModel) configDataModel).sendCpuConsoleBlock(fullAccess, videoAccess);
        }
    }

    public void clear() {
        // Removes every pending assignment and leaves the data model untouched.
        map.clear();
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Only the CPU column is editable; the console rows come from getDataCollection.
        return 1 == column;
    }

    public void setHideDeviceWithoutExtender(final boolean hide) {
        // Turning hiding on can unlink consoles from CPUs in the model the next time the rows are
        // queried.
        this.hideDeviceWithoutExtender = hide;
        fireTableDataChanged();
    }

    @Override
    public void setValueAt(final Object newValue, final int row, final int column) {
        if (1 == column) {
            if (newValue instanceof CpuDataStateWrapper) {

                final CpuDataStateWrapper newCpuDataStateWrapper = (CpuDataStateWrapper) newValue;
                // The console for this row is read from column 0.
                final ConsoleData consoleData = (ConsoleData) ConsoleData.class.cast(getValueAt(row, 0));

                // A delete wrapper is kept even without a CPU, while a plain wrapper with a null
                // CPU removes the console's entry, which leaves the console out of the macro.
                if (newCpuDataStateWrapper instanceof DeleteCpuDataStateWrapper) {
                    map.put(consoleData, (DeleteCpuDataStateWrapper) newValue);
                } else {
                    if (newCpuDataStateWrapper.getCpuData() == null) {
                        map.remove(consoleData);
                    } else {
                        map.put(consoleData, (CpuDataStateWrapper) newValue);
                    }
                }
            }

            // The cell update and the change listeners fire even when newValue was not a wrapper
            // and the map did not change.
            fireTableCellUpdated(row, column);
            // notify registered change listeners
            final ChangeEvent ce = new ChangeEvent(this);
            for (final ChangeListener cl : changeListenerList) {
                cl.stateChanged(ce);
            }
        } else {
            // Other columns are handled by the superclass.
            super.setValueAt(newValue, row, column);
        }
    }
}
