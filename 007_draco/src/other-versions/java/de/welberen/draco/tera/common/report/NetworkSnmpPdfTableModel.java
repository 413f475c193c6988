/*
 * Produces a single-row label/value PDF table showing whether SNMP is enabled in the preset
 * network data, with the label looked up among the NetworkData keys.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;

import org.openide.util.NbBundle;

public class NetworkSnmpPdfTableModel extends AbstractSystemTableModel {

    private NetworkData networkData;

    public NetworkSnmpPdfTableModel(TeraConfigDataModel model) {
        networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset();

    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                return (col == 0) ? getLabel("NetworkBits.Snmp") : stateToString(networkData.isSNMP());
        }
        // Any row other than 0 yields a single space.
        return " ";
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
