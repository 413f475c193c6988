/*
 * Declares the contract through which callers observe and query a firmware-side model. Listeners
 * can be registered for all property changes or for named properties, given as one string, an
 * array or a collection, and are removed in the same four forms. Queries that reach the device,
 * such as versions, directory listings, time, serials and IO flash updates, declare
 * ConfigException and BusyException, so callers must handle both. Plain accessors for module data,
 * firmware data, configuration and connection state declare no checked exceptions. Update, upload
 * and extender-update protocol messages are passed in as FirmwareUpdateMessageData objects.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Collection;
import java.time.LocalDateTime;

public interface FirmwareDataModel {

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void addPropertyChangeListener(String[] properties, PropertyChangeListener listener);

    public void addPropertyChangeListener(Collection<String> properties, PropertyChangeListener listener);

    public void addPropertyChangeListener(String property, PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(String[] properties, PropertyChangeListener listener);

    public void removePropertyChangeListener(Collection<String> properties, PropertyChangeListener listener);

    public void removePropertyChangeListener(String property, PropertyChangeListener listener);

    public SwitchModuleData getSwitchModuleData();

    public FirmwareData getFirmwareData();

    public boolean isIOCapable();

    public String getVersion(byte mode, byte bgroup, byte baddr) throws ConfigException, BusyException;

    /**
     * Overloads of getVersion add the boolean flags control and then fallback to the module
     * address made of mode, group and address bytes.
     */
    public String getVersion(byte mode, byte bgroup, byte baddr, boolean control) throws ConfigException, BusyException;

    public String getVersion(byte mode, byte bgroup, byte baddr, boolean control, boolean fallback) throws ConfigException, BusyException;

    public String getIOBoardExtenderFileVersion(byte id, String filename) throws ConfigException, BusyException;

    public Collection<FileData> getDirectory(byte development) throws ConfigException, BusyException;

    /**
     * Liefert den aktuellen ConfigDataManager für dieses Firmware Model.
     *
     * @return der passende ConfigDataManager
     */
    public ConfigDataManager getConfigDataManager();

    public ConfigData getConfigData();

    public void addFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData firmwareUpdateMessageData);

    public void addFirmwareUploadProtocolMessage(FirmwareUpdateMessageData firmwareUpdateMessageData);

    public void addExtenderFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData firmwareUpdateMessageData);

    public LocalDateTime getTime() throws ConfigException, BusyException;

    public boolean isConnected();

    public void sendUpdateIoFlash() throws ConfigException, BusyException;

    /**
     * Selects one IO card by its int number, where the no-argument form names none.
     */
    public void sendUpdateIoFlash(int ioCard) throws ConfigException, BusyException;

    public int getSerial(byte group, byte address, byte module) throws ConfigException, BusyException;

    /**
     * Takes serial data from an InputStream without declaring ConfigException or BusyException,
     * unlike getSerial above.
     */
    public void loadSerial(InputStream is);

    public void clearSerialCache();
}
