/*
 * Reads and writes a file on a remote device through one shared BasicTeraController. Each call
 * derives a connection key from the host name, connects and queries the version string. It then
 * chooses the open mode from the firmware name, opens the file, moves data in chunks of up to 2048
 * bytes and closes the file. The controller is a static field that every call reconfigures, so
 * calls for different hosts all set the identifier, connection and level on the same object before
 * their open, transfer and close.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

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
    /**
     * One controller serves all transfers; the static block below sets its charset once.
     */
    private static final BasicTeraController CONTROLLER = new BasicTeraController();

    static {
        CONTROLLER.setCharset(Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
    }
    
    private FileTransfer() {
    }
    
    /**
     * Returns the file contents. The result is an empty array when the version is null or empty
     * (logged) or when MD5 is unavailable. Reading stops at the first chunk shorter than 2048
     * bytes, so a file whose size is a multiple of 2048 ends with one more read that returns fewer
     * bytes.
     */
    public static byte[] read(String hostname, String path, String filename) throws ConfigException, DeviceConnectionException, BusyException, IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            long key = createKey(hostname);
            CONTROLLER.setIdentifier(key);
            CONTROLLER.setConnection(key, hostname);
            CONTROLLER.setLevel(10);
            String version = CONTROLLER.getVersion((byte) 0x00, (byte) 0x00, (byte) 0x00);
            if (version != null && !version.isEmpty()) {
                final String versionName = ModuleData.getFirmwareName(version);
                // Uses mode 0x03 when the first four characters of the firmware name are a prefix
                // of the MATLCPU type name, and 0x01 otherwise.
                int mode = UpdType.MATLCPU.getName().startsWith(versionName.substring(0, 4))
                        ? 0x03
                        : 0x01;
                CONTROLLER.setFileOpen((byte) 0x00, mode, createAbsolutePath(path, filename));
                byte[] data;
                do {
                    data = CONTROLLER.getFileRead((byte) 0x00, 2048);
                    bos.write(data);
                } while (data.length == 2048);
                CONTROLLER.setFileClose((byte) 0x00);
            } else {
                LOG.log(Level.SEVERE, "Cannot read version");
            }
        } catch (NoSuchAlgorithmException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return bos.toByteArray();
    }
    
    /**
     * Unlike read, this throws ConfigException with code 1 for a missing version, a missing MD5
     * algorithm and a failure closing the input stream.
     */
    public static void write(byte[] data, String hostname, String path, String filename) throws ConfigException, DeviceConnectionException, BusyException {
        ByteArrayInputStream is = null;
        try {
            long key = createKey(hostname);
            CONTROLLER.setIdentifier(key);
            CONTROLLER.setConnection(key, hostname);
            CONTROLLER.setLevel(10);
            String version = CONTROLLER.getVersion((byte) 0x00, (byte) 0x00, (byte) 0x00);
            if (version != null && !version.isEmpty()) {
                final String versionName = ModuleData.getFirmwareName(version);
                int mode = UpdType.MATLCPU.getName().startsWith(versionName.substring(0, 4))
                        ? 0x04
                        : 0x02;
                CONTROLLER.setFileOpen((byte) 0x00, mode, createAbsolutePath(path, filename));
                is = new ByteArrayInputStream(data);
                CfgReader reader = new CfgReader(is);
                while (reader.available() > 0) {
                    // Sends at most 2048 bytes per write, so 5000 bytes go as 2048, 2048 and 904.
                    // An empty array sends no write but still opens and closes the file.
                    int length = reader.available() < 2048 ? reader.available() : 2048;
                    byte[] bytes = reader.readByteArray(length);
                    CONTROLLER.setFileWrite((byte) 0x00, bytes);
                }
                CONTROLLER.setFileClose((byte) 0x00);
            } else {
                LOG.log(Level.SEVERE, "Cannot read version");
                throw new ConfigException(1, "Cannot read version");
            }
        } catch (NoSuchAlgorithmException ex) {
            LOG.log(Level.SEVERE, null, ex);
            throw new ConfigException(1, ex);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                throw new ConfigException(1, ex);
            }
        }
    }
    
    /**
     * Asks the device for its version again. If the version starts with MATL in any letter case,
     * path and filename are joined with a slash added only when path lacks a trailing one, so
     * "cfg" and "a.dat" give "cfg/a.dat". Otherwise path is ignored and filename is used alone.
     */
    private static String createAbsolutePath(String path, String filename) throws BusyException, ConfigException, DeviceConnectionException {
        String versionString = CONTROLLER.getVersion((byte) 0x00, (byte) 0x00, (byte) 0x00);
        StringBuilder absolutePath = new StringBuilder();
        if (versionString.toUpperCase().startsWith("MATL")) {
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
    
    /**
     * Folds the MD5 digest of the host name into 64 bits by XOR of its two big-endian halves. Only
     * the first hostname.length() bytes of its default-charset encoding are hashed.
     */
    private static long createKey(String hostname) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        md.reset();
        md.update(hostname.getBytes(), 0, hostname.length());
        final byte[] digest = md.digest();
        return getLong(digest, 0) ^ getLong(digest, 8);
    }
    
    /**
     * Big-endian: array[offset] becomes the top byte. The 0xff mask stops negative bytes from
     * sign-extending over the bits already set.
     */
    private static final long getLong(byte[] array, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (array[offset + i] & 0xff);
        }
        return value;
    }
    
}
