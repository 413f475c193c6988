/*
 * Decodes the same little-endian, fixed-width format as CfgReader, but pulls bytes lazily from an
 * InputStream through a private 8192-byte buffer instead of loading everything first. Every read
 * goes through read(), which refills via readFromBuffer() and lowers size for each byte. End of
 * stream and an I/O error both become ConfigException with EOF.
 */
package de.welberen.draco.datamodel.utils;

import static de.welberen.draco.datamodel.utils.CfgError.ENUM;
import static de.welberen.draco.datamodel.utils.CfgError.EOF;
import static java.lang.System.Logger.Level.ERROR;

import de.welberen.draco.datamodel.exception.ConfigException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class StreamReader {
  
  private static final System.Logger LOG = System.getLogger(StreamReader.class.getName());
  
  private final InputStream is;
  
  private final CharsetDecoder decoder;

  /**
   * Starts at the length the caller supplies and drops with every byte consumed. Both size() and
   * available() therefore report what is left, not the original value.
   */
  private long size;

  public StreamReader(final InputStream is, long size, final Charset charset) {
    this.is = is;
    this.size = size;
    this.decoder = charset.newDecoder();
  }

  public long size() {
    return this.size;
  }

  public long available() {
    return this.size;
  }
  
  public String readString(final int count) throws ConfigException {
    return readString(count, 4);
  }
  
  /**
   * Same field layout as CfgReader.readString: count + junkData bytes are always consumed and the
   * text ends at the first zero. Here a decoding failure is logged and null is returned, not an
   * empty string.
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
              data[i] = (byte) c;
              dataCount++;
            }
            break;
        }
      }
      return decoder.decode(ByteBuffer.wrap(data, 0, dataCount)).toString();
    }
    catch (final CharacterCodingException ex) {
      LOG.log(ERROR, "", ex);
      return null;
    }
  }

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
    return 0 != (1 & readInteger());
  }

  /**
   * Gathers up to maxSize bytes, looping because a single readFromBuffer call stops early at end
   * of stream. The loop ends once maxSize bytes are in, or when a call returns 0 or -1. If reading
   * the very first byte throws, the exception is logged and an empty array is returned.
   */
  public byte[] readByteArray(final int maxSize) {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream(maxSize);
    try {
      final byte[] buffer = new byte[maxSize];
      int offset = 0;
      int read;
      do {
        read = readFromBuffer(buffer, offset, maxSize - offset);
        if (read >= 0) {
          size -= read;
          offset += read;
        }
      } while (offset < maxSize && read > 0);
      baos.write(buffer, 0, offset);
    } catch (final IOException ex) {
      LOG.log(ERROR, "", ex);
    }
    return baos.toByteArray();
  }

  public synchronized int readByteValue() throws ConfigException {
    return this.read();
  }

  public synchronized int read2ByteValue() throws ConfigException {
    final int b0 = this.read();
    final int b1 = this.read();
    return b0 + (b1 << 8);
  }

  public byte read4ByteValue() throws ConfigException {
    final int intValue = readInteger();
    return (byte) (0xFF & intValue);
  }

  public synchronized int readInteger() throws ConfigException {
    final int b0 = this.read();
    final int b1 = this.read();
    final int b2 = this.read();
    final int b3 = this.read();
    return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
  }

  public int readInteger(final int minValue, final int maxValue) throws ConfigException {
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

  /**
   * Each byte consumed here lowers size by one. End of stream and IOException are both reported as
   * EOF.
   */
  private int read() throws ConfigException {
    try {
      final int read = readFromBuffer();
      if (read < 0) {
        throw new ConfigException(EOF);
      }
      --size;
      return 0xFF & read;
    } catch (final IOException ex) {
      throw new ConfigException(EOF);
    }
  }

  /**
   * index is the next buffer position to hand out; numberOfBytes is the count from the last
   * refill, or -1 once the stream reports its end.
   */
  private final byte buffer[] = new byte[8192];
  private int index;
  private int numberOfBytes = 0;

  private int readFromBuffer() throws IOException {
    if (index >= numberOfBytes) {
      index = 0;
      // Refills only when every buffered byte has been handed out. After end of stream, each call
      // asks the stream again.
      numberOfBytes = is.read(buffer);
    }
    if (numberOfBytes == -1) {
      return -1;
    }
    return buffer[index++] & 0xFF;
  }

  /**
   * Follows the InputStream.read(byte[], int, int) contract: the arguments are checked, -1 is
   * returned only when not even one byte is available, and otherwise the result is the number of
   * bytes stored.
   */
  private int readFromBuffer(byte b[], int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }

    int c = readFromBuffer();
    if (c == -1) {
      return -1;
    }
    b[off] = (byte) c;

    int i = 1;
    // An IOException after the first byte ends the read early and keeps the bytes already stored.
    try {
      for (; i < len; i++) {
        c = readFromBuffer();
        if (c == -1) {
          break;
        }
        b[off + i] = (byte) c;
      }
    } catch (IOException ee) {
    }
    return i;
  }

}
