/*
 * Shows every CPU returned by the configuration data manager in a table, with each CPU's assigned
 * real CPU beside it, and keeps that assignment linked in both directions. The constructor
 * registers a listener on four CpuData properties, and each change reloads all rows through
 * fireTableDataChanged. destroy must be called to remove that listener. Only the last column is
 * editable, and setValueAt commits both sides of the old link and of the new one.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpu;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

final class CpuAssignmentTableModel extends DefaultTableModel {
    
    /**
     * Starts empty and is replaced by a new list on each reload, so a row index refers only to the
     * latest load.
     */
    private List<CpuData> rows = Collections.<CpuData>emptyList();
    /**
     * The order follows getValueAt: columns 0 and 1 describe the CPU itself, and columns 2 and 3
     * describe its real CPU.
     */
    private final static String[] COLUMN_NAMES = new String[] {
        Bundle.CpuAssignmentTableModel_column_virtualcpu_id_text(), 
        Bundle.CpuAssignmentTableModel_column_virtualcpu_name_text(), 
        Bundle.CpuAssignmentTableModel_column_realcpu_id_text(), 
        Bundle.CpuAssignmentTableModel_column_realcpu_name_text()
    };
    
    private TeraConfigDataModel configDataModel;
    private PropertyChangeListener cpuListener;

    public CpuAssignmentTableModel(final TeraConfigDataModel configDataModel) {
        super(0, COLUMN_NAMES.length);
        
        this.configDataModel = configDataModel;
        
        // The listener is kept in cpuListener so that destroy removes the same instance with the
        // same four property names.
        configDataModel.addPropertyChangeListener(Arrays.asList(
                        new String[]{ "CpuData.Name", "CpuData.ID", "CpuData.RealCpu", "CpuData.Status" }
                ),  cpuListener = new PropertyChangeListener () {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        fireTableDataChanged();
                    }
        });

        fireTableDataChanged();
    }
    
    /**
     * Afterwards configDataModel is null, so no reload may be triggered on this model.
     */
    public void destroy() {
        configDataModel.removePropertyChangeListener(Arrays.asList(
                        new String[]{ "CpuData.Name", "CpuData.ID", "CpuData.RealCpu", "CpuData.Status" }
                ), cpuListener);
        cpuListener = null;
        rows.clear();
        configDataModel = null;
    }
    
    @Override
    public void fireTableDataChanged() {
        rows = new ArrayList<>(configDataModel.getConfigDataManager().getCpus(65536));
        super.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // Field initializers run only after super() returns, so rows is still null if the
        // DefaultTableModel constructor asks for the row count, and this check returns 0 then.
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return COLUMN_NAMES[columnIDX];
    }

    @Override
    public void setValueAt(final Object value, final int rowIDX, final int columnIDX) {
        // Example: if row A is linked to X and the user picks Y, X's back link is cleared and
        // committed, A is set to Y and committed, and then Y is linked back to A and committed.
        final CpuData cpuData = rows.get(rowIDX);
        // alle alten Referenzen entfernen
        if (null != cpuData.getRealCpuData()) {
            cpuData.getRealCpuData().setRealCpuData(null);
            cpuData.getRealCpuData().commit(configDataModel.getUIThreshold());
        }
        // neue Referenzen hinzufuegen
        final CpuData realCpu = (value instanceof CpuData) ? CpuData.class.cast(value) : null;
        cpuData.setRealCpuData(realCpu);
        cpuData.commit(configDataModel.getUIThreshold());
        
        if (null != realCpu) {
            realCpu.setRealCpuData(cpuData);
            realCpu.commit(configDataModel.getUIThreshold());
        }
        fireTableCellUpdated(rowIDX, columnIDX);
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        // Both columns of a pair return the same object, so which field appears in each column is
        // decided outside this method.
        switch(columnIDX) {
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
    public boolean isCellEditable(final int row, final int column) {
        // Only column 3 takes edits, and they arrive through setValueAt.
        return column == 3;
    }
    
}
