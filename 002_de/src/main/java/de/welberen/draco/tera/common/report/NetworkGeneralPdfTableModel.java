/*
 * Supplies a seven-row, two-column table of general network settings for a PDF report: the
 * dual-interface flag of the current first network data set, the multicast address, and one row
 * per internal log level. Column 0 holds a localized label and column 1 the value. The log-level
 * rows after the first leave column 0 as a single space, so the five levels read as one labelled
 * group. Labels come from resource bundles under two different key prefixes.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import org.openide.util.NbBundle;

public class NetworkGeneralPdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData1;
    private final SystemConfigData systemConfigData;

    public NetworkGeneralPdfTableModel(SystemConfigData systemConfigData) {
        this.systemConfigData = systemConfigData;
        // The current first network data set is fetched once here and kept, so the model never
        // sees a different object that the config might return later.
        this.networkData1 = systemConfigData.getNetworkDataCurrent1();
    }

    @Override
    public int getRowCount() {
        // Must match cases 0 to 6 in getValueAt; any other row index falls to the default and
        // yields a single space.
        return 7;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Dual")
                        : stateToString(networkData1.isDualInterface());
            case 1:
                return col == 0 ? getLogLabel("Multicast") : ip4toString(systemConfigData.getMulticast());
            case 2:
                return col == 0 ? getLogLabel("InternalLogLevel") : createLog("InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug());
            case 3:
                return col == 0 ? " " : createLog("InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo());
            case 4:
                return col == 0 ? " " : createLog("InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice());
            case 5:
                return col == 0 ? " " : createLog("InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning());
            case 6:
                return col == 0 ? " " : createLog("InternalLogLevel.Error", systemConfigData.isInternalLogLevelError());
            default:
                return " ";
        }
    }

    private String createLog(String name, boolean state) {
        // Joins the localized level name and the stateToString text with a colon and two spaces,
        // giving one cell such as the Debug entry followed by its state.
        return String.format("%s:  %s", getLogLabel(name), stateToString(state));
    }

    private String getLogLabel(String name) {
        // Keys get the "SystemData." prefix, so "Multicast" is looked up as "SystemData.Multicast"
        // in the bundle found through SystemConfigData.class.
        return NbBundle.getMessage(SystemConfigData.class, "SystemData." + name);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(
                NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
