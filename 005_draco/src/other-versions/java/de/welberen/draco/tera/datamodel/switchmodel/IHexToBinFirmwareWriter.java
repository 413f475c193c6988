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
 * Converts Intel HEX lines to binary and gathers data records into blocks of at least blockSize
 * bytes. Each block is sent at the address of its first byte.
 */
public class IHexToBinFirmwareWriter implements FirmwareWriter {

    public enum Mode {
        UPDATE, UPLOAD
    }
    private static final System.Logger LOG = System.getLogger(IHexToBinFirmwareWriter.class.getName());
    private final int level1;
    private final int level2;
    private final int level3;
    private final int blockSize;
    private final BasicTeraController btController;
    /**
     * targetOffset is the device address of the first byte in the current block. offset is the
     * running address from the file, with its upper 16 bits taken from the last type 4 record.
     * uploadOffset is the write position in the remote file in UPLOAD mode.
     */
    private int targetOffset = 0;
    private int offset = 0;
    private int uploadOffset = 0;
    /**
     * A null or empty buffer means no block is in progress.
     */
    private ByteArrayOutputStream baos = null;
    private byte[] sendableData = null;

    public IHexToBinFirmwareWriter(int level1, int level2, int level3, int blockSize, BasicTeraController btController) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.btController = btController;
    }

    /**
     * reset() sets this back to 0, so set it after reset.
     */
    public void setUploadOffset(int uploadOffset) {
        this.uploadOffset = uploadOffset;
    }

    @Override
    public void reset() {
        targetOffset = 0;
        offset = 0;
        uploadOffset = 0;
        baos = null;
        sendableData = null;
    }

    /**
     * Collect the line into the block buffer and, once a block is complete, calculate
     * the size of the write request that would be sent for it.
     *
     * @param line line of the input file
     * @return size of the request for a completed block, otherwise 0
     * @throws DeviceConnectionException on communication error
     * @throws ConfigException           on parsing error
     * @throws FirmwareUpdateException   if buffering the data failed
     */
    public long calculateBlockSize(String line) throws DeviceConnectionException, ConfigException, FirmwareUpdateException {
        // This uses and changes the same buffer and offsets as writeBlock, so call reset before
        // switching between sizing and writing a file.
        int size = 0;
        final byte[] data = convertIhexToBin(line);
        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }

        // Any record without data flushes a partly filled block, including EOF and address
        // records. An extended address record therefore always closes the block before the address
        // jumps.
        if (data.length > 0) {
            if (baos.size() == 0) {
                targetOffset = offset;
            } else if (offset != targetOffset + baos.size()) {
                // An address gap closes the buffered block; this record starts a new one.
                sendableData = baos.toByteArray();
                baos = new ByteArrayOutputStream();
            }

            // store the data in the buffer
            try {
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }

            // if block size has been reached the buffer is ready
            if (sendableData == null && baos.size() >= blockSize) {
                // A block can exceed blockSize by up to one record. With blockSize 500 and 16-byte
                // records it is released at 512 bytes.
                sendableData = baos.toByteArray();
                baos = null;
            }
        } else if (data.length == 0 && baos.size() > 0) {
            // either end of file has been reached or one or more empty lines
            sendableData = baos.toByteArray();
            baos = null;
        }

        if (sendableData != null && sendableData.length > 0) {
            // The size is the length of the whole request the controller would build, not just the
            // data length.
            byte[] requestData = btController.updateWriteRequestBuilder(level1, level2, level3, targetOffset, sendableData);
            size = requestData.length;
            sendableData = null;
            // After a gap the buffer holds only the current record, which starts at offset.
            if (baos != null && baos.size() > 0) {
                targetOffset = offset;
            }
        }
        return size;
    }

    @Override
    public void writeLine(int fileDescriptor, String line, boolean checksumEnabled)
            throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FirmwareUpdateException.UpdateState writeBlock(int fileDescriptor, String line, boolean checksumEnabled, boolean isLastLine)
            throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        // This form always writes in UPDATE mode.
        return writeBlock(fileDescriptor, line, checksumEnabled, isLastLine, Mode.UPDATE);
    }

    /**
     * Convert a line of an Intel HEX formatted file into binary data and write it
     * to the device. Several lines are combined into blocks before sending.
     *
     * @param fileDescriptor  descriptor of currently open remote file
     * @param line            line of the input file
     * @param checksumEnabled whether the checksum is enabled for the write
     * @param isLastLine      true if this is the last line of the input file
     * @param mode            update mode (single command) or upload mode (request is written as file data)
     * @return status of the write operation
     * @throws DeviceConnectionException on communication error
     * @throws ConfigException           on parsing error
     * @throws BusyException             if some operation is currently executing on the device
     * @throws FirmwareUpdateException   if the write failed
     */
    public FirmwareUpdateException.UpdateState writeBlock(int fileDescriptor, String line, boolean checksumEnabled, boolean isLastLine, Mode mode)
            throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
        // The line must be non-empty and carry no trailing line terminator, otherwise parsing
        // throws StringIndexOutOfBoundsException.
        final byte[] data = convertIhexToBin(line);
        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }

        if (data.length > 0) {
            if (baos.size() == 0) {
                targetOffset = offset;
            } else if (offset != targetOffset + baos.size()) {
                // An address gap closes the buffered block; this record starts a new one.
                sendableData = baos.toByteArray();
                baos = new ByteArrayOutputStream();
            }

            // store the data in the buffer
            try {
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }

            // if block size has been reached send buffer to device
            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }
        } else if (data.length == 0 && baos.size() > 0) {
            // either end of file has been reached or one or more empty lines
            sendableData = baos.toByteArray();
            baos = null;
        }

        if (sendableData != null && sendableData.length > 0) {
            try {
                if (mode == Mode.UPDATE) {
                    btController.setUpdateWrite(level1, level2, level3, fileDescriptor, targetOffset, sendableData, checksumEnabled);
                } else {
                    // wrap the block into an update request and write it as file data
                    byte[] requestData = btController.updateWriteRequestBuilder(level1, level2, level3, targetOffset, sendableData);
                    btController.setFileWrite(level1, level2, level3, fileDescriptor, uploadOffset, requestData);
                    // Requests are placed back to back in the remote file, so the offset advances
                    // by the full request length.
                    uploadOffset += requestData.length;
                }

                // Only for level2 9, a 10 ms pause follows each block. An interrupt during the
                // pause returns ABORTED rather than throwing, and the block still counts as sent.
                if (level2 == 9) {
                    // short pause after writing a block
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {
                        updateState = FirmwareUpdateException.UpdateState.ABORTED;
                    }
                }
                sendableData = null;
                // After a gap the buffer holds only the current record, which starts at offset.
                if (baos != null && baos.size() > 0) {
                    targetOffset = offset;
                }
            } catch (UnexpectedResponseException ex) {
                // Callers see an unexpected response as a DeviceConnectionException.
                throw new DeviceConnectionException(ex);
            }
        }
        return updateState;
    }

    /**
     * Convert a line from Intel HEX format into one or more bytes of binary data.
     *
     * @param line line to convert
     * @return data as byte array
     * @throws ConfigException           if the line is not syntactically valid in Intel-HEX
     * @throws DeviceConnectionException on communication error
     */
    private byte[] convertIhexToBin(String line) throws ConfigException, DeviceConnectionException {
        // Format: :     Start code
        //         LL    Length of data, 00...FF
        //         AAAA  Offset (Address), 0000...FFFF
        //         TT    Record type
        //         DD    Data, only if LL>0
        //         CC    Checksum
        if (line.charAt(0) != ':') {
            // not in Intel-HEX
            throw new ConfigException(1);
        } else {
            // A length of 00 becomes 256. For data records this only raises the cap on stored
            // bytes, and other record types ignore the size.
            int size = Integer.parseInt(line.substring(1, 3), 16);
            if (size == 0) {
                size = 256;
            }
            int localOffset = Integer.parseInt(line.substring(3, 7), 16);
            int rectyp = Integer.parseInt(line.substring(7, 9), 16);

            switch (rectyp) {
                case 0: // Data Record
                    // This keeps the upper 16 bits from the last type 4 record and replaces the
                    // lower 16. After a type 4 record with 0801, a data record at 1234 gives
                    // 0x08011234.
                    offset = (offset & 0xFFFF0000) + localOffset;
                    byte checksum = 0;
                    // This local buffer shadows the block buffer field.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(size);

                    // Every hex pair after ':' goes into the sum, including the checksum. Data
                    // starts at character 9, and the size cap keeps the trailing checksum out of
                    // the data.
                    for (int i = 1; i <= line.length() - 1; i += 2) {
                        int c = Integer.parseInt(line.substring(i, i + 2), 16);
                        checksum += (byte) c;
                        if (i >= 9 && baos.size() < size) {
                            // skip over the header and store only the data in the byte array
                            baos.write(c);
                        }
                    }
                    if (checksum != 0) {
                        throw new ConfigException(1, "Intel-HEX Checksum Error");
                    }
                    return baos.toByteArray();
                case 1: // End of File Record
                    return new byte[0];
                // Segment address records (types 2 and 3) and the start address record (type 5) do
                // not change the offset.
                case 2: // Extended Segment Address Record
                    return new byte[0];
                case 3: // Start Segment Address Record
                    return new byte[0];
                case 4: // Extended Linear Address Record
                    localOffset = Integer.parseInt(line.substring(9, 13), 16);
                    // Example: 0801 sets offset to 0x08010000. The lower 16 bits stay zero until
                    // the next data record fills them in.
                    offset = localOffset << 16;
                    return new byte[0];
                case 5: // Start Linear Address Record
                    return new byte[0];
                default:
                    // Any record type above 5 aborts the conversion.
                    throw new ConfigException(1, "Error scanning Intel-HEX file");
            }
        }
    }
}
