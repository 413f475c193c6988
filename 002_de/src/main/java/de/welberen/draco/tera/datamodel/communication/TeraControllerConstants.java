package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.ControllerConstants;

public interface TeraControllerConstants extends ControllerConstants {

    public static final long IPCPU_CONNECTION_ID = 99999;
    public static final long IPEXT_CONNECTION_ID = 99998;

    public static final int BIN_CMD_RESET = 0x01;
    public static final int BIN_CMD_RESTART = 0x02;
    public static final int BIN_CMD_SAVE = 0x03;
    public static final int BIN_CMD_OPEN = 0x05;
    public static final int BIN_CMD_SERVICE = 0x06;
    public static final int BIN_CMD_UPDATE = 0x07;
    public static final int BIN_CMD_SHUTDOWN = 0x08;
    public static final int BIN_CMD_SERVICE_MODE_ON = 0x09;
    public static final int BIN_CMD_SERVICE_MODE_OFF = 0x0a;
    public static final int BIN_CMD_OSUPDATE = 0x0b;
    public static final int BIN_CMD_TRACEON = 0x0c;
    public static final int BIN_CMD_TRACEOFF = 0x0d;
    public static final int BIN_CMD_FASTON = 0x0e;

    public static final int BIN_CMD_FASTOFF = 0x0f;
    public static final int BIN_CMD_WEBCTL = 0x12;
    /**
     * A separate code set from BIN_CMD_*. The values 0x01 and 0x02 also belong to BIN_CMD_RESET
     * and BIN_CMD_RESTART, so the context decides which set applies.
     */
    public static final int BIN_CPUCON_STD = 0x00;
    public static final int BIN_CPUCON_VIDEO = 0x01;
    public static final int BIN_CPUCON_PRIVATE = 0x02;
    public static final int BUFFER_SIZE_PIC = 1024;
    public static final int PACKET_SIZE = 1458;
    /**
     * Matches the 13-byte size given for GET_CFGDATA and SET_CFGDATA.
     */
    public static final int CFGDATASTRUCT_SIZE = 13;

    /**
     * File states for the binary file transfer. Success and error outcomes have separate codes for
     * read and for write.
     */
    public static final int BIN_FILE_NONE = 0x00;       // idle
    public static final int BIN_FILE_READ = 0x01;       // last read operation was succesful
    public static final int BIN_FILE_WRITE = 0x02;      // last write operation was succesful
    public static final int BIN_FILE_READ_EX = 0x03;    // read operation with error
    public static final int BIN_FILE_WRITE_EX = 0x04;   // write operation with error
    /**
     * Both WRITE_EX and WRITE_EX2 mark a failed write, so a check for write errors has to accept
     * either value.
     */
    public static final int BIN_FILE_WRITE_EX2 = 0x05;  // write operation with error

    // Access level
    public static final int LEVEL_0 = 0;

    public static final int FULL_ACCESS_LEVEL = 12;

    public static final int DDC_SIZE = 256;

    public static final int HIDGHOST_SIZE = 1535;

    public static final int CONFIG_SIZE = 128;

    public enum IoCardRequest implements ControllerConstants.Request {

        SET_CMD(0x47, Response.ACK),                    // transmits a command to a client
        /**
         * Shares byte 0x47 with SET_CMD, and only the expected reply differs. A restart is
         * therefore sent without waiting for an ack, and a lookup by byte value alone cannot tell
         * the two apart.
         */
        SET_CMD_RESTART_CPU(0x47, Response.NONE),       // transmits a command to a client - restart does restart without waiting
        /**
         * Overrides the request family byte with 0x7d, so this request goes out as 1b 7d 4b rather
         * than 1b 7b 4b. 0x7d is also this enum's response byte.
         */
        RET_BUSY(0x4b, Response.ACK) {                 // returns the open file state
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
            return byteValue;
        }

        @Override
        public int getEscapeByte() {
            // Every request family starts its frames with this same escape byte. The family byte
            // that follows selects the enum.
            return 0x1b;
        }

