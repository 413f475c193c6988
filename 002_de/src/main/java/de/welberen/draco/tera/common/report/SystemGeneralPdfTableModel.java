/*
 * Supplies the label/value rows of the general system table, with one of two layouts chosen by the
 * configuration metadata. When isSnmpVersion is true, the table shows device, name and info, plus
 * a remote-monitor row only when remote SNMP is supported and enabled. Otherwise it shows those
 * three fields followed by nine force-bit states. getRowCount and getValueAt each look up the
 * metadata again, so both follow the same branch as long as it stays unchanged.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;

import org.openide.util.NbBundle;

public class SystemGeneralPdfTableModel extends AbstractSystemTableModel {

    private final SystemData systemData;

    public SystemGeneralPdfTableModel(final SystemData systemData) {
        this.systemData = systemData;
    }

    @Override
    public int getRowCount() {
        // For example, an SNMP device that supports remote monitoring but has it switched off gets
        // 3 rows, so row 3 of getValueAtSnmp is never requested.
        final ConfigMetaData cmd = systemData.getConfigDataManager().getConfigMetaData();
        if (cmd.isSnmpVersion()) {
            if (cmd.isSnmpRemoteSupported() && systemData.isRemMonitor()) {
                return 4;
            }
            return 3;
        }
        // The matrix layout covers rows 0 to 11 of getValueAtMatrix.
        return 12;
    }

    @Override
    public Object getValueAt(int row, int col) {
        final ConfigMetaData cmd = systemData.getConfigDataManager().getConfigMetaData();
        if (cmd.isSnmpVersion()) {
            return getValueAtSnmp(row, col);
        } else {
            return getValueAtMatrix(row, col);
        }
    }

    /**
     * Column 0 is the label. Any other column gets the raw text for rows 0 to 2 and the
     * stateToString form of a flag for rows 3 to 11; rows out of range yield a single space.
     */
    private Object getValueAtMatrix(int row, int col) {
        switch (row) {
            case 0:
                return col == 0 ? getLabel("Device") : systemData.getDevice();
            case 1:
                return col == 0 ? getLabel("Name") : systemData.getName();
            case 2:
                return col == 0 ? getLabel("Info") : systemData.getInfo();
            case 3:
                return col == 0 ? getLabel("ForceBits.Slave") : stateToString(systemData.isSlave());
            case 4:
                return col == 0 ? getLabel("ForceBits.Default") : stateToString(systemData.isDefault());
            case 5:
                return col == 0 ? getLabel("ForceBits.AutoSave") : stateToString(systemData.isAutoSave());
            case 6:
                return col == 0 ? getLabel("ForceBits.Redundancy") : stateToString(systemData.isRedundancy());
            case 7:
                return col == 0 ? getLabel("ForceBits.Primary") : stateToString(systemData.isPrimary());
            case 8:
                return col == 0 ? getLabel("ForceBits.Invalid") : stateToString(systemData.isInvalidIoBoard());
            case 9:
                return col == 0 ? getLabel("ForceBits.ComEcho") : stateToString(systemData.isComEcho());
            case 10:
                return col == 0 ? getLabel("ForceBits.LanEcho") : stateToString(systemData.isLanEcho());
            case 11:
                return col == 0 ? getLabel("ForceBits.OldEcho") : stateToString(systemData.isOldEcho());
            default:
                return " ";
        }
    }
    
    private Object getValueAtSnmp(int row, int col) {
        switch (row) {
            case 0:
                return col == 0 ? getLabel("Device") : systemData.getDevice();
            case 1:
                return col == 0 ? getLabel("Name") : systemData.getName();
            case 2:
                return col == 0 ? getLabel("Info") : systemData.getInfo();
            case 3:
                return col == 0 ? getLabel("ForceBits.RemMonitor") : stateToString(systemData.isRemMonitor());
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Keys are "SystemConfigData.SystemData." plus the suffix, so "Device" looks up
        // "SystemConfigData.SystemData.Device" in the SystemData bundle.
        return NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData." + name);
    }

}
