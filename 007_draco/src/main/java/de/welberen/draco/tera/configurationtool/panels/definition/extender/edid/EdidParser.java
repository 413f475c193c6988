/*
 * Decodes a 128-byte EDID base block, and optionally one byte of a following extension block, from
 * a byte array into an EdidData, reading fields strictly in stream order. parse drives a fixed
 * sequence of read and skip helpers over one ByteArrayInputStream. Every helper adds each
 * base-block byte it consumes to a shared static checksum, so all 128 bytes end up summed, and the
 * block is marked valid when that sum is a multiple of 256. A second static field carries the
 * horizontal pixel total from readHorizontalPixel to readVerticalPixel, so the helpers only work
 * in the order parse calls them, and parse resets both fields first.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayInputStream;

public final class EdidParser {

    /**
     * Running sum of every base-block byte read during the current parse; it is reset by parse and
     * only reduced modulo 256 in the final test.
     */
    private static int checksum = 0;
    /**
     * Active plus blanking horizontal pixels from the last readHorizontalPixel call, kept so
     * readVerticalPixel can compute the vertical frequency; zero means no usable value.
     */
    private static int horizontalPixels = 0;

    private EdidParser() {
    }

    /**
     * Parses the raw EDID data of a byte array into the given EDID data.
     *
     * @param data byte array
     * @param edidData the target of the parsed information
     */
    public static void parse(final byte[] data,
            final EdidData edidData) {

        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // Both static fields must be cleared here because they still hold the previous call's
        // values.
        checksum = 0;
        horizontalPixels = 0;

        // Input shorter than one 128-byte block leaves edidData untouched, including its raw data
        // and state.
        if (bais.available() < 128) {
            return;
        }
        ignoreHeader(bais);

        edidData.setRawData(data);
        readManufacturerID(bais, edidData);
        readManufacturerCode(bais, edidData);
        readSerialNumber(bais, edidData);
        readWeekOfManufacture(bais, edidData);
        readYearOfManufacture(bais, edidData);
        readEdidVersion(bais, edidData);

        // Skipped bytes still count toward the checksum because ignoreBytes sums them; after this
        // skip the stream sits at byte 54, where the timing fields start.
        ignoreBytes(bais, 34);

        // These three reads depend on their order: the pixel clock must be stored before
        // readHorizontalPixel divides by it, and horizontalPixels must be set before
        // readVerticalPixel uses it.
        readPixelClock(bais, edidData);
        readHorizontalPixel(bais, edidData);
        readVerticalPixel(bais, edidData);

        ignoreBytes(bais, 10);

        // Three 18-byte descriptors cover bytes 72 to 125; with the final two bytes this brings
        // the summed total to exactly 128.
        readDescriptor(bais, edidData);
        readDescriptor(bais, edidData);
        readDescriptor(bais, edidData);

        final int extensions = bais.read();
        final int checksumNumber = bais.read();
        checksum += extensions;
        checksum += checksumNumber;

        // Example: if the first 127 bytes sum to 3000, a valid block has a last byte of 72, since
        // 3000 + 72 = 3072 = 12 × 256.
        edidData.setState(checksum % 256 == 0
                ? EdidData.State.VALID
                : EdidData.State.INVALID);

        // The audio byte is only read when the block announces extensions and a full second block
        // follows; bytes read from that block are not added to the checksum, which is already
        // settled.
        if (extensions > 0 && (bais.available() >= 128)) {
            ignoreBytes(bais, 3);
            readAudio(bais, edidData);
        }
    }

    private static void ignoreHeader(ByteArrayInputStream bais) {
        ignoreBytes(bais, 8);
    }

    /**
     * Reads and sums count bytes without storing them; the stream must have at least count bytes
     * left, which parse's 128-byte check guarantees for the base block.
     */
    private static void ignoreBytes(ByteArrayInputStream bais, final int count) {
        for (int i = 0; i < count; i++) {
            checksum += bais.read();
        }
    }

    private static void readManufacturerID(ByteArrayInputStream bais, EdidData edidData) {
        // compressed ASCII: 1 = 'A' ... 26 = 'Z'
        final char[] compressedAsciiCode = {' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

        // The two bytes form a big-endian 16-bit value holding three 5-bit letter codes; for bytes
        // 0x04 and 0x43 the value is 0x0443, giving codes 1, 2 and 3 and the ID "ABC". Codes 27 to
        // 31 fall outside the table and are dropped, so the result can be shorter than three
        // characters.
        final int b0 = bais.read();
        final int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        final int value = b1 + (b0 << 8);
        final int firstLetter = (0x7C00 & value) >> 10;
        final int secondLetter = (0x3e0 & value) >> 5;
        final int thirdLetter = 0x1F & value;
        final StringBuilder sb = new StringBuilder();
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
        final int b0 = bais.read();
        final int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        // Printed high byte first as four hex digits, so stored bytes 0x34 and 0x12 give "1234".
        edidData.setManufacturerProductCode(String.format("%02X%02X", b1, b0));
    }

    private static void readSerialNumber(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        final int b1 = bais.read();
        final int b2 = bais.read();
        final int b3 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        checksum += b3;
        // Little-endian: b0 is the least significant byte.
        int value = b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
        edidData.setSerialNumber(String.valueOf(value));
    }

    private static void readWeekOfManufacture(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        checksum += b0;
        edidData.setManufactureWeek(b0);
    }

    private static void readYearOfManufacture(ByteArrayInputStream bais, EdidData edidData) {
        final int startYear = 1990;
        final int b0 = bais.read();
        checksum += b0;
        // The byte is an offset added to 1990, not a year by itself.
        edidData.setManufactureYear(startYear + b0);
    }

    private static void readEdidVersion(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        final int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        // Two bytes become "major.minor", so 1 and 3 give "1.3".
        edidData.setEdidVersion(String.format("%d.%d", b0, b1));
    }

    // Extracting and Converting the Data Structure Of An EDID File
    private static void readPixelClock(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        final int b1 = bais.read();
        checksum += b0;
        checksum += b1;
        // Little-endian 16-bit clock value; the frequency calculations below scale it by 10 and
        // 10000.
        final int value = b0 + (b1 << 8);
        edidData.setPixelClock(value);
    }

    // Extracting and Converting the Data Structure Of An EDID File
    private static void readHorizontalPixel(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        final int b1 = bais.read();
        final int b2 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        // Each 12-bit count takes its low 8 bits from its own byte and its high 4 bits from a
        // nibble of b2. Example: b0 = 0x80, b1 = 0x18 and b2 = 0x71 give 1920 active and 280
        // blanking pixels, 2200 in total, and a pixel clock of 14850 then gives 14850 * 10 / 2200
        // = 67.5.
        final int activePixel = b0 + ((b2 & 0b11110000) << 4);
        final int blankingPixel = b1 + ((b2 & 0b00001111) << 8);
        edidData.setHorizontalActivePixel(activePixel);
        horizontalPixels = activePixel + blankingPixel;
        //calculate and set the Horizontal Frequency
        final double horFreq = horizontalPixels > 0 ? edidData.getPixelClock() * 10.0 / horizontalPixels : 0;
        edidData.setHorizontalFrequency(horFreq);
    }

    // Extracting and Converting the Data Structure Of An EDID File
    private static void readVerticalPixel(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        final int b1 = bais.read();
        final int b2 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        final int activePixel = b0 + ((b2 & 0b11110000) << 4);
        edidData.setVerticalActivePixel(activePixel);
        final int blankingPixel = b1 + ((b2 & 0b00001111) << 8);
        final int verPixels = activePixel + blankingPixel;
        //calculate and set the Vertical Frequency
        final double verFreq = horizontalPixels > 0 && verPixels > 0 ? edidData.getPixelClock() * 10000.0 / (horizontalPixels * verPixels) : 0;
        edidData.setVerticalFrequency(verFreq);
    }

    private static void readDescriptor(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        final int b1 = bais.read();
        final int b2 = bais.read();
        final int b3 = bais.read();
        final int b4 = bais.read();
        checksum += b0;
        checksum += b1;
        checksum += b2;
        checksum += b3;
        checksum += b4;
        // A descriptor whose first two bytes are zero and whose fourth byte is 252 is read as text
        // from its 13 payload bytes; any other descriptor is skipped.
        if (b0 == 0 && b1 == 0 && b3 == 252) {
            final StringBuilder sb = new StringBuilder();
            boolean end = false;
            // All 13 bytes are read even after a newline ends the text, so the stream stays on the
            // 18-byte descriptor boundary and the checksum includes every byte.
            for (int i = 0; i < 13; i++) {
                final int b = bais.read();
                checksum += b;
                final char c = (char) b;
                if (c == '\n') {
                    end = true;
                }
                if (!end) {
                    sb.append(c);
                }
            }
            // This text replaces the value readManufacturerCode stored earlier in the same parse.
            edidData.setManufacturerProductCode(sb.toString());
        } else {
            for (int i = 0; i < 13; i++) {
                checksum += bais.read();
            }
        }
    }

    private static void readAudio(ByteArrayInputStream bais, EdidData edidData) {
        final int b0 = bais.read();
        // Only the mask 0x40 is tested, on the fourth byte of the extension block.
        edidData.setAudio(Utilities.areBitsSet(b0, 0x40));
    }
}
