/*
 * Shows three service flags of one network interface (API, SSL and grid) as label/value rows. In
 * each row, isInterface1 picks between the first and second set of NetworkData getters. The grid
 * row's caption depends on the configuration version, read through the NetworkData's
 * ConfigDataManager.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;

import org.openide.util.NbBundle;

public class NetworkInterfaceGeneralPdfTableModel extends AbstractSystemTableModel {
    
    private final NetworkData networkData;
    
    /**
     * True reads the first interface's flags and false the second's. The choice is fixed when the
     * model is built.
     */
    private final boolean isInterface1;
    
    public NetworkInterfaceGeneralPdfTableModel(final NetworkData networkData, final boolean isInterface1) {
        this.networkData = networkData;
        this.isInterface1 = isInterface1;
    }

    @Override
    public int getRowCount() {
        return(3);
    }
    
    @Override
    protected String getLabel(final String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        switch(row) {
            case 0: return((col == 0) ? getLabel("NetworkBits.Api") : stateToString(isInterface1 ? networkData.isApi() : networkData.isApi2()));
            case 1: return((col == 0) ? getLabel("NetworkBits.Ssl"): stateToString(isInterface1 ? networkData.isSSL() : networkData.isSSL2()));
            case 2: 
                String label = getLabel("NetworkBits.Grid");
                // Below version 262144 the same flag gets the FTP caption instead. The value still
                // comes from isGrid or isGrid2.
                if(networkData.getConfigDataManager().getConfigMetaData().getVersion() < 262144) {
                    label = Bundle.NetworkInterfaceGeneralPdfTableModel_ftp();
                }
                // Column 0 gets the chosen caption; any other column gets the enabled/disabled
                // text.
                return((col == 0) ? label: stateToString(isInterface1 ? networkData.isGrid() : networkData.isGrid2()));
            // Rows past 2 render as a single space.
            default: return(" ");
        }
    }
}
