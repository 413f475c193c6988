/*
 * Declares what a connection model offers: opening a connection from an FTP URL string, closing
 * it, activating and reloading configuration, and user and config version queries. Most operations
 * can throw ConfigException or BusyException. closeExternalConnection, closeConnection,
 * setConfigUrl and isConnected declare no checked exceptions.
 */
package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

public interface ConnectionModel {
    public void setConnection(String ftpUrl) throws ConfigException, BusyException;
    
    public void closeExternalConnection();
    
    public void closeConnection();
    
    public void activateConfig(int configNo) throws ConfigException, BusyException;
    
    public void setConfigUrl(String configUrl);
    
    public void reloadConfigData() throws ConfigException, BusyException;
    
    public boolean isConnected();
    
    public boolean isAdminUser(String username) throws ConfigException, BusyException;
    
    public boolean userExists(String username) throws ConfigException, BusyException;
    
    public boolean checkUserRights(String ftpUrl) throws ConfigException, BusyException;
    
    public boolean checkConfigVersion(String ftpUrl, ConfigDataModel model) throws ConfigException, BusyException;

    public int getConfigVersion() throws ConfigException, BusyException;
}
