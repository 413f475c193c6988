/*
 * Builds the choice list for a combo box cell editor that assigns a CPU to a console row. getModel
 * reads the row's column 0 value. For a console wrapper it starts from every active CPU, drops the
 * real CPUs behind virtual ones and any CPU the filters reject, and wraps the rest behind a
 * leading empty entry in a FilterComboBoxModel. The two hide flags and the config model are shared
 * state set beforehand through the setters; until setConfigDataModel is called, or after destroy,
 * getModel returns null.
 */
package de.welberen.draco.tera.supergrid.gridswitch;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

final class AssignableCpusModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    private TeraConfigDataModel model;
    private ObjectTransformer transformer;
    private boolean hideDeviceWithoutExtender;
    private boolean hideInactiveDevice;
    /**
     * Access level given to each listed CPU; CPU entries, as opposed to the leading empty one, are
     * only added when this is FULL.
     */
    private final CpuDataStateWrapper.Access ACCESS;

    AssignableCpusModelProvider(ObjectTransformer transformer, CpuDataStateWrapper.Access access) {
        this.transformer = transformer;
        this.hideDeviceWithoutExtender = false;
        this.hideInactiveDevice = false;
        this.ACCESS = access;
    }

    /**
     * Clearing the model makes later getModel calls return null.
     */
    public void destroy() {
        model = null;
        transformer = null;
    }

    public void setConfigDataModel(TeraConfigDataModel model) {
        this.model = model;
    }

    @Override
    public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
        List<CpuData> cpuDatas = new ArrayList<>();
        // Column 0 holds the row object, and only ConsoleCpuWrapper rows get a list.
        final Object object = table.getValueAt(row, 0);
        if (object instanceof ConsoleCpuWrapper && model != null) {
            // first all connectable CPUs
            cpuDatas.addAll(model.getConfigDataManager().getActiveCpus());
            // second remove the real CPUs behind virtual CPUs
            Collection<CpuData> virtualCpus = model.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.VIRTUAL);
            for (final CpuData virtualCpuData : virtualCpus) {
                // List.remove drops one matching entry and does nothing when the real CPU is
                // absent, so a real CPU behind several virtual CPUs is removed once without error.
                cpuDatas.remove(virtualCpuData.getRealCpuData());
            }
            // find cpus to skip
            Collection<CpuData> activeCpus = model.getConfigDataManager().getActiveCpus();
            for (CpuData activeCpuData : activeCpus) {
                // A CPU is rejected if any of its extenders is a custom CPU type; the hide flags
                // add checks only for CPUs still valid after that.
                boolean isValid = true;
                for (ExtenderData extenderData : activeCpuData.getExtenderDatas()) {
                    if (extenderData.isCustCpuType()) {
                        isValid = false;
                        break;
                    }
                }
                if(isValid) {
                    // With hideDeviceWithoutExtender set, a non-virtual CPU without extenders is
                    // rejected; virtual CPUs pass both hide checks.
                    if(hideDeviceWithoutExtender && activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                        isValid = false;
                    }
                }
                if(isValid) {
                    // With hideInactiveDevice set, a non-virtual CPU is rejected when one of its
                    // extenders has both port and rdPort at 0.
                    if(hideInactiveDevice && !activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                        for (ExtenderData extenderData : activeCpuData.getExtenderDatas()) {
                            if(extenderData.getPort() == 0 && extenderData.getRdPort() == 0) {
                                isValid = false;
                                break;
                            }
                        }
                    }
                }
                if(!isValid) {
                    cpuDatas.remove(activeCpuData);
                }
            }
            // create wrapper list and add first entry 'empty'
            final List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();
            // The entry with a null CPU comes first so the user can clear the assignment; the sort
            // below reorders only cpuDatas, so this entry stays at index 0.
            wrappedCpuDatas.add(new CpuDataStateWrapper(null, CpuDataStateWrapper.Access.FULL));
            Collections.sort(cpuDatas, (c1, c2) -> c1.getName().compareTo(c2.getName()));

            CpuDataStateWrapper wrappedselectedItem = null;
            for (CpuData data : cpuDatas) {
                // CPUs already bound to a console are left out of the list.
                if (ACCESS == CpuDataStateWrapper.Access.FULL && data.getConsoleData() == null) {
                    wrappedCpuDatas.add(new CpuDataStateWrapper(data, ACCESS));
                }

            }
            FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);
            if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
                comboBoxModel.setSelectedItem(wrappedselectedItem);
            }
            // Stores the row's console wrapper in the model under the ConsoleData class name as
            // key.
            comboBoxModel.putValue(ConsoleData.class.getName(), object);
            return comboBoxModel;
        }
        return null;
    }

    public void setHideDeviceWithoutExtender(boolean hide) {
        hideDeviceWithoutExtender = hide;
    }

    public void setHideInactiveDevice(boolean hide) {
        hideInactiveDevice = hide;
    }

}
