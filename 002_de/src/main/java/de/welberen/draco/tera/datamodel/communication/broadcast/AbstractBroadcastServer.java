/*
 * Listens for UDP datagrams and turns each one into a server event. The socket is opened when the
 * server thread runs: a multicast group join, a socket bound to a configured unicast host, or a
 * socket on the configured port on all addresses. Listeners are told once the socket attempt
 * finishes. The receive loop then hands each packet to the subclass's createEvent and passes the
 * result to handleEvent. The socket field is shared with shutdown, which closes it to end a
 * blocked receive.
 */
package de.welberen.draco.tera.datamodel.communication.broadcast;

import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.server.event.ServerEvent;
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

public abstract class AbstractBroadcastServer extends AbstractServer {

    private static final Logger LOG = Logger.getLogger(AbstractBroadcastServer.class.getName());

    /**
     * Fired as a change from FALSE to TRUE; the two values differ, so PropertyChangeSupport always
     * delivers it.
     */
    public static final String PROPERTY_INITIALIZED = "AbstractBroadcastServer.initialzed"; // NOI18N

    private final String name;

    private DatagramSocket ds;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public AbstractBroadcastServer(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // The configured pause runs before the socket is closed, so a receive in progress can
        // finish first.
        if (getConfig().getShutdownWait() > 0) {
            ServerUtilities.sleep(getConfig().getShutdownWait());
        }
        // Closing the socket makes a blocked receive in run throw a SocketException, which ends
        // that loop quietly.
        if (ds != null && !ds.isClosed()) {
            ds.close();
        }
        setThread(null);
    }

    protected abstract int getDefaultPort();

    /**
     * Host null binds the configured port on every address; a multicast host joins the group; any
     * other host binds that address and port.
     */
    protected DatagramSocket createDatagramSocket() throws IOException {
        DatagramSocket datagramSocket = null;
        if (getConfig().getHost() != null) {
            final InetAddress inetAddress = InetAddress.getByName(getConfig().getHost());
            if (inetAddress.isMulticastAddress()) {
                final MulticastSocket s = new MulticastSocket(getConfig().getPort());
                final Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    final NetworkInterface ni = eni.nextElement();
                    final List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    // Loopback interfaces and interfaces with no addresses are skipped.
                    if (ni.isLoopback() || inetAddresses.isEmpty()) {
                        continue;
                    }
                    for (InterfaceAddress interfaceAddress : inetAddresses) {
                        final InetAddress interfaceInetAddress = interfaceAddress.getAddress();
                        if (interfaceInetAddress instanceof Inet4Address) {
                            LOG.log(Level.INFO, "Register to interface {0}", interfaceInetAddress.getHostAddress());
                            // The group is joined at the subclass's default port, not the
                            // configured port that the socket is bound to.
                            s.joinGroup(new InetSocketAddress(inetAddress, getDefaultPort()), ni);
                            // Each interface joins at most once, at its first IPv4 address.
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
            pcs.firePropertyChange(PROPERTY_INITIALIZED, Boolean.FALSE, Boolean.TRUE);
        } catch (IOException ex) {
            // On failure the same property change is fired after shutdown, so listeners hear of
            // the attempt either way.
            shutdown();
            pcs.firePropertyChange(PROPERTY_INITIALIZED, Boolean.FALSE, Boolean.TRUE);
            return;
        }

        // The buffer is reused for every packet, and bytes beyond 150 in a datagram are lost.
        final byte[] receiveData = new byte[150];
        try {
            while (!isShutdown()) {
                // Zeroing keeps bytes from a longer earlier packet out of a shorter one; the
                // packet's length still gives the real count.
                Arrays.fill(receiveData, (byte) 0);
                final DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                ds.receive(dp);
                handleEvent(this, createEvent(receiveData, dp));
            }
        } catch (SocketException se) {
            // receive on a closed socket
        } catch (IOException ioe) {
            LOG.log(Level.WARNING, null, ioe);
        }
    }

    protected abstract ServerEvent createEvent(final byte[] receiveData, final DatagramPacket dp);

    @Override
    public boolean isRunning() {
        return !isShutdown();
    }

    /**
     * Restart does nothing.
     */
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
