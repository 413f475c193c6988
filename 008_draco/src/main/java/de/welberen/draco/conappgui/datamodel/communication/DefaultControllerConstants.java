/*
 * Request definitions for three protocol families used by this GUI: device config reads, IP
 * gateway commands and extender discovery. Each family is an enum implementing
 * ControllerConstants.Request. Each constant holds its own request byte and the kind of response
 * it expects. The enum supplies the framing bytes shared by the whole family: escape 27 for all
 * three, with a different server request/response pair for each family. CommunicationBuilder
 * frames outgoing requests from these values, and UdpEvent compares incoming headers against them.
 */
package de.welberen.draco.conappgui.datamodel.communication;

import de.welberen.draco.datamodel.communication.ControllerConstants;

public interface DefaultControllerConstants extends ControllerConstants {

    enum NioPicRequest implements Request {
        /**
         * Expects DATA; FindExtenderEventHandler sends it to read a device's IPEXTCONFIG block.
         */
        GET_UPDATEREAD(0x54, Response.DATA);

        private final int byteValue;
        private final Response response;

        private NioPicRequest(final int byteValue, final Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 27;
        }

        @Override
        public int getServerRequestByte() {
            return 60;
        }

        @Override
        public int getServerResponseByte() {
            return 62;
        }

        @Override
        public Response isReponse() {
            return response;
        }

    }

    enum GatewayRequest implements Request {
        GET_IPGATEWAY(0x52, Response.NONE),
        /**
         * Expects ACK, which Controller.setIpGatewayChannel tests with checkAcknowledged.
         */
        SET_IPGATEWAY_CHANNEL(0x53, Response.ACK);

        private final int byteValue;
        private final Response response;

        private GatewayRequest(final int requestValue, final Response response) {
            byteValue = requestValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 27;
        }

        @Override
        public int getServerRequestByte() {
            return 123;
        }

        @Override
        public int getServerResponseByte() {
            return 125;
        }

        @Override
        public Response isReponse() {
            return response;
        }
    }

    enum SystemRequest implements Request {
        /**
         * The char 'y' widens to int, and UdpEvent compares the third byte of a received datagram
         * against it.
         */
        GET_IPEXTCFG('y', Response.DATA);

        private final int byteValue;
        private final Response response;

        private SystemRequest(final int byteValue, final Response response) {
            this.byteValue = byteValue;
            this.response = response;
        }

        @Override
        public int getByteValue() {
            return byteValue;
        }

        @Override
        public int getEscapeByte() {
            return 27;
        }

        @Override
        public int getServerRequestByte() {
            return 40;
        }

        @Override
        public int getServerResponseByte() {
            return 41;
        }

        @Override
        public Response isReponse() {
            return response;
        }
    }

    /**
     * Replies sent by UdpServer.write go to this port, not to the sender's source port.
     */
    static final int IPEXT_TOOL_PORT = 5558;
    /**
     * UdpServer listens on this port by default.
     */
    static final int IPAPP_TOOL_PORT = 6001;
    /**
     * Sent as the third byte of GET_UPDATEREAD to pick the configuration block to read.
     */
    static final int IPEXTCONFIG = 14;
}