        @Override
        public int getServerRequestByte() {
            // Family bytes differ across the enums: 0x7b here, 0x3c NioPic, 0x5b Switch, 0x28
            // System, 0x2a Broadcast. Equal command bytes in different enums are kept apart only
            // by this byte.
            return 0x7b;
        }

        @Override
        public int getServerResponseByte() {
            return 0x7d;
        }

        @Override
        public Response isReponse() {
            // Tells the caller what to await after sending: an ack, a data block, or nothing for
            // NONE.
            return response;
        }

    }

    public enum NioPicRequest implements ControllerConstants.Request {

        GET_VERSION(0x41, Response.DATA),               // returns the version number
        SET_UPDATEOPEN(0x42, Response.ACK),             // open a file for write operation
        SET_UPDATEWRITE(0x43, Response.ACK),            // write data to current openen file
        SET_UPDATECLOSE(0x44, Response.ACK),            // close current opened file
        SET_RESET(0x45, Response.ACK),                  // do a software reset
        GET_ID(0x46, Response.DATA),                    // get the module ID
        GET_NAME(0x47, Response.DATA),                  // get the module name
        GET_EEPROM(0x48, Response.DATA),                // returns the eeprom data (256 bytes)
        SET_EEPROM(0x49, Response.ACK),                 // transmit eeprom data (256 bytes) to CT
        /**
         * Listed out of byte order: 0x53 sits between 0x49 and 0x4a.
         */
        SET_OSD(0x53, Response.ACK),                    // transmit data (256 bytes) to ScreenPic
        SET_FILEOPEN(0x4a, Response.ACK),               // open a file
        GET_FILEREAD(0x4b, Response.DATA),              // read data from current openen file
        SET_FILEWRITE(0x4c, Response.ACK),              // write data to current openen file
        SET_FILECLOSE(0x4d, Response.ACK),              // close current opened file
        GET_DIRECTORY(0x4e, Response.DATA),             // return the current working dir name
        GET_SERIAL(0x4f, Response.DATA),                // returns the serial number
        GET_UPDATEREAD(0x54, Response.DATA),            // returns the current open file information
        GET_DIRINFO(0x55, Response.DATA);               // returns data from a certain directory on picsys flash

        private final int byteValue;
        private final Response response;

        private NioPicRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 0x1b;
        }

        @Override
        public int getServerRequestByte() {
            // Request and response families use paired bytes, here 0x3c out and 0x3e back.
            return 0x3c;
        }

        @Override
        public int getServerResponseByte() {
            return 0x3e;
        }

