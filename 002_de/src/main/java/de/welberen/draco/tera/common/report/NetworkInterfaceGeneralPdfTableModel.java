/*
 * Builds a five-row label/value table of the service flags of one network interface for a PDF
 * report. The constructor's boolean selects whether the first-interface getters or their "2"
 * counterparts are read. Web control is the exception: it has a single flag, shown for either
 * interface. The label of row 2 depends on the configuration version.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;

import org.openide.util.NbBundle;

public class NetworkInterfaceGeneralPdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;
    private final boolean isInterface1;

    public NetworkInterfaceGeneralPdfTableModel(NetworkData networkData, boolean isInterface1) {
        this.networkData = networkData;
        this.isInterface1 = isInterface1;
    }

    @Override
    public int getRowCount() {
        // Matches cases 0 to 4 of getValueAt.
        return 5;
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(
                NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Api")
                        : stateToString(isInterface1 ? networkData.isApi() : networkData.isApi2());
            case 1:
                return col == 0 ? getLabel("NetworkBits.Ssl")
                        : stateToString(isInterface1 ? networkData.isSSL() : networkData.isSSL2());
            case 2:
                // The version check runs for both columns of this row, but only the label depends
                // on it; the value always comes from the grid flags.
                String label = getLabel("NetworkBits.Grid");
                // older configurations label this bit as FTP
                if (networkData.getConfigDataManager().getConfigMetaData().getVersion() < Version.V0400) {
                    // This label comes from a generated bundle accessor, not from getLabel's
                    // "SystemConfigData.NetworkData." key prefix.
                    label = Bundle.NetworkInterfaceGeneralPdfTableModel_ftp();
                }
                return col == 0 ? label : stateToString(isInterface1 ? networkData.isGrid() : networkData.isGrid2());
            case 3:
                // Same flag for both interfaces, whatever isInterface1 is.
                return col == 0 ? getLabel("NetworkBits.WebControl")
                        : stateToString(networkData.isWebControl());
            case 4:
                return col == 0 ? getLabel("NetworkBits.Maintenance")
                        : stateToString(isInterface1 ? networkData.isMaintenance() : networkData.isMaintenance2());
            default:
                return " ";
        }
    }

}
