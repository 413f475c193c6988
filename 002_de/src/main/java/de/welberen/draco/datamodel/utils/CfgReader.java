/*
 * Decodes a configuration image held fully in memory. The constructors load the bytes, read raw
 * from a stream or decrypted first, and every read method then consumes them from one
 * forward-moving cursor through read(), which throws ConfigException with EOF once the array is
 * exhausted. Numbers are little-endian and strings are zero-padded fixed-width fields. Values must
 * be read in the same order and widths that CfgWriter wrote them, since nothing in the data marks
 * field boundaries.
 */
package de.welberen.draco.datamodel.utils;

import static de.welberen.draco.datamodel.utils.CfgError.ENUM;
import static de.welberen.draco.datamodel.utils.CfgError.EOF;
import static de.welberen.draco.datamodel.utils.CfgError.IO;
import static java.lang.System.Logger.Level.ERROR;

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

public final class CfgReader {

  private static final System.Logger LOG = System.getLogger(CfgReader.class.getName());

  private final byte[] data;

  private int index;

  /**
   * A decoder from Charset.newDecoder() reports malformed input instead of replacing it, which is
   * why readString catches CharacterCodingException.
   */
  private CharsetDecoder decoder;

  public CfgReader(final byte[] data, final Charset charset) {
    this.data = data;
    this.decoder = charset.newDecoder();
    this.index = 0;
  }

  public CfgReader(final InputStream is, boolean secureMode, final Charset charset) throws ConfigException {
    // In secure mode the whole stream is decrypted up front, so a decryption failure surfaces here
    // as ConfigException with IO.
    this(secureMode ? secureReadAll(is) : readAll(is), charset);
  }

  public CfgReader(final InputStream is, final Charset charset) {
    this(readAll(is), charset);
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
   * Always consumes count + junkData bytes so the cursor lands on the next field. The text ends at
   * the first zero byte or after count bytes, and any bytes after a zero are skipped. Example:
   * with count 4, junkData 4 and bytes 'A','B',0,'C', followed by four more bytes, it returns "AB"
   * and advances 8. Text that cannot be decoded is logged and yields an empty string.
   */
  public String readString(final int count, final int junkData) throws ConfigException {
    try {
      boolean finished = false;
      final byte[] data = new byte[count];
      int dataCount = 0;
      for (int i = 0; i < (count + junkData); ++i) {
        final int c = this.read();
        switch (c) {
          case EOF:
            throw new ConfigException(EOF);
          case 0:
            finished = true;
            break;
          default:
            if (!finished && (i < count)) {
              // While no zero has been seen, i equals dataCount, so bytes are stored contiguously
              // from index 0.
              data[i] = (byte) c;
              dataCount++;
            }
            break;
        }
      }
      return decoder.decode(ByteBuffer.wrap(data, 0, dataCount)).toString();
    } catch (final CharacterCodingException ex) {
      LOG.log(ERROR, ex);
      return "";
    }
  } 
  
  /**
   * Reads at most count bytes and stops after a zero or a newline, which is consumed but not
   * returned. Each byte becomes a char directly, without the decoder.
   */
  public String readLine(final int count) throws ConfigException {
    boolean finished = false;
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; !finished && (i < count); ++i) {
      int c = this.read();
      switch (c) {
        case EOF:
          throw new ConfigException(EOF);
        case 0:
          finished = true;
          break;
        case '\n':
          finished = true;
          break;
        default:
          if (!finished && (i < count)) {
            sb.append((char) c);
          }
          break;
      }
    }
    return sb.toString();
  }

  public boolean readBoolean() throws ConfigException {
    // Only the lowest bit of the 4-byte value counts, matching the 1 or 0 that
    // CfgWriter.writeBoolean writes.
    return 0 != (1 & readInteger());
  }

  public byte[] readByteArray() {
    return readByteArray(this.data.length - this.index);
  }

