package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.classic.ClassicControllerConstants;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder for the <b>new</b> classic communication, where the message is build byte by
 * byte.
 */
public final class CommunicationBuilder {
    private static final System.Logger LOG = System.getLogger(CommunicationBuilder.class.getName());
    private final static int ESRS_HEADER_SIZE = 5;

    private CommunicationBuilder() {
    }

    /**
     * The messages are built byte by byte, not per String&lt;-&gt;bytes back and forth.
     *
     * @return a new request builder
     */
    public static Req newRequestBuilder() {
        return new Impl();
    }

    /**
     * One object serves both stages; setRequest returns this typed as Add, so callers can only add
     * body values after a request is chosen.
     */
    private static final class Impl implements Req, Add {

        private final List<Number> bodyValues = new ArrayList<>();
        private boolean checksumEnabled = false;
        private ClassicControllerConstants.Request request = null;

        @Override
        public Impl setRequest(ClassicControllerConstants.Request request) {
            this.request = request;
            return this;
        }

        /**
         * Adds a byte value to the request body with a size of 1.
         *
         * @param number the value to add
         * @return this builder instance
         */
        @Override
        public Impl add1Byte(Number number) {
            // Stored unmasked; only the low byte is written when the message is built, so 0x1FF
            // ends up as 0xFF.
            bodyValues.add(number);
            return this;
        }

        /**
         * Adds a byte value to the request body with a size of 2.
         *
         * @param number the value to add
         * @return this builder instance
         */
        @Override
        public Impl add2Byte(Number number) {
            // each stored value is masked to a single byte, low byte first
            bodyValues.add(0xFF & number.intValue());
            // >> binds tighter than &, so this is the second-lowest byte. Example: 0x1234 stores
            // 0x34 then 0x12.
            bodyValues.add(0xFF & number.intValue() >> 8);
            return this;
        }

        /**
         * Adds a 4-byte value to the request body.
         *
         * @param number the 4-byte value to add
         * @return the current builder instance
         */
        @Override
        public Impl add4Byte(Number number) {
            // Low byte first, taken from intValue(), so a wider value such as a long loses
            // everything above bit 31. Example: 0x12345678 stores 0x78 0x56 0x34 0x12.
            bodyValues.add(0xFF & number.intValue());
            bodyValues.add(0xFF & number.intValue() >> 8);
            bodyValues.add(0xFF & number.intValue() >> 16);
            bodyValues.add(0xFF & number.intValue() >> 24);
            return this;
        }

        /**
         * Adds a byte array to the request body.
         *
         * @param value the byte array to add
         * @return the current builder instance
         */
        @Override
        public Impl add(byte[] value) {
            for (int idx = 0; idx < value.length; idx++) {
                add1Byte(value[idx]);
            }
            return this;
        }

        /**
         * Adds a string to the request body.
         *
         * @param string The string to add.
         * @return The current instance of the builder.
         */
        @Override
        public Impl add(String string) {
            for (int idx = 0; idx < string.length(); idx++) {
                // Each char becomes one byte; a char above 0xFF keeps only its low byte when
                // written.
                add1Byte((int) string.charAt(idx));
            }
            return this;
        }

        private void transmitImpl(TeraIOController.WriteController controller, ResponseHandler rspHandler) throws IOException, BusyException, ConfigException {
            controller.write(getCommunique(), rspHandler);
        }

        /**
         * Transmits the request using the given communication controller and response handler.
         *
         * @param controller the communication controller
         * @throws IOException     if There was an IO exception.
         * @throws BusyException   if the Resource is busy.
         * @throws ConfigException if the configuration is invalid.
         */
        @Override
        public void transmit(TeraIOController.WriteController controller, ResponseHandler rspHandler) throws IOException, BusyException, ConfigException {
            transmitImpl(controller, rspHandler);
        }

        /**
         * Dereferences request, so setRequest must have been given a non-null request before
         * transmit. Every call rebuilds the whole message from the stored values.
         */
        private byte[] getCommunique() {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            baos.write(0xFF & request.getEscapeByte());
            baos.write(0xFF & request.getServerRequestByte());
            baos.write(0xFF & request.getByteValue());

            // With an empty body no size field is sent at all, so the message is just the three
            // request bytes plus the optional checksum.
            if (!bodyValues.isEmpty()) {
                // The size field counts the five header bytes (escape, server, request and two
                // size bytes), the two checksum bytes when enabled, and the body. Example: three
                // body bytes with checksum on gives 5 + 2 + 3 = 10, written as 0x0A 0x00.
                int size = ESRS_HEADER_SIZE + (checksumEnabled ? 2 : 0) + bodyValues.size();
                baos.write(0xFF & size);
                baos.write(0xFF & size >> 8);
                for (var number : bodyValues) {
                    baos.write(0xFF & number.intValue());
                }
            }

            // The checksum is the sum of every byte written so far, header and size included. Only
            // its low 16 bits are sent, low byte first, so a sum of 0x1234 appends 0x34 0x12. It
            // is computed here when the message is built, so setChecksumEnabled may be called
            // before or after the body is added.
            if (checksumEnabled) {
                int checksum = 0;
                var data = baos.toByteArray();
                for (int i = 0; i < data.length; i++) {
                    checksum += 0xFF & data[i];
                }
                baos.write(0xFF & checksum);
                baos.write(0xFF & checksum >> 8);
            }

            return baos.toByteArray();
        }

        @Override
        public void setChecksumEnabled(boolean enabled) {
                this.checksumEnabled = enabled;
        }
    }

    /**
     * A request in construction.
     */
    public interface Req {
        /**
         * Sets a <code>request</code> in the <code>Req</code> object and returns an <code>Add</code> object.
         *
         * @param request the request to set
         * @return the <code>Add</code> object
         */
        Add setRequest(ClassicControllerConstants.Request request);
    }

    /**
     * A request in construction.<br/>
     * Add bytes / Strings to this request with this interface. Use {@link #transmit} to actually send it with a
     * java nio connection.
     */
    public interface Add extends Tra, Chk {

        /**
         * Adds 1 byte to the request.
         *
         * @param number the number to be added as 1 byte
         */
        Add add1Byte(Number number);

        /**
         * Adds a byte to the request body with a size of 2.
         *
         * @param number the number of bytes
         * @return the builder object
         */
        Add add2Byte(Number number);

        /**
         * Adds a number as a 4-byte value to the request.
         *
         * @param number the number to add as a 4-byte value
         * @return the builder instance
         */
        Add add4Byte(Number number);

        /**
         * Adds an array of bytes to the request.
         *
         * @param value the byte array to add
         * @return the builder instance
         */
        Add add(byte[] value);

        /**
         * Adds a string to the request.
         *
         * @param string the string to add
         * @return the builder instance
         */
        Add add(String string);
    }

    /**
     * A constructed request, that can be transmitted.
     */
    public interface Tra {
        void transmit(TeraIOController.WriteController controller, ResponseHandler rspHandler) throws BusyException, ConfigException, IOException;
    }

    /**
     * Interface for the checksum configuration of a request object.
     */
    public interface Chk {
        void setChecksumEnabled(boolean enabled);
    }
}
