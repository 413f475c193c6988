/*
 * Renders one SNMP trap receiver as a fixed 19-row label/value table for a PDF report: the trap
 * enable flag, the receiver's address and port, then one row per event category whose trap can be
 * switched on separately. The constructor index selects the first (1) or second (2) trap data set.
 * Any other index leaves the model without data; every cell then reads as a single space while the
 * row count stays 19. All labels share the "SystemConfigData.SnmpData." key prefix and the bundle
 * found through NetworkData.class.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;

import org.openide.util.NbBundle;

public class NetworkSnmpTrapPdfTableModel extends AbstractSystemTableModel {

    private final SnmpData snmpData;

    /**
     * index is 1-based: only 1 and 2 bind a data set, and values such as 0 or 3 leave snmpData
     * null rather than throwing.
     */
    public NetworkSnmpTrapPdfTableModel(TeraConfigDataModel model, int index) {
        switch (index) {
            case 1:
                this.snmpData = model.getConfigData().getSystemConfigData().getSnmpData();
                break;
            case 2:
                this.snmpData = model.getConfigData().getSystemConfigData().getSnmpData2();
                break;
            default:
                this.snmpData = null;
                break;
        }
    }

    @Override
    public int getRowCount() {
        // Fixed at 19 to match cases 0 to 18; it does not drop to zero when snmpData is null, so a
        // table of blank rows is still produced.
        return 19;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Covers the unmatched constructor index; labels are blanked too, not just values.
        if (snmpData == null) {
            return " ";
        }

        switch (row) {
            case 0:
                return col == 0 ? getLabel("SnmpBits.Trap") : stateToString(snmpData.isTrapEnabled());
            case 1:
                // Address and port come from the selected trap data set, so the two receivers can
                // point to different targets.
                return col == 0 ? getLabel("Address") : ip4toString(snmpData.getAddress());
            case 2:
                // The port is returned as its raw value rather than formatted text, unlike the
                // address, which goes through ip4toString.
                return col == 0 ? getLabel("Port") : snmpData.getPort();
            case 3:
                // From here on each row pairs an event category with its enable flag; the row
                // order of the printed table follows these case numbers.
                return col == 0 ? getLabel("SnmpBits.Status")
                        : stateToString(snmpData.isStatusEnabled());
            case 4:
                return col == 0 ? getLabel("SnmpBits.Temperature")
                        : stateToString(snmpData.isTemperatureEnabled());
            case 5:
                return col == 0 ? getLabel("SnmpBits.InsertBoard")
                        : stateToString(snmpData.isInsertBoardEnabled());
            case 6:
                return col == 0 ? getLabel("SnmpBits.RemoveBoard")
                        : stateToString(snmpData.isRemoveBoardEnabled());
            case 7:
                return col == 0 ? getLabel("SnmpBits.InvalidBoard")
                        : stateToString(snmpData.isInvalidBoardEnabled());
            case 8:
                return col == 0 ? getLabel("SnmpBits.InsertExtender")
                        : stateToString(snmpData.isInsertExtenderEnabled());
            case 9:
                return col == 0 ? getLabel("SnmpBits.RemoveExtender")
                        : stateToString(snmpData.isRemoveExtenderEnabled());
            case 10:
                return col == 0 ? getLabel("SnmpBits.ExtenderStatus")
                        : stateToString(snmpData.isExtenderStatusEnabled());
            case 11:
                return col == 0 ? getLabel("SnmpBits.SwitchCommand")
                        : stateToString(snmpData.isSwitchCommandEnabled());
            case 12:
                return col == 0 ? getLabel("SnmpBits.LinkStatus")
                        : stateToString(snmpData.isLinkStatusEnabled());
            case 13:
                // Fan trays and power supplies are numbered slots, each with its own flag; rows 13
                // to 18 list them in slot order, two fans then four supplies.
                return col == 0 ? getLabel("SnmpBits.FanTray1") : stateToString(snmpData.isFanTray1Enabled());
            case 14:
                return col == 0 ? getLabel("SnmpBits.FanTray2") : stateToString(snmpData.isFanTray2Enabled());
            case 15:
                return col == 0 ? getLabel("SnmpBits.PowerSupply1")
                        : stateToString(snmpData.isPowerSupply1Enabled());
            case 16:
                return col == 0 ? getLabel("SnmpBits.PowerSupply2")
                        : stateToString(snmpData.isPowerSupply2Enabled());
            case 17:
                return col == 0 ? getLabel("SnmpBits.PowerSupply3")
                        : stateToString(snmpData.isPowerSupply3Enabled());
            case 18:
                return col == 0 ? getLabel("SnmpBits.PowerSupply4")
                        : stateToString(snmpData.isPowerSupply4Enabled());
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        // For example "Port" is looked up as "SystemConfigData.SnmpData.Port"; a key missing from
        // the bundle makes NbBundle.getMessage throw MissingResourceException.
        return NbBundle.getMessage(
                NetworkData.class, "SystemConfigData.SnmpData." + name);
    }

}
