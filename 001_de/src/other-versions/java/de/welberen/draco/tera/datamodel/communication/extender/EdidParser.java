/*
 * Decodes a raw EDID block into an EdidData object by reading a ByteArrayInputStream one byte at a
 * time in a fixed order. parse first resets the defaults. When at least 128 bytes are present, it
 * calls the read helpers in the exact order of the block layout, and each helper adds every byte
 * it consumes to a static running checksum. readVerticalPixel needs the horizontal total that
 * readHorizontalPixel stores in a static field, so those two must run in that order. After the
 * 128th byte the state is set from the checksum, and an extension block, when present, supplies
 * the audio flag.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayInputStream;

public final class EdidParser {

// ---- private vars    -----------------------------------------------------

    private static int checksum = 0;
    /**
     * Active plus blanking pixels per line from the last readHorizontalPixel; a value of zero
     * keeps both frequencies unset.
     */
    private static int horizontalPixels = 0;

// ---- constructors    -----------------------------------------------------

	private EdidParser() {
	}

// ---- public methods  -----------------------------------------------------

    /**
     * Parses the raw EDID bytes into the given EDID data.
     *
     * @param data
     * @param edidData
     */
    public static void parse(byte[] data, EdidData edidData) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        checksum = 0;
        horizontalPixels = 0;
        // reset all info
        edidData.initDefaults();
        // With shorter input, parse sets no raw data, fields or state beyond what initDefaults
        // sets.
        if (bais.available() >= 128) {
            ignoreHeader(bais);

            // The whole array is kept, including any extension bytes past the first 128.
            edidData.setRawData(data);

            readManufacturerID(bais, edidData);
            readManufacturerCode(bais, edidData);
            readSerialNumber(bais, edidData);
            readWeekOfManufacture(bais, edidData);
            readYearOfManufacture(bais, edidData);
            readEdidVersion(bais, edidData);

            // Skips offsets 20 to 53 so the stream lands on the first 18-byte timing descriptor at
            // offset 54; the skipped bytes still count toward the checksum.
            ignoreBytes(bais, 34);

            readPixelClock(bais, edidData);
            readHorizontalPixel(bais, edidData);
            readVerticalPixel(bais, edidData);

            // Skips the last 10 bytes of that timing descriptor, leaving the stream at offset 72
            // for the three 18-byte descriptors at 72, 90 and 108.
            ignoreBytes(bais, 10);

            readDescriptor(bais, edidData);
            readDescriptor(bais, edidData);
            readDescriptor(bais, edidData);

            // Offsets 126 and 127 hold the extension count and the checksum byte, which bring the
            // total read so far to exactly 128 bytes.
            int extensions = bais.read();
            int checksumNumber = bais.read();
            checksum += extensions;
            checksum += checksumNumber;

            // The block is valid when all 128 bytes sum to a multiple of 256; if the other 127
            // bytes sum to 0x3A05, the checksum byte must be 0xFB to reach 0x3B00.
            edidData.setState((checksum % 256) == 0 ? EdidData.State.VALID : EdidData.State.INVALID);

            // optional

            if (extensions > 0 && bais.available() >= 128) {
                // Skips the first three bytes of the extension block so readAudio reads its fourth
                // byte; extension bytes are not added to the checksum, which has already been
                // evaluated.
                ignoreBytes(bais, 3);
                readAudio(bais, edidData);
            }
        }
    }

