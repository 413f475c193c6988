/*
 * Listens for UDP datagrams on a configured port and passes each one, wrapped in a BroadcastEvent,
 * to the server's event handling. run() first creates the socket: a multicast socket that joins
 * the group on IPv4 interfaces, a socket bound to one address, or one bound to all local
 * addresses. It then fires PROPERTY_INITIALIZED and loops on receive until shutdown. shutdown()
 * closes the socket, which makes a blocked receive throw and so ends the loop. InitListener reacts
 * to the initialization event by showing an error dialog when the server is not running
 * afterwards.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.beans.PropertyChangeEvent;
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
     * Fired once per run() call after socket setup, always with old value FALSE and new value
     * TRUE, whether setup succeeded or not.
     */
    public final static String PROPERTY_INITIALIZED = "BroadcastServer.initialzed";
    private final String name;
    /**
     * Created in run() and closed in shutdown(); it stays null until run() has started.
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
        // Waits the configured time, if it is positive, before closing the socket. Closing the
        // socket is what makes a blocked receive() in run() throw and end the loop.
        if (getConfig().getShutdownWait() > 0l) {
            ServerUtilities.sleep(getConfig().getShutdownWait());
        }
        if (ds != null && !ds.isClosed()) {
            ds.close();
        }
        setThread(null);
    }

    /**
     * Chooses the socket from the configured host. With no host, the port is bound on all local
     * addresses. A multicast host gives a MulticastSocket on the port that joins the group. Any
     * other host binds the port to that address only. A failed name lookup surfaces as an
     * IOException.
     */
    protected DatagramSocket createDatagramSocket() throws IOException {
        DatagramSocket datagramSocket = null;
        if (getConfig().getHost() != null) {
            InetAddress inetAddress = InetAddress.getByName(getConfig().getHost());
            if (inetAddress.isMulticastAddress()) {
                MulticastSocket s = new MulticastSocket(getConfig().getPort());
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();

                while (eni.hasMoreElements()) {
                    NetworkInterface ni = eni.nextElement();
                    List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    // Loopback interfaces and interfaces without addresses are skipped. The group
                    // is joined once on each interface that has an IPv4 address.
                    if (!(ni.isLoopback() || inetAddresses.isEmpty())) {
                        for (InterfaceAddress interfaceAddress : inetAddresses) {
                            InetAddress interfaceInetAddress = interfaceAddress.getAddress();
                            if (interfaceInetAddress instanceof Inet4Address) {
                                LOG.log(Level.INFO, "Register to interface {0}", interfaceInetAddress.getHostAddress());
                                s.joinGroup(new InetSocketAddress(inetAddress, 5556), ni);
                                break;
                            }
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
            // The shutdown flag is cleared only after the socket exists, so isRunning() reports
            // true only once receiving can start.
            setShutdown(false);
            pcs.firePropertyChange(PROPERTY_INITIALIZED, Boolean.FALSE, Boolean.TRUE);
        } catch (IOException ex) {
            // The same initialized event is fired on failure too, so listeners such as
            // InitListener must check isRunning() to learn the outcome.
            shutdown();
            pcs.firePropertyChange(PROPERTY_INITIALIZED, Boolean.FALSE, Boolean.TRUE);
            return;
        }
        
        // receive() cuts datagrams longer than 100 bytes to this size.
        byte[] receiveData = new byte[100];

        try {
            while (!isShutdown()) {
                // Zeroing before each receive keeps bytes from a longer earlier datagram from
                // lingering beyond the new data in the reused buffer.
                Arrays.fill(receiveData, (byte) 0);
                DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                ds.receive(dp);
                BroadcastEvent event = new BroadcastEvent(receiveData, dp.getLength(), dp.getAddress());
                handleEvent(this, event);
            }
        } catch (SocketException e) {
            // socket was closed by shutdown
        } catch (IOException ioe) {
            LOG.log(Level.WARNING, null, ioe);
        }
    }

    @Override
    public boolean isRunning() {
        // Reflects only the shutdown flag; the socket's state is not checked.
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

    /**
     * Register before calling run(). When the server is not running after initialization, it shows
     * a connection error naming the configured port and then unregisters itself. A running server
     * keeps it registered.
     */
    public static final class InitListener implements PropertyChangeListener {

        private final Server server;

        public InitListener(Server server) {
            this.server = server;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (PROPERTY_INITIALIZED.equals(evt.getPropertyName())) {
                if (!server.isRunning()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.BroadcastServer_connect_message(String.valueOf(server.getConfig().getPort())), Bundle.BroadcastServer_connect_title(), OptionPane.ERROR_MESSAGE);
                    server.removePropertyChangeListener(this);
                }
            }
        }

    }
}
