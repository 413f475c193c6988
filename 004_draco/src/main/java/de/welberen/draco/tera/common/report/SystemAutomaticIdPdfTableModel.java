/*
 * Supplies a fixed five-row, two-column table of automatic ID settings for the PDF report: column
 * 0 holds a localized label, and any other column holds the value read from the AutoIdData passed
 * in.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.AutoIdData;

import org.openide.util.NbBundle;

public class SystemAutomaticIdPdfTableModel extends AbstractSystemTableModel {

    private final AutoIdData data;

    public SystemAutomaticIdPdfTableModel(AutoIdData data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        // Must match the cases in getValueAt: a row added there without raising this count is
        // never asked for.
        return 5;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0 :
                return col == 0 ? getLabel("ForceBits.AutoConfig") : stateToString(data.isAutoConfig());
            case 1 :
                return col == 0 ? getLabel("AutoId.RealCpuId") : data.getRealCpuId();
            case 2 :
                return col == 0 ? getLabel("AutoId.VirtualCpuId") : data.getVirtualCpuId();
            case 3 :
                return col == 0 ? getLabel("AutoId.RealConId") : data.getRealConId();
            case 4 :
                return col == 0 ? getLabel("AutoId.VirtualConId") : data.getVirtualConId();
            default :
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // For example, the key "AutoId.RealCpuId" becomes
        // SystemConfigData.AutoIdData.AutoId.RealCpuId in the bundle of AutoIdData's package.
        return NbBundle.getMessage(AutoIdData.class, "SystemConfigData.AutoIdData." + name);
    }
}
