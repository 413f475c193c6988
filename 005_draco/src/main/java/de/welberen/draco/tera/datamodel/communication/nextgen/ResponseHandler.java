/*
 * Matches one outgoing request to its reply frame and decodes that reply. A receiving thread
 * passes each raw frame to isResponseMatching. That method compares the header's version, opcode,
 * response flag, request ID, module, port and component with the values given to the setters, and
 * stores the frame when they all agree. doNotify then wakes the thread blocked in waitForResponse.
 * That thread scans the stored bytes for frames that begin with a start byte and checks each
 * frame's CRC32 footer. It appends verified payloads to the caller's stream and records an
 * Ihse2StatusCode that getStatus returns. The IDs must be set before frames arrive, and the stored
 * frame passes between threads under the instance monitor.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.communication.nextgen.Ihse2HeaderData;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants.Protocol;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.nextgen.TeraControllerConstants.Ihse2StatusCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;

public class ResponseHandler {
    private static final Logger LOG = System.getLogger(ResponseHandler.class.getName());

    private final Protocol protocol;
    /**
     * The caller owns this stream. The payload of each frame whose checksum verifies is appended
     * here in frame order, and nothing resets the stream between frames.
     */
    private final ByteArrayOutputStream baosPayload;

    /**
     * -1 means unset, and isResponseMatching rejects every frame until setRequestID is called.
     * module, port and component also start at -1 and must equal the header fields exactly.
     */
    private int requestID = -1;
    private int module = -1;
    private int port = -1;
    private int component = -1;

    /**
     * Holds the frame accepted by isResponseMatching and stays null until a match arrives.
     * waitForResponse uses this to tell a reply from a timeout.
     */
    private byte[] rsp = null;

    private final long responseTimeout;

    /**
     * Starts as UNKNOWN and is replaced by readDataResponse, so getStatus shows a device status
     * only after waitForResponse has decoded a frame.
     */
    private Ihse2StatusCode status = Ihse2StatusCode.IHSE2_STATUS_UNKNOWN;

    public ResponseHandler(final Protocol protocol, final ByteArrayOutputStream baos, final long responseTimeout) {
        this.protocol = protocol;
        this.baosPayload = baos;
        this.responseTimeout = responseTimeout;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setRequestID(final int requestID) {
        this.requestID = requestID;
    }

    public void setModule(final int module) {
        this.module = module;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setComponent(final int component) {
        this.component = component;
    }

    /**
     * A frame shorter than 24 bytes cannot hold a full header, so it is rejected before parsing.
     * The header is parsed with the flag true, unlike readDataResponse, which passes false for a
     * header whose start byte was already consumed. Each match replaces any frame stored earlier.
     */
    public synchronized boolean isResponseMatching(final byte[] rsp) {

        if (rsp.length < 24) {
            LOG.log(Level.ERROR, "Invalid header size");
            return false;
        }
        if (requestID == -1) {
            LOG.log(Level.ERROR, "Request ID ist not set");
            return false;
        }
        final Ihse2HeaderData headerData = Ihse2HeaderData.readData(rsp, true);
        if (headerData.getVersion() == protocol.getVersion() &&
                headerData.getOpCode() == protocol.getOpcode() &&
                protocol.isResponse(headerData.getFlags()) &&
                headerData.getRequestId() == requestID &&
                headerData.getModule() == module &&
                headerData.getPort() == port &&
                headerData.getComponent() == component) {
            this.rsp = rsp;
            return true;
        }
        return false;
    }

    /**
     * Wakes one thread blocked in waitForResponse. It is meant to follow a true result from
     * isResponseMatching, because the waiter checks rsp again once it wakes.
     */
    public synchronized void doNotify() {
        notify();
    }

    public synchronized void waitForResponse() throws ConfigException, DeviceConnectionException, UnexpectedResponseException {
        // The wait is skipped when the frame arrived before this call, so an early doNotify is not
        // lost. Otherwise the wait lasts at most responseTimeout milliseconds, and a timeout of 0
        // blocks until notified. An interrupt ends the wait early and falls through to the null
        // check below.
        if (rsp == null) {
            try {
                wait(responseTimeout);
            } catch (InterruptedException  ie) {
            }
        }

        if (rsp != null) {
            try {
                final ByteArrayInputStream bais = new ByteArrayInputStream(rsp);
                readDataResponse(bais);
            } catch (IOException ex) {
                // UnexpectedResponseException is passed on unchanged; any other read failure is
                // wrapped together with the protocol name.
                if (ex instanceof UnexpectedResponseException) {
                    throw (UnexpectedResponseException) ex;
                }
                throw new DeviceConnectionException("Error! Command failed! " + protocol.name(), ex);
            }
        } else {
            throw new DeviceConnectionException("Timout Error! No Response. Command failed! " + protocol.name());
        }
    }

    public Ihse2StatusCode getStatus() {
        return status;
    }

    /**
     * Walks the buffer frame by frame. status is cleared to null first, so the final block can
     * tell whether any frame set a status. Each pass finds the next start byte, reads the 23
     * remaining header bytes and accepts the frame if version, opcode, response flag and request
     * ID match. module, port and component are not checked here. valid becomes true once any
     * frame's CRC verifies, but status keeps whatever the last frame set.
     */
    private void readDataResponse(final ByteArrayInputStream bais) throws IOException, ConfigException {

        boolean valid = false;
        int start = 0;

        status = null;
        while (bais.available() > 0) {
            start = readStart(bais);
            // If 24 or fewer bytes are left after the start byte, the frame is treated as too
            // short, and the next pass looks for the next start byte.
            if (bais.available() <= 24) {
                status = Ihse2StatusCode.IHSE2_STATUS_INVALID_DATA_LENGTH;
                continue;
            }

            // header without the start byte
            final byte[] headerDataBytes = new byte[23];
            bais.read(headerDataBytes);

            final Ihse2HeaderData headerData = Ihse2HeaderData.readData(headerDataBytes, false);

            if (headerData.getVersion() == protocol.getVersion() &&
                    headerData.getOpCode() == protocol.getOpcode() &&
                    protocol.isResponse(headerData.getFlags()) &&
                    headerData.getRequestId() == requestID) {
                // The device's own status code is recorded first, and the checks below may replace
                // it.
                status = Ihse2StatusCode.fromValue(headerData.getStatusCode());

                if (bais.available() == 0) {
                    status = Ihse2StatusCode.IHSE2_STATUS_INVALID_DATA_LENGTH;
                    continue;
                }

                final ByteArrayOutputStream baosChecksum = new ByteArrayOutputStream();
                baosChecksum.write(start);
                baosChecksum.write(headerDataBytes);
                // total size minus header (24) and checksum footer (4)
                final int payloadSize = headerData.getSize() - 24 - 4;
                if (payloadSize > 0) {
                    byte[] payloadBytes = readPayload(bais, payloadSize);

                    // readPayload may return fewer bytes than requested; only an empty read is
                    // treated as a length error here.
                    if (payloadBytes.length == 0) {
                        status = Ihse2StatusCode.IHSE2_STATUS_INVALID_DATA_LENGTH;
                        continue;
                    }

                    baosChecksum.write(payloadBytes);

                    // The CRC covers the start byte, the 23 header bytes and the payload, in that
                    // order. It is compared with the 4 bytes that follow them.
                    if (validateChecksum(baosChecksum.toByteArray(), bais)) {
                        baosPayload.write(payloadBytes);
                        valid = true;
                    } else {
                        status = Ihse2StatusCode.IHSE2_STATUS_CHECKSUM_FALSE;
                    }
                } else {
                    if (validateChecksum(baosChecksum.toByteArray(), bais)) {
                        valid = true;
                    } else {
                        status = Ihse2StatusCode.IHSE2_STATUS_CHECKSUM_FALSE;
                    }
                }

            } else {
                LOG.log(Level.INFO, "Not expected response: {0}", headerData.toString());
                status = Ihse2StatusCode.IHSE2_STATUS_NO_RESPONSE;
            }
        }

        // No frame verified. If the last byte readStart returned is not START, no start byte was
        // found, and that case wins; otherwise a null status means the loop recorded nothing.
        if (!valid) {
            if (NextGenControllerConstants.START != start) {
                LOG.log(Level.INFO, "Not expected start byte");
                status = Ihse2StatusCode.IHSE2_STATUS_PROTOCOL_ERROR;
            } else if (status == null) {
                LOG.log(Level.INFO, "No response");
                status = Ihse2StatusCode.IHSE2_STATUS_NO_RESPONSE;
            }
        }
    }

    private boolean validateChecksum(final byte[] data, ByteArrayInputStream bais) throws IOException {
        int checksum = Utils.calculateCRC32(data);
        int referenceChecksum = readChecksum(bais);
        return checksum == referenceChecksum;
    }

    /**
     * Reads at least one byte, then keeps reading until a byte equals the protocol's start byte or
     * the buffer runs out. It returns the last byte read, which is not the start byte when the
     * buffer ends without one.
     */
    private int readStart(final ByteArrayInputStream bais) {
        int startByte = 0;
        do {
            startByte = bais.read();
        } while (bais.available() > 0 && startByte != protocol.getStart());

        return startByte;
    }

    private byte[] readPayload(final ByteArrayInputStream bais, final int payloadSize) throws IOException {
        if (payloadSize <= 0) {
            return new byte[0];
        }

        // Reads at most what is left in the buffer, so a truncated frame yields a short array
        // instead of an exception.
        byte[] data = new byte[Math.min(payloadSize, bais.available())];
        int bytesRead = bais.read(data);
        if (bytesRead < payloadSize) {
            LOG.log(Level.WARNING, "Incomplete data read. Expected: " + payloadSize + ", Got: " + bytesRead);
        }
        return data;
    }


    /**
     * Assembles four bytes little-endian: the bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
     */
    private int readChecksum(final ByteArrayInputStream dis) throws IOException {
        int b0 = dis.read();
        int b1 = dis.read();
        int b2 = dis.read();
        int b3 = dis.read();

        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }
}
