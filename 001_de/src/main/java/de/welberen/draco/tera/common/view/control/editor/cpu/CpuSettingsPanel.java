/*
 * Settings panel that lists CPUs for selection, backed by CpuDataTableModel and
 * CpuTransferHandler, and converts between the selected table item and a CPU id.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.AbstractSettingsPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

public class CpuSettingsPanel extends AbstractSettingsPanel {

    public CpuSettingsPanel(final LookupModifiable lm) {
        super(lm);
    }

    @Override
    protected TableModel createTableModel() {
        // The table model is built from the TeraSwitchDataModel found in the lookup.
        return new CpuDataTableModel(getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class));
    }

    @Override
    protected TransferHandler createTransferHandler() {
        return new CpuTransferHandler(getLookupModifiable());
    }

    /**
     * Returns the selected CpuData's id, or -1 when nothing is selected; Cpu.setDeviceId clears
     * its cpuData for -1.
     */
    public int getDeviceId() {
        if (getSelectedItem() != null) {
            return CpuData.class.cast(getSelectedItem()).getId();
        }
        return -1;
    }

    /**
     * An unknown id or a missing model leaves the current selection unchanged.
     */
    public void setDeviceId(int deviceId) {
        final TeraConfigDataModel model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(deviceId);
            if (cpuData != null) {
                setSelectedItem(cpuData);

            }
        }
    }

}
