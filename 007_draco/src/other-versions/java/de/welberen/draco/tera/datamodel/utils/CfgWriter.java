/*
 * Turns values into bytes on an OutputStream in a fixed little-endian layout, and can wrap a
 * finished buffer as an AES-encrypted blob. Every writer method ends in writeImpl or
 * writeByteArray, and both turn an IOException into ConfigException(-7). The stream is the only
 * shared state, so bytes come out in call order. encrypt is static and stands apart: it takes the
 * whole written buffer once writing is done.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.openide.util.Exceptions;

public final class CfgWriter {

    /**
     * The stream all writes go to; it is neither flushed nor closed here, so the caller owns it.
     */
    private OutputStream writer;

    public CfgWriter(OutputStream os) {
        this.writer = os;
    }

    public void writeString(final String data, final int count) throws ConfigException {
        writeString(data, count, 4);
    }

    /**
     * Writes exactly count + junkData bytes: the string's bytes up to count, then zeros. For
     * example, "AB" with count 4 and the default 4 gives 41 42 00 00 00 00 00 00, and a longer
     * string is cut at count. If the charset named by the default.charset property is unsupported,
     * the stack trace is printed and that byte is left out, so the field comes out short.
     */
    public void writeString(final String data, final int count, final int junkData) throws ConfigException {
        for (int i = 0; i < (count + junkData); i++) {
            try {
                final byte[] byteArray = data.getBytes(System.getProperty("default.charset"));
                final int c;
                if (i < count && i < byteArray.length){
                	c = byteArray[i];
                } else {
                	c = 0;
                }
                writeImpl(c);
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public void writeBoolean(final boolean bool) throws ConfigException {
        writeInteger(bool ? 1 : 0);
    }

    public void writeByte(final byte data) throws ConfigException {
        writeImpl(data & 0xff);
    }

    /**
     * Widens the byte as unsigned to a 4-byte integer, so (byte) 0xF0 becomes F0 00 00 00.
     */
    public void write4Byte(final byte data) throws ConfigException {
        writeInteger(0xff & data);
    }

    public void writeByteArray(final byte[] data) throws ConfigException {
        try {
            writer.write(data);
		} catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
		}
    }

    /**
     * Low byte first: 0x12345678 goes out as 78 56 34 12.
     */
    public void writeInteger(final int data) throws ConfigException {
        writeImpl(data & 0xff);
        writeImpl((data >> 8) & 0xff);
        writeImpl((data >> 16) & 0xff);
        writeImpl((data >> 24) & 0xff);
    }

    private void writeImpl(final int data) throws ConfigException {
		try {
			writer.write(data);
		} catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
		}
    }

    public static byte[] encrypt(final ByteArrayOutputStream os) throws ConfigException {
        final ByteArrayOutputStream temp = new ByteArrayOutputStream(10240);
        try {
            // AES key placeholder
            final byte[] raw = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            final Cipher cipher;
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // Two 0xff bytes come before the ciphertext, and every crypto or IO failure below maps
            // to ConfigException(1).
            temp.write(0xff);
            temp.write(0xff);
            temp.write(cipher.doFinal(os.toByteArray()));
            return temp.toByteArray();
        } catch (IllegalBlockSizeException ex) {
            throw new ConfigException(1);
        } catch (BadPaddingException ex) {
            throw new ConfigException(1);
        } catch (InvalidKeyException ex) {
            throw new ConfigException(1);
        } catch (NoSuchAlgorithmException ex) {
            throw new ConfigException(1);
        } catch (NoSuchPaddingException ex) {
            throw new ConfigException(1);
        } catch (IOException ex) {
            throw new ConfigException(1);
        }
    }
}
