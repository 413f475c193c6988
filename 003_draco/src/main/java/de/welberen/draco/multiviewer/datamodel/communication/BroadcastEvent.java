/*
 * Parses one UDP broadcast datagram into a GridData record and a type code. The bytes are handed
 * to the base ServerEvent with UTF-8, but parse reads the raw bytes again through a CfgReader
 * using windows-1252. GridData is filled only for frames that start with ESC, carry the broadcast
 * server request byte and have one of two known type bytes. Any other frame leaves type at -1 and
 * GridData empty.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.multiviewer.datamodel.datacontainer.GridData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BroadcastEvent extends ServerEvent {
    
    private final static Logger LOG = Logger.getLogger(BroadcastEvent.class.getName());
    
    private int type;
    private GridData gmd;

    public BroadcastEvent(byte[] message, int length, InetAddress inetAddress) {
        super(message, length, inetAddress, "UTF-8");
    }

    @Override
    protected void initialize(byte[] message, int length, InetAddress inetAddress, String charset) {
        super.initialize(message, length, inetAddress, charset);
    }

    @Override
    protected void parse() {
        // Reset before reading, so a rejected or failing frame reports -1 and an empty GridData
        // rather than values from an earlier parse.
        type = -1;
        gmd = new GridData();
        InputStream is = new ByteArrayInputStream(getRawBytes());
        CfgReader reader = new CfgReader(is, Charset.forName("windows-1252"));
        try {
            int header = reader.readByteValue();
            if (header == ControllerConstants.BIN_ESC) {
                int requestType = reader.readByteValue();
                int typeByte = reader.readByteValue();
                // Both constants return the same BroadcastRequest server request byte (0x2A), so
                // the type byte alone chooses the layout. GET_GRIDINFO (0x55) is not handled here
                // and leaves type at -1.
                if (requestType == ControllerConstants.BroadcastRequest.SET_GRIDMASTER.getServerRequestByte() || requestType == ControllerConstants.BroadcastRequest.RET_GRIDINFO.getServerRequestByte()) {
                    if (typeByte == ControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {
                        type = ControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue();
                        readGridData(reader);
                    } else if (typeByte == ControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue()) {
                        type = ControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue();
                        readGridInfoData(reader);
                    }
                }

            }
        } catch (ConfigException ex) {
            // A ConfigException is only logged. Type may already be set while GridData stays
            // empty, because the setters run only after every field has been read.
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Field order: a skipped 2-byte value, a 4-byte source address, a skipped integer, the index,
     * a 16-byte grid name, a 16-byte device name and a 32-byte version.
     */
    private void readGridData(CfgReader reader) throws ConfigException {
        reader.read2ByteValue();
        byte[] src = reader.readByteArray(4);
        reader.readInteger(); // unbekannt wozu dieser Übertrag ist
        int index = reader.readInteger(); // Gridmastermark
        String gridname = reader.readString(16);
        String device = reader.readString(16);
        String version = reader.readString(32, 0); // TODO: hex 0x00 am Ende des Feldes encoden
        gmd.setGridname(gridname);
        gmd.setIndex(index);
        gmd.setDevicename(device);
        gmd.setAddress(src);
        gmd.setVersion(version);
    }
    
    /**
     * Uses the same layout as readGridData plus a trailing 6-byte MAC address, so the two methods
     * must change together.
     */
    private void readGridInfoData(CfgReader reader) throws ConfigException {
        reader.read2ByteValue();
        byte[] src = reader.readByteArray(4);
        reader.readInteger(); // unbekannt wozu dieser Übertrag ist
        int index = reader.readInteger(); // Gridmastermark
        String gridname = reader.readString(16);
        String device = reader.readString(16);
        String version = reader.readString(32, 0); // TODO: hex 0x00 am Ende des Feldes encoden
        byte[] mac = reader.readByteArray(6);
        gmd.setGridname(gridname);
        gmd.setIndex(index);
        gmd.setDevicename(device);
        gmd.setAddress(src);
        gmd.setVersion(version);
        gmd.setMacAddress(mac);
    }
    
    /**
     * Check getType first to know whether these fields were filled.
     */
    public GridData getGridData() {
        return gmd;
    }
    
    public int getType() {
        return type;
    }
}
