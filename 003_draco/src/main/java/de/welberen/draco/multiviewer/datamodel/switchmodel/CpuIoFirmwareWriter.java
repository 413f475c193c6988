/*
 * Turns S-record text lines into binary data and sends it to a device through
 * BasicController.setUpdateWrite, addressed by three level bytes fixed at construction. writeLine
 * sends each data record on its own at its address. writeBlock instead collects records into one
 * buffer and sends it when the address jumps, when the buffer has reached blockSize, or when the
 * last line arrives. convertSrecToBin sets currentOffset from S2 and S3 addresses, and both write
 * methods depend on that side effect; reset clears the offsets and the buffer between updates.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.multiviewer.datamodel.communication.nio.BasicController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CpuIoFirmwareWriter implements FirmwareWriter {
   private static final Logger LOG = Logger.getLogger(CpuIoFirmwareWriter.class.getName());
   private final int level1;
   private final int level2;
   private final int level3;
   private final int blockSize;
   private final BasicController controller;
   /**
    * Start address of the bytes currently held in baos.
    */
   private int targetOffset = 0;
   private ByteArrayOutputStream baos = null;
   /**
    * Address of the most recent S2 or S3 record, set inside convertSrecToBin.
    */
   private int currentOffset = 0;

   public CpuIoFirmwareWriter(final int level1, final int level2, final int level3, final int blockSize, final BasicController controller) {
      this.level1 = level1;
      this.level2 = level2;
      this.level3 = level3;
      this.blockSize = blockSize;
      this.controller = controller;
   }

   @Override
   public void reset() {
      targetOffset = 0;
      currentOffset = 0;
      baos = null;
   }

   @Override
   public void writeLine(final String line, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
      // S0 and other non-data records convert to no bytes and send nothing; only S2 and S3 records
      // move currentOffset.
      byte[] data = convertSrecToBin(line);
      if (data.length > 0) {
         controller.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, currentOffset, data, checksumEnabled);
      }
   }

   @Override
   public FirmwareUpdateException.UpdateState writeBlock(final String line, final boolean checksumEnabled, final boolean lastLine) throws DeviceConnectionException, ConfigException, BusyException, FirmwareUpdateException {
      byte[] data = convertSrecToBin(line);
      if (data.length > 0) {
         // The buffer is created lazily, including after reset.
         if (baos == null) {
            baos = new ByteArrayOutputStream();
         }
         // An empty buffer starts at the address of this line.
         if (baos.size() == 0) {
            targetOffset = currentOffset;
         }
         // Flush before appending when this line does not directly follow the end of the buffer
         // or the buffer has reached blockSize. A block may therefore exceed blockSize by less
         // than one line: 250 buffered plus 32 gives 282 bytes sent.
         if ((targetOffset + baos.size()) != currentOffset || baos.size() >= blockSize) {
            controller.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, targetOffset, baos.toByteArray(),
                    checksumEnabled);
            baos = new ByteArrayOutputStream();
            // The current line starts the new buffer at its own address.
            targetOffset = currentOffset;
         }
         try {
            baos.write(data);
         } catch (IOException ex) {
            LOG.log(Level.WARNING, MessageFormat.format("Update Write Failed: {0}_{1}_{2}", new Object[]{level1, level2, level3}));
            // Any buffer write failure aborts the update with WRITE_ERROR.
            throw new FirmwareUpdateException(FirmwareUpdateException.UpdateState.WRITE_ERROR);
         }
      }
      // The last line sends whatever is buffered, also when it is a terminator record without data.
      if (lastLine && baos != null && baos.size() > 0) {
         controller.setUpdateWrite((byte) level1, (byte) level2, (byte) level3, targetOffset, baos.toByteArray(), checksumEnabled);
      }
      // Failures surface only as exceptions, so every path that returns reports OK.
      return FirmwareUpdateException.UpdateState.OK;
   }

   /**
    * Validates one record and returns its data bytes. S0 and unknown types give an empty array
    * without any checksum check, and S1 gives data without moving currentOffset.
    */
   private byte[] convertSrecToBin(String line) throws ConfigException, DeviceConnectionException, BusyException {
      // An empty line throws StringIndexOutOfBoundsException here instead.
      if (line.charAt(0) != 'S') {
         throw new ConfigException(1);
      }
      int size = 0;
      int localOffset = 0;
      int header = 0;
      try {
         switch (line.charAt(1)) {
            case '0':
               return new byte[0];
            case '1':
               // The count is the number of byte pairs after it (address, data and checksum). The
               // address takes 2, 3 or 4 bytes, so header is the count byte plus the address
               // bytes.
               size = Integer.parseInt(line.substring(2, 4), 16);
               localOffset = Integer.parseInt(line.substring(4, 8), 16);
               header = 3;
               break;
            case '2':
               size = Integer.parseInt(line.substring(2, 4), 16);
               localOffset = Integer.parseInt(line.substring(4, 10), 16);
               header = 4;
               currentOffset = localOffset;
               break;
            case '3':
               size = Integer.parseInt(line.substring(2, 4), 16);
               localOffset = Integer.parseInt(line.substring(4, 12), 16);
               header = 5;
               currentOffset = localOffset;
               break;
            default:
               return new byte[0];
         }
      } catch (NumberFormatException ex) {
         throw new ConfigException(1);
      }
      final ByteArrayOutputStream baos = new ByteArrayOutputStream(size - header);
      byte checksum = 0;
      // Pair i sits at characters 2i and 2i+1. Pair 1 is the count and pair size+1 is the
      // checksum, so only pairs header+1 through size are data, size minus header bytes in all.
      // Example: an S2 line with count 0x14 yields pairs 5 to 20, which is 16 data bytes. A line
      // shorter than its count throws StringIndexOutOfBoundsException, and bad hex here throws
      // NumberFormatException.
      for (int i = 1, c = size + 1; i <= c; i++) {
         int z = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
         checksum = (byte) (checksum + (byte) z);
         if ((i > header) && (i < (size + 1))) {
            baos.write(z);
         }

      }
      // The byte sum of count, address, data and checksum must be 0xFF, so adding one must wrap it
      // to zero.
      checksum++;
      if (checksum != 0) {
         throw new ConfigException(1, "SREC: Checksum Error");
      }
      // Addresses below 0x50000 are rejected for every data record type, checked only after the
      // checksum has passed.
      if (localOffset < 0x50000) {
         throw new ConfigException(1, "Offset is less than 0x50000");
      }
      return baos.toByteArray();
   }

}
