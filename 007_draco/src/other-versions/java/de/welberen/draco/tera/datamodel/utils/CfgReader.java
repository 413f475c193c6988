/*
 * Buffers a whole input stream in memory and then decodes fixed-layout binary fields from that
 * buffer. In secure mode, a leading 0xFF 0xFF marker is dropped and the rest is AES-decrypted
 * first. All read methods share one cursor, index, which only moves forward through the private
 * read() helper or readByteArray, so fields must be read in the exact order they were written.
 * Multi-byte integers are little-endian, and reading past the end of the buffer throws
 * ConfigException(-1).
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.openide.util.Exceptions;

public final class CfgReader {

    /**
     * The whole stream content, filled once by a constructor and not modified afterwards.
     */
    private final byte[] data;
    /**
     * Cursor into data pointing at the next byte to read; available() is data.length minus this
     * value.
     */
    private int index;
    /**
     * Charset named by the system property default.charset, used only by readString.
     */
    private final Charset charset = Charset.forName(System.getProperty("default.charset"));
    /**
     * One decoder shared by every readString call; its default REPORT actions make malformed bytes
     * raise CharacterCodingException instead of being replaced.
     */
    private final CharsetDecoder decoder = charset.newDecoder();
    
    private CfgReader(final byte[] data) {
        this.data = data;
        index = 0;
    }

    /**
     * secureMode selects secureReadAll, which can decrypt, over readAll; only the secure path can
     * throw ConfigException.
     */
    public CfgReader(final InputStream is, final boolean secureMode) throws ConfigException {
        this(secureMode ? secureReadAll(is) : readAll(is));
    }
    
    public CfgReader(final InputStream is) {
        this(readAll(is));
    }

    public int size() {
        return data.length;
    }

    public int available() {
        return data.length - index;
    }

    public String readString(final int count) throws ConfigException {
        return readString(count, 4);
    }

    /**
     * Always consumes count + junkData bytes, keeping only bytes that come before the first NUL
     * and fall within the first count; e.g. count 3, junkData 4 and bytes 'A','B',0,'C',...
     * consume 7 bytes and return "AB". The local array shadows the data field.
     */
    public String readString(final int count, final int junkData) throws ConfigException {
        try {
            boolean finished = false;
            final byte[] data = new byte[count];
            int dataCount = 0;
            for (int i = 0; i < (count + junkData); i++) {
                final int c = read();
                switch (c) {
                    case -1:
                        throw new ConfigException(-1);
                    case 0:
                        finished = true;
                        break;
                    default:
                        if (!finished && i < count) {
                            data[i] = (byte) c;
                            dataCount++;
                        }
                        break;
                }
            }
            // Only the dataCount collected bytes are decoded; a malformed sequence lands in the
            // catch below, which yields null.
            return decoder.decode(ByteBuffer.wrap(data, 0, dataCount)).toString();
        } catch (CharacterCodingException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Reads at most count bytes and stops early at a NUL or LF (10), which is consumed but not
     * returned; each byte becomes the char with the same value 0–255, bypassing the charset
     * decoder.
     */
    public String readLine(final int count) throws ConfigException {
        boolean finished = false;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; !finished && i < count; i++) {
            final int c = read();
            switch (c) {
                case -1:
                    throw new ConfigException(-1);
                case 0:
                    finished = true;
                    break;
                case 10:
                    finished = true;
                    break;
                default:
                    if (!finished && i < count) {
                        sb.append((char) c);
                    }
                    break;
            }
        }

        return sb.toString();
    }

    public boolean readBoolean() throws ConfigException {
        // Consumes a full 4-byte integer but tests only its lowest bit, so a stored 2 reads as
        // false and 3 as true.
        return 0 != (1 & readInteger());
    }

    public byte[] readByteArray() {
        return readByteArray(data.length - index);
    }

    /**
     * The end is clamped to the buffer length and the cursor jumps there; e.g. length 10, index 8
     * and maxSize 5 give end 10 and return 2 bytes.
     */
    public byte[] readByteArray(final int maxSize) {
        final int dataLength = Math.min(data.length, index + maxSize);
        try {
            return Arrays.copyOfRange(data, index, dataLength);
        } finally {
            index = dataLength;
        }
    }

    public synchronized int readByteValue() throws ConfigException {
        final int b0 = read();
        return b0;
    }

    public synchronized int read2ByteValue() throws ConfigException {
        final int b0 = read();
        final int b1 = read();
        // Little-endian: bytes 0x34 then 0x12 give 0x1234.
        return b0  + (b1 << 8);
    }

    /**
     * Consumes four bytes but keeps only the lowest one, as a signed byte: bytes 0xC8 0 0 0 give
     * -56.
     */
    public byte read4ByteValue() throws ConfigException {
        final int intValue = readInteger();
        final byte byteValue = (byte)(0xff & intValue);
        return byteValue;
    }

    public synchronized int readInteger() throws ConfigException {
        final int b0 = read();
        final int b1 = read();
        final int b2 = read();
        final int b3 = read();
        // Little-endian; a top byte of 0x80 or more makes the result negative, e.g. four 0xFF
        // bytes give -1.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    public int readInteger(final int minValue, final int maxValue) throws ConfigException {
        // Clamps into [minValue, maxValue]: with 0 and 10, a stored 15 yields 10 and -3 yields 0.
        return Math.min(maxValue, Math.max(minValue, readInteger()));
    }

    /**
     * A negative stored value is rejected with ConfigException(-2), while a value at or above
     * maxEnum falls back to 0 rather than to the top; e.g. with maxEnum 4, a stored 7 gives 0 and
     * a stored 2 gives 2.
     */
    public int readEnum(final int maxEnum) throws ConfigException {
        int value = readInteger();
        if (value < 0) {
            throw new ConfigException(-2);
        }
        if (value >= maxEnum) {
            value = 0;
        }
        return Math.min(Math.max(0, value), maxEnum - 1);
    }

    /**
     * The single place where the cursor advances for scalar reads; the mask yields 0–255, so a
     * stored 0x80 reads as 128.
     */
    private int read() throws ConfigException {
        if (index < data.length) {
            return 0xff & data[index++];
        } else {
            throw new ConfigException(-1);
        }
    }

    /**
     * Reads until the stream reports end (-1); on IOException it logs, and because the return sits
     * in finally it still returns the bytes gathered so far.
     */
    private static byte[] readAll(final InputStream is) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        final byte[] buffer = new byte[10240];
        int read;
        try {
            do {
                read = is.read(buffer);
                if (read > 0) {
                    baos.write(buffer, 0, read);
                }
            } while (read >= 0);
        } catch (final IOException ioe) {
            Logger.getLogger(CfgReader.class.toString()).log(Level.SEVERE, ioe.getMessage(), ioe);
        } finally {
            return baos.toByteArray();
        }
    }

    private static byte[] secureReadAll(final InputStream is) throws ConfigException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        final byte[] buffer = new byte[10240];
        // AES key placeholder
        final byte[] raw = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        boolean encrypted = false;
        try {
            // The first two bytes decide the mode: 0xFF 0xFF marks an encrypted body and is
            // dropped, while any other pair is plain data and is written back so nothing is lost.
            final int b0 = is.read();
            final int b1 = is.read();
            if (b0 == 0xff && b1 == 0xff) {
                encrypted = true;
            } else {
                baos.write(b0);
                baos.write(b1);
            }
            int read;
            do {
                read = is.read(buffer);
                if (read > 0) {
                    baos.write(buffer, 0, read);
                }
            } while (read >= 0);
        } catch (final IOException ioe) {
            Logger.getLogger(CfgReader.class.toString()).log(Level.SEVERE, ioe.getMessage(), ioe);
        } finally {
            byte[] data = baos.toByteArray();
            if (encrypted) {
                try {
                    final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                    final Cipher cipher;
                    // Plain "AES" lets the provider choose its default mode and padding; the whole
                    // body is decrypted in one doFinal, so it must be a complete, correctly padded
                    // ciphertext.
                    cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                    data = cipher.doFinal(data);
                } catch (NoSuchAlgorithmException ex) {
                    throw new ConfigException(1);
                } catch (IllegalBlockSizeException ex) {
                    throw new ConfigException(1);
                } catch (BadPaddingException ex) {
                    throw new ConfigException(1);
                } catch (InvalidKeyException ex) {
                    throw new ConfigException(1);
                } catch (NoSuchPaddingException ex) {
                    throw new ConfigException(1);
                }
            }
            return data;
        }
    }

}
