/*
 * Builds a five-row label/value table for LDAP settings. The enable flag is read from preset
 * network data set 1, while TLS, address, port and base DN come from the LDAP data. Both are
 * captured once in the constructor. When no LDAP data exists, every cell is a single space.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.LdapData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;

import org.openide.util.NbBundle;

public class NetworkLdapPdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;
    private final LdapData ldapData;

    public NetworkLdapPdfTableModel(TeraConfigDataModel model) {
        // Reads the preset set 1, not the current set used by the general network table.
        networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
        ldapData = model.getConfigData().getSystemConfigData().getLdapData();
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A null LDAP object blanks the whole table, including the LDAP enable row that only needs
        // network data.
        if(ldapData == null) {
            return " "; // NOI18N
        }
        switch(row) {
            case 0:
                return col == 0 ? getLabel("NetworkBits.Ldap") : stateToString(networkData.isLdap()); // NOI18N
            case 1:
                return col == 0 ? getLdapLabel("LdapBits.UseTLS") : stateToString(ldapData.isUseTlsEnabled()); // NOI18N
            case 2:
                return col == 0 ? getLdapLabel("Address") : ip4toString(ldapData.getAddress()); // NOI18N
            case 3:
                // The port is returned as the LDAP data supplies it, with no text formatting.
                return col == 0 ? getLdapLabel("Port") : ldapData.getPort(); // NOI18N
            case 4:
                return col == 0 ? getLdapLabel("BaseDN") : ldapData.getBaseDN(); // NOI18N
            default:
                return " ";
        }
    }

    private String getLdapLabel(String name) {
        // LDAP labels are resolved through the SyslogData class's bundle under the
        // SystemConfigData.LdapData prefix.
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.LdapData." + name);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }

}
