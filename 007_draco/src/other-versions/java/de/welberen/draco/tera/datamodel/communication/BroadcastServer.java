/*
 * Listens for UDP broadcasts on the configured port and hands each datagram to event handling as a
 * BroadcastEvent. run() opens the socket and announces PROPERTY_INITIALIZED whether or not that
 * worked, then loops on receive until shutdown is flagged. shutdown() closes the socket to end a
 * blocked receive, and InitListener turns a failed start into an error dialog.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.server.AbstractServer;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.window.WindowManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class BroadcastServer extends AbstractServer {

  private static final Logger LOG = Logger.getLogger(BroadcastServer.class.getName());

  /**
   * This property is fired as false to true both after a successful bind and after a failed one,
   * and listeners tell the two cases apart through isRunning().
   */
  public static final String PROPERTY_INITIALIZED = "BroadcastServer.initialzed";

  private DatagramSocket ds;

  private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  
  public BroadcastServer() {
    
  }

  @Override
  public void shutdown() {

    super.shutdown();

    if (getConfig().getShutdownWait() > 0) {
      ServerUtilities.sleep(getConfig().getShutdownWait());
    }

    // Closing the socket makes a receive blocked in run() throw a SocketException, which is logged
    // before the loop re-checks the shutdown flag.
    if (ds != null && !ds.isClosed()) {
      ds.close();
    }

    setThread(null);
    setShutdown(true);
  }

  protected DatagramSocket createDatagramSocket() throws SocketException, UnknownHostException {

    final DatagramSocket datagramSocket;

    // A null host binds the port on all local addresses, otherwise only on the resolved address.
    if (getConfig().getHost() != null) {

      final InetAddress inetAddress = InetAddress.getByName(getConfig().getHost());

      datagramSocket = new DatagramSocket(getConfig().getPort(), inetAddress);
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
      setShutdown(false);
      pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
    }
    catch (final SocketException | UnknownHostException se) {
      
      // shutdown() leaves isRunning() false, which is the state InitListener checks when the event
      // below arrives.
      shutdown();
      pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
      return;
    }

    // DatagramPacket truncates datagrams longer than 100 bytes. The buffer is zeroed before each
    // receive, and dp.getLength() gives the received count.
    final byte[] receiveData = new byte[100];

    while (!isShutdown()) {

      try {

        Arrays.fill(receiveData, (byte) 0);

        final DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
        ds.receive(dp);

        final BroadcastEvent event = new BroadcastEvent(receiveData, dp.getLength(), dp.getAddress());

        handleEvent(this, event);
      }
      catch (SocketException se) {
        LOG.log(Level.WARNING, null, se);
      }
      catch (IOException ioe) {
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
  
  public static final class InitListener implements PropertyChangeListener {

    private final Server server;

    public InitListener(final Server server) {
      this.server = server;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

      // The listener acts only when the server is not running after initialization, that is, when
      // the socket could not be opened.
      if (PROPERTY_INITIALIZED.equals(evt.getPropertyName()) && !server.isRunning()) {
       
        final Lock lock = DialogQueue.getInstance().getLock();
        
        // The DialogQueue lock is held while the modal dialog is shown and is released in finally
        // even if showing it fails.
        lock.lock();
        
        try {
          JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.BroadcastServer_connect_message(String.valueOf(server.getConfig().getPort())),
                  Bundle.BroadcastServer_connect_title(), JOptionPane.ERROR_MESSAGE);
        }
        finally {
          lock.unlock();
        }
        
        // The listener deregisters after the first error dialog, so later initialization events
        // show none.
        server.removePropertyChangeListener(this);
      }
    }
  }
}
