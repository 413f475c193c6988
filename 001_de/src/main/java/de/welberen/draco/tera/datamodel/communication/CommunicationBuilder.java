/*
 * Builds binary request frames for a device link and reads back the replies. A caller starts with
 * newRequestBuilder(), sets the request, appends body bytes little-endian through the add methods,
 * optionally enables the checksum, then transmits. The read-write transmit returns the same object
 * as a Rec for reading the answer. The staged interfaces Req, Add and Rec enforce this call order
 * at compile time. One Impl object backs all of them and keeps the request, body bytes and
 * checksum flag between the write and the read. Replies are consumed byte by byte from the
 * controller, skipping unrelated frames until the expected markers appear.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

public final class CommunicationBuilder {
    
    /**
     * Frame length ahead of the body: three header bytes plus the two-byte size field.
     */
    private static final int ESRS_HEADER_SIZE = 5;
    
    private CommunicationBuilder() {
        super();
    }
    
    public static Req newRequestBuilder() {
        return new Impl();
    }
    
    public interface Tra {
        
        void transmit(TeraIOController.WriteController controller) throws IOException;
        
        Rec transmit(TeraIOController.ReadWriteController controller) throws IOException;
        
    }
    
    public interface Rec {
        
        boolean checkResponse(TeraIOController.ReadController controller, int state) throws IOException;
        
        boolean checkAcknowledged(TeraIOController.ReadController controller) throws IOException;
        
        int readResponse(TeraIOController.ReadController controller) throws IOException;
        
        byte[] getResponse(TeraIOController.ReadController controller) throws IOException;
        
    }
    
    public interface Req {
        
        Add setRequest(TeraControllerConstants.Request requestInfo);
        
    }
    
    public interface Add extends Tra, Chk {
        
        Add add1Byte(Number number);
        
        Add add2Byte(Number number);
        
        Add add4Byte(Number number);
        
        Add add(byte[] array);
        
        Add add(String string);
        
    }
    
    public interface Chk {
        
        void setChecksumEnabled(boolean enabled);
        
    }
    
    private static class Impl implements Req, Add, Rec {
        
        /**
         * Body bytes in send order; only the low 8 bits of each entry are written.
         */
        private final List<Number> bodyValues = new ArrayList<>();
        /**
         * When set, the size field counts two extra bytes and a 16-bit sum of all preceding bytes
         * is appended.
         */
        private boolean checksumEnabled = false;
        /**
         * Must be set before transmit or getResponse, since both dereference it.
         */
        private TeraControllerConstants.Request request = null;
        
        @Override
        public Impl setRequest(TeraControllerConstants.Request _request) {
            request = _request;
            return this;
        }
        
        @Override
        public Impl add1Byte(Number number) {
            bodyValues.add(number);
            return this;
        }
        
        @Override
        public Impl add2Byte(Number number) {
            // Little-endian, so 0x1234 adds 0x34 then 0x12. The shift binds tighter than &, so the
            // mask applies to the shifted value.
            bodyValues.add(0xFF & number.intValue());
            bodyValues.add(0xFF & number.intValue() >> 8);
            return this;
        }
        
        @Override
        public Impl add4Byte(Number number) {
            // Adds four bytes, low byte first, so 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
            // intValue() truncates any wider value first.
            bodyValues.add(0xFF & number.intValue());
            bodyValues.add(0xFF & number.intValue() >> 8);
            bodyValues.add(0xFF & number.intValue() >> 16);
            bodyValues.add(0xFF & number.intValue() >> 24);
            return this;
        }
        
        @Override
        public Impl add(byte[] array) {
            for (int idx = 0; idx < array.length; idx++) {
                // Signed bytes are stored as they are; the mask in getCommunique() turns -1 into
                // 0xFF.
                add1Byte(array[idx]);
            }
            return this;
        }
        
        @Override
        public Impl add(String string) {
            for (int idx = 0; idx < string.length(); idx++) {
                // No charset encoding is applied. Only the low 8 bits of each char are written, so
                // characters above 0xFF lose their high byte.
                add1Byte((int) (string.charAt(idx)));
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
         * Returns this so the caller can read the reply with the same request information.
         */
        @Override
        public Impl transmit(TeraIOController.ReadWriteController controller) throws IOException {
            transmitImpl(controller);
            return this;
        }
        
        /**
         * Layout: escape, server-request and request byte, then, only if a body exists, a two-byte
         * little-endian length and the body, then the optional checksum. For example, two body
         * bytes with the checksum give size 5+2+2=9, written as 0x09 0x00, and a frame of 9 bytes
         * in total.
         */
        private byte[] getCommunique() {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            baos.write(0xFF & request.getEscapeByte());
            baos.write(0xFF & request.getServerRequestByte());
            baos.write(0xFF & request.getByteValue());
            if (!bodyValues.isEmpty()) {
                final int size = ESRS_HEADER_SIZE + (checksumEnabled ? 2 : 0) + bodyValues.size();
                baos.write(0xFF & size);
                baos.write(0xFF & size >> 8);
                for (Number number : bodyValues) {
                    baos.write(0xFF & number.intValue());
                }
            }
            // Sums the unsigned values of every byte already buffered, header included, and
            // appends the low 16 bits, low byte first. A sum of 0x1A3 adds 0xA3 0x01. Without a
            // body, the checksum still covers the three header bytes.
            if (checksumEnabled) {
                int checksum = 0;
                final byte[] data = baos.toByteArray();
                for (int i = 0; i < data.length; i++) {
                    checksum += (0xFF & data[i]);
                }
                baos.write(0xFF & checksum);
                baos.write(0xFF & checksum >> 8);
            }
            return baos.toByteArray();
        }
        
        @Override
        public boolean checkAcknowledged(TeraIOController.ReadController controller) throws IOException {
            int readByte = readResponse(controller);
            // An escape byte with at least two more buffered bytes starts an embedded frame. Its
            // type bytes and, unless the size byte equals the escape value, its body are skipped.
            // The byte after that is taken as the state.
            if (readByte == TeraControllerConstants.BIN_ESC && controller.available() >= 2) {
                readByte = controller.read(); // Request-Type-Byte
                readByte = controller.read(); // Response-Type-Byte
                if (controller.available() >= 2) {
                    readByte = controller.read(); // size
                    if (readByte != TeraControllerConstants.BIN_ESC) {
                        int size = readByte;
                        // The size is little-endian and counts the five bytes already read, so a
                        // size of 0x0008 leaves 3 bytes to skip.
                        size = size + (readResponse(controller) << 8) - ESRS_HEADER_SIZE;
                        while (size > 0) {
                            readByte = readResponse(controller); // skip the remaining bytes
                            --size;
                        }
                    }
                }
                readByte = controller.read(); // state byte
            }
            while (readByte != TeraControllerConstants.BIN_ACK && readByte != TeraControllerConstants.BIN_STX && readByte != TeraControllerConstants.BIN_NAK && readByte != TeraControllerConstants.BIN_BSY) {
                if (readByte == TeraControllerConstants.BIN_ESC && controller.available() >= 2) {
                    readByte = controller.read(); // Request-Type-Byte
                    readByte = controller.read(); // Response-Type-Byte
                    if (controller.available() >= 2) {
                        readByte = controller.read(); // size
                        if (readByte != TeraControllerConstants.BIN_ESC) {
                            int size = readByte;
                            size = size + (readResponse(controller) << 8) - ESRS_HEADER_SIZE;
                            while (size > 0) {
                                readByte = readResponse(controller); // skip the remaining bytes
                                --size;
                            }
                        }
                    }
                    readByte = controller.read(); // state byte
                } else {
                    // Drains buffered bytes until a state byte turns up, and blocks for one more
                    // byte only if none does.
                    while (controller.available() > 0) {
                        readByte = controller.read();
                        if (readByte == TeraControllerConstants.BIN_ACK || readByte == TeraControllerConstants.BIN_STX || readByte == TeraControllerConstants.BIN_NAK || readByte == TeraControllerConstants.BIN_BSY) {
                            break;
                        }
                    }
                    if (readByte != TeraControllerConstants.BIN_ACK && readByte != TeraControllerConstants.BIN_STX && readByte != TeraControllerConstants.BIN_NAK && readByte != TeraControllerConstants.BIN_BSY) {
                        readByte = readResponse(controller); // wait for the next byte
                    }
                }
            }
            if (TeraControllerConstants.BIN_ACK == readByte) {
                return true;
            }
            if (TeraControllerConstants.BIN_STX == readByte) {
                while (controller.available() > 0) {
                    controller.read(); // discard the rest of the answer
                }
                return true;                
            }
            if (TeraControllerConstants.BIN_NAK == readByte) {
                throw new UnexpectedResponseException(TeraControllerConstants.BIN_ACK, TeraControllerConstants.BIN_NAK);
            }
            if (TeraControllerConstants.BIN_BSY == readByte) {
                throw new UnexpectedResponseException(TeraControllerConstants.BIN_ACK, TeraControllerConstants.BIN_BSY);
            } else {
                while (controller.available() > 0) {
                    controller.read();  // read all available bytes from the queue
                }
                readByte = readResponse(controller);
            }
            if (TeraControllerConstants.BIN_ACK == readByte) {
                return true;
            }
            throw new UnexpectedResponseException(TeraControllerConstants.BIN_ACK, readByte);
        }
        
        @Override
        public boolean checkResponse(TeraIOController.ReadController controller, int state) throws IOException {
            final int readByte = readResponse(controller);
            if (state == readByte) {
                return true;
            }
            if (TeraControllerConstants.BIN_BSY == readByte) {
                throw new UnexpectedResponseException(state, TeraControllerConstants.BIN_BSY);
            } else {
                while (controller.available() > 0) {
                    controller.read(); // read all available bytes from the queue
                }
            }
            throw new UnexpectedResponseException(state, readByte);
        }
        
        @Override
        public int readResponse(TeraIOController.ReadController controller) throws IOException {
            final int data = controller.read();
            if (-1 == data) {
                throw new EOFException();
            } else {
                return data;
            }
        }
        
        @Override
        public byte[] getResponse(TeraIOController.ReadController controller) throws IOException {
            int count = 0;
            checkResponse(controller, request.getEscapeByte());
            int readByte = readResponse(controller);
            // A type byte other than this request's response byte makes the loop scan the buffered
            // input for the next escape followed by it. If the buffer runs dry first, a new escape
            // and type byte are read with blocking, and a non-escape byte there throws from
            // checkResponse.
            while (request.getServerResponseByte() != readByte) {
                boolean foundNextResponseByte = false;
                while (controller.available() > 0) {
                    readByte = controller.read();
                    if (request.getEscapeByte() != readByte) {
                        continue; // read all available bytes from the queue
                    }
                    readByte = readResponse(controller);
                    if (readByte == request.getServerResponseByte()) {
                        foundNextResponseByte = true;
                        break;
                    }
                }
                if (!foundNextResponseByte) {
                    checkResponse(controller, request.getEscapeByte());
                    readByte = readResponse(controller);
                }
            }
            checkResponse(controller, request.getByteValue());
            count += 3;
            int size;
            if (request.isReponse() == TeraControllerConstants.Request.Response.DATA) {
                int sz = 0;
                sz += readResponse(controller);
                sz += readResponse(controller) << 8;
                count += 2;
                size = sz;
            } else {
                size = 8192;
            }
            // count includes the header bytes already consumed, so the loop stops once the whole
            // frame declared by size is in.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(size - count);
            while (count < size) {
                int available = 0;
                // Polls every 10 ms until input arrives; an interrupt ends the read with an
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
                // Takes the whole buffered chunk when it fits in what remains, otherwise reads
                // single bytes, so no byte beyond the frame is consumed.
                if (available <= (size - count)) {
                    byte[] data = new byte[available];
                    controller.read(data);
                    baos.write(data);
                    count += available;
                } else {
                    baos.write(readResponse(controller));
                    ++count;
                }
            }
            return baos.toByteArray();
        }
        
        /**
         * Call this before transmit, because the flag changes both the size field and the trailing
         * bytes.
         */
        @Override
        public void setChecksumEnabled(boolean enabled) {
            checksumEnabled = enabled;
        }
        
    }
    
}
