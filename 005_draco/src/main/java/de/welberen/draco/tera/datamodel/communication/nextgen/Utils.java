/*
 * Holds one stateless CRC-32 helper over a whole byte array.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import java.util.zip.CRC32;

/**
 * Helpers for the frames of the next generation protocol.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Returns the CRC-32 (as used by ZIP and Ethernet) of all bytes of data. The frames carry its
     * low 32 bits, so the value is returned as int.
     */
    public static int calculateCRC32(final byte[] data) {
        final CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        // getValue keeps the checksum in the low 32 bits of a long. The cast keeps exactly those
        // bits, so values from 0x80000000 up become negative, e.g. 0xFFFFFFFF gives -1.
        return (int) crc.getValue();
    }
}
