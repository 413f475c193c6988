package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * Interface für die Verbindung für die Geräte / Switches..
 *
 */
public interface ConnectionModel {
    /**
     * Die Verbindung zum gewünschten Gerät / Switch wird hergestellt.
     *
     * @param address Die IP-Adresse des Gerätes / Switches
     * @throws de.welberen.draco.datamodel.exception.ConfigException Die Verbindung konnte nicht aufgebaut werden
     * @throws de.welberen.draco.datamodel.exception.BusyException   Der Matrixswitch ist in dem Moment nicht bereit
     */
    void setConnection(String address)
            throws ConfigException, BusyException;

    /**
     * Wird ausgeführt nachdem eine Verbindung geschlossen wurde
     */
    void closeExternalConnection();

    /**
     * Die Verbindung zum gewünschten Gerät / Switch wird geschlossen.
     */
    void closeConnection();

    /**
     * Die Konfiguration auf dem Gerät / Switch wird aktiviert.
     *
     * @param configId Die Numer der Konfiguration.
     * @throws de.welberen.draco.datamodel.exception.ConfigException Die Konfiguration konnte nicht aktiviert werden
     * @throws de.welberen.draco.datamodel.exception.BusyException   Der Matrixswitch ist in dem Moment nicht bereit
     */
    void activateConfig(int configId)
            throws ConfigException, BusyException;

    /**
     * Meldet dem Gerät / Switch an und lädt seine Konfigurationsdaten.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException Das Laden der Konfigurationsdaten konnte nicht ausgeführt werden
     * @throws de.welberen.draco.datamodel.exception.BusyException   Der Matrixswitch ist in dem Moment nicht bereit
     */
    void reloadConfigData()
            throws ConfigException, BusyException;

    /**
     * This query throws no checked exception, unlike the others here, so it can be polled without
     * handling ConfigException or BusyException.
     */
    boolean isConnected();

    /**
     * Es wird abgefragt ob es sich bei dem Benutzer um einen DracoNET-Adminitrator handelt.
     *
     * @param username Adminname oder Login-Name
     * @return Ist <code>true</code> falls es sich bei dem Benutzer um den Adminnamen handelt
     * @throws de.welberen.draco.datamodel.exception.ConfigException Der Login mit dem aktuellen Server konnte nicht ausgeführt werden
     * @throws de.welberen.draco.datamodel.exception.BusyException   Der Draco ist in dem Moment nicht bereit
     */
    boolean isAdminUser(String username)
            throws ConfigException, BusyException;

    /**
     * Es wird abgefragt, ob der Benutzer in der Liste der angelegten Benutzer auf ihrem DracoNET-Server vorhanden ist.
     *
     * @param username Adminname oder Login-Name
     * @return Ist <code>true</code> falls der Benutzer vorhanden ist
     * @throws de.welberen.draco.datamodel.exception.ConfigException Verbindung mit dem Server konnte nicht hergestellt werden
     * @throws de.welberen.draco.datamodel.exception.BusyException   Der Server ist in dem Moment nicht bereit
     */
    boolean userExists(String username)
            throws ConfigException, BusyException;

    /**
     * Returns an int result rather than a boolean. It can fail with ConfigException or
     * BusyException like the other server calls.
     */
    int login(String user, String password)
            throws ConfigException, BusyException;

    /**
     * Takes the host name, a model used for writing files, and a MessageVisitor, and returns
     * a boolean result.
     */
    boolean checkConfigVersion(String hostName,
                               ConfigDataModel model4FileWriting, MessageVisitor visitor)
            throws ConfigException, BusyException;

    /**
     * Configuration version as an int. Reading it may need the connection and can fail with
     * BusyException.
     */
    int getConfigVersion() throws ConfigException, BusyException;
    
    /**
     * Can fail with ConfigException or BusyException like the other calls that talk to the device.
     */
    void updateEncoding() throws ConfigException, BusyException;
}
