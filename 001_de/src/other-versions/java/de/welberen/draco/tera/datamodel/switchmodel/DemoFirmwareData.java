/*
 * Simulates a firmware update for a demo switch model without sending anything to hardware.
 * updateFirmware maps the request to an update type, opens the matching firmware file from a zip
 * archive or a directory while holding the model's lock, and gives the stream to the inner
 * FirmwareUpdater. The updater reads a header, then each Intel-HEX or S-record line, checks its
 * checksum and sleeps briefly where data would be sent, firing progress events as it goes. The
 * outcome is reported through firePropertyChanged with -1 when interrupted before start, -2 when
 * an exception ends the update, and -3 after the updater returns.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.datamodel.communication.TeraController;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DemoFirmwareData extends ReadWriteableFirmwareData {

    private static final Logger LOG = Logger.getLogger(ReadWriteableFirmwareData.class.toString());

    private DemoSwitchDataModel demoModel;
    /**
     * Characters of firmware lines processed so far; zeroed by FirmwareUpdater.write and
     * multiplied by factor to get the progress value.
     */
    private int dataLength = 0;

    public DemoFirmwareData(DemoSwitchDataModel demoModel, PropertyChangeSupport pcs) {
        super(demoModel, pcs);
        this.demoModel = demoModel;
    }

    /**
     * Returns INIT_ERROR for an unknown type or missing firmware information, ABORTED if the
     * thread is already interrupted, CONFIG_FILE_ERROR when the file is missing or unreadable,
     * WRITE_ERROR on a ConfigException, and otherwise whatever the updater returns.
     */
    @Override
    public FirmwareUpdateException.UpdateState updateFirmware(int level1, byte level2, byte level3, byte level4, String name, int options) {
        // prüfe, ob der Update-Typ bekannt ist
        final UpdType updType = UpdType.valueOf(level1, level2, level3, name);
        if (updType == UpdType.UNKNOWN) {
            return FirmwareUpdateException.UpdateState.INIT_ERROR;
        }
        // Interruption is checked only here; once writing starts it is noticed only through the
        // updater's sleeps.
        if (Thread.currentThread().isInterrupted()) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, -1);
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
        FirmwareData.FirmwareInformation firmwareInformation = getFirmwareInformation(updType);
        if (firmwareInformation == null) {
            return FirmwareUpdateException.UpdateState.INIT_ERROR;
        }
        // The listed MAT types read from the TFW update path; every other type uses the EFW path.
        TeraExtension extension = TeraExtension.EFW;
        if (UpdType.MATXCPU == updType
                || UpdType.MATLCPU == updType
                || UpdType.MATXHID == updType
                || UpdType.MATXDVI == updType
                || UpdType.MATLPXP == updType
                || UpdType.MATXIO8 == updType
                || UpdType.MATLIO8 == updType
                || UpdType.MATXOSD == updType
                || UpdType.MATXVOSD == updType
                || UpdType.MATXOSL == updType
                || UpdType.MATXVOSL == updType
                || UpdType.MATLOSD == updType
                || UpdType.MATLVOSD == updType
                || UpdType.MATXLNK == updType
                || UpdType.MATLVOSC == updType
                || UpdType.MATLBDG == updType
                || UpdType.MATLOS == updType) {
            extension = TeraExtension.TFW;
        }

        InputStream is = null;
        // The finally block releases this lock on every return path, including the early
        // CONFIG_FILE_ERROR returns.
        Lock lock = demoModel.getLock();
        try {
            lock.lock();
            // The update path is either a zip archive or a directory. For an archive the stream
            // used is the zip stream positioned at the matching entry; with no match the zip
            // stream is closed and CONFIG_FILE_ERROR is returned.
            if (!getUpdatePath(extension).isDirectory()) {
                ZipInputStream zis = null;
                FileInputStream fis = new FileInputStream(getUpdatePath(extension));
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
                    return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
                }
            } else {
                // In the directory case the firmware file name is resolved inside the update path
                // and must be readable.
                File file = new File(getUpdatePath(extension), firmwareInformation.getFileName());
                if (!file.canRead()) {
                    return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
                }
                is = new FileInputStream(file);
            }
            // rufe den Firmware-Updater auf
            FirmwareUpdateException.UpdateState errorType;

            // For EXT types the given level1 to level3 replace the addresses read from the header,
            // because that constructor assigns them after init runs.
            if (updType.toString().startsWith("EXT")) {
                errorType = new FirmwareUpdater(updType, demoModel.getController(), is, level1, level2, level3).write();
            } else {
                errorType = new FirmwareUpdater(updType, demoModel.getController(), is).write();
            }
            // Fired with -3 whatever state the updater returned, ABORTED included.
            firePropertyChanged(updType, level1, level2, level3, level4, name, -3);
            return errorType;
        } catch (ConfigException ce) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, -2);
            return FirmwareUpdateException.UpdateState.WRITE_ERROR;
        } catch (IOException ioe) {
            firePropertyChanged(updType, level1, level2, level3, level4, name, -2);
            return FirmwareUpdateException.UpdateState.CONFIG_FILE_ERROR;
        } finally {
            // In the archive case this is the zip stream, so closing it also closes the archive
            // file.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.ALL, ioe.getMessage());
                }
            }
            // Lock in jedem Fall freigeben
            lock.unlock();
        }
    }

    /**
     * FirmwareUpdater simuliert das Programmieren der Firmware
     */
    private final class FirmwareUpdater {

        private int level1;
        private byte level2;
        private byte level3;
        /**
         * blockSize comes from the header; lastPercent is the last progress step reported, in
         * units of value / 5.
         */
        private int blockSize, lastPercent;
        private CfgReader reader;
        private int offset;
        private UpdType updType;
        /**
         * Replaced in init by 1000 / reader.size() with 20 decimals rounded up, so progress nears
         * 1000 as the counted characters near reader.size(): with size 200000 the factor is 0.005
         * and 40000 characters give 200.
         */
        private BigDecimal factor = new BigDecimal(1000);
        private byte[] sendableData = null;
        /**
         * Collects decoded Intel-HEX bytes across calls to writeOSD until a block is complete; set
         * to null after each simulated send.
         */
        private ByteArrayOutputStream baos = null;

        public FirmwareUpdater(UpdType updType, TeraController controller, InputStream is) throws ConfigException {
            reader = new CfgReader(is);
            this.updType = updType;
            init();
        }

        public FirmwareUpdater(UpdType updType, TeraController controller, InputStream is, int level1, byte level2, byte level3) throws ConfigException {
            reader = new CfgReader(is);
            this.updType = updType;
            init();
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
        }

        /**
         * Reads the header in a fixed order: three single bytes for level1 to level3, a two-byte
         * block size, then 30 characters that are skipped, leaving the reader at the first
         * firmware line.
         */
        private void init() throws ConfigException {
            factor = factor.divide(new BigDecimal(reader.size()), 20, BigDecimal.ROUND_UP);
            level1 = (byte) reader.readByteValue();
            level2 = (byte) reader.readByteValue();
            level3 = (byte) reader.readByteValue();
            blockSize = reader.read2ByteValue();
            reader.readString(30, 0);
        }

        private void open() throws ConfigException, DeviceConnectionException {
        }

        /**
         * Each line of up to 512 characters is routed by its first character, ':' to the Intel-HEX
         * path and anything else to the S-record path; ABORTED is remembered but the loop still
         * reads to the end.
         */
        public FirmwareUpdateException.UpdateState write() throws ConfigException, DeviceConnectionException {
            FirmwareUpdateException.UpdateState errorType = FirmwareUpdateException.UpdateState.OK;
            open();
            dataLength = 0;
            lastPercent = 0;
            if (updType != UpdType.UNKNOWN) {
                while (reader.available() > 0) {
                    String line = reader.readLine(((reader.available() < 512) ? reader.available() : 512));
                    if (line.startsWith(":")) {
                        if (writeOSD(line) == FirmwareUpdateException.UpdateState.ABORTED) {
                            errorType = FirmwareUpdateException.UpdateState.ABORTED;
                        }
                    } else if (writeIOCPU(line) == FirmwareUpdateException.UpdateState.ABORTED) {
                        errorType = FirmwareUpdateException.UpdateState.ABORTED;
                    }
                }
            }

            close();
            return errorType;
        }

        private void close() throws ConfigException {
        }

        /**
         * Treats the buffer as sent when it reaches blockSize or when a record decodes to nothing,
         * such as an end-of-file or address record; the send is a 5 ms sleep, and an interrupt
         * during it yields ABORTED.
         */
        private FirmwareUpdateException.UpdateState writeOSD(String line) throws ConfigException, DeviceConnectionException {
            FirmwareUpdateException.UpdateState errorType = FirmwareUpdateException.UpdateState.OK;
            final byte[] data = convertIhexToBin(line);
            if (baos == null) {
                baos = new ByteArrayOutputStream();
            }
            if (data.length > 0) {
                try {
                    baos.write(data);
                } catch (IOException ex) {
                    throw new ConfigException(1);
                }
                if (baos.size() >= blockSize) {
                    sendableData = baos.toByteArray();
                    baos = null;
                }
            } else if (data.length == 0 && baos.size() > 0) {
                sendableData = baos.toByteArray();
                baos = null;
            }
            if ((sendableData != null) && (sendableData.length > 0)) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ex) {
                    errorType = FirmwareUpdateException.UpdateState.ABORTED;
                }
                sendableData = null;
            }

            dataLength += line.length();
            // progress
            final int value = (int) (dataLength * factor.doubleValue());
            final int currentPercent = value / 5;
            if (currentPercent > lastPercent) {
                // EXT types fire under the mapped name followed by level1_level2_level3, so each
                // addressed unit has its own property.
                if (updType.toString().startsWith("EXT")) {
                    String propertyName = MessageFormat.format("{0}{1}_{2}_{3}", typePropertyMapper.get(updType), level1, level2, level3);
                    getPropertyChangeSupport().firePropertyChange(propertyName, -99, value);
                } else {
                    getPropertyChangeSupport().firePropertyChange(typePropertyMapper.get(updType), -99, value);
                }
                lastPercent = currentPercent;
            }

            return errorType;
        }

        /**
         * Checks the record, then advances progress as writeOSD does but always under the plain
         * mapped name.
         */
        private FirmwareUpdateException.UpdateState writeIOCPU(String line) throws ConfigException, DeviceConnectionException {
            final FirmwareUpdateException.UpdateState errorType = convertSrecToBin(line);
            dataLength += line.length();
            // progress
            final int value = (int) (dataLength * factor.doubleValue());
            final int currentPercent = value / 5;
            if (currentPercent > lastPercent) {
                getPropertyChangeSupport().firePropertyChange(typePropertyMapper.get(updType), -99, value);
                lastPercent = currentPercent;
            }
            return errorType;
        }

        // convert Intel-HEX code to binary
        private byte[] convertIhexToBin(String line) throws ConfigException, DeviceConnectionException {
            // startcode soll da sein?
            if (line.charAt(0) != ':') {
                throw new ConfigException(1);
            }
            // After ':' come two hex digits of byte count, four of address and two of record type;
            // data starts at character 9.
            final int count = Integer.parseInt(line.substring(1, 3), 16);

            byte checksum;
            int length = Integer.parseInt(line.substring(3, 7), 16);
            final int rectyp = Integer.parseInt(line.substring(7, 9), 16);

            switch (rectyp) {
                case 0: // Data Record
                    // Keeps the upper 16 bits from the last type 4 record and takes the lower 16
                    // bits from this record's address.
                    offset = (offset & 0xffff0000) + length;
                    checksum = 0;
                    // A local buffer, separate from the field baos of the same name.
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream(count);
                    // Sums every byte from the count through the checksum, which a valid Intel-HEX
                    // line brings to 0 modulo 256; only count bytes from character 9 on are
                    // copied, so with count 0x10 characters 9 to 40 are kept and the checksum is
                    // left out.
                    for (int i = 1; i <= line.length() - 1; i += 2) {
                        int value = Integer.parseInt(line.substring(i, i + 2), 16);
                        checksum += (byte) value;
                        if (i >= 9 && baos.size() < count) {
                            baos.write(value);
                        }
                    }
                    if (checksum != 0) {
                        throw new ConfigException(1, "Intel-HEX Checksum Error");
                    }
                    return baos.toByteArray();
                case 1: // End of File Record
                    break;
                case 2: // Extended Segment Address Record
                    break;
                case 3: // Start Segment Address Record
                    break;
                case 4: // Extended Linear Address Record
                    length = Integer.parseInt(line.substring(9, 13), 16);
                    // Type 4 data gives the upper address bits: 0x0800 sets offset to 0x08000000.
                    offset = (int) (((length << 16) & 0xffffffff));
                    break;
                case 5: // Start Linear Address Record
                    break;
                default:
                    throw new ConfigException(1, "Error scanning Intel-HEX file");
            }
            // Types 1 to 5 end here with an empty array, which makes writeOSD send its buffer.
            return new byte[0];
        }

        private FirmwareUpdateException.UpdateState convertSrecToBin(String line) throws ConfigException, DeviceConnectionException {
            // Validates the checksum without extracting data; S0 and types other than S1 to S3
            // return OK unchecked, and a valid record costs a 1 ms sleep in place of a write,
            // yielding ABORTED if interrupted.
            int count;
            byte checksum;
            int overhead, length;
            FirmwareUpdateException.UpdateState errorType = FirmwareUpdateException.UpdateState.OK;

            // startcode soll da sein?
            if (line.charAt(0) != 'S') {
                throw new ConfigException(1);
            }
            try {
                switch (line.charAt(1)) {
                    case '0':
                        return errorType;
                    case '1':
                        count = Integer.parseInt(line.substring(2, 4), 16);
                        length = Integer.parseInt(line.substring(4, 8), 16);
                        overhead = 3;
                        break;
                    case '2':
                        count = Integer.parseInt(line.substring(2, 4), 16);
                        length = Integer.parseInt(line.substring(4, 10), 16);
                        overhead = 4;
                        break;
                    case '3':
                        count = Integer.parseInt(line.substring(2, 4), 16);
                        length = Integer.parseInt(line.substring(4, 12), 16);
                        overhead = 5;
                        break;
                    default:
                        return errorType;
                }
            } catch (NumberFormatException ex) {
                throw new ConfigException(1);
            }
            checksum = 0;
            count++; // inkl. checksumme im Zaehler
            // Sums the count, address, data and checksum bytes; count was raised by one so the
            // last pass reaches the checksum pair.
            for (int m = 1; m <= count; m++) {
                int value = Integer.parseInt(line.substring(m * 2, m * 2 + 2), 16);
                checksum += (byte) value;
            }
            checksum++;
            if (checksum != 0) {
                throw new ConfigException(1, "SREC: Checksum Error");
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                errorType = FirmwareUpdateException.UpdateState.ABORTED;
            }
            return errorType;
        }

    }

}
