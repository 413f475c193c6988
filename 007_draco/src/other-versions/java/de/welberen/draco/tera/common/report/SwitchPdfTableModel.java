/*
 * Shows the switch settings as an eight-row table for a PDF report. Column 0 holds a localized
 * label and any other column holds the value. Flags go through stateToString, and the two timeouts
 * are returned as Integer values so they stay numeric.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;

import org.openide.util.NbBundle;

public class SwitchPdfTableModel extends AbstractSystemTableModel {

    private SwitchData data;

    public SwitchPdfTableModel(SwitchData switchData) {
        this.data = switchData;
    }

    @Override
    public int getRowCount() {
        return 8;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        // The row order is fixed and matches getRowCount's value of 8. Rows outside 0 to 7 give a
        // single space.
        switch (row) {
            case 0:
                return col == 0 ? getLabel("ForceBits.CpuWatch") : stateToString(data.isCpuWatch());
            case 1:
                return col == 0 ? getLabel("ForceBits.CpuConnect") : stateToString(data.isCpuConnect());
            case 2:
                return col == 0 ? getLabel("ForceBits.ConDisconnect") : stateToString(data.isConDisconnect());
            case 3:
                return col == 0 ? getLabel("ForceBits.AutoConnect") : stateToString(data.isAutoConnect());
            case 4:
                return col == 0 ? getLabel("TimeoutDisconnect") : Integer.valueOf(data.getTimeoutDisconnect());
            case 5:
                return col == 0 ? getLabel("ForceBits.KeyboardConnect") : stateToString(data.isKeyboardConnect());
            case 6:
                return col == 0 ? getLabel("ForceBits.MouseConnect") : stateToString(data.isMouseConnect());
            case 7:
                return col == 0 ? getLabel("TimeoutShare") : Integer.valueOf(data.getTimeoutShare());
            default:
                return " ";
        }

    }

    @Override
    protected String getLabel(String name) {
        // Overrides the base lookup so keys resolve in SwitchData's bundle with the
        // "SystemConfigData.SwitchData." prefix, e.g. "ForceBits.CpuWatch".
        return NbBundle.getMessage(SwitchData.class, "SystemConfigData.SwitchData." + name);
    }
}
