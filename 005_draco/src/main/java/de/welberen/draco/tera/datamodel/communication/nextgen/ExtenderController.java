/*
 * Declares the extender-info request and the Ihse2OpExtender opcode table that frames it. Each
 * enum constant builds its two five-byte header keys once, in its constructor, and keeps them for
 * the life of the enum. The request key ends in 0x00 and the response key in 0x01. isResponse
 * tests that same low bit, so a reply can be told from a request by its last header byte.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderInfoData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * General interface for the control communication with the hardware.
 *
 */
public interface ExtenderController {

    /**
     * Implemented by ExtenderControllerImpl, which sends IHSE2_OP_EXTENDER_INFO with these three
     * ids and no extra request fields, and returns the decoded ExtenderInfoData as the Response
     * payload.
     */
    Response<ExtenderInfoData> fetchAndSetExtenderInfo(int moduleId, int extenderId, int sessionId) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;
    
    enum Ihse2OpExtender implements NextGenControllerConstants.Protocol {
        
        IHSE2_OP_EXTENDER_INFO(0x0000),
        IHSE2_OP_EXTENDER_STATUS_GET(0x0001),
        IHSE2_OP_EXTENDER_LINK_SET(0x0002),
        IHSE2_OP_EXTENDER_FEATURE_SET(0x0003),
        IHSE2_OP_EXTENDER_HDCP_GET(0x0004),
        IHSE2_OP_EXTENDER_HDCP_SET(0x0005),
        IHSE2_OP_EXTENDER_HIDCMD(0x0006),
        IHSE2_OP_EXTENDER_LAST(0x0007),
        /**
         * This table's opcodes stay within 0x0000 to 0x0FFF, so the top constant gives key bytes
         * FF 0F.
         */
        IHSE2_OP_EXTENDER_MAX(0x0FFF);

        private final int opCode;
        private final byte[] requestHeaderKey;
        private final byte[] responseHeaderKey;
        
        
        Ihse2OpExtender(final int opCode) {
            this.opCode = opCode;
            this.requestHeaderKey = buildRequestHeaderKey(opCode);
            this.responseHeaderKey = buildResponseHeaderKey(opCode);
        }
        
        /**
         * Layout: start 0xAA, version 0x01, opcode low byte, opcode high byte, flags 0x00. For
         * example, IHSE2_OP_EXTENDER_STATUS_GET (0x0001) gives AA 01 01 00 00.
         */
        private byte[] buildRequestHeaderKey(int opCode) {
            // ByteArrayOutputStream writes cannot fail, but close, called by try-with-resources,
            // declares IOException, so it is rewrapped to keep the constructor free of checked
            // exceptions.
            try (var baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                // The opcode goes out low byte first: the mask keeps bits 0 to 7, the shift then
                // takes bits 8 to 15, and anything above bit 15 is dropped.
                baos.write(0xFF & opCode);
                baos.write(0xFF & (opCode >> 8));
                baos.write(0x00);
                return baos.toByteArray();
            } catch (IOException ex) {
                throw new RuntimeException("Error while building request header", ex);
            }
        }
        
        private byte[] buildResponseHeaderKey(int opCode) {
            try (var baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                baos.write(0xFF & opCode);
                baos.write(0xFF & (opCode >> 8));
                // Only this last byte differs from the request key, and it is the bit isResponse
                // checks.
                baos.write(0x01);
                return baos.toByteArray();
            } catch (IOException ex) {
                throw new RuntimeException("Error while building response header", ex);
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
        public boolean isResponse(int flags) {
            // Only bit 0 counts, so 0x03 is a response and 0x02 is not.
            return (flags & 0x01) == 0x01;
        }

        @Override
        public byte[] getRequestHeaderKey() {
            // Returns the enum's own array, shared by every caller, so modifying it would change
            // the key for all later uses.
            return requestHeaderKey;
        }

        @Override
        public byte[] getResponseHeaderKey() {
            return responseHeaderKey;
        }

    }
}
