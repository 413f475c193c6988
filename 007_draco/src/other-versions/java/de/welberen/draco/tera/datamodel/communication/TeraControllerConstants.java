/*
 * Defines the numeric vocabulary of the binary controller protocol: single control bytes, command
 * and mode codes, size limits, and five enum families of requests. Each enum constant pairs a
 * request byte with the kind of answer expected. Its family supplies the escape byte and a fixed
 * server request byte and server response byte, so a caller holding any Request gets every byte it
 * needs through the interface alone. Byte values repeat across families, for example 0x41 in
 * SystemRequest, SwitchRequest and NioPicRequest. A request is therefore identified by its
 * family's server byte together with its own byte value.
 */
package de.welberen.draco.tera.datamodel.communication;

public interface TeraControllerConstants {

    /**
     * Single control bytes. BIN_ESC is also what every Request implementation here returns from
     * getEscapeByte.
     */
    public static final int BIN_ACK = 0x06;
    public static final int BIN_BSY = 0x07;
    public static final int BIN_NAK = 0x15;
    public static final int BIN_STX = 0x02;
    public static final int BIN_ESC = 0x1B;

    /**
     * Command codes. No constant uses 0x04, so the codes are not contiguous and cannot be produced
     * by counting up.
     */
    public static final int BIN_CMD_RESET = 0x01;
    public static final int BIN_CMD_RESTART = 0x02;
    public static final int BIN_CMD_SAVE = 0x03;
    public static final int BIN_CMD_OPEN = 0x05;
    public static final int BIN_CMD_SERVICE = 0x06;
    public static final int BIN_CMD_UPDATE = 0x07;
    public static final int BIN_CMD_SHUTDOWN = 0x08;
    public static final int BIN_CMD_SERVICE_MODE_ON = 0x09;
    public static final int BIN_CMD_SERVICE_MODE_OFF = 0x0A;

    public static final int BIN_CPUCON_STD = 0;
    public static final int BIN_CPUCON_VIDEO = 1;
    public static final int BIN_CPUCON_PRIVATE = 2;

    /**
     * 8 * 1024 evaluates to 8192. Interface fields like this are compile-time constants that
     * callers inline, so changing a value needs every class that reads it to be recompiled.
     */
    public static final int BUFFER_SIZE = (8 * 1024);
    public static final int PACKET_SIZE = 1458;
    public static final int CFGDATASTRUCT_SIZE = 13;

    public static final int BIN_FILE_NONE = 0;
    public static final int BIN_FILE_READ = 1;
    public static final int BIN_FILE_WRITE = 2;

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_10 = 10;

    public static final int DDC_SIZE = 256;

    /**
     * Common contract of the request enums: a byte value, the expected answer kind, the escape
     * byte and the two server bytes of the family.
     */
    public interface Request {

        public int getByteValue();

        /**
         * Returns the Response kind the caller should wait for after sending: DATA, ACK or NONE.
         */
        public Request.Response isReponse();

        public int getEscapeByte();

        public int getServerRequestByte();

        public int getServerResponseByte();

        /**
         * Declared so code holding only a Request can read the constant's name. Each implementing
         * enum satisfies it through Enum.name() without writing the method.
         */
        String name();

        /**
         * Kind of answer expected for a request.
         */
        public enum Response { DATA, ACK, NONE };
    }

    /**
     * System family. Every constant shares server request byte 0x28 and response byte 0x29, and
     * most GET/SET pairs use consecutive values, e.g. GET_CFGDATA 0x41 and SET_CFGDATA 0x42.
     */
    public enum SystemRequest implements TeraControllerConstants.Request {

