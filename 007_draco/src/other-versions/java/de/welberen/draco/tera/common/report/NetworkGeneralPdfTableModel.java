/*
 * Renders the current network settings and the internal log-level switches as an 11-row
 * label/value PDF table. Rows 0 to 5 pair a network label with the DHCP flag, address, netmask,
 * gateway or a service flag. Rows 6 to 10 list one log level each; only row 6 carries the group
 * label, and rows 7 to 10 leave the first cell blank. Labels are looked up in NetBeans resource
 * bundles under prefixed keys, and stateToString and ip4toString are inherited from
 * AbstractSystemTableModel.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import org.openide.util.NbBundle;

public class NetworkGeneralPdfTableModel extends AbstractSystemTableModel {

    private SystemConfigData systemConfigData;
    private NetworkData networkData;

    public NetworkGeneralPdfTableModel(SystemConfigData systemConfigData) {
        this.systemConfigData = systemConfigData;
        // Reads the current network data, whereas the LDAP and SNMP tables read the preset copy.
        networkData = systemConfigData.getNetworkDataCurrent();
    }

    @Override
    public int getRowCount() {
        return 11;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                return (col == 0) ? getLabel("NetworkBits.Dhcp") : stateToString(networkData.isDhcp());
            case 1:
                return (col == 0) ? getLabel("Address") : ip4toString(networkData.getAddress());
            case 2:
                return (col == 0) ? getLabel("Netmask") : ip4toString(networkData.getNetmask());
            case 3:
                return (col == 0) ? getLabel("Gateway") : ip4toString(networkData.getGateway());
            case 4:
                return (col == 0) ? getLabel("NetworkBits.Draco") : stateToString(networkData.isDraco());
            case 5:
                return (col == 0) ? getLabel("NetworkBits.Ftp") : stateToString(networkData.isFTP());
            case 6:
                // Only row 6 carries the group label; rows 7 to 10 put a space in column 0, so the
                // levels read as one block.
                return (col == 0) ? getLogLabel("InternalLogLevel") : createLog("InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug());
            case 7:
                return (col == 0) ? " " : createLog("InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo());
            case 8:
                return (col == 0) ? " " : createLog("InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice());
            case 9:
                return (col == 0) ? " " : createLog("InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning());
            case 10:
                return (col == 0) ? " " : createLog("InternalLogLevel.Error", systemConfigData.isInternalLogLevelError());
        }
        return " ";
    }

    /**
     * Builds a value such as the Debug label, a colon, two spaces and the state text.
     */
    private String createLog(String name, boolean state) {
        return String.format("%s:  %s", getLogLabel(name), stateToString(state));
    }

    private String getLogLabel(String name) {
        return NbBundle.getMessage(SystemConfigData.class, "SystemData." + name);
    }

    @Override
    protected String getLabel(String name) {
        // Keys are prefixed, so "Address" is looked up as SystemConfigData.NetworkData.Address in
        // the bundle of NetworkData's package.
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
