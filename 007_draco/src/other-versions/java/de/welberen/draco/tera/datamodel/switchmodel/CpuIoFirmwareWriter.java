package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to write firmware files (*.s19) for CPUs and IOs.
 *
 * This class is not thread safe and must be synchronized by the caller!!
 */
public class CpuIoFirmwareWriter implements FirmwareWriter{


    /**
     * Between calls the writer keeps the pending block (baos), its start address (targetOffset)
     * and the last S2 or S3 address. reset() must run before each new file.
     */
    private static final Logger LOG = Logger.getLogger(CpuIoFirmwareWriter.class.getName());
    private final int level1;
    private final byte level2;
    private final byte level3;
    private final int blockSize;
    private final TeraSwitchDataModel model;
    private int targetOffset = 0;
    private ByteArrayOutputStream baos = null;
    private int currentOffset = 0;

    public CpuIoFirmwareWriter(final int level1, final byte level2, final byte level3, final int blockSize, final TeraSwitchDataModel model) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.model = model;
    }

    @Override
    public void reset() {
        targetOffset = 0;
        currentOffset = 0;
        baos = null;
    }

    @Override
    public void writeLine(final String line, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        byte[] data = convertSrecToBin(line);
        if (data.length > 0 ) {
            model.getController().setUpdateWrite((byte) level1, level2, level3, currentOffset, data, checksumEnabled);
        }
    }

    @Override
    public FirmwareUpdateException.UpdateState writeBlock(final String line, final boolean checksumEnabled, final boolean lastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        byte[] data = convertSrecToBin(line);
        if (data.length > 0){
            if (baos == null) {
                baos = new ByteArrayOutputStream();
            }
            if (baos.size() == 0) {
                targetOffset = currentOffset;
            }
            // A record counts as following on when the end of the buffered block equals its own
            // address. The flush happens before this record is appended. With blockSize 256 and
            // 16-byte records, the flush comes on the 17th record.
            if ((targetOffset + baos.size() != currentOffset) || (baos.size() >= blockSize)){
                model.getController().setUpdateWrite((byte) level1, level2, level3, targetOffset, baos.toByteArray(),checksumEnabled);
                baos = new ByteArrayOutputStream();
                targetOffset = currentOffset;
            }
            try {
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}",  level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
        }
        if (lastLine && baos != null && baos.size() > 0) {
            model.getController().setUpdateWrite((byte) level1, level2, level3, targetOffset, baos.toByteArray(), checksumEnabled);
        }
        return FirmwareUpdateException.UpdateState.OK;
    }

    /**
     * Lines not starting with 'S', non-hex header fields and checksum mismatches raise
     * ConfigException. A too-short line or a bad hex pair in the body raises an unchecked
     * exception instead.
     */
    private byte[] convertSrecToBin(String line) throws ConfigException, DeviceConnectionException, BusyException {
        if (line.charAt(0) != 'S')
            throw new ConfigException(1);

        int size = 0;
        int localOffset = 0;
        int header = 0;

        try {
            switch (line.charAt(1)) {
                case '0' : {
                    return new byte[0]; //Header Zeile wird ignoriert
                }
                case '1' : {
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 8), 16);
                    header = 3;
                    break;
                }
                case '2' : {
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 10), 16);
                    header = 4;
                    currentOffset = localOffset;
                    break;
                }
                case '3' : {
                    size = Integer.parseInt(line.substring(2, 4), 16);
                    localOffset = Integer.parseInt(line.substring(4, 12), 16);
                    header = 5;
                    // S2 and S3 records move currentOffset. S1 lines reuse the last S2 or S3
                    // address for writes and contiguity checks.
                    currentOffset = localOffset;
                    break;
                }
                default :
                    return new byte[0];
            }
        } catch (NumberFormatException ex) {
            throw new ConfigException(1);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(size - header);
        byte checksum = 0;
        int c;
        // size is the record's byte count: address, data and checksum. After the increment, the
        // loop runs from the count byte at i=1 to the checksum. For an S3 line with count 0x15:
        // i=1 is the count, 2-5 the address, 6-21 the 16 data bytes and 22 the checksum.
        size++;
        for (int i = 1; i <= size; i++) {
            c = Integer.parseInt(line.substring(i*2, i*2+2), 16);
            checksum += (byte) c;
            if((i > header) && (i < size)) {
                baos.write(c);
            }
        }
        // The S-record checksum is the one's complement of the byte sum. A valid line therefore
        // sums to 0xFF, which wraps to 0 here.
        checksum++;
        if (checksum != 0)
            throw new ConfigException(1, "SREC: Checksum Error");
        // The S1 address field tops out at 0xFFFF, so S1 data lines never pass this check.
        if(localOffset < 0x50000)
            throw new ConfigException(1,"Offset is less than 0x50000");
        return baos.toByteArray();
    }
}
