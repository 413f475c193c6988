/*
 * Lays out one syslog target's settings as an eight-row label/value table for the PDF report. The
 * constructor selects the first or second SyslogData by index and also keeps network preset 1.
 * getValueAt returns the enable flag, the address and port, and then five rows, one per syslog
 * level. Each level's value cell carries both the level name and its state.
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

    public NetworkSyslogPdfTableModel(TeraConfigDataModel model, int syslogIndex) {
        this.model = model;
        networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
        // Only 1 and 2 select a syslog target. Any other index leaves syslogData null, which
        // getValueAt renders as blank cells while the row count stays 8.
        switch (syslogIndex) {
            case 1:
                syslogData = model.getConfigData().getSystemConfigData().getSyslogData();
                break;
            case 2:
                syslogData = model.getConfigData().getSystemConfigData().getSyslogData2();
                break;
            default:
                syslogData = null;
                break;
        }
    }

    @Override
    public int getRowCount() {
        return 8;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (syslogData == null) {
            return " ";
        }
        switch (row) {
            case 0:
                // newer config versions keep the syslog flag in the syslog data itself
                if (model.getConfigMetaData().getVersion() >= 196609) {
                    return col == 0 ? getLabel("NetworkBits.Syslog") : stateToString(syslogData.isEnabled());
                } else {
                    return col == 0 ? getLabel("NetworkBits.Syslog") : stateToString(networkData.isSyslog());
                }
            case 1:
                return col == 0 ? getLogLabel("Address") : ip4toString(syslogData.getAddress());
            case 2:
                return col == 0 ? getLogLabel("Port") : syslogData.getPort();
            case 3:
                // Only the first level row gets a label in column 0. Rows 4 to 7 leave it as " ",
                // so the five levels print as one labelled group.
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
        // Joins the level label and the state text with a colon and two spaces; for example, label
        // L and state S give "L:  S".
        return String.format("%s:  %s", getLogLabel(name), stateToString(state));
    }

    private String getLogLabel(String name) {
        // Address, port and level labels use the SyslogData bundle with the prefix
        // SystemConfigData.SyslogData. The row 0 label instead goes through getLabel and the
        // NetworkData bundle.
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.SyslogData." + name);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
