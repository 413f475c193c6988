/*
 * Writes configuration values into a caller-owned OutputStream as raw bytes. Strings go out as
 * fixed-width ISO-8859-1 fields, and booleans and bytes are widened to 4-byte little-endian
 * integers. Every byte passes through writeImpl, so any IOException surfaces as a ConfigException
 * with code -7. Fields are written in call order, so callers must issue the calls in the field
 * order of the file layout. The static encrypt then turns the finished ByteArrayOutputStream into
 * the encrypted bytes through SecureReadWriter.
 */
package de.welberen.draco.major.datamodel.utils;

import de.welberen.draco.common.io.SecureReadWriter;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Writes the data of a major configuration file in the layout {@link CfgReader} reads.
 */
public final class CfgWriter {

    private final OutputStream writer;

    public CfgWriter(final OutputStream os) {
        this.writer = os;
    }

    /**
     * Writes a string field of count + junkData bytes: at most count characters, filled up with
     * 0 bytes.
     */
    public void writeString(final String data, final int count, final int junkData) throws ConfigException {
        // A null string is written like an empty one, so its whole field becomes zero bytes.
        final byte[] bytes = (null == data ? "" : data).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < count + junkData; i++) {
            // Example: "AB" with count 4 and junkData 2 gives 41 42 00 00 00 00; longer strings
            // are cut after count bytes, and the junkData tail is always zero.
            writeImpl(i < count && i < bytes.length ? 0xff & bytes[i] : 0);
        }
    }

    public void writeBoolean(final boolean bool) throws ConfigException {
        writeInteger(bool ? 1 : 0);
    }

    /**
     * Writes a byte as a 4 byte integer.
     */
    public void write4Byte(final byte data) throws ConfigException {
        // The mask keeps the byte unsigned: (byte) -1 is written as FF 00 00 00, not FF FF FF FF.
        writeInteger(0xff & data);
    }

    public void writeInteger(final int data) throws ConfigException {
        // Lowest byte first: 0x12345678 is written as 78 56 34 12; each shifted value is masked,
        // so sign extension of negative ints does no harm.
        writeImpl(data & 0xff);
        writeImpl((data >> 8) & 0xff);
        writeImpl((data >> 16) & 0xff);
        writeImpl((data >> 24) & 0xff);
    }

    private void writeImpl(final int data) throws ConfigException {
        try {
            writer.write(data);
        } catch (final IOException ioe) {
            throw new ConfigException(-7, ioe);
        }
    }

    /**
     * Returns the written data encrypted, with the mark that {@link CfgReader} looks for.
     */
    public static byte[] encrypt(final ByteArrayOutputStream os) throws ConfigException {
        final byte[] key = new byte[16];
        try {
            return SecureReadWriter.encrypt(key, os);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException
                | NoSuchAlgorithmException | NoSuchPaddingException | IOException ex) {
            // Every crypto or stream failure maps to code 1, which keeps it apart from the -7 used
            // for write errors.
            throw new ConfigException(1, ex);
        }
    }
}
