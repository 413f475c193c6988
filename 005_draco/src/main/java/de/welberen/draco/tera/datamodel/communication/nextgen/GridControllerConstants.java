/*
 * Defines the Ihse2OpGrid opcode table for grid commands, numbered from 0x4000. Each constant
 * builds a request header key and a response header key in its constructor from the shared start
 * and version bytes plus its opcode. The Protocol getters expose these to the code that frames and
 * matches messages.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Has no members of its own; it only groups the Ihse2OpGrid enum.
 */
public interface GridControllerConstants {

    enum Ihse2OpGrid implements NextGenControllerConstants.Protocol {

        /**
         * Every opcode here lies between 0x4000 and IHSE2_OP_GRID_MAX at 0x4FFF, so its high
         * header byte falls between 0x40 and 0x4F.
         */
        IHSE2_OP_GRID_MASTER_SET(0x4000),
        IHSE2_OP_GRID_INFO_GET(0x4001),
        IHSE2_OP_GRID_INFO_RET(0x4002),
        IHSE2_OP_GRID_LAST(0x4003),
        IHSE2_OP_GRID_MAX(0x4FFF);

        private final int opCode;
        private final byte[] requestHeaderKey;
        private final byte[] responseHeaderKey;

        Ihse2OpGrid(final int opCode) {
            this.opCode = opCode;
            this.requestHeaderKey = buildRequestHeaderKey(opCode);
            this.responseHeaderKey = buildResponseHeaderKey(opCode);
        }

        private byte[] buildRequestHeaderKey(int opCode) {
            try (var baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                // For IHSE2_OP_GRID_INFO_GET (0x4001), these two writes give 01 then 40, low byte
                // first.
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
                // The final byte 0x01 is the only difference from the request key and is the bit
                // isResponse checks.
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
            return (flags & 0x01) == 0x01;
        }

        @Override
        public byte[] getRequestHeaderKey() {
            // The same array instance is returned on every call, so callers must not modify it.
            return requestHeaderKey;
        }

        @Override
        public byte[] getResponseHeaderKey() {
            return responseHeaderKey;
        }
    }
}
