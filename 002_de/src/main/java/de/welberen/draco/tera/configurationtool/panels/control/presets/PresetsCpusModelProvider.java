/*
 * Builds the list of CPUs offered in a table cell's combo box when a console's preset assignment
 * is edited. getModel starts from all active CPUs and removes those the row's console may not
 * reach under console lock. It also removes CPUs already used by other consoles when CPU watch,
 * CPU connect and console disconnect are all off, plus any CPUs excluded by the two hide flags.
 * The remaining CPUs are wrapped with the configured access mode and checked against the wrappers
 * held by the PresetsTableModel found in the panel's lookup, behind a leading empty entry and an
 * optional disconnect entry. The setters only change flags read on the next getModel call.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

public class PresetsCpusModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    private JPanelPresets panel;
    private ObjectTransformer transformer;
    private boolean hideDeviceWithoutExtender;
    private boolean hideInactiveDevice;
    /**
     * Access mode given to every wrapper this provider creates; it also decides which CPUs qualify
     * in the wrapping loop.
     */
    private final CpuDataStateWrapper.Access access;
    private boolean disconnectItemEnabled;

    public PresetsCpusModelProvider(final JPanelPresets panel, final ObjectTransformer objectTransformer, final CpuDataStateWrapper.Access access) {
        this.panel = panel;
        this.transformer = objectTransformer;
        this.hideDeviceWithoutExtender = false;
        this.hideInactiveDevice = false;
        this.access = access;
        this.disconnectItemEnabled = false;
    }

    /**
     * getModel dereferences panel, so it must not be called after this.
     */
    public void destroy() {
        panel = null;
        transformer = null;
    }

    @Override
    public ComboBoxModel getModel(final JTable table, final Object value, final int row, final int column) {
        final List<CpuData> cpuDatas = new ArrayList<>();
        // Column 0 holds the row's console; any other object skips the console-lock filter and
        // leaves nothing preselected.
        final Object object = table.getValueAt(row, 0);
        final SystemConfigData systemConfigData = panel.getConfigDataModel().getConfigData().getSystemConfigData();
        CpuDataStateWrapper selectedItem = null;
        // The candidate list starts with every active CPU, and each filter below only removes from
        // it.
        cpuDatas.addAll(panel.getConfigDataModel().getConfigDataManager().getActiveCpus());
        final PresetsTableModel tableModel = panel.getLookupModifiable().getLookup().lookup(PresetsTableModel.class);
        if (tableModel != null) {
            if (object instanceof ConsoleData) {
                final ConsoleData consoleData = ConsoleData.class.cast(object);
                selectedItem = tableModel.getCpuDataStateWrapper(consoleData);

                // With console lock on, a console that has a virtual counterpart is filtered by
                // the virtual console's no-access list instead of its own.
                if (systemConfigData.getAccessData().isConLock()) {
                    if (consoleData.getConsoleDataVirtual() != null) {
                        cpuDatas.removeAll(consoleData.getConsoleDataVirtual().getNoAccessCpuDatas());
                    } else {
                        cpuDatas.removeAll(consoleData.getNoAccessCpuDatas());
                    }
                }
            }

            if (!systemConfigData.getSwitchData().isCpuWatch() && !systemConfigData.getSwitchData().isCpuConnect()
                    && !systemConfigData.getSwitchData().isConDisconnect()) {

                final Collection<CpuData> connectedCPUs = new HashSet<>();
                for (ConsoleData consoleData : panel.getConfigDataModel().getConfigDataManager().getActiveConsoles()) {
                    // A console counts as using its CPU, or its rd CPU when it has none; consoles
                    // with neither add null, which is dropped right after.
                    connectedCPUs.add(consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData());
                }
                connectedCPUs.remove(null);
                if (selectedItem != null) {
                    // keep the currently selected cpu selectable
                    connectedCPUs.remove(selectedItem.getCpuData());
                }
                cpuDatas.removeAll(connectedCPUs);
            }

            // Iterates the full active set rather than cpuDatas, so CPUs already removed above are
            // simply removed again with no effect.
            final Collection<CpuData> activeCpus = panel.getConfigDataModel().getConfigDataManager().getActiveCpus();
            for (CpuData activeCpuData : activeCpus) {
                if (hideDeviceWithoutExtender) {
                    // Virtual CPUs are never hidden by either flag.
                    if (activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                        cpuDatas.remove(activeCpuData);
                        continue;
                    }
                }
                if (hideInactiveDevice) {
                    if (!activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                        // does any extender have a port ..
                        boolean isValid = false;
                        for (ExtenderData extenderData : activeCpuData.getExtenderDatas()) {
                            // A CPU stays only if at least one extender has a port or rd port
                            // above zero; for example, extenders whose ports are all 0 hide the
                            // CPU.
                            if (extenderData.getPort() > 0 || extenderData.getRdPort() > 0) {
                                isValid = true;
                            }
                        }
                        if (!isValid) {
                            cpuDatas.remove(activeCpuData);
                        }
                    }
                }
            }

            List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();
            // In case the user wants to unassign current assignment
            CpuDataStateWrapper noCdsw = new CpuDataStateWrapper(null, CpuDataStateWrapper.Access.FULL);
            wrappedCpuDatas.add(noCdsw);

            // Sorting by name before wrapping keeps the CPU entries in name order after the fixed
            // empty and disconnect entries.
            Collections.sort(cpuDatas, (CpuData c1, CpuData c2) -> c1.getName().compareTo(c2.getName()));

            CpuDataStateWrapper wrappedselectedItem = null;
            if (disconnectItemEnabled) {
                // In case the item should be disconnected
                DisconnectCpuDataStateWrapper dcdsw = new DisconnectCpuDataStateWrapper();
                wrappedCpuDatas.add(dcdsw);
                // The disconnect entry is preselected when the row currently holds a disconnect
                // wrapper.
                if ((selectedItem != null) && (selectedItem instanceof DisconnectCpuDataStateWrapper)) {
                    wrappedselectedItem = dcdsw;
                }
            }

            //set up the map ..
            final Map<CpuData, CpuDataStateWrapper> map = new HashMap<>();
            // Maps each assigned CPU to its current wrapper; when several consoles share a CPU,
            // the entry iterated last wins.
            for (CpuDataStateWrapper cdsw : tableModel.getCpuDataStateWrapper()) {
                if (cdsw.getCpuData() != null) {
                    map.put(cdsw.getCpuData(), cdsw);
                }
            }

            for (CpuData cpuData : cpuDatas) {
                CpuDataStateWrapper cdsw = null;
                // An assigned CPU is offered for FULL or VIDEO only if its existing assignment is
                // not private, and for PRIVATE only if the CPU allows or forces private; for
                // example, with VIDEO access a CPU someone holds privately is left out.
                if (map.containsKey(cpuData)) {
                    final CpuDataStateWrapper existingWrapper = map.get(cpuData);
                    if ((CpuDataStateWrapper.Access.FULL == access) && !existingWrapper.isPrivateAccess()) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    } else if ((CpuDataStateWrapper.Access.VIDEO == access) && !existingWrapper.isPrivateAccess()) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    } else if ((CpuDataStateWrapper.Access.PRIVATE == access) && (cpuData.isStatusAllowPrivate() || cpuData.isStatusForcePrivate())) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    }
                } else {
                    // An unassigned CPU is offered unless access is PRIVATE and the CPU permits
                    // neither private status.
                    if ((CpuDataStateWrapper.Access.PRIVATE != access) ||
                            (cpuData.isStatusAllowPrivate() || cpuData.isStatusForcePrivate())) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    } else {
                        continue;
                    }
                }
                // If the current CPU was filtered out by the access checks, cdsw is null here and
                // nothing ends up preselected.
                if ((selectedItem != null) && (cpuData.equals(selectedItem.getCpuData()))) {
                    wrappedselectedItem = cdsw;
                }
            }

            FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);
            // The selection is applied only when the chosen wrapper is actually in the list.
            if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
                comboBoxModel.setSelectedItem(wrappedselectedItem);
            }
            // Stores the row's console in the model under the ConsoleData class name, so users of
            // the model can tell which console it serves.
            comboBoxModel.putValue(ConsoleData.class.getName(), object);

            return comboBoxModel;
        }
        return null;
    }

    public void setDisconnectItemEnabled(boolean disconnectItemEnabled) {
        this.disconnectItemEnabled = disconnectItemEnabled;
    }

    public void setHideDeviceWithoutExtender(boolean hide) {
        this.hideDeviceWithoutExtender = hide;
    }

    public void setHideInactiveDevice(boolean hide) {
        this.hideInactiveDevice = hide;
    }

}
