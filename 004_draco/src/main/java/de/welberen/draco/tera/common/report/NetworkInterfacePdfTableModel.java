/*
 * Lists the addressing of one network interface as five label/value rows: DHCP state, address,
 * netmask, gateway and MAC. In each row, isInterface1 picks between the first and second set of
 * NetworkData getters. The captions always use the "1" keys, so both interfaces show the same
 * labels. Flags go through stateToString and addresses through ip4toString.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;

import org.openide.util.NbBundle;

public class NetworkInterfacePdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;
    /**
     * True reads the first interface's getters and false the second's. The choice is fixed when
     * the model is built.
     */
    private final boolean isInterface1;
        
    public NetworkInterfacePdfTableModel(final NetworkData networkData, final boolean isInterface1) {
        this.networkData = networkData;
        this.isInterface1 = isInterface1;
    }

    @Override
    public int getRowCount() {
        return 5;
    }
    
    @Override
    protected String getLabel(final String name) {
        // Keys get the prefix "SystemConfigData.NetworkData." and come from the bundle next to
        // NetworkData.
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        switch(row) {
            case 0: return((col==0) ? getLabel("NetworkBits.Dhcp") : stateToString(isInterface1 ? networkData.isDhcp() : networkData.isDhcp2()));
            case 1: return((col==0) ? getLabel("Address1") : ip4toString(isInterface1 ? networkData.getAddress1() : networkData.getAddress2()));
            case 2: return((col==0) ? getLabel("Netmask1") : ip4toString(isInterface1 ? networkData.getNetmask1() : networkData.getNetmask2()));
            case 3: return((col==0) ? getLabel("Gateway1") : ip4toString(isInterface1 ? networkData.getGateway1() : networkData.getGateway2()));
            // The MAC value is returned exactly as the getter gives it, without ip4toString.
            case 4: return((col==0) ? getLabel("MacAddress1") : (isInterface1 ? networkData.getMacAddress1() : networkData.getMacAddress2()));
            // Rows past 4 render as a single space.
            default: return(" ");
        }
    }
}
