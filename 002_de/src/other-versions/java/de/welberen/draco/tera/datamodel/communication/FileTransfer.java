/*
 * Reads or writes a whole file on a device through a BasicTeraController, in chunks of at most
 * 2048 bytes. Each hostname variant sets up a controller with a session key from createKey,
 * delegates to the matching controller variant, and disconnects in finally once a key was set.
 * Each controller variant checks the firmware version, picks the open mode and path form by
 * whether ModuleData.isLinux matches, opens file handle 0, moves the data, and closes the file.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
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

   private final static Logger LOG = Logger.getLogger(FileTransfer.class.getName());

   private FileTransfer() {
   }

   public static byte[] read(final String hostname, final String path, final String filename) throws ConfigException,
           DeviceConnectionException, BusyException, IOException {

      BasicTeraController controller = new BasicTeraController();
      long key = 0;
      try {
         controller.setCharset(Charset.forName("windows-1252"));
         // XOR of the two 8-byte halves of the MD5 of the hostname. A NoSuchAlgorithmException
         // lands in the catch below, which logs it and returns an empty array.
         key = createKey(hostname);
         controller.setIdentifier(key);
         controller.setConnection(key, hostname);
         controller.setLevel(12);
         return read(controller, path, filename);
      } catch (NoSuchAlgorithmException ex) {
         LOG.log(Level.SEVERE, null, ex);
      } finally {
         // A key of zero means no connection was set up, so disconnect is skipped.
         if (key != 0) {
            controller.disconnect(key);
         }
      }
      return new byte[0];

   }

   public static byte[] read(final BasicTeraController controller, final String path, final String filename) throws ConfigException,
           DeviceConnectionException, BusyException, IOException {

      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      String firmwareString = controller.getVersion((byte) 0, (byte) 0, (byte) 0);

      // This reads as null or empty. Either case logs and returns an empty array without opening a
      // file.
      if ((firmwareString == null) || (!firmwareString.isEmpty()) == false) {
         LOG.log(Level.SEVERE, "Cannot read version");
         return bos.toByteArray();
      }

      // file open mode depends on the firmware platform
      final int mode;
      if (ModuleData.isLinux(firmwareString)) {
         mode = 3;
      } else {
         mode = 1;
      }

      // open file
      controller.setFileOpen((byte) 0, mode, createAbsolutePath(controller, path, filename));

      byte[] data;
      // A chunk shorter than 2048 ends the loop. A 5000-byte file is read as 2048 + 2048 + 904
      // bytes.
      do {
         data = controller.getFileRead((byte) 0, 2048);
         bos.write(data);
      } while (data.length == 2048);

      controller.setFileClose((byte) 0);

      return bos.toByteArray();

   }

   public static void write(final byte[] data, final String hostname, final String path, final String filename,
           final Charset charset) throws ConfigException, DeviceConnectionException, BusyException {

      ByteArrayInputStream is = null;
      BasicTeraController controller = new BasicTeraController();

      long key = 0;
      try {

         // The redundancy flag is read from a separate data model connection before the transfer
         // controller connects. It selects the open mode on Linux firmware.
         TeraSwitchDataModel model = new TeraSwitchDataModel();
         model.setConnection(hostname);
         model.reloadConfigMetaData();
         model.reloadSystemData();
         boolean isRedActive = model.getConfigData().getSystemConfigData().isRedactive();

         controller.setCharset(charset);
         key = createKey(hostname);
         controller.setIdentifier(key);
         controller.setConnection(key, hostname);
         controller.setLevel(12);

         write(data, path, filename, controller, isRedActive);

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

   public static void write(final byte[] data, final String path, final String filename, final BasicTeraController controller, boolean redActive) throws ConfigException, DeviceConnectionException, BusyException {

      ByteArrayInputStream is = null;

      String fimrwareString = controller.getVersion((byte) 0, (byte) 0, (byte) 0);

      // A null or empty version logs and returns without opening or writing anything.
      if ((fimrwareString == null) || (!fimrwareString.isEmpty()) == false) {
         LOG.log(Level.SEVERE, "Cannot read version");
         return;
      }

      // file open mode depends on the firmware platform and redundancy state
      final int mode;
      // Linux firmware opens with 5 when redundancy is active and 4 otherwise. Other firmware uses
      // 2.
      if (ModuleData.isLinux(fimrwareString)) {
         if (redActive) {
            mode = 5;
         } else {
            mode = 4;
         }
      } else {
         mode = 2;
      }

      // open file
      controller.setFileOpen((byte) 0, mode, createAbsolutePath(controller, path, filename));

      is = new ByteArrayInputStream(data);
      CfgReader reader = new CfgReader(is, controller.getCharset());

      // Sends min(available, 2048) bytes per call, so 5000 bytes go out as 2048, 2048 and 904.
      // With empty data, the file is opened and closed without any write.
      while (reader.available() > 0) {
         final byte[] bytes;
         final int length = (reader.available() < 2048) ? reader.available() : 2048;
         bytes = reader.readByteArray(length);
         controller.setFileWrite((byte) 0, bytes);
      }
      // close file
      controller.setFileClose((byte) 0);
   }

   /**
    * Queries the version again instead of taking it from the caller. On Linux it joins path and
    * filename with exactly one slash ("/tmp" and "a.cfg" give "/tmp/a.cfg"). Elsewhere the path is
    * ignored.
    */
   private static String createAbsolutePath(final BasicTeraController controller, final String path, final String filename) throws BusyException, ConfigException, DeviceConnectionException {
      String firmwareString = controller.getVersion((byte) 0, (byte) 0, (byte) 0);
      StringBuilder absolutePath = new StringBuilder();

      if (ModuleData.isLinux(firmwareString)) {
         absolutePath.append(path);
         if (!path.endsWith("/")) {
            absolutePath.append("/");
         }
         absolutePath.append(filename);
      } else {
         absolutePath.append(filename);
      }
      return absolutePath.toString();
   }

   private static long createKey(String hostname) throws NoSuchAlgorithmException {
      MessageDigest md;
      byte[] digest;
      md = MessageDigest.getInstance("MD5");
      md.reset();
      md.update(hostname.getBytes(), 0, hostname.length());
      digest = md.digest();
      return getLong(digest, 0) ^ getLong(digest, 8);
   }

   /**
    * Assembles eight bytes big-endian, starting at offset, so the first byte ends up in the
    * highest eight bits.
    */
   private static long getLong(byte[] array, int offset) {
      long value = 0;
      for (int i = 0; i < 8; i++) {
         value = (value << 8) | ((int) array[offset + i] & 0xff);
      }
      return value;
   }
}
