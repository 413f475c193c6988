/*
 * Reads little-endian integers, fixed-width strings, lines and raw bytes from an in-memory byte
 * array through one cursor, following the byte layout CfgWriter produces. The constructors fill
 * the array from a plain stream or, in secure mode, from SecureReadWriter.decrypt. Every read goes
 * through read(), which advances the shared index and throws ConfigException(-1) at the end of the
 * data. Fields carry no markers, so they must be read in exactly the order and widths they were
 * written.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.io.SecureReadWriter;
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
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.openide.util.Exceptions;

public final class CfgReader {

    private final byte[] data;
    private int index;

    /**
     * The system property default.charset must be set before a CfgReader is created, or
     * Charset.forName fails during construction.
     */
    private final Charset charset = Charset.forName(System.getProperty("default.charset"));
    private final CharsetDecoder decoder = charset.newDecoder();
   
    public CfgReader(byte[] data) {
        this.data = data;
        index = 0;
    }
    
    /**
     * In secure mode the whole stream is decrypted first, and a crypto failure surfaces as
     * ConfigException(1); the plain path never throws.
     */
    public CfgReader(InputStream is, boolean secureMode) throws ConfigException {
        this(secureMode ? secureReadAll(is) : readAll(is));
    }
    
    public CfgReader(InputStream is) {
        this(readAll(is));
    }

    public int size() {
        return data.length;
    }

    public int available() {
        return data.length - index;
    }

    public String readString(int count) throws ConfigException {
        return readString(count, 4);
    }

    /**
     * Always consumes exactly count + junkData bytes, so the cursor lands on the next field. It
     * keeps bytes only before the first zero and within the first count positions. Example: count
     * 4, junkData 4, bytes 'A' 'B' 0 'C' followed by four more gives "AB" and advances 8. A
     * decoding failure is printed and returns null.
     */
    public String readString(int count, int junkData) throws ConfigException {
        try {
            boolean finished = false;
            byte[] data = new byte[count];
            int dataCount = 0;
            for (int i = 0; i < count + junkData; i++) {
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
            return decoder.decode(ByteBuffer.wrap(data, 0, dataCount)).toString();
        } catch (CharacterCodingException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Stops at a zero byte, a newline or after count bytes, whichever comes first, and consumes
     * the terminator too. Each byte becomes a char by its unsigned value, without the charset
     * decoder.
     */
    public String readLine(int count) throws ConfigException {
        boolean finished = false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; !finished && i < count; i++) {
            final int c = read();
            switch (c) {
                case -1:
                    throw new ConfigException(-1);
                case 0:
                    finished = true;
                    break;
                case '\n':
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

    /**
     * Reads a full four-byte integer and tests only its lowest bit, matching the 1 or 0 written by
     * CfgWriter.writeBoolean.
     */
    public boolean readBoolean() throws ConfigException {
        return 0 != (0x000001 & readInteger());
    }

    public byte[] readByteArray() {
        return readByteArray(data.length - index);
    }
    
    /**
     * Copies at most maxSize bytes, clipped to the end of the array, and moves the cursor in
     * finally. Example: 10 bytes, index 7, maxSize 5 returns bytes 7 to 9 and leaves index at 10.
     */
    public byte[] readByteArray(int maxSize) {
        final int dataLength = Math.min(data.length, index + maxSize);
        
        try {
            return Arrays.copyOfRange(data, index, dataLength);
        }
        finally {
            index = dataLength;
        }
    }
    
    public synchronized int readByteValue() throws ConfigException {
        return read();
    }
    
    /**
     * Low byte first: bytes 0x34 then 0x12 give 0x1234.
     */
    public synchronized int read2ByteValue() throws ConfigException {
        final int b0 = read();
        final int b1 = read();
        return b0 + (b1 << 0x08);
    }
    
    /**
     * Consumes four bytes but keeps only the lowest, the reverse of CfgWriter.write4Byte.
     */
    public byte read4ByteValue() throws ConfigException {
        final int intValue = readInteger();
        return (byte)(0xff & intValue);
    }
    
    /**
     * Little-endian: bytes 01 00 00 80 give 0x80000001, a negative int, because the top byte
     * shifted by 24 sets the sign bit.
     */
    public synchronized int readInteger() throws ConfigException {
        final int b0 = read();
        final int b1 = read();
        final int b2 = read();
        final int b3 = read();
        return b0 + (b1 << 0x08) + (b2 << 0x10) + (b3 << 0x18);
    }

    /**
     * Clamps instead of rejecting: with range 0 to 10, a stored 15 becomes 10 and a stored -3
     * becomes 0.
     */
    public int readInteger(int minValue, int maxValue) throws ConfigException {
        return Math.min(maxValue, Math.max(minValue, readInteger()));
    }

    /**
     * Each byte is widened to long before shifting, because int shifts use only the low five bits
     * of the distance and shifts of 32 or more would wrap.
     */
    public synchronized long readLong() throws ConfigException {
        final long b0 = read();
        final long b1 = read();
        final long b2 = read();
        final long b3 = read();
        final long b4 = read();
        final long b5 = read();
        final long b6 = read();
        final long b7 = read();
        return b0 + 
               (b1 << 0x08) + 
               (b2 << 0x10) + 
               (b3 << 0x18) +
               (b4 << 0x20) + 
               (b5 << 0x28) +
               (b6 << 0x30) +
               (b7 << 0x38);
    }
    
    /**
     * Negative values throw ConfigException(-2), and values at or above maxEnum fall back to 0.
     * Example with maxEnum 4: a stored 2 returns 2 and a stored 7 returns 0.
     */
    public int readEnum(int maxEnum) throws ConfigException {
        int value = readInteger();
        
        if (value < 0) {
            throw new ConfigException(-2);
        }
        
        // Wenn der enum zu gross ist, soll default (= 0) genommen werden.
        if (value >= maxEnum) {
            value = 0;
        }
        
        return Math.min(Math.max(0, value), maxEnum - 1);
    }

    /**
     * Returns the next byte as 0 to 255. At the end of the data it throws without moving the
     * index.
     */
    private int read() throws ConfigException {
        if (index < data.length) {
            return 0xff & data[index++];
        }
        else {
            throw new ConfigException(-1);
        }
    }

    /**
     * Reads in 10240-byte chunks until the stream reports end; an IOException is logged, not
     * rethrown.
     */
    private static byte[] readAll(final InputStream is) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        final byte[] buffer = new byte[10240];
        try {
            int read;
            do {
                read = is.read(buffer);
                if (read > 0) {
                    baos.write(buffer, 0, read);
                }
            } while (read >= 0);
        } catch (IOException ioe) {
            Logger.getLogger(CfgReader.class.toString()).log(Level.SEVERE, ioe.getMessage(), ioe);
        } finally {
            // Liefert in jedem Fall die bisher gelesenen Daten
            return baos.toByteArray();
        }
    }

    /**
     * Decrypts the whole stream with the 16-byte array r through SecureReadWriter. Any of the
     * listed crypto exceptions becomes ConfigException(1) without the cause.
     */
    private static byte[] secureReadAll(final InputStream is) throws ConfigException {
        byte[] data = null;
        byte[] r = {
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00
        };

        try {
            data = SecureReadWriter.decrypt(r, is);     //TODO: Festes Value durch variables ersetzen
        }
        catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException |
               InvalidKeyException | NoSuchPaddingException ex) {

            throw new ConfigException(1);
        }

        return data;
    }

}
