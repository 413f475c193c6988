package de.welberen.draco.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.util.concurrent.locks.Lock;

/**
 * Zugriffsobjekte für Matrixswitch.
 *
 */
public interface SwitchDataModel extends ConnectionModel, ConfigDataModel {

    /**
     * Property name for connection state changes, with the same prefix scheme as
     * ConfigDataModel.PROPERTY_UNSUPPORTEDFIRMWARE.
     */
    public static final String PROPERTY_CONNECTED = "SwitchDataModel.connected";

    boolean isIOCapable();

    /**
     * Code that calls lock() on the returned Lock must also unlock it, usually in a finally block.
     */
    Lock getLock();

    /**
     * Der Identifizierer des Switches wird damit zurückgegeben. Der Identifizierer ist ein Wert damit der Datensatz wiedererkannt wird.
     *
     * @return Der Identifizierer
     */
    long getIdentifier();

    void restart(int restartType, int restartSytem) throws ConfigException, BusyException;

    void factoryReset(int resetType) throws ConfigException, BusyException;

    void shutdown(int shutdownType) throws ConfigException, BusyException;

    /**
     * Paired with isOnlineConfigModeEnabled.
     */
    void setOnlineConfigModeEnabled(boolean enabled);

    boolean isOnlineConfigModeEnabled();

    /**
     * Gibt an, ob die Änderungen lokal vorgenommen werden.
     *
     * @return Ist <code>true</code> falls die Änderungen lokal vorgenommen werden. Offline-Modus.
     */
    boolean hasLocalChanges();

    boolean requiresSave();

    void save() throws ConfigException, BusyException;
}
