/*
 * Builds the combo box model a table cell editor shows when choosing a CPU for a console row of a
 * preset. getModel starts from all active CPUs and filters them in order: console-lock access
 * limits, CPUs already taken when sharing is off, and optional hiding of CPUs without usable
 * extenders. The survivors are sorted by name and wrapped with this provider's access level, with
 * further checks for private access. The list starts with a null-CPU entry and may include a
 * disconnect entry.
 */
package de.welberen.draco.tera.control.web.presets;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper.Access;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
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

public class PresetCpusModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    /**
     * These references are cleared by destroy, so getModel must not run after destroy.
     */
    private LookupModifiable lm;
    private PresetItemTableModel tableModel;
    private ObjectTransformer transformer;
    private boolean hideDeviceWithoutExtender;
    private boolean hideInactiveDevice;
    private final Access access;
    private boolean disconnectItemEnabled;

    /**
     * All flags start false, so nothing is hidden and no disconnect entry appears until the
     * setters are called.
     */
    public PresetCpusModelProvider(LookupModifiable lm, PresetItemTableModel tableModel, ObjectTransformer objectTransformer, final Access access) {
        this.lm = lm;
        this.tableModel = tableModel;
        this.transformer = objectTransformer;
        this.hideDeviceWithoutExtender = false;
        this.hideInactiveDevice = false;
        this.access = access;
        this.disconnectItemEnabled = false;
    }

    public void destroy() {
        lm = null;
        tableModel = null;
        transformer = null;
    }

    @Override
    public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
        // The config data model must be present in the lookup, because its config data is read
        // without a null check.
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final List<CpuData> cpuDatas = new ArrayList<>();
        // The console comes from column 0 of the edited row; the value parameter is not used.
        final Object object = table.getValueAt(row, 0);
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        CpuDataStateWrapper selectedItem = null;
        cpuDatas.addAll(model.getConfigDataManager().getActiveCpus());
        if (tableModel != null) {
            if (object instanceof ConsoleData) {
                ConsoleData consoleData = ConsoleData.class.cast(object);
                selectedItem = tableModel.getCpuDataStateWrapper(consoleData);
                // With console lock on, the CPUs the console may not reach are removed. A virtual
                // console's list takes precedence over the console's own.
                if (systemConfigData.getAccessData().isConLock()) {
                    if (consoleData.getConsoleDataVirtual() != null) {
                        cpuDatas.removeAll(consoleData.getConsoleDataVirtual().getNoAccessCpuDatas());
                    } else {
                        cpuDatas.removeAll(consoleData.getNoAccessCpuDatas());
                    }
                }
            }
            // Only when watch, connect and disconnect are all disabled are CPUs already used by
            // active consoles removed. Each console counts its CPU, or its rd CPU when it has no
            // CPU.
            if (!systemConfigData.getSwitchData().isCpuWatch() && !systemConfigData.getSwitchData().isCpuConnect() && !systemConfigData.getSwitchData().isConDisconnect()) {
                Collection<CpuData> connectedCPUs = new HashSet<>();
                for (ConsoleData consoleData : model.getConfigDataManager().getActiveConsoles()) {
                    connectedCPUs.add(consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData());
                }
                // Consoles that have neither CPU nor rd CPU add null to the set, so null is
                // removed here.
                connectedCPUs.remove(null);
                if (selectedItem != null) {
                    // The row's own CPU stays in the list even though its console occupies it, so
                    // the current choice remains available.
                    connectedCPUs.remove(selectedItem.getCpuData());
                }
                cpuDatas.removeAll(connectedCPUs);
            }
            // The loop walks all active CPUs, not the filtered list, so removing a CPU that was
            // already filtered out does nothing.
            Collection<CpuData> activeCpus = model.getConfigDataManager().getActiveCpus();
            for (CpuData activeCpuData : activeCpus) {
                // CPU rausnehmen, die keine Ports haben
                if (hideDeviceWithoutExtender && activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    cpuDatas.remove(activeCpuData);
                } else if (hideInactiveDevice && !activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    boolean isValid = false;
                    for (ExtenderData extenderData : activeCpuData.getExtenderDatas()) {
                        if (extenderData.getPort() <= 0 && extenderData.getRdPort() <= 0) {
                            continue;
                        } else {
                            isValid = true;
                        }
                    }
                    if (!isValid) {
                        cpuDatas.remove(activeCpuData);
                    }
                }
            }
            final List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();
            // The null-CPU FULL entry always comes first: only cpuDatas is sorted, never this
            // list.
            wrappedCpuDatas.add(new CpuDataStateWrapper(null, Access.FULL));
            // Sorting by name puts, for example, "A", "C", "B" as "A", "B", "C". A CPU with a null
            // name makes compareTo throw.
            Collections.sort(cpuDatas, (CpuData c1, CpuData c2) -> c1.getName().compareTo(c2.getName()));
            
            CpuDataStateWrapper wrappedselectedItem = null;
            if(disconnectItemEnabled){
                final DisconnectCpuDataStateWrapper dcdsw = new DisconnectCpuDataStateWrapper();
                wrappedCpuDatas.add(dcdsw);
                // When the row currently holds a disconnect wrapper, the new disconnect entry
                // becomes the preselected item.
                if(selectedItem != null && selectedItem instanceof DisconnectCpuDataStateWrapper) {
                    wrappedselectedItem = dcdsw;
                }
            }
            
            CpuDataStateWrapper cdsw;
            final Map<CpuData, CpuDataStateWrapper> map = new HashMap<>();
            // Maps each CPU to the wrapper the table model currently holds for it, skipping
            // wrappers without a CPU. Later duplicates of a CPU replace earlier ones.
            for(CpuDataStateWrapper cds : tableModel.getCpuDataStateWrapper()){
                if(cds.getCpuData() != null){
                    map.put(cds.getCpuData(), cds);
                }
            }
            
            for (CpuData cpuData : cpuDatas) {      
                cdsw = null;
                // A CPU already held elsewhere is offered with FULL or VIDEO only if the existing
                // wrapper is not private. With PRIVATE it is offered only if the CPU allows or
                // forces private mode. Otherwise it is dropped and cdsw stays null.
                if(map.containsKey(cpuData)){
                    final CpuDataStateWrapper existingWrapper = map.get(cpuData);
                    if(Access.FULL == access && !existingWrapper.isPrivateAccess()) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData,access));
                    } else if (Access.VIDEO == access && !existingWrapper.isPrivateAccess()) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData,access));
                    } else if(Access.PRIVATE == access && (cpuData.isStatusAllowPrivate() || cpuData.isStatusForcePrivate())) {
                        wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData,access));
                    } 
                } else {
                    // A CPU not held anywhere is always offered, except that PRIVATE access
                    // requires it to allow or force private mode.
                    if (Access.PRIVATE == access && !cpuData.isStatusAllowPrivate() && !cpuData.isStatusForcePrivate()) {
                        continue;
                    }
                    wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData,access));
                }
                
                // A match on the selected CPU replaces any earlier preselection, even with null
                // when that CPU was dropped above.
                if(selectedItem != null && cpuData.equals(selectedItem.getCpuData())){
                    wrappedselectedItem = cdsw;
                }
            }

            final FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);
            // The preselection is applied only when the wrapper is actually in the model's list.
            if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
                comboBoxModel.setSelectedItem(wrappedselectedItem);
            }
            // The row's console is stored under the ConsoleData class name so users of the model
            // can find out which console is being edited.
            comboBoxModel.putValue(ConsoleData.class.getName(), object);
            return comboBoxModel;
        }
        // Without a table model no combo box model is built and the editor receives null.
        return null;
    }

    public void setDisconnectItemEnabled(boolean enabled){
        disconnectItemEnabled = enabled;
    }
    
    public void setHideDeviceWithoutExtender(boolean hide) {
        hideDeviceWithoutExtender = hide;
    }

    public void setHideInactiveDevice(boolean hide) {
        hideInactiveDevice = hide;
    }
}
