/*
 * Tracks one outstanding controller request and decodes the reply that belongs to it. The
 * receiving side offers each incoming frame to isResponseMatching and then calls doNotify, while
 * the requesting thread blocks in waitForResponse until a matching reply is stored or the timeout
 * elapses; all three share this object's monitor. The stored reply is parsed either as an
 * acknowledgement or as a data reply, depending on the request. Payloads for this request are
 * appended to the caller's output stream, and event frames mixed into the same buffer go to the
 * objects registered in eventsMap. Acknowledge, refuse and busy status bytes found in the buffer
 * decide which exception reports a failure.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.communication.ControllerConstants.Request;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResponseHandler {

    private static final System.Logger LOG = System.getLogger(ResponseHandler.class.getName());

    private final Request request;

    private final ByteArrayOutputStream baos;

    /**
     * Written by isResponseMatching and read by waitForResponse, both under the monitor; null
     * means no reply has been accepted yet.
     */
    private byte[] rsp = null;

    private final Map<BytesKey, Communicatable> eventsMap;
    private final long responseTimeout;
    private final Charset charset;

    public ResponseHandler(final Request request, final ByteArrayOutputStream baos, final Map<BytesKey, Communicatable> eventsMap, final long responseTimeout, Charset charset) {
        this.request = request;
        this.baos = baos;
        this.eventsMap = eventsMap;
        this.responseTimeout = responseTimeout;
        this.charset = charset;
    }

    public Request getRequest() {
        return request;
    }

    public synchronized boolean isResponseMatching(final byte[] rsp) {
        // Frames whose server byte or command byte differ from the request are rejected; frames of
        // two bytes or fewer are accepted without a check, so a bare status byte can complete the
        // request.
        if (rsp.length > 2 && (rsp[1] != request.getServerResponseByte() || rsp[2] != request.getByteValue())) {
            return false;
        }

        // A later matching frame replaces one that waitForResponse has not consumed yet.
        this.rsp = rsp;
        return true;
    }

    public synchronized void doNotify() {
        notify();
    }

    public synchronized void waitForResponse() throws BusyException, ConfigException, DeviceConnectionException, UnexpectedResponseException {
        // warten auf Resonse
        if (rsp == null) {
            // The wait is skipped when the reply arrived before this call; a timeout of 0 waits
            // until notified, as Object.wait defines, and an interrupt just ends the wait early.
            try {
                wait(responseTimeout);
            } catch (final InterruptedException e) {
            }
        }

        // On timeout rsp is still null, which is reported as a missing response.
        if (rsp != null) {
            try {
                final ByteArrayInputStream bais = new ByteArrayInputStream(rsp);

                // Response auswerten
                if (request.isReponse() == Request.Response.DATA) {
                    readDataResponse(bais);
                } else {
                    readAck(bais);
                }
            } catch (final IOException ex) {
                // UnexpectedResponseException passes through unchanged, keeping the expected and
                // received bytes; other IO errors such as truncated frames become connection
                // failures.
                if (ex instanceof UnexpectedResponseException) {
                    throw (UnexpectedResponseException) ex;
                } else {
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ex);
                }
            }
        } else {
            throw new DeviceConnectionException("Error! No Response. Command failed! " + request.name());
        }
    }

    /**
     * Scans the whole reply: after each escape byte, a frame for this request has its payload
     * appended to baos and any other frame is routed as an event.
     */
    private void readAck(final ByteArrayInputStream bais) throws IOException, BusyException, ConfigException {
        int escapeChar = 0x00;

        AtomicBoolean isBusy = new AtomicBoolean(false), isNak = new AtomicBoolean(false), isAck = new AtomicBoolean(false);
        while (bais.available() > 0) {
            escapeChar = readEscape(bais, isAck, isNak, isBusy);

            if (bais.available() > 0) {
                // ESC
                if (escapeChar == ControllerConstants.BIN_ESC) {
                    final int response = bais.read();
                    if (response == request.getServerResponseByte()) {

                        // Request prüfen
                        if (bais.available() > 0) {
                            final int requestType = bais.read();

                            if (requestType == request.getByteValue()) {
                                // Daten laden
                                final byte[] bytes = readData(bais);
                                if (bytes.length > 0) {
                                    baos.write(bytes);
                                }
                            } else {
                                this.readEventData(escapeChar, response, requestType, bais);
                            }
                        }
                    } else if (bais.available() > 0) {
                        final int requestType = bais.read();

                        this.readEventData(escapeChar, response, requestType, bais);
                    }
                }
            }
        }

        // The first status byte seen decides: acknowledge returns normally, busy or refuse throw
        // with acknowledge as the expected byte, and with none of them the escape byte is reported
        // as missing.
        if (isAck.get()) {
            return;
        }

        if (isBusy.get()) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, ControllerConstants.BIN_BSY);
        }

        if (isNak.get()) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, ControllerConstants.BIN_NAK);
        }

        throw new UnexpectedResponseException(ControllerConstants.BIN_ESC);
    }

    /**
     * Unlike readAck, the byte after readEscape is taken as the server byte without checking that
     * it is the escape byte.
     */
    private void readDataResponse(final ByteArrayInputStream bais) throws IOException, BusyException, ConfigException {
        boolean valid = false;
        int escapeChar = 0x00;

        AtomicBoolean isBusy = new AtomicBoolean(false), isNak = new AtomicBoolean(false), isAck = new AtomicBoolean(false);
        while (bais.available() > 0) {
            escapeChar = readEscape(bais, isAck, isNak, isBusy);

            if (bais.available() > 0) {
                final int response = bais.read();
                if (response == request.getServerResponseByte()) {

                    // Request prüfen
                    if (bais.available() > 0) {
                        final int requestType = bais.read();

                        if (requestType == request.getByteValue()) {
                            // Daten laden
                            if (bais.available() > 0) {
                                final byte[] bytes = readData(bais);
                                if (bytes.length > 0) {
                                    baos.write(bytes);
                                    // Only a non-empty payload for this request counts as success;
                                    // an acknowledge byte alone does not.
                                    valid = true;
                                }
                            }
                        } else {
                            LOG.log(System.Logger.Level.INFO, "Not expected response: {0}, {1}, {2}", escapeChar, response, requestType);
                            this.readEventData(escapeChar, response, requestType, bais);
                        }
                    }
                } else {
                    LOG.log(System.Logger.Level.INFO, "Not expected response: {0}, {1}, {2}", escapeChar, response);
                    if (bais.available() > 0) {
                        final int requestType = bais.read();

                        this.readEventData(escapeChar, response, requestType, bais);
                    }
                }
            }
        }

        if (valid) {
            return;
        }

        // Failures are checked in order: busy, then refuse, then a final escape byte that is not
        // ESC, otherwise a connection failure for a reply that held no payload.
        if (isBusy.get()) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ESC, ControllerConstants.BIN_BSY);
        }

        if (isNak.get()) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ESC, ControllerConstants.BIN_NAK);
        }

        if (ControllerConstants.BIN_ESC != escapeChar) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ESC, escapeChar);
        }

        throw new DeviceConnectionException("Error! No response received. Command failed! " + request.name());
    }

    /**
     * Skips bytes up to the request's escape byte or the end of the buffer and returns the last
     * byte read, which is the escape byte unless the buffer ran out first. It records the first
     * status byte it meets across calls within one parse; once one flag is set the other two stay
     * false, e.g. ACK then BSY leaves only isAck set.
     */
    private int readEscape(final ByteArrayInputStream bais, final AtomicBoolean isAck, final AtomicBoolean isNak, final AtomicBoolean isBusy) {
        int escapeChar = 0;
        while (true) {
            escapeChar = bais.read();
            // 6 = ACK, 21 = NAK, 7 = busy
            if (!isNak.get() && !isBusy.get() && escapeChar == ControllerConstants.BIN_ACK) {
                isAck.set(true);
            } else if (!isAck.get() && !isBusy.get() && escapeChar == ControllerConstants.BIN_NAK) {
                isNak.set(true);
            } else if (!isAck.get() && !isNak.get() && escapeChar == ControllerConstants.BIN_BSY) {
                isBusy.set(true);
            }

            // Stops on the escape byte even if bytes follow, or on the last byte even if it is not
            // an escape.
            if (bais.available() > 0 && escapeChar != request.getEscapeByte()) {
                continue;
            }

            break;
        }

        return escapeChar;
    }

    private byte[] readData(final ByteArrayInputStream bais) throws IOException {
        int count = 3;
        int sz = 0;
        // Same framing as events: a little-endian length covering the three header and two length
        // bytes, e.g. 0x08 0x00 leaves a 3-byte payload; lengths below 5 throw.
        sz += readResponse(bais);
        sz += readResponse(bais) << 8;
        count = count + 2;

        final int size = sz;
        if (size < count) {
            throw new IOException("Invalid data length: " + size);
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);
        final byte[] data = new byte[size - count];
        // A read at end of stream returns -1, clamped to 0 so the count check below reports the
        // shortfall.
        final int cnt = Math.max(0, bais.read(data));
        baos.write(data);
        count = count + cnt;
        if (count < size) {
            LOG.log(System.Logger.Level.INFO, "count < size");
            // The message compares the expected payload length, size minus the five framing bytes,
            // with what was actually read.
            throw new EOFException("Incomplete data read. Expected: " + (size - 5) + ", Got: " + cnt);
        }

        return baos.toByteArray();
    }

    /**
     * The event's payload is consumed even when no object is registered for its header, so
     * scanning resumes after it; unknown events are dropped without logging.
     */
    private void readEventData(final int escapeChar, final int response, final int requestType,
            final ByteArrayInputStream bais) throws IOException, ConfigException {

        final byte[] header = new byte[]{(byte) escapeChar, (byte) response, (byte) requestType};
        final byte[] data = readData(bais);
        final Communicatable communicatable = eventsMap.get(new BytesKey(header));
        if (communicatable != null) {
            communicatable.readData(new CfgReader(data, charset));
        }
    }

    private int readResponse(final ByteArrayInputStream bais) throws IOException {
        int data = bais.read();
        if (-1 == data) {
            throw new EOFException();
        }
        return data;
    }
}
