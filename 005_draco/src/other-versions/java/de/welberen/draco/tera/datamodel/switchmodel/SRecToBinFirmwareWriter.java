package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.communication.classic.nio.BasicTeraController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Converts Motorola S-record lines to binary. Only S1, S2 and S3 records yield data, and S0 and
 * all other types yield none.
 */
public class SRecToBinFirmwareWriter implements FirmwareWriter {

    private static final System.Logger LOG = System.getLogger(SRecToBinFirmwareWriter.class.getName());
    private final int level1;
    private final int level2;
    private final int level3;
    private final int blockSize;
    private final BasicTeraController controller;
    private int targetOffset = 0;
    private ByteArrayOutputStream baos = null;
    /**
     * Only S2 and S3 records update this offset: the address of the latest S2 or S3 record.
     */
    private int currentOffset = 0;

    public SRecToBinFirmwareWriter(int level1, int level2, int level3, int blockSize, BasicTeraController controller) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.controller = controller;
    }

    @Override
    public void reset() {
        targetOffset = 0;
        currentOffset = 0;
        baos = null;
    }

    @Override
    public void writeLine(int fileDescriptor, String line, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        // Write the data directly to the TERA device
        final byte[] data = convertSrecToBin(line);
        // Each record is sent on its own at currentOffset. Only S2 and S3 records set that offset.
        if (data.length > 0) {
            try {
                controller.setUpdateWrite(level1, level2, level3, fileDescriptor, currentOffset, data, checksumEnabled);
            } catch (UnexpectedResponseException ex) {
                throw new DeviceConnectionException(ex);
            }
        }
    }

    @Override
    public FirmwareUpdateException.UpdateState writeBlock(int fileDescriptor, String line, boolean checksumEnabled, boolean lastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        // Collect the data into blocks and send them to the TERA device
        final byte[] data = convertSrecToBin(line);
        if (data.length > 0) {
            try {
                if (baos == null) {
                    baos = new ByteArrayOutputStream();
                }

                if (baos.size() == 0) {
                    targetOffset = currentOffset;
                }

                // a new block starts when the line does not continue directly after the previous one
                boolean newBlock = (targetOffset + baos.size()) != currentOffset;

                // send the firmware buffer (collected from the previous lines) to the device
                if (newBlock || baos.size() >= blockSize) {
                    // send the block data to the device
                    controller.setUpdateWrite(level1, level2, level3, fileDescriptor, targetOffset, baos.toByteArray(), checksumEnabled);
                    // reset the buffer and start a new block
                    baos = new ByteArrayOutputStream();
                    // The flushed buffer excludes the current record, so the next block starts at
                    // this record's address. Gap test example: 16 bytes buffered from 0x50000
                    // and a record at 0x50010 stay together, since 0x50000 + 16 equals 0x50010.
                    targetOffset = currentOffset;
                }

                try {
                    // store data into the output buffer
                    baos.write(data);
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
                }
            } catch (UnexpectedResponseException ex) {
                throw new DeviceConnectionException(ex);
            }
        }

        // the last line should always send the buffer, also a termination record without data
        if (lastLine && baos != null && baos.size() > 0) {
            try {
                controller.setUpdateWrite(level1, level2, level3, fileDescriptor, targetOffset, baos.toByteArray(), checksumEnabled);
            } catch (UnexpectedResponseException ex) {
                throw new DeviceConnectionException(ex);
            }
        }

        // This method always reports OK. Failures surface as exceptions.
        return FirmwareUpdateException.UpdateState.OK;
    }

    private byte[] convertSrecToBin(final String line) throws ConfigException, DeviceConnectionException, BusyException {
        // The line must be non-empty, otherwise charAt throws StringIndexOutOfBoundsException.
        if (line.charAt(0) != 'S') {
            throw new ConfigException(1);
        }
        int size = 0;
        int localOffset = 0;
        int header = 0;
        try {
            switch (line.charAt(1)) {
                case '0':
                    return new byte[0];
                case '1':
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 8), 16);
                    // The header in hex pairs is the count byte plus the address bytes: S1 is
                    // 1+2=3, S2 is 1+3=4, S3 is 1+4=5.
                    header = 3;
                    break;
                case '2':
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 10), 16);
                    header = 4;
                    currentOffset = localOffset;
                    break;
                case '3':
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 12), 16);
                    header = 5;
                    // just store the current offset, the update will take place when the first data line is available
                    currentOffset = localOffset;
                    break;
                default:
                    return new byte[0];
            }
        } catch (final NumberFormatException ex) {
            throw new ConfigException(1);
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - header);
        byte checksum = 0;
        // After the increment, the loop covers the count byte (i=1) through the checksum (i=size).
        // For an S3 record with count 0x15, pairs 2–5 are the address, pairs 6–21 are the 16 data
        // bytes, and pair 22 is the checksum.
        size++;

        for (int i = 1; i <= size; i++) {
            final int c = Integer.parseInt(line.substring(i * 2, (i * 2) + 2), 16);
            checksum += (byte) c;
            if (i > header && i < size) {
                baos.write(c);
            }
        }

        // The checksum is the ones' complement of the sum of count, address and data. The full sum
        // is therefore 0xFF, and adding one wraps it to 0.
        checksum++;
        if (checksum != 0) {
            throw new ConfigException(1, "SREC: Checksum Error");
        }
        // This applies to every data record type. An S1 address cannot exceed 0xFFFF, so S1
        // records always fail here.
        if (localOffset < 0x50000) {
            throw new ConfigException(1, "Offset is less than 0x50000");
        }

        return baos.toByteArray();
    }
}
