/*
 * Feeds Intel-HEX lines into a per-instance buffer and hands each closed block to the device.
 * convertIhexToBin parses a line and moves the shared offset field. writeBlock or
 * calculateBlockSize then compare that offset with targetOffset plus the buffered length to extend
 * or close the block. In UPDATE mode a block goes to setUpdateWrite. In UPLOAD mode the
 * SET_UPDATEWRITE request is encoded into a ByteOutputController and its bytes go to setFileWrite.
 * calculateBlockSize repeats the buffering but only reports encoded sizes. Because all of this
 * state carries across calls, lines must arrive in file order.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nio.BasicTeraController;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.communication.nio.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.nio.ResponseHandler;
import de.welberen.draco.tera.datamodel.communication.nio.TeraIOController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Map;

import org.openide.util.RequestProcessor;

/**
 * Turns Intel-HEX records into binary blocks. Data bytes are buffered until blockSize is reached,
 * a non-data record arrives or a record does not continue at the next address, then sent as one
 * block at the address of its first byte.
 */
public class IHexToBinFirmwareWriter implements FirmwareWriter {

    private static final System.Logger LOG = System.getLogger(IHexToBinFirmwareWriter.class.getName());
    /**
     * Each level is sent as one byte, through add1Byte or a (byte) cast, so only its low 8 bits
     * reach the device. level2 is also compared whole against MATXOSD_LEVEL_2.
     */
    private final int level1;
    private final int level2;
    private final int level3;
    /**
     * A threshold, not a cap: a whole record is appended before the size test. With blockSize 100
     * and 16-byte records, the block closes after 7 records at 112 bytes.
     */
    private final int blockSize;
    /**
     * Used only by writeBlock; calculateBlockSize never touches the connection.
     */
    private final BasicTeraController btController;
    public static enum Mode {
        UPDATE, // default mode, writes blocks via setUpdateWrite
        UPLOAD  // wraps the update request and sends it via setFileWrite
    }

    /**
     * Absolute address of the first byte in baos, sent as the start address of the block.
     */
    private int targetOffset = 0x000000;
    /**
     * Absolute address of the latest data record: the upper 16 bits come from the last type 0x04
     * record, the lower 16 bits from the record's own address field.
     */
    private int offset = 0x00000;
    /**
     * Set to null when a block is handed off, so each entry point creates it lazily.
     */
    private ByteArrayOutputStream baos = null;
    /**
     * Set when a block closes; a non-null value makes the step at the end of the call encode or
     * send that block.
     */
    private byte[] sendableData = null;
    private final ByteOutputController controller = new ByteOutputController(); // collects the encoded request bytes instead of writing them over the connection

