/*
 * Runs a UDP listener. run opens a datagram socket from the config's host and port, reports
 * readiness through the LogServer.initialized property change, then loops receiving packets,
 * wrapping each in a LogEvent and passing it to handleEvent. shutdown waits the configured time,
 * closes the socket and clears the recorded thread, which ends the loop.
 */
package de.welberen.draco.conappgui.log;

import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.server.util.ServerUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class LogServer extends AbstractServer {

    private static final System.Logger LOG = System.getLogger(LogServer.class.getName());

    /**
     * Receive buffer size in bytes; DatagramSocket truncates a longer datagram to this length.
     */
    private static final int DATABUFFER = 200;

    public static final String PROPERTY_INITIALIZED = "LogServer.initialized";

    private DatagramSocket ds;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    @Override
    public void shutdown() {
        super.shutdown();
        if (getConfig().getShutdownWait() > 0) {
            ServerUtilities.sleep(getConfig().getShutdownWait());
        }

        // Closing the socket makes a receive that is blocked in run throw SocketException, which
        // is logged before the loop checks the shutdown flag again.
        if (ds != null && !ds.isClosed()) {
            ds.close();
        }

        setThread(null);
        setShutdown(true);
    }

    protected DatagramSocket createDatagramSocket() throws SocketException, UnknownHostException {
        final DatagramSocket datagramSocket;
        // A null host binds the socket to the wildcard address on the configured port; otherwise
        // the host name is resolved and the socket is bound to that address only.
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
        } catch (SocketException | UnknownHostException se) {
            shutdown();
            pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
            return;
        }

        while (!isShutdown()) {
            try {
                // A new array is made for each datagram, so each LogEvent gets its own array
                // instead of sharing one buffer with later receives.
                byte[] receiveData = new byte[DATABUFFER];
                DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);

                ds.receive(dp);

                LogEvent event = new LogEvent(receiveData, dp.getLength(), dp.getAddress(), getConfig().getCharSet());

                handleEvent(this, event);
            } catch (SocketException se) {
                LOG.log(System.Logger.Level.WARNING, se);
            } catch (IOException ioe) {
                LOG.log(System.Logger.Level.WARNING, ioe);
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

    @Override
    public String getName() {
        return "LogServer";
    }
}
