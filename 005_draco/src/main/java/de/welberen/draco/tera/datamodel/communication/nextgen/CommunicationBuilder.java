package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CommunicationBuilder {

  private final static System.Logger LOG = System.getLogger(CommunicationBuilder.class.getName());

  /**
   * Shared by every builder, so request IDs run across all requests rather than per builder.
   * Values issued run from 0 to 32766.
   */
  private static int REQUEST_ID = 0;
  
  private CommunicationBuilder() {
    // NOOP
  }

  /**
   * Each call starts an empty body with no protocol and zeroed module, port and component.
   */
  public static Req newRequestBuilder() {
    return new Impl();
  }

  /**
   * The chain starts here, so a protocol must be set before any body data or transmit.
   */
  public static interface Req {
    
    /**
     * Sets the request which is a next gen protocol.
     * @param protocol is the request which is a next gen protocol
     * @return the next step for building the request
     */
    Add setRequest(NextGenControllerConstants.Protocol protocol);
  }

  /**
   * Because Add extends Tra, transmit is offered after any step, including straight after
   * setRequest with an empty body.
   */
  public static interface Add extends Tra {
    
    /**
     * Sets the module, port and component in one method instead of calling the {@link #add4Byte(java.lang.Number) },
     * {@link #add4Byte(java.lang.Number) } and {@link #add4Byte(java.lang.Number) } methods.
     * @param module is the module ID
     * @param port is the tsxx or vcon ID
     * @param component is the t44xx component ID
     * @return the step for adding data to the request body
     */
    Add addIdentifier(int module, int port, int component);
    
    /**
     * Adds a 1byte data to the request body.
     * @param number is the 1byte value
     * @return the step for adding more data to the request body
     */
    Add add1Byte(Number number);
    
    /**
     * Adds a 2byte data to the request body.
     * @param number is the 2byte value
     * @return the step for adding more data to the request body
     */
    Add add2Byte(Number number);
    
    /**
     * Adds a 4byte data to the request body.
     * @param number is the 4byte value
     * @return the step for adding more data to the request body
     */
    Add add4Byte(Number number);
    
    /**
     * Adds byte array to request body.
     * @param value is the byte array
     * @return the step for try sending the request
     */
    Add add(byte[] value);
    
    /**
     * Adds string to request body.
     * @param string is the string
     * @return the step for try sending the request
     */
    Add add(String string);
  }

  public static interface Tra {
    
    /**
     * Sends the request to the endpoint.
     * @param controller is the endpoint where the request should go
     * @param responseHandler receives the request identification and handles the response
     * @throws ConfigException
     * @throws IOException 
     */
    void transmit(WriteController controller, ResponseHandler responseHandler) throws ConfigException, IOException;

    /**
     * Sends the request to the endpoint.
     * @param controller is the endpoint where the request should go
     * @throws IOException 
     */
    void transmit(TeraIOController.WriteController controller) throws IOException;
  }

  private final static class Impl implements Req, Add {

    /**
     * One entry per wire byte. Values are kept as given and cut to 8 bits only when the frame is
     * written.
     */
    private final List<Number> bodyValues;
    private NextGenControllerConstants.Protocol protocol;
    private int module;
    private int port;
    private int component;

    private Impl() {
      this.bodyValues = new ArrayList<>();
      // Must be replaced through setRequest before transmit, since getCommunique reads the
      // protocol fields without a null check.
      this.protocol = null;
    }

    @Override
    public Impl setRequest(final NextGenControllerConstants.Protocol protocol) {
      this.protocol = protocol;
      return this;
    }
    
    @Override
    public Add addIdentifier(final int module, final int port, final int component) {
      // Only stores header values, which are also copied to the response handler. Nothing goes
      // into the body, and a later call overwrites an earlier one. Without this call all three
      // stay 0.
      this.module = module;
      this.port = port;
      this.component = component;
      return this;
    }

    @Override
    public Impl add1Byte(final Number number) {
      // Only the low 8 bits reach the wire, e.g. 0x1FF is sent as FF and byte -1 as FF.
      bodyValues.add(number);
      return this;
    }

    @Override
    public Impl add2Byte(final Number number) {
      // Little-endian: 0x1234 becomes 34 12. Bits above 16 are dropped.
      bodyValues.add(0xff & number.intValue());
      bodyValues.add(0xff & (number.intValue() >> 8));
      return this;
    }

    @Override
    public Impl add4Byte(final Number number) {
      // Little-endian: 0x12345678 becomes 78 56 34 12.
      bodyValues.add(0xff & number.intValue());
      bodyValues.add(0xff & (number.intValue() >> 8));
      bodyValues.add(0xff & (number.intValue() >> 16));
      bodyValues.add(0xff & (number.intValue() >> 24));
      return this;
    }

    @Override
    public Impl add(final byte[] value) {
      // A null array throws NullPointerException on length. Negative bytes are sent as 0x80 to
      // 0xFF.
      for (int idx = 0; idx < value.length; idx++) {
        add1Byte(value[idx]);
      }
      return this;
    }

    @Override
    public Impl add(final String string) {
      // Each char becomes exactly one body byte holding its low 8 bits. No charset is applied and
      // no length or terminator is added.
      for (int idx = 0; idx < string.length(); idx++) {
        add1Byte((int) string.charAt(idx));
      }
      return this;
    }

    @Override
    public void transmit(final WriteController controller, final ResponseHandler rspHandler) throws IOException, ConfigException {
      // The frame is built on every call, so transmitting twice sends the same body under two
      // different request IDs.
      controller.write(getCommunique(rspHandler), rspHandler);
    }

    @Override
    public void transmit(final TeraIOController.WriteController controller) throws IOException {
      // Without a handler, the request ID and identifiers are not recorded anywhere.
      controller.write(getCommunique(null));
    }

    private byte[] getCommunique(final ResponseHandler rspHandler) {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);

      // Wraps before the ID reaches 32767, keeping it inside the two-byte header field.
      if (REQUEST_ID >= 32767) {
        // reset request id
        REQUEST_ID = 0;
      }
      final int requestID = REQUEST_ID++;
      
      // The handler gets the same ID and identifiers that go into the header, so it can match the
      // reply to this request.
      if (rspHandler != null) {
        rspHandler.setRequestID(requestID);
        rspHandler.setModule(module);
        rspHandler.setPort(port);
        rspHandler.setComponent(component);
      }
      
      // main header - 24 bytes including the size field
      baos.write(0xff & protocol.getStart());
      // Layout by offset: start 0, version 1, opcode 2-3, module 4-7, port 8-11, component 12-15,
      // zero 16-17, request ID 18-19, size 20-23. All fields are little-endian.
      baos.write(0xff & protocol.getVersion());
      baos.write(0xff & protocol.getOpcode());
      baos.write(0xff & (protocol.getOpcode() >> 8));
      baos.write(0xff & module);
      baos.write(0xff & (module >> 8));
      baos.write(0xff & (module >> 16));
      baos.write(0xff & (module >> 24));
      baos.write(0xff & port);
      baos.write(0xff & (port >> 8));
      baos.write(0xff & (port >> 16));
      baos.write(0xff & (port >> 24));
      baos.write(0xff & component);
      baos.write(0xff & (component >> 8));
      baos.write(0xff & (component >> 16));
      baos.write(0xff & (component >> 24));
      // Bytes 16 and 17 are always zero.
      baos.write(0);
      baos.write(0);
      baos.write(0xff & requestID);
      baos.write(0xff & (requestID >> 8));

      // total size: header, body and CRC32 - int4
      final int size = 24 + bodyValues.size() + 4;
      // Example: a 6-byte body gives 24 + 6 + 4 = 34, sent as 22 00 00 00. Bytes 22-23 are always
      // zero, so only the low 16 bits of the size are carried.
      baos.write(0xff & size);
      baos.write(0xff & (size >> 8));
      baos.write(0);
      baos.write(0);

      // body 
      for (final Number number : bodyValues) {
        // Body bytes follow the header directly, in the order the add calls were made.
        baos.write(0xff & number.intValue());
      }
      
      // CRC32
      final byte[] data = baos.toByteArray();
      // The checksum covers header and body but not itself. The size field already counted its 4
      // bytes before they are written.
      final int checksum = Utils.calculateCRC32(data);
      // Appended little-endian as the last 4 bytes of the frame.
      baos.write(0xff & checksum);
      baos.write(0xff & (checksum >> 8));
      baos.write(0xff & (checksum >> 16));
      baos.write(0xff & (checksum >> 24));
      return baos.toByteArray();
    }

  }
}
