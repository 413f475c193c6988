package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.communication.classic.ClassicControllerConstants;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import static java.lang.System.Logger.Level.WARNING;

/**
 * Class the handles the response of a ESRS communication with other devices
 *
 */
public class ResponseHandler {
    private static final System.Logger LOG = System.getLogger(ResponseHandler.class.getName());
    private final ClassicControllerConstants.Request request;
    private final ByteArrayOutputStream baos;
    private byte[] rsp;
    private final long responseTimeout;

    public ResponseHandler(ClassicControllerConstants.Request request, ByteArrayOutputStream baos, long responseTimeout) {
        this.rsp = null;
        this.request = request;
        this.baos = baos;
        this.responseTimeout = responseTimeout;
    }

    public ClassicControllerConstants.Request getRequest() {
        return request;
    }

    public synchronized boolean isResponseMatching(byte[] rsp) {
        // Reject responses whose server byte or request byte don't match the request
        if (rsp.length > 2 &&
            (rsp[1] != request.getServerResponseByte() || rsp[2] != request.getByteValue())
        ) {
            return false;
        }

        // Responses of two bytes or fewer, such as a lone ACK, are accepted without checking.
        // Synchronisation makes the stored response visible to the thread in waitForResponse.
        this.rsp = rsp;
        return true;
    }

    public synchronized void doNotify() {
        notify();
    }

