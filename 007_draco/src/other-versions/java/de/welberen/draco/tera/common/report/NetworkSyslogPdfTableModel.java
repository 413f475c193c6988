/*
 * Builds an eight-row table describing one syslog target of the system configuration for a PDF
 * report. The constructor selects the syslog block by index and also keeps the network preset.
 * getValueAt puts a localized label in column 0 and a formatted value in any other column. Labels
 * come from resource bundles keyed by the data container class.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;

import org.openide.util.NbBundle;

public class NetworkSyslogPdfTableModel extends AbstractSystemTableModel {

    private NetworkData       networkData;
    private SyslogData        syslogData;
    private TeraConfigDataModel model;

    /**
     * syslog picks the block: 1 reads the first syslog data, 2 the second. Any other value leaves
     * syslogData null, so every cell of the table becomes a single space.
     */
    public NetworkSyslogPdfTableModel(TeraConfigDataModel model, int syslog) {
        this.model = model;
        this.networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset();
        if (syslog == 1) {
            syslogData = model.getConfigData().getSystemConfigData().getSyslogData();
        } else if (syslog == 2) {
            syslogData = model.getConfigData().getSystemConfigData().getSyslogData2();
        } else {
            syslogData = null;
        }
    }

    @Override
    public int getRowCount() {
        return 8;
    }

    @Override
    public Object getValueAt(final int row, final int col) {

        // Checked before the row switch, so an unselected syslog target gives a blank table rather
        // than a NullPointerException.
        if (syslogData == null) {
            return " ";
        }

        switch (row) {
            case 0:
                // newer configurations keep the syslog state in the syslog data itself
                if (model.getConfigMetaData().getVersion() >= 196609) {
                    return col == 0 ? getLabel("NetworkBits.Syslog") : stateToString(syslogData.isEnabled());
                } else {
                    return col == 0 ? getLabel("NetworkBits.Syslog") : stateToString(networkData.isSyslog());
                }
            case 1:
                return col == 0 ? getLabel("Address") : ip4toString(syslogData.getAddress());
            case 2:
                // The port is boxed as an Integer, so the cell holds a number rather than
                // preformatted text.
                return col == 0 ? getLogLabel("Port") : Integer.valueOf(syslogData.getPort());
            case 3:
                // Rows 3 to 7 show one level each. Only row 3 has the "SysLevel" label in column
                // 0; the others leave it blank, so the five levels read as one group.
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
        // Joins the localized level name and its state text with a colon and two spaces.
        return String.format("%s:  %s", getLogLabel(name), stateToString(state));
    }

    private String getLogLabel(String name) {
        // Keys are prefixed with "SystemConfigData.SyslogData." and resolved against the bundle of
        // SyslogData's package.
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.SyslogData." + name);
    }

    @Override
    protected String getLabel(String name) {
        // Overrides the base class lookup, so labels passed to getLabel, including "Address" in
        // row 1, come from NetworkData's bundle, not SyslogData's.
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
