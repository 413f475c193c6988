/*
 * Presents a switch settings object as a fixed nine-row label/value table for a PDF report.
 * getValueAt picks the setting for each row, returning a localized label when the column index is
 * 0 and the setting's value for any other column. Boolean flags go through stateToString, while
 * the two timeout rows return the raw getter value. Labels come from getLabel, which resolves the
 * full key in the bundle bound to SwitchData.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;

import org.openide.util.NbBundle;

public class SwitchPdfTableModel extends AbstractSystemTableModel {
    private final SwitchData data;

    public SwitchPdfTableModel(SwitchData data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        // Must match the cases 0 to 8 in getValueAt; any higher row index falls to the default and
        // prints a single space.
        return 9;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The case order here is the row order in the report; for example, row 4 with column 1
        // yields getTimeoutDisconnect() unformatted.
        switch (rowIndex) {
            case 0:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.ForceBits.CpuWatch") : stateToString(data.isCpuWatch());
            case 1:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.ForceBits.CpuConnect") : stateToString(data.isCpuConnect());
            case 2:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.ForceBits.ConDisconnect") : stateToString(data.isConDisconnect());
            case 3:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.ForceBits.AutoConnect") : stateToString(data.isAutoConnect());
            case 4:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.TimeoutDisconnect") : data.getTimeoutDisconnect();
            case 5:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.ForceBits.KeyboardConnect") : stateToString(data.isKeyboardConnect());
            case 6:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.ForceBits.MouseConnect") : stateToString(data.isMouseConnect());
            case 7:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.TimeoutShare") : data.getTimeoutShare();
            case 8:
                return columnIndex == 0 ? getLabel("SystemConfigData.SwitchData.ForceBits.FKeySingle") : stateToString(data.isFKeySingle());
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Keys passed in are already complete, so unlike the other table models here no prefix is
        // added.
        return NbBundle.getMessage(SwitchData.class, name);
    }

}
