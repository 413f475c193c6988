/*
 * Shows the CP switch grid with the axes swapped: one row per CPU port and one column per CON port
 * after the name column. The table model and status renderer get CpuConType.Cp, and the name
 * column colours each CPU by its firmware status. Every column-to-CON lookup subtracts one, while
 * rows index CPUs directly. The combo-box editor limits its choices by the USB type of the cell's
 * CON and CPU.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.major.datamodel.MajorConstants;

import java.awt.Color;
import java.awt.event.MouseAdapter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

final
class JPanelCpSwitchCpuPorts extends AbstractPortStatusPanel {

    public final static String NAME_CP_SWITCH = "CP_SWITCH_CPU_PORTS";

    public JPanelCpSwitchCpuPorts(LookupModifiable lookup) {
        super(NAME_CP_SWITCH, "JPanelCpSwitchCpuPorts.labelPanelTitle.text", lookup);
    }

    @Override
    protected String getColumnName(int col) {
        // Column 1 maps to CON index 0, because column 0 holds the CPU names.
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getName(col - 1);
    }

    @Override
    protected String getRowName(int row) {
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getName(row);
    }

    @Override
    protected boolean isResetable() {
        return true;
    }

    @Override
    protected CellEnabledTableModel createTableModel() {
        return new CpuPortsStatusPanelModel(this, CpuConType.Cp);
    }

    @Override
    protected TableColumnModel createColumnModel() {
        // The final renderer argument is true here; the CON-port panels pass false.
        CpuConStatusRenderer cpuRenderer = new CpuConStatusRenderer(this, CpuConType.Cp, Color.WHITE, COLOR_SPACE, Color.BLACK, true);
        CpuConStatusEditor cpuEditor = new CpuConStatusEditor(COLOR_MON,COLOR_KM, COLOR_MON_KM);
        NameStatusRenderer nameRenderer = new NameStatusRenderer.CPU(getSwitchDataModel().getFirmwareData());

        //set the model provider to restrict the selectable values in case the CPU or the matching CON is USB
        cpuEditor.setModelProvider(new ComboBoxTableCellEditor.ModelProvider() {
            @Override
            public ComboBoxModel getModel(JTable table, Object value, int row, int col) {
                // Unlike the CON-port panel, the CON comes from col - 1 and the CPU from the row,
                // because the axes are swapped.
                final MajorConstants.APType typeCON = JPanelCpSwitchCpuPorts.this.getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getType(col - 1);
                final MajorConstants.APType typeCPU = JPanelCpSwitchCpuPorts.this.getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getType(row);

                // The same pair rule applies. If both are USB20, 0 and 3 are offered; if only one
                // is USB20, just 0; if neither is, 0 to 3.
                if(MajorConstants.APType.USB20.equals(typeCON)){
                    if(MajorConstants.APType.USB20.equals(typeCPU)){
                        return new DefaultComboBoxModel<>(new Integer[]{0, 3});
                    }else{
                        return new DefaultComboBoxModel<>(new Integer[]{0});
                    }
                } else if(MajorConstants.APType.USB20.equals(typeCPU)){
                    return new DefaultComboBoxModel<>(new Integer[]{0});
                } else {
                    return new DefaultComboBoxModel<>(new Integer[]{0, 1, 2, 3});
                }
            }
        });

        return createColumnModelImpl(nameRenderer, cpuRenderer, cpuEditor);
    }

    @Override
    protected MouseAdapter createMouseAdapter() {
        return new AbstractPortStatusPanel.PortStatusMouseListener(this) {
            @Override
            protected int getCPU(int row, int col) {
                // Rows already index CPUs here, so no offset is needed: row 4 is CPU index 4.
                return row;
            }
        };
    }
}
