/*
 * Summarizes general network and logging settings as six label/value rows. The first row is the
 * dual-interface flag of the first current NetworkData; the next five are the internal log levels.
 * Only the first log row has a column-0 caption, so the five levels appear under one heading. Each
 * log value cell pairs the level name with its state. Captions come from two bundles: getLabel for
 * network keys and getLogLabel for system log keys.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;

import org.openide.util.NbBundle;

public class NetworkGeneralPdfTableModel extends AbstractSystemTableModel {

    private final SystemConfigData systemConfigData;
    private final NetworkData networkData1;
        
    public NetworkGeneralPdfTableModel(final SystemConfigData systemConfigData) {
        this.systemConfigData = systemConfigData;
        // The first current NetworkData is fetched once here, and only its dual-interface flag is
        // used.
        this.networkData1 = systemConfigData.getNetworkDataCurrent1();
    }

    @Override
    public int getRowCount() {
        return 6;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        switch(row) {
            case 0: return((col== 0) ? getLabel("NetworkBits.Dual") : stateToString(networkData1.isDualInterface()));
            // Row 1 carries the log-level caption in column 0 and the Debug level in column 1.
            // Rows 2 to 5 leave column 0 as a space.
            case 1: return((col== 0) ? getLogLabel("InternalLogLevel") : createLog("InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug()));
            case 2: return((col== 0) ? " " : createLog("InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo()));
            case 3: return((col== 0) ? " " : createLog("InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice()));
            case 4: return((col== 0) ? " " : createLog("InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning()));
            case 5: return((col== 0) ? " " : createLog("InternalLogLevel.Error", systemConfigData.isInternalLogLevelError()));
            default: return(" ");
        }
    }
    
    private String createLog(final String name, final boolean state) {
        // Produces the level label, a colon, two spaces and the enabled/disabled text.
        return(String.format("%s:  %s", getLogLabel(name), stateToString(state)));
    }
    
    private String getLogLabel(final String name) {
        // Log keys get the prefix "SystemData." and come from the SystemConfigData bundle, for
        // example "SystemData.InternalLogLevel.Debug".
        return NbBundle.getMessage(SystemConfigData.class, "SystemData." + name);
    }

    @Override
    protected String getLabel(final String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

}