// ---- implementation  -----------------------------------------------------

    private static void ignoreHeader(ByteArrayInputStream bais) {
        ignoreBytes(bais, 8); // 00 : Header
    }

    private static void ignoreBytes(ByteArrayInputStream bais, int count) {
        for (int i = 0; i < count; i++) {
            checksum += bais.read();
        }
    }

    private static void readManufacturerID(ByteArrayInputStream bais, EdidData edidData) {
        char[] compressedAsciiCode = {
            ' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
            'X', 'Y', 'Z'
        };

        int first = bais.read();
        int second = bais.read();
        checksum += first;
        checksum += second;
        // The two bytes form a big-endian 16-bit value that is split into three 5-bit letter
        // indexes; 0x04 and 0x43 give 0x0443, which splits into 1, 2 and 3 and yields "ABC".
        int value = second + (first << 8);
        // extract compressed ASCII code
        int firstLetter = (0x7c00 & value) >> 10;
        int secondLetter = (0x03e0 & value) >> 5;
        int thirdLetter = (0x001f & value);
        StringBuilder sb = new StringBuilder();
        // Index 0 maps to a space and 1 to 26 map to A to Z; an index from 27 to 31 would run past
        // the table, so that letter is dropped.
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
        int first = bais.read();
        int second = bais.read();
        checksum += first;
        checksum += second;
        // Prints the second byte first, so 0x34 then 0x12 becomes "1234"; a product name
        // descriptor read later overwrites this value.
        edidData.setManufacturerProductCode(String.format("%02X%02X", second, first));
    }

    private static void readSerialNumber(ByteArrayInputStream bais, EdidData edidData) {
        int first = bais.read();
        int second = bais.read();
        int third = bais.read();
        int fourth = bais.read();
        checksum += first;
        checksum += second;
        checksum += third;
        checksum += fourth;
        // Little-endian: the first byte is the least significant.
        int value = first + (second << 8) + (third << 16) + (fourth << 24);
        edidData.setSerialNumber(String.valueOf(value));
    }

    private static void readWeekOfManufacture(ByteArrayInputStream bais, EdidData edidData) {
        int week = bais.read();
        checksum += week;
        edidData.setManufactureWeek(week);
    }

    private static void readYearOfManufacture(ByteArrayInputStream bais, EdidData edidData) {
        final int startYear = 1990;

        int yearOffset = bais.read();
        checksum += yearOffset;
        // The stored byte is an offset, so years range from 1990 to 1990 + 255.
        edidData.setManufactureYear(startYear + yearOffset);
    }

    private static void readEdidVersion(ByteArrayInputStream bais, EdidData edidData) {
        int first = bais.read();
        int second = bais.read();
        checksum += first;
        checksum += second;
        // Major and minor bytes are joined with a dot, so 1 and 3 give "1.3".
        edidData.setEdidVersion(String.format("%d.%d", first, second));
    }
    
    private static void readPixelClock(ByteArrayInputStream bais, EdidData edidData) {
        int first = bais.read();
        int second = bais.read();
        checksum += first;
        checksum += second;
        // Little-endian 16-bit value; the frequency code below multiplies it by 10 to get kHz, as
        // the 14850 example shows.
        int value = first + (second << 8);
        edidData.setPixelClock(value);
    }
    
    private static void readHorizontalPixel(ByteArrayInputStream bais, EdidData edidData) {
        int first = bais.read();
        int second = bais.read();
        int third = bais.read();
        checksum += first;
        checksum += second;
        checksum += third;
        // Each count is 12 bits: a low byte plus a nibble of the third byte. 1920 active and 280
        // blanking are stored as 0x80, 0x18, 0x71. With a clock of 14850 the line rate is 148500 /
        // 2200, 67.5 kHz.
        int activePixel = first + ((third & 0xF0) << 4);
        int blankingPixel = second + ((third & 0x0F) << 8);
        edidData.setHorizontalActivePixel(activePixel);
        horizontalPixels = activePixel + blankingPixel;

        // Frequencies are computed only for a nonzero total width, so all-zero timing bytes leave
        // whatever initDefaults set.
        if (horizontalPixels > 0) {
            double horFreq = (edidData.getPixelClock() * 10.0) / horizontalPixels;
            edidData.setHorizontalFrequency(horFreq);
        }
    }

    private static void readVerticalPixel(ByteArrayInputStream bais, EdidData edidData) {
        int first = bais.read();
        int second = bais.read();
        int third = bais.read();
        checksum += first;
        checksum += second;
        checksum += third;
        // Uses the same 12-bit layout as the horizontal counts: 0x38, 0x2D, 0x40 give 1080 active
        // and 45 blanking lines, 1125 in total.
        int activePixel = first + ((third & 0xF0) << 4);
        edidData.setVerticalActivePixel(activePixel);
        int blankingPixel = second + ((third & 0x0F) << 8);
        int verPixels = activePixel + blankingPixel;

        if (horizontalPixels > 0 && verPixels > 0) {
            // Clock times 10000 gives pixels per second, divided by total pixels per frame: 14850
            // * 10000 / (2200 * 1125) = 60.0 Hz. This relies on horizontalPixels from the call
            // just before.
            double verFreq = (edidData.getPixelClock() * 10000.0) / (horizontalPixels * verPixels);
            edidData.setVerticalFrequency(verFreq);
        }
    }

    private static void readDescriptor(ByteArrayInputStream bais, EdidData edidData) {
        int first = bais.read();
        int second = bais.read();
        int third = bais.read();
        int fourth = bais.read();
        int fifth = bais.read();
        checksum += first;
        checksum += second;
        checksum += third;
        checksum += fourth;
        checksum += fifth;

        // Each descriptor is 18 bytes: the five header bytes read above and 13 payload bytes, so
        // both branches consume exactly 13 more bytes to keep later reads aligned.
        if (first == 0 && second == 0 && fourth == 0xfc) {
            // Display Product Name String
            StringBuilder sb = new StringBuilder();
            boolean end = false;
            for (int i = 0; i < 13; i++) {
                int value = bais.read();
                checksum += value;
                char c = (char)value;
                // A line feed ends the name, but the loop keeps reading so all 13 bytes are
                // consumed and summed; "MONITOR" followed by 0x0A and padding yields "MONITOR".
                if (c == 0x0A) {
                    end = true;
                }
                if (!end) {
                    sb.append(c);
                }
            }
            // Overwrites the hex product code set by readManufacturerCode, so a name descriptor
            // takes the place of the numeric code.
            edidData.setManufacturerProductCode(sb.toString());
        } else {
            // ignore all other possible descriptors like Serial Number String,
            // Range Limit and others
            for (int i = 0; i < 13; i++) {
                checksum += bais.read();
            }
        }
    }

    private static void readAudio(ByteArrayInputStream bais, EdidData edidData) {
        final int audioBit = 0x40; // bit 6

        int flags = bais.read();
        // Bit 6 of the fourth extension byte is tested with Utilities.areBitsSet.
        edidData.setAudio(Utilities.areBitsSet(flags, audioBit));
    }

}
