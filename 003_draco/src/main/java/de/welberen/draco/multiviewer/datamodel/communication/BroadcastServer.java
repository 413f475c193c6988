/*
 * Listens for UDP datagrams on the configured port, wraps each one in a BroadcastEvent and hands
 * it to handleEvent on the server's own thread. run opens the socket, signals PROPERTY_INITIALIZED
 * and then loops on receive until shutdown. shutdown ends that loop by closing the socket, which
 * makes the blocked receive throw a SocketException. When the configured host is a multicast
 * address, the socket joins that group on every non-loopback interface that has an IPv4 address.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.server.util.ServerUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BroadcastServer extends AbstractServer {

    private static final Logger LOG = Logger.getLogger(BroadcastServer.class.getName());
    /**
     * Fired from false to true once per run, both after the socket opened and after its creation
     * failed, so the event alone does not tell the two apart.
     */
    public final static String PROPERTY_INITIALIZED = "BroadcastServer.initialzed";
    private final String name;
    /**
     * Assigned by run and closed by shutdown; closing it is what unblocks the pending receive.
     */
    private DatagramSocket ds;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public BroadcastServer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void shutdown() {
        super.shutdown();

        // The optional wait happens before the socket is closed, so the receive loop can finish
        // the datagram it is handling.
        if (getConfig().getShutdownWait() > 0) {
            ServerUtilities.sleep(getConfig().getShutdownWait());
        }

        if (ds != null && !ds.isClosed()) {
            ds.close();
        }

        setThread(null);
    }

    /**
     * With no host, the socket binds the wildcard address. A unicast host binds only that local
     * address. A multicast host gets a MulticastSocket on the port that joins the group.
     */
    protected DatagramSocket createDatagramSocket() throws IOException {
        DatagramSocket datagramSocket;
        if (getConfig().getHost() != null) {
            InetAddress inetAddress = InetAddress.getByName(getConfig().getHost());

            if (inetAddress.isMulticastAddress()) {
                MulticastSocket s = new MulticastSocket(getConfig().getPort());
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    NetworkInterface ni = eni.nextElement();
                    List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    // check for local interfaces, we do not need to join the multicast group there
                    if (ni.isLoopback() || inetAddresses.isEmpty()) {
                        continue;
                    }
                    // The break makes each interface join the group once, on its first IPv4
                    // address. Interfaces with only IPv6 addresses never join.
                    for (InterfaceAddress interfaceAddress : inetAddresses) {
                        InetAddress interfaceInetAddress = interfaceAddress.getAddress();
                        // only join on IPv4 addresses
                        if (interfaceInetAddress instanceof Inet4Address) {
                            LOG.log(Level.INFO, "Register to interface {0}", interfaceInetAddress.getHostAddress());
                            s.joinGroup(new InetSocketAddress(inetAddress, 5556), ni);
                            break;
                        }
                    }
                }
                datagramSocket = s;
            } else {
                datagramSocket = new DatagramSocket(getConfig().getPort(), inetAddress);
            }
        } else {
            datagramSocket = new DatagramSocket(getConfig().getPort());
        }

        return datagramSocket;
    }

    @Override
    public void run() {
        try {
            ds = createDatagramSocket();
            setShutdown(false);
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
        } catch (IOException ex) {
            // Tears down after a failed socket creation, then still fires the event so anything
            // waiting for initialization is released.
            shutdown();
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
            return;

        }
        // DatagramPacket cuts datagrams longer than these 100 bytes down to 100.
        byte[] receiveData = new byte[100];
        try {
            while (!isShutdown()) {
                // Zeroing removes bytes left past the new packet's length by a longer earlier
                // datagram.
                Arrays.fill(receiveData, (byte) 0);
                DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                ds.receive(dp);
                BroadcastEvent event = new BroadcastEvent(receiveData, dp.getLength(), dp.getAddress());
                handleEvent(this, event);
            }
        } catch (SocketException se) {
            // socket closed
        } catch (IOException ioe) {
            LOG.log(Level.WARNING, null, ioe);
        }

    }

    @Override
    public boolean isRunning() {
        // Depends only on the shutdown flag, not on whether the socket is open.
        return !isShutdown();
    }

    @Override
    public void restart() {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pl) {
        pcs.addPropertyChangeListener(pl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pl) {
        pcs.removePropertyChangeListener(pl);
    }

}
