/*
 * Decodes event frames from the device and passes each one to its registered handler.
 * handleResponse posts every frame to the RequestProcessor, so processing runs off the caller's
 * thread. processResponse checks the start byte, reads the 23-byte header and the payload, and
 * compares a CRC32 over these bytes with the little-endian checksum that follows. Only a matching
 * frame reaches readEventData, which builds a 5-byte key from the header and calls the handler
 * found in eventsMap. setRequestProcessor and setEventsMap must be called before frames arrive.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.nextgen.Ihse2HeaderData;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.switchmodel.EventHeaderFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;

import org.openide.util.RequestProcessor;

public class EventHandler {

    private static final System.Logger LOG = System.getLogger(EventHandler.class.getName());

    /**
     * Serialises handler calls, so two frames processed on different threads never run a handler
     * at the same time.
     */
    private final Object lock = new Object();

    /**
     * Used for each CfgReader created over a payload; replace it with setCharset.
     */
    private Charset charset = Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName());
    private Map<BytesKey, Communicatable> eventsMap;
    private RequestProcessor rp;

    public void setCharset(Charset charset) {
        this.charset = Objects.requireNonNull(charset, "Charset cannot be null");
    }

    public void setEventsMap(Map<BytesKey, Communicatable> eventsMap) {
        this.eventsMap = Objects.requireNonNull(eventsMap, "Events map cannot be null");
    }

    public void setRequestProcessor(RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * Asynchronous entry point - just posts the job
     */
    public void handleResponse(final byte[] rsp) {
        // Without a processor the frame is dropped with only a warning log.
        if (rp == null) {
            LOG.log(System.Logger.Level.WARNING, "RequestProcessor is not set. Cannot handle response.");
            return;
        }
        // The byte array is handed over as is; processing happens later on the processor's thread.
        rp.post(() -> processResponse(rsp));
    }

    /**
     * Synchronous logic - runs in a background thread managed by
     * RequestProcessor
     */
    private void processResponse(byte[] rsp) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(rsp)) {
            // 24 bytes is the smallest frame: 1 start byte plus the 23-byte header.
            if (bais.available() < 24) {
                LOG.log(System.Logger.Level.WARNING, "Received data is too short to be a valid event.");
                return;
            }

            int start = bais.read();
            if (start == NextGenControllerConstants.START) {
                // read header
                byte[] headerDataBytes = new byte[23];
                // The length check above guarantees that these 23 bytes are present.
                bais.read(headerDataBytes);
                Ihse2HeaderData headerData = Ihse2HeaderData.readData(headerDataBytes, false);

                // read payload
                byte[] payloadBytes = readPayload(headerData, bais);

                // verify checksum
                ByteArrayOutputStream baosChecksum = new ByteArrayOutputStream();
                baosChecksum.write(start);
                baosChecksum.write(headerDataBytes);
                baosChecksum.write(payloadBytes);
                // The CRC covers start byte, header and payload, but not the checksum itself.
                int checksum = Utils.calculateCRC32(baosChecksum.toByteArray());
                // The checksum must be read after the payload, because it follows the payload in
                // the stream.
                int referenceChecksum = readChecksum(bais);
                if (checksum == referenceChecksum) {
                    readEventData(headerData, payloadBytes);
                } else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid checksum. Event ignored");
                }
            } else {
                LOG.log(System.Logger.Level.WARNING, "Invalid data. Invalid start character in received data. Event ignored");
            }

        } catch (IOException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "Error processing response", ex);
        }
    }

    private void readEventData(Ihse2HeaderData headerData, byte[] payload) throws IOException, ConfigException {
        final byte[] headerKeyBytes = buildHeaderKeyBytes(headerData);

        // The key is built outside the lock; only the map lookup and the handler calls run under
        // it.
        synchronized (lock) {
            BytesKey key = new BytesKey(headerKeyBytes);
            Communicatable communicatable = eventsMap.get(key);
            if (communicatable == null) {
                LOG.log(System.Logger.Level.INFO, "Unknown Event: {0}", headerData.toString());
            } else {
                // Handlers that need the header get the same 5 key bytes before they read the
                // payload.
                if (communicatable instanceof EventHeaderFeature) {
                    ((EventHeaderFeature) communicatable).setEventHeader(headerKeyBytes);
                }
                communicatable.readData(new CfgReader(payload, charset));
            }
        }
    }

    private byte[] readPayload(Ihse2HeaderData headerData, ByteArrayInputStream bais) throws IOException {
        // Header size counts the whole frame, so 24 header bytes and 4 checksum bytes are removed.
        // Example: size 40 gives a 12-byte payload. Any size of 28 or less gives an empty payload.
        int payloadSize = headerData.getSize() - 24 - 4;
        if (payloadSize <= 0) {
            return new byte[0];
        }

        byte[] payload = new byte[payloadSize];
        int bytesRead = bais.read(payload);

        // A truncated frame fails with EOFException, which processResponse logs as an error.
        if (bytesRead < payloadSize) {
            throw new EOFException("Incomplete data read. Expected: " + payloadSize + ", Got: " + bytesRead);
        }
        return payload;
    }

    private int readChecksum(ByteArrayInputStream bais) throws IOException {
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        int b3 = bais.read();

        // Assembled little-endian: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
        return (b0 + (b1 << 8) + (b2 << 16) + (b3 << 24));
    }

    /**
     * Key layout: start, version, opcode low byte, opcode high byte, flags bit 0. Example: opcode
     * 0x1234 contributes 0x34 and then 0x12.
     */
    private byte[] buildHeaderKeyBytes(Ihse2HeaderData headerData) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            baos.write(headerData.getStart());
            baos.write(headerData.getVersion());
            baos.write(0xFF & (headerData.getOpCode()));
            baos.write(0xFF & (headerData.getOpCode() >> 8));
            // Only bit 0 of the flags is kept, so events that differ only in higher flag bits map
            // to the same handler.
            baos.write(0x01 & (headerData.getFlags()));
            return baos.toByteArray();
        } catch (IOException e) {
            // Should not happen when writing to ByteArrayOutputStream
            throw new RuntimeException("Error while building default header", e);
        }
    }
}
