/*
 * Turns Intel HEX text, one record per call, into address-tagged binary blocks and writes each
 * block to a device. Data records are appended to a buffer while their addresses stay contiguous.
 * An address gap, a buffer reaching blockSize, or any non-data record closes the buffer, and the
 * block is written with its start address. The buffer, the running address and the pending block
 * live in fields shared by calculateBlockSize and writeBlock, so lines must arrive in file order,
 * and reset must run before another file is fed in. calculateBlockSize encodes the same request
 * without sending it and reports its length.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;
import de.welberen.draco.tera.datamodel.communication.BasicTeraController;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OsdExtenderFirmwareWriter implements FirmwareWriter {

    private static final Logger LOG = Logger.getLogger(OsdExtenderFirmwareWriter.class.getName());
    /**
     * Sent at the front of every write request, ahead of the target address and length; writeBlock
     * casts firstLevel to a byte for the controller calls.
     */
    private final int firstLevel;
    private final byte secondLevel;
    private final byte thirdLevel;
    private final int blockSize;
    private final BasicTeraController btController;
    
    /**
     * Selects how writeBlock delivers a finished block: UPDATE hands it to setUpdateWrite, while
     * UPLOAD encodes a SET_UPDATEWRITE request locally and passes the raw bytes to setFileWrite.
     */
    public static enum Mode {

        UPDATE,
        UPLOAD;
    }
    /**
     * Start address of the block currently buffered in baos; it is fixed when the first data
     * record enters an empty buffer.
     */
    private int targetOffset = 0;
    /**
     * Absolute address of the last parsed record. The upper 16 bits come from extended linear
     * address records and the lower 16 bits from each data record, and both persist between calls.
     */
    private int offset = 0;
    /**
     * Collects contiguous record data for the current block; it is null after a size or end flush
     * until the next line recreates it.
     */
    private ByteArrayOutputStream baos = null;
    /**
     * Finished block waiting to be written; it is cleared after each write, so at most one block
     * leaves per line.
     */
    private byte[] sendableData = null;
    /**
     * Captures encoded requests so calculateBlockSize and UPLOAD mode can read the bytes back.
     */
    private final ByteOutputController controller = new ByteOutputController();

    /**
     * Erzeugt eine Instanz des Update Firmware Writers.
     *
     * @param blockSize Größe des Blocks für einen Write Zugriff.
     * @param btController Controller für den Zugriff auf das Gerät.
     *
     */
    public OsdExtenderFirmwareWriter(final int firstLevel, final byte secondLevel, final byte thirdLevel,
            final int blockSize, final BasicTeraController btController) {
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
        this.thirdLevel = thirdLevel;
        this.blockSize = blockSize;
        this.btController = btController;
    }

    @Override
    public void reset() {
        // Clears the address state too, so a following file does not inherit the upper address set
        // by an earlier extended linear address record.
        targetOffset = 0;
        offset = 0;
        baos = null;
        sendableData = null;
    }

    /**
     * Runs the same buffering as writeBlock, but when a block completes it only encodes the
     * SET_UPDATEWRITE request into the capture controller. It returns that request's byte length,
     * or 0 for lines that complete no block.
     */
    public long calculateBlockSize(final String line) throws DeviceConnectionException, ConfigException, FirmwareUpdateException {
        int size = 0;
        
        byte[] data = convertIhexToBin(line);
        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }
        if (data.length > 0) {
            if (baos.size() == 0) {
                // Only the first record of a block fixes its address.
                targetOffset = offset;
            } else if (offset != targetOffset + baos.size()) {
                // This record does not continue the buffered data. For example, with 32 bytes
                // buffered from 0x1000 and a record at 0x2000 (0x1020 expected), the old bytes
                // become the pending block and a new buffer starts with this record.
                sendableData = baos.toByteArray();
                baos = new ByteArrayOutputStream();
            }
            try {
                baos.write(data);
            } catch (final IOException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", firstLevel, secondLevel, thirdLevel));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
            // A full buffer is released only when no gap flush is already pending. With blockSize
            // 256 and 16-byte records, the sixteenth contiguous record brings the buffer to 256
            // and it is sent.
            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }
        } else if (data.length == 0 && baos.size() > 0) {
            // A non-data record, such as end of file or an address record, flushes whatever is
            // buffered. targetOffset still holds the block's own start, so an address change the
            // parser just made does not move it.
            sendableData = baos.toByteArray();
            baos = null;
        }
        if (sendableData != null && sendableData.length > 0) {
            
            CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
            CommunicationBuilder.Add addBuilder = builder.setRequest(TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE);
            CommunicationBuilder.Tra traBuilder = addBuilder.add1Byte(firstLevel).add1Byte(secondLevel).add1Byte(thirdLevel).add4Byte(targetOffset).add4Byte(sendableData.length).add(sendableData);

            try {
                traBuilder.transmit(controller);
            }
            catch (final IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
            
            // Length of the whole encoded request, header fields included, not just the payload.
            size = controller.bytes.length;
            sendableData = null;
            // After a gap flush the new buffer already holds this record, so the block start
            // becomes this record's address.
            if (baos != null && baos.size() > 0) {
                targetOffset = offset;
            }
        }
        
        return size;

    }
    
    @Override
    public void writeLine(final String line, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException,
            BusyException, FirmwareUpdateException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UpdateState writeBlock(final String line, final boolean checksumEnabled, final boolean isLastLine) throws DeviceConnectionException, ConfigException,
            BusyException, FirmwareUpdateException {

        // Plain firmware updates always take the UPDATE path.
        return writeBlock(line, checksumEnabled, isLastLine, Mode.UPDATE);
    }

    /**
     * Feeds one HEX line into the block buffer and writes at most one completed block. It returns
     * OK, or ABORTED when the pause after a write was interrupted.
     */
    public UpdateState writeBlock(final String line, final boolean checksumEnabled, final boolean isLastLine, final Mode mode) throws DeviceConnectionException, ConfigException,
            BusyException, FirmwareUpdateException {
        UpdateState updateState = UpdateState.OK;

        byte[] data = convertIhexToBin(line);
        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }
        if (data.length > 0) {
            if (baos.size() == 0) {
                targetOffset = offset;
            } else if (offset != targetOffset + baos.size()) {
                // Same gap rule as in calculateBlockSize: the buffered bytes go out at their old
                // start address, and this record opens a new buffer.
                sendableData = baos.toByteArray();
                baos = new ByteArrayOutputStream();
            }
            try {
                baos.write(data);
            } catch (final IOException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", firstLevel, secondLevel, thirdLevel));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
            // Size flush; baos becomes null, so the next data line starts a fresh block at its own
            // address.
            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }
        } else if (data.length == 0 && baos.size() > 0) {
            // End-of-data flush, triggered by any non-data record.
            sendableData = baos.toByteArray();
            baos = null;
        }

        if (sendableData != null && sendableData.length > 0) {
            if (mode == Mode.UPDATE) {
                // UPDATE: the controller builds and sends the request itself, with the checksum
                // flag passed through.
                btController.setUpdateWrite((byte)firstLevel, secondLevel, thirdLevel, targetOffset, sendableData, checksumEnabled);
            } else {
                // UPLOAD: the request is encoded into the capture controller and its raw bytes are
                // sent with setFileWrite; checksumEnabled is not used on this path.
                CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
                CommunicationBuilder.Add addBuilder = builder.setRequest(TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE);
                CommunicationBuilder.Tra traBuilder = addBuilder.add1Byte(firstLevel).add1Byte(secondLevel).add1Byte(thirdLevel).add4Byte(targetOffset).add4Byte(sendableData.length).add(sendableData);

                try {
                    traBuilder.transmit(controller);
                }
                catch (final IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                
                btController.setFileWrite((byte)firstLevel, controller.read());
            }
            // Pauses 10 ms after each block written when secondLevel is 9. An interrupt during the
            // pause is reported as ABORTED rather than thrown, after the block has already been
            // sent.
            if (secondLevel == 9) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    updateState = FirmwareUpdateException.UpdateState.ABORTED;
                }
            }
            sendableData = null;
            if (baos != null && baos.size() > 0) {
                targetOffset = offset;
            }
        }

        return updateState;

    }

    /**
     * Parses one Intel HEX record. A data record returns its payload and updates offset, and an
     * extended linear address record sets the upper address. Every non-data type returns an empty
     * array, which callers treat as a flush signal. A missing ':' or an unknown record type throws
     * ConfigException.
     */
    private byte[] convertIhexToBin(final String line) throws ConfigException, DeviceConnectionException {

        if (line.charAt(0) != ':') {
            throw new ConfigException(1);
        }
        int size = Integer.parseInt(line.substring(1, 3), 16);
        // A length byte of 00 is read as 256 bytes.
        if (size == 0) {
            size = 256;
        }
        int localOffset = Integer.parseInt(line.substring(3, 7), 16);
        int recordType = Integer.parseInt(line.substring(7, 9), 16);
        switch (recordType) {
            case 0:
                //Record Type 00 is a data record.
                offset &= (~0xFFFF);
                // Keeps the upper 16 bits set by the last type 04 record and replaces the lower
                // half; for example, offset 0x08000000 with record address 0x0030 gives
                // 0x08000030.
                offset += localOffset;
                byte checksum = 0;
                int c;
                // Local buffer for this record only; it shadows the block buffer field.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(size);

                // Sums every byte pair after the colon, checksum included, and a valid record sums
                // to 0 in a byte. For example, :0300300002337A1E adds up to 0xE2 before the
                // checksum 0x1E, giving 0x100, which wraps to 0.
                for (int i = 1; i <= line.length() - 1; i += 2) {
                    c = Integer.parseInt(line.substring(i, i + 2), 16);
                    checksum += (byte)c;
                    // Pairs from position 9 onward are payload, and the size cap leaves out the
                    // trailing checksum byte.
                    if (i >= 9) {
                        if (baos.size() < size) {
                            baos.write(c);
                        }
                    }
                }

                if (checksum != 0) {
                    throw new ConfigException(1, "Intel-HEX Checksum Error");
                }
                return baos.toByteArray();
            case 1:
                //Record Type 01 is an end of file record.
                return new byte[0];
            case 2:
                //Record Type 02 is an extended segment address record.
                return new byte[0];
            case 3:
                //Record Type 03 is a start segment address record.
                return new byte[0];
            case 4:
                //Record Type 04 is an extended linear address record.
                localOffset = Integer.parseInt(line.substring(9, 13), 16);
                // Replaces the whole running address; for example, :020000040800F2 gives 0x0800 <<
                // 16 = 0x08000000, and later data records fill in the low half.
                offset = (localOffset << 16);
                return new byte[0];
            case 5:
                //Record Type 05 is a start linear address record.
                return new byte[0];
            default:
                throw new ConfigException(1, "Error scanning Intel-HEX file");
        }
    }

    /**
     * Write target that only keeps the array handed to write(byte[]), so CommunicationBuilder can
     * encode a request without a connection; read returns the last array written.
     */
    private final static class ByteOutputController implements TeraIOController.WriteController {
        private byte[] bytes;
        
        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            this.bytes = bytes;
        }

        @Override
        public void write(int value) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public byte[] read() {
            return bytes;
        }
        @Override
        public void connect(long id) throws DeviceConnectionException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void ensureConnection(long id) throws DeviceConnectionException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void disconnect(long id) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void addConnectionListener(long id, ConnectionListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeConnectionListener(long id, ConnectionListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
    }

}
