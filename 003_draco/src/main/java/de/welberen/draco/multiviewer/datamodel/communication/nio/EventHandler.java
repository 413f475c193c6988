/*
 * Parses incoming event frames that start with 0x1B and hands each payload to the Communicatable
 * registered for the frame's first three bytes. A frame is those three bytes, a two-byte
 * little-endian total size, then size minus 5 payload bytes. setEventsMap must be called before
 * such a frame arrives, since the lookup dereferences the map. I/O and config failures are logged
 * as warnings, not rethrown.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventHandler {

    private static final Logger LOG = Logger.getLogger(EventHandler.class.getName());

    private Map<ByteBuffer, Communicatable> eventsMap;

    public EventHandler() {
    }

    public void setEventsMap(Map<ByteBuffer, Communicatable> eventsMap) {
        this.eventsMap = eventsMap;
    }

    /**
     * Frames shorter than three bytes or not starting with 0x1B are silently ignored.
     */
    public void handleResponse(final byte[] rsp) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(rsp);
        if (bais.available() >= 3) {
            final int escapeChar = bais.read();
            if (0x1B == escapeChar) {
                try {
                    // Java evaluates arguments left to right, so the second byte becomes response
                    // and the third requestType.
                    readEventData(escapeChar, bais.read(), bais.read(), bais);
                } catch (IOException | ConfigException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }
    }

    private int readResponse(final ByteArrayInputStream bais) throws IOException {
        final int data = bais.read();
        if (-1 == data) {
            throw new EOFException();
        }
        return data;
    }

    private void readEventData(int escapeChar, int response, int requestType, final ByteArrayInputStream bais) throws IOException, ConfigException {
        final byte[] header = new byte[]{
            (byte) escapeChar, (byte) response, (byte) requestType
        };

        final byte[] data = readData(bais);

        // The header is wrapped into a new ByteBuffer, which matches a registered key holding the
        // same three bytes; an unregistered header means the payload is read and dropped.
        final Communicatable communicatable = eventsMap.get(ByteBuffer.wrap(header));
        if (communicatable != null) {
            // The handler sees only the payload, without header or size, decoded with the default
            // charset from Utilities.
            communicatable.readData(new CfgReader(data, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName())));
        }
    }

    /**
     * The size field counts the whole frame including the five header and size bytes, so size 9
     * yields 4 payload bytes. A shorter input throws EOFException, and bytes beyond size are
     * ignored.
     */
    private byte[] readData(final ByteArrayInputStream bais) throws IOException {
        int count = 3;
        int sz = 0x00;
        sz += readResponse(bais);
        sz += (readResponse(bais) << 8);
        count += 2;
        final int size = sz;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);
        final byte data[] = new byte[size - count];
        final int cnt = Math.max(0, bais.read(data));
        baos.write(data);
        count += cnt;
        if (count < size) {
            throw new EOFException();
        }
        return baos.toByteArray();
    }

}
