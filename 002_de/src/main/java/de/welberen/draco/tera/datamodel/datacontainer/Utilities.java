/*
 * Converts between an int[4] of address words and 4-byte arrays, choosing the layout on each call
 * from Version.greaterOrEquals(version, compareVersion).
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.tera.datamodel.Version;

/**
 * Utilities to convert addresses between int and byte representations. The layout
 * depends on whether the given version is at least the compared version.
 */

public final class Utilities {

    private Utilities() {
        // nop
    }

    /**
     * Newer layout: returns the bytes of address[iteration], low byte first, so 0x0A0B0C0D gives
     * {0x0D, 0x0C, 0x0B, 0x0A}. Older layout: only iteration 3 yields data, the low byte of
     * address[0] through address[3]; every other iteration yields four zeros.
     */
    public static byte[] convertToByte(final int[] address, final int iteration, final int version, final int compareVersion) {
        byte[] addressInByte;
        if (Version.greaterOrEquals(version, compareVersion)) {
            addressInByte = new byte[]{(byte) (address[iteration] & 0xFF),
                (byte) ((address[iteration] & 0xFF00) >> 8),
                (byte) ((address[iteration] & 0xFF0000) >> 16),
                (byte) ((address[iteration] & 0xFF000000) >> 24)};
        } else {
            if (iteration == 3) {
                addressInByte = new byte[]{(byte) (address[0] & 0xFF),
                    (byte) (address[1] & 0xFF),
                    (byte) (address[2] & 0xFF),
                    (byte) (address[3] & 0xFF)};
            } else {
                addressInByte = new byte[]{0, 0, 0, 0};
            }
        }
        return addressInByte;
    }

    /**
     * Newer layout: address1 fills index 3 and address4 fills index 0, each read low byte first.
     * Older layout: only address1 is read, with each byte becoming an int from 0 to 255, so byte
     * -64 becomes 192.
     */
    public static int[] convertToInt(final byte[] address1, final byte[] address2, final byte[] address3, final byte[] address4, final int version, final int compareVersion) {
        int[] addressInInt = new int[4];
        if (Version.greaterOrEquals(version, compareVersion)) {
            addressInInt[3] = ((0xFF & address1[3]) << 24) | ((0xFF & address1[2]) << 16) | ((0xFF & address1[1]) << 8) | (0xFF & address1[0]);
            addressInInt[2] = ((0xFF & address2[3]) << 24) | ((0xFF & address2[2]) << 16) | ((0xFF & address2[1]) << 8) | (0xFF & address2[0]);
            addressInInt[1] = ((0xFF & address3[3]) << 24) | ((0xFF & address3[2]) << 16) | ((0xFF & address3[1]) << 8) | (0xFF & address3[0]);
            addressInInt[0] = ((0xFF & address4[3]) << 24) | ((0xFF & address4[2]) << 16) | ((0xFF & address4[1]) << 8) | (0xFF & address4[0]);
        } else {
            addressInInt = new int[]{(0xFF & address1[0]),
                (0xFF & address1[1]),
                (0xFF & address1[2]),
                (0xFF & address1[3])};
        }

        return addressInInt;
    }
}
