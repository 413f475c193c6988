/*
 * Builds an eight-row label/value table of general network settings and internal log levels. The
 * first three rows report Draco, SSL and FTP flags from the current network data set 1. The
 * remaining five rows list one log level each; only the first carries a row label. Network labels
 * come from the NetworkData bundle and log labels from the SystemConfigData bundle.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import org.openide.util.NbBundle;

public class NetworkGeneralPdfTableModel extends AbstractSystemTableModel {

    private final SystemConfigData systemConfigData;
    /**
     * Captured from the current set 1, not the preset, at construction.
     */
    private final NetworkData networkData1;

    public NetworkGeneralPdfTableModel(SystemConfigData systemConfigData) {
        this.systemConfigData = systemConfigData;
        networkData1 = systemConfigData.getNetworkDataCurrent1();
    }

    @Override
    public int getRowCount() {
        // Must match the last case in getValueAt: rows 0 to 7.
        return 8;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Draco") : stateToString(networkData1.isDraco()); // NOI18N
            case 1:
                return col == 0 ? getLabel("NetworkBits.Ssl") : stateToString(networkData1.isSSL()); // NOI18N
            case 2:
                return col == 0 ? getLabel("NetworkBits.Ftp") : stateToString(networkData1.isFTP()); // NOI18N
            case 3:
                // The log-level group has its heading on row 3 only; rows 4 to 7 leave column 0 as
                // a space so the levels read as one block.
                return col == 0 ? getLogLabel("InternalLogLevel") // NOI18N
                        : createLog("InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug()); // NOI18N
            case 4:
                return col == 0 ? " " : createLog("InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo()); // NOI18N
            case 5:
                return col == 0 ? " " : createLog("InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice()); // NOI18N
            case 6:
                return col == 0 ? " " : createLog("InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning()); // NOI18N
            case 7:
                return col == 0 ? " " : createLog("InternalLogLevel.Error", systemConfigData.isInternalLogLevelError()); // NOI18N
            default:
                return " "; // NOI18N
        }
    }

    private String createLog(String name, boolean state) {
        // Each level cell combines its label and state, such as the Debug label, a colon, two
        // spaces and the state text.
        return String.format("%s:  %s", getLogLabel(name), stateToString(state)); // NOI18N
    }

    private String getLogLabel(String name) {
        // Log labels use the SystemData prefix, unlike the network rows.
        return NbBundle.getMessage(SystemConfigData.class, "SystemData." + name); // NOI18N
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name); // NOI18N
    }
}
