/*
 * Receives syslog datagrams over UDP and hands each one to handleEvent as a SyslogServerEvent. run
 * binds a DatagramSocket to the configured host and port, then fires PROPERTY_INITIALIZED to
 * registered listeners. It then loops on receive until the shutdown flag is set. shutdown sets the
 * flag, optionally waits the configured time, closes the socket and clears the thread. The
 * initialized event fires both when binding succeeds and when it fails, and in the failure case
 * shutdown has already run.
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

public class UdpSyslogServer extends AbstractServer {

    private static final System.Logger LOG = System.getLogger(UdpSyslogServer.class.getName());

    public static final String PROPERTY_INITIALIZED = "UdpSyslogServer.initialized";
    

    private DatagramSocket ds = null;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    @Override
    public void shutdown() {
        super.shutdown();
        // The wait comes before the close; closing the socket makes a receive blocked in run throw
        // SocketException, which is logged before the loop checks isShutdown again.
        if (getConfig().getShutdownWait() > 0) {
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

        // A null host binds the port on all local addresses, while a named host is resolved first
        // and may throw UnknownHostException.
        if (getConfig().getHost() != null) {
            final InetAddress inetAddress = InetAddress.getByName(getConfig().getHost());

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
            setShutdown(false);
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
        } catch (final SocketException | UnknownHostException se) {
            shutdown();
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
            return;
        }

        while (!isShutdown()) {
            try {
                // A new 1024-byte buffer is used for each datagram, and dp.getLength() tells the
                // event how many of those bytes were actually received.
                final byte[] receiveData = new byte[1024];
                final DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                ds.receive(dp);
                final SyslogServerEvent event = new SyslogServerEvent(receiveData, dp.getLength(), dp.getAddress(), getConfig().getCharSet());

                handleEvent(this, event);

            } catch (final SocketException se) {
                LOG.log(System.Logger.Level.WARNING, "", se);
            } catch (final IOException ioe) {
                LOG.log(System.Logger.Level.WARNING, "", ioe);
            }
        }
    }

    @Override
    public boolean isRunning() {
        // Running is simply the inverse of the shutdown flag, so it reads true between a
        // successful bind and shutdown.
        return !isShutdown();
    }

    @Override
    public void restart() {
        
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener pl) {
        pcs.addPropertyChangeListener(pl);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener pl) {
        pcs.removePropertyChangeListener(pl);
    }

    @Override
    public String getName() {
        return "";
    }

}
