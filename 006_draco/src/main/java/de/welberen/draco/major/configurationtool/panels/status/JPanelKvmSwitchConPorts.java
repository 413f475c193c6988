/*
 * Shows the KVM switch grid with one row per CON port and one column per CPU port after the name
 * column. The table model and status renderer get CpuConType.Kvm. As in the CP variant, the row is
 * the CON index and column c maps to CPU index c - 1 for names, the editor's USB check and mouse
 * clicks. Only the set of values offered for non-USB pairs differs.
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
class JPanelKvmSwitchConPorts extends AbstractPortStatusPanel {

    public final static String NAME_KVM_SWITCH = "KVM_SWITCH_CON_PORTS";

    public JPanelKvmSwitchConPorts(LookupModifiable lookup) {
        super(NAME_KVM_SWITCH, "JPanelKvmSwitchConPorts.labelPanelTitle.text", lookup);
    }
    
    @Override
    protected String getColumnName(final int col) {        
        // Skips the name column, so column 2 maps to CPU index 1.
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getName(col - 1);
    }

    @Override
    protected String getRowName(final int row) {
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getName(row);
    }
    
    @Override
    protected boolean isResetable() {
        return true;
    }

    @Override
    protected CellEnabledTableModel createTableModel() {
        return new ConPortsStatusPanelModel(this, CpuConType.Kvm);
    }

    @Override
    protected TableColumnModel createColumnModel() {
        CpuConStatusRenderer cpuRenderer = new CpuConStatusRenderer(this, CpuConType.Kvm, Color.WHITE, COLOR_SPACE, Color.BLACK, false);
        CpuConStatusEditor cpuEditor = new CpuConStatusEditor(COLOR_MON, COLOR_KM, COLOR_MON_KM);
        NameStatusRenderer nameRenderer = new NameStatusRenderer.CON(this.getSwitchDataModel().getFirmwareData());
        
        //set the model provider to restrict the selectable values in case the CON or the matching CPU is USB
        cpuEditor.setModelProvider(new ComboBoxTableCellEditor.ModelProvider() {
            @Override
            public ComboBoxModel getModel(JTable table, Object value, int row, int col) {
                // Row and col - 1 select the CON and CPU of the edited cell, the same indices the
                // name lookups use.
                final MajorConstants.APType typeCON = JPanelKvmSwitchConPorts.this.getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getType(row);
                final MajorConstants.APType typeCPU = JPanelKvmSwitchConPorts.this.getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getType(col- 1);

                // If both are USB20, 0 and 3 are offered; if exactly one is USB20, only 0.
                if(MajorConstants.APType.USB20.equals(typeCON)){
                    if(MajorConstants.APType.USB20.equals(typeCPU)){
                        return new DefaultComboBoxModel<>(new Integer[]{0, 3});
                    }else{
                        return new DefaultComboBoxModel<>(new Integer[]{0});
                    }
                } else if(MajorConstants.APType.USB20.equals(typeCPU)){
                    return new DefaultComboBoxModel<>(new Integer[]{0});
                } else {
                    // Unlike the CP switch panel, the non-USB case leaves out 2 and offers only 0,
                    // 1 and 3.
                    return new DefaultComboBoxModel<>(new Integer[]{0, 1, 3});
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
                // Click positions map to a CPU the same way as the column names: column 3 gives
                // CPU index 2.
                return col - 1;
            }
        };
    }
}
