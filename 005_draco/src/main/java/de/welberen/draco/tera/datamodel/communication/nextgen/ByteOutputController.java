/*
 * Implements WriteController as an in-memory sink: write keeps the array it receives, and read
 * hands that same array back. This lets a request built by CommunicationBuilder be captured rather
 * than sent. Every other WriteController method throws UnsupportedOperationException.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.openide.util.RequestProcessor;

public final class ByteOutputController implements WriteController {

  /**
   * Stays null until the first write, and each later write replaces it.
   */
  private byte[] bytes;
  
  /**
   * Returns the stored reference itself, not a copy, so later changes to the caller's array are
   * visible here.
   */
  public byte[] read() {
    return bytes;
  }

  @Override
  public void connect(long timeout) throws DeviceConnectionException {
    // Connection handling is not supported, so calling connect or any of the following setters
    // fails at run time.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void disconnect(long timeout) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void addConnectionListener(long timeout, ConnectionListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void removeConnectionListener(long timeout, ConnectionListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setRequestProcessor(RequestProcessor requestProcessor) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setEventsMap(Map<BytesKey, Communicatable> eventsMap) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setEventsEnabled(boolean eventsEnabled) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setCharset(Charset charset) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void removeResponse(ResponseHandler responseHandler) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Only stores the reference. The response handler is ignored, and none of the declared
   * exceptions is thrown.
   */
  @Override
  public void write(byte[] bytes, ResponseHandler responseHandler) throws ConfigException, DeviceConnectionException, IOException {
    this.bytes = bytes;
  }
}
