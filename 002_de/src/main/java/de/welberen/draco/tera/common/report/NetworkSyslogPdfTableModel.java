/*
 * Presents one syslog target as an eight-row label/value table: enable flag, address, port and
 * five severity levels. Only the first level row carries the group label. The constructor index
 * picks the first (1) or second (2) syslog data set; any other value leaves it null, and every
 * cell then reads as a single space. Level rows use createLog to put the level name and its state
 * into one value cell.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;

import org.openide.util.NbBundle;

public class NetworkSyslogPdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;
    private final SyslogData syslogData;
    private final TeraConfigDataModel model;

    /**
     * syslogIndex is 1-based; values other than 1 and 2 give a null syslogData rather than an
     * exception.
     */
    public NetworkSyslogPdfTableModel(TeraConfigDataModel model, int syslogIndex) {
        this.model = model;
        this.networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
        switch (syslogIndex) {
            case 1:
                this.syslogData = model.getConfigData().getSystemConfigData().getSyslogData();
                break;
            case 2:
                this.syslogData = model.getConfigData().getSystemConfigData().getSyslogData2();
                break;
            default:
                this.syslogData = null;
                break;
        }
    }

    @Override
    public int getRowCount() {
        // Fixed at 8 for cases 0 to 7, even when syslogData is null.
        return 8;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (syslogData == null) {
            return " ";
        }

        switch (row) {
            case 0:
                // The enable flag comes from the syslog data set itself, though its label uses the
                // network-bits key prefix through getLabel.
                return col == 0 ? getLabel("NetworkBits.Syslog") : stateToString(syslogData.isEnabled());
            case 1:
                return col == 0 ? getLogLabel("Address") : ip4toString(syslogData.getAddress());
            case 2:
                return col == 0 ? getLogLabel("Port") : syslogData.getPort();
            case 3:
                // The "SysLevel" group label appears only beside Debug; rows 4 to 7 leave column 0
                // as a space.
                return col == 0 ? getLogLabel("SysLevel") : createLog("SysLevel.Debug", syslogData.isSysLevelDebug());
            case 4:
                return col == 0 ? " " : createLog("SysLevel.Info", syslogData.isSysLevelInfo());
            case 5:
                return col == 0 ? " " : createLog("SysLevel.Notice", syslogData.isSysLevelNotice());
            case 6:
                return col == 0 ? " " : createLog("SysLevel.Warning", syslogData.isSysLevelWarning());
            case 7:
                return col == 0 ? " " : createLog("SysLevel.Error", syslogData.isSysLevelError());
            default:
                return " ";
        }
    }

    private String createLog(String name, boolean state) {
        // Combines the localized level name with its state text, separated by a colon and two
        // spaces.
        return String.format("%s:  %s", getLogLabel(name), stateToString(state));
    }

    private String getLogLabel(String name) {
        // Keys get the "SystemConfigData.SyslogData." prefix, for example "Port" becomes
        // "SystemConfigData.SyslogData.Port".
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.SyslogData." + name);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(
                NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

}
