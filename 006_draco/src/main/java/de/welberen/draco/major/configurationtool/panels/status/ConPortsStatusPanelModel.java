/*
 * Table model for the CON-port view: each of 16 rows is a CON port. Column 0 holds the port's
 * name, and the following 32 columns stand for CPUs, each showing the matrix value 1 to 3 or
 * nothing. Edits are checked against the CpuConType rules and sent through SendCpuConRunnable. The
 * whole table redraws whenever AP names or the matrix change in the shared data model.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import org.openide.util.NbBundle;

final class ConPortsStatusPanelModel extends DefaultCellEnabledTableModel {

    /**
     * Its length is the offset of the first data column, so data column c maps to CPU index c - 1.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "ConPortsStatusPanelModel.column.name.text",
    };

    private final MajorSwitchDataModel switchDataModel;

    private final AbstractPortStatusPanel tableTaskPanePanel;

    private final CpuConType type;

    //<editor-fold defaultstate="collapsed" desc=" constructor ">
    public ConPortsStatusPanelModel(AbstractPortStatusPanel jPanelCpSwitchTabelle, final CpuConType type) {
        // 16 rows and 1 + 32 = 33 columns.
        super(16, COLUMN_NAMES.length + 32);

        this.tableTaskPanePanel = jPanelCpSwitchTabelle;
        this.type = type;

        switchDataModel = jPanelCpSwitchTabelle.getSwitchDataModel();
        switchDataModel.addPropertyChangeListener(Arrays.asList("SysConfigData.SysApData.NAME", "SwitchDataModel.SwitchMatrixData.Matrix"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                fireTableDataChanged();
            }
        });
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc=" Overrides ">
    @Override
    public boolean isCellEditable(int row, int column) {
        if (0 == column) // Name des Con
        {
            return false;
        }
        // Column - 1 is the CPU index and the row is the CON index; Inactive and NoAccess cells
        // stay read-only.
        return CpuConType.EnabledState.Enabled.equals(type.isCellEditable(tableTaskPanePanel, column - 1, row));
    }

    @Override
    public final Class<?> getColumnClass(int columnIndex) {
        if (0 == columnIndex) {
            return String.class;
        }
        return Byte.class;
    }

    @Override
    public final String getColumnName(int column) {
        if (column < COLUMN_NAMES.length) {
            return NbBundle.getMessage(ConPortsStatusPanelModel.class, COLUMN_NAMES[column]);
        }
        // Data column headers are zero-padded numbers, e.g. column 5 becomes "05", the same text
        // the renderer draws in the cell.
        return String.format("%02d", column);
    }

    @Override
    public final Object getValueAt(int row, int column) {
        if (0 == column) {
            return switchDataModel.getConfigData().getSysConfigData().getSysApData().getName(row);
        }

        if (column < COLUMN_NAMES.length + 32) {

            // For row 2, column 3 this reads CPU 2 against CON 2; a 0 or any value outside 1..3
            // falls through to null and leaves the cell empty.
            int cpu = switchDataModel.getSwitchMatrixData().getCPU(column - 1, row);
            if ((cpu >= 1) && (cpu <= 3)) {
                return Integer.valueOf(cpu);
            }
        }

        return null;
    }

    @Override
    public void setValueAt(Object newValue, int row, int column) {
        if (!type.isEditable()) {
            return;
        }

        // Column 0 holds the name, and input that is not an Integer, such as a String, is ignored.
        if ((column < 1) || (!(newValue instanceof Integer))) {
            return;
        }
        final int idxCPU = column - 1;
        final int idxCON = row;
        final Integer selValue = Integer.class.cast(newValue);
        // Only 0 to 3 are accepted; 4 or -1 are dropped.
        if ((selValue < 0) || (selValue > 3)) {
            return;
        }
        // Choosing what the cell already shows sends nothing.
        if (selValue == getValueAt(row, column)) {
            return;
        }

        // A 0 is only sent for a cell that currently shows 1..3; on an empty cell it is dropped.
        if ((null == getValueAt(row, column)) && (0 == selValue)) {
            return;
        }

        // The AP name comes first and the PC name second. They are followed by the CPU and CON
        // indices, the value narrowed to a byte, the table and cell position, and the power-right
        // and cross-point flags from type.
        final SendCpuConRunnable sccr = new SendCpuConRunnable(tableTaskPanePanel, switchDataModel.getConfigData().getSysConfigData().getSysApData().getName(idxCON),
                switchDataModel.getConfigData().getSysConfigData().getSysPcData().getName(idxCPU),
                idxCPU, // PC
                idxCON, // AP
                (byte) selValue.intValue(),
                getTable(), row, column,
                type.checkPowerRight(),
                type.isCrossPoint());
        // Started by calling run() directly from this method.
        sccr.run();
    }

    //</editor-fold>
}
