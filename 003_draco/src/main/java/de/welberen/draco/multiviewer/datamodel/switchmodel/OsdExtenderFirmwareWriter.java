/*
 * Converts Intel HEX firmware records into address-contiguous byte blocks and sends each block to
 * one device unit through BasicController. Each writeBlock call parses one record with
 * convertIhexToBin, which advances the absolute address in offset. Data collects in baos while
 * addresses run on, and moves to sendableData when the buffer reaches blockSize, when an address
 * gap appears, or when a non-data record arrives with data buffered. UPDATE mode sends a block
 * with setUpdateWrite; UPLOAD mode encodes a SET_UPDATEWRITE request into a capturing controller
 * and passes those bytes to setFileWrite. calculateBlockSize shares this state, so one file's
 * records must arrive in order, with reset before the next file.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.communication.ControllerConstants;
import de.welberen.draco.multiviewer.datamodel.communication.nio.BasicController;
import de.welberen.draco.multiviewer.datamodel.communication.nio.CommunicationBuilder;
import de.welberen.draco.multiviewer.datamodel.communication.nio.MultiviewerIOController;
import de.welberen.draco.multiviewer.datamodel.communication.nio.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OsdExtenderFirmwareWriter implements FirmwareWriter {

    private static final Logger LOG = Logger.getLogger(OsdExtenderFirmwareWriter.class.getName());

    /**
     * Selects the route writeBlock uses for a finished block; the three-argument writeBlock from
     * the interface always passes UPDATE.
     */
    public static enum Mode {

        UPDATE,
        UPLOAD;
    }

    /**
     * Address of the target unit. Where cast to byte, only the low 8 bits remain, e.g. 0x105
     * becomes 0x05.
     */
    private final int level1;
    private final int level2;
    private final int level3;
    /**
     * Flush threshold in bytes, tested after each record is appended, so a block can exceed it by
     * less than one record: with 64 and 24-byte records the sizes run 24, 48, 72, and 72 bytes are
     * sent.
     */
    private final int blockSize;
    private final BasicController btController;

    /**
     * Device address of the first byte in baos; it becomes the offset header of the next block
     * sent.
     */
    private int targetOffset = 0x00;
    /**
     * Absolute address of the latest data record: the high 16 bits come from type-4 records and
     * the low 16 bits from each data record's address field.
     */
    private int offset = 0x00;
    private ByteArrayOutputStream baos = null;
    /**
     * Holds the block chosen during the current call; it is cleared after sending, so the next
     * call starts with nothing pending.
     */
    private byte[] sendableData = null;

    /**
     * Receives the encoded request instead of a device; each transmit overwrites the bytes
     * captured before.
     */
    private final ByteOutputController controller = new ByteOutputController();

    public OsdExtenderFirmwareWriter(int level1, int level2, int level3, int blockSize, BasicController btController) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.blockSize = blockSize;
        this.btController = btController;
    }

    @Override
    public void reset() {
        // Clearing offset matters here: without it, the next file's data records would inherit the
        // previous file's type-4 high address bits.
        targetOffset = 0x00;
        offset = 0x00;
        baos = null;
        sendableData = null;
    }

    /**
     * Runs the same buffering as writeBlock. When a block completes, it returns the byte length of
     * the full SET_UPDATEWRITE request (header, levels, offset, length and data); otherwise it
     * returns 0. Because it moves offset, baos and targetOffset exactly as a write would, reset
     * must be called before the same lines are written.
     */
    public long calculateBlockSize(String line) throws DeviceConnectionException, ConfigException, FirmwareUpdateException {
        int size = 0;
        byte[] data = convertIhexToBin(line);
        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }

        if (data.length > 0) {

            // The first data line in an empty buffer fixes the block's start address.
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
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }

            // This flush runs only if no gap-flushed block is already pending, because a call
            // holds at most one block in sendableData.
            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }

        } else if (data.length == 0 && baos.size() > 0) {

            // A non-data record (end of file, address change) flushes the buffer. The last partial
            // block of a file therefore goes out only when such a record follows its data.
            sendableData = baos.toByteArray();
            baos = null;

        }
        if (sendableData != null && sendableData.length > 0) {

            final CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
            final CommunicationBuilder.Add addBuilder = builder.setRequest(ControllerConstants.NioPicRequest.SET_UPDATEWRITE);
            final CommunicationBuilder.Tra traBuilder = addBuilder
                    .add1Byte(level1)
                    .add1Byte(level2)
                    .add1Byte(level3)
                    .add4Byte(targetOffset)
                    .add4Byte(sendableData.length)
                    .add(sendableData);

            try {
                traBuilder.transmit(controller, null);
            } catch (IOException | BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }

            // The returned size is the captured request length, header included, not just the data
            // length.
            size = controller.bytes.length;
            sendableData = null;
            // After a gap the buffer holds only the current record, which starts at offset.
            if (baos != null && baos.size() > 0) {
                targetOffset = offset;
            }
        }

        return size;
    }

    @Override
    public void writeLine(String line, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FirmwareUpdateException.UpdateState writeBlock(String line, boolean checksumEnabled, boolean isLastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        return writeBlock(line, checksumEnabled, isLastLine, Mode.UPDATE);
    }

    /**
     * Feeds one HEX line and sends at most one block. It returns OK, or ABORTED if the pause below
     * is interrupted; by then the block has already been sent.
     */
    public FirmwareUpdateException.UpdateState writeBlock(String line, boolean checksumEnabled, boolean isLastLine, Mode mode) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
        FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;

        byte[] data = convertIhexToBin(line);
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

            try {
                baos.write(data);
            } catch (IOException ex) {
                LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", level1, level2, level3));
                throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
            }

            // Example: with blockSize 64 and 16-byte records at 0x0000, 0x0010, 0x0020 and 0x0030,
            // the fourth record brings the buffer to 64. One 64-byte block with offset 0x0000 is
            // then sent, and the next record opens a new buffer at its own address.
            if (sendableData == null && baos.size() >= blockSize) {
                sendableData = baos.toByteArray();
                baos = null;
            }

        } else if (data.length == 0 && baos.size() > 0) {

            // For example, the end-of-file record ":00000001FF" yields no data, so a buffered
            // 40-byte tail is sent here.
            sendableData = baos.toByteArray();
            baos = null;

        }

        // The block is sent with the targetOffset that still describes it; only afterwards does
        // targetOffset move to the new record's address.
        if (sendableData != null && sendableData.length > 0) {

            if (mode == Mode.UPDATE) {

                // UPDATE passes the address, the data and the checksum flag directly to the
                // controller's update write.
                btController.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, targetOffset, sendableData, checksumEnabled);

            } else {

                // UPLOAD encodes the write request itself: the three levels as one byte each, then
                // targetOffset and the data length as four bytes each, then the data. The transmit
                // only stores this frame in controller.
                final CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
                final CommunicationBuilder.Add addBuilder = builder.setRequest(ControllerConstants.NioPicRequest.SET_UPDATEWRITE);
                final CommunicationBuilder.Tra traBuilder = addBuilder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3)
                        .add4Byte(targetOffset)
                        .add4Byte(sendableData.length)
                        .add(sendableData);

                try {
                    traBuilder.transmit(controller, null);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }

                // setFileWrite receives the whole captured frame, not the bare data, together with
                // level1.
                btController.setFileWrite((byte) level1, controller.read());
            }

            // For this level2 value, each sent block is followed by a 10 ms pause before the
            // method returns.
            if (level2 == 0x09) {

                try {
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
        }

        return updateState;
    }

    /**
     * Parses one Intel HEX record (colon, byte count, 16-bit address, record type, data, checksum)
     * and returns its data bytes, or an empty array for types 1 to 5. The line must be non-empty
     * and hold only hex digit pairs after the colon, with no trailing whitespace, or charAt,
     * substring or parseInt throws. Any other record type raises ConfigException.
     */
    private byte[] convertIhexToBin(String line) throws ConfigException, DeviceConnectionException {
        if (line.charAt(0) != ':') {
            throw new ConfigException(1);
        } else {
            int size = Integer.parseInt(line.substring(1, 3), 16);
            if (size == 0) {
                size = 256;
            }
            int localOffset = Integer.parseInt(line.substring(3, 7), 16);
            int rectyp = Integer.parseInt(line.substring(7, 9), 16);
            switch (rectyp) {
                case 0: {
                    // Keeps the high half from the last type-4 record and replaces the low half,
                    // e.g. offset 0x00010000 and record address 0x0010 give 0x00010010.
                    offset = (offset & 0xffff0000) + localOffset;
                    byte checksum = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                    // Every byte after the colon, checksum included, is summed in a wrapping byte.
                    // For ":0400100001020304E2", 04+00+10+00+01+02+03+04 = 0x1E, and 0x1E + 0xE2 =
                    // 0x100, which wraps to 0; the data returned is 01 02 03 04.
                    for (int i = 1; i <= line.length() - 1; i += 2) {
                        int c = Integer.parseInt(line.substring(i, i + 2), 16);
                        checksum += (byte) c;
                        // Index 9 skips the count, address and type. The size cap stops before the
                        // checksum byte, so only data is kept.
                        if (i >= 9 && baos.size() < size) {
                            baos.write(c);
                        }
                    }
                    // a valid record sums to zero (mod 256)
                    if (checksum != 0) {
                        throw new ConfigException(1, "Intel-HEX Checksum Error");
                    } else {
                        return baos.toByteArray();
                    }
                }
                case 1: {
                    return new byte[0];
                }
                case 2: {
                    return new byte[0];
                }
                case 3: {
                    return new byte[0];
                }
                case 4: {
                    // Extended linear address record: ":020000040001F9" sets offset to 0x00010000,
                    // leaving the low half zero until the next data record fills it.
                    localOffset = Integer.parseInt(line.substring(9, 13), 16);
                    offset = (localOffset << 16);
                    return new byte[0];
                }
                case 5: {
                    return new byte[0];
                }
                default: {
                    throw new ConfigException(1, "Error scanning Intel-HEX file");
                }
            }
        }
    }

    /**
     * Write target that keeps the last array passed to write, so that read can return the encoded
     * request.
     */
    private static final class ByteOutputController implements MultiviewerIOController.WriteController {

        private byte[] bytes;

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

        @Override
        public void write(byte[] data, ResponseHandler handler) throws BusyException, ConfigException, DeviceConnectionException, IOException {
            bytes = data;
        }

        @Override
        public void setEventsMap(Map<ByteBuffer, Communicatable> eventsMap) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

}