        GET_CFGDATA(0x41, Response.DATA),
        SET_CFGDATA(0x42, Response.ACK),
        GET_SYSDATA(0x43, Response.DATA),
        SET_SYSDATA(0x44, Response.ACK),
        GET_PORTDATA(0x45, Response.DATA),
        SET_PORTDATA(0x46, Response.ACK),
        GET_CPUDATA(0x47, Response.DATA),
        SET_CPUDATA(0x48, Response.ACK),
        GET_CONDATA(0x49, Response.DATA),
        SET_CONDATA(0x4A, Response.ACK),
        GET_EXTDATA(0x4B, Response.DATA),
        SET_EXTDATA(0x4C, Response.ACK),
        GET_USERDATA(0x4D, Response.DATA),
        SET_USERDATA(0x4E, Response.ACK),
        GET_MODLIST(0x4F, Response.DATA),
        SET_MODLIST(0x50, Response.ACK),
        GET_TIME(0x53, Response.DATA),
        SET_TIME(0x54, Response.ACK),
        OPEN_CONFIG(0x55, Response.ACK),
        SAVE_CONFIG(0x56, Response.ACK),
        GET_FKEYDATA(0x59, Response.DATA),
        SET_FKEYDATA(0x5A, Response.ACK),
        /**
         * Response.NONE, so no answer is awaited after sending SET_LEVEL.
         */
        SET_LEVEL(0x61, Response.NONE),
        GET_LICENCE(0x62, Response.DATA),
        SET_LICENCEKEY(0x64, Response.DATA),
        GET_MATDATA(0x65, Response.DATA),
        SET_MATDATA(0x66, Response.ACK),
        ;

        private int byteValue;
        private Response rps;

        private SystemRequest(int byteValue, Response rps) {
            this.byteValue = byteValue;
            this.rps = rps;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public Response isReponse() {
            return rps;
        }

        @Override
        public int getEscapeByte() {
            return BIN_ESC;
        }

        @Override
        public int getServerRequestByte() {
            return 0x28;
        }

        @Override
        public int getServerResponseByte() {
            return 0x29;
        }
    }

    /**
     * Broadcast family. All three constants expect Response.NONE, and getServerResponseByte
     * returns 0x00 instead of a distinct byte as the other families do.
     */
    public enum BroadcastRequest implements TeraControllerConstants.Request {

        SET_GRIDMASTER(0x43, Response.NONE),
        GET_GRIDINFO(0x55, Response.NONE),
        RET_GRIDINFO(0x56, Response.NONE),
        ;

        private int byteValue;
        private Response rps;

        private BroadcastRequest(int byteValue, Response rps) {
            this.byteValue = byteValue;
            this.rps = rps;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public Response isReponse() {
            return rps;
        }

        @Override
        public int getEscapeByte() {
            return BIN_ESC;
        }

        @Override
        public int getServerRequestByte() {
            return 0x2A;
        }

        @Override
        public int getServerResponseByte() {
            return 0x00;
        }
    }

    /**
     * Switch family with server bytes 0x5B and 0x5D. Constants run consecutively from 0x41 to
     * 0x5A, then SET_RCPU_BLOCK jumps to 0x61 and SET_CPUCON_EX to 0x62, so ordinal position
     * cannot be turned into a byte value arithmetically.
     */
    public enum SwitchRequest implements TeraControllerConstants.Request {

        SET_ALLOFF(0x41, Response.ACK),
        GET_PORT(0x42, Response.DATA),
        SET_PORT(0x43, Response.ACK),
        GET_PORT_BLOCK(0x44, Response.DATA),
        SET_PORT_BLOCK(0x45, Response.ACK),
        GET_MATRIX(0x46, Response.DATA),
        SET_MATRIX(0x47, Response.ACK),
        GET_CON(0x48, Response.DATA),
        SET_CON(0x49, Response.ACK),
        GET_CON_BLOCK(0x4A, Response.DATA),
        SET_CON_BLOCK(0x4B, Response.ACK),
        GET_CPU(0x4C, Response.DATA),
        SET_CPU(0x4D, Response.ACK),
        GET_CPU_BLOCK(0x4E, Response.DATA),
        SET_CPU_BLOCK(0x4F, Response.ACK),
        SET_CPUCON(0x50, Response.ACK),
        SET_CPUCON_BLOCK(0x51, Response.ACK),
        GET_CPUCON_MATRIX(0x52, Response.DATA),
        SET_CPUCON_MATRIX(0x53, Response.ACK),
        GET_VCON(0x54, Response.DATA),
        SET_VCON(0x55, Response.ACK),
        GET_RCPU(0x56, Response.DATA),
        SET_RCPU(0x57, Response.ACK),
        GET_VCON_BLOCK(0x58, Response.DATA),
        SET_VCON_BLOCK(0x59, Response.ACK),
        GET_RCPU_BLOCK(0x5A, Response.DATA),
        SET_RCPU_BLOCK(0x61, Response.ACK),
        SET_CPUCON_EX(0x62, Response.ACK),
        ;

