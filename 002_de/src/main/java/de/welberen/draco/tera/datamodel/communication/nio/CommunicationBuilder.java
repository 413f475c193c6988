/*
 * Builds the byte frame for one device request and writes it to an IO controller. The staged
 * builder interfaces force the call order: setRequest first, then body values and the checksum
 * flag, then transmit. Body values are kept as Numbers and become bytes, low 8 bits each, only
 * when transmit assembles the frame of header, size, body and optional checksum.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CommunicationBuilder {
    private static final System.Logger LOG = System.getLogger(CommunicationBuilder.class.getName());

    /**
     * Bytes counted in the size field before the body: three header bytes plus the two size bytes.
     */
    private static final int ESRS_HEADER_SIZE = 5;

    private CommunicationBuilder() {   // prevent instance creation
    }

    public static Req newRequestBuilder() {
        return new Impl();
    }

    // IMPLEMENTATION SECTION
    private final static class Impl implements Req, Add {

        /**
         * One entry per output byte; each entry keeps its full value until getCommunique masks it
         * to 8 bits, so a negative byte such as -128 is sent as 0x80.
         */
        private final List<Number> bodyValues = new ArrayList<>();
        private boolean checksumEnabled = false;
        private ControllerConstants.Request request = null;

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
            // Low byte first: 0x1234 stores 0x34, then 0x12; bits above 16 are dropped.
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & number.intValue()>>8);
            return this;
        }

        @Override
        public Impl add4Byte(final Number number) {
            // Low byte first over four bytes: 0x01020304 stores 04, 03, 02, 01.
            bodyValues.add(0xff & number.intValue());
            bodyValues.add(0xff & number.intValue()>>8);
            bodyValues.add(0xff & number.intValue()>>16);
            bodyValues.add(0xff & number.intValue()>>24);
            return this;
        }

        @Override
        public Impl add(final byte[] value) {
            for (int idx = 0; idx<value.length; idx++) {
                add1Byte(value[idx]);
            }
            return this;
        }

        @Override
        public Impl add(final String string) {
            for (int idx = 0; idx<string.length(); idx++) {
                // Each char becomes one byte, and chars above 0xFF keep only their low 8 bits, so
                // no charset encoding is applied.
                add1Byte((int)string.charAt(idx));
            }
            return this;
        }

        private void transmitImpl(final TeraIOController.WriteController controller, final ResponseHandler rspHandler) throws IOException, BusyException, ConfigException {
            controller.write(getCommunique(), rspHandler);
        }

        @Override
        public void transmit(final TeraIOController.WriteController controller, final ResponseHandler rspHandler) throws IOException, BusyException, ConfigException {
            transmitImpl(controller, rspHandler);
        }

        /**
         * For example, setFileClose with one body byte and no checksum yields six bytes: escape,
         * server request, request, size 06 00, level.
         */
        private byte[] getCommunique() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024*8);
            baos.write(0xff & request.getEscapeByte());
            baos.write(0xff & request.getServerRequestByte());
            baos.write(0xff & request.getByteValue());
            // A request without body values gets no size field, only the three header bytes and
            // the checksum if enabled.
            if (!bodyValues.isEmpty()) {
                // The size covers the whole frame, header and checksum included; only its low 16
                // bits are sent, low byte first.
                int size = ESRS_HEADER_SIZE+(checksumEnabled?2:0)+bodyValues.size();
                baos.write(0xff & size);
                baos.write(0xff & size>>8);
                for (Number number : bodyValues) {
                    baos.write(0xff & number.intValue());
                }
            }
            if (checksumEnabled) {
                // Sum of all unsigned frame bytes so far, size field included, appended as two
                // bytes low first; bytes 01 02 FF sum to 0x0102, sent as 02 01.
                int checksum = 0;
                byte[] data = baos.toByteArray();
                for (int i = 0; i<data.length; i++) {
                    checksum += 0xff & data[i];
                }
                baos.write(0xff & checksum);
                baos.write(0xff & checksum>>8);
            }
            return baos.toByteArray();
        }

        @Override
        public void setChecksumEnabled(boolean enabled) {
            this.checksumEnabled = enabled;
        }
    }

    // INTERFACE SECTION

    /**
     * ======================================
     * BUILDER INTERFACES REQUEST
     * ======================================
     */
    public interface Req {

        /**
         * Must be called first; the frame header bytes come from the request given here.
         */
        public Add setRequest(final ControllerConstants.Request request);

    }

    /**
     * ======================================
     * BUILDER INTERFACES ADD
     * ======================================
     */
    public interface Add extends Tra, Chk {

        public Add add1Byte(final Number b);

        public Add add2Byte(final Number s);

        public Add add4Byte(final Number i);

        public Add add(final byte[] b);

        public Add add(final String s);

    }

    /**
     * ======================================
     * BUILDER INTERFACES MATERIALISE
     * ======================================
     */

    public interface Tra {

        /**
         * The frame is built at call time, so the body and the checksum flag must be set before
         * this.
         */
        public void transmit(final TeraIOController.WriteController controller, final ResponseHandler rspHandler) throws BusyException, ConfigException, IOException;

    }

    /**
     * ======================================
     * BUILDER INTERFACES CHECKSUM
     * ======================================
     */
    public interface Chk {

        /**
         * Switches the appending of a checksum over the sent bytes on or off.
         *
         * @param enabled Do we calculate checksum for byte stream
         */
        public void setChecksumEnabled(final boolean enabled);

    }

}
