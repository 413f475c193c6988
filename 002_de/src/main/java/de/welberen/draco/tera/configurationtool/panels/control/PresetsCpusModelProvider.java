package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper.Access;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

/**
 * Supplies the combo box models for choosing a cpu per console row in the presets table.
 */
public class PresetsCpusModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    private JPanelPresets panel;
    private ObjectTransformer transformer;
    private boolean hideDeviceWithoutExtender;
    private boolean hideInactiveDevice;
    private Access access;
    private boolean disconnectItemEnabled;

    /**
     * Both hide filters and the disconnect item start disabled.
     */
    public PresetsCpusModelProvider(JPanelPresets panel, ObjectTransformer objectTransformer, final Access access) {
        this.panel = panel;
        this.transformer = objectTransformer;
        this.hideDeviceWithoutExtender = false;
        this.hideInactiveDevice = false;
        this.access = access;
        this.disconnectItemEnabled = false;
    }

    /**
     * Drops the references to the panel and the transformer once the owning panel is removed.
     */
    public void destroy() {
        panel = null;
        transformer = null;
    }

    /**
     * builds the combo box model of the cpus selectable for the console of the given row;
     * depending on the status of hideDeviceWithoutExtender and hideInactiveDevice
     * even more/less cpus are members of the comboBoxModel
     */
    @Override
    public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
        List<CpuData> cpuDatas = new ArrayList<>();
        // Column 0 holds the row's ConsoleData. Any other value skips the access filtering and
        // leaves no preselected item.
        Object object = table.getValueAt(row, 0);
        SystemConfigData systemConfigData = panel.getConfigDataModel().getConfigData().getSystemConfigData();
        CpuDataStateWrapper selectedItem = null;

        // The list starts with all active cpus, and the filters below only remove entries from it.
        cpuDatas.addAll(panel.getConfigDataModel().getConfigDataManager().getActiveCpus());

        PresetsTableModel tableModel = panel.getLookupModifiable().getLookup().lookup(PresetsTableModel.class);
        if (tableModel != null) {
            if (object instanceof ConsoleData) {
                ConsoleData consoleData = ConsoleData.class.cast(object);
                selectedItem = tableModel.getCpuDataStateWrapper(consoleData);

                // with console lock, remove the cpus the console has no access to
                if (systemConfigData.getAccessData().isConLock()) {
                    // if the console has a virtual console, the rights of the virtual console are checked
                    if (consoleData.getConsoleDataVirtual() != null) {
                        // When a virtual console is present, only its no-access list applies, not
                        // that of the physical console.
                        cpuDatas.removeAll(consoleData.getConsoleDataVirtual().getNoAccessCpuDatas());
                    } else {
                        cpuDatas.removeAll(consoleData.getNoAccessCpuDatas());
                    }
                }
            }

            // If watch, connect or disconnect switching is enabled, cpus already connected to
            // other consoles stay selectable. Otherwise they are removed.
            if (systemConfigData.getSwitchData().isCpuWatch() || systemConfigData.getSwitchData().isCpuConnect()
                    || systemConfigData.getSwitchData().isConDisconnect()) {
                // alle Cpus verwenden
            } else {
                Collection<CpuData> connectedCPUs = new HashSet<CpuData>();

                for (ConsoleData consoleData : panel.getConfigDataModel().getConfigDataManager().getActiveConsoles()) {
                    connectedCPUs.add(consoleData.getCpuData());
                }
                // Consoles without a cpu add null to the set; it is removed here.
                connectedCPUs.remove(null);

                // the actual connected cpu for the selected console is removed from the connected list so that
                // it can be selected again
                if (selectedItem != null) {
                    connectedCPUs.remove(selectedItem.getCpuData());
                }

                cpuDatas.removeAll(connectedCPUs);
            }

            // remove the real cpus that are assigned to virtual cpus
            Collection<CpuData> virtualCpus = panel.getConfigDataModel().getConfigDataManager()
                    .getCpus(65536);
            for (CpuData virtualCpuData : virtualCpus) {
                cpuDatas.remove(virtualCpuData.getRealCpuData());
            }

            // remove cpus without extenders or without an extender on a port, if requested
            Collection<CpuData> activeCpus = panel.getConfigDataModel().getConfigDataManager()
                    .getCpus(Integer.MIN_VALUE);
            for (CpuData activeCpuData : activeCpus) {
                // Virtual cpus are exempt from both extender filters.
                if (hideDeviceWithoutExtender && activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    cpuDatas.remove(activeCpuData);
                }

                if (hideInactiveDevice && !activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    boolean isValid = false;
                    for (ExtenderData extenderData : activeCpuData.getExtenderDatas()) {
                        // A cpu with extenders stays only if at least one of them has a port above
                        // 0.
                        if (extenderData.getPort() > 0) {
                            isValid = true;
                        }
                    }

                    if (!isValid) {
                        cpuDatas.remove(activeCpuData);
                    }
                }
            }

            List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();
            // add an empty item for none selection
            wrappedCpuDatas.add(new CpuDataStateWrapper(null, Access.FULL));
            CpuDataStateWrapper wrappedselectedItem = null;
            // add the disconnect item
            if(disconnectItemEnabled){
                DisconnectCpuDataStateWrapper dcdsw = new DisconnectCpuDataStateWrapper();
                wrappedCpuDatas.add(dcdsw);
                if(selectedItem != null && selectedItem instanceof DisconnectCpuDataStateWrapper){
                    wrappedselectedItem = dcdsw;
                }
            }
            Map<CpuData, CpuDataStateWrapper> map = new HashMap<>();
            // This maps each cpu already assigned in the table to its wrapper, so that its private
            // access can be checked below.
            for (CpuDataStateWrapper cdsw : tableModel.getCpuDataStateWrapper()) {
                if (cdsw.getCpuData() != null) {
                    map.put(cdsw.getCpuData(), cdsw);
                }
            }
            CpuDataStateWrapper cdsw;
            for (CpuData cpuData : cpuDatas) {
                cdsw = null;
                // An assigned cpu is offered for FULL or VIDEO only when it was not assigned with
                // private access. It is offered for PRIVATE only when it allows or forces private
                // mode. Otherwise cdsw stays null.
                if (map.containsKey(cpuData)) {
                    CpuDataStateWrapper existingWrapper = map.get(cpuData);
                    // if selection window was opened by full or video selection
                    if (Access.FULL == access && !existingWrapper.isPrivateAccess()) {
                        // if the cpu was not assigned with private access,
                        // add a state wrapper for selection to the model
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    } else if (Access.VIDEO == access && !existingWrapper.isPrivateAccess()) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    } else if (Access.PRIVATE == access && (cpuData.isStatusAllowPrivate() || cpuData.isStatusForcePrivate())) {
                        // only add cpu to selection if it is actually allowed or forced
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    }
                } else {
                    // An unassigned cpu is always offered, except for PRIVATE when it neither
                    // allows nor forces private mode.
                    if (Access.PRIVATE == access && (!cpuData.isStatusAllowPrivate() && !cpuData.isStatusForcePrivate())) {
                        // only add cpu to selection if it is actually allowed or forced
                        continue;
                    }
                    wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                }

                // If the console's current cpu was not offered, cdsw is null here and the model
                // gets no selection.
                if (selectedItem != null && cpuData.equals(selectedItem.getCpuData())) {
                    wrappedselectedItem = cdsw;
                }
            }

            FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);

            // The selection is set only when the wrapper is actually part of the list.
            if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
                comboBoxModel.setSelectedItem(wrappedselectedItem);
            }

            // every model keeps the console data of its row
            comboBoxModel.putValue(ConsoleData.class.getName(), object);

            return comboBoxModel;
        }
        // Returned when no PresetsTableModel is found in the lookup.
        return null;
    }

    /**
     * enables or disables the disconnect item feature 
     * @param enabled if disconnects are allowed
     */
    public void setDisconnectItemEnabled(boolean enabled) {
        this.disconnectItemEnabled = enabled;
    }
    
    public void setHideDeviceWithoutExtender(boolean hide) {
        this.hideDeviceWithoutExtender = hide;
    }

    public void setHideInactiveDevice(boolean hide) {
        this.hideInactiveDevice = hide;
    }
}
