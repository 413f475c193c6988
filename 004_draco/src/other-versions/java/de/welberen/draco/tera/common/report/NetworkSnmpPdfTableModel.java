/*
 * Builds the SNMP part of the network section of the PDF report as label/value rows. Whether the
 * config metadata reports an SNMP2 version decides the shape. With it, three rows show the SNMP
 * flag, the SNMPv3 flag and the read-only community. Without it, the SNMPv3 row is dropped and
 * getValueAt remaps the remaining two rows.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;

import org.openide.util.NbBundle;

public class NetworkSnmpPdfTableModel extends AbstractSystemTableModel {

    private final TeraConfigDataModel model;

    private final NetworkData networkData;

    public NetworkSnmpPdfTableModel(TeraConfigDataModel model) {
        this.model = model;
        // Both flags come from network preset 1, fetched once here. The community string is read
        // from the model again on every call.
        this.networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
    }

    @Override
    public int getRowCount() {
        return model.getConfigMetaData().isSnmp2Version() ? 3 : 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Without SNMP2, row 1 becomes case 2, so the table shows the SNMP flag and then the
        // read-only community. With SNMP2, every row maps to itself.
        int newRow = model.getConfigMetaData().isSnmp2Version() || row == 0 ? row : row + 1;
        switch (newRow) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Snmp") : stateToString(networkData.isSNMP());
            case 1:
                return col == 0 ? getLabel("NetworkBits.Snmpv3") : stateToString(networkData.isSnmpV3());
            case 2:
                return col == 0 ? getLabel2("ReadOnlyCommunity") : model.getConfigData().getSystemConfigData().getReadOnlyCommunity();
            default :
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

    protected String getLabel2(String name) {
        return NbBundle.getMessage(SystemData.class, "SystemData." + name);
    }
}
