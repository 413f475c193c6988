/*
 * Adapts a TeraSwitchDataModel to the generic ConnectionModel interface, and most methods forward
 * directly to one private model instance owned by this object. setConnection connects that model,
 * turns off its events and sets level 12, and the later queries read the config data it holds.
 * checkConfigVersion decides whether a config file may be uploaded to the connected device: it
 * rejects files locked for upload and files whose SNMP or CPU flavour differs from the device's,
 * and it reports a localized title and message through the visitor. Extra helpers expose the
 * current network addresses, SNMP variant flags and module firmware for the device's grid
 * position.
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
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import org.openide.util.NbBundle.Messages;

public class TeraConnectionModel implements ConnectionModel {

    /**
     * The NetBeans Messages annotation generates the Bundle class, whose methods such as
     * TeraConnectionModel_file_conflict_title() return these texts and are used in
     * checkConfigVersion.
     */
    @Messages({
        "TeraConnectionModel.file_conflict_title=Error",
        "TeraConnectionModel.file_conflict_snmp_message=Config-file is inconsistent. The version is proposed to SNMP-version, but ConfigProperties indicate a CPU-version.",
        "TeraConnectionModel.file_conflict_cpu_message=Config-file is inconsistent. The version is proposed to CPU-version, but ConfigProperties indicate a SNMP-version.",
        "TeraConnectionModel.file_conflict_locked_message=Sorry, this file may not be uploaded in this mode, since it contains an unknown modulearchitecture. Please contact DRACO support."
    })

    private final TeraSwitchDataModel model = new TeraSwitchDataModel();

    @Override
    public void setConnection(String hostname) throws ConfigException, BusyException {
        // If this throws, the next two calls do not run, so events and level are only changed on a
        // model that accepted the hostname.
        model.setConnection(hostname);
        model.setEventsEnabled(false);
        model.setLevel(12);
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
    public int login(String user, String pwd) throws ConfigException {
        return model.login(user, pwd);
    }

    @Override
    public boolean checkConfigVersion(String hostName, ConfigDataModel configDataModel, MessageVisitor message) throws ConfigException, BusyException {

        // Any other ConfigDataModel skips both checks and goes straight to setting the level and
        // returning true.
        if (configDataModel instanceof TeraConfigDataModel) {
            TeraConfigDataModel sourceModel = (TeraConfigDataModel) configDataModel;
            // Boolean.getBoolean is true only when the system property developerAccess is the
            // string "true" (any case), so running with -DdeveloperAccess=true lets a locked file
            // through.
            if (sourceModel.getConfigData().getConfigMetaData().isLockedForUpload() && !Boolean.getBoolean("developerAccess")) {
                message.setTitle(Bundle.TeraConnectionModel_file_conflict_title());
                message.setMessage(Bundle.TeraConnectionModel_file_conflict_locked_message());
                return false;
            }

            final boolean isSourceSnmp = sourceModel.getConfigData().getConfigMetaData().isSnmpVersion();
            // The source flag comes from the file being uploaded and the destination flag comes
            // from the connected switch's loaded config.
            final boolean isDestinationSnmp = model.getConfigData().getConfigMetaData().isSnmpVersion();

            if (isSourceSnmp != isDestinationSnmp) {
                message.setTitle(Bundle.TeraConnectionModel_file_conflict_title());
                // The message names the file's side: a source that is SNMP with a CPU destination
                // gives the snmp message, and a CPU source with an SNMP destination gives the cpu
                // message.
                message.setMessage(isSourceSnmp ? Bundle.TeraConnectionModel_file_conflict_snmp_message() : Bundle.TeraConnectionModel_file_conflict_cpu_message());
                return false;
            }
        }

        // The level is set again on every accepted check, with the same value setConnection uses.
        model.setLevel(12);
        return true;
    }

    @Override
    public int getConfigVersion() throws ConfigException, BusyException {
        return model.getConfigVersion();
    }

    public byte[] getCurrentAddress1() {
        // Both address getters read getAddress1, here from the first current network data and
        // below from the second.
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress1();
    }

    public byte[] getCurrentAddress2() {
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress1();
    }

    public boolean isSnmpLinuxVersion() {
        return model.getConfigMetaData().isSnmpLinuxVersion();
    }

    public boolean isSnmpPicVersion() {
        return model.getConfigMetaData().isSnmpPicVersion();
    }

    public boolean isGuard() throws BusyException {
        // The device from the system data is mapped to a grid position, which selects the module
        // whose firmware is inspected.
        final int gridPosition = Utilities.getGridPosition(model, model.getConfigData().getSystemConfigData().getSystemData().getDevice());
        // NO_CACHE makes each call fetch the firmware data afresh.
        final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(
                0,
                0,
                gridPosition,
                TeraConstants.CpuType.NONE,
                FirmwareData.CacheRule.NO_CACHE
        );
        // equals is called on the display name, so a firmware entry with a null name gives false.
        return UpdType.MATLX64.getDisplayName().equals(mfd.getName());
    }

    public ModuleFirmwareData getOsFirmware() throws BusyException {
        // Uses the same grid position lookup as isGuard, but with firmware type 10 in place of 0.
        final int gridPosition = Utilities.getGridPosition(model, model.getConfigData().getSystemConfigData().getSystemData().getDevice());
        return model.getFirmwareData().getMFirmware(0,
                                                    10, // OS firmware type
                                                    gridPosition,
                                                    TeraConstants.CpuType.NONE,
                                                    FirmwareData.CacheRule.NO_CACHE);
    }

    @Override
    public void updateEncoding() throws ConfigException, BusyException {
        model.updateEncoding();
    }

}
