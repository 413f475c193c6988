/*
 * Holds only nested types. Request describes one command by its command byte, escape byte, request
 * and reply codes, together with the kind of answer it gets, from which a reader knows whether to
 * expect a length and data, a single byte, or nothing.
 */
package de.welberen.draco.datamodel.communication.classic;

/**
 * Constants of the classic (escape sequence based) controller protocol.
 */
public interface ClassicControllerConstants {

    /**
     * One command. Escape byte, request or response code and byte value form the 3-byte frame
     * header of a request or its reply.
     */
    interface Request {

        /**
         * What the device answers to a request.
         */
        enum Response {
            /**
             * A frame with a data field, preceded by its 16-bit little-endian length.
             */
            DATA,
            /**
             * An acknowledge (or not-acknowledge / busy) byte only.
             */
            ACK,
            /**
             * No answer at all.
             */
            NONE;
        }

        /**
         * The command byte.
         */
        int getByteValue();

        /**
         * The escape character that starts the sequence.
         */
        int getEscapeByte();

        /**
         * The code that marks a request.
         */
        int getServerRequestByte();

        /**
         * The code that marks the reply.
         */
        int getServerResponseByte();

        /**
         * The kind of answer the device gives to this request.
         */
        Response isReponse();

        /**
         * Has the same signature as Enum.name, so an enum that implements Request fulfils it
         * without extra code; other implementers must write it.
         */
        String name();
    }
}
