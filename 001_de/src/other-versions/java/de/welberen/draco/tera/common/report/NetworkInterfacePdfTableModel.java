/*
 * Builds a five-row label/value table for one network interface: DHCP flag, address, netmask,
 * gateway and MAC address. The caller chooses which network data set to pass in, and labels come
 * from the NetworkData bundle.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;

import org.openide.util.NbBundle;

public class NetworkInterfacePdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;

    public NetworkInterfacePdfTableModel(NetworkData networkData) {
        this.networkData = networkData;
    }

    @Override
    public int getRowCount() {
        // Must match the last case in getValueAt: rows 0 to 4.
        return 5;
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name); // NOI18N
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Dhcp") : stateToString(networkData.isDhcp()); // NOI18N
            case 1:
                // Address, netmask and gateway go through the base class's ip4toString.
                return col == 0 ? getLabel("Address") : ip4toString(networkData.getAddress()); // NOI18N
            case 2:
                return col == 0 ? getLabel("Netmask") : ip4toString(networkData.getNetmask()); // NOI18N
            case 3:
                return col == 0 ? getLabel("Gateway") : ip4toString(networkData.getGateway()); // NOI18N
            case 4:
                // The MAC address is returned as the network data supplies it, with no conversion.
                return col == 0 ? getLabel("MacAddress") : networkData.getMacAddress(); // NOI18N
            default:
                return " "; // NOI18N
        }
    }

}
