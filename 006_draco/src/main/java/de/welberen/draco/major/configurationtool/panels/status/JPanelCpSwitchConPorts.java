/*
 * Shows a CP switch grid with one row per CON port and one column per CPU port after the leading
 * name column. Cells are edited through a combo box. The table model and the status renderer both
 * get CpuConType.Cp, while the name column colours each CON by its firmware status. The name
 * lookups, the editor's USB check and the mouse listener all use the row as the CON index and
 * column c as CPU index c - 1.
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
class JPanelCpSwitchConPorts extends AbstractPortStatusPanel {
 
    public final static String NAME_CP_SWITCH = "CP_SWITCH_CON_PORTS";
    
    public JPanelCpSwitchConPorts(LookupModifiable lookup) {
        super(NAME_CP_SWITCH, "JPanelCpSwitchConPorts.labelPanelTitle.text", lookup);
    }
    
    @Override
    protected String getColumnName(final int col) {        
        // The first table column holds the row names, so column 1 maps to CPU index 0 and column 5
        // to CPU index 4.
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
        return new ConPortsStatusPanelModel(this, CpuConType.Cp);
    }

    @Override
    protected TableColumnModel createColumnModel() {
        // The final renderer argument is false here, while both CPU-port panels pass true.
        CpuConStatusRenderer cpuRenderer = new CpuConStatusRenderer(this, CpuConType.Cp, Color.WHITE, COLOR_SPACE, Color.BLACK, false);
        CpuConStatusEditor cpuEditor = new CpuConStatusEditor(COLOR_MON,COLOR_KM, COLOR_MON_KM);
        NameStatusRenderer nameRenderer = new NameStatusRenderer.CON(this.getSwitchDataModel().getFirmwareData());
        
        //set the model provider to restrict the selectable values in case the CON or the matching CPU is USB
        cpuEditor.setModelProvider(new ComboBoxTableCellEditor.ModelProvider() {
            @Override
            public ComboBoxModel getModel(JTable table, Object value, int row, int col) {
                // The indices match getRowName and getColumnName, so the types checked are those
                // of the CON and CPU pair shown in the edited cell.
                final MajorConstants.APType typeCON = JPanelCpSwitchConPorts.this.getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getType(row);
                final MajorConstants.APType typeCPU = JPanelCpSwitchConPorts.this.getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getType(col - 1);

                // A USB20 CON offers 0 and 3 only when its CPU is also USB20, and only 0
                // otherwise. A USB20 CPU with a non-USB20 CON also gets only 0. When neither is
                // USB20, all values 0 to 3 are offered.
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
                // Undoes the name-column offset, so a click in column 3 resolves to CPU index 2.
                return col - 1;
            }
        };
    }
}
