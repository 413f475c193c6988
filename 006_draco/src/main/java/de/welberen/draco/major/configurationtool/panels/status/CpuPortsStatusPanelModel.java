/*
 * Table model for the CPU-port view, the transpose of the CON-port model: each of 32 rows is a CPU
 * port. Column 0 holds the port's name, and the next 16 columns stand for CONs with matrix values
 * 1 to 3. Edits go through the same CpuConType checks and SendCpuConRunnable. The table redraws
 * when PC names or the matrix change.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import org.openide.util.NbBundle;

final class CpuPortsStatusPanelModel extends DefaultCellEnabledTableModel {

    private static final String[] COLUMN_NAMES = new String[]{
            "CpuPortsStatusPanelModel.column.name.text",
    };

    private final MajorSwitchDataModel switchDataModel;

    private final AbstractPortStatusPanel tableTaskPanePanel;

    private final CpuConType type;

    //<editor-fold defaultstate="collapsed" desc=" constructor ">
    public CpuPortsStatusPanelModel(AbstractPortStatusPanel jPanelCpSwitchTabelle, final CpuConType type) {
        // 32 rows and 1 + 16 = 17 columns; data column c maps to CON index c - 1.
        super(32, COLUMN_NAMES.length + 16);

        this.tableTaskPanePanel = jPanelCpSwitchTabelle;
        this.type = type;

        switchDataModel = jPanelCpSwitchTabelle.getSwitchDataModel();
        switchDataModel.addPropertyChangeListener(Arrays.asList("SysConfigData.SysPcData.NAME", "SwitchDataModel.SwitchMatrixData.Matrix"), new PropertyChangeListener() {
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
        if (0 == column) {// Name des CPU
            return false;
        }
        // Here the row is the CPU index and column - 1 the CON index, the reverse of the CON-port
        // model.
        return CpuConType.EnabledState.Enabled.equals(type.isCellEditable(tableTaskPanePanel, row, column - 1));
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
            return NbBundle.getMessage(CpuPortsStatusPanelModel.class, COLUMN_NAMES[column]);
        }
        // Headers read "01" to "16", matching the numbers the renderer writes into the cells.
        return String.format("%02d", column);
    }

    @Override
    public final Object getValueAt(int row, int column) {
        if (0 == column) {
            return switchDataModel.getConfigData().getSysConfigData().getSysPcData().getName(row);
        }

        if (column < COLUMN_NAMES.length + 16) {

            // CPU index first and CON index second, as in the CON-port model. Row 5, column 2
            // reads CPU 5 against CON 1, and values outside 1..3 give null.
            int cpu = switchDataModel.getSwitchMatrixData().getCPU(row, column - 1);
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

        // Column 0 holds the CPU name, and input that is not an Integer is ignored.
        if ((column < 1) || (!(newValue instanceof Integer))) {
            return;
        }
        final int idxCON = column - 1;
        final int idxCPU = row;
        final Integer selValue = Integer.class.cast(newValue);
        if ((selValue < 0) || (selValue > 3)) {
            // Only 0 to 3 are accepted; 4 or -1 are dropped.
            return;
        }
        // Choosing what the cell already shows sends nothing.
        if (selValue == getValueAt(row, column)) {
            return;
        }

        // A 0 is sent only for a cell that currently shows 1..3.
        if ((null == getValueAt(row, column)) && (0 == selValue)) {
            return;
        }

        // The PC name comes first here, and the last flag is always true, whereas the CON-port
        // model takes it from type.isCrossPoint().
        final SendCpuConRunnable sccr = new SendCpuConRunnable(tableTaskPanePanel, switchDataModel.getConfigData().getSysConfigData().getSysPcData().getName(idxCPU),
                switchDataModel.getConfigData().getSysConfigData().getSysApData().getName(idxCON),
                idxCPU,
                idxCON, (byte) selValue.intValue(), getTable(), row, column,
                type.checkPowerRight(),
                true);
        // Started by calling run() directly from this method.
        sccr.run();
    }

    //</editor-fold>
}
