/*
 * Receives UDP datagrams on a socket built from the server config and passes each one, turned into
 * an event by the subclass, to the configured event handlers. run creates the socket, clears the
 * shutdown flag, fires PROPERTY_INITIALIZED, then blocks on receive in a loop until shutdown is
 * set. shutdown sets the flag, optionally waits, closes the socket and clears the thread
 * reference. initialize must come before run, because the config is read when the socket is built.
 */
package de.welberen.draco.common.server;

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
import java.util.Enumeration;
import java.util.List;

public abstract class AbstractBroadcastServer extends AbstractServer {

    private static final System.Logger LOG = System.getLogger(AbstractBroadcastServer.class.getName());
    /**
     * Fired with old false and new true once run finishes socket setup, both on success and on
     * failure, so listeners waiting for startup are released either way; isRunning tells the two
     * cases apart.
     */
    public static final String PROPERTY_INITIALIZED = "AbstractBroadcastServer.initialzed";
    private final String name;
    /**
     * Size of the buffer allocated for each packet; DatagramSocket.receive truncates longer
     * datagrams to this length.
     */
    private final int bufferSize;
    /**
     * Null until run creates it; read by the receiving thread and closed by whichever thread calls
     * shutdown.
     */
    private DatagramSocket ds;
    
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public AbstractBroadcastServer(String name, int bufferSize) {
        this.name = name;
        this.bufferSize = bufferSize;
    }
    
    @Override
    public String getName() {
        return name;
    }

    public DatagramSocket getDataSocket() {
        return ds;
    }
    
    @Override
    public void shutdown() {
        super.shutdown();

        if (getConfig().getShutdownWait() > 0) {
            ServerUtilities.sleep(getConfig().getShutdownWait());
        }

        // Closing the socket makes a receive blocked in run throw SocketException, which ends the
        // loop quietly; the flag alone would only be checked after the next packet arrived.
        if (ds != null && !ds.isClosed()) {
            ds.close();
        }

        setThread(null);
    }

    /**
     * Returns the port used when joining a multicast group.
     *
     * @return the default port.
     */
    protected abstract int getDefaultPort();

    
    /**
     * Three cases: no host binds the configured port on all addresses, a multicast host gives a
     * MulticastSocket joined to that group, any other host binds to that address and port. An
     * unresolvable host throws UnknownHostException, an IOException, which run treats as a startup
     * failure.
     */
    protected DatagramSocket createDatagramSocket() throws IOException {
        DatagramSocket datagramSocket = null;

        if (getConfig().getHost() != null) {
            InetAddress inetAddress = InetAddress.getByName(getConfig().getHost());
            if (inetAddress.isMulticastAddress()) {
                // join the multicast group on every non-loopback IPv4 interface
                MulticastSocket s = new MulticastSocket(getConfig().getPort());
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    NetworkInterface ni = eni.nextElement();

                    List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    if (ni.isLoopback() || inetAddresses.isEmpty()) {
                        continue;
                    }

                    for (InterfaceAddress interfaceAddress : inetAddresses) {
                        InetAddress interfaceInetAddress = interfaceAddress.getAddress();
                        if (interfaceInetAddress instanceof Inet4Address) {
                            LOG.log(System.Logger.Level.INFO, "Register to interface {0}", interfaceInetAddress.getHostAddress());
                            // The break limits this to one join per interface even when it has
                            // several IPv4 addresses; interfaces with only IPv6 addresses are not
                            // joined.
                            s.joinGroup(new InetSocketAddress(inetAddress, getDefaultPort()), ni);
                            break;
                        }
                    }

                }
                datagramSocket = s;
            }
            else {
                datagramSocket = new DatagramSocket(getConfig().getPort(), inetAddress);
            }
        } 
        else {
            datagramSocket = new DatagramSocket(getConfig().getPort());
        }
        return datagramSocket;
    }

    @Override
    public void run() {

        try {
            ds = createDatagramSocket();
            // Cleared only after the socket exists, so isRunning turns true only once packets can
            // be received.
            setShutdown(false);
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
        } 
        catch (IOException ex) {
            // Sets the flag so isRunning reports false; ds is still null here, so the close step
            // in shutdown is skipped.
            shutdown();
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
            return;
        } 

        try {
            while (!isShutdown()) {
                // A fresh buffer for every packet keeps the array given to createEvent and the
                // handlers from being overwritten by the next receive.
                byte[] receiveData = new byte[bufferSize];
                DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                ds.receive(dp);
                // receiveData always has bufferSize bytes; dp.getLength() gives how many of them
                // the packet actually filled.
                ServerEvent serverEvent = createEvent(receiveData, dp);
                if (serverEvent != null) {
                    handleEvent(this, serverEvent);
                }
            }
        } 
        catch (SocketException e) {
            // do nothing
        } 
        catch (IOException ioe) {
            LOG.log(System.Logger.Level.WARNING, "", ioe);
        } 
    }

    /**
     * Processing before handling the event.
     *
     * @param data Data of the received package.
     * @param dp received package (read only)
     * @return the event to handle, or {@code null} to skip the package.
     */
    protected abstract ServerEvent createEvent(byte[] data, DatagramPacket dp);

    
    @Override
    public boolean isRunning() {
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
