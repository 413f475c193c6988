/*
 * Shared buffer, packet and header sizes and marker values for the packet protocol that
 * Ihse2HeaderData parses, plus a Protocol contract for the header values, response test and header
 * keys an implementation supplies.
 */
package de.welberen.draco.datamodel.communication.nextgen;

public interface NextGenControllerConstants {

    public static final int BUFFER_SIZE     = 8192;
    public static final int PACKET_SIZE     = 8192;
    public static final int HEADER_SIZE     = 24;
    /**
     * Offsets of the two little-endian size bytes within a 24-byte header that includes the start
     * byte.
     */
    public static final int SIZE_BYTE1      = 20;
    public static final int SIZE_BYTE2      = 21;
    public static final int CHECKSUM_SIZE   = 4;

    public interface Protocol {

        public int getStart();
        public int getVersion();
        public int getOpcode();
        public boolean isResponse(int flags);
        public byte[] getRequestHeaderKey();
        public byte[] getResponseHeaderKey();
        public String name();
		
	}

    // Ihse2 Start / Version
    public static final int START                   = 0xAA;
    public static final int VERSION                 = 0x01;
    public static final int FLAGS_RESPONSE          = 0x01;
    
}
