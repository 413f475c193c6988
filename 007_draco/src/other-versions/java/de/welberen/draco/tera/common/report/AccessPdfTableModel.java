/*
 * Presents one AccessData object as a fixed eight-row table for a PDF report, where column 0 holds
 * a localized label and the other column holds that setting's value.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.AccessData;

import org.openide.util.NbBundle;

public class AccessPdfTableModel extends AbstractSystemTableModel {
    
    private AccessData data;
    
    /**
     * Stores the reference as given; getValueAt reads it on each call, so the table shows the
     * AccessData's values at the time it is read.
     */
    public AccessPdfTableModel(AccessData data) {
        this.data = data;
    }
    
    
    @Override
    public int getRowCount() {
        return 8;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Rows 0 to 5 pass booleans through stateToString, and rows 6 and 7 box the timeout ints;
        // any row outside 0 to 7 yields a single space.
        switch (row) {
            case 0: return col == 0 ? getLabel("ForceBits.Login"):stateToString(data.isLogin());
            case 1: return col == 0 ? getLabel("ForceBits.UserLock"):stateToString(data.isUserLock());
            case 2: return col == 0 ? getLabel("ForceBits.ConLock"):stateToString(data.isConLock());
            case 3: return col == 0 ? getLabel("ForceBits.UserAccess"):stateToString(data.isUserAccess());
            case 4: return col == 0 ? getLabel("ForceBits.ConAccess"):stateToString(data.isConAccess());
            case 5: return col == 0 ? getLabel("ForceBits.CpuDisconnct"):stateToString(data.isCpuDisconnect());
            case 6: return col == 0 ? getLabel("TimeoutDisplay"):Integer.valueOf(data.getTimeoutDisplay());
            case 7: return col == 0 ? getLabel("TimeoutLogout"):Integer.valueOf(data.getTimeoutLogout());
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Example: getLabel("TimeoutLogout") looks up SystemConfigData.AccessData.TimeoutLogout in
        // the resource of AccessData's package.
        return NbBundle.getMessage(AccessData.class, "SystemConfigData.AccessData." + name);
    }
    
}
