/*
 * Shows a read-only grid of CON ports as rows against CPU ports as the columns after the first.
 * CpuConType.Status is passed to both the table model and the cell renderer. Null is passed as the
 * editor, so cells get no combo box. The class overrides neither isResetable nor the mouse
 * adapter.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

import javax.swing.table.TableColumnModel;

/**
 * An implementation of the CON port status panel.
 */
final 
class JPanelStatusConPorts extends AbstractPortStatusPanel {
 
    public final static String NAME_STATUS = "STATUS_CON_PORTS";
    
    public JPanelStatusConPorts(LookupModifiable lookup) {
        super(NAME_STATUS, "JPanelStatusConPorts.labelPanelTitle.text", lookup);
    }
    
    @Override
    protected String getColumnName(final int col) {        
        // Column 1 maps to CPU index 0, because the first column holds the CON names.
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getName(col - 1);
    }

    @Override
    protected String getRowName(final int row) {
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getName(row);
    }

    @Override
    protected CellEnabledTableModel createTableModel() {
        return new ConPortsStatusPanelModel(this, CpuConType.Status);
    }

    @Override
    protected TableColumnModel createColumnModel() {
        // These colours replace the white background and black text used by the switch panels. The
        // last renderer argument is false, matching the other CON-port panels.
        return createColumnModelImpl(new NameStatusRenderer.CON(this.getSwitchDataModel().getFirmwareData()),
                                     new CpuConStatusRenderer(this, CpuConType.Status, COLOR_EMPTY, COLOR_SPACE, COLOR_NUM, false),
                                     null);
    }
}
