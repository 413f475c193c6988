/*
 * Builds a two-column label and value table of network service flags for one network interface.
 * The row layout is one of four, chosen from the config metadata: SNMP PIC gives 3 rows, SNMP
 * Linux gives 2, config V0601 classic or V0100 next-gen and later gives 6, and anything else gives
 * 5. getRowCount and getValueAt run the same checks in the same order, so the row count always
 * matches the switch cases used. isInterface1 picks between the first and second interface's
 * flags, while web control and the SNMP layouts read only the single flag set.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;

import org.openide.util.NbBundle;

public class NetworkInterfaceGeneralPdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;
    /**
     * True selects the first interface's flags (isApi and so on), false selects the second set
     * (isApi2 and so on).
     */
    private final boolean isInterface1;

    public NetworkInterfaceGeneralPdfTableModel(final NetworkData networkData, final boolean isInterface1) {
        this.networkData = networkData;
        this.isInterface1 = isInterface1;
    }

    @Override
    public int getRowCount() {
        // The SNMP checks come before the version check, so an SNMP config never reaches the
        // version layouts.
        if(networkData.getConfigDataManager().getConfigMetaData().isSnmpPicVersion()) {
           return 3;
        }
        if(networkData.getConfigDataManager().getConfigMetaData().isSnmpLinuxVersion()) {
           return 2;
        }
        if (Version.greaterOrEquals(networkData.getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
            return 6;
        }
        return 5;
    }

    @Override
    protected String getLabel(final String name) {
        // Label keys are the given name prefixed with "SystemConfigData.NetworkData.", resolved
        // against NetworkData's bundle.
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        // Column 0 gets the label and every other column gets the state text; rows past the layout
        // get a single space.
        if(networkData.getConfigDataManager().getConfigMetaData().isSnmpPicVersion()) {
           switch (row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Api") : stateToString(networkData.isApi());
            case 1:
                return col == 0 ? getLabel("NetworkBits.Ssl") : stateToString(networkData.isSSL());
            case 2:
                return col == 0 ? getLabel("NetworkBits.DhcpFallback") : stateToString(networkData.isDhcpFallback());
            default:
                return " ";
           }
        }
        if(networkData.getConfigDataManager().getConfigMetaData().isSnmpLinuxVersion()) {
           switch (row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Api") : stateToString(networkData.isApi());
            case 1:
                return col == 0 ? getLabel("NetworkBits.Ssl") : stateToString(networkData.isSSL());
            default:
                return " ";
           }
        }
        if (Version.greaterOrEquals(networkData.getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
            switch (row) {
                case 0:
                    // The Tool row exists only in this newer layout, which is why it has six rows
                    // against five.
                    return col == 0 ? getLabel("NetworkBits.Tool") : stateToString(isInterface1 ? networkData.isTool() : networkData.isTool2());
                case 1:
                    return col == 0 ? getLabel("NetworkBits.Api") : stateToString(isInterface1 ? networkData.isApi() : networkData.isApi2());
                case 2:
                    return col == 0 ? getLabel("NetworkBits.Ssl") : stateToString(isInterface1 ? networkData.isSSL() : networkData.isSSL2());
                case 3: {
                    String label = getLabel("NetworkBits.Grid");
                    if (!Version.greaterOrEquals(networkData.getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0400, Version.NextGenConfig.V0100)) {
                        label = Bundle.NetworkInterfaceGeneralPdfTableModel_ftp();
                    }
                    return col == 0 ? label : stateToString(isInterface1 ? networkData.isGrid() : networkData.isGrid2());
                }
                case 4:
                    // Web control has no per-interface variant, so both interfaces show the same
                    // value.
                    return col == 0 ? getLabel("NetworkBits.WebControl") : stateToString(networkData.isWebControl());
                case 5:
                    return col == 0 ? getLabel("NetworkBits.Maintenance") : stateToString(isInterface1 ? networkData.isMaintenance() : networkData.isMaintenance2());
                default:
                    return " ";
            }
        } else {
            switch (row) {
                case 0:
                    return col == 0 ? getLabel("NetworkBits.Api") : stateToString(isInterface1 ? networkData.isApi() : networkData.isApi2());
                case 1:
                    return col == 0 ? getLabel("NetworkBits.Ssl") : stateToString(isInterface1 ? networkData.isSSL() : networkData.isSSL2());
                case 2: {
                    String label = getLabel("NetworkBits.Grid");
                    // For configs below V0400 classic, the same grid flag is labelled as FTP
                    // instead.
                    if (!Version.greaterOrEquals(networkData.getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0400, Version.NextGenConfig.V0100)) {
                        label = Bundle.NetworkInterfaceGeneralPdfTableModel_ftp();
                    }
                    return col == 0 ? label : stateToString(isInterface1 ? networkData.isGrid() : networkData.isGrid2());
                }
                case 3:
                    return col == 0 ? getLabel("NetworkBits.WebControl") : stateToString(networkData.isWebControl());
                case 4:
                    return col == 0 ? getLabel("NetworkBits.Maintenance") : stateToString(isInterface1 ? networkData.isMaintenance() : networkData.isMaintenance2());
                default:
                    return " ";
            }
        }
    }

}
