/*
 * Builds the combo box model for a table cell that chooses a CPU for the console in column 0 of
 * the same row. The list starts from the active CPUs. It drops the real CPUs that stand behind
 * virtual ones and, on request, drops non-virtual CPUs that have no extenders. After two fixed
 * leading entries, each remaining CPU is wrapped twice, once for video and once for status video.
 * The entry that matches the console's current CPU is preselected.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

public class SwitchMacroCpusModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    private final AbstractSwitchPanel panel;
    private ObjectTransformer transformer;
    /**
     * False by default, and changed only through the setter.
     */
    private boolean hideDeviceWithoutExtender;

    /**
     * Der ModelProvider für die Auswahl der Cpus in dieser Tabelle.
     *
     * @param panel               Das für diesen Typ von Daten zuständige Panel.
     * @param objectTransformer   eine {@link ObjectTransformer} zur Anzeige der Daten.
     */
    public SwitchMacroCpusModelProvider(AbstractSwitchPanel panel, ObjectTransformer objectTransformer) {
        this.panel = panel;
        transformer = objectTransformer;
        hideDeviceWithoutExtender = false;
    }

    @Override
    public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
        List<CpuData> cpuDatas = new ArrayList<CpuData>();
        // Column 0 is expected to hold a ConsoleData. For any other value there is no
        // preselection, and the model holds only the two leading entries.
        final Object object = table.getValueAt(row, 0);
        cpuDatas.addAll(panel.getConfigDataModel().getConfigDataManager().getActiveCpus());
        CpuData selectedItem;

        if (object instanceof ConsoleData) {
            ConsoleData consoleData = ConsoleData.class.cast(object);
            selectedItem = consoleData.getCpuData();
        } else {
            selectedItem = null;
        }

        Collection<CpuData> virtualCpus = panel.getConfigDataModel().getConfigDataManager().getCpus(TeraConstants.Cpu.Status.VIRTUAL);
        for (CpuData virtualCpuData : virtualCpus) {
            // Removes the real CPU behind each virtual CPU, so only the virtual one stays in the
            // list.
            cpuDatas.remove(virtualCpuData.getRealCpuData());
        }

        Collection<CpuData> activeCpus = panel.getConfigDataModel().getConfigDataManager().getCpus(TeraConstants.Cpu.Status.ACTIVE);
        for (CpuData activeCpuData : activeCpus) {
            if (hideDeviceWithoutExtender && activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                cpuDatas.remove(activeCpuData);
            }
        }


        List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<CpuDataStateWrapper>();
        CpuDataStateWrapper cdsw;
        // The first two entries are always there: a wrapper with no CPU and a delete marker.
        wrappedCpuDatas.add(new CpuDataStateWrapper(null, false));
        wrappedCpuDatas.add(new DeleteCpuDataStateWrapper());

        CpuDataStateWrapper wrappedselectedItem = null;

        // Als vorausgewählte Cpu nur die aus Switch nehmen, wenn im Video Bereich
        for (CpuData cpuData : cpuDatas) {
            if (object instanceof ConsoleData) {
                ConsoleData consoleData = ConsoleData.class.cast(object);

                // video
                wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, false));
                // Example: if the console's CPU is X and the console is not status-video-only, X's
                // video entry is preselected. If the console is status-video-only and X's console
                // is another one, X's status-video entry is chosen instead.
                if (cpuData.equals(selectedItem) && (consoleData.equals(cpuData.getConsoleData()) || !consoleData.isStatusVideoOnly())) {
                    wrappedselectedItem = cdsw;
                }

                // statusvideo
                wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, true));
                if (wrappedselectedItem == null && cpuData.equals(selectedItem) && consoleData.isStatusVideoOnly()) {
                    wrappedselectedItem = cdsw;
                }
            }
        }

        FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);
        if (wrappedselectedItem != null) {
            comboBoxModel.setSelectedItem(wrappedselectedItem);
        }
        // The row's object is stored in the model under the ConsoleData class name, so users of
        // the model can read which console it belongs to.
        comboBoxModel.putValue(ConsoleData.class.getName(), object);
        return comboBoxModel;
    }

    /**
     * Sollen Geräte ohne Extender nicht angezeigt werden
     *
     * @param hide true, wenn Geräte ohne Extender ausgeblendet werden, ansonsten false
     */
    public void setHideDeviceWithoutExtender(boolean hide) {
        hideDeviceWithoutExtender = hide;
    }
}
