/*
 * Declares the operations a switch controller offers. These cover identifier, request processor,
 * charset, buffer size and event settings, connection handling, and property-change listeners.
 * They also cover commands addressed by level1, level2 and level3 for levels, versions, file
 * transfer and firmware update transfer. The device-facing methods declare
 * DeviceConnectionException, ConfigException, BusyException and UnexpectedResponseException.
 * Callers must therefore handle connection loss, configuration errors, a busy device and
 * unexpected replies.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;

import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;
import java.util.Map;

import org.openide.util.RequestProcessor;

public interface BasicTeraController {

    void setIdentifier(long identifier);

    void setRequestProcessor(RequestProcessor rp);

    Charset getCharset();

    void setCharset(Charset charset);

    void setBufferSize(int bufferSize);

    /**
     * Events are keyed by BytesKey; EventHandler in this package looks up a Communicatable in such
     * a map by the three-byte event header and lets it read the payload.
     */
    Map<BytesKey, Communicatable> getEventsMap();

    void setEventsEnabled(boolean events);

    boolean isIOCapable();

    /**
     * Binds a textual address to an identifier; disconnect and ensureConnection take that same
     * identifier to select the connection.
     */
    void setConnection(final long identifier, final String address);

    void disconnect(final long identifier) throws DeviceConnectionException;

    void ensureConnection(final long identifier) throws DeviceConnectionException;

    void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener);

    void removePropertyChangeListener(final PropertyChangeListener listener);

    void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener);

    void addPropertyChangeListener(final PropertyChangeListener listener);

    void setLevel(int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    int reloadConfigVersion() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    String getVersion(int level1, int level2, int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    /**
     * File transfer is split into open, read or block-wise write, and close. setFileOpen returns
     * an int, while setFileWrite and setFileClose take an int handle instead of a filename.
     */
    int setFileOpen(int level1, int level2, int level3, final int level4, String filename) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    byte[] getFileRead(int level1, int level2, int level3, final int level4, final int maxLength, final int filelength) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    void setFileWrite(int level1, int level2, int level3, final int handle, final int blockNumber, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    void setFileClose(int level1, int level2, int level3, final int handle) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    /**
     * Update transfer follows the same open, write, read and close pattern as file transfer, and
     * setUpdateWrite adds a checkredundant flag.
     */
    int setUpdateOpen(int level1, int level2, int level3, final int level4, String filename) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    void setUpdateWrite(int level1, int level2, int level3, final int handle, final int blockNumber, final byte[] data, boolean checkredundant) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    /**
     * Builds an update-write request as bytes without a level3 argument and declares no checked
     * exceptions, so callers need no device-error handling around it.
     */
    byte[] updateWriteRequestBuilder(int level1, int level2, int handle, int blockNumber, byte[] data);

    byte[] getUpdateRead(int level1, int level2, int level3, final int handle, final int bitmask, final int length) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

    void setUpdateClose(int level1, int level2, int level3, final int handle) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

}
