package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Parses Intel-HEX records into data segments and footer segments, then writes them as PFW blocks.
 * Parse state lives in fields, so an instance handles one conversion at a time.
 */
public class Upd2PwfConverter {
     private final static System.Logger LOG = System.getLogger(Upd2PwfConverter.class.getName());
     private int offset = 0;
     private int byteCount = 0;
     private final List<byte[]> dataBytesList;
     private final List<byte[]> footerBytesList;
     private int recordType = -1;
     private int lastExtendedAddressOffset = 0; // to detect a 64k page crossing

     public Upd2PwfConverter() {
          dataBytesList = new ArrayList<>();
          footerBytesList = new ArrayList<>();
     }

     /**
      * Returns an empty array after logging if reading or parsing fails.
      */
     public byte[] convertUpd2Pfw(InputStream is, UpdType updType, byte type) {
          try {
               convertUpd2Bin(is);
               return convertBinToPfw(updType, type);
          } catch (IOException | ConfigException ex) {
               LOG.log(System.Logger.Level.ERROR, "", ex);
          }
          return new byte[0];
     }

     private byte[] convertBinToPfw(final UpdType updType, final byte type) throws FileNotFoundException, IOException {
          // 448 bytes make 28 data blocks of 16 bytes each.
          final int dataBufferSize = 448; // max data size in one PFW block
          final int footerBufferSize = 64;
          final int dataBlockSize = 16;
          final byte[] firmwareHeader = new byte[]{(byte) 0xC1, (byte) 0xD2, (byte) 0xD3, 0, 0, (byte) 0xA5, 0x0, 0x0};
          ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
          firmwareHeader[5] = type;
          int footerIndex = 0;

          for (int j = 0; j < dataBytesList.size(); j++) {
               int writeAddress = updType.getPfwStartAddress();
               InputStream is = new ByteArrayInputStream(dataBytesList.get(j));
               // buffer for one PFW block
               final byte[] dataBuffer = new byte[dataBufferSize];
               do {
                    // write the header for each block
                    firmwareHeader[6] = (byte) ((writeAddress >> 16) & 0xff);
                    baos.write(firmwareHeader);

                    int len = is.read(dataBuffer, 0, dataBufferSize);
                    int lastIndex = 0;
                    if (updType.getName().endsWith("MSD")) {
                         // no filling for MSD
                         lastIndex = len;
                    } else {
                         // fill with 0xFF for the rest of the trailing space
                         for (int i = len; i < dataBufferSize; i++) {
                              dataBuffer[i] = (byte) 0xFF;
                         }
                         lastIndex = dataBufferSize;
                    }
                    // Only whole 16-byte blocks are written. Each one is a 2-byte address followed
                    // by 16 bytes of data.
                    for (int i = 0; i < lastIndex / 16; i++) {
                         // write the PFW data block
                         writeAddress(baos, writeAddress);
                         baos.write(Arrays.copyOfRange(dataBuffer, i * dataBlockSize, i * dataBlockSize + dataBlockSize));
                         writeAddress += 16;
                    }
               } while (is.available() > 0);
               // Footer j is paired with data segment j. A segment without a footer of its own is
               // written without one.
               if (footerBytesList.size() > j) {
                    // write the footer blocks
                    writeAddress = updType.getPfwTimestampAddress()[footerIndex++];
                    firmwareHeader[6] = (byte) ((writeAddress >> 16) & 0xff);
                    baos.write(firmwareHeader);

                    is = new ByteArrayInputStream(footerBytesList.get(j));
                    int len = is.read(dataBuffer, 0, footerBytesList.get(j).length);
                    // terminate the footer with 0x00 and fill the rest of the trailing space
                    int lastIndex = footerBufferSize;
                    byte fillByte = (byte) 0;
                    if (updType.getPfwTimestampAddress().length > 1) {
                         lastIndex = dataBufferSize;
                         fillByte = (byte) 0xFF;
                    }
                    for (int i = len; i < lastIndex; i++) {
                         if (i == len) {
                              // terminate the footer
                              dataBuffer[i] = (byte) 0x00;
                         } else {
                              dataBuffer[i] = fillByte;
                         }
                    }
                    
                    for (int i = 0; i < lastIndex / 16; i++) {
                         // write the footer data
                         writeAddress(baos, writeAddress);
                         byte[] arr = Arrays.copyOfRange(dataBuffer, i * dataBlockSize, i * dataBlockSize + dataBlockSize);
                         // This overwrites the last footer byte at index 15 if the footer is that
                         // long.
                         if (i == 0) {
                            // mark the first footer block
                            arr[arr.length - 1] = 66; // 0x42 = 'B'
                         }
                         baos.write(arr);
                         writeAddress += 16;
                    }
               }
          } 

          return baos.toByteArray();
     }

     /**
      * Writes the low 16 bits little-endian. For address 0x012340 it writes 0x40 then 0x23, and
      * header byte 6 carries the 0x01.
      */
     private void writeAddress(ByteArrayOutputStream baos, int wadr) {
          baos.write((byte) (wadr & 0xff));
          baos.write((byte) ((wadr >> 8) & 0xff));
     }

