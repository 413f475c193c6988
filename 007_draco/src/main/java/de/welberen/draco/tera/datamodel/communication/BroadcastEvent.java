/*
 * Turns one received UDP datagram into a broadcast type code and a GridData record. parse() reads
 * the raw bytes through a CfgReader. An escape byte 27, a server byte and a request byte choose
 * between the SET_GRIDMASTER body and the RET_GRIDINFO body, and these two bodies differ only by a
 * trailing 6-byte MAC address. Consumers read the outcome through getType() and getGridData().
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BroadcastEvent extends ServerEvent {

  private static final Logger LOG = Logger.getLogger(BroadcastEvent.class.getName());

  private int type;
  private GridData gmd;

  public BroadcastEvent(final byte[] message, final int length, final InetAddress inetAddress) {

    super(message, length, inetAddress, "UTF-8");
  }

  @Override
  protected void initialize(final byte[] message, final int length, final InetAddress inetAddress, final String charset) {

    super.initialize(message, length, inetAddress, charset);
  }

  @Override
  protected void parse() {

    // -1 stays the type for any frame that does not start with 27 or that carries an unmatched
    // server or request byte, and gmd is then an empty GridData.
    type = -1;
    gmd = new GridData();

    final InputStream is = new ByteArrayInputStream(getRawBytes());
    final CfgReader reader = new CfgReader(is);

    try {

      // 27 = escape byte
      if (reader.readByteValue() == 27) {

        final int serverByte = reader.readByteValue();
        final int requestByte = reader.readByteValue();

        // Both requests are accepted under either server byte, and the request byte alone then
        // decides which body layout is read.
        if (serverByte == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getServerRequestByte()
                || serverByte == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getServerRequestByte()) {

          if (requestByte == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {

            // The type is set before the body is read, so a body that fails to read still reports
            // this type.
            type = TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue();
            readGridData(reader);
          }
          else if (requestByte == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue()) {

            type = TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue();
            readGridInfoData(reader);
          }
        }
      }
    }
    catch (ConfigException ex) {
      // Read errors are only logged. Because the setters run after all reads, the GridData stays
      // empty in that case.
      LOG.log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Body order must match the sender: 2 skipped bytes, 4-byte source address, 4 skipped bytes,
   * 4-byte index, 16-byte grid name, 16-byte device name, 32-byte version (the firmware string).
   */
  private void readGridData(final CfgReader reader) throws ConfigException {

    reader.read2ByteValue();

    final byte[] src = reader.readByteArray(4);

    reader.readInteger();

    final int index = reader.readInteger();
    final String gridname = reader.readString(16);
    final String device = reader.readString(16);
    final String version = reader.readString(32, 0);

    gmd.setGridname(gridname);
    gmd.setIndex(index);
    gmd.setDevicename(device);
    gmd.setAddress(src);
    gmd.setFirmwareString(version);
  }

  /**
   * This uses the same layout as readGridData followed by a 6-byte MAC. After the 3 header bytes
   * the MAC starts at byte 81 (3+2+4+4+4+16+16+32), so the whole frame is 87 bytes.
   */
  private void readGridInfoData(final CfgReader reader) throws ConfigException {

    reader.read2ByteValue();

    final byte[] src = reader.readByteArray(4);

    reader.readInteger();

    final int index = reader.readInteger();
    final String gridname = reader.readString(16);
    final String device = reader.readString(16);
    final String version = reader.readString(32, 0);
    final byte[] mac = reader.readByteArray(6);

    gmd.setGridname(gridname);
    gmd.setIndex(index);
    gmd.setDevicename(device);
    gmd.setAddress(src);
    gmd.setFirmwareString(version);
    gmd.setMacAddress(mac);
  }

  public GridData getGridData() {
    return gmd;
  }

  public int getType() {
    return type;
  }
}
