/*
 * Parses one device reply for a single request and waits for it to arrive. A receiver hands each
 * incoming frame buffer to isResponseMatching, which stores it, then calls notifiy to wake the
 * thread blocked in waitForResponse on the same instance. That thread then walks the buffer as a
 * series of frames: an escape byte, a response byte, a request byte, a 2-byte length and a
 * payload. Payload for this request goes into the shared output stream, and any other frame is
 * passed to a listener from eventsMap. ACK, NAK and BUSY marker bytes seen between frames decide
 * whether the call returns or throws.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.communication.ControllerConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class ResponseHandler {

  private static final Logger LOG = Logger.getLogger(ResponseHandler.class.getName());

  private final ControllerConstants.Request request;
  /**
   * Caller-owned sink that collects the payload bytes of frames belonging to this request; readAck
   * and readDataResponse append to it and never reset it.
   */
  private final ByteArrayOutputStream baos;
  /**
   * Stays null until isResponseMatching stores a buffer; waitForResponse uses null to mean nothing
   * was received.
   */
  private byte[] rsp = null;

  /**
   * Listeners for unsolicited frames, keyed by the 3-byte frame header wrapped in a ByteBuffer,
   * which compares by content.
   */
  private final Map<ByteBuffer, Communicatable> eventsMap;

  private final long responseTimeout;
  private final Charset charset;

  public ResponseHandler(final ControllerConstants.Request request, final ByteArrayOutputStream baos, final Map<ByteBuffer, Communicatable> eventsMap, final long responseTimeout, final Charset charset) {
    this.request = request;
    this.baos = baos;
    this.eventsMap = eventsMap;
    this.responseTimeout = responseTimeout;
    this.charset = charset;
  }

  public ControllerConstants.Request getRequest() {
    return request;
  }

  /**
   * The buffer is stored even when it does not match. Buffers of 3 or more bytes match only when
   * byte 1 equals the server response byte and byte 2 equals the request byte. Shorter buffers
   * always count as matching.
   */
  public synchronized boolean isResponseMatching(byte[] rsp) {
    this.rsp = rsp;
    if (2 < rsp.length && (rsp[1] != request.getServerResponseByte() || rsp[2] != request.getByteValue())) {
      return false;
    }
    return true;
  }

  public synchronized void notifiy() {
    notify();
  }

  /**
   * The wait is skipped if a buffer was already stored, so a notify that came before this call is
   * not missed. Interruption is swallowed and handled like a timeout, so a still-null buffer ends
   * in DeviceConnectionException.
   */
  public synchronized void waitForResponse() throws BusyException, ConfigException, DeviceConnectionException {
    if (rsp == null) {
      try {
        wait(responseTimeout);
      } catch (InterruptedException e) {
      }
    }
    if (rsp != null) {
      try {
        final ByteArrayInputStream bais = new ByteArrayInputStream(rsp);
        if (request.isReponse() == ControllerConstants.Request.Response.DATA) {
          readDataResponse(bais);
        } else {
          readAck(bais);
        }
      } catch (IOException ex) {
        throw new DeviceConnectionException("Error! Command failed! " + request.name(), ex);
      }
    } else {
      throw new DeviceConnectionException("Error! No Response. Command failed! " + request.name());
    }
  }

  /**
   * Used for requests that expect only an acknowledgement. The result depends on the marker flags
   * that readEscape sets, not on whether any payload was found. ACK returns, BUSY throws
   * BusyException, NAK throws a wrapped NAK error, and no marker at all reports a missing escape.
   */
  private void readAck(final ByteArrayInputStream bais) throws IOException, BusyException, ConfigException {
    int escapeChar = 0;
    final AtomicBoolean isBusy = new AtomicBoolean(false);
    final AtomicBoolean isNak = new AtomicBoolean(false);
    final AtomicBoolean isAck = new AtomicBoolean(false);

    while (bais.available() > 0) {
      escapeChar = readEscape(bais, isAck, isNak, isBusy);
      // A frame header is parsed only when the byte that ended the scan is 0x1b and more bytes
      // follow; otherwise the loop goes back to scanning.
      if (0 < bais.available() && escapeChar == 0x1b) {
        final int response = bais.read();
        if (response == request.getServerResponseByte()) {
          if (0 < bais.available()) {
            final int requestType = bais.read();
            if (requestType == request.getByteValue()) { // save the data
              final byte[] bytes = readData(bais);
              if (0 < bytes.length) {
                // Matching payload is kept even though an ACK-type reply does not need it.
                baos.write(bytes);
              }
            } else { // check for events
              readEventData(escapeChar, response, requestType, bais);
            }
          }
        } else {
          if (0 < bais.available()) {
            final int requestType = bais.read();

            readEventData(escapeChar, response, requestType, bais);
          }
        }
      }
    }
    if (isAck.get()) {
      return;
    } else if (isBusy.get()) {
      throw new BusyException();
    } else if (isNak.get()) {
      UnexpectedResponseException ure = new UnexpectedResponseException(0x06, 0x15);
      throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
    } else {
      UnexpectedResponseException ure = new UnexpectedResponseException(0x1b);
      throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
    }
  }

  /**
   * Unlike readAck, success here requires at least one non-empty payload frame for this request;
   * an ACK alone is not enough. Failures are checked in order: busy, NAK, last scanned byte not
   * 0x1b, and otherwise no data at all.
   */
  private void readDataResponse(final ByteArrayInputStream bais) throws IOException, BusyException, ConfigException {
    boolean valid = false;
    int escapeChar = 0;
    final AtomicBoolean isBusy = new AtomicBoolean(false);
    final AtomicBoolean isNak = new AtomicBoolean(false);
    final AtomicBoolean isAck = new AtomicBoolean(false);

    while (bais.available() > 0) {
      escapeChar = readEscape(bais, isAck, isNak, isBusy);

      // The header is read after whatever byte ended the scan, without checking that it was 0x1b;
      // that check comes only after the loop, through escapeChar.
      if (0 < bais.available()) {
        final int response = bais.read();
        if (response == request.getServerResponseByte()) {
          if (0 < bais.available()) {
            final int requestType = bais.read();
            if (requestType == request.getByteValue()) { // save the data
              if (0 < bais.available()) {
                final byte[] bytes = readData(bais);
                if (0 < bytes.length) {
                  baos.write(bytes);
                  valid = true;
                }
              }
            } else { // check for events
              readEventData(escapeChar, response, requestType, bais);
            }
          }
        } else {
          if (0 < bais.available()) {
            final int requestType = bais.read();

            readEventData(escapeChar, response, requestType, bais);
          }
        }
      }
    }
    if (valid) {
      return;
    } else if (isBusy.get()) {
      throw new BusyException();
    } else if (isNak.get()) {
      UnexpectedResponseException ure = new UnexpectedResponseException(0x1b, 0x15);
      throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
    } else if (0x1b != escapeChar) {
      UnexpectedResponseException ure = new UnexpectedResponseException(0x1b, escapeChar);
      throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
    } else {
      throw new DeviceConnectionException("Error! No response received. Command failed! " + request.name());
    }
  }

  /**
   * Consumes bytes until it reads the request's escape byte or the buffer runs out, and returns
   * the last byte read. The first of ACK (0x06), NAK (0x15) or BUSY (0x07) seen sets its flag and
   * blocks the other two, so at most one flag ends up true.
   */
  private int readEscape(final ByteArrayInputStream bais, final AtomicBoolean isAck, final AtomicBoolean isNak, final AtomicBoolean isBusy) {
    int escapeChar;
    do {
      escapeChar = bais.read();
      if (!(isNak.get() || isBusy.get()) && escapeChar == 0x06) {
        isAck.set(true);
      } else if (!(isAck.get() || isBusy.get()) && escapeChar == 0x15) {
        isNak.set(true);
      } else if (!(isAck.get() || isNak.get()) && escapeChar == 0x07) {
        isBusy.set(true);
      }
    } while (0 < bais.available() && escapeChar != request.getEscapeByte());
    return escapeChar;
  }

  /**
   * The 16-bit little-endian length covers the whole frame, including the 3 header bytes and the 2
   * length bytes. For example, length bytes 0x0A 0x00 give size 10 and a 5-byte payload. A size
   * below 5 raises IOException, and fewer bytes than the payload needs raise EOFException.
   */
  private byte[] readData(final ByteArrayInputStream bais) throws IOException {
    int count = 3;
    int sz = 0;

    sz += readResponse(bais);
    sz += readResponse(bais) << 8;

    count += 2;           // length

    final int size = sz;
    if (size < count) {
      throw new IOException("Invalid data length: " + size);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);

    byte[] data = new byte[size - count];
    // read returns -1 on an empty stream, so the count is clamped to 0 before it is added.
    final int cnt = Math.max(0, bais.read(data));
    baos.write(data);
    count += cnt;
    if (count < size) {
      LOG.info("coutn < size");
      throw new EOFException("Incomplete data read. Expected: " + (size - 5) + ", Got: " + cnt);
    }
    return baos.toByteArray();
  }

  /**
   * The payload is read even when no listener is registered, which keeps the stream aligned on the
   * next frame.
   */
  private void readEventData(final int escapeChar, final int response, final int requestType, final ByteArrayInputStream bais) throws IOException, ConfigException {
    final byte[] header = {(byte) escapeChar, (byte) response, (byte) requestType};

    final byte[] data = readData(bais);

    Communicatable communicatable = eventsMap.get(ByteBuffer.wrap(header));
    if (communicatable != null) {
      communicatable.readData(new CfgReader(data, charset));
    }
  }

  /**
   * Throws instead of returning -1, so a length field cut short fails rather than adding -1 to the
   * size.
   */
  private int readResponse(final ByteArrayInputStream bais) throws IOException {
    final int data = bais.read();
    if (-1 == data) {
      throw new EOFException();
    }
    return data;
  }

  private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

  /**
   * Each byte becomes two uppercase hex digits, for example 0x1B becomes "1B"; masking with 0xFF
   * stops negative bytes from indexing outside the table.
   */
  private static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = HEX_ARRAY[v >>> 4];
      hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
    }
    return new String(hexChars);
  }
}
