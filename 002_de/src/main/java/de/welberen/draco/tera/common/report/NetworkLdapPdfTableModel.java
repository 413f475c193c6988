/*
 * Lays out the LDAP settings as a label/value table for a PDF report, in one of two layouts chosen
 * by the configuration version. From V0402 on there are ten rows: four server addresses, each
 * shown as address and port in one cell, plus bind DN and search base. Older versions get seven
 * rows with a single address, a separate port row and a bind-DN-enabled flag. getRowCount and
 * getValueAt each read the version, so the two layouts stay in step only while each count matches
 * the cases of its switch. The bind password is printed only in masked form.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.LdapData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;

import org.openide.util.NbBundle;

public class NetworkLdapPdfTableModel extends AbstractSystemTableModel {

    private final NetworkData networkData;
    private final LdapData ldapData;

    public NetworkLdapPdfTableModel(TeraConfigDataModel model) {
        // Both objects are taken once at construction from the system config, with network data
        // from the first preset; when ldapData is null, getValueAt blanks every cell.
        networkData = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
        ldapData = model.getConfigData().getSystemConfigData().getLdapData();
    }

    @Override
    public int getRowCount() {
        int currentVersion = networkData.getConfigDataManager().getConfigMetaData().getVersion();
        // 10 rows for the V0402 layout (cases 0 to 9) and 7 for the older one (cases 0 to 6); a
        // row added to either switch needs its count raised here.
        return Version.greaterOrEquals(currentVersion, Version.V0402) ? 10 : 7;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Without LDAP data every cell, labels included, is a single space, while the row count
        // still reports 7 or 10.
        if (ldapData == null) {
            return " ";
        }

        // The version is read again on each cell request rather than cached, so it always agrees
        // with the value getRowCount reads.
        if (Version.greaterOrEquals(
                networkData.getConfigDataManager().getConfigMetaData().getVersion(),
                Version.V0402)) {
            switch (row) {
                case 0:
                    return col == 0 ? getLabel("NetworkBits.Ldap") : stateToString(networkData.isLdap());
                case 1:
                    return col == 0 ? getLdapLabel("LdapBits.UseTLS") : stateToString(ldapData.isUseTlsEnabled());
                case 2:
                    return col == 0 ? getLdapLabel("Address1")
                            : String.format("%s:%d", ip4toString(ldapData.getAddress1()), ldapData.getPort1());
                case 3:
                    return col == 0 ? getLdapLabel("Address2")
                            : String.format("%s:%d", ip4toString(ldapData.getAddress2()), ldapData.getPort2());
                case 4:
                    return col == 0 ? getLdapLabel("Address3")
                            : String.format("%s:%d", ip4toString(ldapData.getAddress3()), ldapData.getPort3());
                case 5:
                    return col == 0 ? getLdapLabel("Address4")
                            : String.format("%s:%d", ip4toString(ldapData.getAddress4()), ldapData.getPort4());
                case 6:
                    return col == 0 ? getLdapLabel("BindDN") : ldapData.getBindDN();
                case 7:
                    return col == 0 ? getLdapLabel("SearchBase") : ldapData.getSearchBase();
                case 8:
                    return col == 0 ? getLdapLabel("BaseDN") : ldapData.getBaseDN();
                case 9:
                    return col == 0 ? getLdapLabel("BindPwd") : maskPassword(ldapData.getBindPwd());
                default:
                    return " ";
            }
        }
        else {
            switch (row) {
                case 0:
                    return col == 0 ? getLabel("NetworkBits.Ldap") : stateToString(networkData.isLdap());
                case 1:
                    return col == 0 ? getLdapLabel("LdapBits.UseTLS") : stateToString(ldapData.isUseTlsEnabled());
                case 2:
                    return col == 0 ? getLdapLabel("Address1") : ip4toString(ldapData.getAddress1());
                case 3:
                    // The older layout returns the port as its raw value in a row of its own,
                    // instead of joining it to the address.
                    return col == 0 ? getLdapLabel("Port") : ldapData.getPort1();
                case 4:
                    return col == 0 ? getLdapLabel("BindDNEnabled") : stateToString(ldapData.isBindDnEnabled());
                case 5:
                    return col == 0 ? getLdapLabel("BaseDN") : ldapData.getBaseDN();
                case 6:
                    return col == 0 ? getLdapLabel("BindPwd") : maskPassword(ldapData.getBindPwd());
                default:
                    return " ";
            }
        }
    }

    private static String maskPassword(String password) {
        // Null and empty both give an empty cell; any other password, whatever its length, shows
        // as exactly eight asterisks, so its length is not disclosed.
        return password == null || password.isEmpty() ? "" : "********";
    }

    private String getLdapLabel(String name) {
        // Keys get the "SystemConfigData.LdapData." prefix, for example "BaseDN" becomes
        // "SystemConfigData.LdapData.BaseDN", looked up in the bundle found through
        // SyslogData.class.
        return NbBundle.getMessage(SyslogData.class, "SystemConfigData.LdapData." + name);
    }

    @Override
    protected String getLabel(String name) {
        return NbBundle.getMessage(
                NetworkData.class, "SystemConfigData.NetworkData." + name);
    }
}
