/*
 * Reads fields of an EDID block from a byte array into an EdidData object. parse reads the first
 * 128 bytes strictly in order through one stream; each helper consumes a fixed number of bytes and
 * adds each one to a static running checksum, so every helper must read exactly its byte count or
 * all later fields shift. The block is marked valid when those 128 bytes sum to a multiple of 256.
 * If an extension is announced and another 128 bytes follow, an audio flag is read from it.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayInputStream;

public class EdidParser {

    /**
     * Running sum of every byte read from the first block; being static, it is reset at the start
     * of each parse.
     */
    private static int checksum = 0;

    public static EdidData parse(byte[] data) {
        EdidData edidData = new EdidData();
        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(data);
        checksum = 0;

        // Input shorter than 128 bytes yields an EdidData with no fields set and setValid never
        // called.
        if (bais.available() >= 128) {
            ignoreHeader(bais);
            readManufacturerID(bais, edidData); // word
            readManufacturerCode(bais, edidData); // word
            readSerialNumber(bais, edidData); // dword
            readWeekOfManufacture(bais, edidData); // byte
            readYearOfManufacture(bais, edidData); // byte
            readEdidVersion(bais, edidData); // word
            // Byte count: 8 header bytes, 12 for the fields above, 34 skipped, 2+3+3, 10 skipped,
            // three 18-byte descriptors, then extension count and checksum byte make 128.
            ignoreBytes(bais, 34); // 34 unused bytes (0x14 - 0x35)
            readPixelClock(bais, edidData);
            readHorizontalPixel(bais, edidData);
            readVerticalPixel(bais, edidData);
            ignoreBytes(bais, 10); // 10 unused bytes (0x3E - 0x47)
            readDescriptor(bais, edidData); // 18 bytes
            readDescriptor(bais, edidData); // 18 bytes
            readDescriptor(bais, edidData); // 18 bytes
            int extensions = bais.read();
            int checksumNumber = bais.read();
            checksum += extensions;
            checksum += checksumNumber;
            // E.g. bytes summing to 0x3F00 give 0x3F00 % 256 = 0, so the block is valid.
            edidData.setValid((checksum % 256) == 0);
            // Skips 3 bytes of the extension block and reads the fourth; these reads happen after
            // validity was stored, so they cannot change it.
            if (extensions > 0 && bais.available() >= 128) {
                ignoreBytes(bais, 3);
                readAudio(bais, edidData);
            }
        }
        return edidData;
    }

    private static void ignoreHeader(java.io.ByteArrayInputStream bais) {
        ignoreBytes(bais, 8);
    }

    private static void ignoreBytes(java.io.ByteArrayInputStream bais, int count) {
        for (int i = 0; i < count; ++i) {
            checksum += bais.read();
        }
    }
    
    /**
     * The two bytes form a big-endian value. E.g. b0=0x04, b1=0x21 gives 0x0421, codes 1, 1, 1 and
     * the string "AAA"; codes 27 to 31 have no table entry and are left out, so the result can be
     * shorter than three letters.
     */
    private static void readManufacturerID(java.io.ByteArrayInputStream bais, EdidData edidData) {
        char[] compressedAsciiCode = new char[]{' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;

        int value = b1 + (b0 << 8);
        int firstLetter = (value & 0x7C00) >> 10;
        int secondLetter = (value & 0x03E0) >> 5;
        int thirdLetter = value & 0x001F;
        StringBuilder sb = new StringBuilder();
        // the first bit is ignored; each 5-bit group encodes an upper case letter (A-Z), A being encoded as 00001 and Z as 11010
        if (firstLetter <= 26) {
            sb.append(compressedAsciiCode[firstLetter]);
        }
        if (secondLetter <= 26) {
            sb.append(compressedAsciiCode[secondLetter]);
        }
        if (thirdLetter <= 26) {
            sb.append(compressedAsciiCode[thirdLetter]);
        }
        edidData.setManufacturerID(sb.toString());
    }

    /**
     * Printed high byte first: b0=0x34, b1=0x12 gives "1234". A matching name descriptor read
     * later replaces this value.
     */
    private static void readManufacturerCode(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        edidData.setManufacturerProductCode(String.format("%02X%02X", b1, b0));
    }

    /**
     * Little-endian 32-bit value, printed in decimal.
     */
    private static void readSerialNumber(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        int b3 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        checksum += b3;
        int value = b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
        edidData.setSerialNumber(String.valueOf(value));
    }

    private static void readWeekOfManufacture(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        checksum += b0;
        edidData.setManufactureWeek(b0);
    }

    /**
     * Stored as the byte value added to 1990.
     */
    private static void readYearOfManufacture(java.io.ByteArrayInputStream bais, EdidData edidData) {
        final int startYear = 1990;
        int b0 = bais.read();
        checksum += b0;
        edidData.setManufactureYear(startYear + b0);
    }

    /**
     * Two bytes printed as major.minor, so 1 and 3 give "1.3".
     */
    private static void readEdidVersion(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        edidData.setEdidVersion(String.format("%d.%d", b0, b1));
    }

    /**
     * Little-endian 16-bit value, e.g. 0x10, 0x27 gives 0x2710 = 10000.
     */
    private static void readPixelClock(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        int value = b0 + (b1 << 8);
        edidData.setPixelClock(value);
    }

    /**
     * Active and blanking counts are 12 bits each: low 8 bits from b0 and b1, high 4 from the
     * upper and lower nibble of b2. E.g. b0=0x80, b1=0x18, b2=0x71 gives active 0x780 = 1920 and
     * blanking 0x118 = 280.
     */
    private static void readHorizontalPixel(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        int activePixel = b0 + ((b2 & 0xF0) << 4);
        int blankingPixel = b1 + ((b2 & 0xF) << 8);
        edidData.setHorizontalActivePixel(activePixel);
        edidData.setHorizontalBlankingPixel(blankingPixel);
    }

    /**
     * Same 12-bit packing as readHorizontalPixel.
     */
    private static void readVerticalPixel(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        int activePixel = b0 + ((b2 & 0xF0) << 4);
        int blankingPixel = b1 + ((b2 & 0xF) << 8);
        edidData.setVerticalActivePixel(activePixel);
        edidData.setVerticalBlankingPixel(blankingPixel);
    }

    /**
     * Always consumes 18 bytes, 5 header bytes then 13 payload bytes, so the stream stays aligned
     * whichever branch runs.
     */
    private static void readDescriptor(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        int b3 = bais.read();
        int b4 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        checksum += b3;
        checksum += b4;
        // When the first two bytes are 0 and the fourth is 0xFC, the payload is text; characters
        // up to the first newline are kept, while the rest are still read and summed.
        if (b0 == 0 && b1 == 0 && b3 == 0xFC) {
            StringBuilder sb = new StringBuilder();
            boolean end = false;
            for (int i = 0; i < 13; ++i) {
                int b = bais.read();
                checksum += b;
                char c = (char) b;
                if (c == '\n') {
                    end = true;
                }
                if (!end) {
                    sb.append(c);
                }
            }
            // Overwrites the product code from readManufacturerCode; if several descriptors match,
            // the last one wins.
            edidData.setManufacturerProductCode(sb.toString());
        } else {
            for (int i = 0; i < 13; ++i) {
                checksum += bais.read();
            }
        }
    }

    /**
     * Reads one byte and sets audio from bit 0x40; this byte is not added to the checksum.
     */
    private static void readAudio(java.io.ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        edidData.setAudio(Utilities.areBitsSet(b0, 0x40));
    }
}
