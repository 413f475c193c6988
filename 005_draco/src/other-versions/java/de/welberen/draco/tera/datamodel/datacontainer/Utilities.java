/*
 * Converts addresses between byte arrays and int arrays in two layouts, picked by comparing the
 * current version with the reference versions. In the newer layout each int packs a whole address,
 * low byte first; in the older one a single address is spread over four ints holding one byte
 * each.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.tera.datamodel.Version;

public final class Utilities {

    private Utilities() {
        
    }

    public static byte[] convertToByte(int[] address, int idx, int currentVersion, Enum<?>... referenceVersion) {
        byte[] addressInByte;
        // Newer layout example: 0x0401A8C0 gives {0xC0, 0xA8, 0x01, 0x04}; masking and the byte
        // cast keep exactly one byte per slot.
        if (Version.greaterOrEquals(currentVersion, referenceVersion)) {
            addressInByte = new byte[] {
                (byte) (address[idx] & 0xFF), 
                (byte) ((address[idx] & 0xFF00) >> 8), 
                (byte) ((address[idx] & 0xFF0000) >> 16), 
                (byte) ((address[idx] & 0xFF000000) >> 24)
            };
        } else if (idx == 3) {
            // In the older layout only slot 3 rebuilds a whole address, matching convertToInt,
            // which puts address1 at index 3 in the newer layout; every other index yields four
            // zeros.
            addressInByte = new byte[] {
                (byte) (address[0] & 0xFF),
                (byte) (address[1] & 0xFF),
                (byte) (address[2] & 0xFF),
                (byte) (address[3] & 0xFF)
            };
        } else {
            addressInByte = new byte[] {
                0, 0, 0, 0
            };
        }
        return addressInByte;
    }

    public static int[] convertToInt(byte[] address1, byte[] address2, byte[] address3, byte[] address4, int currentVersion, Enum<?> ... referenceVersion) {
        int[] addressInInt = new int[4];    
        if (Version.greaterOrEquals(currentVersion, referenceVersion)) {
            addressInInt[3] = ((0xFF & address1[3]) << 24 | (0xFF & address1[2]) << 16 | (0xFF & address1[1]) << 8 | (0xFF & address1[0]));
            addressInInt[2] = ((0xFF & address2[3]) << 24 | (0xFF & address2[2]) << 16 | (0xFF & address2[1]) << 8 | (0xFF & address2[0]));
            addressInInt[1] = ((0xFF & address3[3]) << 24 | (0xFF & address3[2]) << 16 | (0xFF & address3[1]) << 8 | (0xFF & address3[0]));
            addressInInt[0] = ((0xFF & address4[3]) << 24 | (0xFF & address4[2]) << 16 | (0xFF & address4[1]) << 8 | (0xFF & address4[0]));
        } else {
            addressInInt = new int[] {
                (0xFF & address1[0]), (0xFF & address1[1]), (0xFF & address1[2]), (0xFF & address1[3])
            };
        }
        
        return addressInInt;
    }

}
