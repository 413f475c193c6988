/*
 * Sends a GET_IPEXTCFG request from each IPv4 address of each non-loopback network interface, once
 * to port 52100 and once to port 6001. Each send opens its own broadcast controller and closes it
 * afterwards, and the request carries the sending address and a destination address as raw bytes.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public final class Utils {

    private final static System.Logger LOG = System.getLogger(Utils.class.getName());
    
    public final static String SYSTEM_PROPERTY_BROADCAST_ADDRESS = "IpExtenderBroadcastAddress";

    private Utils() {
    }

    /**
     * Any IOException, from interface enumeration, address parsing or a send, is logged and ends
     * the whole loop, so interfaces and ports not yet reached get no request.
     */
    public static void sendBroadcast(final String broadcastAddress) {
        String defaultBroadcastAddress = "255.255.255.255";
        try {
            Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
            while (eni.hasMoreElements()) {
                final NetworkInterface ni = eni.nextElement();
                final List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                if (ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress interfaceAddress : inetAddresses) {
                    InetAddress inetAddress = interfaceAddress.getAddress();
                    if (inetAddress instanceof Inet4Address) {
                        final List<Integer> ports = Arrays.asList(52100, 6001);
                        for (Integer integer : ports) {
                            final int port = integer;
                            // The controller is created for the address exactly as passed, even
                            // when the destination bytes below are replaced by the general
                            // broadcast address.
                            TeraIOController.BroadcastController bc = TeraIOController.createBroadcast(6000, interfaceAddress, port, InetAddress.getByName(broadcastAddress));
                            bc.open();
                            final byte[] src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            final byte[] dest;
                            byte[] destTmp = IpUtil.getAddressByte(broadcastAddress);
                            // anything outside the multicast range is sent to the general broadcast address
                            if ((destTmp[0] & 0xff) < 224 || (destTmp[0] & 0xff) >= 240) {
                                destTmp = IpUtil.getAddressByte(defaultBroadcastAddress);
                            }
                            dest = destTmp;
                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(TeraControllerConstants.SystemRequest.GET_IPEXTCFG)
                                    .add(src)
                                    .add(dest)
                                    .transmit(bc);
                            bc.close();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

}
