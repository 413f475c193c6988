package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.util.concurrent.locks.Lock;

/**
 * The model interface. Provides basic access to model data.
 * Manages loading and saving of data.
 *
 */
public interface SwitchDataModel extends ConnectionModel, ConfigDataModel {

    /**
     * Property name constant, usable with the name-based addPropertyChangeListener overloads
     * inherited from ConfigDataModel.
     */
    public static final String PROPERTY_CONNECTED = "SwitchDataModel.connected";

    /**
     * Connects to the given connection address.
     *
     * @param connection the connection to use
     * @param ioCapable whether this model should be capable of IO
     */
    public void setConnection(final String connection, boolean ioCapable) throws ConfigException, BusyException;

    public boolean isIOCapable();

    public Lock getLock();

    public long getIdentifier();

    public void restart(final int timeout, final int id) throws ConfigException, BusyException;

    /**
     * Das Reset setzt die Geräte auf Fabrikeinstellungen zurück.
     *
     * @param timeout the time to wait until the action is executed
     *
     * @throws ConfigException if the action could not be sent
     * @throws BusyException if the switch is busy
     */
    public void factoryReset(final int timeout) throws ConfigException, BusyException;

    /**
     * Das Shutdown führt einen Shutdown der Geräte aus.
     */
    public void shutdown(final int timeout) throws ConfigException, BusyException;

    /**
     * Enables/Disables online configuration mode.
     */
    public void setOnlineConfigModeEnabled(boolean onlineConfigMode);

    /**
     * Checks whether online configuration mode is enabled.
     */
    public boolean isOnlineConfigModeEnabled();

    /**
     * Checks if there was a local change
     */
    public boolean hasLocalChanges();

    public boolean requiresSave();

    public void save() throws ConfigException, BusyException;

    /**
     * Redeclared without BusyException. Callers holding a SwitchDataModel need not catch it, and
     * implementations may not throw it from login.
     */
    @Override
    public boolean login(String user) throws ConfigException;

}
