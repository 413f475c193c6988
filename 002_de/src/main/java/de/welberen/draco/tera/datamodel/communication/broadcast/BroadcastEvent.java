/*
 * Decodes one grid broadcast datagram into a message type and a GridData record. parse() checks
 * for a BIN_ESC lead byte, then reads a server byte and a request byte. The request byte picks
 * readGridData for SET_GRIDMASTER or readGridInfoData for RET_GRIDINFO, and both fill the shared
 * gmd field from the same CfgReader, which decodes text as windows-1252. Callers read the result
 * through getType() and getGridData(), and a type of -1 means no known request header was found.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class BroadcastEvent extends ServerEvent {
    
    private static final System.Logger LOG = System.getLogger(BroadcastEvent.class.getName());

    /**
     * Value of the two-byte size field for which readGridInfoData reads a second address and MAC
     * after the first MAC; any other size stops after the first MAC.
     */
    private static final int GRIDINFO_SIZE_V2   = 105;

    /**
     * Request byte of the decoded message, or -1 when parse() rejected the header; both grid event
     * handlers compare it against BroadcastRequest byte values.
     */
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
        // These defaults stand when the header is rejected: type -1 and an empty GridData, so
        // getGridData() is not null once parse() has run.
        type = -1;
        gmd = new GridData();
        InputStream is = new ByteArrayInputStream(getRawBytes());
        CfgReader reader = new CfgReader(is, Charset.forName("windows-1252"));
        try {
            if (reader.readByteValue() == TeraControllerConstants.BIN_ESC) {
                // Read the next two bytes.
                int serverByte  = reader.readByteValue();
                int requestByte = reader.readByteValue();

                // The server byte may match either request's server byte, and only the request
                // byte decides which body layout is read; a request byte matching neither leaves
                // type at -1.
                if (serverByte == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getServerRequestByte() || 
                    serverByte == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getServerRequestByte()
                   ) {
                    if (requestByte == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {
                        // type is set before the body is read, so a ConfigException inside
                        // readGridData leaves type set while gmd is only partly filled.
                        type = TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue();
                        readGridData(reader);
                    }
                    else if(requestByte == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue()) {
                        type = TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue();
                        readGridInfoData(reader);
                    }
                }
            }
        }
        catch(ConfigException ex) {
            // Read failures are only logged, and the event keeps whatever parse() had set up to
            // that point.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Reads the SET_GRIDMASTER body in order: the size field, which is discarded, a 4-byte source
     * address, one unused integer, the index, strings read with lengths 16 and 16 for grid and
     * device name, then a firmware string of length 32.
     */
    private void readGridData(CfgReader reader) throws ConfigException {
        // Skip size.
        reader.read2ByteValue();
        
        // Read source IP
        byte[] src = reader.readByteArray(4);
        reader.readInteger();
        
        int index           = reader.readInteger();
        String gridname     = reader.readString(16);
        String device       = reader.readString(16);
        String firmwareString = reader.readString(32, 0);
        
        gmd.setGridname(gridname);
        gmd.setIndex(index);
        gmd.setDevicename(device);
        gmd.setAddress(src);
        gmd.setFirmwareString(firmwareString);
    }
    
    /**
     * Reads the RET_GRIDINFO body in the same order as readGridData up to the firmware string,
     * then a 6-byte MAC; here the size is kept because it decides the tail. Example: a size equal
     * to GRIDINFO_SIZE_V2 reads 4 more bytes into address2 and 6 into macAddress2, while any other
     * size leaves both unset.
     */
    private void readGridInfoData(CfgReader reader) throws ConfigException {
        int size        = reader.read2ByteValue();
        
        // Read source IP
        byte[] src = reader.readByteArray(4);
        reader.readInteger();
        
        // Read index
        int index           = reader.readInteger();
        String gridname     = reader.readString(16);
        String device       = reader.readString(16);
        String firmwareString = reader.readString(32, 0);
        byte[] mac          = reader.readByteArray(6);
        
        gmd.setGridname(gridname);
        gmd.setIndex(index);
        gmd.setDevicename(device);
        gmd.setAddress(src);
        gmd.setFirmwareString(firmwareString);
        gmd.setMacAddress(mac);
        
        if (size == GRIDINFO_SIZE_V2) {
            byte[] src2 = reader.readByteArray(4);
            byte[] mac2 = reader.readByteArray(6);
            gmd.setAddress2(src2);
            gmd.setMacAddress2(mac2);
        }
    }
    
    public GridData getGridData() {
        return gmd;
    }

    public int getType() {
        return type;
    }
}