     private boolean convertUpd2Bin(InputStream is) throws IOException, ConfigException {
          offset = 0;
          recordType = -1;
          lastExtendedAddressOffset = 0;
          dataBytesList.clear();
          footerBytesList.clear();
          ByteArrayOutputStream baos = new ByteArrayOutputStream();

          CfgReader reader = new CfgReader(is, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
          // skip the header
          if (reader.available() > 35) {
               reader.readByteValue();
               reader.readByteValue();
               reader.readByteValue();
               reader.read2ByteValue();
               reader.readString(30, 0);
          }
          List<String> updLines = new ArrayList<>();
          while (reader.available() > 0) {
               updLines.add(reader.readLine(reader.available() < 1024 ? reader.available() : 1024));
          }

          int expectedNextOffset = 0;
          for (int i = 0; i < updLines.size(); i++) {
               final String line = updLines.get(i);
               byte[] data = convertIhexToBin(line);
               // The look-ahead parses the next line early and overwrites offset and recordType.
               // If it starts at offset 0, the bytes gathered so far become a footer. That line is
               // parsed again on the next pass.
               if (recordType == 1) {
                    // end of file reached
                    if (i + 1 < updLines.size()) {
                         // look ahead reads zero offset if there are more lines -> footer
                         convertIhexToBin(updLines.get(i + 1));
                         if (offset == 0) {
                              footerBytesList.add(baos.toByteArray());
                              lastExtendedAddressOffset = 0;
                              baos = new ByteArrayOutputStream();
                         } else {
                              if (recordType == 0) {
                                   dataBytesList.add(baos.toByteArray());
                                   baos = new ByteArrayOutputStream();
                              }
                         }
                    } else {
                         // last line reached
                         if (dataBytesList.isEmpty()) {
                              dataBytesList.add(baos.toByteArray());
                         } else {
                              footerBytesList.add(baos.toByteArray());
                         }
                    }
               } else if(recordType == 4) {
                    if (lastExtendedAddressOffset != 0) {
                         // A segment is split only when the base moves more than 64k past the
                         // previous one. From 0x10000, a move to 0x20000 stays in the same
                         // segment, while 0x30000 starts a new one.
                         if (lastExtendedAddressOffset + 0x10000 < offset) {
                              // 64k+ boundary crossed
                              dataBytesList.add(baos.toByteArray());
                              baos = new ByteArrayOutputStream();
                         }
                    } 
                    lastExtendedAddressOffset = offset;
               } else {
                    if (recordType == 0) {
                         // A data record that starts past the end of the previous record starts a
                         // new segment.
                         if (offset > expectedNextOffset) {
                              if (baos.size() > 0) {
                                   // we have a gap between records -> start a new dataByte list entry
                                   dataBytesList.add(baos.toByteArray());
                                   baos = new ByteArrayOutputStream();
                              }
                         }
                    }
               }

               try {
                    // The bytes are written after any split, so the record that caused the split
                    // begins the new segment.
                    baos.write(data);
               } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
               }
               expectedNextOffset = offset + byteCount;
          }
          return dataBytesList.size() > 0;
     }

     private byte[] convertIhexToBin(String line) throws ConfigException {
          // Every line must start with ':'.
          if (line.charAt(0) != ':') {
               throw new ConfigException(1);
          }
          byteCount = Integer.parseInt(line.substring(1, 3), 16);
          if (byteCount == 0) {
               // a byte count of 0 is treated as 256
               byteCount = 256;
          }
          int localOffset = Integer.parseInt(line.substring(3, 7), 16);
          recordType = Integer.parseInt(line.substring(7, 9), 16);
          switch (recordType) {
               case 0:
                    // `0` - Data: This record contains the actual data bytes of the file
                    offset = (offset & 0xFFFF0000) + localOffset;
                    byte checksum = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(byteCount);
                    // The checksum covers every byte, including count, address, type and the
                    // checksum itself, and must total 0 mod 256. For example, 01+00+00+00+41+BE =
                    // 0x100. Data bytes are taken from character 9 on, up to byteCount, which
                    // leaves out the checksum byte.
                    for (int i = 1; i <= line.length() - 1; i += 2) {
                         int c = Integer.parseInt(line.substring(i, i + 2), 16);
                         checksum += (byte) c;
                         if (i >= 9 && baos.size() < byteCount) {
                              baos.write(c);
                         }
                    }
                    if (checksum != 0) {
                         throw new ConfigException(1, "Intel-HEX Checksum Error");
                    }
                    return baos.toByteArray();
               case 1:
                    // `1` - End Of File: This record indicates the end of the hex data.
                    return new byte[0];
               case 2:
                    // `2` - Extended Segment Address: This type of record is generated when the address offset is larger
                    // than can be represented by a single 16-bit number. The address specified by this record is
                    // calculated by multiplying the 4-digit hex number specified in the record field by 16 (sixteen),
                    // the product of which is to be considered as the base address for all following `00` type records
                    // until the next `02` Address record is seen.
                    // Not used here.
                    return new byte[0];
               case 3:
                    // `3` - Start Segment Address: This record specifies the starting address for execution of the binary code.
                    // Not used here.
                    return new byte[0];
               case 4:
                    // `4` - Extended Linear Address Record: This record provides bits 16 through 31 of the linear base address.
                    localOffset = Integer.parseInt(line.substring(9, 13), 16);
                    // For example, 0002 gives a base of 0x20000.
                    offset = localOffset << 16;
                    return new byte[0];
               case 5:
                    // `5` - Start Linear Address Record: not used here.
                    return new byte[0];
          }
          // Any record type above 5 is rejected.
          throw new ConfigException(1, "Error scanning Intel-HEX file");
     }
}
