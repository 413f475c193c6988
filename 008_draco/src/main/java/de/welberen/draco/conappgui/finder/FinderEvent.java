/*
 * Decodes one finder datagram. parse requires an ESC byte followed by the GET_IPGATEWAY server and
 * request bytes, then reads a fixed sequence of fields into a fresh FinderData. Callers read
 * getType and getFinderData afterwards; type stays -1 when the header does not match.
 */
package de.welberen.draco.conappgui.finder;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.conappgui.datamodel.FinderData;
import de.welberen.draco.conappgui.datamodel.communication.DefaultControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.System.Logger;
import java.net.InetAddress;
import java.nio.charset.Charset;

import static java.lang.System.Logger.Level.ERROR;

public class FinderEvent extends ServerEvent {

    private static final Logger LOG = System.getLogger(FinderEvent.class.getName());

    private int type;
    private FinderData finderData;

    public FinderEvent(byte[] message, int length, InetAddress inetAddress) {
        // UTF-8 is only handed to the superclass; parse decodes the raw bytes as windows-1252.
        super(message, length, inetAddress, "UTF-8");
    }

    @Override
    protected void initialize(final byte[] message, final int length, final InetAddress inetAddress, final String charset) {
        super.initialize(message, length, inetAddress, charset);
    }

    @Override
    protected void parse() {
        // Reset to -1 so that a packet with a wrong header is rejected by the event handler's
        // check for type 1.
        type = -1;

        // A new FinderData is made on every parse, so getFinderData is non-null even when nothing
        // was read.
        finderData = new FinderData();
        InputStream is = new ByteArrayInputStream(getRawBytes());
        CfgReader reader = new CfgReader(is, Charset.forName("windows-1252"));

        int serverByte;
        int requestByte;

        try {
            // read the first byte, expected to be ESC (27)
            int firstByte = reader.readByteValue();
            if (firstByte == 27) {
                serverByte = reader.readByteValue();
                requestByte = reader.readByteValue();

                if (serverByte == DefaultControllerConstants.GatewayRequest.GET_IPGATEWAY.getServerResponseByte() && requestByte == DefaultControllerConstants.GatewayRequest.GET_IPGATEWAY.getByteValue()) {
                    readFinderData(reader);
                }
            }
        } catch (ConfigException ex) {
            // Read failures are only logged, and the event keeps whatever type had already been
            // set.
            LOG.log(ERROR, "", ex);
        }
    }

    private void readFinderData(CfgReader reader) throws ConfigException {
        reader.read2ByteValue(); // get bytecount
        reader.readByteArray(3); // get 3 bytes to align the first in following Strings

        // The fields must be read in exactly this order, since each read advances through the
        // packet.
        type = reader.readInteger();

        String matrixHostname = reader.readString(16, 4);
        String deviceName = reader.readString(16, 4);
        String gatewayHostname = reader.readString(64, 4);
        byte[] address = reader.readByteArray(4);
        int slot = reader.readInteger();
        int channel = reader.readInteger();

        // The setters run only after every field has been read, so a failure mid-packet leaves
        // finderData empty.
        finderData.setMatrixHostname(matrixHostname);
        finderData.setDeviceName(deviceName);
        finderData.setGatewayHostname(gatewayHostname);
        finderData.setAddress(address);
        finderData.setSlot(slot);
        finderData.setChannel(channel);
    }

    public FinderData getFinderData() {
        return finderData;
    }

    public int getType() {
        return type;
    }
}
