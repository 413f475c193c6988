package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.util.concurrent.locks.Lock;

/**
 * Find a basic interface to represent draco major. Here are only represented
 * functions and bindings that match to the draco major driver. If there are
 * other drivers (e.g. for the stamps or if the license is changed) should
 * implement this interface too. This is some kind of polymorph.
 */
public interface SwitchDataModel extends ConnectionModel, ConfigDataModel {

    /**
     * Property named "connected".
     */
    public static final String PROPERTY_CONNECTED = "SwitchDataModel.connected";

    /**
     * This method sets a connection to a major device.
     *
     * @param url represents the driver address (e.g. ip+port, ip, COM1, ...)
     * @param mayUntrustedIp flag, if an untrusted ip connection is allowed.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public void setConnection(String url, boolean mayUntrustedIp) throws ConfigException, BusyException;

    /**
     * @return true if there is Input/Output possible.
     */
    public boolean isIOCapable();

    /**
     * Returns the Lock for the major driver. This lock is really important to
     * keep userdata and master data uncorrupted during npz saving and restoring.
     */
    public Lock getLock();

    /**
     * @return the identifier for the driver and synchonization.
     */
    public long getIdentifier();

    /**
     * This method initiates a restart of the draco stamps.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public void restart() throws ConfigException, BusyException;

    /**
     * This method initiates a clear of a part of the stamps.
     *
     * @param mode a value which specifies the part which should be cleared.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public void factoryReset(int mode) throws ConfigException, BusyException;

    /**
     * This method returns the supporting trace-Layer from the switch.
     *
     * @return true, if the trace layers of the switch are supported, otherwise false is returned.
     */
    public boolean isTraceSupported();

    /**
     * Enables or disables the online config mode.
     *
     * @param enabled true to enable online config mode, or false if it has to be disabled.
     */
    public void setOnlineConfigModeEnabled(boolean enabled);

    /**
     * @return true if the online config mode is enabled, otherwise false is returned.
     */
    public boolean isOnlineConfigModeEnabled();

}
