/*
 * Declares the operations for opening and closing a connection chosen by alias, activating or
 * reloading a project's configuration, checking users and logging in, and reading the
 * configuration version and encoding. Every method except closeExternalConnection, closeConnection
 * and isConnected declares ConfigException and BusyException, so callers must handle both on
 * nearly every call.
 */
package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

public interface ConnectionModel {

    public void setConnection(final String alias) throws ConfigException, BusyException;

    public void closeExternalConnection();

    public void closeConnection();

    public void activateConfig(final int projectId) throws ConfigException, BusyException;

    public void reloadConfigData() throws ConfigException, BusyException;

    public boolean isConnected();

    public boolean isAdminUser(String user) throws ConfigException, BusyException;

    public boolean userExists(final String userName) throws ConfigException, BusyException;

    public boolean login(final String userName, final String password, final String clientName) throws ConfigException, BusyException;

    public boolean checkConfigVersion(final String whoami, ConfigDataModel confModel, MessageVisitor vis) throws ConfigException, BusyException;

    public int getConfigVersion() throws ConfigException, BusyException;

    public void updateEncoding() throws ConfigException, BusyException;
}
