/*
 * Builds binary request frames for the controller and reads its replies through a chain of step
 * interfaces that all resolve to one private Impl object. A caller starts with newRequestBuilder,
 * picks a Request, appends body bytes and transmits. With a read-write controller, the returned
 * Rec then reads an ACK, a specific byte or a data payload. A frame is ESC, the server request
 * byte and the request's byte value; if a body was added, a little-endian 16-bit total length and
 * the body follow, and optionally a 16-bit sum checksum. The request chosen first also drives how
 * replies are matched and how long they are.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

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
     * Counts ESC, the server request byte, the byte value and the two length bytes; the length
     * field in frames includes these.
     */
    private final static int ESRS_HEADER_SIZE = 5;

    private CommunicationBuilder() {
    }

    /**
     * Each call returns a fresh builder that holds the state of one request only.
     */
    public static Req newRequestBuilder() {
        return new Impl();
    }

    /**
     * First step: a request must be chosen before any bytes are added, since framing and reply
     * matching read it.
     */
    public interface Req {

        public Add setRequest(ControllerConstants.Request request);
    }

    /**
     * Body step: every add method returns the same builder, and transmit and the checksum switch
     * are reached from here.
     */
    public interface Add extends Tra, Chk {

        public Add add1Byte(Number number);

        public Add add2Byte(Number number);

        public Add add4Byte(Number number);

        public Add add(byte[] value);

        public Add add(String string);
    }

    /**
     * setChecksumEnabled returns nothing, so it must be called on a kept reference before
     * transmit, when the frame is built.
     */
    public interface Chk {

        public void setChecksumEnabled(boolean enabled);
    }

    /**
     * The write-only transmit ends the chain; the read-write form returns a Rec bound to the same
     * request.
     */
    public interface Tra {

        public void transmit(MultiviewerIOController.WriteController controller) throws IOException;

        public Rec transmit(MultiviewerIOController.ReadWriteController controller) throws IOException;
    }

    /**
     * Reply step: each method consumes bytes from the controller stream.
     */
    public interface Rec {

        public boolean checkResponse(MultiviewerIOController.ReadController controller, int expectedResponse) throws IOException;

        public boolean checkAcknowledged(MultiviewerIOController.ReadController controller) throws IOException;

        public int readResponse(MultiviewerIOController.ReadController controller) throws IOException;

        public byte[] getResponse(MultiviewerIOController.ReadController controller) throws IOException;
    }
    
    private static class Impl implements Req, Add, Rec {

        /**
         * One entry per body byte, in send order; only the low 8 bits of each entry are written.
         */
        private final List<Number> bodyValues = new ArrayList<>();
        private boolean checksumEnabled = false;
        private ControllerConstants.Request request = null;

        @Override
        public Impl setRequest(ControllerConstants.Request request) {
            this.request = request;
            return this;
        }

        @Override
        public Impl add1Byte(Number number) {
            // Stored unmasked and masked when written, so a byte of -1 is sent as 0xFF.
            bodyValues.add(number);
            return this;
        }

        @Override
        public Impl add2Byte(Number number) {
            // Little-endian: 0x1234 is stored as 0x34, 0x12.
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & (number.intValue() >> 8));
            return this;
        }

        @Override
        public Impl add4Byte(Number number) {
            // Little-endian: 0x12345678 becomes 0x78, 0x56, 0x34, 0x12.
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & (number.intValue() >> 8));
            bodyValues.add(0xff & (number.intValue() >> 16));
            bodyValues.add(0xff & (number.intValue() >> 24));
            return this;
        }

        @Override
        public Impl add(byte[] value) {
            for (int idx = 0; idx < value.length; idx++) {
                add1Byte(value[idx]);
            }
            return this;
        }

        @Override
        public Impl add(String string) {
            for (int idx = 0; idx < string.length(); idx++) {
                // Keeps only the low 8 bits of each char, so chars above 0xFF lose their high
                // byte.
                add1Byte((int) string.charAt(idx));
            }
            return this;
        }

        private void transmitImpl(MultiviewerIOController.WriteController controller) throws IOException {
            controller.write(getCommunique());
        }

        @Override
        public void transmit(MultiviewerIOController.WriteController controller) throws IOException {
            transmitImpl(controller);            
        }

        @Override
        public Impl transmit(MultiviewerIOController.ReadWriteController controller) throws IOException {
            transmitImpl(controller);
            return this;
        }

        /**
         * Rebuilt from the current state on every transmit.
         */
        private byte[] getCommunique() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(ControllerConstants.BUFFER_SIZE);
            baos.write(0xff & request.getEscapeByte());
            baos.write(0xff & request.getServerRequestByte());
            baos.write(0xff & request.getByteValue());
            if (!bodyValues.isEmpty()) {
                // Example: a 4-byte body with checksum gives 5 + 2 + 4 = 11, written as 0x0B,
                // 0x00. With no body, the length field is left out entirely.
                int size = ESRS_HEADER_SIZE + (checksumEnabled ? 2 : 0) + bodyValues.size();
                baos.write(0xff & size);
                baos.write(0xff & (size >> 8));
                for (Number number : bodyValues) {
                    baos.write(0xff & number.intValue());
                }
            }

            if (checksumEnabled) {
                // Sums the unsigned value of every byte written so far, header and length
                // included, and appends the low 16 bits little-endian. For example, ESC, 0x28,
                // 0x41 with no body sums to 27 + 40 + 65 = 0x84, sent as 0x84, 0x00.
                int checksum = 0;
                byte[] data = baos.toByteArray();
                for (int i = 0; i < data.length; i++) {
                    checksum += 0xff & data[i];
                }
                baos.write(0xff & checksum);
                baos.write(0xff & (checksum >> 8));
            }

            return baos.toByteArray();
        }
        
        /**
         * Waits for the controller's verdict on a sent request, skipping any buffered ESC frames
         * that arrive first. ACK or STX means success, and the bytes after STX are thrown away.
         * NAK and BSY raise UnexpectedResponseException. Any other byte is dropped while scanning.
         */
        @Override
        public boolean checkAcknowledged(MultiviewerIOController.ReadController controller) throws IOException {
            int readByte = readResponse(controller);
            // skip a leading message (ESC header with optional size and body)
            if (ControllerConstants.BIN_ESC == readByte && controller.available() >= 2) {
                readByte = controller.read();
                readByte = controller.read();
                if (controller.available() >= 2) {
                    readByte = controller.read();
                    if (readByte != ControllerConstants.BIN_ESC) {
                        int size = readByte;
                        size += readResponse(controller) << 8;
                        size -= ESRS_HEADER_SIZE;
                        for (; size > 0; size--) {
                            readByte = readResponse(controller);
                        }
                    }
                }
                readByte = controller.read();
            }

            while (ControllerConstants.BIN_ACK != readByte && ControllerConstants.BIN_STX != readByte && ControllerConstants.BIN_NAK != readByte && ControllerConstants.BIN_BSY != readByte) {
                if (ControllerConstants.BIN_ESC == readByte && controller.available() >= 2) {
                    readByte = controller.read();
                    readByte = controller.read();
                    if (controller.available() >= 2) {
                        readByte = controller.read();
                        if (readByte != ControllerConstants.BIN_ESC) {
                            int size = readByte;
                            size += readResponse(controller) << 8;
                            size -= ESRS_HEADER_SIZE;
                            for (; size > 0; size--) {
                                readByte = readResponse(controller);
                            }
                        }
                    }
                    readByte = controller.read();
                    continue;
                }
                // With nothing buffered, it blocks on one byte instead of spinning.
                if (controller.available() == 0) {
                    readByte = readResponse(controller); // wait for the next byte
                    continue;
                }
                // Scans buffered bytes for a verdict byte; if none is found, readByte keeps the
                // last byte and the outer loop examines it again.
                while (controller.available() > 0) {
                    readByte = controller.read();
                    if (ControllerConstants.BIN_ACK == readByte || ControllerConstants.BIN_STX == readByte || ControllerConstants.BIN_NAK == readByte || ControllerConstants.BIN_BSY == readByte) {
                        break;
                    }
                }
            }

            if (ControllerConstants.BIN_ACK == readByte) {
                return true;
            } else if (ControllerConstants.BIN_STX == readByte) {
                while (controller.available() > 0) {
                    // discard the remaining bytes
                    controller.read();
                }
                return true;
            } else if (ControllerConstants.BIN_NAK == readByte) {
                throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, ControllerConstants.BIN_NAK);
            } else if (ControllerConstants.BIN_BSY == readByte) {
                throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, ControllerConstants.BIN_BSY);
            }
            
            while (controller.available() > 0) {
                // should not be reached; drain any remaining input
                controller.read();
            }
            readByte = readResponse(controller);
            
            if (ControllerConstants.BIN_ACK == readByte) {
                return true;
            }
            throw new UnexpectedResponseException(ControllerConstants.BIN_ACK, readByte);
        }
        
        @Override
        public boolean checkResponse(MultiviewerIOController.ReadController controller, int expectedResponse) throws IOException {
            // One byte decides the result. On BSY the input is left as is; on any other mismatch,
            // buffered bytes are discarded before throwing so they are not read as the next reply.
            int readByte = readResponse(controller);
            if (expectedResponse == readByte) {
                return true;
            }
            if (ControllerConstants.BIN_BSY == readByte) {
                throw new UnexpectedResponseException(expectedResponse, ControllerConstants.BIN_BSY);
            }
            while (controller.available() > 0) {
                // drain any remaining input
                controller.read();
            }
            throw new UnexpectedResponseException(expectedResponse, readByte);
        }
        
        @Override
        public int readResponse(MultiviewerIOController.ReadController controller) throws IOException {
            // Turns end of stream into an EOFException, so callers never get -1 as data.
            int data = controller.read();
            if (-1 == data) {
                throw new EOFException();
            }
            return data;
        }
        
        /**
         * Reads one reply frame for the request and returns only the bytes after its header and
         * length. The first byte must be ESC. If the next byte is not the server response byte,
         * buffered input is searched for ESC followed by it; failing that, another ESC is required
         * from the stream. The request's byte value must follow.
         */
        @Override
        public byte[] getResponse(MultiviewerIOController.ReadController controller) throws IOException {
            int count = 0;
            checkResponse(controller, request.getEscapeByte());
            int readByte = readResponse(controller);
            while (request.getServerResponseByte() != readByte) {
                boolean foundNextResponseByte = false;
                while (controller.available() > 0) {
                    readByte = controller.read();
                    if (request.getEscapeByte() != readByte) {
                        continue;
                    }
                    readByte = readResponse(controller);
                    if (readByte == request.getServerResponseByte()) {
                        foundNextResponseByte = true;
                        break;
                    }
                }
                // nothing found in the available data, wait for the next header
                if (!foundNextResponseByte) {
                    checkResponse(controller, request.getEscapeByte());
                    readByte = readResponse(controller);
                }
            }
            checkResponse(controller, request.getByteValue());
            
            // The three header bytes already read count toward the frame size.
            count += 3;
            int size;
            // For DATA replies, the length field gives the total frame size, so a length of 16
            // yields 16 - 5 = 11 bytes. Other replies read until 8192 bytes in total, that is 8189
            // more.
            if (request.isReponse() == ControllerConstants.Request.Response.DATA) {
                int sz = 0;
                sz += readResponse(controller);
                sz += (readResponse(controller) << 8);
                count += 2;
                size = sz;
            } else {
                size = ControllerConstants.BUFFER_SIZE;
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
                        // The interrupt flag is set again before converting to
                        // InterruptedIOException, so callers further up still see the interrupt.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                    
                }
                // Takes all buffered bytes at once only when they fit; otherwise it reads one at a
                // time so no byte beyond the frame end is consumed.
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
            // Read only when the frame is built at transmit, so a later change does not affect a
            // frame already sent.
            checksumEnabled = enabled;
        }
        
    }

}
