/*
 * Adds the status codes found in reply headers to the shared constants. ResponseHandler converts a
 * header's status field with fromValue, and it also assigns some of these constants itself for
 * local checksum, length, protocol and missing-reply failures.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;

public interface TeraControllerConstants extends NextGenControllerConstants {

    /**
     * Codes 0 to 34 have no gaps; 35, 0xFE and 0xFF follow.
     */
    enum Ihse2StatusCode {
        IHSE2_STATUS_SUCCESS(0),
        IHSE2_STATUS_ACCEPTED(1),
        IHSE2_STATUS_FAILED(2),
        IHSE2_STATUS_WAIT_CONNECT(3),
        IHSE2_STATUS_WAIT(4),
        IHSE2_STATUS_BLOCKED_DATA(5),
        IHSE2_STATUS_TIMEOUT(6),
        IHSE2_STATUS_ALREADY_RUNNING(7),
        IHSE2_STATUS_TRY_AGAIN(8),
        IHSE2_STATUS_JOB_NOT_RUNNING(9),
        IHSE2_STATUS_NOT_FOUND(10),
        IHSE2_STATUS_CANCELED(11),
        IHSE2_STATUS_SUSPENDED(12),
        IHSE2_STATUS_BAD_PARAM(13),
        IHSE2_STATUS_BAD_HANDLE(14),
        IHSE2_STATUS_NOT_SUPPORTED(15),
        IHSE2_STATUS_NO_DEVICE(16),
        IHSE2_STATUS_NO_MEMORY(17),
        IHSE2_STATUS_OVERLOAD(18),
        IHSE2_STATUS_CHECKSUM_FALSE(19),
        IHSE2_STATUS_BUFFER_OVERFLOW(20),
        IHSE2_STATUS_FILENAME(21),
        IHSE2_STATUS_READ(22),
        IHSE2_STATUS_WRITE(23),
        IHSE2_STATUS_HEAD(24),
        IHSE2_STATUS_MEM_TOO_SHORT(25),
        IHSE2_STATUS_ACCESS_DENIED(26),
        IHSE2_STATUS_PROTOCOL_ERROR(27),
        IHSE2_STATUS_ALREADY_EXISTING(28),
        IHSE2_STATUS_CAN_NOT_OPEN(29),
        IHSE2_STATUS_FILE_TOO_SHORT(30),
        IHSE2_STATUS_NO_RESOURCE(31),
        IHSE2_STATUS_NO_REQUESTED_MODE(32),
        IHSE2_STATUS_STRUCT_NOT_INITIATED(33),
        IHSE2_STATUS_LAST(34),
        IHSE2_STATUS_NO_RESPONSE(35),
        /**
         * Shares code 35 with IHSE2_STATUS_NO_RESPONSE, so getCode cannot tell the two apart, and
         * fromValue(35) returns IHSE2_STATUS_NO_RESPONSE, the one declared first.
         */
        IHSE2_STATUS_INVALID_DATA_LENGTH(35),
        /**
         * This is the status of a new ResponseHandler before any reply is decoded.
         */
        IHSE2_STATUS_UNKNOWN(0xFE),
        IHSE2_STATUS_MAX(0xFF),
        ;
        
        private final int code;

        private Ihse2StatusCode(final int code) {
             this.code = code;
        }

        public int getCode() {
            return code;
        }
        
        /**
         * Searches values() in declaration order. A code with no constant, such as 36, throws
         * IllegalArgumentException, which readDataResponse does not catch, so it leaves
         * waitForResponse unchecked.
         */
        public static Ihse2StatusCode fromValue(final int value) {
            for (Ihse2StatusCode status : values()) {
                if (status.getCode() == value) {
                    return status;
                }
            }
            throw new IllegalArgumentException("Unknown value: " + value);
        }
    }
}
