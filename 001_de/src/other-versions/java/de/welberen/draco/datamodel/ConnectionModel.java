/*
 * Declares connection handling for a model: opening and closing connections, activating and
 * reloading configuration, checking and logging in users, and querying configuration versions,
 * with most methods able to throw ConfigException or BusyException.
 */
package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

public interface ConnectionModel {

    public void setConnection(String connectionString) throws ConfigException, BusyException;

    public void closeExternalConnection();

    public void closeConnection();

    public void activateConfig(int versionId) throws ConfigException, BusyException;

    public void reloadConfigData() throws ConfigException, BusyException;

    public boolean isConnected();

    public boolean isAdminUser(String user) throws ConfigException, BusyException;

    public boolean userExists(String user) throws ConfigException, BusyException;

    public boolean login(String user) throws ConfigException, BusyException;

    /**
     * Takes a ConfigDataModel, which links this check to the configuration interface.
     */
    public boolean checkConfigVersion(String stationIdentifier, ConfigDataModel configDataModel) throws ConfigException, BusyException;

    public int getConfigVersion() throws ConfigException, BusyException;

}
