/*
 * Builds binary request telegrams for a device link and reads the replies back through a staged
 * fluent API. newRequestBuilder returns one Impl object typed first as Req, so setRequest has to
 * come first. It then offers Add for body bytes and the checksum switch, and a read/write transmit
 * hands back the same object as Rec for reading the answer. The request, the body values and the
 * checksum flag all live in that one object. The telegram is assembled only when transmit runs, so
 * every add and setChecksumEnabled call must come before it.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

public final class CommunicationBuilder {

   private static final System.Logger LOG = System.getLogger(CommunicationBuilder.class.getName());
   /**
    * Escape byte, server request byte, content byte and two size bytes. The size written into a
    * telegram counts these five bytes as well as the body.
    */
   private static final int ESRS_HEADER_SIZE = 5;

   private CommunicationBuilder() {
   }

   /**
    * Each call gives a fresh builder with an empty body, so requests never share state.
    */
   public static Req newRequestBuilder() {
      return new Impl();
   }

   /**
    * A single object backs every stage interface. The narrower return types only control which
    * calls the caller sees next.
    */
   private static final class Impl implements Req, Add, Rec {

      /**
       * Holds one entry per output byte. Only the low eight bits of each entry are written, so
       * values outside 0..255 are cut down when the telegram is built.
       */
      private final List<Number> bodyValues = new ArrayList<>();
      /**
       * Read only when the telegram is assembled. It adds two bytes to the size field and appends
       * a two-byte sum after the body.
       */
      private boolean checksumEnabled = false;
      private ControllerConstants.Request request = null;

      @Override
      public Impl setRequest(ControllerConstants.Request request) {
         this.request = request;
         return this;
      }

      @Override
      public Impl add1Byte(Number number) {
         bodyValues.add(number);
         return this;
      }

      @Override
      public Impl add2Byte(Number number) {
         // Little-endian, low byte first. Because >> binds tighter than &, this is 0xFF & (value
         // >> 8); for 0x1234 the entries are 0x34 and 0x12.
         bodyValues.add(0xFF & number.intValue());
         bodyValues.add(0xFF & (number.intValue()) >> 8);
         return this;
      }

      @Override
      public Impl add4Byte(Number number) {
         bodyValues.add(0xFF & number.intValue());
         bodyValues.add(0xFF & (number.intValue()) >> 8);
         bodyValues.add(0xFF & (number.intValue()) >> 16);
         bodyValues.add(0xFF & (number.intValue()) >> 24);
         return this;
      }

      /**
       * Negative bytes are stored as they are and masked to 0..255 when written, so (byte) 0x80 is
       * sent as 0x80.
       */
      @Override
      public Impl add(byte[] value) {
         for (int idx = 0; idx < value.length; idx++) {
            add1Byte(value[idx]);
         }
         return this;
      }

      @Override
      public Impl add(String string) {
         // One byte per char, taken from the UTF-16 code unit and cut to its low eight bits at
         // write time; no charset is applied.
         for (int idx = 0; idx < string.length(); idx++) {
            add1Byte((int) string.charAt(idx));
         }
         return this;
      }

      private void transmitImpl(TeraIOController.WriteController controller) throws IOException {
         controller.write(getCommunique());
      }

      @Override
      public void transmit(TeraIOController.WriteController controller) throws IOException {
         transmitImpl(controller);
      }

      /**
       * Sends the same telegram as the write-only variant, but returns this object as Rec so the
       * reply can be read from the same controller.
       */
      @Override
      public Impl transmit(TeraIOController.ReadWriteController controller) throws IOException {
         transmitImpl(controller);
         return this;
      }

      /**
       * Header bytes come first, then the optional size and body, then the optional checksum over
       * everything already written.
       */
      private byte[] getCommunique() {
         ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
         baos.write(0xFF & request.getEscapeByte());
         baos.write(0xFF & request.getServerRequestByte());
         baos.write(0xFF & request.getByteValue());
         // With an empty body, the size field is left out and the telegram has only the three
         // header bytes (plus the checksum, if enabled).
         if (!bodyValues.isEmpty()) {
            // For example, a 3-byte body with the checksum enabled gives 5 + 2 + 3 = 10, written
            // as 0x0A 0x00.
            int size = ESRS_HEADER_SIZE + (checksumEnabled ? 2 : 0) + bodyValues.size();
            baos.write(0xFF & size);
            baos.write(0xFF & (size >> 8));
            for (Number number : bodyValues) {
               baos.write(0xFF & number.intValue());
            }
         }
         // The checksum is the plain sum of all bytes written so far, header and size included.
         // Its low 16 bits are appended little-endian.
         if (checksumEnabled) {
            int checksum = 0;
            byte[] data = baos.toByteArray();
            for (int i = 0; i < data.length; i++) {
               checksum += 0xFF & data[i];
            }
            baos.write(0xFF & checksum);
            baos.write(0xFF & (checksum >> 8));
         }
         return baos.toByteArray();
      }

      /**
       * Reads until one of the four terminal bytes turns up. 0x06 or 0x02 gives true, and 0x15 or
       * 0x07 throws UnexpectedResponseException. Any other byte is either part of an escaped
       * telegram to skip or noise to scan past.
       */
      @Override
      public boolean checkAcknowledged(TeraIOController.ReadController controller) throws IOException {
         int readByte = this.readResponse(controller);
         while (readByte != 0x06 && readByte != 0x02 && readByte != 0x15 && readByte != 0x07) {
            // An escape byte with at least two more bytes buffered starts a telegram that is
            // consumed here, not treated as the answer.
            if (readByte == 27 && controller.available() >= 2) {
               // NIO PIC RESPONSE
               readByte = controller.read(); // response command
               readByte = controller.read(); // responsed command
               if (controller.available() >= 2) {
                  readByte = controller.read();
                  // A second escape byte here means no size follows. Otherwise this byte is the
                  // low size byte of the telegram to skip.
                  if (readByte != 27) {
                     // skip the rest of the answer telegram
                     int size = readByte;
                     size += readResponse(controller) << 8;
                     // The size counts the whole telegram. The five header and size bytes are
                     // already read, so only size minus five remain to skip.
                     size -= 5;
                     while (size > 0) {
                        readByte = readResponse(controller);
                        size--;
                     }
                  }
               }
               // read last byte from answer message
               readByte = controller.read();
            } else {
               // Otherwise the bytes already buffered are scanned for a terminal byte; without one,
               // the next byte is awaited.
               while (controller.available() > 0) {
                  readByte = controller.read();
                  if (readByte == 0x06 || readByte == 0x02 || readByte == 0x15 || readByte == 0x07) {
                     break;
                  }
               }
               if (readByte != 0x06 && readByte != 0x02 && readByte != 0x15 && readByte != 0x07) {
                  readByte = readResponse(controller); // wait for the next byte
               }
            }
         }
         // 0x06 ends with nothing left to drain. 0x02 first empties whatever is buffered, so
         // leftover bytes do not confuse the next read.
         if (0x06 == readByte) {
            return true;
         }
         if (0x02 == readByte) {
            // read all next bytes in queue
            while (controller.available() > 0) {
               controller.read();
            }
            return true;
         }
         if (0x15 == readByte) {
            throw new UnexpectedResponseException(0x06, 0x15);
         }
         if (0x07 == readByte) {
            throw new UnexpectedResponseException(0x06, 0x07);
         }
         // read all next bytes in queue
         while (controller.available() > 0) {
            controller.read();
         }
         readByte = readResponse(controller);
         if (0x06 == readByte) {
            return true;
         }
         throw new UnexpectedResponseException(0x06, readByte);
      }

      @Override
      public boolean checkResponse(TeraIOController.ReadController controller, int expectedResponse) throws IOException {
         int readByte = this.readResponse(controller);
         if (expectedResponse == readByte) {
            return true;
         }
         if (0x07 == readByte) {
            throw new UnexpectedResponseException(expectedResponse, 0x07);
         }
         throw new UnexpectedResponseException(expectedResponse, readByte);
      }

      /**
       * read returns -1 at end of stream. That is turned into EOFException, so callers never take
       * -1 for a data byte.
       */
      @Override
      public int readResponse(TeraIOController.ReadController controller) throws IOException {
         int data = controller.read();
         if (-1 == data) {
            throw new EOFException();
         }
         return data;
      }

      /**
       * Finds the telegram matching the request, then returns the bytes after its header. For DATA
       * responses that means after the size field too.
       */
      @Override
      public byte[] getResponse(TeraIOController.ReadController controller) throws IOException {

         int count = 0;
         // The first byte has to be the escape byte, or UnexpectedResponseException ends the read
         // before any resync.
         checkResponse(controller, request.getEscapeByte());
         int readResponseByte = readResponse(controller);
         int readByteValue = readResponse(controller);
         // wait for relevant Response Byte
         while (request.getServerResponseByte() != readResponseByte || request.getByteValue() != readByteValue) {
            // some problems at the end of the file, try a clear and continue 
            LOG.log(System.Logger.Level.INFO, "Unexpected response: {0} {1}, expected: {2} {3}, Bytes available: {4} ", 
                    Integer.toHexString(readResponseByte), Integer.toHexString(readByteValue), Integer.toHexString(request.getServerResponseByte()), Integer.toHexString(request.getByteValue()), controller.available());
            // On a mismatch, the buffered bytes are scanned for an escape, server response,
            // content byte sequence. If none is buffered, the next three bytes are read blocking
            // and checked again by the outer loop.
            boolean foundNextResponseByte = false;
            while (controller.available() > 0) {
               readResponseByte = controller.read();
               if (request.getEscapeByte() != readResponseByte) {
                  // skip unknown data
                  continue;
               }
               readResponseByte = readResponse(controller);
               if (readResponseByte != request.getServerResponseByte()) {
                  // skip unknown data
                  continue;
               }
               readByteValue = readResponse(controller);
               if (readByteValue == request.getByteValue()) {
                  LOG.log(System.Logger.Level.INFO, "Found next Response");
                  foundNextResponseByte = true;
                  break;
               }
            }
            if (!foundNextResponseByte) {
               LOG.log(System.Logger.Level.INFO, "Wait for next byte sequence");
               checkResponse(controller, request.getEscapeByte());
               readResponseByte = readResponse(controller);
               readByteValue = readResponse(controller);
            }
         }
         // Counts the escape, response and content bytes, so count tracks bytes consumed against
         // the telegram size.
         count += 3;

         int size;
         // The size field counts the whole telegram. A size of 12 leaves 12 - 5 = 7 payload bytes
         // to collect.
         if (request.isReponse() == ControllerConstants.Request.Response.DATA) {
            int sz = 0;
            sz += readResponse(controller);
            sz += readResponse(controller) << 8;
            count += 2;
            size = sz;
         } else {
            // Without a size field, the read goes on until 8192 bytes in total have been consumed,
            // header included.
            size = 8192;
         }
         ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);

         while (count < size) {
            int available = 0;
            // Polls every 10 ms with no timeout. An interrupt ends the read with an
            // InterruptedIOException.
            while ((available = controller.available()) == 0) {
               try {
                  Thread.sleep(10);
               } catch (InterruptedException ex) {
                  Exceptions.printStackTrace(ex);
                  Thread.currentThread().interrupt();
                  throw new InterruptedIOException();
               }
            }
            // Whole buffered blocks are read at once only when they fit in what remains. Otherwise
            // bytes are read one by one, so nothing past this telegram is consumed.
            if (available <= size - count) {
               byte[] data = new byte[available];
               controller.read(data);
               baos.write(data);
               count += available;
            } else {
               baos.write(readResponse(controller));
               count++;
            }
         }

         return baos.toByteArray();
      }

      @Override
      public void setChecksumEnabled(boolean enabled) {
         checksumEnabled = enabled;
      }
   }

   /**
    * Entry stage: only the request type can be set.
    */
   public interface Req {

      Add setRequest(ControllerConstants.Request request);
   }

   /**
    * Body-building stage. It also gives access to transmitting and to the checksum switch.
    */
   public interface Add extends Tra, Chk {

      Add add1Byte(Number number);

      Add add2Byte(Number number);

      Add add4Byte(Number number);

      Add add(byte[] value);

      Add add(String string);
   }

   /**
    * Sending stage. Only the read/write variant moves on to reading the reply.
    */
   public interface Tra {

      void transmit(TeraIOController.WriteController controller) throws IOException;

      Rec transmit(TeraIOController.ReadWriteController controller) throws IOException;
   }

   public interface Rec {

      boolean checkResponse(TeraIOController.ReadController controller, int expectedResponse) throws IOException;

      boolean checkAcknowledged(TeraIOController.ReadController controller) throws IOException;

      int readResponse(TeraIOController.ReadController controller) throws IOException;

      byte[] getResponse(TeraIOController.ReadController controller) throws IOException;
   }

   /**
    * Has to be used before transmit, since the telegram is built during transmit.
    */
   public interface Chk {

      void setChecksumEnabled(boolean enabled);
   }
}
