/*
 * Turns Intel-HEX lines into binary blocks and sends them to a device through the model's
 * controller. Each writeBlock call parses one line, appends data records to a pending buffer, and
 * sends the buffer once it reaches blockSize, when a record without data arrives, or when a data
 * record is not contiguous. The full address is kept across calls in offset, whose high 16 bits
 * come from the last extended linear address record. In UPLOAD mode a block is first encoded as a
 * request frame and passed to setFileWrite rather than setUpdateWrite.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to write firmare files (&#42.hex) for OSD-Extender Devices.
 * This class is not thread safe and must be synchronized by the caller!!
 */
public class OsdExtenderFirmwareWriter implements FirmwareWriter {
    
    /**
     * The pending block lives in baos until it reaches blockSize, a record without data arrives, or
     * a data record does not continue at the next address. It then moves to sendableData, is sent
     * once and cleared.
     */
    private static final Logger LOG = Logger.getLogger(OsdExtenderFirmwareWriter.class.getName());
    /**
     * Passed unchanged to every controller write; level1 is narrowed to a byte when sent.
     */
    private final int level1;
    private final byte level2;
    private final byte level3;
    /**
     * Send threshold, checked only after a whole record is appended, so a block can exceed it:
     * with blockSize 64 and 24-byte records, buffers of 24, 48 and 72 bytes give one 72-byte
     * block.
     */
    private final int blockSize;
    private final TeraSwitchDataModel model;

    public enum Mode {
        UPDATE, UPLOAD
    }
    
    /**
     * Device address of the first byte in baos, sent as the write offset of the block.
     */
    private int targetOffset = 0;
    /**
     * Full address of the latest data record; survives across calls, so its high word carries over
     * until reset.
     */
    private int offset = 0;
    private ByteArrayOutputStream baos = null;
    /**
     * Block picked for sending during the current call; set back to null before the call returns.
     */
    private byte[] sendableData = null;
    /**
     * Captures the encoded frame in UPLOAD mode; one instance is reused for every block.
     */
    private final ByteOutputController controller = new ByteOutputController();
    
