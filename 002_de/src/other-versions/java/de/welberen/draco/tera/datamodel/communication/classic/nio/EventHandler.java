/*
 * Decodes event frames pushed by a device and hands each payload to the receiver registered for
 * that event. handleResponse only queues the frame on the RequestProcessor, and processResponse
 * later checks its length and leading escape byte. readEventData then keys the lookup in the
 * events map on the three header bytes and feeds the length-prefixed payload from readData to the
 * matching receiver. setRequestProcessor must be called first or frames are dropped, and
 * setEventsMap must be called before any frame arrives because the map starts out null.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.switchmodel.EventHeaderFeature;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;

import org.openide.util.RequestProcessor;

/**
 * EventHandler class to process events received from a device
 */
public class EventHandler {

    private static final System.Logger LOG = System.getLogger(EventHandler.class.getName());
    /**
     * Serializes map lookups and receiver parsing across request-processor tasks; it guards only
     * code inside this handler.
     */
    private final Object lock = new Object();
    private Charset charset = Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName());
    /**
     * Keyed by the three header bytes (escape, server, command); stays null until setEventsMap is
     * called.
     */
    private Map<BytesKey, Communicatable> eventsMap;
    private RequestProcessor rp;

    /**
     * Set Charset for Encoding/Decoding
     *
     * @param charset the charset to use to encode/decode
     */
    public void setCharset(Charset charset) {
        this.charset = Objects.requireNonNull(charset, "Charset cannot be null");
    }

    /**
     * Set Events Map for LiveUpdates
     *
     * @param eventsMap map witch store Events for device
     */
    public void setEventsMap(Map<BytesKey, Communicatable> eventsMap) {
        this.eventsMap = Objects.requireNonNull(eventsMap, "Events map cannot be null");
    }

    /**
     * Set RequestProcessor for execution of handler
     *
     * @param rp the request processor to use
     */
    public void setRequestProcessor(RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * Handle the response from a device.
     * The response is processed asynchronously to avoid blocking the calling thread.
     *
     * @param rsp : byte array consisting of [ESC][Server-ID][Command-ID][Size][Data]
     */
    public void handleResponse(byte[] rsp) {
        // Frames that arrive before a processor is set are discarded, not buffered.
        if (rp == null) {
            LOG.log(System.Logger.Level.WARNING, "RequestProcessor is not set. Cannot handle response.");
            return;
        }
        // The lambda holds the same array, so writes a caller makes to it before the task runs are
        // seen by processResponse.
        rp.post(() -> processResponse(rsp));
    }

    private void processResponse(byte[] rsp) {
        try (var bais = new ByteArrayInputStream(rsp)) {
            // Three bytes cover only the header; a frame with no size field still passes and is
            // dispatched with an empty payload.
            if (bais.available() < 3) {
                LOG.log(System.Logger.Level.WARNING, "Received data is too short to be a valid event." );
                return;
            }
            var escapeChar = bais.read();
            if (escapeChar == 27) {
                // Java evaluates arguments left to right, so the second byte becomes server and
                // the third becomes command.
                readEventData(escapeChar, bais.read(), bais.read(), bais);
            } else {
                LOG.log(System.Logger.Level.WARNING, "Invalid data. Invalid escape character in received data.");
            }
        } catch (IOException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "Error processing response", ex);
        }
    }

    private int readResponse(ByteArrayInputStream bais) throws IOException {
        var data = bais.read();
        if (-1 == data) {
            throw new EOFException("Unexpected end of stream while reading response");
        }
        return data;
    }

    private void readEventData(int escapeChar, int server, int command, ByteArrayInputStream bais) throws IOException, ConfigException {
        var header = new byte[]{(byte) escapeChar, (byte) server, (byte) command};
        // The payload is read before taking the lock, so only the map lookup and dispatch are
        // serialized.
        var data = readData(bais);

        synchronized (lock) {
            BytesKey key = new BytesKey(header);
            var communicatable = eventsMap.get(key);
            if (communicatable == null) {
                //event is unknown or not registered
                LOG.log(System.Logger.Level.INFO, "Unknown Event: {0} {1} {2}", String.format("%02X ", escapeChar), String.format("%02X ", server), String.format("%02X ", command));
            } else {
                //event is registered
                if (communicatable instanceof EventHeaderFeature eventHeaderFeature) {
                    // The header is set before readData so the receiver already has it while it
                    // parses the payload.
                    eventHeaderFeature.setEventHeader(header);
                }
                communicatable.readData(new CfgReader(data, charset));
            }
        }
    }

    private byte[] readData(ByteArrayInputStream bais) throws IOException {
        // Fewer than two bytes means no size field, and an empty payload is returned rather than
        // throwing.
        if (bais.available() < 2) {
            return new byte[0];
        }
        int size = readResponse(bais);
        // The size is little-endian and counts the five header bytes, e.g. 0x0A, 0x00 gives size
        // 10 and a 5-byte payload.
        size += readResponse(bais) << 8;
        int headerSize = 5;
        int payloadSize = size - headerSize;

        if (payloadSize <= 0) {
            return new byte[0];
        }

        byte[] data = new byte[payloadSize];
        int bytesRead = bais.read(data);

        // bytesRead is -1 when nothing is left, which also fails this check.
        if (bytesRead < payloadSize) {
            throw new EOFException("Incomplete data read. Expected: " + payloadSize + ", Got: " + bytesRead);
        }

        return data;
    }
}
