package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * This interface defines the needed methods for creating a connection to
 * the matrix.
 */
public interface ConnectionModel {

    /**
     * This method sets a connection to the matrix. The URL is composed by
     * the IP address and the port of the matrix in the format "ip[:port]".
     * If there is already an established connection to a matrix, the connection
     * is closed and the new will be established.
     *
     * @param url a String representing the url of the matrix address.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public void setConnection(String url) throws ConfigException, BusyException;

    /**
     * This method closes a connection to the matrix. If there is no connection,
     * this method do nothing.
     */
    public void closeConnection();

    /**
     * This method activates the matrix config with the given IId.
     *
     * @param configId the matrix config number
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public void activateConfig(int configId) throws ConfigException, BusyException;

    /**
     * Sets the config URL. This url is used for saving and restoring the matrix
     * config.
     *
     * @param url a String representing the url of the matrix config.
     */
    public void setConfigUrl(String url);

    /**
     * Resets the matrix driver to state connected before the reload call.
     * ignoring all changes before.
     * a reload should only be done if the network connection still exists, but
     * some values of the matrix are unknown in the configuration tool (due to
     * a missing update) or all data needs to be resent
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public void reloadConfigData() throws ConfigException, BusyException;

    /**
     * @return true, if connection to the matrix is established.
     */
    public boolean isConnected();

    /**
     * Checks for an admin rights for the user. The rights are secured by the
     * the matrix.
     *
     * @param user the matrix user to check
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public boolean isAdminUser(String user) throws ConfigException, BusyException;

    /**
     * @param user the matrix user to check
     *
     * @return true, if the user exists.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     *
     */
    public boolean userExists(String user) throws ConfigException, BusyException;

    /**
     * @param user the matrix user to check
     *
     * @return true, if the user has an administrator rights for the
     * specified user name. It is checked with the matrix.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public boolean checkUserRights(String user) throws ConfigException, BusyException;

    /**
     *
     * @param version the matrix version
     * @param driver the defined matrix driver
     *
     * @return true, if the config version and the current driver are compatible.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public boolean checkConfigVersion(String version, ConfigDataModel driver) throws ConfigException, BusyException;

}
