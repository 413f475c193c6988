/*
 * Encodes configuration fields onto an OutputStream in the byte layout that CfgReader and
 * StreamReader decode. Integers are little-endian with 4 or 8 bytes, booleans are 4-byte 0 or 1,
 * strings are fixed-width and zero-padded, and byte arrays are written raw. Every single byte goes
 * through writeImpl, which turns an IOException into ConfigException CONNECTION_ERROR. The static
 * encrypt turns a fully written ByteArrayOutputStream into the encrypted form that CfgReader's
 * secure mode reads back.
 */
package de.welberen.draco.datamodel.utils;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.openide.util.Exceptions;

/**
 * A helper class (in the style of DataOutputStream) to write the DRACO
 * configuration to a <code>OutputStream</code>.
 */
public final class CfgWriter {

    private final OutputStream writer;
    private final Charset charset;

    /**
     * Erzeugt einen neuen <code>CfgWriter</code>.
     * @param os        der OutputStream
     * @param charset   der Zeichensatz zum Kodieren von Strings
     */
    public CfgWriter(OutputStream os, Charset charset) {
        this.writer     = os;
        this.charset = charset;
    }

    /**
     * Writes a string to the stream.
     *
     * @param data              the string
     * @param count             the maximum number of bytes to be written
     * @throws ConfigException 
     *
     */
    public void writeString(String data, int count) throws ConfigException {
        writeString(data, count, 4);
    }

    /**
     * Writes a string to the stream.
     *
     * @param data              the string
     * @param count             the maximum number of bytes to be written
     * @param junkData          the number of additional zero bytes written
     *                          after the <code>count</code> bytes
     * @throws ConfigException 
     */
    public void writeString(String data, int count, int junkData) throws ConfigException {
        // Writes exactly count + junkData bytes: the encoded string cut to count bytes, then
        // zeros. For example, "ABCDEF" with count 4 and junkData 4 gives A B C D followed by four
        // zeros. A string filling all count bytes has no zero within them, and the readers then
        // take all count bytes as text.
        for (int i = 0; i < count + junkData; i++) {
            try {
                byte[] byteArray = data.getBytes(charset.name());
                // Negative bytes from the encoding are passed on unchanged; OutputStream.write
                // keeps only their low 8 bits.
                int c = i < count && i < byteArray.length ? byteArray[i] : 0;
                writeImpl(c);
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Writes a boolean to the stream.
     *
     * @param bool              the boolean
     * @throws ConfigException 
     */
    public void writeBoolean(boolean bool) throws ConfigException {
        // Stored as a full 4-byte integer so readBoolean, which reads four bytes, stays aligned.
        writeInteger(bool ? 1 : 0);
    }

    /**
     * Writes a single byte to the stream.
     *
     * @param data              the byte to write
     * @throws ConfigException 
     */
    public void writeByte(byte data) throws ConfigException {
        writeImpl(data & 0xff);
    }

    /**
     * Writes a 4-byte number to the stream. This is implemented using
     * {@link #writeInteger(int)}.
     *
     * @param data              the number to write
     * @throws ConfigException 
     */
    public void write4Byte(byte data) throws ConfigException {
        // Widens the byte, taken as unsigned, to four bytes: -56 becomes C8 00 00 00, which
        // read4ByteValue turns back into -56.
        writeInteger(0xff & data);
    }

    /**
     * Writes a byte array to the stream.
     *
     * @param data              the byte array
     * @throws ConfigException 
     */
    public void writeByteArray(byte[] data) throws ConfigException {
        try {
            // No length prefix is written, so the reader must know the length or use
            // readByteArray() for everything that remains.
            writer.write(data);
        } catch (IOException ioe) {
            throw new ConfigException(CfgError.CONNECTION_ERROR, ioe);
        }
    }

    /**
     * Writes a 4-byte number to the stream.
     *
     * @param data              the number to write
     * @throws ConfigException 
     */
    public void writeInteger(int data) throws ConfigException {
        // Lowest byte first: 0x12345678 is written as 78 56 34 12. Masking after the arithmetic
        // shift keeps the two's-complement bytes of negative values.
        writeImpl(data &0xff);
        writeImpl(data >>  8 & 0xff);
        writeImpl(data >> 16 & 0xff);
        writeImpl(data >> 24 & 0xff);
    }

    /**
     * Writes an 8-byte number to the stream.
     *
     * @param data              the number to write
     * @throws ConfigException 
     */
    public void writeLong(long data) throws ConfigException {
        // Same little-endian order over eight bytes; the cast to int happens only after masking,
        // so no high bits are lost.
        writeImpl((int)(data & 0xff));
        writeImpl((int)(data >>  8 & 0xff));
        writeImpl((int)(data >> 16 & 0xff));
        writeImpl((int)(data >> 24 & 0xff));
        writeImpl((int)(data >> 32 & 0xff));
        writeImpl((int)(data >> 40 & 0xff));
        writeImpl((int)(data >> 48 & 0xff));
        writeImpl((int)(data >> 56 & 0xff));
    }

    private void writeImpl(int data) throws ConfigException {
        try {
            writer.write(data);
        } catch (IOException ioe) {
            throw new ConfigException(CfgError.CONNECTION_ERROR, ioe);
        }
    }

    /**
     * Does not depend on any instance. It passes the buffered output to SecureReadWriter.encrypt
     * with a 16-byte key array matching CfgReader.secureReadAll's, and maps every listed failure,
     * IOException included, to ConfigException IO.
     */
    public static byte[] encrypt(ByteArrayOutputStream os) throws ConfigException {
        byte[] data = null;
        try {
            byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            data = SecureReadWriter.encrypt(key, os);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IOException ex) {
            throw new ConfigException(CfgError.IO);
        }
        return data;
    }
}
