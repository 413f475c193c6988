/*
 * Defines the byte codes for framing requests to a controller over the classic protocol. It
 * extends the inherited constant set with connection ids, binary command numbers, buffer sizes and
 * five request families. Each enum constant pairs a command byte with the kind of reply it expects
 * (ACK, DATA or NONE), and through the Request interface it also supplies an escape byte, a
 * family-specific request marker and a response marker. A frame header is the escape byte, then
 * the family's marker, then the command byte, so one command byte can mean different things in
 * different families; 0x47 is used in four of them. Only SwitchRequest assembles headers itself,
 * while the other families expose the parts through getters.
 */
package de.welberen.draco.tera.datamodel.communication.classic;

import de.welberen.draco.datamodel.communication.classic.ClassicControllerConstants;

public interface TeraControllerConstants extends ClassicControllerConstants {

    /**
     * Interface fields are implicitly public static final, so these two ids are compile-time
     * constants shared by every implementor; they are long, unlike the int command numbers below.
     */
    long IPCPU_CONNECTION_ID    = 99999L;
    long IPEXT_CONNECTION_ID    = 99998L;
    
    /**
     * The binary command numbers are not contiguous: 4, 16 and 17 have no constant here, so a
     * table or range indexed by these values has gaps.
     */
    int BIN_CMD_RESET           = 1;
    int BIN_CMD_RESTART         = 2;
    int BIN_CMD_SAVE            = 3;
    int BIN_CMD_OPEN            = 5;
    int BIN_CMD_SERVICE         = 6;
    int BIN_CMD_UPDATE          = 7;
    int BIN_CMD_SHUTDOWN        = 8;
    int BIN_CMD_SERVICE_MODE_ON = 9;
    int BIN_CMD_SERVICE_MODE_OFF = 10;
    int BIN_CMD_OSUPDATE        = 11;
    int BIN_CMD_TRACEON         = 12;
    int BIN_CMD_TRACEOFF        = 13;
    int BIN_CMD_FASTON          = 14;
    int BIN_CMD_FASTOFF         = 15;
    int BIN_CMD_WEBCTL          = 18;

    /**
     * All sizes are plain int counts; PACKET_SIZE_0403 (1458) is smaller than PACKET_SIZE (8192),
     * so a buffer of PACKET_SIZE can hold either packet.
     */
    int BUFFER_SIZE_PIC         = 1024;
    int PACKET_SIZE_0403        = 1458;
    int PACKET_SIZE             = 8192;
    int CFGDATASTRUCT_SIZE      = 13;
    int DDC_SIZE                = 256;
    int HIDGHOST_SIZE           = 1535;
    int CONFIG_SIZE             = 128;

    /**
     * Switch commands use request marker 0x5b and response marker 0x5d. Constants are mostly
     * declared in ascending byte order, but GET_STATUS_INFORMATION (0x79) comes after GET_STATUS
     * (0x7a), so ordinal order is not byte order.
     */
    public enum SwitchRequest implements Request {

