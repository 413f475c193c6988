/*
 * Builds a two-column report table from one SystemData: column 0 holds a label looked up in the
 * SystemData message bundle, and any other column holds the matching value. getValueAt chooses the
 * field by row through a fixed switch. It turns force bits into text with stateToString and the
 * master address with ip4toString, both reached through AbstractSystemTableModel.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.SystemData;

import org.openide.util.NbBundle;

/**
 * Report table of general system settings: device, name, info, force bits and master IP.
 */
public class SystemGeneralPdfTableModel extends AbstractSystemTableModel {

    /**
     * Read on every getValueAt call, so each cell shows the value at the time it is read.
     */
    private SystemData systemData;

    /**
     * The given SystemData is stored as is. A null one causes a NullPointerException only when a
     * value cell is read, never for label cells.
     */
    public SystemGeneralPdfTableModel(SystemData systemData) {
        this.systemData = systemData;
    }

    @Override
    public int getRowCount() {
        // The table prints rows 0 through 13 of getValueAt in order.
        return 14;
    }

    @Override
    public Object getValueAt(final int row, final int col) {

        // Only column 0 is treated specially, so every other column index gets the value. A row
        // outside 0..13 gives a single space rather than an exception.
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
                return col == 0 ? getLabel("ForceBits.ComEcho") : stateToString(systemData.isComEcho());
            case 7:
                return col == 0 ? getLabel("ForceBits.LanEcho") : stateToString(systemData.isLanEcho());
            case 8:
                return col == 0 ? getLabel("ForceBits.Redundancy") : stateToString(systemData.isRedundancy());
            case 9:
                return col == 0 ? getLabel("ForceBits.Synchronize") : stateToString(systemData.isSynchronize());
            case 10:
                return col == 0 ? getLabel("ForceBits.EchoOnly") : stateToString(systemData.isEchoOnly());
            case 11:
                // The master address is formatted as dotted IPv4 text by ip4toString.
                return col == 0 ? getLabel("MasterIP") : ip4toString(systemData.getMasterIP());
            case 12:
                return col == 0 ? getLabel("ForceBits.Invalid") : stateToString(systemData.isInvalidIoBoard());
            case 13:
                return col == 0 ? getLabel("ForceBits.OldEcho") : stateToString(systemData.isOldEcho());
            default:
                return " ";
        }

    }

    @Override
    protected String getLabel(String name) {
        // Keys follow the form SystemConfigData.SystemData.<name> in the SystemData bundle.
        return NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData." + name);
    }
}
