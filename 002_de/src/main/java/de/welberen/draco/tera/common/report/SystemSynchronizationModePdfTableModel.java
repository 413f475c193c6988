/*
 * Supplies a five-row label/value table of synchronization settings: the LAN echo, synchronize and
 * echo-only states, then the master and redundant master addresses formatted by ip4toString.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.datacontainer.SystemData;

import org.openide.util.NbBundle;

public class SystemSynchronizationModePdfTableModel extends AbstractSystemTableModel {

    private final SystemData systemData;

    public SystemSynchronizationModePdfTableModel(final SystemData systemData) {
        this.systemData = systemData;
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (row) {
            case 0:
                // Shares the "ForceBits.LanEcho" key and key prefix with the general system table,
                // so both tables show the same label for this flag.
                return col == 0 ? getLabel("ForceBits.LanEcho") : stateToString(systemData.isLanEcho());
            case 1:
                return col == 0 ? getLabel("ForceBits.Synchronize") : stateToString(systemData.isSynchronize());
            case 2:
                return col == 0 ? getLabel("ForceBits.EchoOnly") : stateToString(systemData.isEchoOnly());
            case 3:
                return col == 0 ? getLabel("MasterIP") : ip4toString(systemData.getMasterIP());
            case 4:
                return col == 0 ? getLabel("RedundantMasterIP") : ip4toString(systemData.getRedundantMasterIP());
            default:
                // Rows past 4 yield a single space.
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(SystemData.class, "SystemConfigData.SystemData." + name);
    }

}
