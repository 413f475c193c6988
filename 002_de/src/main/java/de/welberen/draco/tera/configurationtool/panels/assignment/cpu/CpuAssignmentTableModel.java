/*
 * Table model listing the virtual CPUs, each with its assigned real CPU. It keeps its own rows
 * list instead of DefaultTableModel's vector and rebuilds that list whenever fireTableDataChanged
 * runs. The property listener triggers this on changes to CPU name, ID, real CPU or status. Only
 * the real-CPU name column can be edited, and writing it commits the new assignment to the
 * CpuData. destroy unregisters the listener and releases the model.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpu;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle.Messages;

final class CpuAssignmentTableModel extends DefaultTableModel {

    private static final Collection<String> CPU_PROPERTIES = Arrays.asList("CpuData.Name", "CpuData.ID", "CpuData.RealCpu", "CpuData.Status");
    /**
     * Filled by the constructor's fireTableDataChanged. getRowCount still guards against null
     * because the superclass constructor runs before this initializer.
     */
    private List<CpuData> rows = Collections.<CpuData>emptyList();

    @Messages({"CpuAssignmentTableModel.column.virtualcpu.id.text = ID",
            "CpuAssignmentTableModel.column.virtualcpu.name.text = Name",
            "CpuAssignmentTableModel.column.realcpu.id.text = ID",
            "CpuAssignmentTableModel.column.realcpu.name.text = Name"})
    private static final String[] COLUMN_NAMES = {Bundle.CpuAssignmentTableModel_column_virtualcpu_id_text(),
                                                  Bundle.CpuAssignmentTableModel_column_virtualcpu_name_text(),
                                                  Bundle.CpuAssignmentTableModel_column_realcpu_id_text(),
                                                  Bundle.CpuAssignmentTableModel_column_realcpu_name_text()};
    private TeraConfigDataModel configDataModel;
    private PropertyChangeListener cpuListener;


    CpuAssignmentTableModel(final TeraConfigDataModel configDataModel) {
        super(0, COLUMN_NAMES.length);
        this.configDataModel = configDataModel;
        this.cpuListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        };
        // Registered under CPU_PROPERTIES; destroy removes it with the same collection.
        this.configDataModel.addPropertyChangeListener(CPU_PROPERTIES, cpuListener);
        fireTableDataChanged();
    }

    public void destroy() {
        configDataModel.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
        rows.clear();
        configDataModel = null;
        cpuListener = null;
    }

    /**
     * Overridden so that every data-change notification, whether from the listener or from the
     * panel, first re-queries the virtual CPUs. The fresh ArrayList keeps rows mutable for the
     * clear in destroy.
     */
    @Override
    public void fireTableDataChanged() {
        rows = new ArrayList<>(configDataModel.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.VIRTUAL));
        super.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    /**
     * A value that is not a CpuData, such as the blank " " combo entry, clears the assignment by
     * storing null. The commit uses the model's UI threshold, and the single-cell event lets the
     * panel's listener trigger auto-send.
     */
    @Override
    public void setValueAt(Object value, int rowIDX, int columnIDX) {
        CpuData cpuData = rows.get(rowIDX);
        CpuData realCpu = value instanceof CpuData ? CpuData.class.cast(value) : null;
        cpuData.setRealCpuData(realCpu);
        cpuData.commit(configDataModel.getUIThreshold());
        fireTableCellUpdated(rowIDX, columnIDX);
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        switch (columnIDX) {
            case 0:
            case 1:
                return rows.get(rowIDX);
            case 2:
            case 3:
                return rows.get(rowIDX).getRealCpuData();
            default:
                return rows.get(rowIDX);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (column == 3);
    }

}
