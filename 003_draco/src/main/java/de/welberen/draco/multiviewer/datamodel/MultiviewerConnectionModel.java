/*
 * Implements ConnectionModel for a multiviewer by passing each operation to a single
 * MultiviewerSwitchDataModel created with the instance. Beyond forwarding, it sets the switch
 * model's level to 10 after connecting and after a passed version check. It also refuses uploads
 * of configurations whose metadata marks them locked.
 */
package de.welberen.draco.multiviewer.datamodel;

import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

public class MultiviewerConnectionModel implements ConnectionModel {

    /**
     * Created once and never replaced, so every call acts on the same switch model.
     */
    private final MultiviewerSwitchDataModel model;

    public MultiviewerConnectionModel() {
        model = new MultiviewerSwitchDataModel();
    }

    @Override
    public void setConnection(final String hostname) throws ConfigException, BusyException {
        model.setConnection(hostname);
        // The level is set only after setConnection returns; if connecting throws, the level is
        // not changed.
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

    @Override
    public void reloadConfigData() throws ConfigException, BusyException {
        // Always reloads with false; callers cannot pick the other mode.
        model.reloadConfigData(false);
    }

    @Override
    public boolean isConnected() {
        return model.isConnected();
    }

    @Override
    public boolean isAdminUser(final String userName) throws ConfigException, BusyException {
        return model.isAdminUser(userName);
    }

    @Override
    public boolean userExists(final String userName) throws ConfigException, BusyException {
        return model.userExists(userName);
    }

    @Override
    public int login(final String user, final String pwd) throws ConfigException {
        return model.login(user, pwd);
    }

    @Override
    public boolean checkConfigVersion(final String url, final ConfigDataModel dataModel, final MessageVisitor message) throws ConfigException, BusyException {
        // Only the upload lock is checked, not a version number. A locked
        // MultiviewerConfigDataModel is refused unless the developerAccess system property is
        // true; then the message gets the conflict title and text and false is returned. Any other
        // model type, or an unlocked one, sets level 10 and passes.
        if (dataModel instanceof MultiviewerConfigDataModel) {
            MultiviewerConfigDataModel sourceModel = (MultiviewerConfigDataModel) dataModel;
            if (sourceModel.getConfigData().getConfigMetaData().isLockedForUpload() && !Boolean.getBoolean("developerAccess")) {
                message.setTitle(Bundle.MultiviewerConnectionModel_file_conflict_title());
                message.setMessage(Bundle.MultiviewerConnectionModel_file_conflict_locked_message());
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
        // Returns the address bytes of the first current network entry in the switch model's
        // system config data.
        return model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress();
    }

    @Override
    public void updateEncoding() throws ConfigException, BusyException {
    }

}
