package de.welberen.draco.tera.datamodel.communication.classic;

import de.welberen.draco.datamodel.communication.classic.ClassicControllerConstants.Request;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.tera.datamodel.communication.TeraIOController.ReadController;
import de.welberen.draco.tera.datamodel.communication.TeraIOController.ReadWriteController;
import de.welberen.draco.tera.datamodel.communication.TeraIOController.WriteController;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Build an sent requests which can be read by the Tera systems
 */
public final class CommunicationBuilder {

    private static final System.Logger LOG = System.getLogger(CommunicationBuilder.class.getName());
    /**
     * Header bytes counted in the size field: escape, server request byte, request byte and the
     * two size bytes.
     */
    private static final int ESRS_HEADER_SIZE = 5;

    private CommunicationBuilder() {
    }

    /**
     * Call setRequest before transmitting, because building the frame dereferences the request and
     * fails with a null request.
     */
    public static Req newRequestBuilder() {
        return new Impl();
    }

    /**
     * The Impl of an communication to Tera systems
     */
    private static final class Impl implements Req, Add, Rec {

        private final List<Number> bodyValues; // the writing buffer
        private boolean checksumEnabled = false;
        private Request request = null;
        
        private Impl() {
            bodyValues = new ArrayList<>();           
        }

        @Override
        public Impl setRequest(Request request) {
            this.request = request;
            return this;
        }

        @Override
        public Impl add1Byte(Number number) {
            // The Number is stored as given and only its low 8 bits are written when the frame is
            // built, so 0x1FF goes out as 0xFF.
            bodyValues.add(number);
            return this;
        }

        @Override
        public Impl add2Byte(Number number) {
            // Little-endian, low byte first, so 0x1234 is stored as 0x34 then 0x12.
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & (number.intValue() >> 8) );
            return this;
        }

