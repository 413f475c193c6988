/*
 * Writes values directly to an OutputStream in the layout CfgReader parses: little-endian four-
 * and eight-byte integers, booleans and write4Byte values as four-byte integers, single raw bytes,
 * and strings as zero-padded fixed-width fields. Every I/O error becomes ConfigException(-7) with
 * the cause attached. The static encrypt is separate from the stream: it turns a finished
 * ByteArrayOutputStream into encrypted bytes for CfgReader's secure mode.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.openide.util.Exceptions;

public final class CfgWriter {

    private OutputStream writer;

    public CfgWriter(OutputStream os) {
        writer = os;
    }

    public void writeString(String data, int count) throws ConfigException {
        writeString(data, count, 4);
    }
    
    /**
     * Emits exactly count + junkData bytes: the string's bytes in default.charset up to count,
     * then zeros. Example: "AB" with count 4 and junkData 4 writes 'A', 'B' and six zeros. A
     * string of count or more bytes fills all count positions, and only the junk bytes follow as
     * zeros.
     */
    public void writeString(String data, int count, int junkData) throws ConfigException {
        for (int i = 0; i < count + junkData; i++) {
            int c = 0;
            try {
                final byte[] byteArray = data.getBytes(System.getProperty("default.charset"));
                if (i < count && i < byteArray.length) {
                    // Bytes above 0x7F are negative here, but OutputStream.write keeps only the
                    // low eight bits, so they are written unchanged.
                    c = byteArray[i];
                }
                writeImpl(c);
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public void writeBoolean(boolean bool) throws ConfigException {
        writeInteger(bool ? 1 : 0);
    }
    
    public void writeByte(byte data) throws ConfigException {
        writeImpl(0xff & (int)data);
    }
    
    /**
     * Writes the byte's unsigned value as a four-byte integer, so (byte) 0xFF becomes FF 00 00 00.
     */
    public void write4Byte(byte data) throws ConfigException {
        writeInteger(0xff & (int)data);
    }

    /**
     * Writes the raw bytes with no length prefix, so the reader must know the size, for example
     * through readByteArray(maxSize).
     */
    public void writeByteArray(byte[] data) throws ConfigException {
        try {
            writer.write(data);
        }
        catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        }
    }
    
    /**
     * Lowest byte first: 0x12345678 is written as 78 56 34 12, which CfgReader.readInteger
     * reassembles.
     */
    public void writeInteger(int data) throws ConfigException {
        writeImpl((data >> 0x00) & 0xff);
        writeImpl((data >> 0x08) & 0xff);
        writeImpl((data >> 0x10) & 0xff);
        writeImpl((data >> 0x18) & 0xff);
    }
    
    public void writeLong(long data) throws ConfigException {
        writeImpl((int)((data >> 0x00) & 0xff));
        writeImpl((int)((data >> 0x08) & 0xff));
        writeImpl((int)((data >> 0x10) & 0xff));
        writeImpl((int)((data >> 0x18) & 0xff));
        writeImpl((int)((data >> 0x20) & 0xff));
        writeImpl((int)((data >> 0x28) & 0xff));
        writeImpl((int)((data >> 0x30) & 0xff));
        writeImpl((int)((data >> 0x38) & 0xff));
    }
    
    private void writeImpl(int data) throws ConfigException {
        try {
            writer.write(data);
        }
        catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        }
    }

    /**
     * Encrypts the stream's current contents with the 16-byte array r. Any crypto or I/O failure
     * becomes ConfigException(1) without the cause.
     */
    public static byte[] encrypt(final ByteArrayOutputStream os) throws ConfigException {
        byte[] data = null;
        
        try {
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
            
            data = SecureReadWriter.encrypt(r, os);
        }
        catch (IllegalBlockSizeException|BadPaddingException|InvalidKeyException|NoSuchAlgorithmException|NoSuchPaddingException|IOException ex) {
            throw new ConfigException(1);
        }
        
        return data;
    }
}