        SET_DIALOG(0x31, ClassicControllerConstants.Request.Response.ACK), //'1' // Öffnet Umschaltdialog
        SET_ALLOFF(0x41, ClassicControllerConstants.Request.Response.ACK), //'A'
        GET_PORT(0x42, ClassicControllerConstants.Request.Response.DATA), //'B'
        SET_PORT(0x43, ClassicControllerConstants.Request.Response.ACK),
        GET_PORT_BLOCK(0x44, ClassicControllerConstants.Request.Response.DATA),
        SET_PORT_BLOCK(0x45, ClassicControllerConstants.Request.Response.ACK),
        /**
         * SET_PORT_EX and SET_PORT_BLOCK_EX expect a DATA reply rather than an ACK, unlike the
         * other SET commands of this family, so a caller has to read a payload after sending them.
         */
        SET_PORT_EX(0x46, ClassicControllerConstants.Request.Response.DATA),
        SET_PORT_BLOCK_EX(0x47, ClassicControllerConstants.Request.Response.DATA), //'G'
        GET_CON(0x48, ClassicControllerConstants.Request.Response.DATA), //'H'
        SET_CON(0x49, ClassicControllerConstants.Request.Response.ACK),
        GET_CON_BLOCK(0x4a, ClassicControllerConstants.Request.Response.DATA),
        SET_CON_BLOCK(0x4b, ClassicControllerConstants.Request.Response.ACK),
        GET_CPU(0x4c, ClassicControllerConstants.Request.Response.DATA), //'L'
        SET_CPU(0x4d, ClassicControllerConstants.Request.Response.ACK),
        GET_CPU_BLOCK(0x4e, ClassicControllerConstants.Request.Response.DATA),
        SET_CPU_BLOCK(0x4f, ClassicControllerConstants.Request.Response.ACK),
        SET_CPUCON(0x50, ClassicControllerConstants.Request.Response.ACK),
        SET_CPUCON_BLOCK(0x51, ClassicControllerConstants.Request.Response.ACK),
        GET_CPUCON_MATRIX(0x52, ClassicControllerConstants.Request.Response.DATA), //'R'
        SET_CPUCON_MATRIX(0x53, ClassicControllerConstants.Request.Response.ACK),
        GET_VCON(0x54, ClassicControllerConstants.Request.Response.DATA), //'T'
        SET_VCON(0x55, ClassicControllerConstants.Request.Response.ACK),
        GET_RCPU(0x56, ClassicControllerConstants.Request.Response.DATA), //'V'
        SET_RCPU(0x57, ClassicControllerConstants.Request.Response.ACK),
        GET_VCON_BLOCK(0x58, ClassicControllerConstants.Request.Response.DATA),
        SET_VCON_BLOCK(0x59, ClassicControllerConstants.Request.Response.ACK),
        GET_RCPU_BLOCK(0x5A, ClassicControllerConstants.Request.Response.DATA), //'Z'
        SET_RCPU_BLOCK(0x61, ClassicControllerConstants.Request.Response.ACK), //'a'
        SET_CPUCON_EX(0x62, ClassicControllerConstants.Request.Response.ACK),
        SET_CPUCON_INT(0x63, ClassicControllerConstants.Request.Response.ACK),
        SET_LOGIN(0x65, ClassicControllerConstants.Request.Response.ACK), //'e'
        SET_KVM(0x66, ClassicControllerConstants.Request.Response.ACK), //'f'
        SET_EXTKVM(0x6a, ClassicControllerConstants.Request.Response.ACK), //'j'
        SET_CONEXT(0x6c, ClassicControllerConstants.Request.Response.ACK), //'l'
        GET_STATUS(0x7a, ClassicControllerConstants.Request.Response.DATA), //'z'
        GET_STATUS_INFORMATION(0x79, ClassicControllerConstants.Request.Response.DATA); //'y'

        /**
         * Kept as int, but every value in this family is below 0x80, so the (byte) casts in the
         * header methods never turn it negative.
         */
        private final int byteValue;
        /**
         * The reply kind tells the caller whether to wait for an acknowledgement, read a data
         * payload, or read nothing after sending the command.
         */
        private final Response response;

        /**
         * Both fields are final and set only here, so a constant's command byte and reply kind
         * cannot change after the enum is initialised.
         */
        private SwitchRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return this.byteValue;
        }

        /**
         * Every family in this interface returns the same escape byte 0x1b; only the marker that
         * follows it distinguishes the families.
         */
        @Override
        public int getEscapeByte() {
            return 0x1b;
        }

        @Override
        public int getServerRequestByte() {
            return 0x5b;
        }

        @Override
        public int getServerResponseByte() {
            return 0x5d;
        }

        @Override
        public Response isReponse() {
            return this.response;
        }

        /**
         * Builds a new three-byte array on each call, so callers may modify the result; for
         * GET_PORT it is {0x1b, 0x5b, 0x42}. The first byte is the literal 0x1b, the same value
         * getEscapeByte() returns, and changing one does not change the other.
         */
        public byte[] getRequestHeader() {
            return new byte[]{0x1b, (byte) getServerRequestByte(), (byte) byteValue};
        }
        
