/*
 * Decodes the 128-byte base block of an EDID, plus one audio flag from a first extension block,
 * into an EdidData object. parse drives a single ByteArrayInputStream through private readers in
 * byte order, so each reader depends on the earlier ones having consumed exactly their share of
 * bytes. Each byte of the base block is added to the static checksum as it is read, and the block
 * counts as valid when that sum is a multiple of 256. The static fields are shared by all calls
 * and reset at the start of each parse.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;

import java.io.ByteArrayInputStream;

/**
 * The class parses raw EDID data into the specified EdidData object.
 */
public final class EdidParser {

    /**
     * Type tag compared with byte 3 of a display descriptor; a match means the 13 bytes that
     * follow are the monitor name text.
     */
    private final static int DATA_TYPE_MONITOR_NAME = 0xFC;
    /**
     * Type tag compared with byte 3 of a display descriptor; a match means the 13 bytes that
     * follow are the serial number text.
     */
    private final static int DATA_TYPE_SERIAL_NUMBER = 0xFF;
    /**
     * Running sum of every base-block byte read so far; readers and ignoreBytes add to it so that
     * skipped bytes still count toward validation.
     */
    private static int checksum = 0;
    /**
     * Total horizontal pixels, active plus blanking, from readHorizontalPixel; readVerticalPixel
     * needs it to compute the vertical frequency.
     */
    private static int horizontalPixels = 0;

    /**
     * A private constructor to prevent any instantiation of this class.
     */
    private EdidParser() {
        // nop
    }

