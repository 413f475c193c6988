/*
 * Holds a whole binary configuration image in memory and decodes it field by field, advancing one
 * shared read position. It reads little-endian integers, fixed-width zero-terminated strings,
 * lines and raw byte runs. The stream-based constructors drain the stream completely first,
 * optionally through SecureReadWriter decryption, so every later read works on the byte array
 * alone. All typed readers go through read(), which throws ConfigException EOF at the end instead
 * of returning a marker. Callers must therefore read fields in exactly the order and widths the
 * writer produced them.
 */
package de.welberen.draco.datamodel.utils;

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

/**
 * A helper class (in the style of a <code>DataInputStream</code>) to read a
 * byte array containing binary data.
 */
public final class CfgReader {

    /**
     * The complete input; it is never replaced, so size() stays constant while index moves.
     */
    private final byte[] data;
    /**
     * Position of the next unread byte, from 0 to data.length; only read() and readByteArray move
     * it.
     */
    private int index;
    private CharsetDecoder decoder;

    /**
     * Erzeugt einen neuen <code>CfgReader</code>.
     * @param data        die Daten
     * @param charset     der Zeichensatz zum Dekodieren von Strings
     */
    public CfgReader(byte[] data, Charset charset) {
        this.data           = data;
        // Each reader gets its own decoder; readString uses it to turn collected bytes into text,
        // while readLine bypasses it.
        decoder = charset.newDecoder();
        index               = 0;
    }

    public CfgReader(InputStream is, boolean secureMode, Charset charset) throws ConfigException {
        // Secure mode hands the stream to secureReadAll, which turns decryption failures into
        // ConfigException. The plain path never throws and yields whatever readAll collected.
        this(secureMode ? secureReadAll(is) : readAll(is), charset);
    }

    public CfgReader(InputStream is, Charset charset) {
        this(readAll(is), charset);
    }

    /**
     * @return die Größe der Datei, korrespondiert nicht mit der aktuellen
     *         Leseposition!
     */
    public int size() {
        return data.length;
    }

    /**
     * Arbeitet wie {@link StreamReader#available()}.
     * @return die Anzahl noch ungelesener Bytes
     */
    public int available() {
        return data.length - index;
    }

    /**
     * Reads a string from the stream.
     *
     * @param count             the maximum number of bytes to be read
     * @return                  the read string
     */
    public String readString(int count) throws ConfigException {
        return readString(count, 4);
    }

