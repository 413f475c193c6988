/*
 * Reads and writes files on a device through a BasicTeraController in chunks of 2048 bytes. The
 * host-based overloads open their own connection, keyed by a value folded from an MD5 digest of
 * the hostname, and disconnect in a finally block once a key exists. The controller-based
 * overloads use a connection the caller already holds. Each transfer first queries the firmware
 * version, which decides the open mode and whether the directory becomes part of the file path,
 * then opens the file, streams the chunks and closes it. Writing also loads the switch
 * configuration to learn whether redundancy is active, which picks the mode on Linux firmware.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FileTransfer {

    private static final Logger LOG = Logger.getLogger(FileTransfer.class.getName());

  private FileTransfer() {

  }

  public static byte[] read(final String hostname, final String path, final String filename) throws ConfigException, DeviceConnectionException, BusyException, java.io.IOException {
    BasicTeraController controller = new BasicTeraController();

    // A key of 0 means createKey did not complete, so the finally block only disconnects after a
    // key has been set.
    long key = 0;
    try {
		controller.setCharset(Charset.forName("windows-1252"));
		key = createKey(hostname);
		controller.setIdentifier(key);
		controller.setConnection(key, hostname);
		controller.ensureConnection(key);
		controller.setLevel(12);
		return FileTransfer.read(controller, path, filename);
    } catch (NoSuchAlgorithmException ex) {
        // If MD5 is unavailable no connection is made and the method falls through to return an
        // empty array.
        LOG.log(Level.SEVERE, null, ex);
    } finally {
      if (key != 0) {
        controller.disconnect(key);
      }
    }
    return new byte[0];
  }

  public static byte[] read(final BasicTeraController controller, final String path, final String filename) throws ConfigException, DeviceConnectionException, BusyException, IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    String fimrwareString = controller.getVersion((byte) 0, (byte) 0, (byte) 0);
    // A missing or empty version string skips the transfer and returns an empty array instead of
    // throwing, unlike write.
    if(fimrwareString != null && !fimrwareString.isEmpty()) {
      int mode = ModuleData.isLinux(fimrwareString) ? 3 : 1;
      controller.setFileOpen((byte) 0, mode, createAbsolutePath(controller, path, filename));
      byte[] data;
      // Chunks are read until one comes back shorter than 2048 bytes, so a chunk of exactly 2048
      // bytes always triggers another read.
      do {
        data = controller.getFileRead((byte) 0, 2048);
        bos.write(data);
      } while (data.length == 2048);
      controller.setFileClose((byte) 0);
    } else {
        LOG.log(Level.SEVERE, "Cannot read version");
    }
    return bos.toByteArray();
  }

  public static void write(final byte[] b, final String hostname, final String path, final String filename, Charset charset) throws ConfigException, DeviceConnectionException, BusyException {
      ByteArrayInputStream is = null;
      BasicTeraController controller = new BasicTeraController();
      long key = 0;
    
    try {
        // A separate data model reloads configuration meta data and system data only to read the
        // redundancy flag, before the controller connection is opened.
        TeraSwitchDataModel model = new TeraSwitchDataModel();
        model.setConnection(hostname);
        model.reloadConfigMetaData();
        model.reloadSystemData();
        boolean isRedActive = model.getConfigData().getSystemConfigData().isRedactive();
        controller.setCharset(charset);
        key = createKey(hostname);
        controller.setIdentifier(key);
        controller.setConnection(key, hostname);
        controller.ensureConnection(key);
        controller.setLevel(12);

        write(b, path, filename, controller, isRedActive);
    } catch (UnexpectedResponseException ex) {
        // Unexpected device responses are rethrown as connection failures, while a missing MD5
        // algorithm is only logged and nothing is written.
        throw new DeviceConnectionException(ex);
    } catch (NoSuchAlgorithmException ex) {
        LOG.log(Level.SEVERE, null, ex);
    } finally {
        if (key != 0) {
            controller.disconnect(key);
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException ex) {
            throw new ConfigException(1, ex);
        }
    }
  }

  public static void write(final byte[] b, final String path, final String filename, BasicTeraController controller, boolean isRedundancyActive) throws ConfigException, DeviceConnectionException, BusyException {
    try {
      ByteArrayInputStream is = null;
      String fimrwareString = controller.getVersion((byte) 0, (byte) 0, (byte) 0);
      if(fimrwareString != null && !fimrwareString.isEmpty()) {
          // Linux firmware chooses between two modes by the redundancy flag; other firmware always
          // uses one fixed mode.
          int mode = ModuleData.isLinux(fimrwareString) ? (isRedundancyActive ? 5 : 4) : 2;
          controller.setFileOpen((byte) 0, mode, createAbsolutePath(controller, path, filename));
          is = new ByteArrayInputStream(b);
          final CfgReader reader = new CfgReader(is, controller.getCharset());

          // Data goes out in chunks of at most 2048 bytes, e.g. 5000 bytes are sent as 2048, 2048
          // and 904; an empty array opens and closes the file without writing.
          while (reader.available() > 0) {
              final int length = reader.available() < 2048 ? reader.available() : 2048;
              final byte[] bytes = reader.readByteArray(length);
              controller.setFileWrite((byte) 0, bytes);
          }

          controller.setFileClose((byte) 0);
      } else {
          LOG.log(Level.SEVERE, "Cannot read version");
          throw new ConfigException(1, "Cannot read version");
      }
    } catch (de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException e) {
        throw new DeviceConnectionException(e);
    }
  }

  private static String createAbsolutePath(BasicTeraController controller, final String path, final String filename) throws BusyException, ConfigException, DeviceConnectionException {
    try {
			String firmwareString = controller.getVersion((byte)0, (byte)0, (byte)0);
      StringBuilder absolutePath = new StringBuilder();
      // The version is queried again here. On Linux firmware directory and name are joined with
      // exactly one slash, e.g. "/cfg" and "a.dat" give "/cfg/a.dat"; otherwise the path is
      // ignored and only the name is used.
      if(ModuleData.isLinux(firmwareString)) {
        absolutePath.append(path);
        if(!path.endsWith("/"))
        {
          absolutePath.append("/");
        }
        absolutePath.append(filename);
      } else {
          absolutePath.append(filename);
      }

			return absolutePath.toString();
		} catch (UnexpectedResponseException e) {
			throw new DeviceConnectionException(e);
		}
  }

  /**
   * Folds the 16-byte digest into one long by XORing its two big-endian halves, so the same
   * hostname always yields the same key.
   */
  private static long createKey(final String hostname) throws NoSuchAlgorithmException {
    final MessageDigest md = MessageDigest.getInstance("MD5");
    md.reset();
    md.update(hostname.getBytes(), 0, hostname.length());
    final byte[] digest = md.digest();

    return getLong(digest, 0) ^ getLong(digest, 8);
  }

  private static long getLong(final byte[] array, final int offset) {
    long value = 0;
    for (int i = 0; i < 8; i++) {
      // Each byte is shifted in from the right, so array[offset] ends up as the most significant
      // byte.
      value = (value << 8) | (array[offset + i] & 0xff);
    }
    return value;
  }
}
