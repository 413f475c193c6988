package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Converts an Intel-HEX UPD update into PWF frames. Parsing state is kept in fields, so an
 * instance handles one conversion at a time.
 */
public class Upd2PwfConverter {

    private static final Logger LOG = Logger.getLogger(Upd2PwfConverter.class.getName());

    private int offset = 0;
    
    private byte[] dataBytes;
    private byte[] footerBytes;
    
    private int recordType = -1;

    /**
     * Konvertiert ein TERA USB Firmwareupdate (UPD) in das neue PWF Format. Wenn dabei ein Fehler auftritt, wird ein leeres Array zurück gegeben. 
     * @param is InputStream
     * @param updType UpdType
     * @return das konvertierte Firmwareupdate (PWF)
     */
    public byte[] convertUpd2Pfw(InputStream is, FirmwareData.UpdType updType) {
        // Missing data and parse errors both return an empty array, so callers test the length.
        try {
            if (!convertUpd2Bin(is)) {
                return new byte[0];
            }
            return convertBinToPfw(updType);
        } catch (IOException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return new byte[0];
    }

    private byte[] convertBinToPfw(FirmwareData.UpdType updType) throws FileNotFoundException, IOException {
        // Each data frame is an 8-byte header plus 448/16 = 28 records. Each record is a 2-byte
        // address and 16 data bytes, giving 8 + 28*18 = 512 bytes per frame.
        final int DATA_BUFFER_SIZE = 448;
        final int FOOTER_BUFFER_SIZE = 64;
        final int DATA_BLOCK_SIZE = 16;
        
        int writeAddress = updType.getStartAddress();

        byte[] firmwareHeader = new byte[]{(byte) 0xC1, (byte) 0xD2, (byte) 0xD3, 0x00, 0x00, (byte) 0xA5, 0x00, 0x00};
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        
        InputStream is = new ByteArrayInputStream(dataBytes);
        byte[] dataBuffer = new byte[DATA_BUFFER_SIZE];
        // Byte 5 carries the update type. Byte 6 carries address bits 16-23 of each frame, and the
        // low 16 bits go in every record.
        firmwareHeader[5] = updType.getType();

        // dataBytes is non-empty here, so the first read returns data. available() > 0 ensures
        // later reads do too. For example, 1000 bytes make 3 frames: 448 + 448 + 104, with the
        // last padded by 344 bytes of 0xFF.
        do {
            firmwareHeader[6] = (byte) (writeAddress >> 16 & 0xFF);
            baos.write(firmwareHeader);

            // read a data block into the buffer
            int len = is.read(dataBuffer, 0, DATA_BUFFER_SIZE);

            // pad the input file with 0xff bytes
            for (int i = len; i < DATA_BUFFER_SIZE; i++) {
                dataBuffer[i] = (byte) 0xFF;
            }

            for (int i = 0; i < (DATA_BUFFER_SIZE / DATA_BLOCK_SIZE); i++) {
                // output the address
                    writeAddress(baos, writeAddress);
                    baos.write(Arrays.copyOfRange(dataBuffer, i * DATA_BLOCK_SIZE, i * DATA_BLOCK_SIZE + DATA_BLOCK_SIZE));
                writeAddress += DATA_BLOCK_SIZE;
            }
        } while (is.available() > 0);

        // A timestamp address of 0, or nothing after the EOF record, means no footer frame is
        // written.
        if (updType.getTimestampAddress() != 0x000000 && footerBytes.length > 0) {
            writeAddress = updType.getTimestampAddress();
            firmwareHeader[6] = (byte) (writeAddress >> 16 & 0xFF);
            baos.write(firmwareHeader);
            
            is = new ByteArrayInputStream(footerBytes);
            // Only the first 64 footer bytes reach the output (4 records, 8 + 4*18 = 80 bytes). A
            // shorter footer is padded with 0x00.
            int len = is.read(dataBuffer, 0, Math.min(footerBytes.length, FOOTER_BUFFER_SIZE));
            
            // pad the footer with 0x00 bytes
            for (int i = len; i < FOOTER_BUFFER_SIZE; i++) {
                dataBuffer[i] = (byte) 0x00;
            }

            for (int i = 0; i < (FOOTER_BUFFER_SIZE / DATA_BLOCK_SIZE); i++) {
                // output the address
                    writeAddress(baos, writeAddress);
                    byte[] arr = Arrays.copyOfRange(dataBuffer, i * DATA_BLOCK_SIZE, i * DATA_BLOCK_SIZE + DATA_BLOCK_SIZE);
                    if (i == 0) {
                        // The first footer record always ends with 0x42, replacing footer byte 15.
                        arr[arr.length - 1] = (byte) 0x42; 
                    }
                    baos.write(arr);
                writeAddress += DATA_BLOCK_SIZE;
            }
        }
        return baos.toByteArray();
    }

    /**
     * Low 16 bits, little-endian. For example, 0x012340 is written as 0x40, 0x23.
     */
    private void writeAddress(ByteArrayOutputStream baos, int wadr) {
        baos.write((byte) (wadr & 0xFF));
        baos.write((byte) (wadr >> 8 & 0xFF));
    }

    /**
     * State is reset so the instance can be reused. Records before the first EOF record become
     * dataBytes, and everything after becomes footerBytes.
     */
    private boolean convertUpd2Bin(InputStream is) throws IOException, ConfigException {
        offset = 0;
        recordType = -1;
        dataBytes = null;
        footerBytes = null;
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        CfgReader reader = new CfgReader(is);
        // The leading header fields are read and discarded only when more than 35 bytes remain.
        // Shorter input is parsed as hex from the start.
        if (reader.available() > 35) {
            reader.readByteValue();
            reader.readByteValue();
            reader.readByteValue();
            reader.read2ByteValue();
            reader.readString(30, '\0');
        }
        
        while (reader.available() > 0) {
            final String line = reader.readLine(reader.available() < 1024 ? reader.available() : 1024);
            byte[] data = convertIhexToBin(line);
            // Ende der Daten
            if (recordType == 0x01 && dataBytes == null) {
                dataBytes = baos.toByteArray();
                baos = new ByteArrayOutputStream(); 
            }
            try {
                baos.write(data);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        footerBytes = baos.toByteArray();
        // Returns false when there was no EOF record or no data came before it.
        return dataBytes != null && dataBytes.length > 0;
    }

    /**
     * Parses one record and updates recordType as a side effect, which the caller reads right
     * after.
     */
    private byte[] convertIhexToBin(String line) throws ConfigException {        
        // every line starts with a colon
        if (line.charAt(0) != ':') {
            throw new ConfigException(1);
        }

        int size = Integer.parseInt(line.substring(1, 3), 16);

        // if the number of bytes is equal to 0 it should be interpreted as 256 bytes
        if (size == 0) {
            size = 256;
        }

        int localOffset = Integer.parseInt(line.substring(3, 7), 16);

        // the record type decides the functionality of the line
        recordType = Integer.parseInt(line.substring(7, 9), 16);
        
        switch (recordType) {
            // record start address and data.
            case (0x00):
                offset = (offset & 0xFFFF0000) + localOffset;

                byte checksum = 0;
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream(size);

                // Sums every byte pair after the colon, including the checksum. For example,
                // ":0300300002337A1E" gives 0x03+0x00+0x30+0x00+0x02+0x33+0x7A+0x1E = 0x100, whose
                // low byte is 0.
                for (int i = 1; i <= line.length() - 1; i+=2) {
                    // standard ASCII to HEX conversion.
                    int c = Integer.parseInt(line.substring(i, i + 2), 16);

                    // the checksum is created by adding _all_ read bytes.
                    checksum += c;
                    
                    // Position 9 skips the count, address and type fields. The size cap keeps the
                    // trailing checksum byte out of the data.
                    if (i >= 9 && baos.size() < size) {
                        baos.write(c);
                    }
                }

                // if the lower byte of the calculated checksum is not 0, then the intel-hex file has an
                // error, as the checksum includes itself as a byte and thus must sum to 0 for
                // the correct file!!
                if (checksum != 0) {
                    throw new ConfigException(1, "Intel-HEX Checksum Error");
                }
                return baos.toByteArray();
            // End of records. Last record in the Intel-Hex file
            case (0x01):
                return new byte[0];
            // ignored.
            case (0x02):
                return new byte[0];
            // ignored.
            case (0x03):
                return new byte[0];
            // set new 16 msb bits of the offset.
            case (0x04): {
                localOffset = Integer.parseInt(line.substring(9, 13), 16);

                offset = (localOffset << 16);
                return new byte[0];
            }
            // ignored.
            case (0x05):
                return new byte[0];
            // Any record type above 0x05 aborts the whole conversion.
            default:
                throw new ConfigException(1, "Error scanning Intel-HEX file");
        }
    }
}