        @Override
        public Response isReponse() {
            return response;
        }

    }

    public enum SwitchRequest implements ControllerConstants.Request {

        SET_DIALOG(0x31, Response.ACK),                         // set a dialog on a client CPU
        SET_ALLOFF(0x41, Response.ACK),                         // set all dialog off
        GET_PORT(0x42, Response.DATA),                          // gets a CPU/DCON binding
        SET_PORT(0x43, Response.ACK),                           // sets a CPU/DCON binding
        GET_PORT_BLOCK(0x44, Response.DATA),                    // gets all CPU/DCON bindings
        SET_PORT_BLOCK(0x45, Response.ACK),                     // sets all CPU/DCON bindings
        SET_PORT_EX(0x46, Response.DATA),                       // change a CPU/DCON binding, returns the actual CPU/DCON binding
        SET_PORT_BLOCK_EX(0x47, Response.DATA),                 // change all CPU/DCON bindings, returns the actual CPU/DCON bindings
        GET_CON(0x48, Response.DATA),                           // gets a CPU/VR binding
        SET_CON(0x49, Response.ACK),                            // sets a CPU/VR binding
        GET_CON_BLOCK(0x4a, Response.DATA),                     // gets all CPU/VR bindings
        SET_CON_BLOCK(0x4b, Response.ACK),                      // sets all CPU/VR bindings
        GET_CPU(0x4c, Response.DATA),                           // get the actual CPU on a client monitor
        SET_CPU(0x4d, Response.ACK),                            // set a CPU on a client monitor
        GET_CPU_BLOCK(0x4e, Response.DATA),                     // get the actual CPU on all client monitor
        SET_CPU_BLOCK(0x4f, Response.ACK),                      // set a CPU on all client monitor
        SET_CPUCON(0x50, Response.ACK),                         // sets a CPU/client monitor binding
        SET_CPUCON_BLOCK(0x51, Response.ACK),                   // sets all CPU/client monitor bindings
        GET_CPUCON_MATRIX(0x52, Response.DATA),                 // gets all CPU/client monitor bindings
        SET_CPUCON_MATRIX(0x53, Response.ACK),                  // sets all CPU/client monitor bindings
        GET_VCON(0x54, Response.DATA),                          // gets a VR/client monitor binding
        SET_VCON(0x55, Response.ACK),                           // sets a VR/client monitor binding
        GET_RCPU(0x56, Response.DATA),                          // gets a regulated CPU
        SET_RCPU(0x57, Response.ACK),                           // sets a regulated CPU
        GET_VCON_BLOCK(0x58, Response.DATA),                    // gets all VR/client monitor bindings
        SET_VCON_BLOCK(0x59, Response.ACK),                     // sets all VR/client monitor bindings
        GET_RCPU_BLOCK(0x5a, Response.DATA),                    // gets all regulated CPUs
        SET_RCPU_BLOCK(0x61, Response.ACK),                     // sets all regulated CPUs
        SET_CPUCON_EX(0x62, Response.ACK),                      // sets all CPU/client monitor bindings, without sending 7c 19
        SET_CPUCON_INT(0x63, Response.ACK),                     // sets all VR/client monitor bindings, without sending 7c 19
        SET_LOGIN(0x65, Response.ACK),                          // set a Login/Logout or trigger a PasswordChanged
        SET_EXTKVM(0x6a, Response.ACK),                         // set extKVM switches depending on client's active monitor
        SET_CONEXT(0x6c, Response.ACK),                         // sets a COM2/client monitor binding
        /**
         * Byte values in this enum are not ascending. 0x7a precedes 0x79, and 0x5a is followed by
         * 0x61, so ordinal position says nothing about the wire byte.
         */
        GET_STATUS(0x7a, Response.DATA),                        // requests the status of CT
        GET_STATUS_INFORMATION(0x79, Response.DATA);            // requests the status information of CT

        private final int byteValue;
        private final Response response;

        private SwitchRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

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
            return response;
        }

        /**
         * Builds the three-byte frame start: escape, family byte, command byte. For GET_PORT this
         * is 1b 5b 42. A new array is returned on every call, so callers may change it. All
         * command bytes here are below 0x80, so the byte cast keeps them positive.
         */
        public byte[] getRequestHeader() {
            return new byte[]{
                (byte) getEscapeByte(),
                (byte) getServerRequestByte(),
                (byte) byteValue};
        }

        /**
         * Same layout as the request header but with the response family byte, e.g. 1b 5d 42 for
         * GET_PORT.
         */
        public byte[] getResponseHeader() {
            return new byte[]{
                (byte) getEscapeByte(),
                (byte) getServerResponseByte(),
                (byte) byteValue};
        }

    }

    public enum SystemRequest implements ControllerConstants.Request {

        GET_FEATURE(0x30, Response.DATA),                       // returns the host and server features bitmap
        GET_CFGDATA(0x41, Response.DATA),                       // returns the configuration data (13 bytes)
        SET_CFGDATA(0x42, Response.ACK),                        // transmits the configuration data (13 bytes)
        GET_SYSDATA(0x43, Response.DATA),                       // returns the system data and port names (512 bytes)
        SET_SYSDATA(0x44, Response.ACK),                        // transmits the system data (512 bytes)
        GET_PORTDATA(0x45, Response.DATA),                      // returns the cpu names (256 bytes)
        SET_PORTDATA(0x46, Response.ACK),                       // transmits the cpu names (256 bytes)
        GET_CPUDATA(0x47, Response.DATA),                       // returns the cpu data and names (1024 bytes)
        SET_CPUDATA(0x48, Response.ACK),                        // transmits the cpu data (1024 bytes)
        GET_CONDATA(0x49, Response.DATA),                       // returns the console cpu data (256 bytes)
        SET_CONDATA(0x4a, Response.ACK),                        // transmits the console cpu data (256 bytes)
        GET_EXTDATA(0x4b, Response.DATA),                       // returns the extended q3d net data (1+12 bytes)
        SET_EXTDATA(0x4c, Response.ACK),                        // transmits the extended q3d net data (1+12 bytes)
        GET_USERDATA(0x4d, Response.DATA),                      // returns the user data and names (total 12288 bytes)
        SET_USERDATA(0x4e, Response.ACK),                       // transmits the user data (total 12288 bytes)
        GET_MODLIST(0x4f, Response.DATA),                       // returns the NIO switch EID+status (8+1024 bytes)
        SET_MODLIST(0x50, Response.ACK),                        // transmits the NIO switch EID+status (8+1024 bytes)
        GET_TIME(0x53, Response.DATA),                          // returns the system time
        SET_TIME(0x54, Response.ACK),                           // transmits the system time
        OPEN_CONFIG(0x55, Response.ACK),                        // opens a private config
        SAVE_CONFIG(0x56, Response.ACK),                        // saves a private config
        GET_FKEYDATA(0x59, Response.DATA),                      // returns the function key data
        SET_FKEYDATA(0x5a, Response.ACK),                       // transmits the function key data
        /**
         * Expects no reply, unlike the other SET entries here, which wait for an ack.
         */
        SET_LEVEL(0x61, Response.NONE),                         // transmits the required access level
        GET_LICENCE(0x62, Response.DATA),                       // prompts, if the vapour wman licence is okay
        /**
         * Although a SET, this expects a data reply rather than an ack.
         */
        SET_LICENCEKEY(0x64, Response.DATA),                    // transmit a new licence key
        GET_MATDATA(0x65, Response.DATA),                       // return the matrix and colour data (8192+128+384 bytes)
        SET_MATDATA(0x66, Response.ACK),                        // transmit the matrix and colour data (8192+128+384 bytes)
        GET_MATCPUINFO(0x69, Response.DATA),                    // prever dual user decide on filter
        GET_REMDATA(0x70, Response.DATA),                       // return status of host and server remote access
        SET_REMDATA(0x71, Response.ACK),                        // transmit status of host and server remote access
        /**
         * Out of byte order: 0x6f follows 0x71.
         */
        GET_ACCESS(0x6f, Response.DATA),
        GET_LANDATA(0x75, Response.DATA),
        GET_MODFILE(0x77, Response.DATA),
        GET_RESINFO(0x78, Response.DATA),         // imc graphics
        GET_IPEXTCFG(0x79, Response.DATA),
        /**
         * 0x7a is also SwitchRequest.GET_STATUS. The family byte, 0x28 here against 0x5b there,
         * keeps the two apart on the wire.
         */
        SET_IPEXTCFG(0x7a, Response.ACK);

        private final int byteValue;
        private final Response response;

        private SystemRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return byteValue;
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
            return response;
        }

    }

    public enum BroadcastRequest implements ControllerConstants.Request {

        // Controller - external
        // Host request
        //  1b 2a 43 <Filterbyte> <EID>          set GridMaster
        //  1b 2a 55                             get GridInfo
        // Host response
        //  1b 2a 56 <numHosts+1> <Filterbyte> <CT EID> <Host[x] EID> ... <Host[n] EID>
        //  1b 2a 56 <numHosts+1> <Filterbyte> <CT EID> <Host[x|n] EID> <Host[x|n] EID>
        SET_GRIDMASTER(0x43, Response.NONE),
        /**
         * Like every broadcast entry, this expects no reply, so nothing is awaited after sending.
         */
        GET_GRIDINFO(0x55, Response.NONE),
        RET_GRIDINFO(0x56, Response.NONE);

        private final int byteValue;
        private final Response response;

        private BroadcastRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return byteValue;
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
         * Broadcasts have no response family byte. Per the layout above, the grid reply comes
         * under 0x2a with RET_GRIDINFO's byte 0x56.
         */
        @Override
        public int getServerResponseByte() {
            return 0x0;
        }

        @Override
        public Response isReponse() {
            return response;
        }

    }

}