        @Override
        public Impl add4Byte(Number number) {
            // Little-endian over intValue(), so a long wider than 32 bits loses its upper bits.
            // 0x12345678 is stored as 0x78 0x56 0x34 0x12.
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & (number.intValue() >> 8) );
            bodyValues.add(0xff & (number.intValue() >> 16) );
            bodyValues.add(0xff & (number.intValue() >> 24) );
            return this;
        }

        @Override
        public Impl add(byte[] value) {
            for (int idx = 0; idx < value.length; idx++) {
                // Bytes are stored signed, and the 0xff mask at frame build time turns -1 back
                // into 0xFF.
                add1Byte(value[idx]);
            }
            return this;
        }

        @Override
        public Impl add(String string) {
            for (int idx = 0; idx < string.length(); idx++) {
                // No charset is applied and only the low byte of each char is sent, so chars above
                // 0xFF lose their high byte.
                add1Byte((int) string.charAt(idx));
            }
            return this;
        }

        /**
         * Sent the prepared writing buffer of this are through an
         * initialized communication controller
         * @param write the communication controller which holds an open connection to an Tera systems
         * @throws IOException so TCP/IP problems
         */
        private void transmitImpl(WriteController write) throws IOException {
            write.write(getCommunique());
        }

        @Override
        public void transmit(WriteController write) throws IOException {
            transmitImpl(write);
        }

        @Override
        public Impl transmit(ReadWriteController write) throws IOException {
            transmitImpl(write);
            return this;
        }

        private byte[] getCommunique() {
            // Frame layout: three header bytes, then, only if a body exists, a 16-bit
            // little-endian size and the body, then the optional checksum.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            baos.write(0xff & request.getEscapeByte());
            baos.write(0xff & request.getServerRequestByte());
            baos.write(0xff & request.getByteValue());
            // With an empty body no size field is written, so the frame is only the three header
            // bytes, plus the checksum if it is enabled.
            if (!bodyValues.isEmpty()) {
                // The size covers header, checksum and body. A 4-byte body with checksum gives 5 +
                // 2 + 4 = 11, written as 0x0B 0x00. Sizes above 0xFFFF are cut to 16 bits.
                final int size = ESRS_HEADER_SIZE + (checksumEnabled ? 2 : 0)+ bodyValues.size();
                baos.write(0xff & size);
                baos.write(0xff & (size >> 8));

                for (final Number number : bodyValues) {
                    baos.write(0xff & number.intValue());
                }
            }
            // add the checksum if nessessary
            if(checksumEnabled){
                // Sum of every byte written so far, header and size included, sent as the low 16
                // bits, low byte first.
                int checksum = 0;
                final byte[] data = baos.toByteArray();
                for(int i=0;i<data.length;i++){
                    checksum += (0xff & data[i]);
                }
                baos.write(0xff & checksum);
                baos.write(0xff & (checksum >> 8));
            }
            return baos.toByteArray();
        }

        /**
         * Check if an AKN is send form the server aka Tera system
         * @param read the communication stream to the Tera system
         * @return true if the Ack is send from the server aka Tera system
         * @throws IOException so TCP/IP problems
         * @throws UnexpectedResponseException by none AKN responses
         */
        @Override
        public boolean checkAcknowledged(ReadController read) throws IOException {
            // Reads until one of 0x06, 0x02, 0x15 or 0x07 is seen. Other bytes are skipped or
            // consumed as part of an interleaved frame.
            int readByte = readResponse(read);
            while (readByte != 0x06
                    && readByte != 0x02
                    && readByte != 0x15
                    && readByte != 0x7
                    ) {
                // An escape with two more bytes buffered starts another frame: its echo and
                // response bytes are dropped, and its size-counted remainder is skipped.
                if ( 0x1b == readByte && read.available() >= 2) {
                    readByte = read.read(); // first echo
                    readByte = read.read(); // first ESRS response
                    // get the second response SOF
                    if (read.available() >= 2) {
                        readByte = read.read();
                        if (readByte != 0x1b) { // escaped value 0x1b
                            // not escape get the size of the response
                            int size = readByte;
                            size += readResponse(read) << 8;
                            // The size field also counts the five header bytes already consumed
                            // here. A size of 9 leaves 4 bytes to skip.
                            size -= 5; // header
                            // skip the size of the second response will not be interesting
                            while (size > 0) {
                                readByte = readResponse(read);
                                size--;
                            }
                        }
                    }
                    readByte = read.read(); // the expected message
                } 
                else if (read.available() == 0) {
                    readByte = readResponse(read); // wait for the next byte
                }
                else {
                    // Drains only what is already buffered and stops at the first terminating
                    // code.
                    while( read.available() > 0){
                        readByte = read.read();
                        if (readByte == 0x06
                            || readByte == 0x02
                            || readByte == 0x15
                            || readByte == 0x7)
                        {                     
                            break;
                        }      
                    }
                }
            }
                        
            if (0x6 == readByte) { // ack
                return true;
            } else if (0x2 == readByte) {
                // clear the read ahead 
                while( read.available() > 0 )
                    read.read();                    
                return true;
            } else if (0x15 == readByte) { // NAK
                // NAK and 0x07 both raise an exception with 0x06 as the expected value.
                throw new UnexpectedResponseException(0x06, 0x15);
            } else if (0x7 == readByte) { // Write till system ready and clear byte
                throw new UnexpectedResponseException(0x06, 0x07);
            } 
            // clean up if this loop be stopped by available == 0 and not hit the expected 
            while( read.available() > 0 )
                read.read();                    
            // ok read again is the next resposne the AKN?
            readByte = readResponse(read);
            if( 0x6 == readByte)
                return true;
            
            throw new UnexpectedResponseException(0x06, readByte);
        }

        @Override
        public boolean checkResponse( ReadController read, int responseByte) throws IOException {
            // Never returns false. Any byte other than the expected one throws.
            int readByte = readResponse(read);
            if (responseByte == readByte) {
                return true;
            } else if (0x7 == readByte) { // Write till system ready and clear byte
                throw new UnexpectedResponseException(responseByte, 0x07);                
            }
            throw new UnexpectedResponseException(responseByte, readByte);                
        }

        @Override
        public int readResponse(ReadController read) throws IOException {
            final int data = read.read();
            // End of stream becomes EOFException, so callers never receive -1 as data.
            if (-1 == data) {
                throw new EOFException();
            }
            return data;
        }

        /**
         * Gets the response of an communication send out by this builder
         * @param read the communication stream to the Tera system
         * @return the response
         * @throws IOException so TCP/IP problems
         * @throws UnexpectedResponseException by none AKN responses
         */
        @Override
        public byte[] getResponse(ReadController read) throws IOException {
            
            // The reply must start with the escape byte, otherwise this throws before any
            // resynchronisation.
            checkResponse(read, request.getEscapeByte());
            int readResponseByte = readResponse(read);
            int readByteValue = readResponse(read);
            while(  request.getServerResponseByte() != readResponseByte || request.getByteValue() != readByteValue) {
                // sometimes occurs that a block of unexpected data arrives and this block must be clear out.
                LOG.log(Level.INFO, "Unexpected response: {0} {1}, expected: {2} {3}, Bytes available: {4} ", 
                        new Object[]{Integer.toHexString(readResponseByte),Integer.toHexString(readByteValue), 
                                        Integer.toHexString(request.getServerResponseByte()), Integer.toHexString(request.getByteValue()),
                                        read.available() });
                boolean foundNextResponseByte = false;
                // skip bytes until the expected response header is found
                while( read.available() > 0 ){
                    readResponseByte = read.read();
                    if( request.getEscapeByte() != readResponseByte )
                        continue; 
                    readResponseByte = readResponse(read);
                    if( readResponseByte != request.getServerResponseByte() )
                        continue;
                    readByteValue = readResponse(read);
                    if( readByteValue == request.getByteValue() ){
                        LOG.log(Level.INFO, "Found next Response");
                        foundNextResponseByte = true;
                        break;
                    }
                }
                // until now nothing found so wait for the next response header
                if( !foundNextResponseByte ){                    
                    // Nothing matched in the buffer, so block for the next frame, which must begin
                    // with the escape byte or checkResponse throws.
                    LOG.log(Level.INFO, "Wait for next byte sequence");
                    checkResponse(read, request.getEscapeByte());
                    readResponseByte = readResponse(read);
                    readByteValue = readResponse(read);
                }              
            }
            // Running count of bytes consumed, compared against totalSize, which includes the
            // header.
            int headerSize = 3; // escape resp value is allread read at this point
            // get the size of response payload
            int totalSize = 0;

            // this command type returns the size of its data
            if( request.isReponse() == Request.Response.DATA ){
                    // DATA replies carry a little-endian size that includes the 5 header bytes.
                    // 0x10 0x00 means 16 - 5 = 11 payload bytes.
                    totalSize += readResponse( read );
                    totalSize = totalSize + (readResponse( read ) << 8);
                    headerSize += 2;
            }
            else{ 
                    if( read.available() > 1 )
                        LOG.log(Level.INFO, "EXPECTED SIZE IS WRONG");
                    // Without a size field the loop below collects 8192 - 3 = 8189 payload bytes.
                    totalSize = 8192;
            }

            // A size field below the header size makes the capacity negative, and the constructor
            // then throws IllegalArgumentException.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(totalSize-headerSize);                

            while( headerSize < totalSize ){
                int available = 0;
                // wait for the next byte
                while ((available = read.available()) == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                }

                // A whole chunk is taken only when it fits in the remaining payload, so bytes of a
                // following frame stay unread.
                if( available <= totalSize - headerSize  ){
                    // read the available amount of data if the read not out of the payload
                    final byte[] data = new byte[available]; 
                    read.read( data );
                    baos.write(data);
                    headerSize += available;						
                }
                else{
                    // otherwise read it bytewise
                    baos.write( readResponse( read ) );
                    headerSize++;
                }
            }

            return baos.toByteArray();
        }

        @Override
        public void setChecksumEnabled(boolean enabled) {
            // Must be set before transmit, since it changes both the size field and the two
            // trailing bytes.
            checksumEnabled = enabled;
        }
    }

    /**
     * Staged builder: setRequest, then body bytes, then transmit. Only the ReadWriteController
     * transmit leads on to reading a reply.
     */
    public interface Req {
        Add setRequest(Request request);
    }

    public interface Add extends Tra, Chk {

        Add add1Byte(Number number);

        Add add2Byte(Number number);

        Add add4Byte(Number number);

        Add add(byte[] value);

        Add add(String string);

    }

    public interface Tra {

        void transmit( WriteController write) throws IOException;

        /**
         * Returns the same builder, so reading the reply still sees the request it was built from.
         */
        Rec transmit(ReadWriteController controller) throws IOException;

    }

    public interface Rec {

        boolean checkResponse(ReadController controller, int responseByte) throws IOException;

        boolean checkAcknowledged(ReadController controller) throws IOException;

        int readResponse(ReadController controller) throws IOException;

        byte[] getResponse(ReadController controller) throws IOException;

    }
    
    public interface Chk{
        void setChecksumEnabled(boolean enabled);        
    }
}
