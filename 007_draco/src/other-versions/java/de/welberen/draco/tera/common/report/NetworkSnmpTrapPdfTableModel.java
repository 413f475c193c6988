/*
 * Displays one SNMP trap target as a 16-row label/value PDF table. The rows show whether traps are
 * on, the target address and port, then one flag per event kind: status, temperature, board and
 * extender changes, switch commands, fan trays and power supplies. The constructor's index chooses
 * between the first and second SNMP data sets. getValueAt maps each row to one field and formats
 * flags and addresses with the AbstractSystemTableModel helpers.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;

import org.openide.util.NbBundle;

public class NetworkSnmpTrapPdfTableModel extends AbstractSystemTableModel {

    private SnmpData snmpData;

    public NetworkSnmpTrapPdfTableModel(TeraConfigDataModel model, int index) {
        // Index 1 selects the first SNMP data and 2 the second; any other value leaves the model
        // with no data.
        if (index == 1) {
            snmpData = model.getConfigData().getSystemConfigData().getSnmpData();
        } else if (index == 2) {
            snmpData = model.getConfigData().getSystemConfigData().getSnmpData2();
        } else {
            snmpData = null;
        }
    }

    @Override
    public int getRowCount() {
        // The count stays 16 even with no data, so such a table prints 16 rows of blank cells.
        return 16;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // With no SNMP data selected, every cell is a single space.
        if (snmpData == null) {
            return " ";
        }
        switch (row) {
            case 0:
                return (col == 0) ? getSnmpLabel("SnmpBits.Trap") : stateToString(snmpData.isTrapEnabled());
            case 1:
                // The address label comes from the network-data keys, unlike the other rows.
                return (col == 0) ? getLabel("Address") : ip4toString(snmpData.getAddress());
            case 2:
                return (col == 0) ? getSnmpLabel("Port") : snmpData.getPort();
            case 3:
                return (col == 0) ? getSnmpLabel("SnmpBits.Status") : stateToString(snmpData.isStatusEnabled());
            case 4:
                return (col == 0) ? getSnmpLabel("SnmpBits.Temperature") : stateToString(snmpData.isTemperatureEnabled());
            case 5:
                return (col == 0) ? getSnmpLabel("SnmpBits.InsertBoard") : stateToString(snmpData.isInsertBoardEnabled());
            case 6:
                return (col == 0) ? getSnmpLabel("SnmpBits.RemoveBoard") : stateToString(snmpData.isRemoveBoardEnabled());
            case 7:
                return (col == 0) ? getSnmpLabel("SnmpBits.InvalidBoard") : stateToString(snmpData.isInvalidBoardEnabled());
            case 8:
                return (col == 0) ? getSnmpLabel("SnmpBits.InsertExtender") : stateToString(snmpData.isInsertExtenderEnabled());
            case 9:
                return (col == 0) ? getSnmpLabel("SnmpBits.RemoveExtener") : stateToString(snmpData.isRemoveExtenderEnabled());
            case 10:
                return (col == 0) ? getSnmpLabel("SnmpBits.SwitchCommand") : stateToString(snmpData.isSwitchCommandEnabled());
            case 11:
                return (col == 0) ? getSnmpLabel("SnmpBits.FanTray1") : stateToString(snmpData.isFanTray1Enabled());
            case 12:
                return (col == 0) ? getSnmpLabel("SnmpBits.FanTray2") : stateToString(snmpData.isFanTray2Enabled());
            case 13:
                return (col == 0) ? getSnmpLabel("SnmpBits.PowerSupply1") : stateToString(snmpData.isPowerSupply1Enabled());
            case 14:
                return (col == 0) ? getSnmpLabel("SnmpBits.PowerSupply2") : stateToString(snmpData.isPowerSupply2Enabled());
            case 15:
                return (col == 0) ? getSnmpLabel("SnmpBits.PowerSupply3") : stateToString(snmpData.isPowerSupply3Enabled());

        }
        // Rows beyond 15 yield a single space.
        return " ";
    }

    private String getSnmpLabel(String name) {
        // Looks up the prefixed SystemConfigData.SnmpData key in the bundle of SyslogData's
        // package.
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.SnmpData." + name);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
