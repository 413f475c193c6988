/*
 * Implements the ConnectionModel operations by forwarding each call to one private
 * TeraSwitchDataModel created with this instance. After a successful connect, and after a version
 * check that passes, the switch model's level is set to 10. checkConfigVersion adds the upload
 * rules: a configuration locked for upload, or one whose SNMP flag differs from the connected
 * device's version, is refused with a message dialog and false.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class TeraConnectionModel implements ConnectionModel{

    private final TeraSwitchDataModel model = new TeraSwitchDataModel();
    
    @Override
    public void setConnection(String hostname) throws ConfigException, BusyException {
        // The level is set only after setConnection returns; a failing connection throws first and
        // leaves the level unchanged.
        model.setConnection(hostname);
        model.setLevel(10);
    }

    @Override
    public void closeExternalConnection() {
        model.closeExternalConnection();
    }

    @Override
    public void closeConnection() {
        model.closeConnection();
    }

    @Override
    public void activateConfig(int id) throws ConfigException, BusyException {
        model.activateConfig(id);
    }

    @Override
    public void reloadConfigData() throws ConfigException, BusyException {
        model.reloadConfigData(false);
    }

    @Override
    public boolean isConnected() {
        return model.isConnected();
    }

    @Override
    public boolean isAdminUser(String userName) throws ConfigException, BusyException {
        return model.isAdminUser(userName);
    }
    
    @Override
    public boolean userExists(String userName) throws ConfigException, BusyException {
        return model.userExists(userName);
    }
    
    @Override
    public boolean login(String urlName) throws ConfigException {
        return model.login(urlName);
    }
    
    @Override
    public boolean checkConfigVersion(String url, final ConfigDataModel configDataModel) throws ConfigException, BusyException {
        // Models of any other type skip both checks and are accepted.
        if ((configDataModel instanceof TeraConfigDataModel)) {
            final TeraConfigDataModel sourceModel = (TeraConfigDataModel) configDataModel;
            // Boolean.getBoolean reads the system property developerAccess, so
            // -DdeveloperAccess=true lets a locked configuration pass this check.
            if (sourceModel.getConfigData().getConfigMetaData().isLockedForUpload() && !Boolean.getBoolean("developerAccess")) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.TeraConnectionModel_file_conflict_locked_message(),
                        Bundle.TeraConnectionModel_file_conflict_title(),
                        1);
                return false;
            }
            final boolean isSourceSnmp = sourceModel.getConfigData().getConfigMetaData().isSnmpVersion();
            final int destinationVersion = model.getConfigVersion();
            // bit 24 of the configuration version marks the SNMP variant
            final boolean isDestinationSnmp = Utilities.areBitsSet(destinationVersion,
                    16777216);
            // Example: an SNMP source against a destination version without bit 24 is refused with
            // the SNMP message; the reverse mismatch shows the CPU message.
            if (isSourceSnmp != isDestinationSnmp) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        isSourceSnmp ? Bundle.TeraConnectionModel_file_conflict_snmp_message() : Bundle.TeraConnectionModel_file_conflict_cpu_message(),
                        Bundle.TeraConnectionModel_file_conflict_title(),
                        1);
                return false;
            }
        }
        
        model.setLevel(10);
        return true;
    }

    @Override
    public int getConfigVersion() throws ConfigException, BusyException {
        return model.getConfigVersion();
    }

    public byte[] getCurrentAddress1() {
        // Reads the first current network address from the switch model's config data; the next
        // method reads the second.
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress();
    }

    public byte[] getCurrentAddress2() {
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress();
    }    
}
