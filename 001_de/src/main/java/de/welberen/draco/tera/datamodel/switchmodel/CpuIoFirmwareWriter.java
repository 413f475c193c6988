/*
 * Converts Motorola S-record lines into bytes and sends them with setUpdateWrite to the unit at
 * level1, level2 and level3. writeLine sends each record at once, while writeBlock gathers
 * consecutive records and sends them when a gap appears, when the buffer reaches blockSize, or on
 * the last line. Both call convertSrecToBin first, which checks the record and, for S2 and S3
 * records, stores its address in currentOffset for the caller to read.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.communication.BasicTeraController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns S-record lines into binary and writes them to the unit addressed by level1, level2 and
 * level3. S2 and S3 records move currentOffset.
 */
public class CpuIoFirmwareWriter implements FirmwareWriter {

    private static final Logger LOG = Logger.getLogger(CpuIoFirmwareWriter.class.getName());

    private final int level1;
    private final byte level2;
    private final byte level3;
    private final int blockSize;
    private final BasicTeraController controller;

    private int targetOffset = 0;
    private ByteArrayOutputStream baos = null;
    /**
     * Address of the most recently parsed S2 or S3 record; S1 records leave it unchanged.
     */
    private int currentOffset = 0;

    public CpuIoFirmwareWriter(int level1, byte level2, byte level3, int blockSize, BasicTeraController controller) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.controller = controller;
    }

    /**
     * writeBlock does not empty baos after the last-line send, so without this call the next
     * file's first record would find the old bytes still buffered.
     */
    @Override
    public void reset() {
        targetOffset = 0;
        currentOffset = 0;
        baos = null;
    }

    @Override
    public void writeLine(String line, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        byte[] data = convertSrecToBin(line);

        // S0 headers and every type other than S1, S2 and S3 decode to an empty array and send
        // nothing.
        if (data.length > 0) {
            controller.setUpdateWrite((byte) level1, level2, level3, currentOffset, data, checksumEnabled);
        }
    }

    /**
     * The size test runs before the new record is appended, so a sent block can exceed blockSize:
     * with blockSize 250 and 16-byte records, 16 records make 256 bytes and the 17th triggers a
     * send of all 256.
     */
    @Override
    public FirmwareUpdateException.UpdateState writeBlock(String line, boolean checksumEnabled, boolean lastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        byte[] data = convertSrecToBin(line);
        if (data.length > 0) {
            // bei leerem Puffer neuen Ziel-Offset merken
            if (baos == null) {
                baos = new ByteArrayOutputStream();
            }
            if (baos.size() == 0) {
                targetOffset = currentOffset;
            }
            // Flush when the record does not follow the previous one or the buffer has reached
            // blockSize. Contiguity is judged by the end of the buffer: targetOffset
            // 0x50000 plus 16 buffered bytes must equal currentOffset 0x50010.
            if ((targetOffset + baos.size() != currentOffset) || baos.size() >= blockSize) {
                controller.setUpdateWrite((byte) level1, level2, level3, targetOffset, baos.toByteArray(), checksumEnabled);
                baos = new ByteArrayOutputStream();
                targetOffset = currentOffset;
            }

            try {
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
        }
        // Runs even when this line decoded to nothing, so a trailing S7, S8 or S9 record passed as
        // the last line still sends what is buffered.
        if (lastLine && baos != null && baos.size() > 0) {
            controller.setUpdateWrite((byte) level1, level2, level3, targetOffset, baos.toByteArray(), checksumEnabled);
        }
        return FirmwareUpdateException.UpdateState.OK;
    }

    // convert SREC code to binary
    private byte[] convertSrecToBin(String line) throws ConfigException, DeviceConnectionException, BusyException {
        // overhead counts the count byte plus the address bytes (1+2, 1+3 or 1+4), so the copy
        // loop can skip them.
        int count;
        byte checksum;
        int overhead, length;

        // startcode soll da sein?
        if (line.charAt(0) != 'S') {
            throw new ConfigException(1);
        }
        try {
            switch (line.charAt(1)) {
                case '0':
                    return new byte[0];
                case '1':
                    count = Integer.parseInt(line.substring(2, 4), 16);
                    length = Integer.parseInt(line.substring(4, 8), 16);
                    overhead = 3;
                    break;
                case '2':
                    count = Integer.parseInt(line.substring(2, 4), 16);
                    length = Integer.parseInt(line.substring(4, 10), 16);
                    overhead = 4;
                    // Set before the checksum is verified, so a record that then fails still moves
                    // currentOffset.
                    currentOffset = length;
                    break;
                case '3':
                    count = Integer.parseInt(line.substring(2, 4), 16);
                    length = Integer.parseInt(line.substring(4, 12), 16);
                    overhead = 5;
                    currentOffset = length;
                    break;
                default:
                    return new byte[0];
            }
        } catch (NumberFormatException ex) {
            throw new ConfigException(1);
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(count - overhead);

        checksum = 0;
        count++; // inkl. checksumme im Zaehler
        // Counts bytes from 1 after the type: for S1 with count 0x13 the loop runs m = 1..20,
        // copies data bytes m = 4..19 (16 bytes) and adds the final checksum byte only to the sum.
        for (int m = 1; m <= count; m++) {
            int value = Integer.parseInt(line.substring(m * 2, m * 2 + 2), 16);
            checksum += (byte) value;
            if (m > overhead && m < count) {
                baos.write(value);
            }
        }
        // A valid checksum is the ones' complement of the other bytes' sum, so the full sum is
        // 0xFF and the increment wraps it to 0.
        checksum++;
        if (checksum != 0) {
            throw new ConfigException(1, "SREC: Checksum Error");
        }

        // Checked after the checksum; a 16-bit S1 address is at most 0xFFFF, so S1 records always
        // fail here.
        if (length < 0x50000) {
            throw new ConfigException(1, "Offset is less than 0x50000");
        }
        return baos.toByteArray();
    }
}
