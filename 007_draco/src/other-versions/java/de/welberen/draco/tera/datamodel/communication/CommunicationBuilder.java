package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Fluent builder for controller frames: Req picks the request, Add appends body bytes and
 * transmits, Rec reads the reply. One instance holds the state of one request.
 */
public final class CommunicationBuilder {

  /**
   * Escape, server and request bytes plus the two length bytes.
   */
  private static final int ESRS_HEADER_SIZE = 5;

  private CommunicationBuilder() {
    // prevent instantiation
  }

  public static Req newRequestBuilder() {
    return new Impl();
  }

  public interface Tra {

    void transmit(IOController.WriteController wc) throws IOException;

    Rec transmit(IOController.ReadWriteController wc) throws IOException;
  }

  public interface Chk {

    void setChecksumEnabled(boolean checksumEnabled);
  }

  public interface Req {

    Add setRequest(TeraControllerConstants.Request request);

  }

  public interface Add extends Tra, Chk {

    Add add1Byte(Number value);

    Add add2Byte(Number value);

    Add add4Byte(Number value);

    Add add(byte[] value);

    Add add(String string);

  }

  public interface Rec {

    boolean checkResponse(IOController.ReadController controller, int responseByte) throws IOException;

    boolean checkAcknowledged(IOController.ReadController controller) throws IOException;

    int readResponse(IOController.ReadController controller) throws IOException;

    byte[] getResponse(IOController.ReadController controller) throws IOException;

  }

  private static class Impl implements Req, Add, Rec {

    private List<Number> bodyValues = new ArrayList<>();
    private boolean checksumEnabled = false;
    private TeraControllerConstants.Request request = null;

    @Override
    public Impl setRequest(TeraControllerConstants.Request request) {
      this.request = request;
      return this;
    }

    @Override
    public Impl add1Byte(Number data) {
      bodyValues.add(data);
      return this;
    }

    @Override
    public Impl add2Byte(Number data) {
      // Little-endian, low byte first: 0x1234 becomes 0x34, 0x12.
      bodyValues.add(0xFF & data.intValue());
      bodyValues.add(0xFF & (data.intValue() >> 8));
      return this;
    }

    @Override
    public Impl add4Byte(Number data) {
      bodyValues.add(0xFF & data.intValue());
      bodyValues.add(0xFF & (data.intValue() >> 8));
      bodyValues.add(0xFF & (data.intValue() >> 16));
      bodyValues.add(0xFF & (data.intValue() >> 24));
      return this;
    }

    @Override
    public Impl add(byte[] data) {
      for (int idx = 0; idx < data.length; idx++) {
        add1Byte(data[idx]);
      }
      return this;
    }

    /**
     * Each char contributes only its low 8 bits.
     */
    @Override
    public Impl add(String data) {
      for (int idx = 0; idx < data.length(); idx++) {
        add1Byte((int) data.charAt(idx));
      }

      return this;
    }

    private void transmitImpl(IOController.WriteController wc) throws IOException {
      wc.write(getCommunique());
    }

    @Override
    public void transmit(IOController.WriteController wc) throws IOException {
      transmitImpl(wc);
    }

    @Override
    public Impl transmit(IOController.ReadWriteController wc) throws IOException {
      transmitImpl(wc);
      return this;
    }

    /**
     * Frame layout: escape, server and request bytes. When the body is non-empty, a 2-byte
     * little-endian total length and the body follow. Then an optional 2-byte checksum. Example: 3
     * body bytes with checksum give size 5 + 2 + 3 = 10, the whole frame length.
     */
    private byte[] getCommunique() {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);

      // header (is equal for messages without body)
      baos.write(0xFF & request.getEscapeByte());
      baos.write(0xFF & request.getServerRequestByte());
      baos.write(0xFF & request.getByteValue());

      // length of message including all size and checksum bytes
      if (!bodyValues.isEmpty()) {
        final int size = ESRS_HEADER_SIZE + (checksumEnabled ? 2 : 0) + bodyValues.size();
        baos.write(0xFF & size);
        baos.write(0xFF & (size >> 8));

        // body
        for (Number number : bodyValues) {
          baos.write(0xFF & number.intValue());
        }
      }

      if (checksumEnabled) {
        final int checksum;
        {
          int x = 0;
          byte[] data = baos.toByteArray();
          for (int i = 0; i < data.length; i++) {
            x += 0xFF & data[i];
          }
          checksum = x;
        }
        baos.write(0xFF & checksum);
        baos.write(0xFF & (checksum >> 8));
      }

      return baos.toByteArray();
    }