  public byte[] readByteArray(final int maxSize) {
    // Clamps to the end of the data. With 10 bytes, index 6 and maxSize 8, bytes 6 to 9 are
    // returned and the cursor moves to 10.
    final int dataLength = Math.min(this.data.length, this.index + maxSize);
    try {
      return Arrays.copyOfRange(this.data, this.index, dataLength);
    } finally {
      this.index = dataLength;
    }
  }

  public synchronized int readByteValue() throws ConfigException {
    return this.read();
  }

  public synchronized int read2ByteValue() throws ConfigException {
    final int b0 = this.read();
    final int b1 = this.read();
    return b0 + (b1 << 8);
  }

  /**
   * Consumes a full 4-byte integer but keeps only its low byte, the counterpart of
   * CfgWriter.write4Byte.
   */
  public byte read4ByteValue() throws ConfigException {
    final int intValue = readInteger();
    return (byte) (0xFF & intValue);
  }

  public synchronized int readShort() throws ConfigException {
    final int b0 = this.read();
    final int b1 = this.read();
    return b0 + (b1 << 8);
  }

  public synchronized int readInteger() throws ConfigException {
    final int b0 = this.read();
    final int b1 = this.read();
    final int b2 = this.read();
    final int b3 = this.read();
    // The bytes occupy separate bit ranges, so the sum equals a bitwise OR. Four 0xFF bytes give
    // -1, because the top byte sets the sign bit.
    return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
  }

  public int readInteger(final int minValue, final int maxValue) throws ConfigException {
    // Out-of-range values are clamped, not rejected: with bounds 0 to 10, 15 becomes 10 and -3
    // becomes 0.
    return Math.min(maxValue, Math.max(minValue, readInteger()));
  }

  public synchronized long readLong() throws ConfigException {
    final long b0 = this.read();
    final long b1 = this.read();
    final long b2 = this.read();
    final long b3 = this.read();
    final long b4 = this.read();
    final long b5 = this.read();
    final long b6 = this.read();
    final long b7 = this.read();
    return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24) + (b4 << 32) + (b5 << 40) + (b6 << 48) + (b7 << 56);
  }

  /**
   * Negative values fail with ENUM, while values at or above maxEnum fall back to 0. With maxEnum
   * 5, a 7 reads as 0 and a 3 reads as 3.
   */
  public int readEnum(final int maxEnum) throws ConfigException {
    int value = readInteger();
    if (value < 0) {
      throw new ConfigException(ENUM);
    }
    if (value >= maxEnum) {
      value = 0;
    }
    return Math.min(Math.max(0, value), maxEnum - 1);
  }

  private int read() throws ConfigException {
    if (this.index < this.data.length) {
      // Masking turns the signed byte into 0 to 255, so a successful read never returns a negative
      // value.
      return 0xFF & this.data[this.index++];
    } else {
      throw new ConfigException(EOF);
    }
  }

  /**
   * Drains the stream to its end in 10240-byte chunks. An IOException is logged, and whatever was
   * read before it is returned.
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
    } catch (final IOException ioe) {
      LOG.log(ERROR, ioe.getMessage(), ioe);
    }
    return baos.toByteArray();
  }
  
  private static byte[] secureReadAll(final InputStream is) throws ConfigException {
    byte[] data = null;
    byte[] key={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    try {
      // Every cipher failure below is reported as ConfigException with IO, without the cause.
      data = SecureReadWriter.decrypt(key, is);
    } catch (NoSuchAlgorithmException ex) {
      throw new ConfigException(IO);
    } catch (IllegalBlockSizeException ex) {
      throw new ConfigException(IO);
    } catch (BadPaddingException ex) {
      throw new ConfigException(IO);
    } catch (InvalidKeyException ex) {
      throw new ConfigException(IO);
    } catch (NoSuchPaddingException ex) {
      throw new ConfigException(IO);
    } 
    return data;
  }


}
