/*
 * Encodes configuration values onto an OutputStream in the layout that CfgReader and StreamReader
 * decode: little-endian integers, booleans as a 4-byte 1 or 0, and strings as zero-padded
 * fixed-width fields. Every single byte passes through writeImpl, which wraps IOException into
 * ConfigException with CONNECTION_ERROR. The static encrypt produces the image that CfgReader
 * reads in secure mode.
 */
package de.welberen.draco.datamodel.utils;

import static de.welberen.draco.datamodel.utils.CfgError.CONNECTION_ERROR;
import static de.welberen.draco.datamodel.utils.CfgError.IO;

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

public final class CfgWriter {

  private final OutputStream writer;
  
  private final Charset charset;

  public CfgWriter(final OutputStream os, final Charset charset) {
    this.writer = os;
    this.charset = charset;
  }

  public void writeString(final String data, final int count) throws ConfigException {
    writeString(data, count, 4);
  }

  /**
   * Always writes count + junkData bytes: the first min(count, encoded length) bytes of the
   * string, then zeros. For "ABCDEF" with count 4 and junkData 4, the output is A,B,C,D,0,0,0,0. A
   * string of count bytes or more therefore has no zero inside its text part, and the reader stops
   * at count instead.
   */
  public void writeString(final String data, final int count, final int junkData) throws ConfigException {
    for (int i = 0; i < (count + junkData); ++i) {
      try {
        int c;
        final byte[] byteArray = data.getBytes(charset.name());
        if ((i < count) && (i < byteArray.length)) {
          c = byteArray[i];
        } else {
          c = 0;
        }
        this.writeImpl(c);
      } catch (final UnsupportedEncodingException ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }

  public void writeBoolean(final boolean bool) throws ConfigException {
    writeInteger(bool ? 1 : 0);
  }

  public void writeByte(final byte data) throws ConfigException {
    this.writeImpl(data & 0xFF);
  }
  
  public void write4Byte(final byte data) throws ConfigException {
    // Widens the byte to 0 to 255 and writes it as a 4-byte integer, so read4ByteValue can recover
    // it.
    this.writeInteger(0xFF & data);
  }

  public void writeByteArray(final byte[] data) throws ConfigException {
    try {
      // The array is written raw with no length prefix, so the reader must already know its size
      // or read to the end.
      this.writer.write(data);
    } catch (final IOException ioe) {
      throw new ConfigException(CONNECTION_ERROR, ioe);
    }
  }

  public void writeShort(final short data) throws ConfigException {
    // Low byte first: 0x1234 is written as 0x34, then 0x12.
    this.writeImpl(data & 0xFF);
    this.writeImpl((data >> 8) & 0xFF);
  }

  public void writeInteger(final int data) throws ConfigException {
    this.writeImpl(data & 0xFF);
    // The shifts keep the sign, but masking with 0xFF keeps each written byte in 0 to 255 even for
    // negative values.
    this.writeImpl((data >> 8) & 0xFF);
    this.writeImpl((data >> 16) & 0xFF);
    this.writeImpl((data >> 24) & 0xFF);
  }

  public void writeLong(final long data) throws ConfigException {
    this.writeImpl((int) (data & 0xFF));
    this.writeImpl((int) ((data >> 8) & 0xFF));
    this.writeImpl((int) ((data >> 16) & 0xFF));
    this.writeImpl((int) ((data >> 24) & 0xFF));
    this.writeImpl((int) ((data >> 32) & 0xFF));
    this.writeImpl((int) ((data >> 40) & 0xFF));
    this.writeImpl((int) ((data >> 48) & 0xFF));
    this.writeImpl((int) ((data >> 56) & 0xFF));
  }

  private void writeImpl(final int data) throws ConfigException {
    try {
      this.writer.write(data);
    } catch (final IOException ioe) {
      throw new ConfigException(CONNECTION_ERROR, ioe);
    }
  }
  
  /**
   * Encrypts the bytes gathered in the given buffer with SecureReadWriter and returns the result.
   * Every cipher or I/O failure becomes ConfigException with IO, without the cause.
   */
  public static byte[] encrypt(final ByteArrayOutputStream os) throws ConfigException {
    byte[] data = null;
    try {
      byte[] key={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
      data = SecureReadWriter.encrypt(key, os);
      
    } catch (IllegalBlockSizeException ex) {
      throw new ConfigException(IO);
    } catch (BadPaddingException ex) {
      throw new ConfigException(IO);
    } catch (InvalidKeyException ex) {
      throw new ConfigException(IO);
    } catch (NoSuchAlgorithmException ex) {
      throw new ConfigException(IO);
    } catch (NoSuchPaddingException ex) {
      throw new ConfigException(IO);
    } catch (IOException ex) {
      throw new ConfigException(IO);
    } 
    return data;
  }

}
