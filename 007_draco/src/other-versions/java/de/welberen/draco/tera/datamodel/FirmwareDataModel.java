/*
 * Contract for a data model that reports the firmware and module state of a switch. It offers
 * property-change registration, module and firmware data containers, version and serial queries,
 * directory listings per slot, and sinks for firmware update protocol messages. Versions and
 * serials are addressed by module, extender and type bytes. The query methods declare
 * ConfigException and BusyException, so callers must handle both a failed exchange and a busy
 * device. isConnected gives callers a way to check reachability before querying.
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
import java.util.Date;

public interface FirmwareDataModel {

    /**
     * Listeners register either for all properties or for one name, an array of names or a
     * collection of names. Each add has a matching remove with the same key shape.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void addPropertyChangeListener(String[] propertyNames, PropertyChangeListener listener);

    public void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener);

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(String[] propertyNames, PropertyChangeListener listener);

    public void removePropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener);

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    public SwitchModuleData getSwitchModuleData();

    public FirmwareData getFirmwareData();

    public boolean isIOCapable();
    
    public String getVersion(final byte moduleId, final byte extenderId, final byte type) throws ConfigException, BusyException;

    /**
     * Variant of getVersion with an extra enable flag. Both identify the target by moduleId,
     * extenderId and type bytes, the same triple getSerial takes.
     */
    public String getVersion(final byte moduleId, final byte extenderId, final byte type, final boolean enable) throws ConfigException, BusyException;

    public String getIOBoardExtenderFileVersion(final byte slot, final String fileName) throws ConfigException, BusyException;

    public Collection<FileData> getDirectory(final byte slot) throws ConfigException, BusyException;

    public ConfigDataManager getConfigDataManager();

    public ConfigData getConfigData();
    
    public void addFirmwareUpdateProtocolMessage(final FirmwareUpdateMessageData msg);

    public void addExtenderFirmwareUpdateProtocolMessage(final FirmwareUpdateMessageData msg);
    
    public Date getTime() throws ConfigException, BusyException;

    public boolean isConnected();

    public void sendUpdateIoFlash() throws ConfigException, BusyException;
    
    public int getSerial(final byte moduleId, final byte extenderId, final byte type) throws ConfigException, BusyException;
    public void loadSerial(InputStream is);
}
