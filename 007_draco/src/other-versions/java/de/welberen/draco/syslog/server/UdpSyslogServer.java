/*
 * Receives syslog datagrams over UDP and passes each one to the inherited handleEvent as a
 * SyslogServerEvent. run binds the socket and then loops until the shutdown flag is set, reusing
 * one 1024-byte buffer for every datagram. Listeners get PROPERTY_INITIALIZED when socket setup
 * ends, whether setup succeeded or failed. isRunning tells the two outcomes apart.
 */
package de.welberen.draco.syslog.server;

import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.syslog.server.event.SyslogServerEvent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UdpSyslogServer extends AbstractServer {

    private static final Logger LOG = Logger.getLogger(UdpSyslogServer.class.getName());

    public static final String PROPERTY_INITIALIZED = "UdpSyslogServer.initialized";

    private DatagramSocket ds;
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public UdpSyslogServer() {}

    @Override
    public void shutdown() {
        super.shutdown();

        // The optional wait runs before the socket is closed. Closing the socket makes a receive
        // blocked in run throw a SocketException, which the loop logs.
        if (getConfig().getShutdownWait() > 0L) {
            ServerUtilities.sleep(getConfig().getShutdownWait());
        }

        if (ds != null && !ds.isClosed()) {
            ds.close();
        }

        setThread(null);
        setShutdown(true);
    }

    protected DatagramSocket createDatagramSocket() throws SocketException, UnknownHostException {
        DatagramSocket datagramSocket;
        // Without a configured host, the socket binds to the port on all local addresses. With a
        // host, the name is resolved first, and the lookup can fail with UnknownHostException.
        if (getConfig().getHost() != null) {
            InetAddress inetAddress = InetAddress.getByName(getConfig().getHost());
            datagramSocket = new DatagramSocket(getConfig().getPort(), inetAddress);
        } else {
            datagramSocket = new DatagramSocket(getConfig().getPort());
        }
        return datagramSocket;
    }

    @Override
    public void run() {
        try {
            ds = createDatagramSocket();
            // The shutdown flag is cleared only once the socket exists, so isRunning turns true
            // just before listeners are notified.
            setShutdown(false);
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
        } catch (SocketException | UnknownHostException se) {
            // On a bind or name-lookup failure, shutdown marks the server as stopped. Listeners
            // still get the same notification, and run returns without receiving anything.
            shutdown();
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
            return;
        }
        byte[] receiveData = new byte[SyslogConstants.SYSLOG_BUFFER_SIZE];
        while (!isShutdown()) {
            try {
                // A new packet is made for each datagram because receive shrinks a packet's length
                // to the size of the last datagram. Datagrams longer than 1024 bytes are cut to
                // the buffer size, and only the first dp.getLength() bytes belong to the current
                // datagram.
                DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                ds.receive(dp);
                SyslogServerEvent event = new SyslogServerEvent(receiveData, dp.getLength(), dp.getAddress(), getConfig().getCharSet());
                handleEvent(this, event);
            } catch (SocketException se) {
                LOG.log(Level.WARNING, null, se);
            } catch (IOException ioe) {
                LOG.log(Level.WARNING, null, ioe);
            }
        }
    }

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
