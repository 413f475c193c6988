/*
 * Provides a three-row table of time-sync settings, each row a label and a value, read from a
 * SystemConfigData. The constructor keeps the preset-1 network data and the SNTP data. getValueAt
 * returns a label for column 0 and the row's value for any other column. The labels come from two
 * key families: getLabel uses network keys and getSnmpLabel uses SNTP keys.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SntpData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import org.openide.util.NbBundle;

public class DateAndTimePdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;

    private final SntpData dateAndTimeData;

    public DateAndTimePdfTableModel(SystemConfigData data) {
        // Only references are kept here; getValueAt calls the getters on each request, so cells
        // show the values current at that moment.
        networkData = data.getNetworkDataPreset1();
        dateAndTimeData = data.getSntpData();
    }

    //<editor-fold defaultstate="collapsed" desc="Model">
    @Override
    public int getRowCount() {
        // This count is fixed and must match the cases 0 to 2 in getValueAt.
        return 3;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Content">
    @Override
    public Object getValueAt(int row, int col) {
        // Rows 0 to 2 are the SNTP on/off state, the server address and the time zone. Any row
        // past 2 returns a single space.
        switch (row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Sntp") : stateToString(networkData.isSNTP());
            case 1:
                return col == 0 ? getLabel("Address") : ip4toString(dateAndTimeData.getAddress());
            case 2:
                return col == 0 ? getSnmpLabel("TimeZone") : dateAndTimeData.getTimeZone().toString();
            default:
                return " ";
        }
    }

    /**
     * Builds the key as "SystemConfigData.SntpData." plus name, so row 2 looks up
     * "SystemConfigData.SntpData.TimeZone" in the bundle of SyslogData's package.
     */
    private String getSnmpLabel(String name) {
        return NbBundle.getMessage(SyslogData.class,
                 "SystemConfigData.SntpData." + name);
    }
    
    //</editor-fold>

    @Override
    protected String getLabel(String name) {
        // Overrides the inherited label lookup so that every getLabel call resolves under
        // "SystemConfigData.NetworkData.". For example, "Address" becomes
        // "SystemConfigData.NetworkData.Address", including on row 1, whose value comes from the
        // SNTP data.
        return NbBundle.getMessage(NetworkData.class,
                "SystemConfigData.NetworkData." + name);
    }


}
