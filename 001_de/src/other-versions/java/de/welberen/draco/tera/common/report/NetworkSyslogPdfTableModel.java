/*
 * Builds an eight-row label/value table for one of two syslog configurations in a PDF report. The
 * constructor keeps the data model, the first network preset and the syslog set chosen by the
 * syslog argument, and getValueAt reads from them row by row. Labels come from the network or
 * syslog bundle. Rows 3 to 7 list the five syslog levels; only the first carries a column label,
 * and each value cell combines the level name with its state.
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

    public NetworkSyslogPdfTableModel(TeraConfigDataModel model, int syslog) {
        this.model = model;
        this.networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
        // 1 selects the first syslog set and 2 the second; anything else stores null, and
        // getValueAt then returns a single space for every cell.
        if (syslog == 1) {
            this.syslogData = model.getConfigData().getSystemConfigData().getSyslogData();
        } else if (syslog == 2) {
            this.syslogData = model.getConfigData().getSystemConfigData().getSyslogData2();
        } else {
            this.syslogData = null;
        }
    }

    @Override
    public int getRowCount() {
        return 8;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (syslogData == null) {
            return " ";
        }
        switch (rowIndex) {
            case 0:
                // When the configuration version is at least 0x30001, the enabled state comes from
                // the syslog set itself; for lower versions it comes from the syslog bit of
                // network preset 1. The label is the same either way.
                if (model.getConfigMetaData().getVersion() >= 0x30001) {
                    return columnIndex == 0 ? getLabel("NetworkBits.Syslog") : stateToString(syslogData.isEnabled());
                }
                return columnIndex == 0 ? getLabel("NetworkBits.Syslog") : stateToString(networkData.isSyslog());
            case 1:
                return columnIndex == 0 ? getLabel("Address") : ip4toString(syslogData.getAddress());
            case 2:
                return columnIndex == 0 ? getLogLabel("Port") : syslogData.getPort();
            case 3:
                return columnIndex == 0 ? getLogLabel("SysLevel") : createLog("SysLevel.Debug", syslogData.isSysLevelDebug());
            case 4:
                // The blank label makes the level rows appear grouped under the SysLevel label of
                // row 3.
                return columnIndex == 0 ? " " : createLog("SysLevel.Info", syslogData.isSysLevelInfo());
            case 5:
                return columnIndex == 0 ? " " : createLog("SysLevel.Notice", syslogData.isSysLevelNotice());
            case 6:
                return columnIndex == 0 ? " " : createLog("SysLevel.Warning", syslogData.isSysLevelWarning());
            case 7:
                return columnIndex == 0 ? " " : createLog("SysLevel.Error", syslogData.isSysLevelError());
            default:
                return " ";
        }
    }

    private String createLog(String log, boolean bol) {
        // For example, a debug level that is on becomes the localized Debug label, a colon, two
        // spaces and stateToString(true).
        return String.format("%s:  %s", getLogLabel(log), stateToString(bol));
    }

    private String getLogLabel(String log) {
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.SyslogData." + log);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
