/*
 * Writes configuration values straight to an output stream in the little-endian, fixed-width forms
 * that CfgReader reads back. Each call emits its bytes at once, so calls must follow the order the
 * reader expects. Stream failures become ConfigException(-7). encrypt is a separate static step
 * that turns a buffered image into encrypted bytes through SecureReadWriter.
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

public class CfgWriter {

    private final OutputStream writer;
	private final Charset charset;

    public CfgWriter(final OutputStream os,Charset charset) {
        writer = os;
		this.charset = charset;
    }

    public void writeString(final String data, final int count) throws ConfigException {
        writeString(data, count, 4);
    }

    /**
     * Always writes count plus junkData bytes: the encoded string cut to count bytes, then zeros.
     * "AB" with count 4 and junkData 4 gives 'A', 'B' and six zeros; a string that fills all count
     * bytes gets its terminating zero only from the junk bytes.
     */
    public void writeString(final String data, final int count, final int junkData) throws ConfigException {
        for (int i = 0; i < count + junkData; i++) {
            try {
                final int c;
				byte[] byteArray = data.getBytes(charset.name());
				if (i < count) {
					if (i < byteArray.length) {
						c = byteArray[i];
					} else {
						c = 0;
					}
				} else {
					c = 0;
				}
                writeImpl(c);
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public void writeBoolean(boolean bool) throws ConfigException {
	    // Stored as a four-byte integer, of which CfgReader.readBoolean tests only the lowest bit.
	    writeInteger(bool ? 1 : 0);
    }

    public void writeByte(final byte data) throws ConfigException {
        writeImpl(data & 0xFF);
    }

    public void write4Byte(final byte data) throws ConfigException {
        // Pads the byte to four bytes, read back by CfgReader.read4ByteValue.
        writeInteger(0xFF & data);
    }
    
    public void writeByteArray(final byte[] data) throws ConfigException {
        try {
            // Writes the bytes raw with no length prefix, so the reader must already know how many
            // to take.
            writer.write(data);
            return;
        } catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        }
    }

    public void writeShort(final short data) throws ConfigException {
        writeImpl(data & 0xFF);
        // Low byte first, matching CfgReader.readShort.
        writeImpl((data >> 8) & 0xFF);
    }

    public void writeInteger(final int data) throws ConfigException {
        // Low byte first, so 513 is written as 0x01, 0x02, 0x00, 0x00.
        writeImpl(data & 0xFF);
        writeImpl((data >> 8) & 0xFF);
        writeImpl((data >> 16) & 0xFF);
        writeImpl((data >> 24) & 0xFF);
    }

    public void writeLong(final long data) throws ConfigException {
        writeImpl((int) (data & 0xFF));
        writeImpl((int) ((data >> 8) & 0xFF));
        writeImpl((int) ((data >> 16) & 0xFF));
        writeImpl((int) ((data >> 24) & 0xFF));
        writeImpl((int) ((data >> 32) & 0xFF));
        writeImpl((int) ((data >> 40) & 0xFF));
        writeImpl((int) ((data >> 48) & 0xFF));
        writeImpl((int) ((data >> 56) & 0xFF));        
    }
    
    private void writeImpl(final int data) throws ConfigException {
        try {
            writer.write(data);
            return;
        } catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        }
    }
    
    public static byte[] encrypt(final ByteArrayOutputStream os) throws ConfigException {
        byte[] data = null;
        try {
            // placeholder key
            final byte[] r = new byte[16];
            data = SecureReadWriter.encrypt(r, os);
        } catch (IllegalBlockSizeException | BadPaddingException | 
                InvalidKeyException | NoSuchAlgorithmException | 
                NoSuchPaddingException | IOException ex) {
            // Any cipher or stream failure becomes ConfigException(1), the same code CfgReader
            // uses when decryption fails.
            throw new ConfigException(1);
        }
        return data;
    }
}