    /**
     * Fills edidData from data, or leaves it at its defaults if data holds fewer than 128 bytes;
     * the readers must run in this order because each consumes a fixed number of bytes from the
     * shared stream.
     */
    public static void parse(byte[] data, EdidData edidData) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // Both static fields are cleared before the length check, so a short input cannot leave
        // totals from an earlier call behind.
        checksum = 0;
        horizontalPixels = 0;
        edidData.initDefaults();
        if (bais.available() < 128) {    // Abbruch, wenn weniger als 128 Byte vorhanden
            return;
        }
        // EDID-Header ueberspringen
        ignoreHeader(bais);
        // Stores the whole array, including any extension blocks, not just the 128 bytes parsed
        // here.
        edidData.setRawData(data);
        // EDID-Manufacturer-ID lesen bytes 8..9
        readManufacturerID(bais, edidData);
        // EDID-Manufacturer-Code lesen bytes 10..11
        readManufacturerCode(bais, edidData);
        // EDID-Serial-Number lesen bytes 12..15
        readSerialNumber(bais, edidData);
        // EDID-Week-of-Manufactur lesen Byte 16
        readWeekOfManufacture(bais, edidData);
        // EDID-Year-of-Manufacture lesen Byte 17
        readYearOfManufacture(bais, edidData);
        // EDID-Version lesen bytes 18..19
        readEdidVersion(bais, edidData);
        // unwichtige Bytes ueberspringen Byte 20 bis Byte 53
        ignoreBytes(bais, 34);
        // EDID-Pixel-Clock lesen bytes 54..55
        readPixelClock(bais, edidData);
        // EDID horizontal pixel lesen 56..58
        readHorizontalPixel(bais, edidData);
        // EDID vertical pixel lesen 59..61
        readVerticalPixel(bais, edidData);
        // unwichtige Bytes ueberspringen 62..71
        ignoreBytes(bais, 10);
        // Display-Descriptor1 Blok lesen 72..89
        readDescriptor(bais, edidData);
        // Display-Descriptor2 Blok lesen 90..107
        readDescriptor(bais, edidData);
        // Display-Descriptor3 Blok lesen 108..125
        readDescriptor(bais, edidData);
        // Number of EDID entensions 126
        int extensions = bais.read();
        // Checksum lesen 127
        int checksumNumber = bais.read();
        // Bytes 126 and 127 complete the sum of all 128 base-block bytes; for example a total of
        // 7680 gives 7680 % 256 = 0 and therefore VALID.
        checksum += extensions;
        checksum += checksumNumber;
        edidData.setState(checksum % 256 == 0 ? EdidData.State.VALID : EdidData.State.INVALID);
        // The extension block is read only if the base block announces one and at least 128 more
        // bytes are present, so data needs at least 256 bytes.
        if (extensions > 0 && bais.available() >= 128) {
            // 3 Bytes ueberspringen (extension tag, revision number and descriptor offset)
            ignoreBytes(bais, 3);
            // After the three skipped bytes the stream sits at byte 3 of the extension block; the
            // checksum is no longer used here.
            readAudio(bais, edidData);
        }

    }

    private static void ignoreHeader(ByteArrayInputStream bais) {
        ignoreBytes(bais, 8);
    }

    /**
     * Skipped bytes are still summed, since the checksum covers every byte of the block.
     */
    private static void ignoreBytes(ByteArrayInputStream bais, int count) {
        for (int i = 0; i < count; i++) {
            checksum += bais.read();
        }
    }

    private static void readManufacturerID(ByteArrayInputStream bais, EdidData edidData) {
        final char compressedAsciiCode[] = new char[]{
            0x20, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F,
            0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A
        };
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        // The two bytes form a big-endian 16-bit value holding three 5-bit indices; for b0 = 0x10
        // and b1 = 0x04 the value is 0x1004, giving indices 4, 0 and 4.
        int value = (b1 + (b0 << 8));
        int firstLetter = (value & 0x7C00) >> 10;
        int secondLetter = (value & 0x3E0) >> 5;
        int thirdLetter = (value & 0x1F);
        StringBuilder sb = new StringBuilder();
        // An index above 26 falls outside the 27-entry table and is dropped, so the ID can have
        // fewer than three characters.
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

    private static void readManufacturerCode(ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        // The low byte comes first in the data but is printed last, so b0 = 0x34 and b1 = 0x12
        // produce "1234"; a monitor name descriptor later overwrites this value.
        edidData.setManufacturerProductCode(String.format("%02X%02X", b1, b0));
    }

    private static void readSerialNumber(ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        int b3 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        checksum += b3;
        // Little-endian assembly into a signed int, so b3 of 0x80 or more gives a negative number
        // in the string; a serial number descriptor later overwrites this value.
        int value = b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
        edidData.setSerialNumber(String.valueOf(value));
    }

    private static void readWeekOfManufacture(ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        checksum += b0;
        edidData.setManufactureWeek(b0);
    }

    private static void readYearOfManufacture(ByteArrayInputStream bais, EdidData edidData) {
        final int startYear = 1990;
        int b0 = bais.read();
        checksum += b0;
        // The stored byte is an offset that is added to the base year.
        edidData.setManufactureYear(startYear + b0);
    }

    private static void readEdidVersion(ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        edidData.setEdidVersion(String.format("%d.%d", b0, b1));
    }

    private static void readPixelClock(ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        int value = (b0 + (b1 << 8));
        edidData.setPixelClock(value);
    }

    private static void readHorizontalPixel(ByteArrayInputStream bais, EdidData edidData) {
        int horizontalActivePixel;
        int horizontalBlankingPixel;
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        // The upper nibble of b2 supplies bits 8 to 11 of the active count and its lower nibble
        // those of the blanking count; for b0 = 0x80, b1 = 0x18 and b2 = 0x71 this gives 1920
        // active and 280 blanking.
        horizontalActivePixel = (b0 + ((b2 & 0xF0) << 4));
        horizontalBlankingPixel = (b1 + ((b2 & 0x0F) << 8));

        edidData.setHorizontalActivePixel(horizontalActivePixel);

        horizontalPixels = horizontalActivePixel + horizontalBlankingPixel;

        // With the pixel clock in the EDID's 10 kHz units, multiplying by 10 yields kHz; a clock
        // of 14850 over 2200 total pixels gives 148500 / 2200 = 67.5. A total of zero produces
        // Infinity or NaN, not an exception, because the division is in double.
        double fvalue = (double) (edidData.getPixelClock() * 10);
        double horFreq = fvalue / horizontalPixels;
        edidData.setHorizontalFrequency(horFreq);
    }

    private static void readVerticalPixel(ByteArrayInputStream bais, EdidData edidData) {
        int verticalActivePixel;
        int verticalBlankingPixel;
        int b0 = bais.read();
        int b1 = bais.read();
        int b2 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        verticalActivePixel = (b0 + ((b2 & 0xF0) << 4));
        edidData.setVerticalActivePixel(verticalActivePixel);
        verticalBlankingPixel = (b1 + ((b2 & 0x0F) << 8));
        int verPixels = verticalActivePixel + verticalBlankingPixel;

        // Scaling by 10000 turns the 10 kHz units into Hz per frame line product; 14850 * 10000 /
        // (2200 * 1125) = 60.0.
        double fvalue = (double) (edidData.getPixelClock() * 10000);
        double verFreq = fvalue / (horizontalPixels * verPixels);
        edidData.setVerticalFrequency(verFreq);
    }

    /**
     * Each descriptor is 18 bytes, 5 header bytes and 13 payload bytes; zero in bytes 0 and 1
     * marks a display descriptor whose type tag sits in byte 3.
     */
    private static void readDescriptor(ByteArrayInputStream bais, EdidData edidData) {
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
        if (b0 == 0 && b1 == 0 && b3 == DATA_TYPE_MONITOR_NAME) {
            StringBuilder sb = new StringBuilder();
            boolean end = false;
            // All 13 bytes are always read so the stream stays aligned and the checksum stays
            // complete; text stops at the first newline and the bytes after it are dropped.
            for (int i = 0; i < 13; i++) {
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
            edidData.setManufacturerProductCode(sb.toString());
        } else if (b0 == 0 && b1 == 0 && b3 == DATA_TYPE_SERIAL_NUMBER) {
            StringBuilder sb = new StringBuilder();
            boolean end = false;
            for (int i = 0; i < 13; i++) {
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
            edidData.setSerialNumber(sb.toString());
        } else {
            // Descriptors of any other kind, such as a detailed timing block, are skipped but
            // still summed.
            for (int i = 0; i < 13; i++) {
                checksum += bais.read();
            }
        }
    }

    /**
     * Reads a single byte from the extension block and keeps only the bit masked by 0x40.
     */
    private static void readAudio(ByteArrayInputStream bais, EdidData edidData) {
        int b0 = bais.read();
        // basic audio support flag of the extension block
        edidData.setAudio(Utilities.areBitsSet(b0, 0x40));
    }

}