    /**
     * Reads a string from the stream.
     *
     * @param count             the maximum number of bytes to be read
     * @param junkData          the number of additional bytes to skip after
     *                          the <code>count</code> bytes
     * @return                  the read string
     */
    public String readString(int count, int junkData) throws ConfigException {
        try {
            boolean finished = false;
            byte[] data = new byte[count];
            int dataCount = 0;
            // Always consumes exactly count + junkData bytes, even after the terminating zero was
            // found, so the next field starts at a fixed offset. For example, count 4, junkData 4
            // and bytes 41 42 00 43 … yield "AB" and move 8 bytes on.
            for (int i = 0; i < count + junkData; i++) {
                int c = read();
                switch (c) {
                    case CfgError.EOF: throw new ConfigException(CfgError.EOF);
                    case 0:   finished = true; break;
                    default: {
                        // Bytes after the first zero are skipped, so data holds a gapless prefix
                        // and i equals dataCount whenever a byte is stored.
                        if (!finished && i < count) {
                            data[i] = (byte)c;
                            dataCount++;
                        }
                        break;
                    }
                }
            }
            // Decodes only the collected prefix with the reader's charset. On a
            // CharacterCodingException the stack trace is printed and null is returned instead of
            // an exception.
            return decoder.decode(ByteBuffer.wrap(data, 0, dataCount)).toString();
        } catch (CharacterCodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Reads at most count bytes, stopping after a newline or zero byte, which is consumed but not
     * returned. Unlike readString, the consumed length varies, and each byte is widened to a char
     * directly rather than decoded with the charset.
     */
    public String readLine(int count) throws ConfigException {
        boolean finished = false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; !finished && i < count; i++) {
            int c = read();
            switch (c) {
                case CfgError.EOF: throw new ConfigException(CfgError.EOF);
                case '\n':
                case 0:   finished = true; break;
                default: {
                    if (!finished && i < count) {
                        sb.append((char)c);
                    }
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads a boolean from the stream. This is implemented using
     * {@link #readInteger()}.
     *
     * @return                  the read boolean
     */
    public boolean readBoolean() throws ConfigException {
        // Consumes four bytes and tests only the lowest bit, so a stored 2 reads as false and a
        // stored 3 as true.
        return 0 != (1 & readInteger());
    }

    /**
     * Reads a byte array. The size is the number of bytes remaining.
     * <p>
     * This method is called in the cases a stream reader is switched in
     * between. In this case, the remaining bytes belong to the other stream
     * reader and will be processed there.
     *
     * @return                  the read byte array, empty if no data remains
     */
    public byte[] readByteArray() {
        return readByteArray(data.length - index);
    }

    /**
     * Reads a byte array of at most <code>maxSize</code> bytes, limited by the
     * number of bytes remaining.
     *
     * @param maxSize           the overall maximum length of the array
     * @return                  the read byte array, empty if no data remains
     */
    public byte[] readByteArray(int maxSize) {
        // Caps the end at the data length: with 10 bytes, index 6 and maxSize 8, it copies bytes 6
        // to 9 and leaves index at 10.
        int dataLength = Math.min(data.length, index + maxSize);
        try {
            return Arrays.copyOfRange(data, index, dataLength);
        } finally {
            index = dataLength;
        }
    }

    /**
     * Reads a byte value from the stream.
     *
     * @return                  the read byte value
     */
    public synchronized int readByteValue() throws ConfigException {
        int b0 = read();
        return b0;
    }

    /**
     * Reads a 2-byte value from the stream.
     *
     * @return                  the read 2-byte value
     */
    public synchronized int read2ByteValue() throws ConfigException {
        int b0 = read();
        int b1 = read();
        // Little-endian: bytes 34 12 give 0x1234, and the result always lies between 0 and 65535.
        return b0 + (b1 << 8);
    }

    /**
     * Reads a 4-byte value from the stream. This is implemented using
     * {@link #readInteger()}.
     *
     * @return                  the read 4-byte value
     */
    public byte read4ByteValue() throws ConfigException {
        int intValue = readInteger();
        // Reads four bytes but keeps only the lowest as a signed byte, so C8 00 00 00 returns -56
        // and the upper three bytes are ignored.
        return (byte)(0xff & intValue);
    }

    /**
     * Reads a 4-byte integer value.
     * @return the read int
     */
    public synchronized int readInteger() throws ConfigException {
        int b0 = read();
        int b1 = read();
        int b2 = read();
        int b3 = read();
        // Little-endian; the top byte shifted by 24 sets the sign, so FF FF FF FF gives -1.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    /**
     * Arbeitet wie {@link #readInteger()} mit zusätzlichem Clipping.
     * @param minValue der Minimalwert
     * @param maxValue der Maximalwert
     * @return der gelesene Wert, geclipped auf <code>minValue</code> und
     *         <code>maxValue</code>
     * @throws {@link ConfigException} Falls ein Fehler beim Einlesen auftritt
     */
    public int readInteger(int minValue, int maxValue) throws ConfigException {
        // Clamps after reading, so all four bytes are consumed even when the value is out of
        // range; e.g. 150 with bounds 0 and 100 gives 100.
        return Math.min(maxValue, Math.max(minValue, readInteger()));
    }

    /**
     * Reads a long int value.
     * @return the read long
     */
    public synchronized long readLong() throws ConfigException {
        long b0 = read();
        long b1 = read();
        long b2 = read();
        long b3 = read();
        long b4 = read();
        long b5 = read();
        long b6 = read();
        long b7 = read();
        // Each byte is already a long, so the shifts by 32 and more keep their bits. The 8 bytes
        // are little-endian, with the last byte carrying the sign.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24) +
               (b4 << 32) + (b5 << 40) + (b6 << 48) + (b7 << 56);
    }

    /**
     * Reads an enumeration from the stream. A negative value will cause an
     * exception, a value not below <code>maxEnum</code> is replaced by 0.
     * Otherwise, the value is directly used as an index to choose one of the
     * enumeration elements.
     *
     * @param maxEnum           the number of values enumerated
     * @return                  the read enumeration index
     */
    public int readEnum(int maxEnum) throws ConfigException {
        int value = readInteger();
        if (value < 0) {
            throw new ConfigException(CfgError.ENUM);
        }
        // Out-of-range values fall back to index 0 rather than failing: with maxEnum 3, a stored 5
        // returns 0 while 2 returns 2. For maxEnum of at least 1 the result always lies within 0
        // to maxEnum - 1.
        if (value >= maxEnum) {
            value = 0;
        }
        return Math.min(Math.max(0, value), maxEnum - 1);
    }

    /**
     * Reads the next byte from the stream.
     *
     * @return                  the next byte
     * @throws ConfigException if EOF is reached
     */
    private int read() throws ConfigException {
        // Masking yields 0 to 255, so no caller ever sees a negative byte value. At the end the
        // index is left unchanged and EOF is thrown.
        if (index < data.length)
            return 0xff & data[index++];
        else
            throw new ConfigException(CfgError.EOF);
    }

    /**
     * Drains the stream in 10 KiB chunks until read returns -1. An IOException is logged and the
     * bytes gathered so far are returned, so a failed read looks like a shorter input. The stream
     * is not closed here.
     */
    private static byte[] readAll(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
        byte[] buffer = new byte[10240];
        try {
            int read;
            do {
                read = is.read(buffer);
                if (read > 0) {
                    baos.write(buffer, 0, read);
                }
            } while (read >= 0);
        } catch(IOException ioe) {
            Logger.getLogger(CfgReader.class.toString()).log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        return baos.toByteArray();
    }

    private static byte[] secureReadAll(InputStream is) throws ConfigException {
        byte[] data = null;
        byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        try {
            // Decrypts the whole stream with the 16-byte key array built above, which has the same
            // contents as the one CfgWriter.encrypt uses. Any of the listed cryptographic
            // exceptions becomes ConfigException IO.
            data = SecureReadWriter.decrypt(key, is);
        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchPaddingException ex) {
            throw new ConfigException(CfgError.IO);
        }
        return data;
    }
}
