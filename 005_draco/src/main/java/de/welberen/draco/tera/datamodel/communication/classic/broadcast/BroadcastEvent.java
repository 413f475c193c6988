/*
 * Decodes one received broadcast datagram into a type code and a SystemInfoData record. The raw
 * bytes are read through a CfgReader with the windows-1252 charset, and the first byte selects one
 * of two framings. In the classic framing, a server byte and a request byte choose between a
 * grid-master announcement and a grid-info reply. In the next-gen framing, a 23-byte header must
 * mark a system-info response. GridInfoEventHandler and GridMasterEventHandler later read
 * getType() and getSystemInfoData() to decide whether the event concerns them.
 */
package de.welberen.draco.tera.datamodel.communication.classic.broadcast;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.datamodel.communication.nextgen.Ihse2HeaderData;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nextgen.SystemController;
import de.welberen.draco.tera.datamodel.datacontainer.SystemInfoData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class BroadcastEvent extends ServerEvent {

    private static final System.Logger LOG = System.getLogger(BroadcastEvent.class.getName());

    /**
     * Announced body size that marks the extended grid-info layout, which carries a second address
     * and MAC after the first MAC.
     */
    private static final int GRIDINFO_SIZE_V2 = 105;
    private int type;
    private SystemInfoData systemInfoData;

    public BroadcastEvent(byte[] message, int length, InetAddress inetAddress) {
        super(message, length, inetAddress, "UTF-8");
    }

    @Override
    protected void initialize(byte[] message, int length, InetAddress inetAddress, String charset) {
        super.initialize(message, length, inetAddress, charset);
    }

    @Override
    protected void parse() {
        // A value of -1 means no recognised message, which is what handlers see for unknown start
        // bytes, unmatched request bytes or non-response headers.
        type = -1;
        systemInfoData = new SystemInfoData();
        InputStream is = new ByteArrayInputStream(getRawBytes());
        CfgReader reader = new CfgReader(is, Charset.forName("windows-1252"));

        try {
            int start = reader.readByteValue();
            // A classic frame has a three-byte header: this start value, a server byte and a
            // request byte.
            if (start == 27) {
                int serverByte = reader.readByteValue();
                int requestByte = reader.readByteValue();
                // Either request's server byte is accepted here, so the request byte alone decides
                // which body layout is read.
                if (serverByte == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getServerRequestByte() || serverByte == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getServerRequestByte()) {
                    if (requestByte == TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue()) {
                        type = TeraControllerConstants.BroadcastRequest.SET_GRIDMASTER.getByteValue();
                        readGridData(reader);
                    } else if (requestByte == TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue()) {
                        type = TeraControllerConstants.BroadcastRequest.RET_GRIDINFO.getByteValue();
                        readGridInfoData(reader);
                    }
                }
            } else if (start == NextGenControllerConstants.START) {
                // The next-gen header is a fixed 23 bytes, decoded by Ihse2HeaderData before the
                // body is touched.
                byte[] headerDataBytes = reader.readByteArray(23);
                Ihse2HeaderData headerData = Ihse2HeaderData.readData(headerDataBytes, false);
                if (SystemController.Ihse2OpSystem.IHSE2_OP_SYSTEM_INFO.isResponse(headerData.getFlags())
                        && headerData.getOpCode() == SystemController.Ihse2OpSystem.IHSE2_OP_SYSTEM_INFO.getOpcode()) {
                    type = headerData.getOpCode();
                    systemInfoData = new SystemInfoData();
                    systemInfoData.readData(reader);
                }
            }
        } catch (ConfigException ex) {
            // Type is assigned before the body is read, so a body that fails part way still leaves
            // the type set and systemInfoData partly filled.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    private void readGridData(CfgReader reader) throws ConfigException {
        // The leading two-byte value and the integer after the address are read only to advance
        // past them, so the following fields line up with the wire layout.
        reader.read2ByteValue();
        byte[] src = reader.readByteArray(4);
        reader.readInteger();
        int index = reader.readInteger();
        String gridname = reader.readString(16);
        String device = reader.readString(16);
        String firmwareString = FirmwareStringUtils.readFirmwareString(reader, true);

        systemInfoData.setGridname(gridname);
        systemInfoData.setIndex(index);
        systemInfoData.setDevicename(device);
        systemInfoData.setAddress(src);
        systemInfoData.setFirmwareString(firmwareString);
    }

    /**
     * Reads the grid info. If the announced size is {@code GRIDINFO_SIZE_V2},
     * a second IP address and MAC address follow.
     */
    private void readGridInfoData(CfgReader reader) throws ConfigException {
        // Unlike readGridData, the announced size is kept because it decides whether extra fields
        // follow the first MAC.
        int size = reader.read2ByteValue();
        byte[] src = reader.readByteArray(4);
        reader.readInteger();
        int index = reader.readInteger();
        String gridname = reader.readString(16);
        String device = reader.readString(16);
        String firmwareString = FirmwareStringUtils.readFirmwareString(reader, true);
        // Up to here the layout matches readGridData, followed by a six-byte MAC.
        byte[] mac = reader.readByteArray(6);

        systemInfoData.setGridname(gridname);
        systemInfoData.setIndex(index);
        systemInfoData.setDevicename(device);
        systemInfoData.setAddress(src);
        systemInfoData.setFirmwareString(firmwareString);
        systemInfoData.setMacAddress(mac);

        // For example, a size of 105 reads ten more bytes: a four-byte address and a six-byte MAC.
        // Any other size stops after the first MAC.
        if (size == GRIDINFO_SIZE_V2) {
            byte[] src2 = reader.readByteArray(4);
            byte[] mac2 = reader.readByteArray(6);

            systemInfoData.setAddress2(src2);
            systemInfoData.setMacAddress2(mac2);
        }
    }

    public SystemInfoData getSystemInfoData() {
        return systemInfoData;
    }

    public int getType() {
        return type;
    }

}
