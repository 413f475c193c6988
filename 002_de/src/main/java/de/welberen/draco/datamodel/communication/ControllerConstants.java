package de.welberen.draco.datamodel.communication;

public interface ControllerConstants {

    public static final int BIN_ACK = 0x06; // Acknowledge
    public static final int BIN_STX = 0x02; // Start of Text (als ACK ohne Response in Binärcodes)
    public static final int BIN_NAK = 0x15; // Not Acknowledge
    public static final int BIN_BSY = 0x07; // Controller busy
    public static final int BIN_ESC = 0x1b; // Escape character

    //Buffer-Größe für IO-Operationen
    public static final int BUFFER_SIZE = 8192;

    /**
     * One command. Escape byte, request or response code and byte value form the 3-byte frame
     * header built by CommunicationBuilder.
     */
    interface Request {

        public static enum Response {
            DATA, ACK, NONE;
        }

        int getByteValue(); // Anforderung

        int getEscapeByte(); // Escape-Character der Sequenz

        int getServerRequestByte(); // Anforderungs-Code

        int getServerResponseByte(); // Response-Code

        /**
         * Only DATA makes getResponse read a 16-bit little-endian frame length. ACK and NONE are
         * treated alike there.
         */
        Response isReponse(); // Response mit Datenfeld

        String name();
    }

}
