/*
 * Decodes unsolicited event frames from the device and hands each payload to the object registered
 * for its header. handleResponse posts the parsing onto the configured RequestProcessor, so the
 * caller returns at once and decoding runs on that processor. A frame is an escape byte, a server
 * byte and a command byte, then a little-endian two-byte length and the payload. The three header
 * bytes, wrapped in BytesKey, select the target in eventsMap, which reads the payload through a
 * CfgReader in the current charset. The processor and map must be set before frames arrive.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.switchmodel.EventHeaderFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

public class EventHandler {

  private static final Logger LOG = Logger.getLogger(EventHandler.class.getName());

  /**
   * Default charset for decoding payloads; setCharset replaces it for frames parsed afterwards.
   */
  private Charset charset = Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName());
  private Map<BytesKey, Communicatable> eventsMap;
  private RequestProcessor rp;

  public EventHandler() {
  }

  public void setCharset(final Charset charset) {
    this.charset = charset;
  }

  public void setEventsMap(final Map<BytesKey, Communicatable> eventsMap) {
    this.eventsMap = eventsMap;
  }

  public void setRequestProcessor(final RequestProcessor rp) {
    this.rp = rp;
  }

  public void handleResponse(final byte[] rsp) {
    // Without a processor the frame is logged and dropped rather than parsed on the calling
    // thread.
    if (rp != null) {
      rp.post(() -> {
        final ByteArrayInputStream bais = new ByteArrayInputStream(rsp);

        // Frames shorter than the three header bytes are ignored without logging.
        if (bais.available() < 3) {
          return;
        }

        int escapeChar = bais.read();

        // ESC
        if (escapeChar == ControllerConstants.BIN_ESC) {
          try {
            readEventData(escapeChar, bais.read(), bais.read(), bais);
          } catch (IOException | ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
          }
        } else {
          LOG.log(Level.WARNING, "Invalid data");
        }
      });
    } else {
      LOG.log(Level.WARNING, "No response handler set");
    }
  }

  private int readResponse(final ByteArrayInputStream bais) throws IOException {
    final int data = bais.read();
    if (-1 == data) {
      throw new EOFException();
    }
    return data;
  }

  private void readEventData(final int escapeChar, final int server, final int command, final ByteArrayInputStream bais) throws IOException, ConfigException {
    final byte[] header = new byte[]{(byte) escapeChar, (byte) server, (byte) command};
    final byte[] data = readData(bais);
    // Locking on the handler keeps posted tasks of this handler from feeding payloads to the
    // registered objects at the same time.
    synchronized (this) {
      final Communicatable communicatable = eventsMap.get(new BytesKey(header));
      if (communicatable != null) {
        // Objects that need the raw header receive it before reading the payload.
        if (communicatable instanceof EventHeaderFeature) {
          ((EventHeaderFeature) communicatable).setEventHeader(header);
        }
        communicatable.readData(new CfgReader(data, charset));
      } else {
        LOG.log(Level.INFO, "Unknown Event: {0} {1} {2}", new Object[]{String.format("%02X ", escapeChar), String.format("%02X ", server), String.format("%02X ", command)});
      }
    }
  }

  private byte[] readData(final ByteArrayInputStream bais) throws IOException {
    int count = 3;
    int sz = 0;

    // A frame of only the three header bytes yields an empty payload, which is still dispatched.
    if (bais.available() < 2) {
      return new byte[0];
    }
    sz += readResponse(bais);
    // The length counts the three header bytes and the two length bytes themselves, e.g. 0x0A 0x00
    // gives 10 and leaves a 5-byte payload; any value under 5 is rejected.
    sz += readResponse(bais) << 8;
    count += 2;

    final int size = sz;
    if (size < count) {
      throw new IOException("Invalid data length: " + size);
    }
    final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);
    if (size - count > 0) {
      final byte[] data = new byte[size - count];
      final int cnt = bais.read(data);

      baos.write(data);

      count = count + cnt;
      // Fewer bytes left than the length promises means a truncated frame.
      if (count < size) {
        throw new java.io.EOFException();
      }
    }

    return baos.toByteArray();
  }
}
