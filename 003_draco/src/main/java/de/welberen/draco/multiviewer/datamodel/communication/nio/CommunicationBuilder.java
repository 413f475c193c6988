/*
 * Builds binary request frames through a staged fluent interface: Req sets the request, Add
 * appends body bytes and sets the checksum flag, and Tra sends the frame with a ResponseHandler. A
 * frame holds the escape, server request and request bytes, then, if the body is non-empty, a
 * two-byte little-endian total length and the body, then an optional two-byte additive checksum.
 * Body values are kept as numbers and turned into bytes only when transmit assembles the frame.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.communication.ControllerConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CommunicationBuilder {

    /**
     * Three command bytes plus the two length bytes that getCommunique writes before the body.
     */
    private static final int ESRS_HEADER_SIZE = 5;

    private CommunicationBuilder() {
    }

    public static Req newRequestBuilder() {
        return new Impl();
    }

    public static interface Tra {

        public void transmit(final MultiviewerIOController.WriteController controller, final ResponseHandler rspHandler) throws BusyException, ConfigException, IOException;
    }

    public static interface Chk {

        public void setChecksumEnabled(final boolean enabled);
    }

    public static interface Add extends Tra, Chk {

        /**
         * Add 1 Byte Data to the request
         *
         * @param number
         */
        public Add add1Byte(final Number number);

        /**
         * Add 2 Byte Data to the request
         *
         * @param number
         */
        public Add add2Byte(final Number number);

        /**
         * Add 4 Byte Data to the request
         *
         * @param number
         */
        public Add add4Byte(final Number number);

        public Add add(final byte[] value);

        public Add add(final String string);

    }

    public static interface Req {

        public Add setRequest(final ControllerConstants.Request request);

    }

    private static class Impl implements Req, Add {

        /**
         * One element per byte. add1Byte stores the number unmasked and only the low 8 bits are
         * written, e.g. add1Byte(300) sends 0x2C.
         */
        private final List<Number> bodyValues = new ArrayList<>();
        private boolean checksumEnabled = false;
        private ControllerConstants.Request request = null;

        public Impl() {
        }

        @Override
        public Impl setRequest(final ControllerConstants.Request request) {
            this.request = request;
            return this;
        }

        @Override
        public Impl add1Byte(final Number number) {
            bodyValues.add(number);
            return this;
        }

        @Override
        public Impl add2Byte(final Number number) {
            // Little-endian: 0x1234 adds 0x34 then 0x12; bits above 16 are dropped.
            bodyValues.add(0xFF & number.intValue());
            bodyValues.add(0xFF & (number.intValue() >> 8));
            return this;
        }

        @Override
        public Impl add4Byte(final Number number) {
            // Uses intValue, so a long keeps only its low 32 bits; -1 adds FF FF FF FF.
            bodyValues.add(0xFF & number.intValue());
            bodyValues.add(0xFF & (number.intValue() >> 8));
            bodyValues.add(0xFF & (number.intValue() >> 16));
            bodyValues.add(0xFF & (number.intValue() >> 24));
            return this;
        }

        @Override
        public Impl add(final byte[] values) {
            for (int idx = 0; idx < values.length; idx++) {
                add1Byte(values[idx]);
            }
            return this;
        }

        @Override
        public Impl add(final String string) {
            for (int idx = 0; idx < string.length(); idx++) {
                // Each character contributes only its low 8 bits, so characters above 0xFF do not
                // survive intact.
                add1Byte((int) string.charAt(idx));
            }
            return this;
        }

        private void transmitImpl(final MultiviewerIOController.WriteController controller, final ResponseHandler rspHandler) throws IOException, BusyException, ConfigException {
            controller.write(getCommunique(), rspHandler);
        }

        @Override
        public void transmit(final MultiviewerIOController.WriteController controller, final ResponseHandler rspHandler) throws IOException, BusyException, ConfigException {
            transmitImpl(controller, rspHandler);
        }

        /**
         * request must be set first, or reading its bytes throws NullPointerException.
         */
        private byte[] getCommunique() {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            baos.write(0xFF & request.getEscapeByte());
            baos.write(0xFF & request.getServerRequestByte());
            baos.write(0xFF & request.getByteValue());
            // With an empty body no length field is written, so the frame is just the three
            // command bytes (plus checksum if enabled).
            if (!bodyValues.isEmpty()) {
                // The size counts the whole frame. Example: a four-byte body without checksum
                // gives 5 + 4 = 9, and with checksum 11, which matches the bytes actually sent.
                final int size = ESRS_HEADER_SIZE + 0 + (checksumEnabled ? 2 : 0) + bodyValues.size();
                baos.write(0xFF & size);
                baos.write(0xFF & (size >> 8));
                for (final Number number : bodyValues) {
                    baos.write(0xFF & number.intValue());
                }
            }

            // calculate checksum (2 bytes, little endian)
            if (checksumEnabled) {
                // Sums every byte written so far as unsigned (header, length and body) and sends
                // only the low 16 bits; e.g. bytes 1B 01 02 sum to 0x1E and append 1E 00.
                int checksum = 0;
                final byte[] data = baos.toByteArray();
                for (int i = 0; i < data.length; i++) {
                    checksum += 0xFF & data[i];
                }
                baos.write(0xFF & checksum);
                baos.write(0xFF & (checksum >> 8));
            }

            return baos.toByteArray();
        }

        @Override
        public void setChecksumEnabled(final boolean enabled) {
            this.checksumEnabled = enabled;
        }

    }

}
