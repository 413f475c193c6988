/*
 * Decodes event messages from a switch and passes each payload to the Communicatable registered
 * for its header. handleResponse hands the raw bytes to the RequestProcessor, so decoding runs
 * asynchronously. processResponse checks the ESC lead byte, readEventData builds the three-byte
 * header key, and readData extracts the payload using a little-endian length. The events map and
 * request processor must be set first, while the charset starts from Utilities.CharSet.DEFAULT;
 * I/O and config errors are logged, not thrown.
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
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;

import org.openide.util.RequestProcessor;

public class EventHandler {

    private final static Logger LOG = System.getLogger(EventHandler.class.getName());
    /**
     * Serializes map lookup and payload reading, so that even if the processor runs tasks
     * concurrently, events are read into Communicatables one at a time.
     */
    private final Object lock = new Object();
    private Charset charset = Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName());
    private Map<BytesKey, Communicatable> eventsMap;
    private RequestProcessor rp;
    
    public void setCharset(final Charset charset) {
        this.charset = Objects.requireNonNull(charset, "Charset cannot be null");
    }

    public void setEventsMap(final Map<BytesKey, Communicatable> eventsMap) {
        this.eventsMap = Objects.requireNonNull(eventsMap, "Events map cannot be null");
    }

    public void setRequestProcessor(final RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * Without a request processor the response is logged and dropped, not processed inline.
     */
    public void handleResponse(byte[] rsp) {
        if (rp == null) {
            LOG.log(Level.WARNING, "RequestProcessor is not set. Cannot handle response.");
            return;
        }

        rp.post(() -> {
            processResponse(rsp);
        });
    }

    private void processResponse(byte[] rsp) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(rsp)) {
            // Fewer than three bytes cannot hold the escape, server and command bytes, so the
            // short input is logged as space-separated hex pairs and discarded.
            if (bais.available() < 3) {
                byte[] data = bais.readAllBytes();
                StringBuilder sb = new StringBuilder();
                for (byte b : data) {
                    sb.append(String.format("%02X ", b));
                }
                LOG.log(Level.WARNING, "Received data is too short to be a valid event.({0})", sb.toString());
                return;
            }

            int escapeChar = bais.read();
            // 27 is the ESC byte that must start every event; the next two bytes become the server
            // and command bytes of the header.
            if (escapeChar == 27) {
                readEventData(escapeChar, bais.read(), bais.read(), bais);
            } else {
                LOG.log(Level.WARNING, "Invalid data. Invalid escape character in received data.");
            }
        } catch (IOException | ConfigException ex) {
            LOG.log(Level.ERROR, "Error processing response", ex);
        }
    }

    /**
     * Turns the -1 end-of-stream marker into an EOFException, so a truncated length field aborts
     * processing.
     */
    private int readResponse(ByteArrayInputStream bais) throws IOException {
        final int data = bais.read();
        if (-1 == data) {
            throw new EOFException("Unexpected end of stream while reading response");
        }
        return data;
    }

    private void readEventData(final int escapeChar, final int server, final int command, final ByteArrayInputStream bais) throws IOException, ConfigException {
        final byte[] header = new byte[]{(byte) escapeChar, (byte) server, (byte) command};
        final byte[] data = readData(bais);

        synchronized (lock) {
            final BytesKey key = new BytesKey(header);
            final Communicatable communicatable = eventsMap.get(key);
            if (communicatable == null) {
                LOG.log(Level.INFO, "Unknown Event: {0} {1} {2}", String.format("%02X ", escapeChar), String.format("%02X ", server), String.format("%02X ", command));
            } else {
                // Communicatables implementing EventHeaderFeature receive the raw header before
                // their data is read.
                if (communicatable instanceof EventHeaderFeature) {
                    ((EventHeaderFeature) communicatable).setEventHeader(header);
                }
                communicatable.readData(new CfgReader(data, charset));
            }
        }
    }

    /**
     * Example: remaining bytes 0A 00 followed by five bytes give size 10, and 10 - 5 leaves 5
     * payload bytes, because the size counts the three header and two size bytes. Fewer than two
     * remaining bytes or a size of 5 or less gives an empty payload. Bytes beyond the payload are
     * ignored, and a short payload throws EOFException.
     */
    private byte[] readData(ByteArrayInputStream bais) throws IOException {
        if (bais.available() < 2) {
            return new byte[0];
        }

        int size = readResponse(bais);
        size += readResponse(bais) << 8;

        final int headerSize = 5; // Header (3) + Size (2)
        final int payloadSize = size - headerSize;

        if (payloadSize <= 0) {
            return new byte[0];
        }

        byte[] data = new byte[payloadSize];
        int bytesRead = bais.read(data);
        if (bytesRead < payloadSize) {
            throw new EOFException("Incomplete data read. Expected: " + payloadSize + ", Got: " + bytesRead);
        }

        return data;
    }
}