        /**
         * Mirrors getRequestHeader with the response marker, so a reply to GET_PORT begins {0x1b,
         * 0x5d, 0x42}; comparing incoming bytes with this array ties a reply to its command.
         */
        public byte[] getResponseHeader() {
            return new byte[]{0x1b, (byte) getServerResponseByte(), (byte) byteValue};
        }
    }

    /**
     * System commands share the escape byte but use 0x28 and 0x29 as request and response markers.
     * This keeps command bytes such as 0x41 for GET_CFGDATA apart from the Switch family's
     * identical value. No header helper exists here, so callers assemble frames from the getters.
     */
    public enum SystemRequest implements Request {

        GET_FEATURE(0x30, ClassicControllerConstants.Request.Response.DATA), //'0' 48
        GET_CFGDATA(0x41, ClassicControllerConstants.Request.Response.DATA), //'A'
        SET_CFGDATA(0x42, ClassicControllerConstants.Request.Response.ACK), //'B'
        GET_SYSDATA(0x43, ClassicControllerConstants.Request.Response.DATA), //'C'
        SET_SYSDATA(0x44, ClassicControllerConstants.Request.Response.ACK), //'D'
        GET_PORTDATA(0x45, ClassicControllerConstants.Request.Response.DATA), //'E'
        SET_PORTDATA(0x46, ClassicControllerConstants.Request.Response.ACK), //'F'
        GET_CPUDATA(0x47, ClassicControllerConstants.Request.Response.DATA), //'G'
        SET_CPUDATA(0x48, ClassicControllerConstants.Request.Response.ACK), //'H'
        GET_CONDATA(0x49, ClassicControllerConstants.Request.Response.DATA), //'I'
        SET_CONDATA(0x4a, ClassicControllerConstants.Request.Response.ACK), //'J'
        GET_EXTDATA(0x4b, ClassicControllerConstants.Request.Response.DATA), //'K'
        SET_EXTDATA(0x4c, ClassicControllerConstants.Request.Response.ACK), //'L'
        GET_USERDATA(0x4d, ClassicControllerConstants.Request.Response.DATA), //'M'
        SET_USERDATA(0x4e, ClassicControllerConstants.Request.Response.ACK), //'N'
        GET_MODLIST(0x4f, ClassicControllerConstants.Request.Response.DATA), //'O'
        SET_MODLIST(0x50, ClassicControllerConstants.Request.Response.ACK), //'P'
        GET_TIME(0x53, ClassicControllerConstants.Request.Response.DATA), //'S'
        SET_TIME(0x54, ClassicControllerConstants.Request.Response.ACK), //'T'
        OPEN_CONFIG(0x55, ClassicControllerConstants.Request.Response.ACK), //'U' // File open        
        SAVE_CONFIG(0x56, ClassicControllerConstants.Request.Response.ACK), //'V' // File save        
        GET_FKEYDATA(0x59, ClassicControllerConstants.Request.Response.DATA), //'Y'
        SET_FKEYDATA(0x5a, ClassicControllerConstants.Request.Response.ACK), //'Z'
        /**
         * SET_LEVEL expects no reply and SET_LICENCEKEY below expects DATA, so the SET prefix
         * alone does not tell a caller whether to wait for an ACK.
         */
        SET_LEVEL(0x61, ClassicControllerConstants.Request.Response.NONE), //'a'
        GET_LICENCE(0x62, ClassicControllerConstants.Request.Response.DATA), //'b'
        SET_LICENCEKEY(0x64, ClassicControllerConstants.Request.Response.DATA), //'d'

        /**
         * From here on the byte values are not ascending (0x70, 0x71, then 0x6f), so a lookup by
         * byte value cannot rely on ordinal position.
         */
        GET_MATDATA(0x65, ClassicControllerConstants.Request.Response.DATA), //'e'  //Matrixdaten für ein Modul
        SET_MATDATA(0x66, ClassicControllerConstants.Request.Response.ACK), //'f'
        GET_MATCPUINFO(0x69, ClassicControllerConstants.Request.Response.DATA), //'i'

        GET_REMDATA(0x70, ClassicControllerConstants.Request.Response.DATA), //'p'  //Modemdaten holen
        SET_REMDATA(0x71, ClassicControllerConstants.Request.Response.ACK), //'q'  //Modemdaten setzen
        GET_ACCESS(0x6f, ClassicControllerConstants.Request.Response.DATA), //'o' // Access
        GET_LANDATA(0x75, ClassicControllerConstants.Request.Response.DATA), //'u' //pLanAdrData
        GET_MODFILE(0x77, ClassicControllerConstants.Request.Response.DATA), //'w' //ModulespezifischeFiletransfers
        GET_RESINFO(0x78, ClassicControllerConstants.Request.Response.DATA), //'x' //Resourceninfo lesen
        GET_IPEXTCFG(0x79, ClassicControllerConstants.Request.Response.DATA), //'y' //IP Ext
        SET_IPEXTCFG(0x7a, ClassicControllerConstants.Request.Response.ACK); //'z' //IP Ext

        private final int byteValue;
        private final Response response;

        private SystemRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return this.byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 0x1b;
        }

        @Override
        public int getServerRequestByte() {
            return 0x28;
        }

        @Override
        public int getServerResponseByte() {
            return 0x29;
        }

        @Override
        public Response isReponse() {
            return this.response;
        }
    }

    /**
     * IO card commands use 0x7b as their default request marker and 0x7d as response marker, after
     * the shared escape byte.
     */
    public enum IoCardRequest implements Request {

        /**
         * SET_CMD and SET_CMD_RESTART_CPU carry the same command byte 0x47 and differ only in
         * reply kind, so a reply matched by byte value alone cannot tell which one was sent.
         */
        SET_CMD(0x47, ClassicControllerConstants.Request.Response.ACK),
        SET_CMD_RESTART_CPU(0x47, ClassicControllerConstants.Request.Response.NONE),
        RET_BUSY(0x4b, ClassicControllerConstants.Request.Response.ACK) { // RET_BUSY uses the response byte as request byte

            // This constant-specific body overrides only the request marker, so RET_BUSY's frame
            // starts 0x1b, 0x7d, 0x4b. A constant with a body is an anonymous subclass: getClass()
            // differs from SET_CMD's, while getDeclaringClass() still returns IoCardRequest.
            @Override
            public int getServerRequestByte() {
                return 0x7d;
            }

        };
        private final int byteValue;
        private final Response response;

        private IoCardRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return this.byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 0x1b;
        }

        /**
         * Default request marker, used by SET_CMD and SET_CMD_RESTART_CPU; RET_BUSY replaces it
         * with its own override.
         */
        @Override
        public int getServerRequestByte() {
            return 0x7b;
        }

        @Override
        public int getServerResponseByte() {
            return 0x7d;
        }

        @Override
        public Response isReponse() {
            return this.response;
        }
    }

    /**
     * PIC requests.
     */
    public enum NioPicRequest implements Request {

        /**
         * PIC commands are framed with request marker 0x3c and response marker 0x3e. SET_OSD
         * (0x53) is declared among lower values, so declaration order is not byte order. In this
         * family every SET_ command expects an ACK and every GET_ command expects DATA.
         */
        GET_VERSION(0x41, ClassicControllerConstants.Request.Response.DATA),
        SET_UPDATEOPEN(0x42, ClassicControllerConstants.Request.Response.ACK),
        SET_UPDATEWRITE(0x43, ClassicControllerConstants.Request.Response.ACK),
        SET_UPDATECLOSE(0x44, ClassicControllerConstants.Request.Response.ACK),
        SET_RESET(0x45, ClassicControllerConstants.Request.Response.ACK),
        GET_ID(0x46, ClassicControllerConstants.Request.Response.DATA),
        GET_NAME(0x47, ClassicControllerConstants.Request.Response.DATA),
        GET_EEPROM(0x48, ClassicControllerConstants.Request.Response.DATA),
        SET_EEPROM(0x49, ClassicControllerConstants.Request.Response.ACK),
        SET_OSD(0x53, ClassicControllerConstants.Request.Response.ACK),
        SET_FILEOPEN(0x4a, ClassicControllerConstants.Request.Response.ACK),
        GET_FILEREAD(0x4b, ClassicControllerConstants.Request.Response.DATA),
        SET_FILEWRITE(0x4c, ClassicControllerConstants.Request.Response.ACK),
        SET_FILECLOSE(0x4d, ClassicControllerConstants.Request.Response.ACK),
        GET_DIRECTORY(0x4e, ClassicControllerConstants.Request.Response.DATA),
        
        GET_SERIAL(0x4f, ClassicControllerConstants.Request.Response.DATA),
        
        GET_UPDATEREAD(0x54, ClassicControllerConstants.Request.Response.DATA),

        GET_DIRINFO(0x55, ClassicControllerConstants.Request.Response.DATA);

        private final int byteValue;
        private final Response response;

        private NioPicRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return this.byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 0x1b;
        }

        @Override
        public int getServerRequestByte() {
            return 0x3c;
        }

        @Override
        public int getServerResponseByte() {
            return 0x3e;
        }

        @Override
        public Response isReponse() {
            return this.response;
        }
    }

    /**
     * Broadcast commands use request marker 0x2a, and every constant in this family has reply kind
     * NONE, so a sender never waits for an answer to them.
     */
    public enum BroadcastRequest implements Request {

        SET_GRIDMASTER(0x43, ClassicControllerConstants.Request.Response.NONE),
        GET_GRIDINFO(0x55, ClassicControllerConstants.Request.Response.NONE),
        RET_GRIDINFO(0x56, ClassicControllerConstants.Request.Response.NONE);
        private final int byteValue;
        private final Response response;

        private BroadcastRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return this.byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 0x1b;
        }

        @Override
        public int getServerRequestByte() {
            return 0x2a;
        }

        /**
         * Returns 0x00 where the other families return a distinct marker; this matches the fact
         * that none of the three constants here expects a reply.
         */
        @Override
        public int getServerResponseByte() {
            return 0x00;
        }

        @Override
        public Response isReponse() {
            return this.response;
        }
    }
}
