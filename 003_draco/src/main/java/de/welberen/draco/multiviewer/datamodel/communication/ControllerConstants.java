package de.welberen.draco.multiviewer.datamodel.communication;

/**
 * Protocol constants. Each Request group sends its own server request byte and expects its reply
 * to begin with its server response byte. getByteValue is the command within that group.
 */
public interface ControllerConstants {

    /**
     * Single-byte reply codes that checkAcknowledged looks for. ESC opens every frame.
     */
    public final static int BIN_ACK = 0x06;
    public final static int BIN_BSY = 0x07;
    public final static int BIN_NAK = 0x15;
    public final static int BIN_STX = 0x02;
    public final static int BIN_ESC = 0x1B;

    public final static int BIN_CMD_RESET = 1;     // loescht (initialisiert) alle Benutzertabellen
    public final static int BIN_CMD_RESTART = 2;   // restart
    public final static int BIN_CMD_SAVE = 3;      // saves die Konfigurationsdaten
    public final static int BIN_CMD_OPEN = 5;      // öffnet die Konfigurationsdaten
    public final static int BIN_CMD_SERVICE = 6;   // setzt den Servicemode in der Grabberkarte
    public final static int BIN_CMD_UPDATE = 7;    // Startet das Updateprogramm
    public final static int BIN_CMD_SHUTDOWN = 8;  // PC Herunterfahren
    public final static int BIN_CMD_SERVICE_MODE_ON = 9;   // SWITCH : schaltet Servicemode ein
    public final static int BIN_CMD_SERVICE_MODE_OFF = 10; // SWITCH : schaltet Servicemode aus
    public final static int BIN_CMD_OSUPDATE = 11; // startet einen Updatevorgang

    public final static int BIN_CPUCON_STD = 0;    // stellt die Stardard CPU Verbindungen her
    public final static int BIN_CPUCON_VIDEO = 1;  // stellt die FibreChannel Videoverbindungen her
    public final static int BIN_CPUCON_PRIVATE = 2;// stellt PRIVATE(unbekannt) Verbindungen her

    /**
     * Initial stream capacity. It is also the byte count getResponse reads for requests whose
     * response is not DATA.
     */
    public final static int BUFFER_SIZE = 8 * 1024;
    public final static int PACKET_SIZE = 1458;
    public final static int CFGDATASTRUCT_SIZE = 13; //Größe in Byte 
    public final static int BIN_FILE_NONE = 0;
    public final static int BIN_FILE_READ_EX = 3;    // liest ein file vom cfg-geraet mit einer anderen reclaenge
    public final static int BIN_FILE_WRITE_EX = 4;    // schreibt ein file auf cfg-geraet mit einer anderen reclaenge

    public final static int LEVEL_0 = 0; // Anzahl der MSDs
    public final static int LEVEL_10 = 10; // Level 10 indicates, that we have TabletopServer, no private MSDs 

    public final static int DDC_SIZE = 256; // size of max ddc file
    public final static int HIDGHOST_SIZE = 1535;
    public final static int CONFIG_SIZE = 128;

    interface Request {

        /**
         * Only DATA makes getResponse read a 2-byte size. ACK and NONE read up to BUFFER_SIZE.
         */
        public enum Response {

            DATA,
            ACK,
            NONE
        };

        public int getByteValue();

        public int getEscapeByte();

        public int getServerRequestByte();

        public int getServerResponseByte();

        public Response isReponse();

        /**
         * Satisfied by each enum's own name().
         */
        public String name();
    }

    /**
     * Sent with server request byte 0x5B; replies start with 0x5D.
     */
    enum SwitchRequest implements Request {

        SET_DISPLAYMODE(0x46, Response.ACK),
        SET_CPU(0x47, Response.ACK),
        SET_CPUCON(0x50, Response.ACK),
        GET_STATUS(0x7A, Response.DATA);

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
            return ControllerConstants.BIN_ESC;
        }

        @Override
        public int getServerRequestByte() {
            return 0x5B;
        }

        @Override
        public int getServerResponseByte() {
            return 0x5D;
        }

