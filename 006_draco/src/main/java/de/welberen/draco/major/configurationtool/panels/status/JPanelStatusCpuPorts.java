/*
 * Shows a read-only grid of CPU ports as rows against CON ports as the columns after the first,
 * using CpuConType.Status for both model and renderer. No editor is passed, so cells cannot be
 * changed. The class overrides neither isResetable nor the mouse adapter.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;

import javax.swing.table.TableColumnModel;

/**
 * An implementation of the CPU port status panel.
 */
final
class JPanelStatusCpuPorts extends AbstractPortStatusPanel {

    public final static String NAME_STATUS = "STATUS_CPU_PORTS";

    public JPanelStatusCpuPorts(LookupModifiable lookup) {
        super(NAME_STATUS, "JPanelStatusCpuPorts.labelPanelTitle.text", lookup);
    }

    @Override
    protected String getRowName(final int row) {
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysPcData().getName(row);
    }

    @Override
    protected String getColumnName(final int col) {
        // Column 1 maps to CON index 0, because the first column holds the CPU names.
        return getSwitchDataModel().getConfigData().getSysConfigData().getSysApData().getName(col - 1);
    }

    @Override
    protected CellEnabledTableModel createTableModel() {
        return new CpuPortsStatusPanelModel(this, CpuConType.Status);
    }

    @Override
    protected TableColumnModel createColumnModel() {
        // The last renderer argument is true, as in the other CPU-port panels.
        return createColumnModelImpl(new NameStatusRenderer.CPU(getSwitchDataModel().getFirmwareData()),
                                     new CpuConStatusRenderer(this, CpuConType.Status, COLOR_EMPTY, COLOR_SPACE, COLOR_NUM, true),
                                     null);
    }
}
