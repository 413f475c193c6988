/*
 * Reads a configuration image held in a byte array through a single cursor, decoding little-endian
 * numbers, fixed-width zero-terminated strings and raw byte runs. The data comes from a byte array
 * or from an input stream read fully up front, optionally decrypted through SecureReadWriter. Each
 * read moves the cursor forward, so values must be read in the order they were written; CfgWriter
 * writes them in matching forms. Reading past the end raises ConfigException(-1).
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

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import static java.lang.System.Logger.Level.ERROR;

public class CfgReader {

    private static final System.Logger LOG = System.getLogger(CfgReader.class.getName());
	private final byte[] data;
	private int index;
	/**
	 * Decodes string bytes in the charset given at construction; readLine does not use it.
	 */
	private CharsetDecoder decoder;

	public CfgReader(final byte[] data, Charset charset) {
		this.data = data;
		this.decoder = charset.newDecoder();
		index = 0;
	}

	public CfgReader(final InputStream is, final boolean secureMode, Charset charset) throws ConfigException {
		this(secureMode ? secureReadAll(is) : readAll(is),charset);
	}

	public CfgReader(final InputStream is, Charset charset) {
		this(readAll(is),charset);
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
	 * Always consumes count plus junkData bytes, keeping only the bytes before the first zero
	 * within the first count. For count 4, junkData 4 and the bytes 'A', 'B', 0, 'C' followed by
	 * four more, eight bytes are read and "AB" is returned.
	 */
	public String readString(final int count, final int junkData) throws ConfigException {
        try {
            boolean finished = false;
            byte[] data = new byte[count];
            int dataCount=0;            
            for (int i = 0; i < count + junkData; i++) {
                final int c = read();
                switch (c) {
                    case -1:
                        // EOF
                        throw new ConfigException(-1);
                    case 0:
                        // mark finished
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
            return decoder.decode(ByteBuffer.wrap(data,0,dataCount)).toString();
        } catch (CharacterCodingException ex) {
            LOG.log(ERROR, ex); 
            return "";
        }
	}

    /**
     * Stops after a zero or newline, which is consumed but not returned, or after count bytes;
     * each byte becomes one char by its unsigned value, without the charset.
     */
    public String readLine(final int count) throws ConfigException {
		boolean finished = false;
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; !finished && i < count; i++) {
			final int c = read();
			switch (c) {
				case -1:
					// EOF
					throw new ConfigException(-1);
				case 0:
				case '\n':
					// mark finished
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
		// Consumes four bytes and tests only the lowest bit, matching CfgWriter.writeBoolean.
		return 0 != (0x01 & readInteger());
	}

	public byte[] readByteArray() {
		return readByteArray(data.length - index);
	}

	public byte[] readByteArray(final int maxSize) {
		// Clamped to the data end, so a too large maxSize returns the rest; the cursor lands after
		// the copied bytes.
		final int dataLength = Math.min(data.length, index + maxSize);
		try {
			return Arrays.copyOfRange(data, index, dataLength);
		} finally {
			index = dataLength;
		}
	}

	/**
	 * Reads a byte value wich is 0xFF limited
	 *
	 * @throws ConfigException if the end of the data is reached
	 */
	public synchronized int readByteValue() throws ConfigException {
		final int b0 = read();
		return b0;
	}

	public synchronized int read2ByteValue() throws ConfigException {
		final int b0 = read();
		final int b1 = read();
		return b0 + (b1 << 8);
	}

	/**
	 * Reads an integer and returns only its lowest byte.
	 */
	public byte read4ByteValue() throws ConfigException {
		// Consumes all four bytes although only the low byte is returned, as written by
		// CfgWriter.write4Byte.
		final int intValue = readInteger();
		return (byte) (0xFF & intValue);
	}

	/**
	 * Reads a short integer
	 *
	 * @throws ConfigException if the end of the data is reached
	 */
	public synchronized int readShort() throws ConfigException {
		final int b0 = read();
		final int b1 = read();
		return b0 + (b1 << 8);
	}

	/**
	 * Reads an integer
	 *
	 * @throws ConfigException if the end of the data is reached
	 */
	public synchronized int readInteger() throws ConfigException {
		final int b0 = read();
		final int b1 = read();
		final int b2 = read();
		final int b3 = read();
		// Little-endian: the bytes 0x01, 0x02, 0x00, 0x00 give 0x0201, which is 513.
		return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
	}

	/**
	 * Reads an integer and clamps it to the specified range.
	 */
	public int readInteger(final int minValue, final int maxValue) throws ConfigException {
		return Math.min(maxValue, Math.max(minValue, readInteger()));
	}

	/**
	 * Reads a long
	 *
	 * @throws ConfigException if the end of the data is reached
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
		// Each byte is already a long, so the shifts by 32 and more don't wrap.
		return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24) + (b4 << 32) + (b5 << 40) + (b6 << 48) + (b7 << 56);
	}

	public int readEnum(final int maxEnum) throws ConfigException {
		// Negative values fail with ConfigException(-2); values at or above maxEnum fall back to
		// 0, so with maxEnum 4 a stored 7 reads as 0.
		int value = readInteger();
		if (value < 0) {
			throw new ConfigException(-2);
		}
		if (value >= maxEnum) {
			value = 0;
		}
		return Math.min(Math.max(0, value), maxEnum - 1);
	}

	private int read() throws ConfigException {
		if (index < data.length) {
			// Masking turns the signed byte into 0 to 255, so -1 only ever means the end of the
			// data.
			return 0xFF & data[index++];
		}
		throw new ConfigException(-1);
	}

	private static byte[] readAll(InputStream is) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
		final byte[] buffer = new byte[10240];
		try {
			int read;
			// Loops until read returns -1; an IOException is logged and the bytes read so far are
			// returned.
			do {
				read = is.read(buffer);
				if (read > 0) {
					baos.write(buffer, 0, read);
				}
			} while (read >= 0);
		} catch (IOException ioe) {
            LOG.log(ERROR, ioe.getMessage(), ioe);
		}
		return baos.toByteArray();
	}

	private static byte[] secureReadAll(final InputStream is) throws ConfigException {
		byte[] data = null;
		// placeholder key
		final byte[] r = new byte[16];
		try {
			data = SecureReadWriter.decrypt(r, is);
		} catch (NoSuchAlgorithmException |
				IllegalBlockSizeException |
				BadPaddingException |
				InvalidKeyException |
				NoSuchPaddingException ex) {
			// Any cipher failure becomes ConfigException(1).
			throw new ConfigException(1);
		}
		return data;
	}
}
