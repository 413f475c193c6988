/*
 * Shows automatic ID settings as a five-row label/value table for a PDF report. The first row
 * gives the auto-config flag as a state string, and the others give the real and virtual CPU and
 * Con IDs as their raw getter values. Labels are resolved under the SystemConfigData.AutoIdData.
 * prefix from the bundle bound to AutoIdData.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.AutoIdData;

import org.openide.util.NbBundle;

public class SystemAutomaticIdPdfTableModel extends AbstractSystemTableModel {
    private AutoIdData data;

    public SystemAutomaticIdPdfTableModel(AutoIdData data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        // Matches the cases 0 to 4 below; any other row gives a single space.
        return 5;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (rowIndex) {
            case 0:
                return columnIndex == 0 ? getLabel("ForceBits.AutoConfig") : stateToString(data.isAutoConfig());
            case 1:
                return columnIndex == 0 ? getLabel("AutoId.RealCpuId") : data.getRealCpuId();
            case 2:
                return columnIndex == 0 ? getLabel("AutoId.VirtualCpuId") : data.getVirtualCpuId();
            case 3:
                return columnIndex == 0 ? getLabel("AutoId.RealConId") : data.getRealConId();
            case 4:
                return columnIndex == 0 ? getLabel("AutoId.VirtualConId") : data.getVirtualConId();
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(AutoIdData.class, "SystemConfigData.AutoIdData." + name);
    }

}
