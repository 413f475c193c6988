/*
 * Renders an AccessData object as a twelve-row, two-column PDF table. In each row, column 0 holds
 * a localized label and any other column holds the matching value. Most rows show a flag as
 * Enabled or Disabled, while rows 8 and 9 return the two timeout values as they are.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.AccessData;

import org.openide.util.NbBundle;

public class AccessPdfTableModel extends AbstractSystemTableModel {
    private final AccessData data;

    public AccessPdfTableModel(final AccessData accessData) {
        this.data = accessData;
    }

    @Override
    public int getRowCount() {
        // Must match cases 0 to 11 in getValueAt; raising it without adding a case makes the extra
        // rows show a single space.
        return 12;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // For example, row 3 with col 0 gives the UserConOr label, and row 3 with col 1 gives
        // "Enabled" when isUserConOr() is true.
        switch (row) {
            case 0:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.Login") : stateToString(data.isLogin());
            case 1:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.UserLock") : stateToString(data.isUserLock());
            case 2:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.ConLock") : stateToString(data.isConLock());
            case 3:
                return (col == 0)  ? getLabel("SystemConfigData.AccessData.ForceBits.UserConOr") : stateToString(data.isUserConOr());
            case 4:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.UserConAnd") : stateToString(data.isUserConAnd());
            case 5:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.UserAccess") : stateToString(data.isUserAccess());
            case 6:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.ConAccess") : stateToString(data.isConAccess());
            case 7:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.CpuDisconnct") : stateToString(data.isCpuDisconnect());
            case 8:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.TimeoutDisplay") : data.getTimeoutDisplay();
            case 9:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.TimeoutLogout") : data.getTimeoutLogout();
            case 10:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.KeepCpu") : stateToString(data.isKeepCpu());
            case 11:
                return (col == 0) ? getLabel("SystemConfigData.AccessData.ForceBits.ShowCpu") : stateToString(data.isShowCpu());
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String lbl) {
        // Keys resolve against the resource bundle of AccessData's package, not this class's
        // package.
        return NbBundle.getMessage(AccessData.class, lbl);
    }
}