    /**
     * Returns true on ACK (6) or BAK (2); throws on NAK (21) or BELL (7). A leading escape frame
     * is skipped first, using its length bytes when present.
     */
    @Override
    public boolean checkAcknowledged(IOController.ReadController controller) throws IOException {
      int readByte = readResponse(controller);
      // read away a possibly unexpected response (27 = escape byte)
      if (readByte == 27 && controller.available() >= 2) {
        // server byte
        readByte = controller.read();
        // request byte
        readByte = controller.read();
        // if there are at least two more bytes, it may indicate a response with body
        if (controller.available() >= 2) {
          // read length byte (do it this way, because otherwise we might trigger an exception incorrectly)
          readByte = controller.read();
          // an escape byte here means there is no length byte
          if (readByte != 27) {
            // The length counts the whole frame. Example: length 10 minus the 5 header bytes
            // leaves 5 more bytes to skip.
            int size = readByte;
            // read second length byte
            size += (readResponse(controller)) << 8;
            // remove already read bytes from length
            size -= ESRS_HEADER_SIZE;
            // read remaining bytes
            while (size > 0) {
              readByte = readResponse(controller);
              size--;
            }
          }
        }
        if (controller.available() > 0) {
          readByte = controller.read();
        }
      }

      // read until one of ACK (6), BAK (2), NAK (21) or BELL (7) is found
      while (readByte != 6 && readByte != 2 && 
          readByte != 21 && readByte != 7) { 
          while (controller.available() > 0) {
            readByte = controller.read();
            // break out of loop if one of the responses is found
            if (readByte == 6 || readByte == 2 || 
                readByte == 21 || readByte == 7) {
              break;
            }
          }
          if (readByte != 6 && readByte != 2 && readByte != 21 && readByte != 7) {
            readByte = readResponse(controller); // wait for the next byte
          }
      }
      
      // ACK
      if (6 == readByte) {
        return true;
      }

      // BAK: remove all remaining data
      if (2 == readByte) {
        while (controller.available() > 0) {
          controller.read();
        }
        return true;
      }
      if (21 == readByte) {
          throw new UnexpectedResponseException(6, 21);
      }
      if (7 == readByte) {
        throw new UnexpectedResponseException(6, 7);
      }
      
      // remove misc data that has been read so far
      while (controller.available() > 0) {
        controller.read();
      }

      // read another byte and check the response
      readByte = readResponse(controller);
      if (6 == readByte) {
        return true;
      }
      
      // no more reads to be checked, throw a exception
      throw new UnexpectedResponseException(6, readByte);
    }

    @Override
    public boolean checkResponse(IOController.ReadController controller, int responseByte) throws IOException {
      final int readByte = readResponse(controller);

      if (responseByte == readByte) {
        return true;
      }

      // 7 = BELL
      if (7 == readByte) {
        throw new UnexpectedResponseException(responseByte, 7);
      }

      // remove all remaining data
      while (controller.available() > 0) {
        controller.read();
      }

      throw new UnexpectedResponseException(responseByte, readByte);
    }

    @Override
    public int readResponse(IOController.ReadController controller) throws IOException {
      final int readByte = controller.read();
      if (-1 == readByte) {
        throw new EOFException();
      }
      return readByte;
    }

    @Override
    public byte[] getResponse(IOController.ReadController controller) throws IOException {
      int count = 0;

      // check escape byte
      checkResponse(controller, request.getEscapeByte());

      // skip possible leading data from other messages
      int readByte = readResponse(controller);
      // Resynchronises. Any frame whose byte after the escape byte is not the expected server
      // response byte is skipped by scanning for the next escape plus response pair.
      while (request.getServerResponseByte() != readByte) {
        // fast forward to the next escape byte
        boolean foundNextResponseByte = false;
        while (controller.available() > 0) {
          readByte = controller.read();
          if (request.getEscapeByte() == readByte) {
            // read the byte following the escape byte
            readByte = readResponse(controller);
            if (readByte == request.getServerResponseByte()) {
              foundNextResponseByte = true;
              break;
            }
          }
        }

        // if we didn't find the response, check for escape again
        if (!foundNextResponseByte) {
          checkResponse(controller, request.getEscapeByte());
          readByte = readResponse(controller);
        }
      }

      // check request byte
      checkResponse(controller, request.getByteValue());
      count += 3;


      // get the response
      final int size;
      // For DATA responses the 2-byte length includes the header and length bytes. Example: length
      // 10 leaves 10 - 5 = 5 payload bytes. Otherwise count starts at 3, so 8189 bytes are
      // awaited.
      if (request.isReponse() == TeraControllerConstants.Request.Response.DATA) {
        int sz = 0;

        // read byte by byte so we can identify received escape bytes
        sz += readResponse(controller);
        sz += (readResponse(controller) << 8);

        size = sz;
        count += 2;
      } else {
        // size is unknown, read up to 8192 bytes
        size = 8192;
      }

      final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);
      // read the data
      while (count < size) {
        int available = 0;
        // Polls every 10 ms; an interrupt ends the read with an InterruptedIOException.
        while ((available = controller.available()) == 0) {
          try {
            Thread.sleep(10);
          } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
          }
        }
        // Bulk reads happen only when they cannot pass size. Otherwise single bytes are read, so
        // bytes of a following message stay in the stream.
        if (available <= size - count) {
          // if no more bytes are available than needed until the expected size, read all available
          final byte[] data = new byte[available];
          controller.read(data);
          baos.write(data);
          count += available;
        } else {
          // read only a single byte to avoid "puzzling" the message if it is shorter than expected
          baos.write(readResponse(controller));
          count++;
        }
      }

      return baos.toByteArray();
    }

    @Override
    public void setChecksumEnabled(boolean checksumEnabled) {
      this.checksumEnabled = checksumEnabled;
    }

  }
}
