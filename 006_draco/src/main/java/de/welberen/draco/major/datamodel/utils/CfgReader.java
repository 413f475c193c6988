/*
 * Loads a whole configuration or firmware file into a byte array at construction, optionally
 * through SecureReadWriter decryption and a size cap. It then hands out values from a single
 * cursor that only moves forward. The private read is the one place that takes a byte and moves
 * the cursor, and it fails with ConfigException(-1) at the end of the data; readString(int) stops
 * quietly at the end instead. Callers must read the fields in file order, because there is no
 * seek.
 */
package de.welberen.draco.major.datamodel.utils;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Reads the data of a major configuration file (little endian integers, fixed size strings) or a
 * firmware file (text lines) from memory. All data is read in at construction.
 */
public final class CfgReader {

    private static final Logger LOG = Logger.getLogger(CfgReader.class.getName());
    private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * The array is kept as given, not copied; index is the position of the next unread byte.
     */
    private final byte[] data;
    private int index;

    public CfgReader(final byte[] data) {
        this.data = data;
        this.index = 0;
    }

    /**
     * Reads the whole stream. In secure mode encrypted data is decrypted first; plain data is
     * taken as it is.
     */
    public CfgReader(final InputStream is, final boolean secureMode) throws ConfigException {
        // null as maxSize means no cap.
        this(secureMode ? secureReadAll(is, null) : readAll(is, null));
    }

    /**
     * Like {@link #CfgReader(InputStream, boolean)}, but keeps at most maxSize bytes, so that an
     * oversized file shows up as a size of maxSize.
     */
    public CfgReader(final InputStream is, final int maxSize, final boolean secureMode) throws ConfigException {
        this(secureMode ? secureReadAll(is, maxSize) : readAll(is, maxSize));
    }

    public CfgReader(final InputStream is) {
        this(readAll(is, null));
    }

    public int size() {
        return data.length;
    }

    public int available() {
        // Example: after one readInteger on 10 bytes, 6 remain.
        return data.length - index;
    }

    /**
     * Reads one text line of at most maxLength characters. The line ends at CR LF, LF or a 0 byte,
     * which are consumed but not returned. At the end of the data the characters read so far are
     * returned, so an empty string marks the end.
     */
    public String readString(final int maxLength) {
        final StringBuilder sb = new StringBuilder();
        // If maxLength is reached first, the terminator stays unread, and the next call consumes
        // it and returns an empty string.
        while (index < data.length && sb.length() < maxLength) {
            final int c = 0xff & data[index++];
            if (c == '\r') {
                if (index < data.length && data[index] == '\n') {
                    index++;
                }
                break;
            } else if (c == '\n' || c == 0) {
                break;
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * Reads a string field of count + junkData bytes. The text ends at the first 0 byte and never
     * holds more than count characters.
     */
    public String readString(final int count, final int junkData) throws ConfigException {
        final byte[] text = new byte[count];
        int length = 0;
        boolean finished = false;
        // All count + junkData bytes are consumed even after the text ends, so the cursor lands on
        // the next field. Example with count 16 and junkData 4: the bytes "CPU_01", then 0, then
        // 13 other bytes give "CPU_01"; later non-zero bytes are ignored because finished stays
        // true.
        for (int i = 0; i < count + junkData; i++) {
            final int c = read();
            if (0 == c) {
                finished = true;
            } else if (!finished && i < count) {
                // Bytes at i >= count are filler and never enter the text.
                text[length++] = (byte) c;
            }
        }
        // ISO-8859-1 maps each byte to one character, so the length in bytes equals the length in
        // characters.
        return new String(text, 0, length, CHARSET);
    }

    public boolean readBoolean() throws ConfigException {
        // Only bit 0 counts, so 2 reads as false.
        return 0 != (1 & readInteger());
    }

    /**
     * Reads a byte stored as a 4 byte integer.
     */
    public byte read4ByteValue() throws ConfigException {
        // Keeps the low byte; 200 becomes the signed byte -56.
        return (byte) (0xff & readInteger());
    }

    public synchronized int readInteger() throws ConfigException {
        final int b0 = read();
        final int b1 = read();
        final int b2 = read();
        final int b3 = read();
        // Little endian: the bytes 0x10, 0x27, 0, 0 give 10000. A top byte of 0x80 or more gives a
        // negative int, since bit 31 is the sign.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    /**
     * Reads an integer and limits it to minValue..maxValue.
     */
    public int readInteger(final int minValue, final int maxValue) throws ConfigException {
        // Out of range values are clamped, not rejected; for example, with 1..4, 0 gives 1 and 9
        // gives 4.
        return Math.min(maxValue, Math.max(minValue, readInteger()));
    }

    /**
     * Reads an enum id. Negative ids are an error, ids of maxEnum and above fall back to 0.
     */
    public int readEnum(final int maxEnum) throws ConfigException {
        final int value = readInteger();
        if (value < 0) {
            // The code -2 marks a negative enum id, as opposed to -1 for running out of data.
            throw new ConfigException(-2);
        }
        return value >= maxEnum ? 0 : value;
    }

    private int read() throws ConfigException {
        if (index < data.length) {
            return 0xff & data[index++];
        }
        throw new ConfigException(-1);
    }

    private static byte[] readAll(final InputStream is, final Integer maxSize) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        final byte[] buffer = new byte[10240];
        try {
            int read;
            // Reads until the stream reports its end; if a read fails, the bytes gathered so far
            // are kept.
            while ((read = is.read(buffer)) >= 0) {
                baos.write(buffer, 0, read);
            }
        } catch (final IOException ioe) {
            LOG.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        return limit(baos.toByteArray(), maxSize);
    }

    /**
     * Reads the whole stream and decrypts it when it carries the encryption mark. At most maxSize
     * bytes are returned; null means no limit.
     */
    public static byte[] secureReadAll(final InputStream is, final Integer maxSize) throws ConfigException {
        final byte[] key = new byte[16];
        try {
            return limit(SecureReadWriter.decrypt(key, is), maxSize);
        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException
                | InvalidKeyException | NoSuchPaddingException ex) {
            // Any cryptographic failure is wrapped with code 1.
            throw new ConfigException(1, ex);
        }
    }

    private static byte[] limit(final byte[] bytes, final Integer maxSize) {
        if (null != maxSize && bytes.length > maxSize) {
            // Truncates; for example, 5000 bytes with maxSize 3472 keep the first 3472.
            return Arrays.copyOf(bytes, maxSize);
        }
        return bytes;
    }
}
