/*
 * Declares the control operations that can be sent to a device, each returning a Response<Void>
 * and able to fail with a connection, configuration or unexpected-response exception, and defines
 * their wire opcodes. The nested enum gives each operation a 16-bit opcode in the 0x3000 block.
 * Once per constant, when the enum is first loaded, it builds two five-byte header keys that
 * differ only in their last flags byte: 0 for a request and 1 for a response. The getters return
 * these prebuilt keys without rebuilding them.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public interface ControlController {

    public Response<Void> fetchAndSetCpuConsoleMatrix() throws DeviceConnectionException,
            ConfigException, UnexpectedResponseException;

    public Response<Void> fetchAndSetVirtualConsoleBlock(
            final ConsoleData... consoles) throws
            DeviceConnectionException, ConfigException,
            UnexpectedResponseException;

    public Response<Void> fetchAndSetRealCpuBlock(
            final CpuData... cpus) throws DeviceConnectionException,
            ConfigException, UnexpectedResponseException;

    /**
     * The map is keyed by CPU with a console as each value; setCpuConsoleBlock below takes the
     * opposite direction, keyed by console.
     */
    public Response<Void> setCpuBlock(
            Map<CpuData, ConsoleData> cpuConsoleMap) throws
            DeviceConnectionException, ConfigException,
            UnexpectedResponseException;

    public Response<Void> setCpuConsoleBlock(
            Map<ConsoleData, CpuData> consoleCpuMap) throws
            DeviceConnectionException, ConfigException,
            UnexpectedResponseException;

    public Response<Void> setCpuConsoleInt(int slotIndex, CpuData cpu,
            ConsoleData console, int interfaceType) throws
            DeviceConnectionException, ConfigException,
            UnexpectedResponseException;

    public Response<Void> setOsdMessage(int text_id, String message,
            int timeout_in_s) throws
            DeviceConnectionException, ConfigException,
            UnexpectedResponseException;

    public Response<Void> setUserConsoleLogin(final ConsoleData console,
            final UserData user) throws DeviceConnectionException,
            ConfigException, UnexpectedResponseException;

    Response<Void> setRealCpuBlock(CpuData... cpus) throws
            DeviceConnectionException, ConfigException,
            UnexpectedResponseException;

    Response<Void> setVirtualConsoleBlock(ConsoleData... consoles) throws
            DeviceConnectionException, ConfigException,
            UnexpectedResponseException;

    /**
     * Implements the shared Protocol interface, so start symbol and version come from
     * NextGenControllerConstants and only the opcode varies between constants.
     */
    static enum Ihse2OpControl implements NextGenControllerConstants.Protocol {

        /**
         * Every GET below has a matching SET at the next value, with the GET on the even opcode,
         * for example PORT_GET 0x3002 and PORT_SET 0x3003.
         */
        IHSE2_OP_CONTROL_OSD_MESSAGE_SET(0x3000),
        IHSE2_OP_CONTROL_ALL_OFF(0x3001),

        IHSE2_OP_CONTROL_PORT_GET(0x3002),
        IHSE2_OP_CONTROL_PORT_SET(0x3003),

        IHSE2_OP_CONTROL_PORT_BLOCK_GET(0x3004),
        IHSE2_OP_CONTROL_PORT_BLOCK_SET(0x3005),

        IHSE2_OP_CONTROL_PORT_EX_SET(0x3006),
        IHSE2_OP_CONTROL_PORT_BLOCK_EX_SET(0x3007),

        IHSE2_OP_CONTROL_CONSOLE_GET(0x3008),
        IHSE2_OP_CONTROL_CONSOLE_SET(0x3009),

        IHSE2_OP_CONTROL_CONSOLE_BLOCK_GET(0x300A),
        IHSE2_OP_CONTROL_CONSOLE_BLOCK_SET(0x300B),

        IHSE2_OP_CONTROL_CPU_GET(0x300C),
        IHSE2_OP_CONTROL_CPU_SET(0x300D),

        IHSE2_OP_CONTROL_CPU_BLOCK_GET(0x300E),
        IHSE2_OP_CONTROL_CPU_BLOCK_SET(0x300F),

        IHSE2_OP_CONTROL_CPU_CONSOLE_SET(0x3010),
        IHSE2_OP_CONTROL_CPU_CONSOLE_EX_SET(0x3011),

        IHSE2_OP_CONTROL_CPU_CONSOLE_INT_SET(0x3012),
        IHSE2_OP_CONTROL_CPU_CONSOLE_BLOCK_SET(0x3013),
        IHSE2_OP_CONTROL_CPU_CONSOLE_MATRIX_GET(0x3014),
        IHSE2_OP_CONTROL_CPU_CONSOLE_MATRIX_SET(0x3015),

        IHSE2_OP_CONTROL_VIRTUAL_CONSOLE_GET(0x3016),
        IHSE2_OP_CONTROL_VIRTUAL_CONSOLE_SET(0x3017),

        IHSE2_OP_CONTROL_VIRTUAL_CONSOLE_BLOCK_GET(0x3018),
        IHSE2_OP_CONTROL_VIRTUAL_CONSOLE_BLOCK_SET(0x3019),

        IHSE2_OP_CONTROL_REAL_CPU_GET(0x301A),
        IHSE2_OP_CONTROL_REAL_CPU_SET(0x301B),

        IHSE2_OP_CONTROL_REAL_CPU_BLOCK_GET(0x301C),
        IHSE2_OP_CONTROL_REAL_CPU_BLOCK_SET(0x301D),

        IHSE2_OP_CONTROL_USER_CONSOLE_LOGIN_SET(0x301E),

        IHSE2_OP_CONTROL_EXTENDER_KVM_SET(0x301F),
        IHSE2_OP_CONTROL_CONSOLE_EXTENDER_SET(0x3020),
        
        /**
         * LAST sits one above the highest named operation and MAX marks the top of the 0x3000
         * block; the constructor builds header keys for both like any other constant.
         */
        IHSE2_OP_CONTROL_LAST(0x3021),
        IHSE2_OP_CONTROL_MAX(0x3FFF);

        private final int opCode;
        private final byte[] requestHeaderKey;
        private final byte[] responseHeaderKey;

        /**
         * Both keys are built eagerly in the constructor, so any failure while building them
         * surfaces when the enum class is initialised.
         */
        private Ihse2OpControl(final int opCode) {
            this.opCode = opCode;
            this.requestHeaderKey = buildRequestHeaderKey(opCode);
            this.responseHeaderKey = buildResponseHeaderKey(opCode);
        }

        // Header key: start symbol, version, opcode (low byte, high byte), flags
        private byte[] buildRequestHeaderKey(final int opCode) {
            // The flags byte is the only difference from buildResponseHeaderKey, so the two
            // methods must keep the same byte order.
            try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                // The opcode goes out low byte first: 0x300B gives 0x0B then 0x30, so each key is
                // START, VERSION, 0x0B, 0x30 followed by the flags byte.
                baos.write(0xff & opCode);
                baos.write(0xff & (opCode >> 8));
                // A flags value of 0 leaves the low bit clear, which isResponse reads as a
                // request.
                baos.write(0);
                return baos.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(
                        "Error while building request header", e);
            }
        }

        private byte[] buildResponseHeaderKey(final int opCode) {
            try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                baos.write(0xff & opCode);
                baos.write(0xff & (opCode >> 8));
                // Flags value 1 sets the low bit that isResponse tests, marking this key as the
                // response form.
                baos.write(1);
                return baos.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(
                        "Error while building response header", e);
            }
        }

        @Override
        public int getStart() {
            return NextGenControllerConstants.START;
        }

        @Override
        public int getVersion() {
            return NextGenControllerConstants.VERSION;
        }

        @Override
        public int getOpcode() {
            return opCode;
        }

        @Override
        public boolean isResponse(final int flags) {
            // Only the lowest bit counts, so flags 0x03 is a response and 0x02 is not, whatever
            // the higher bits hold.
            return (flags & 0x1) == 1;
        }

        @Override
        public byte[] getRequestHeaderKey() {
            // Returns the array built in the constructor rather than a copy, so every caller
            // shares the same instance.
            return requestHeaderKey;
        }

        @Override
        public byte[] getResponseHeaderKey() {
            return responseHeaderKey;
        }

    }
}
