/*
 * Implements ConnectionModel by forwarding each call to one MajorSwitchDataModel created with the
 * object, so connection state, login, user checks and configuration activation all live in that
 * model. Only the version check is answered here.
 */
package de.welberen.draco.major.datamodel;

import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.exception.ConfigException;

public class MajorConnectionModel implements ConnectionModel {

    private final MajorSwitchDataModel model;

    /**
     * Each instance owns its own MajorSwitchDataModel; two connection models share nothing.
     */
    public MajorConnectionModel() {
        this.model = new MajorSwitchDataModel();
    }

    @Override
    public void setConnection(final String hostname) throws ConfigException {
        model.setConnection(hostname);
    }

    @Override
    public void closeConnection() {
        model.closeConnection();
    }

    @Override
    public void activateConfig(final int id) throws ConfigException {
        model.activateConfig(id);
    }

    @Override
    public void reloadConfigData() throws ConfigException {
        model.reloadConfigData();
    }

    @Override
    public boolean isConnected() {
        return model.isConnected();
    }

    @Override
    public boolean isAdminUser(String userName) throws ConfigException {
        return model.isAdminUser(userName);
    }

    @Override
    public boolean userExists(String userName) throws ConfigException {
        return model.userExists(userName);
    }

    /**
     * Like the interface methods, setConfigUrl and checkUserRights only pass their argument on to
     * the wrapped model.
     */
    public void setConfigUrl(String url) {
        model.setConfigUrl(url);
    }

    public boolean checkUserRights(final String urlName) throws ConfigException {
        return model.checkUserRights(urlName);
    }

    /**
     * Returns true without looking at its arguments and without any call to the wrapped model. The
     * visitor overload below forwards here, so its visitor is never used.
     */
    public boolean checkConfigVersion(final String systemName, final ConfigDataModel otherModel) throws ConfigException {
        return true;
    }

    @Override
    public boolean checkConfigVersion(final String systemName, final ConfigDataModel otherModel, final MessageVisitor visitor) throws ConfigException {
        return checkConfigVersion(systemName, otherModel);
    }

    @Override
    public void closeExternalConnection() {
        model.closeExternalConnection();
    }

    @Override
    public int login(final String userName, final String password) throws ConfigException {
        return model.login(userName, password);
    }

    @Override
    public int getConfigVersion() {
        return model.getConfigVersion();
    }

    @Override
    public void updateEncoding() {
        model.updateEncoding();
    }
}
