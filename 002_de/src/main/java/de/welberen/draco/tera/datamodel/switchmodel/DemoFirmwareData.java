/*
 * Simulates a firmware update for the demo switch model. updateFirmware resolves the update type
 * and its firmware file, opens that file either as an entry inside a ZIP archive or from a plain
 * update directory, and hands the stream to the inner FirmwareUpdater. The updater reads a short
 * header, then consumes the stream line by line. It checks Intel HEX records (lines starting with
 * ':') and Motorola S-records (all other lines), and sleeps briefly instead of transmitting
 * anything. Progress goes out as per-mille property change events while the demo model's lock is
 * held, and the character counter dataLength lives in the outer class and is reset by each write.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.nio.TeraController;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.concurrent.locks.Lock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DemoFirmwareData extends ReadWriteableFirmwareData {
    private static final System.Logger LOG = System.getLogger(ReadWriteableFirmwareData.class.toString());

    private DemoSwitchDataModel demoModel;
    /**
     * Count of characters of firmware lines consumed so far in the current write; multiplied by
     * the updater's factor it gives progress in per-mille.
     */
    private int dataLength = 0;

    public DemoFirmwareData(final DemoSwitchDataModel demoModel, final PropertyChangeSupport pcs) {
        super(demoModel, pcs);
        this.demoModel = demoModel;
    }

    @Override
    public UpdateState updateFirmware(int level1, int level2, int level3, final int level4, final String name, final int options) {
        // The three levels and the name together pick the update type; an unrecognised combination
        // fails before any event is fired or any file is touched.
        final UpdType updType = UpdType.valueOf(level1, level2, level3, name);
        if (updType == UpdType.UNKNOWN)
            return UpdateState.INIT_ERROR;

        // An interrupt seen before the file is opened is reported with the value -1 and ends the
        // update as ABORTED.
        if (Thread.currentThread().isInterrupted()) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, -1);
            return UpdateState.ABORTED;
        }

        final FirmwareData.FirmwareInformation firmwareInformation = getFirmwareInformation(updType);
        if (firmwareInformation == null)
            return UpdateState.INIT_ERROR;

        TeraExtension extension = TeraExtension.EFW;
        // Only the types listed here take their file from the TFW update location; every other
        // known type uses EFW.
        if (UpdType.MATXCPU == updType || UpdType.MATLCPU == updType || UpdType.MATXHID == updType || UpdType.MATXDVI == updType || UpdType.MATLPXP == updType || UpdType.MATXIO8 == updType || UpdType.MATLIO8 == updType || UpdType.MATXOSD == updType
                || UpdType.MATXVOSD == updType || UpdType.MATXOSL == updType || UpdType.MATXVOSL == updType || UpdType.MATLOSD == updType || UpdType.MATLVOSD == updType || UpdType.MATXLNK == updType || UpdType.MATLVOSC == updType
                || UpdType.MATLBDG == updType || UpdType.MATLOSCPU == updType || UpdType.MATLOSIO == updType || UpdType.WEBCTL == updType || UpdType.MATLLNK == updType || UpdType.MATLLNC == updType || UpdType.MATLETH == updType || UpdType.MATLETC == updType) {
            extension = TeraExtension.TFW;
        }

        InputStream is = null;
        final Lock lock = demoModel.getLock();
        try {
            // The lock stays held through the file lookup and the whole simulated transfer, and
            // the finally block releases it on every exit path.
            lock.lock();

            // A path that is not a directory is treated as a ZIP archive that holds the firmware
            // files as entries.
            if (!getUpdatePath(extension).isDirectory()) {

                ZipInputStream zis = null;

                final FileInputStream fis = new FileInputStream(getUpdatePath(extension));

                zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    if (firmwareInformation.getFileName().equals(entry.getName())) {
                        is = zis;
                        break;
                    }
                }

                if (is == null) {
                    zis.close();
                    return UpdateState.CONFIG_FILE_ERROR;
                }

            } else {
                final File file = new File(getUpdatePath(extension), firmwareInformation.getFileName());
                // An unreadable file returns CONFIG_FILE_ERROR without firing a property change,
                // unlike the exception paths below.
                if (!file.canRead()) {
                    return UpdateState.CONFIG_FILE_ERROR;
                }
                is = new FileInputStream(file);
            }

            final UpdateState errorType;
            // For EXT types the caller's levels are passed on, so the progress event names carry
            // them instead of the levels read from the file header.
            if (updType.toString().startsWith("EXT")) {
                errorType = new FirmwareUpdater(updType, demoModel.getController(), is, level1, level2, level3).write();
            } else {
                errorType = new FirmwareUpdater(updType, demoModel.getController(), is).write();
            }
            // The value -3 is fired after every completed write, whether it returned OK or
            // ABORTED.
            firePropertyChanged(updType, level1, level2, level3, level4, name, -3);
            return errorType;
        } catch (ConfigException ce) {
            // A parse or checksum failure inside the updater is reported with the value -2 and
            // mapped to WRITE_ERROR.
            firePropertyChanged(updType, level1, level2, level3, level4, name, -2);
            return UpdateState.WRITE_ERROR;
        }
        catch (IOException ioe) {
            // An I/O failure while opening or reading the archive or file is reported with the
            // value -2 and mapped to CONFIG_FILE_ERROR.
            firePropertyChanged(updType, level1, level2, level3, level4, name, -2);
            return UpdateState.CONFIG_FILE_ERROR;
        } finally {
            if (null != is) {
                try {
                    // When the ZIP path was taken, closing this stream also closes the archive
                    // stream underneath it.
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(System.Logger.Level.ALL, ioe.getMessage());
                }
            }
            lock.unlock();
        }
    }

    private final class FirmwareUpdater {
        private int level1,level2,level3;
        private int blockSize;
        private int lastPercent;
        private final CfgReader reader;
        /**
         * Absolute load address: the upper 16 bits come from Intel HEX type 04 records and the
         * lower 16 bits from each data record.
         */
        private int offset;
        private final UpdType updType;
        /**
         * Starts at 1000 and is divided by the input size in init, so dataLength times factor runs
         * from 0 to about 1000.
         */
        private BigDecimal factor = new BigDecimal(1000);
        private byte[] sendableData = null;
        /**
         * Collects decoded Intel HEX data until at least one block's worth is gathered;
         * sendableData then holds the block to be sent.
         */
        private ByteArrayOutputStream baos = null;

        FirmwareUpdater(final UpdType updType, final TeraController controller, final InputStream is) throws ConfigException {
            reader = new CfgReader(is, controller.getCharset());
            this.updType = updType;
            init();
        }

        FirmwareUpdater(final UpdType updType, final TeraController controller, final InputStream is, final int level1, final int level2, final int level3) throws ConfigException {
            reader = new CfgReader(is, controller.getCharset());
            this.updType = updType;
            // init must run before these assignments, because it reads the header levels into the
            // same fields that the caller's values replace here.
            init();
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
        }

        private void init() throws ConfigException {
            // Example: with reader.size() of 20000 the factor is 0.05, so after 2000 consumed
            // characters the progress value is 100, that is 10 percent.
            factor = factor.divide(new BigDecimal(reader.size()), 20, RoundingMode.UP);
            // The byte cast sign-extends, so header values from 128 to 255 end up negative.
            level1 = (byte) reader.readByteValue();
            level2 = (byte) reader.readByteValue();
            level3 = (byte) reader.readByteValue();
            blockSize = reader.read2ByteValue();
            // A 30-character header string is read and discarded so that the line loop starts at
            // the first record.
            reader.readString(30,0);
        }

        private void open() throws ConfigException, DeviceConnectionException {

        }

        public UpdateState write() throws ConfigException, DeviceConnectionException {
            UpdateState errorType = UpdateState.OK;
            open();
            dataLength = 0;
            lastPercent = 0;
            if (updType != UpdType.UNKNOWN) {
                while (reader.available() > 0) {
                    // Each read is capped at 1024 characters or at what remains, whichever is
                    // smaller.
                    String line = reader.readLine(reader.available() < 1024 ? reader.available() : 1024);
                    if (line.startsWith(":")) {
                        // An ABORTED result sticks, but the loop keeps reading until the input is
                        // exhausted.
                        if (writeOSD(line) == UpdateState.ABORTED) {
                            errorType = UpdateState.ABORTED;
                        }
                    } else {
                        if (writeIOCPU(line) == UpdateState.ABORTED) {
                            errorType = UpdateState.ABORTED;
                        }
                    }
                }
            }
            close();
            return errorType;
        }

        private void close() throws ConfigException {

        }

        private UpdateState writeOSD(final String line) throws ConfigException, DeviceConnectionException {

            UpdateState errorType = UpdateState.OK;
            final byte[] data = convertIhexToBin(line);
            if (baos == null) baos = new ByteArrayOutputStream();
            if (data.length > 0) {
                try {
                    baos.write(data);
                } catch (IOException ex) {
                    throw new ConfigException(1);
                }
                // A block is released once the buffer reaches blockSize, so a block can exceed
                // blockSize by up to one record's data.
                if (baos.size() >= blockSize) {
                    sendableData = baos.toByteArray();
                    baos = null;
                }
            } else {
                // Records that yield no data (end of file, address records) flush whatever is
                // still buffered as a final, shorter block.
                if (data.length == 0 && baos.size() > 0) {
                    sendableData = baos.toByteArray();
                    baos = null;
                }
            }
            if (sendableData != null && sendableData.length > 0) {
                // demo mode: the block transfer is only simulated
                try {
                    // The sleep stands in for sending the block; an interrupt throws here and
                    // clears the thread's interrupt flag, so only this block reports ABORTED.
                    Thread.sleep(5);
                } catch (InterruptedException ex) {
                    errorType = UpdateState.ABORTED;
                }
                sendableData = null;
            }
            dataLength += line.length();
            final int value = (int)(dataLength * factor.doubleValue());
            // An event fires only when the value crosses a new multiple of 5, that is every half
            // percent; the old value is always -99.
            final int currentPercent = value / 5;
            if (currentPercent > lastPercent) {
                if (updType.toString().startsWith("EXT")) {
                    // EXT types get the mapped property name followed by the three levels
                    // separated by underscores, for example a suffix 1_2_3.
                    final String propertyName = MessageFormat.format("{0}{1}_{2}_{3}", typePropertyMapper.get(updType), level1, level2, level3);
                    getPropertyChangeSupport().firePropertyChange(propertyName, -99, value);
                } else {
                    getPropertyChangeSupport().firePropertyChange(typePropertyMapper.get(updType), -99, value);
                }
                lastPercent = currentPercent;
            }
            return errorType;
        }

        private UpdateState writeIOCPU(final String line) throws ConfigException, DeviceConnectionException {
            final UpdateState errorType = convertSrecToBin(line);
            dataLength += line.length();
            final int value = (int)(dataLength * factor.doubleValue());
            final int currentPercent = value / 5;
            if (currentPercent > lastPercent) {
                getPropertyChangeSupport().firePropertyChange(typePropertyMapper.get(updType), -99, value);
                lastPercent = currentPercent;
            }
            return errorType;
        }

        private byte[] convertIhexToBin(String line) throws ConfigException, DeviceConnectionException {
            if (line.charAt(0) != ':') throw new ConfigException(1);
            // Record layout: colon, two hex digits of byte count, four of address, two of record
            // type, then data and a checksum byte.
            final int size = Integer.parseInt(line.substring(1, 3), 16);
            int localOffset = Integer.parseInt(line.substring(3, 7), 16) & 0x0000ffff;
            final int rectyp = Integer.parseInt(line.substring(7, 9), 16);
            switch (rectyp) {
                case 0x00:
                    offset = (offset & 0xffff0000) + localOffset;
                    byte checksum = 0;
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                    // All bytes from the count through the checksum are summed; bytes from index 9
                    // onward are kept only up to size, so the checksum is left out. For
                    // :0300300002337A1E the sum is 0x100, which truncates to 0, and the data is 02
                    // 33 7A.
                    for (int i = 1; i <= line.length() - 1; i = i + 2) {
                        final int c = Integer.parseInt(line.substring(i, i + 2), 16) & 0x000000ff;
                        checksum += (byte) c;
                        if (i >= 9 && baos.size() < size) baos.write(c);
                    }
                    if (checksum != 0x00) throw new ConfigException(1, "Intel-HEX Checksum Error");
                    return baos.toByteArray();
                case 0x01:
                    // Record types 01, 02, 03 and 05 yield no data; the empty array makes writeOSD
                    // flush its buffer.
                    return new byte[0];
                case 0x02:
                    return new byte[0];
                case 0x03:
                    return new byte[0];
                case 0x04:
                    localOffset = Integer.parseInt(line.substring(9, 13), 16) & 0x0000ffff;
                    // Type 04 gives the upper 16 bits of the address; the lower half is filled in
                    // by the next data record.
                    offset = localOffset << 16;
                    return new byte[0];
                case 0x05:
                    return new byte[0];
                default:
                   throw new ConfigException(1, "Error scanning Intel-HEX file");
            }
        }
        private UpdateState convertSrecToBin(String line) throws ConfigException, DeviceConnectionException {
            UpdateState errorType = UpdateState.OK;
            if (line.charAt(0) != 'S') throw new ConfigException(1);
            int size = 0, localOffset = 0, overhead = 0;
            try {
                switch (line.charAt(1)) {
                    // S0 header records and types other than S1 to S3 are accepted without a
                    // checksum check.
                    case '0':
                        return errorType;
                    case '1':
                        size = Integer.parseInt(line.substring(2, 4), 16);
                        localOffset = Integer.parseInt(line.substring(4, 8), 16);
                        overhead = 3;
                        break;
                    case '2':
                        size = Integer.parseInt(line.substring(2, 4), 16);
                        localOffset = Integer.parseInt(line.substring(4, 10), 16);
                        overhead = 4;
                        break;
                    case '3':
                        size = Integer.parseInt(line.substring(2, 4), 16);
                        localOffset = Integer.parseInt(line.substring(4, 12), 16);
                        overhead = 5;
                        break;
                    default:
                        return errorType;
                }
            } catch (NumberFormatException ex) {
                throw new ConfigException(1);
            }
            byte checksum = 0;
            size += 1;
            // The count field covers address, data and checksum, so the loop reads the count byte
            // itself plus count more bytes.
            for (int i = 1; i <= size; i++) {
                final int c = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16) & 0x000000ff;
                checksum += (byte) c;
            }
            // The S-record checksum makes count, address, data and checksum sum to 0xFF; adding 1
            // wraps a valid line to 0. For S1030000FC: 03+00+00+FC = FF, plus 1 gives 0.
            checksum += 1;
            if (checksum != 0x00)
                throw new ConfigException(1, "SREC: Checksum Error");

            try {
                // The one-millisecond sleep simulates writing the record; an interrupt turns this
                // line's result into ABORTED.
                Thread.sleep(1);
                } catch (InterruptedException ex) {
                    errorType = UpdateState.ABORTED;
                }
                return errorType;
        }

    }
}
