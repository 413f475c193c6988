/*
 * Reads and writes whole files on a device through one static controller reached at the host name
 * on port 5555. Each call derives a connection key from an MD5 digest of the host name, sets the
 * identifier and connection, sends level 10, builds the file path from the device's version name,
 * opens the file, moves the data in chunks of at most 2048 bytes and closes the file. The
 * controller is shared by all calls, so the identifier and connection set by one call stay in
 * place for the next.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FileTransfer {

    private static final Logger LOG = Logger.getLogger(FileTransfer.class.getName());
    private static final BasicTeraController CONTROLLER = new BasicTeraController();

    private FileTransfer() {
    }

    public static byte[] read(String hostname, String path, String filename) throws ConfigException, DeviceConnectionException, BusyException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            long key = createKey(hostname);
            CONTROLLER.setIdentifier(key);
            CONTROLLER.setConnection(key, new StringBuilder().append(hostname).append(":").append("5555").toString());
            CONTROLLER.setLevel(10);
            CONTROLLER.setFileOpen((byte) 0x00, 1, createAbsolutePath(path, filename));
            byte[] data;
            // Reading stops at the first chunk shorter than 2048 bytes, e.g. a 5000-byte file
            // arrives as 2048, 2048 and 904; a size that is an exact multiple of 2048 ends with
            // one empty read.
            do {
                data = CONTROLLER.getFileRead((byte) 0x00, 2048); // 2048 bytes max
                bos.write(data);
            } while (data.length == 2048);

            CONTROLLER.setFileClose((byte) 0x00);
        } catch (NoSuchAlgorithmException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        return bos.toByteArray();
    }

    public static void write(final byte[] data, final String hostname, String path, String filename) throws ConfigException, DeviceConnectionException, BusyException {
        ByteArrayInputStream is = null;
        try {
            long key = createKey(hostname);
            CONTROLLER.setIdentifier(key);
            CONTROLLER.setConnection(key, new StringBuilder().append(hostname).append(":").append("5555").toString());
            CONTROLLER.setLevel(10);
            CONTROLLER.setFileOpen((byte) 0x00, 2, createAbsolutePath(path, filename));
            is = new ByteArrayInputStream(data);
            CfgReader reader = new CfgReader(is);
            // Chunks are cut at 2048 bytes, e.g. 5000 bytes are sent as 2048, 2048 and 904; empty
            // data sends only open and close.
            while (reader.available() > 0) {
                int length = reader.available() < 2048 ? reader.available() : 2048;
                byte[] bytes = reader.readByteArray(length);
                CONTROLLER.setFileWrite((byte) 0x00, bytes); // 2048 bytes max
            }
            CONTROLLER.setFileClose((byte) 0x00);
        } catch (NoSuchAlgorithmException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                // A failure to close the stream is rethrown wrapped in a ConfigException.
                throw new ConfigException(1, ex);
            }
        }
    }

    /**
     * Queries the version name for levels 0_0_0; if it starts with "MATL" in any case, path and
     * filename are joined with a single slash, e.g. "/data" and "a.cfg" give "/data/a.cfg",
     * otherwise only the filename is used.
     */
    private static String createAbsolutePath(String path, String filename) throws BusyException, ConfigException, DeviceConnectionException {
        final String versionString = CONTROLLER.getVersion((byte) 0, (byte) 0, (byte) 0);
        final StringBuilder absolutePath = new StringBuilder();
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
     * The 16-byte digest is folded into one long by XOR-ing its two 8-byte halves, each read
     * big-endian.
     */
    private static long createKey(String hostname) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(hostname.getBytes(), 0, hostname.length());
        byte[] digest = md.digest();

        return getLong(digest, 0) ^ getLong(digest, 8);
    }

    /**
     * Assembles a big-endian value with the byte at offset as most significant, e.g. bytes 01 02
     * 03 04 05 06 07 08 give 0x0102030405060708.
     */
    private static final long getLong(byte[] array, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value <<= 8;
            value |= array[offset + i] & 0xff;
        }
        return value;
    }

}
