/*
 * Serves general system settings as a fixed 16-row label/value table for PDF reports. getValueAt
 * switches on the row index to pick one SystemData field, and the column index decides whether the
 * row's localized label from getLabel or its value is returned. Flag values are formatted by
 * stateToString and the master address by ip4toString, both inherited from
 * AbstractSystemTableModel.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.SystemData;

import org.openide.util.NbBundle;

/**
 * Two-column table of general system data. Column 0 holds the label, and any other column holds
 * the value.
 */
public class SystemGeneralPdfTableModel extends AbstractSystemTableModel {
    /**
     * Field values are read from this object on every getValueAt call rather than copied here, so
     * later changes to the SystemData show up in the table.
     */
    private final SystemData systemData;

    /**
     * A null systemData is not rejected here. Label cells still work, and only reading a value
     * column would throw.
     */
    public SystemGeneralPdfTableModel(SystemData systemData) {
        this.systemData = systemData;
    }

    @Override
    public int getRowCount() {
        // Must match the cases 0 to 15 in getValueAt. Adding a row means raising this count and
        // adding a case, or the new row is never requested.
        return 16;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (rowIndex) {
            case 0:
                // Text fields are returned as stored. Flags go through stateToString.
                return columnIndex == 0 ? getLabel("Device") : systemData.getDevice();
            case 1:
                return columnIndex == 0 ? getLabel("Name") : systemData.getName();
            case 2:
                return columnIndex == 0 ? getLabel("Info") : systemData.getInfo();
            case 3:
                return columnIndex == 0 ? getLabel("ForceBits.Slave") : stateToString(systemData.isSlave());
            case 4:
                return columnIndex == 0 ? getLabel("ForceBits.Default") : stateToString(systemData.isDefault());
            case 5:
                return columnIndex == 0 ? getLabel("ForceBits.AutoSave") : stateToString(systemData.isAutoSave());
            case 6:
                return columnIndex == 0 ? getLabel("ForceBits.ComEcho") : stateToString(systemData.isComEcho());
            case 7:
                return columnIndex == 0 ? getLabel("ForceBits.LanEcho") : stateToString(systemData.isLanEcho());
            case 8:
                return columnIndex == 0 ? getLabel("ForceBits.Redundancy") : stateToString(systemData.isRedundancy());
            case 9:
                return columnIndex == 0 ? getLabel("ForceBits.Synchronize") : stateToString(systemData.isSynchronize());
            case 10:
                return columnIndex == 0 ? getLabel("ForceBits.EchoOnly") : stateToString(systemData.isEchoOnly());
            case 11:
                // The master address is shown as dotted IPv4 text through ip4toString.
                return columnIndex == 0 ? getLabel("MasterIP") : ip4toString(systemData.getMasterIP());
            case 12:
                return columnIndex == 0 ? getLabel("ForceBits.Invalid") : stateToString(systemData.isInvalidIoBoard());
            case 13:
                return columnIndex == 0 ? getLabel("ForceBits.OldEcho") : stateToString(systemData.isOldEcho());
            case 14:
                return columnIndex == 0 ? getLabel("ForceBits.RemoveSlave") : stateToString(systemData.isRemoveSlave());
            case 15:
                return columnIndex == 0 ? getLabel("ForceBits.OnlineConfig") : stateToString(systemData.isOnlineConfig());
            // Any row outside 0 to 15 returns a single space in both columns, not an empty string.
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Every key gets the "SystemConfigData.SystemData." prefix, so callers pass only the
        // suffix.
        return NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData." + name);
    }
}
