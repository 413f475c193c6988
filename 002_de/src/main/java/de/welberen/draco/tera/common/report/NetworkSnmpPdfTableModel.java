/*
 * Shows SNMP settings as a label/value table of up to three logical rows: the SNMP flag, the
 * SNMPv3 flag and a read-only community entry. Flags in the configuration metadata decide the
 * layout; getRowCount fixes how many rows are shown, and getValueAt maps each displayed row onto a
 * logical row. With the Linux or PIC SNMP variant, the third row shows the name of the first user
 * holding the SNMP right instead of the stored community string.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import org.openide.util.NbBundle;

public class NetworkSnmpPdfTableModel extends AbstractSystemTableModel {

    private final TeraConfigDataModel model;
    private final NetworkData networkData;

    public NetworkSnmpPdfTableModel(TeraConfigDataModel model) {
        this.model = model;
        this.networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
    }

    @Override
    public int getRowCount() {
        // Three cases: SNMP version flag set and neither Linux nor PIC gives 1 row, the SNMP flag
        // only; flag set with Linux or PIC gives 3; flag not set gives 2.
        if (model.getConfigMetaData().isSnmpVersion()) {
            if (!model.getConfigMetaData().isSnmpLinuxVersion() && !model.getConfigMetaData().isSnmpPicVersion()) {
                return 1;
            } else {
                return 3;
            }
        } else {
            return 2;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        int newRow = row;

        // without SNMP on Linux/PIC the SNMPv3 row is skipped
        if (!model.getConfigMetaData().isSnmpLinuxVersion() && !model.getConfigMetaData().isSnmpPicVersion()) {
            // Example: with neither Linux nor PIC, displayed row 1 becomes logical row 2, so the
            // community row directly follows the SNMP flag and the SNMPv3 case is not reached from
            // row 1.
            if (row != 0) {
                newRow++;
            }
        }

        switch (newRow) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Snmp") : stateToString(networkData.isSNMP());
            case 1:
                return col == 0 ? getLabel("NetworkBits.Snmpv3") : stateToString(networkData.isSnmpV3());
            case 2:
                String readOnlyCommunityName;
                boolean isSnmpLinux = model.getConfigMetaData().isSnmpLinuxVersion();
                boolean isSnmpPic = model.getConfigMetaData().isSnmpPicVersion();

                if (isSnmpLinux || isSnmpPic) {
                    String snmpv3UserName = "";
                    // Users are scanned in the order getUserDatas returns them, and the first with
                    // the SNMP right wins; if none has it, the value cell is an empty string.
                    for (UserData userData : model.getConfigData().getUserDatas()) {
                        if (userData.hasRightSNMP()) {
                            snmpv3UserName = userData.getName();
                            break;
                        }
                    }

                    readOnlyCommunityName = snmpv3UserName;
                } else {
                    readOnlyCommunityName = model.getConfigData().getSystemConfigData().getReadOnlyCommunity();
                }

                return col == 0 ? getLabel2("ReadOnlyCommunity") : readOnlyCommunityName;
            default:
                return " ";
        }
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(
                NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

    protected String getLabel2(String name) {
        // The community row's label uses the "SystemData." prefix in the bundle found through
        // SystemData.class, unlike getLabel's network-bits prefix.
        return NbBundle.getMessage(
                SystemData.class, "SystemData." + name);
    }

}