    /**
     * Blocks until the I/O thread has notified us or the response timeout has elapsed,
     * indicating that a response is awaiting for us
     * in {@link #rsp}. The response is processed by {@link #readAck}
     * or {@link #readDataResponse}.
     */
    public synchronized void waitForResponse() throws BusyException, ConfigException, DeviceConnectionException, UnexpectedResponseException {
        // A response stored before this call is used without waiting, so a notify that came first
        // is not missed.
        if (rsp == null) {
            // Wait only once, with a timeout, then whatever response came
            // (even if {@code #rsp} is still null) is handled, preventing deadlocks
            try {
                // A timeout of 0 waits until notified, as Object.wait defines. A wakeup without a
                // response, or an interrupt, falls through to the no-response error below.
                wait(responseTimeout);
            } catch (InterruptedException ex) {
                // ignore
            }
        }

        if (rsp != null) {
            try {
                final ByteArrayInputStream bais = new ByteArrayInputStream(rsp);
                if (request.isReponse() == ClassicControllerConstants.Request.Response.DATA) {
                    readDataResponse(bais);
                } else {
                    readAck(bais);
                }
            } catch (IOException ex) {
                // UnexpectedResponseException is passed on as is; any other IOException, such as
                // an EOFException from a truncated size field, is wrapped.
                if (ex instanceof UnexpectedResponseException re) {
                    throw re;
                } else {
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ex);
                }
            }
        } else {
            throw new DeviceConnectionException("Error! No Response. Command failed! " + request.name());
        }
    }

    /**
     * Reads the given response string and checks for acknowledgement.
     *
     * @param bais the ByteArrayInputStream object containing the response
     * @throws IOException if an I/O error occurs while reading the response or no acknowledgement was received
     */
    private void readAck(final ByteArrayInputStream bais) throws IOException, BusyException, ConfigException {
        int escapeChar = 0;
        // AtomicBoolean serves only as a mutable holder that readEscape can set.
        final AtomicBoolean isBusy = new AtomicBoolean(false);
        final AtomicBoolean isNak = new AtomicBoolean(false);
        final AtomicBoolean isAck = new AtomicBoolean(false);
        while (bais.available() > 0) {
            escapeChar = readEscape(bais, isAck, isNak, isBusy);
            if (bais.available() > 0 && escapeChar == ControllerConstants.BIN_ESC) {
                // (2) read response byte
                int response = bais.read();
                if (response == request.getServerResponseByte()) {
                    // (3) read the request byte
                    if (bais.available() > 0) {
                        int requestType = bais.read();
                        if (requestType == request.getByteValue()) {
                            // Unlike readDataResponse, there is no availability check here, so an
                            // escape header cut off before its size field throws an EOFException.
                            byte[] bytes = readData(bais);
                            if (bytes.length > 0) {
                                baos.write(bytes);
                            }
                        } else {
                            LOG.log(WARNING, "(2) Not expected response: {0}, {1}, {2}",  escapeChar, response);
                        }
                    }
                } else {
                    LOG.log(WARNING, "(2) Not expected response: {0}, {1}, {2}",  escapeChar, response);
                }
            }
        }
        // Checked in this order, but readEscape sets only the first of ACK, NAK and BUSY it sees,
        // so at most one flag is true. A matching data block does not count as an acknowledgement.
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
     * Reads the data response from the given ByteArrayInputStream and checks for the expected Data.
     *
     * @param bais The ByteArrayInputStream containing the data response.
     * @throws IOException If an I/O error occurs or no valid data was received.
     */
    private void readDataResponse(final ByteArrayInputStream bais) throws IOException, BusyException, ConfigException {
        boolean valid = false;
        int escapeChar = 0;
        final AtomicBoolean isBusy = new AtomicBoolean(false);
        final AtomicBoolean isNak = new AtomicBoolean(false);
        final AtomicBoolean isAck = new AtomicBoolean(false);
        // Read the data answer
        while (bais.available() > 0) {
            // (1) read escape char (should be 0x1B)
            escapeChar = readEscape(bais, isAck, isNak, isBusy);
            if (bais.available() > 0) {
                // (2) read response byte (has to be the server response id)
                final int response = bais.read();
                if (response == request.getServerResponseByte()) {
                    // (3) read the request byte
                    if (bais.available() > 0) {
                        int requestType = bais.read();
                        if (requestType == request.getByteValue()) {
                            if (bais.available() > 0) {
                                byte[] bytes = readData(bais);
                                if (bytes.length > 0) {
                                    baos.write(bytes);
                                    // Only a non-empty payload makes the response valid; an ACK
                                    // alone is not enough here.
                                    valid = true;
                                }
                            }
                        } else {
                            LOG.log(WARNING, "Not expected response: {0}, {1}, {2}",  escapeChar, response, requestType);
                        }
                    }
                } else {
                    LOG.log(WARNING, "Not expected response: {0}, {1}, {2}",  escapeChar, response);
                }
            }
        }

        if (valid) {
            return;
        }
        if (isBusy.get()) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ESC, ControllerConstants.BIN_BSY);
        }
        if (isNak.get()) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ESC, ControllerConstants.BIN_NAK);
        }
        // escapeChar holds the last byte readEscape returned, which is not the escape byte if none
        // was found. Example: a lone ACK byte leaves 6 here.
        if (ControllerConstants.BIN_ESC != escapeChar) {
            throw new UnexpectedResponseException(ControllerConstants.BIN_ESC, escapeChar);
        }
        // Reached when a header arrived but its payload was empty. Example: escape, server and
        // request bytes followed by size 0x05 0x00.
        throw new DeviceConnectionException("Error! No response received. Command failed! " + request.name());
    }

    private int readEscape(ByteArrayInputStream bais, AtomicBoolean isAck, AtomicBoolean isNak, AtomicBoolean isBusy) {
        // (1) read up to the escape char, noting ACK (0x06), NAK (0x15) and BUSY (0x07) on the way
        int escapeChar = 0;
        // Reads at least one byte and stops after the escape byte or at the end of the stream;
        // callers check available() first, so the first read does not return -1.
        do {
            escapeChar = bais.read();
            // Each flag is set only while the other two are unset, so the first status byte seen
            // decides.
            if (!isNak.get() && !isBusy.get() && escapeChar == ControllerConstants.BIN_ACK) {
                isAck.set(true);
            } else
            if (!isAck.get() && !isBusy.get() && escapeChar == ControllerConstants.BIN_NAK) {
                isNak.set(true);
            } else
            if (!isAck.get() && !isNak.get() && escapeChar == ControllerConstants.BIN_BSY) {
                isBusy.set(true);
            }
        } while (bais.available() > 0 && escapeChar != request.getEscapeByte());
        return escapeChar;
    }

    /**
     * Reads the data from the given ByteArrayInputStream.
     *
     * @param bais The ByteArrayInputStream containing the data.
     * @return The byte array representing the read data.
     * @throws IOException If an I/O error occurs.
     */
    private byte[] readData(final ByteArrayInputStream bais) throws IOException {
        int size = readResponse(bais);
        size += readResponse(bais) << 8;
        int headerSize = 5;
        // Same layout as the request: the size counts the five header bytes, so 0x09 0x00 means
        // four payload bytes.
        int payloadSize = size - headerSize;
        if (payloadSize <= 0) {
            return new byte[0];
        }
        byte[] data = new byte[payloadSize];
        int bytesRead = bais.read(data);
        // A short read is logged and ends the read with an EOFException, so a partly filled array
        // is never returned.
        if (bytesRead < payloadSize) {
            LOG.log(WARNING, "Incomplete data read. Expected: " + payloadSize + ", Got: " + bytesRead);
            throw new EOFException("Incomplete data read. Expected: " + payloadSize + ", Got: " + bytesRead);
        }
        return data;
    }


    /**
     * Reads a response from a byte array input stream and returns the read data as an integer.
     *
     * @param bais the byte array input stream to read from
     * @return the read data as an integer
     * @throws IOException if an I/O error occurs or if the end of stream is reached
     */
    private int readResponse(ByteArrayInputStream bais) throws IOException {
        final int data = bais.read();
        if (-1 == data) {
            throw new EOFException();
        }
        return data;
    }
}