    public OsdExtenderFirmwareWriter(final int level1, final byte level2, final byte level3, final int blockSize, final TeraSwitchDataModel model) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.model = model;
    }

    /**
     * Must run before each new file, because offset keeps the previous file's upper address word
     * otherwise.
     */
    @Override
    public void reset() {
        targetOffset = 0;
        offset = 0;
        baos = null;
        sendableData = null;
    }

    /**
     * Only writeBlock is supported here; every call to this method throws.
     */
    @Override
    public void writeLine(final String line, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Plain FirmwareWriter callers always get UPDATE mode.
     */
    @Override
    public FirmwareUpdateException.UpdateState writeBlock(final String line, final boolean checksumEnabled, final boolean isLastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        return writeBlock(line, checksumEnabled, isLastLine, Mode.UPDATE);
    }
        
    public FirmwareUpdateException.UpdateState writeBlock(final String line, final boolean checksumEnabled, final boolean isLastLine, final Mode mode) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
        byte[] data = convertIhexToBin(line);
        // baos is set to null after each flush, so the next call starts a fresh buffer.
        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }
        
        // An address gap closes the buffered block; the record after it starts a new one.
        if (data.length > 0) {
            if (baos.size() == 0) {
                targetOffset = offset;
            } else if (offset != targetOffset + baos.size()) {
                sendableData = baos.toByteArray();
                baos = new ByteArrayOutputStream();
            }

            try {
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }
            
            // Skipped after a gap flush in the same call, so the new record waits in baos until a
            // later call.
            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }
        } else if (data.length == 0 && baos.size() > 0) {
            sendableData = baos.toByteArray();
            baos = null;
        }     
        
        if (sendableData != null && sendableData.length > 0) {
            if (mode == Mode.UPDATE) {
                model.getController().setUpdateWrite((byte) level1, level2, level3, targetOffset, sendableData, checksumEnabled);
            } else {
                // Frame layout: request code, three one-byte levels, four-byte offset, four-byte
                // length, then the data.
                CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
                CommunicationBuilder.Add addBuilder = builder.setRequest(TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE);
                CommunicationBuilder.Tra traBuilder = addBuilder.add1Byte(level1)
                   .add1Byte(level2)
                   .add1Byte(level3)
                   .add4Byte(targetOffset)
                   .add4Byte(sendableData.length)
                   .add(sendableData);
                try {
                    // building the command with parameters and transmit data 
                    // to buffer controller. after read the data and set the 
                    // command to the controller
                    traBuilder.transmit(controller);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                // Sends the frame bytes captured by the transmit call above.
                model.getController().setFileWrite((byte) level1, controller.read());
            }
            // short pause after each written block on level 9
            if (level2 == 9) {
                // An interruption returns ABORTED, but the block has already gone out and the
                // buffer state still advances.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    updateState = FirmwareUpdateException.UpdateState.ABORTED;
                }
            }
            sendableData = null;
            // After a gap flush the new record is still buffered, so its start address becomes the
            // next targetOffset.
            if (baos != null && baos.size() > 0) {
                targetOffset = offset;
            }
        }
        
        return updateState;
    }

    private byte[] convertIhexToBin(final String line) throws ConfigException, DeviceConnectionException {
        if (line.charAt(0) != ':') {
            throw new ConfigException(1);
        }
        
        // A count of 0 is read as 256 for the data length cap.
        int size = Integer.parseInt(line.substring(1, 3), 16);
        if (size == 0) {
            size = 256;
        }
        int localOffset = Integer.parseInt(line.substring(3, 7), 16);
        int rectyp = Integer.parseInt(line.substring(7, 9), 16);
        switch (rectyp) {
            case 0x00 : // Data Record
                // Keeps the high word from the last type-04 record: after offset 0x50000, a record
                // at 0x1234 maps to 0x51234.
                offset = (offset & 0xFFFF0000) + localOffset;

                byte checksum = 0;
                int c;                
                ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                // Sums every byte from the count through the checksum; a valid record totals zero
                // modulo 256.
                for (int i = 1; i <= line.length()-1; i += 2) {
                    c = Integer.parseInt(line.substring(i, i + 2), 16);
                    checksum += (byte) c;
                    // Index 9 skips count, address and type; the size cap stops before the
                    // checksum byte.
                    if (i >= 9 && baos.size() < size) {
                        baos.write(c);
                    }
                }
                if (checksum != 0) {
                    throw new ConfigException(1, "Intel-HEX Checksum Error");
                }
                return baos.toByteArray();
            case 0x01 : //End of File
                return new byte[0];
            case 0x02 : //Extended Segment Adress
                //Extended segment address is ignored.
                return new byte[0];
            case 0x03 : //Start Segment Adress
                return new byte[0];
            case 0x04 : //Extended Linear Adress
                // Sets the upper 16 bits of offset and clears the lower ones until the next data
                // record.
                localOffset = Integer.parseInt(line.substring(9, 13), 16);
                offset = (localOffset << 16);
                return new byte[0];
            case 0x05 : //Start Linear Adress
                return new byte[0];
            default:
                throw new ConfigException(1, "Error scanning Intel-HEX file");
        }
    }
    
    /**
     * Stands in as a write target so transmit fills a byte array rather than a connection; only
     * write(byte[]) and read work.
     */
    private static final class ByteOutputController implements IOController.WriteController {

        private byte[] bytes;

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            this.bytes = bytes;
        }

        @Override
        public void write(int b) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
        /**
         * Returns the last array given to write(byte[]), or null if none has been written yet.
         */
        public byte[] read() {
            return bytes;
        }

        @Override
        public void connect(long connectionId) throws DeviceConnectionException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void disconnect(long connectionId) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void addConnectionListener(long connectionId, ConnectionListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeConnectionListener(long connectionId, ConnectionListener listener) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
    }
}