        @Override
        public Response isReponse() {
            return response;
        }

        /**
         * Reply header for this command: ESC, 0x5D, command byte. Every command byte here fits in
         * a signed byte without changing sign.
         */
        public byte[] getHeader() {
            return new byte[]{ControllerConstants.BIN_ESC, 0x5D, (byte) byteValue};
        }
    }

    /**
     * Sent with 0x7B and answered with 0x7D. RET_BUSY has a constant body, so its getClass() is an
     * anonymous subclass; use getDeclaringClass() to compare types.
     */
    enum IoCardRequest implements Request {

        /**
         * Command: <ESC>G
         */
        SET_CMD(0x47, Response.ACK),
        /**
         * Command: <ESC>K, sent with server request byte 0x7D
         */
        RET_BUSY(0x4B, Response.ACK) {
            // Overrides the group-wide 0x7B, so RET_BUSY is sent with 0x7D, the same byte as the
            // response.
            public int getServerRequestByte() {
                return 0x7D;
            }
        };

        private final int byteValue;
        private final Request.Response response;

        private IoCardRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        public int getByteValue() {
            return byteValue;
        }

        public int getEscapeByte() {
            return ControllerConstants.BIN_ESC;
        }

        public int getServerRequestByte() {
            return 0x7B;
        }

        public int getServerResponseByte() {
            return 0x7D;
        }

        public Response isReponse() {
            return response;
        }

    }

    /**
     * Sent with 0x28; replies start with 0x29. Command bytes repeat across groups (0x47 appears in
     * all four request groups), so a command is identified only together with its server request
     * byte.
     */
    enum SystemRequest implements Request {

        /**
         * Command: <ESC>A / Answer: data
         */ 
        GET_CFGDATA(0x41, Response.DATA), 

        /**
         * Command: <ESC>B / Answer: ACK (06)
         */ 
        SET_CFGDATA(0x42, Response.ACK), 

        /**
         * Command: <ESC>C / Answer: data
         * Command: <ESC>D / Answer: ACK (06)
         */
        GET_SYSDATA(0x43, Response.DATA), 
        /**
         * Its command is documented in the Javadoc above GET_SYSDATA.
         */
        SET_SYSDATA(0x44, Response.ACK),
        GET_VIDDATA(0x45, Response.DATA),

        /**
         * Command: <ESC>F / Answer: MAC address data
         */ 
        GET_MACADDRESS(0x46, Response.DATA), 

        /**
         * Command: <ESC>G / Answer: data
         */ 
        GET_CPUDATA(0x47, Response.DATA), 

        /**
         * Command: <ESC>H / Answer: ACK (06)
         */ 
        SET_CPUDATA(0x48, Response.ACK), 

        /**
         * Command: <ESC>I / Answer: data
         */ 
        GET_CONDATA(0x49, Response.DATA), 

        /**
         * Command: <ESC>J / Answer: ACK (06)
         */ 
        SET_CONDATA(0x4A, Response.ACK), 

        /**
         * Command: <ESC>M / Answer: data
         */ 
        GET_USERDATA(0x4D, Response.DATA), 

        /**
         * Command: <ESC>N / Answer: ACK (06)
         */ 
        SET_USERDATA(0x4E, Response.ACK), 

        /**
         * Command: <ESC>S / Answer: data
         */ 
        GET_TIME(0x53, Response.DATA), 
        
        /**
         * Command: <ESC>T / Answer: ACK (06)
         */
        SET_TIME(0x54, Response.ACK), 

        /**
         * Command: <ESC>U / Answer: ACK (06)
         */
        OPEN_CONFIG(0x55, Response.ACK), 

        /**
         * Command: <ESC>V / Answer: ACK (06)
         */
        SAVE_CONFIG(0x56, Response.ACK), 

        /**
         * Command: <ESC>a / Answer: -
         */
        SET_LEVEL(0x61, Response.NONE),

        /**
         * Command: <ESC>o / Answer: data
         */
        GET_ACCESS(0x6F, Response.DATA);

        private final int byteValue;
        private final Request.Response response;

        private SystemRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        public int getByteValue() {
            return byteValue;
        }

        public int getEscapeByte() {
            return ControllerConstants.BIN_ESC;
        }

        public int getServerRequestByte() {
            return 0x28;
        }

        public int getServerResponseByte() {
            return 0x29;
        }

        public Response isReponse() {
            return response;
        }

    }

    /**
     * Sent with 0x3C; replies start with 0x3E. The constants are not in byte order (SET_OSD 0x53
     * comes before SET_FILEOPEN 0x4A), so ordinal() must not stand in for getByteValue().
     */
    enum NioPicRequest implements Request {

        GET_VERSION     (0x41,Response.DATA ),  // gibt die aktuelle SW Version zurueck
        SET_UPDATEOPEN  (0x42,Response.ACK  ),  // (DEBUG) oeffnet den ersten Speicherbereich zum setzen einer neuen Softwareversion
        SET_UPDATEWRITE (0x43,Response.ACK  ),  // (DEBUG) schreibt 256 bytes ab aktueller Stelle
        SET_UPDATECLOSE (0x44,Response.ACK  ),  // (DEBUG) schliesst den Speicherbereich, Groeße des geschriebenen Bereiches wird uebertragen
        SET_RESET       (0x45,Response.ACK  ),  // (DEBUG) fuehrt einen Reset der Core durch
        GET_ID          (0x46,Response.DATA ),  // Request des Terminaltyps / Klasse (Win,ESR,...)
        GET_NAME        (0x47,Response.DATA ),  // liefert Namen ("0001")
        GET_EEPROM      (0x48,Response.DATA ),  // liest den internen iconpic Speicher lokal und 128 byte
        SET_EEPROM      (0x49,Response.ACK  ),  // schreibt den internen iconpic Speicher lokal
        SET_OSD         (0x53,Response.ACK  ),  // startet eine OSD Animation falls konfiguriert
        SET_FILEOPEN    (0x4A,Response.ACK  ),  // oeffnet das File vorher muss der Filename noch geschickt werden
        GET_FILEREAD    (0x4B,Response.DATA ),  // liest 1Kb vom File
        SET_FILEWRITE   (0x4C,Response.ACK  ),  // schreibt 1Kb aufs File 
        SET_FILECLOSE   (0x4D,Response.ACK  ),  // schliesst das File
        GET_DIRECTORY   (0x4E,Response.DATA ),  // liest den icon oder mif Ordner
        GET_SERIAL      (0x4F,Response.DATA ),  // liest den externen Seriellen Bus, Eingangsbuffer ca. 256 bytes oder 250ms (der ersteintreffende)
        GET_UPDATEREAD  (0x54,Response.DATA ),  // Liefert Informationen über Status/Fehler beim Schreiben des Updates
        GET_DIRINFO	    (0x55,Response.DATA ),  // Liefert Informationen über das Verzeichnis z.B. Anzahl der Files

        /**
         * Ends the constant list.
         */
        ;
        private final int byteValue;
        private final Response response;

        private NioPicRequest(int byteValue, Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        public int getByteValue() {
            return byteValue;
        }

        public int getEscapeByte() {
            return ControllerConstants.BIN_ESC;
        }

        public int getServerRequestByte() {
            return 0x3C;
        }

        public int getServerResponseByte() {
            return 0x3E;
        }

        public Response isReponse() {
            return response;
        }
    }

    /**
     * All use server request byte 0x2A. BroadcastEvent matches this byte and the command byte of
     * incoming datagrams.
     */
    enum BroadcastRequest implements Request {
        SET_GRIDMASTER(0x43, Response.NONE),
        /**
         * BroadcastEvent.parse does not handle this value, so such a packet leaves its type at -1.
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
            return ControllerConstants.BIN_ESC;
        }

        @Override
        public int getServerRequestByte() {
            return 0x2A;
        }

        @Override
        public int getServerResponseByte() {
            return 0x00;
        }

        @Override
        public Response isReponse() {
            return response;
        }
        
    }
}