        private int byteValue;
        private Response rps;

        private SwitchRequest(int byteValue, Response rps) {
            this.byteValue = byteValue;
            this.rps = rps;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public Response isReponse() {
            return rps;
        }

        @Override
        public int getEscapeByte() {
            return BIN_ESC;
        }

        @Override
        public int getServerRequestByte() {
            return 0x5B;
        }

        @Override
        public int getServerResponseByte() {
            return 0x5D;
        }
    }

    /**
     * NioPic family with server bytes 0x3C and 0x3E. Declaration order differs from byte order:
     * SET_OSD (0x53) sits between SET_EEPROM (0x49) and SET_FILEOPEN (0x4A), so use getByteValue
     * rather than ordinal() for the wire value.
     */
    public enum NioPicRequest implements TeraControllerConstants.Request {

        GET_VERSION(0x41, Response.DATA),
        SET_UPDATEOPEN(0x42, Response.ACK),
        SET_UPDATEWRITE(0x43, Response.ACK),
        SET_UPDATECLOSE(0x44, Response.ACK),
        SET_RESET(0x45, Response.ACK),
        GET_ID(0x46, Response.DATA),
        GET_NAME(0x47, Response.DATA),
        GET_EEPROM(0x48, Response.DATA),
        SET_EEPROM(0x49, Response.ACK),
        SET_OSD(0x53, Response.ACK),
        SET_FILEOPEN(0x4A, Response.ACK),
        GET_FILEREAD(0x4B, Response.DATA),
        SET_FILEWRITE(0x4C, Response.ACK),
        SET_FILECLOSE(0x4D, Response.ACK),
        GET_DIRECTORY(0x4E, Response.DATA),
        GET_SERIAL(0x4F, Response.DATA),
        GET_UPDATEREAD(0x54, Response.DATA)
        ;

        private int byteValue;
        private Response rps;

        private NioPicRequest(int byteValue, Response rps) {
            this.byteValue = byteValue;
            this.rps = rps;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public Response isReponse() {
            return rps;
        }

        @Override
        public int getEscapeByte() {
            return BIN_ESC;
        }

        @Override
        public int getServerRequestByte() {
            return 0x3C;
        }

        @Override
        public int getServerResponseByte() {
            return 0x3E;
        }
    }

    /**
     * IoCard family: server request byte 0x7B and server response byte 0x7D for every constant
     * except RET_BUSY.
     */
    public enum IoCardRequest implements TeraControllerConstants.Request {

        SET_CMD(0x47, Response.ACK),
        /**
         * A constant-specific body overrides getServerRequestByte to 0x7D, the same value the
         * family returns from getServerResponseByte. Its getClass() is an anonymous subclass, so
         * match by type with getDeclaringClass().
         */
        RET_BUSY(0x4B, Response.ACK) {

            @Override
            public int getServerRequestByte() {
                return 0x7D;
            }
        },;

        private int byteValue;
        private Response rps;

        private IoCardRequest(int byteValue, Response rps) {
            this.byteValue = byteValue;
            this.rps = rps;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public Response isReponse() {
            return rps;
        }

        @Override
        public int getEscapeByte() {
            return BIN_ESC;
        }

        @Override
        public int getServerRequestByte() {
            return 0x7B;
        }

        @Override
        public int getServerResponseByte() {
            return 0x7D;
        }
    }
}
