/*
 * Renders one SNMP trap receiver's settings as an 18-row label/value table for the PDF report. The
 * constructor picks the receiver's SnmpData from the system config by index. getValueAt maps each
 * row to a label key prefixed SystemConfigData.SnmpData. and to the matching value. The rows are
 * the trap switch, the target address and port, then one enabled state per event type: status,
 * temperature, board and extender changes, switch commands, link status, fan trays and power
 * supplies.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;

import org.openide.util.NbBundle;

public class NetworkSnmpTrapPdfTableModel extends AbstractSystemTableModel {

    /**
     * Null when the constructor gets an index other than 1 or 2; getValueAt then treats the whole
     * table as blank.
     */
    private final SnmpData snmpData;

    public NetworkSnmpTrapPdfTableModel(TeraConfigDataModel model, int index) {
        // Index 1 selects the first SnmpData and 2 the second; for example, 0 or 3 falls through
        // to default and leaves snmpData null.
        switch (index) {
            case 1:
                snmpData = model.getConfigData().getSystemConfigData().getSnmpData();
                break;
            case 2:
                snmpData = model.getConfigData().getSystemConfigData().getSnmpData2();
                break;
            default:
                snmpData = null;
                break;
        }
    }

    @Override
    public int getRowCount() {
        // Stays 18 even when snmpData is null, so an unknown index still yields 18 rows of " "
        // cells rather than an empty table.
        return 18;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Checked before the switch so no getter is called on a missing receiver; every cell,
        // label column included, becomes a single space.
        if (snmpData == null) {
            return " ";
        }
        switch(row) {
            case 0 :
                return col == 0 ? getLabel("SnmpBits.Trap") : stateToString(snmpData.isTrapEnabled());
            case 1 :
                // The address is formatted by the inherited ip4toString, while the port on the
                // next row is returned as given by getPort.
                return col == 0 ? getLabel("Address") : ip4toString(snmpData.getAddress());
            case 2 :
                return col == 0 ? getLabel("Port") : snmpData.getPort();
            case 3 :
                return col == 0 ? getLabel("SnmpBits.Status") : stateToString(snmpData.isStatusEnabled());
            case 4 :
                return col == 0 ? getLabel("SnmpBits.Temperature") : stateToString(snmpData.isTemperatureEnabled());
            case 5 :
                return col == 0 ? getLabel("SnmpBits.InsertBoard") : stateToString(snmpData.isInsertBoardEnabled());
            case 6 :
                return col == 0 ? getLabel("SnmpBits.RemoveBoard") : stateToString(snmpData.isRemoveBoardEnabled());
            case 7 :
                return col == 0 ? getLabel("SnmpBits.InvalidBoard") : stateToString(snmpData.isInvalidBoardEnabled());
            case 8 :
                return col == 0 ? getLabel("SnmpBits.InsertExtender") : stateToString(snmpData.isInsertExtenderEnabled());
            case 9:
                return col == 0 ? getLabel("SnmpBits.RemoveExtener") : stateToString(snmpData.isRemoveExtenderEnabled());
            case 10 :
                return col == 0 ? getLabel("SnmpBits.SwitchCommand") : stateToString(snmpData.isSwitchCommandEnabled());
            case 11 :
                return col == 0 ? getLabel("SnmpBits.LinkStatus") : stateToString(snmpData.isLinkStatusEnabled());
            case 12 :
                return col == 0 ? getLabel("SnmpBits.FanTray1") : stateToString(snmpData.isFanTray1Enabled());
            case 13 :
                return col == 0 ? getLabel("SnmpBits.FanTray2") : stateToString(snmpData.isFanTray2Enabled());
            case 14 :
                return col == 0 ? getLabel("SnmpBits.PowerSupply1") : stateToString(snmpData.isPowerSupply1Enabled());
            case 15 :
                return col == 0 ? getLabel("SnmpBits.PowerSupply2") : stateToString(snmpData.isPowerSupply2Enabled());
            case 16 :
                return col == 0 ? getLabel("SnmpBits.PowerSupply3") : stateToString(snmpData.isPowerSupply3Enabled());
            case 17 :
                return col == 0 ? getLabel("SnmpBits.PowerSupply4") : stateToString(snmpData.isPowerSupply4Enabled());
            default :
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // Labels are looked up through NetworkData's bundle even though the values come from
        // SnmpData.
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.SnmpData." + name);
    }
}
