/*
 * Sends a single SET_IPGATEWAY_CHANNEL request to an IP gateway over UDP and reports whether the
 * device acknowledged it. The payload is first written into a byte buffer as fixed-width fields
 * with CfgWriter. CommunicationBuilder then frames that buffer with the request and transmits it
 * through a UdpController that is opened and closed within the call.
 */
package de.welberen.draco.conappgui.datamodel.communication;

import de.welberen.draco.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;

public final class Controller {

    private static final System.Logger LOG = System.getLogger(Controller.class.getName());

    private Controller() {
    }

    /**
     * Returns true only when checkAcknowledged passes. An IOException or ConfigException is logged
     * and gives false. The address array is passed to InetAddress.getByAddress, which accepts 4 or
     * 16 bytes.
     */
    public static boolean setIpGatewayChannel(final byte[] address, final int port, final int channelNumber, final String ip, final int udpPort) {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final CfgWriter cfgWriter = new CfgWriter(baos, Charset.defaultCharset());
            // The layout is three zero bytes, the channel number, two empty string fields, the IP
            // in a 16-wide field, the UDP port as decimal text in an 8-wide field (5004 becomes
            // "5004"), and a trailing zero byte.
            cfgWriter.writeByteArray(new byte[3]);
            cfgWriter.writeInteger(channelNumber);

            cfgWriter.writeString("", 32, 4);
            cfgWriter.writeString("", 18, 2);
            cfgWriter.writeString(ip, 16, 4);
            cfgWriter.writeString(String.valueOf(udpPort), 8, 4);
            cfgWriter.writeByte((byte) 0);

            final IOController.UdpController controller = IOController.createUdp(InetAddress.getByAddress(address), port, 1);
            controller.open();

            final CommunicationBuilder.Rec receiver = CommunicationBuilder.newRequestBuilder()
                    .setRequest(DefaultControllerConstants.GatewayRequest.SET_IPGATEWAY_CHANNEL)
                    .add(baos.toByteArray())
                    .transmit(controller);
            // The acknowledgement is read through the same controller, so close must come after
            // this check.
            final boolean valid = receiver.checkAcknowledged(controller);
            controller.close();
            return valid;
        } catch (IOException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
        return false;
    }
}
