/*
 * Converts S-record lines into binary data and writes it to the device through
 * BasicTeraController.setUpdateWrite. convertSrecToBin validates a line, moves currentOffset for
 * S2 and S3 addresses and returns the data bytes, or none for other types. writeLine sends each
 * record on its own. writeBlock gathers contiguous records in baos from targetOffset and sends
 * them on reaching blockSize, on an address gap or on the last line. The fields carry over between
 * calls, so lines must come in file order, and reset clears them between files.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.communication.nio.BasicTeraController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

public class SRecToBinFirmwareWriter implements FirmwareWriter {

    private static final System.Logger LOG = System.getLogger(SRecToBinFirmwareWriter.class.getName());

    private final int level1;
    private final int level2;
    private final int level3;
    private final int blockSize;
    private final BasicTeraController controller;
    /**
     * Start address of the bytes in baos, set when the buffer is empty or right after a block is
     * sent.
     */
    private int targetOffset = 0x000000;
    private ByteArrayOutputStream baos = null;
    /**
     * S2 and S3 records update currentOffset.
     */
    private int currentOffset = 0x00000;

    public SRecToBinFirmwareWriter(int level1, int level2, int level3, int blockSize, final BasicTeraController controller) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.controller = controller;
    }

    @Override
    public void reset() {
        targetOffset = 0x000000;
        currentOffset = 0x00000;
        baos = null;
    }

    @Override
    public void writeLine(final String line, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        byte[] data = convertSrecToBin(line);

        if (data.length > 0) {
            try {
                // Each data record is its own write, with no buffering, at the address parsed from
                // that same line.
                controller.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, currentOffset, data, checksumEnabled);
            } catch (UnexpectedResponseException ex) {
                throw new DeviceConnectionException(ex);
            }
        }
    }

    @Override
    public FirmwareUpdateException.UpdateState writeBlock(final String line, boolean checksumEnabled, boolean isLastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        byte[] data = convertSrecToBin(line);

        if (data.length > 0) {
            try {
                if (baos == null) {
                    baos = new ByteArrayOutputStream();
                }
                // Start writeBlock
                if (baos.size() == 0) {
                    // The first record of a block defines the start address of that block.
                    targetOffset = currentOffset;
                }
                // Contiguity is judged by the end of the buffer, e.g. 16 bytes buffered from
                // 0x50000 make 0x50010 contiguous. A sent block holds at least blockSize bytes
                // unless a gap closed it.
                if ((targetOffset + baos.size() != currentOffset) || baos.size() >= this.blockSize) {
                    // The flush comes before appending, so the sent block excludes the current
                    // record. With blockSize 64 and 16-byte records, the fifth record sends 64
                    // bytes and then begins the next block.
                    controller.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, targetOffset, baos.toByteArray(), checksumEnabled);
                    baos = new ByteArrayOutputStream();
                    // The current record opens the new buffer, so its address becomes the new
                    // block start.
                    targetOffset = currentOffset;
                }

                try {
                    // write(byte[]) declares IOException through OutputStream, hence the mapping
                    // to WRITE_ERROR.
                    baos.write(data);
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                    throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
                }
            } catch (UnexpectedResponseException ex) {
                throw new DeviceConnectionException(ex);
            }
        }
        // The last line flushes the buffer, also when it is a terminator record without data.
        if (isLastLine && baos != null && baos.size() > 0) {
            try {
                // baos is left as it is after this send; reset clears it before another file.
                controller.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, targetOffset, baos.toByteArray(), checksumEnabled);
            } catch (UnexpectedResponseException ex) {
                throw new DeviceConnectionException(ex);
            }
        }

        // Always OK; failures reach the caller only as exceptions.
        return FirmwareUpdateException.UpdateState.OK;
    }

    private byte[] convertSrecToBin(String line) throws ConfigException, DeviceConnectionException, BusyException {
        // Lines must start with 'S'; an empty line already fails in charAt.
        if (line.charAt(0) != 'S') {
            throw new ConfigException(1);
        }

        int size = 0;
        int localOffset = 0;
        int strSplitLen = 0;

        try {
            // The second character is the record type and fixes how many address hex digits follow
            // the count: 4 for S1, 6 for S2, 8 for S3.
            switch (line.charAt(1)) {
                case '1':
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 8), 16);
                    // strSplitLen is the count byte plus the address bytes, 1 + 2 for S1, so data
                    // begins after that many pairs.
                    strSplitLen = 3;
                    break;

                case '2':
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 10), 16);
                    strSplitLen = 4;
                    currentOffset = localOffset;
                    break;

                case '3':
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 12), 16);
                    strSplitLen = 5;
                    currentOffset = localOffset;
                    break;
                // S0 and every other type return no data before the checksum and address checks
                // run.
                case '0':
                    return new byte[0];
                default:
                    return new byte[0];
            }
        } catch (NumberFormatException ex) {
            throw new ConfigException(1);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(size - strSplitLen);
        byte checksum = 0;
        // The count covers address, data and checksum, so adding one lets the loop also visit the
        // count pair at i = 1. The last pair, i = size, is the checksum and is summed but not
        // copied.
        size++;
        for (int i = 1; i <= size; i++) {
            //fill data avoid checksum
            int c = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
            checksum += c;
            if (i > strSplitLen && i < size) {
                baos.write(c);
            }
        }
        
        // The stored checksum is the ones' complement of the other bytes' sum, so a valid record
        // sums to 0xFF, which is -1 as a byte, and adding one wraps it to 0.
        checksum++;
        
        if (checksum != 0) {
            throw new ConfigException(1, "SREC: Checksum Error");
        }

        // S1 addresses reach at most 0xFFFF, so only S2 and S3 data records can pass this check.
        if (localOffset < 0x50000) {
            throw new ConfigException(1, "Offset is less than 0x50000");
        }
        
        return baos.toByteArray();
    }
}
