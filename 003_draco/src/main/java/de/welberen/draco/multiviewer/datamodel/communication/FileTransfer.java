/*
 * Copies a whole file from or to a device over a BasicController that each call builds from
 * scratch. A value hashed from the host name is used both as the controller's identifier and as
 * its connection key. The controller is then given level 0x0A before the file is opened on handle
 * 0. Data moves in chunks of at most 2048 bytes, and the handle is closed after the last chunk.
 * Both public methods log a missing MD5 algorithm instead of throwing it.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FileTransfer {

  private final static Logger LOG = Logger.getLogger(FileTransfer.class.getName());
  
  private FileTransfer() {
  }


  
  /**
   * Appends chunks until one shorter than 2048 bytes arrives, so a file whose size is an exact
   * multiple of 2048 ends with one extra, empty read. The request and reply text use windows-1252.
   * If MD5 is unavailable, the key fails before anything is read, so the error is logged and an
   * empty array is returned.
   */
  public static byte[] read(final String hostname, final String path, final String filename) throws ConfigException, DeviceConnectionException, BusyException, IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    try {
      
      final BasicController controller = new BasicController();
      controller.setCharset(Charset.forName("windows-1252"));
      final long key = createKey(hostname);
      controller.setIdentifier(key);
      controller.setConnection(key, hostname);
      
      controller.setLevel(0x0A);
      controller.setFileOpen((byte) 0, 3, createAbsolutePath(path, filename));
      
      byte[] data;
      do {
        data = controller.getFileRead((byte) 0,2048);
        bos.write(data);
      } while (data.length == 2048);
      controller.setFileClose((byte) 0);


    } catch (final NoSuchAlgorithmException ex) {
      LOG.log(Level.SEVERE, null, ex);
    }

    return bos.toByteArray();
  }

  /**
   * Sends the data in pieces of at most 2048 bytes, so 5000 bytes go out as 2048, 2048 and 904.
   * The caller's charset configures both the controller and the CfgReader that slices the array.
   * The input stream is closed in finally, and a failure while closing becomes a ConfigException.
   */
  public static void write(final byte[] data, final String hostname, final String path, final String filename, final Charset charset) throws ConfigException, DeviceConnectionException, BusyException {
    ByteArrayInputStream is = null;
    try {

      final BasicController controller = new BasicController();
      controller.setCharset(charset);
      final long key = createKey(hostname);
      controller.setIdentifier(key);
      controller.setConnection(key, hostname);

      controller.setLevel(0x0A);
      controller.setFileOpen((byte) 0, 4, createAbsolutePath(path, filename));
      
      is = new ByteArrayInputStream(data);
      final CfgReader reader = new CfgReader(is, charset);
      int length;
      byte[] bytes;
      while (reader.available() > 0) {
        length = reader.available() < 2048 ? reader.available() : 2048;
        bytes = reader.readByteArray(length);
        controller.setFileWrite((byte) 0, bytes);
      }
      
      controller.setFileClose((byte) 0);

    } catch (final NoSuchAlgorithmException ex) {
      LOG.log(Level.SEVERE, null, ex);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (final IOException ex) {
        throw new ConfigException(1, ex);
      }
    }
  }
  
  /**
   * Adds a separating slash only when path does not already end with one: "dir" with "a.txt" and
   * "dir/" with "a.txt" both give "dir/a.txt".
   */
  private static String createAbsolutePath(final String path, final String filename) throws BusyException, ConfigException, DeviceConnectionException {
    final StringBuilder absolutePath = new StringBuilder();
    absolutePath.append(path);
    if (!path.endsWith("/")) {
      absolutePath.append("/");
    }
    absolutePath.append(filename);
    return absolutePath.toString();
  }
  
  // Connection identifier: both halves of the MD5 digest of the host name XOR-ed together
  private static long createKey(final String hostname) throws NoSuchAlgorithmException {
    final MessageDigest md = MessageDigest.getInstance("MD5");
    md.reset();
    md.update(hostname.getBytes(), 0, hostname.length());
    final byte[] digest = md.digest();
    return getLong(digest, 0) ^ getLong(digest, 8);
  }

  /**
   * Builds a long from eight bytes starting at offset, most significant byte first. The mask with
   * 0xff keeps a negative byte from sign-extending over the bits already shifted in. For example,
   * bytes 0x01 to 0x08 give 0x0102030405060708.
   */
  private static long getLong(final byte[] array, final int offset) {
    long value = 0;
    for (int i = 0; i < 8; i++) {
      value = value << 8 | array[offset + i] & 0xff;
    }
    return value;
  }

}
