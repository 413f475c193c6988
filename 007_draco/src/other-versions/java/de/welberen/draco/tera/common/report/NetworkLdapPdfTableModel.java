/*
 * Shows the LDAP settings as a four-row label/value PDF table. The first row tells whether LDAP is
 * enabled in the preset network data, and the others give the LDAP server address, port and base
 * DN. When no LdapData exists, every cell is a single space, including the enable row.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.LdapData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;

import org.openide.util.NbBundle;

public class NetworkLdapPdfTableModel extends AbstractSystemTableModel {

    private NetworkData networkData;
    private LdapData ldapData;

    public NetworkLdapPdfTableModel(TeraConfigDataModel model) {
        networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset();
        ldapData = model.getConfigData().getSystemConfigData().getLdapData();

    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (ldapData == null) {
            return " ";
        }
        switch (row) {
            case 0:
                // Only this row reads the network data; the other rows come from ldapData.
                return (col == 0) ? getLabel("NetworkBits.Ldap") : stateToString(networkData.isLdap());
            case 1:
                return (col == 0) ? getLdapLabel("Address") : ip4toString(ldapData.getAddress());
            case 2:
                return (col == 0) ? getLdapLabel("Port") : ldapData.getPort();
            case 3:
                return (col == 0) ? getLdapLabel("BaseDN") : ldapData.getBaseDN();
        }
        return " ";
    }

    private String getLdapLabel(String name) {
        // Resolves the prefixed SystemConfigData.LdapData key against the bundle of SyslogData's
        // package.
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.LdapData." + name);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
