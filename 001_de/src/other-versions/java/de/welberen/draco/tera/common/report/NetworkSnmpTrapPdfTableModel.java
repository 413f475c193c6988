/*
 * Builds a seventeen-row label/value table describing one of two SNMP trap configurations for a
 * PDF report. The constructor selects the first or second SNMP data set from the system
 * configuration according to the snmp argument. getValueAt then reads that set row by row: column
 * 0 gives a localized label, and any other column gives a trap flag state, the IPv4 address string
 * or the port. Labels come from two lookups, getLabel for network keys and getSnmpLabel for SNMP
 * keys, and each adds its own key prefix.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;

import org.openide.util.NbBundle;

public class NetworkSnmpTrapPdfTableModel extends AbstractSystemTableModel {
    private SnmpData snmpData;

    /**
     * The snmp argument selects the data set: 1 picks getSnmpData and 2 picks getSnmpData2. Any
     * other value leaves snmpData null, which makes every cell a single space while the row count
     * stays 17.
     */
    public NetworkSnmpTrapPdfTableModel(TeraConfigDataModel model, int snmp) {
        if (snmp == 1) {
            snmpData = model.getConfigData().getSystemConfigData().getSnmpData();
        } else if (snmp == 2) {
            snmpData = model.getConfigData().getSystemConfigData().getSnmpData2();
        } else {
            snmpData = null;
        }
    }

    @Override
    public int getRowCount() {
        // Equals the cases 0 to 16 below; rows past that hit the default.
        return 17;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Handles the null set left by the constructor; without this check each case would
        // dereference null.
        if (snmpData == null) {
            return " ";
        }
        switch (rowIndex) {
            case 0:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.Trap") : stateToString(snmpData.isTrapEnabled());
            case 1:
                // Address is the only row labelled from the network bundle, and its value is
                // converted through ip4toString.
                return columnIndex == 0 ? getLabel("Address") : ip4toString(snmpData.getAddress());
            case 2:
                // The port is returned as the getter's value rather than as a string.
                return columnIndex == 0 ? getSnmpLabel("Port") : snmpData.getPort();
            case 3:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.Status") : stateToString(snmpData.isStatusEnabled());
            case 4:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.Temperature") : stateToString(snmpData.isTemperatureEnabled());
            case 5:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.InsertBoard") : stateToString(snmpData.isInsertBoardEnabled());
            case 6:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.RemoveBoard") : stateToString(snmpData.isRemoveBoardEnabled());
            case 7:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.InvalidBoard") : stateToString(snmpData.isInvalidBoardEnabled());
            case 8:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.InsertExtender") : stateToString(snmpData.isInsertExtenderEnabled());
            case 9:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.RemoveExtener") : stateToString(snmpData.isRemoveExtenderEnabled());
            case 10:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.SwitchCommand") : stateToString(snmpData.isSwitchCommandEnabled());
            case 11:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.FanTray1") : stateToString(snmpData.isFanTray1Enabled());
            case 12:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.FanTray2") : stateToString(snmpData.isFanTray2Enabled());
            case 13:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.PowerSupply1") : stateToString(snmpData.isPowerSupply1Enabled());
            case 14:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.PowerSupply2") : stateToString(snmpData.isPowerSupply2Enabled());
            case 15:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.PowerSupply3") : stateToString(snmpData.isPowerSupply3Enabled());
            case 16:
                return columnIndex == 0 ? getSnmpLabel("SnmpBits.PowerSupply4") : stateToString(snmpData.isPowerSupply4Enabled());
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Prepends the network data prefix, so "Address" resolves as
        // SystemConfigData.NetworkData.Address from the bundle bound to NetworkData.
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

    private String getSnmpLabel(String name) {
        // Prefixes keys with SystemConfigData.SnmpData. and resolves them through the bundle bound
        // to SyslogData, the class passed here.
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.SnmpData." + name);
    }

}
