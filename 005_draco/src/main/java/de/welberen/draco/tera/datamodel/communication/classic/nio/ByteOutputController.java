/*
 * Acts as a WriteController that keeps the last written bytes instead of sending them. A caller
 * can pass it to code that expects a writer and then fetch the result with read. Only write and
 * read have an effect; every other method throws UnsupportedOperationException.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.openide.util.RequestProcessor;

public final class ByteOutputController implements TeraIOController.WriteController {
    
    /**
     * Holds the array passed to the latest write by reference; it is null until the first write.
     */
    private byte[] bytes;

    @Override
    public void write(final byte[] data, final ResponseHandler handler) throws BusyException, ConfigException, DeviceConnectionException, IOException {
        // The handler is ignored, so no response is ever delivered for data written here, and each
        // write replaces the previous bytes.
        this.bytes = data;
    }

    /**
     * Returns the same array instance that was written, so changes made by either side are shared.
     */
    public byte[] read() {
        return bytes;
    }

    @Override
    public void connect(final long identifier) throws DeviceConnectionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void disconnect(final long identifier) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addConnectionListener(final long identifier, final ConnectionListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeConnectionListener(final long identifier, final ConnectionListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setRequestProcessor(final RequestProcessor rp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setEventsMap(final Map<BytesKey, Communicatable> eventsMap) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setEventsEnabled(final boolean eventsEnabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCharset(final Charset charset) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeResponse(final ResponseHandler responseHandler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
