/*
 * Copies whole files from and to a device through a BasicTeraController: it opens a file
 * descriptor, reads or writes 4096-byte chunks at increasing offsets, then closes the descriptor.
 * Both directions first ask the controller for the firmware string of identifier 0, 0, 0. That
 * string chooses the open mode and whether the path is qualified with a directory. If no firmware
 * string is available, the error is logged and no file operation happens, so read returns an empty
 * array and write sends nothing.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.classic.nio.BasicTeraController;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FileTransfer {

    private static final Logger LOG = Logger.getLogger(FileTransfer.class.getName());
    
    private FileTransfer() {
        /* nop */
    }
    
    public static byte[] read(final BasicTeraController controller, final String path, final String filename) throws ConfigException, DeviceConnectionException, BusyException, IOException {
        byte[] data;
        int offset = 0;
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        final String firmwareString = controller.getVersion(0, 0, 0);
        if (firmwareString == null || firmwareString.isEmpty()) {
            LOG.log(Level.SEVERE, "Cannot read version");
        } else {
            // Mode 3 is chosen only for Linux firmware; next-gen matrix and all other firmware use
            // mode 1.
            final int mode;
            if (FirmwareStringUtils.isNextGenMatrix(firmwareString)) {
                mode = 1;
            } else if (FirmwareStringUtils.isLinux(firmwareString)) {
                mode = 3;
            } else {
                mode = 1;
            }
            
            
            int fileDescriptor = controller.setFileOpen(0, 0, 0, mode, createAbsolutePath(controller, path, filename));
            // read in chunks of 4096 bytes until a shorter chunk arrives
            do {
                // A 10000-byte file arrives as 4096, 4096 and 1808 bytes at offsets 0, 4096 and
                // 8192. When the size is an exact multiple of 4096, the loop ends only after a
                // further read returns fewer bytes.
                data = controller.getFileRead(0, 0, 0, fileDescriptor, offset, 4096);
                bos.write(data);
                offset += data.length;
            } while (data.length == 4096);
            controller.setFileClose(0, 0, 0, fileDescriptor);
        }
        return bos.toByteArray();
    }

    /**
     * Schreibt die Daten in Blöcken von 4096 Bytes in die Datei auf dem Gerät.
     */
    public static void write(final BasicTeraController controller, final byte[] data, final String path, final String filename) throws ConfigException, DeviceConnectionException, BusyException {
        try {
            ByteArrayInputStream is = null;
            final String firmwareString = controller.getVersion(0, 0, 0);
            if (firmwareString == null || firmwareString.isEmpty()) {
                LOG.log(Level.SEVERE, "Cannot read version");
            } else {
                // Mirrors the read modes: 4 for Linux firmware, 2 for everything else.
                final int mode;
                if (FirmwareStringUtils.isNextGenMatrix(firmwareString)) {
                    mode = 2;
                } else if (FirmwareStringUtils.isLinux(firmwareString)) {
                    mode = 4;
                } else {
                    mode = 2;
                }
                int offset = 0;
                final int fileDescriptor = controller.setFileOpen(0, 0, 0, mode, createAbsolutePath(controller, path, filename));
                is = new ByteArrayInputStream(data);
                final CfgReader reader = new CfgReader(is, controller.getCharset());
                while (reader.available() > 0) {
                    // The last chunk takes whatever remains. Empty data opens and closes the file
                    // without any setFileWrite call.
                    final int length = reader.available() < 4096 ? reader.available() : 4096;
                    final byte[] bytes = reader.readByteArray(length);
                    controller.setFileWrite(0, 0, 0, fileDescriptor, offset, bytes);
                    offset += bytes.length;
                }
                controller.setFileClose(0, 0, 0, fileDescriptor);
            }
        } catch (final UnexpectedResponseException e) {
            // Reaches callers as a DeviceConnectionException, because this method does not declare
            // UnexpectedResponseException.
            throw new DeviceConnectionException(e);
        }
    }

    /**
     * Queries the firmware string again instead of taking it from the caller. For next-gen matrix
     * or Linux firmware, "/tmp" and "cfg.bin" become "/tmp/cfg.bin", and "/tmp/" gets no second
     * slash. For other firmware the path is ignored and only the file name is used.
     */
    private static String createAbsolutePath(final BasicTeraController controller, final String path, final String filename) throws BusyException, ConfigException, DeviceConnectionException {
        try {
            final String firmwareString = controller.getVersion(0, 0, 0);
            final StringBuilder absolutePath = new StringBuilder();

            if (FirmwareStringUtils.isNextGenMatrix(firmwareString) || FirmwareStringUtils.isLinux(firmwareString)) {
                absolutePath.append(path);
                if (!path.endsWith("/")) {
                    absolutePath.append("/");
                }
                absolutePath.append(filename);
            } else {
                absolutePath.append(filename);
            }

            return absolutePath.toString();
        } catch (final UnexpectedResponseException e) {
            throw new DeviceConnectionException(e);
        }
    }
}
