/*
 * Builds a one-row label/value table that reports whether SNMP is enabled. The flag comes from
 * preset network data set 1, captured in the constructor, and the label from the NetworkData
 * bundle.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;

import org.openide.util.NbBundle;

public class NetworkSnmpPdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;

    public NetworkSnmpPdfTableModel(TeraConfigDataModel model) {
        // Uses the preset set 1, as the LDAP table does, not the current set.
        networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch(row) {
            case 0:
                // Column 0 holds the label and any other column the SNMP state text.
                return col == 0 ? getLabel("NetworkBits.Snmp") : stateToString(networkData.isSNMP()); // NOI18N
            default:
                return " "; // NOI18N
        }
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