    public IHexToBinFirmwareWriter(int level1, int level2, int level3, int blockSize, BasicTeraController btController) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.btController = btController;
    }

    /**
     * Clears every per-stream field, including the upper address half set by a 0x04 record.
     * Without this, a second file would inherit that half and any half-filled buffer. The request
     * bytes captured in controller are left as they are.
     */
    @Override
    public void reset() {
        targetOffset = 0x000000;
        offset = 0x000000;
        baos = null;
        sendableData = null;
    }

    /**
     * Collects the line into the current block and returns the size of the
     * encoded update request once a block is complete.
     *
     * @param line current line
     * @return size of the encoded request for a completed block, otherwise 0
     */
    public long calculateBlockSize(String line) throws DeviceConnectionException, ConfigException, FirmwareUpdateException {
        int size = 0;

        // Parsing runs first because it updates offset, which the contiguity test below reads.
        byte[] data = convertIhexToBin(line);

        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }

        if (data.length > 0) {

            // Start writeBlock
            if (baos.size() == 0) {
                // Only the first record of a block sets targetOffset.
                targetOffset = offset;
            } else if (offset != targetOffset + baos.size()) {
                // An address gap closes the buffered block; this record starts a new one.
                sendableData = baos.toByteArray();
                // For example, with 0x20 bytes buffered from 0x1000 the next contiguous address is
                // 0x1020, so a record at 0x1040 lands here. The closed block is handled this call,
                // and the current record starts the fresh buffer.
                baos = new ByteArrayOutputStream();
            }

            try {
                // write(byte[]) declares IOException through OutputStream, so it is caught and
                // reported as WRITE_ERROR.
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }

            // The sendableData test keeps it to one block per call. After a gap, the new record
            // stays buffered even if it alone reaches blockSize, and it closes on a later line.
            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }

        } else if (data.length == 0 && baos.size() > 0) {
            // A record with no data, such as end-of-file 0x01 or address record 0x04, closes any
            // buffered bytes, so a block never spans an address change made by 0x04.
            sendableData = baos.toByteArray();
            baos = null;
        }

        if (sendableData != null && sendableData.length > 0) {

            CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
            CommunicationBuilder.Add addBuilder = builder.setRequest(TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE);
            // Payload layout: the three levels as one byte each, targetOffset and block length as
            // four bytes each, then the data.
            CommunicationBuilder.Tra traBuilder = addBuilder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(targetOffset).add4Byte(sendableData.length).add(sendableData);
            try {
                // The target is the local ByteOutputController, whose write only stores the bytes,
                // so the request is encoded here but nothing reaches the device.
                traBuilder.transmit(controller, null);
            } catch (IOException | BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }

            // The result counts the whole encoded request, including the level, address and length
            // fields, not just the data bytes.
            size = controller.bytes.length;
            sendableData = null;
            // After a gap the buffer holds only the current record, which starts at offset.
            if (baos != null && baos.size() > 0) {
                targetOffset = offset;
            }
        }
        // 0 means no block closed on this line. Summing the results over all lines gives the
        // request bytes for the file, as long as a trailing non-data record flushes the rest.
        return size;
    }

    @Override
    public void writeLine(final String line, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FirmwareUpdateException.UpdateState writeBlock(final String line, boolean checksumEnabled, boolean isLastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        // Callers through FirmwareWriter always get UPDATE mode; UPLOAD needs the four-argument
        // overload.
        return writeBlock(line, checksumEnabled, isLastLine, Mode.UPDATE);
    }

    /**
     * Shares offset, targetOffset and baos with calculateBlockSize, so a size pass over a file
     * needs reset before the write pass over the same file.
     */
    public FirmwareUpdateException.UpdateState writeBlock(final String line, boolean checksumEnabled, boolean isLastLine, Mode mode) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
        byte[] data = convertIhexToBin(line);

        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }

        if (data.length > 0) {

            // Start writeBlock
            if (baos.size() == 0) {
                targetOffset = offset;
            } else if (offset != targetOffset + baos.size()) {
                // An address gap closes the buffered block; this record starts a new one.
                sendableData = baos.toByteArray();
                baos = new ByteArrayOutputStream();
            }

            try {
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }

            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }

        } else if (data.length == 0 && baos.size() > 0) {
            sendableData = baos.toByteArray();
            baos = null;
        }

        if (sendableData != null && sendableData.length > 0) {
            try {
                if(mode == Mode.UPDATE) {
                    // UPDATE sends the block directly, and checksumEnabled is passed on only in
                    // this branch.
                    btController.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, targetOffset, sendableData, checksumEnabled);
                }
                else {
                    CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
                    CommunicationBuilder.Add addBuilder = builder.setRequest(TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE);
                    CommunicationBuilder.Tra traBuilder = addBuilder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(targetOffset).add4Byte(sendableData.length).add(sendableData);
                    try {
                        traBuilder.transmit(controller, null);
                    } catch (IOException | BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }

                    btController.setFileWrite((byte) level1, controller.read());   // controller.read contains the whole block, so setFileWrite is called once per block.
                }

                if (level2 == FirmwareData.MATXOSD_LEVEL_2) {
                    // In case of an OSD Update wait for a short time
                    try {
                        // The pause comes after the send, so an interrupt here still leaves the
                        // block written; only the returned state changes to ABORTED.
                        Thread.sleep(10);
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
                // An UnexpectedResponseException from either send path is rethrown wrapped as
                // DeviceConnectionException.
                throw new DeviceConnectionException(ex);
            }

        }

        // OK unless the OSD pause was interrupted.
        return updateState;

    }

    /**
     * Converts one Intel-HEX record into its data bytes.
     * Record type 0x04 sets bits 16-31 of the absolute target address;
     * other non-data records yield no bytes.
     */
    private byte[] convertIhexToBin(String line) throws ConfigException, DeviceConnectionException {
        // Every record must start with ':'; an empty line already fails in charAt with
        // StringIndexOutOfBoundsException.
        if (line.charAt(0) != ':') {
            throw new ConfigException(1);
        }

        // Two hex digits give the data byte count; 00 is read as 256, which only raises the copy
        // limit below.
        int size = Integer.parseInt(line.substring(1, 3), 16);
        if (size == 0) {
            size = 256;
        }

        // Positions 3 to 6 hold the 16-bit load address, and positions 7 and 8 the record type.
        int localOffset = Integer.parseInt(line.substring(3, 7), 16);
        int rectyp = Integer.parseInt(line.substring(7, 9), 16);
        switch (rectyp) {
            case 0x00:
                // Keeps the upper half from the last 0x04 record and replaces the lower half.
                // Offset 0x00080000 with address 0x1234 gives 0x00081234.
                offset = (offset & 0xFFFF0000) + localOffset;
                byte checksum = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                // Every hex pair from position 1 is summed: count, address, type, data and the
                // trailing checksum, so a valid record sums to 0 in a byte. Data starts at
                // position 9 (1 + 2 + 4 + 2 characters), and the size limit stops copying before
                // the checksum. With count 0x10, the pairs at 9 to 39 are copied and the one at 41
                // is only summed. An odd line length makes substring run past the end.
                for (int i = 1; i <= line.length() - 1; i = i + 2) {
                    //fill data avoid checksum
                    int c = Integer.parseInt(line.substring(i, i + 2), 16);

                    checksum += c;
                    if (i >= 9 && baos.size() < size) {
                        baos.write(c);
                    }
                }

                if (checksum != 0) {
                    throw new ConfigException(1, "Intel-HEX Checksum Error");
                }

                return baos.toByteArray();

            // Non-data types return no bytes, which is what closes the pending block in the
            // callers. Types 0x02, 0x03 and 0x05 leave offset unchanged.
            case 0x01:
                return new byte[0];

            case 0x02:
                return new byte[0];
            case 0x03:
                return new byte[0];
            case 0x04:
                // Reads the four hex digits after the type as bits 16 to 31 and replaces offset
                // outright, so its lower half is 0 until the next data record. Digits 0008 give
                // 0x00080000.
                localOffset = Integer.parseInt(line.substring(9, 13), 16);
                offset = localOffset << 16;
                return new byte[0];

            case 0x05:
                return new byte[0];

            default:
                // Any type above 0x05 aborts the caller with ConfigException.
                throw new ConfigException(1, "Error scanning Intel-HEX file");
        }

    }

    /**
     * Only write and read work; every other WriteController method throws
     * UnsupportedOperationException, so an instance is only handed to transmit.
     */
    private static final class ByteOutputController implements TeraIOController.WriteController {

        private byte[] bytes;

        @Override
        public void write(byte[] data, ResponseHandler handler) throws BusyException, ConfigException, DeviceConnectionException, IOException {
            // Keeps a reference to the encoded array and replaces the previous one, so read
            // returns only the most recent request.
            bytes = data;
        }

        public byte[] read() {
            return bytes;
        }

        @Override
        public void connect(long timeout) throws DeviceConnectionException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void disconnect(long timeout) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void addConnectionListener(long timeout, ConnectionListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeConnectionListener(long timeout, ConnectionListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setRequestProcessor(RequestProcessor requestProcessor) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setEventsMap(Map<BytesKey, Communicatable> eventsMap) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setEventsEnabled(boolean eventsEnabled) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setCharset(Charset charset) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeResponse(ResponseHandler responseHandler) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }
}
