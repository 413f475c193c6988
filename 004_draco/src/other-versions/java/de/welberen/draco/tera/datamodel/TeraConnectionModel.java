/*
 * Adapts a single TeraSwitchDataModel, created with each instance and never replaced, to the
 * ConnectionModel interface, so callers can connect, log in, activate and reload configs without
 * touching the switch model directly. Most methods forward one call unchanged. setConnection and a
 * successful checkConfigVersion also set the model's level to 10 afterwards. checkConfigVersion is
 * the only method with its own logic: it refuses a Tera config whose source is locked, or whose
 * SNMP network data differs from the connected switch's, and reports why through the
 * MessageVisitor. The remaining getters read addresses, SNMP2 state and firmware version strings
 * from the connected model.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

public class TeraConnectionModel implements ConnectionModel {

    /**
     * Owned by this instance, and every method reads or drives this one model, so its connection
     * state is what isConnected reports.
     */
    private final TeraSwitchDataModel model = new TeraSwitchDataModel();

    /**
     * Connects first and only then sets the level, so if setConnection throws, the level is left
     * unchanged.
     */
    @Override
    public void setConnection(String hostname) throws ConfigException, BusyException {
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
    public void activateConfig(final int id) throws ConfigException, BusyException {
        model.activateConfig(id);
    }

    /**
     * Passes false as the reload flag; what that flag changes lies in the switch model.
     */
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

    /**
     * Returns false, with a title and message set on the visitor, when the upload must be refused;
     * otherwise sets level 10 and returns true. A configDataModel that is not a
     * TeraConfigDataModel, including null, skips both checks and is accepted.
     */
    @Override
    public boolean checkConfigVersion(String url, ConfigDataModel configDataModel, MessageVisitor message) throws ConfigException, BusyException {
        TeraConfigDataModel sourceModel = configDataModel instanceof TeraConfigDataModel ? (TeraConfigDataModel) configDataModel : null;
        // Boolean.getBoolean reads a JVM system property, so only a JVM started with
        // -DdeveloperAccess=true lets a locked config through.
        if (sourceModel != null) {
            // Configs locked for upload are rejected unless developer access is enabled:
            if (sourceModel.getConfigData().getConfigMetaData().isLockedForUpload() && !Boolean.getBoolean("developerAccess")) {
                message.setTitle(Bundle.TeraConnectionModel_file_conflict_title());
                message.setMessage(Bundle.TeraConnectionModel_file_conflict_locked_message());
                return false;
            }
            // If one config has SNMP network data and the other one does not,
            // the upload is rejected.
            final boolean isSourceSnmp = sourceModel.getConfigData().getConfigMetaData().isSnmpVersion();
            final boolean isDestinationSnmp = model.getConfigData().getConfigMetaData().isSnmpVersion();
            if (isSourceSnmp != isDestinationSnmp) {
                message.setTitle(Bundle.TeraConnectionModel_file_conflict_title());
                // The message names the side that has SNMP data: a source with SNMP and a switch
                // without gets the snmp message, while a source without and a switch with gets the
                // cpu message.
                message.setMessage(isSourceSnmp
                        ? Bundle.TeraConnectionModel_file_conflict_snmp_message()
                        : Bundle.TeraConnectionModel_file_conflict_cpu_message());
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

    /**
     * get current address 1
     * @return address 1
     */
    public byte[] getCurrentAddress1() {
        // Reads the array from the config data the model last loaded, not a fresh query of the
        // switch.
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress1();
    }

    /**
     * get current address 2
     * @return address 2
     */
    public byte[] getCurrentAddress2() {
        // Reads address1 from the second current network data set, not from the first.
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress1();
    }
    
    public boolean isSnmp2Version() {
        return model.getConfigMetaData().isSnmp2Version();
    }

    /**
     * Asks for the firmware version string with the cache bypassed. A null string yields false
     * rather than an exception.
     */
    public boolean isGuard() throws BusyException {
        String versionString = model.getFirmwareData().getMVersion(0, 0,0,TeraConstants.CpuType.NONE, FirmwareData.CacheRule.NO_CACHE);
        if (versionString!=null) {
            // True only when the version name derived from the string equals the MATLX64 update
            // type's display name.
            return UpdType.MATLX64.getDisplayName().equals(ModuleData.getVersionName(versionString));
        }
        return false;
    }
    
    /**
     * Same query as isGuard except that the second argument is 10; the string is returned as is
     * and may be null.
     */
    public String getOsVersion() throws BusyException {
        return model.getFirmwareData().getMVersion(0, 10,0,TeraConstants.CpuType.NONE, FirmwareData.CacheRule.NO_CACHE);
    }
    
}
