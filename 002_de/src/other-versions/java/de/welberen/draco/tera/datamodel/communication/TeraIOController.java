/*
 * Creates device I/O channels: TCP or TLS read/write controllers addressed by a long key, and UDP
 * broadcast senders. Every SocketWrapper draws its socket from one shared SocketManager. The
 * manager caches one socket per key, tries a plain connection before a TLS one that saves the
 * server's certificates and retries once, and notifies a per-key listener when a socket opens.
 * Impl serialises connect, read, write and disconnect behind one fair lock and installs the
 * socket's streams. A daemon timer closes sockets whose key has not been requested recently.
 * Callers must connect before reading or writing.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.System.Logger.Level;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TeraIOController {

  private static final System.Logger LOG = System.getLogger(TeraIOController.class.getName());
  /**
   * Shared by all SocketWrapper instances, so wrappers that use the same key share one cached
   * socket.
   */
  private static final SocketManager MANAGER = new SocketManager();

  protected TeraIOController() {
  }

  /**
   * Port 0 defers the choice of port to SocketManager.getSocket, which substitutes a default for
   * the plain and the secure attempt.
   */
  public static ReadWriteController createIP(String host) {
    return new SocketWrapper(host);
  }

  public static ReadWriteController createIP(String host, int port) {
    return new SocketWrapper(host, port);
  }

  public static BroadcastController createBroadcast(InterfaceAddress interfaceAddress, int port, InetAddress broadcast) {
    return new Broadcast(interfaceAddress, port, broadcast);
  }

  public static BroadcastController createBroadcast(int srcPort, InterfaceAddress interfaceAddress, int dstPort, InetAddress broadcast) {
    return new Broadcast(srcPort, interfaceAddress, dstPort, broadcast);
  }

  public interface BroadcastController extends WriteController {

    public void open() throws SocketException;

    public void close();

  }

  public interface OpenCloseController {

    public void connect(long key) throws DeviceConnectionException;

    public void ensureConnection(long key) throws DeviceConnectionException;

    public void disconnect(long key);

    public void addConnectionListener(long key, ConnectionListener listener);

    public void removeConnectionListener(long key, ConnectionListener listener);

  }

  public interface ReadController extends OpenCloseController {

    public int available() throws IOException;

    public int read(byte[] data, int offset, int length) throws IOException;

    public int read(byte[] data) throws IOException;

    public int read() throws IOException;

  }

  public interface WriteController extends OpenCloseController {

    public void write(byte[] data, int offset, int length) throws IOException;

    public void write(byte[] data) throws IOException;

    public void write(int data) throws IOException;

  }

  public interface ReadWriteController extends ReadController, WriteController {
  }

  /**
   * Every public operation holds the same fair lock, so threads acquire it in arrival order. A
   * blocking read keeps writes on the same controller waiting until the read returns or its socket
   * timeout expires.
   */
  private static abstract class Impl implements ReadWriteController {

    private final Lock lock = new ReentrantLock(true);
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private Closeable closeable = null;

    @Override
    public final void connect(long key) throws DeviceConnectionException {
      lock.lock();
      try {
        connectImpl(key);
      } catch (IOException ioe) {
        // The lock is reentrant, so disconnect can run while connect still holds it. This clears
        // the manager entry and any half-installed streams before the failure is rethrown.
        disconnect(key);
        throw new DeviceConnectionException("Error, connecting! " + getConnectionInformation(), ioe);
      } finally {
        lock.unlock();
      }
    }

    protected abstract void connectImpl(long key) throws IOException;

    protected abstract String getConnectionInformation();

    @Override
    public void ensureConnection(long key) throws DeviceConnectionException {
      lock.lock();
      try {
        ensureConnectionImpl(key);
      } catch (IOException ioe) {
        disconnect(key);
        throw new DeviceConnectionException("Error, connecting! " + getConnectionInformation(), ioe);
      } finally {
        lock.unlock();
      }
    }

    protected abstract void ensureConnectionImpl(long key) throws IOException;

    /**
     * The cache entry is dropped first, then the input stream, output stream and socket are closed
     * in that order. Each close failure is only logged, and each field is nulled regardless, so
     * later reads or writes throw NullPointerException until connect runs again.
     */
    @Override
    public final void disconnect(long key) {
      lock.lock();
      try {
        LOG.log(Level.INFO, "close socket: " + key);
        disconnectImpl(key);

        if (null != inputStream) {
          try {
            inputStream.close();
          } catch (IOException ioe) {
            LOG.log(Level.ERROR, "", ioe);
          } finally {
            inputStream = null;
          }
        }
        if (null != outputStream) {
          try {
            outputStream.close();
          } catch (IOException ioe) {
            LOG.log(Level.ERROR, "", ioe);
          } finally {
            outputStream = null;
          }
        }
        if (null != closeable) {
          try {
            closeable.close();
          } catch (IOException ioe) {
            LOG.log(Level.ERROR, "", ioe);
          } finally {
            closeable = null;
          }
        }
      } finally {
        lock.unlock();
      }
    }

    /**
     * The default does nothing. SocketWrapper overrides it to drop its cached socket.
     */
    protected void disconnectImpl(long key) {
    }

    @Override
    public final int available() throws IOException {
      lock.lock();
      try {
        return getInputStream().available();
      } finally {
        lock.unlock();
      }
    }

    @Override
    public final int read(byte[] data, int offset, int length) throws IOException {
      lock.lock();
      try {
        return getInputStream().read(data, offset, length);
      } finally {
        lock.unlock();
      }
    }

    @Override
    public final int read(byte[] data) throws IOException {
      lock.lock();
      try {
        return getInputStream().read(data);
      } finally {
        lock.unlock();
      }
    }

    @Override
    public final int read() throws IOException {
      lock.lock();
      try {
        return getInputStream().read();
      } finally {
        lock.unlock();
      }
    }

    @Override
    public final void write(byte[] data, int offset, int length) throws IOException {
      lock.lock();
      try {
        getOutputStream().write(data, offset, length);
        // Flushing after every write sends the bytes immediately instead of leaving them in a
        // stream buffer.
        getOutputStream().flush();
      } finally {
        lock.unlock();
      }
    }

    @Override
    public final void write(byte[] data) throws IOException {
      lock.lock();
      try {
        getOutputStream().write(data);
        getOutputStream().flush();
      } finally {
        lock.unlock();
      }
    }

    @Override
    public final void write(int data) throws IOException {
      lock.lock();
      try {
        getOutputStream().write(data);
        getOutputStream().flush();
      } finally {
        lock.unlock();
      }
    }

    protected final void setCloseable(Closeable closeable) {
      this.closeable = closeable;
    }

    protected final void setOutputStream(OutputStream outputStream) {
      this.outputStream = outputStream;
    }

    protected final void setInputStream(InputStream inputStream) {
      this.inputStream = inputStream;
    }

    /**
     * A null stream means connect has not succeeded or disconnect has run. This throws instead of
     * returning null.
     */
    private InputStream getInputStream() {
      if (null == inputStream) {
        throw new NullPointerException();
      }
      return inputStream;
    }

    private OutputStream getOutputStream() {
      if (null == outputStream) {
        throw new NullPointerException();
      }
      return outputStream;
    }

  }

  /**
   * Sends single UDP datagrams to a broadcast address. Only open, write(byte[]) and close do any
   * work. The connection methods inherited from OpenCloseController all throw
   * UnsupportedOperationException.
   */
  private static final class Broadcast implements BroadcastController {

    private final int srcPort;
    private final InterfaceAddress interfaceAddress;
    private DatagramSocket socket;
    private final int destPort;
    private final InetAddress broadcast;

    Broadcast(InterfaceAddress interfaceAddress, int destPort, InetAddress broadcast) {
      // Source port 0 lets the operating system pick a free local port when the socket binds.
      this.srcPort = 0;
      this.interfaceAddress = interfaceAddress;
      this.destPort = destPort;
      this.broadcast = broadcast;
    }

    Broadcast(int srcPort, InterfaceAddress interfaceAddress, int destPort, InetAddress broadcast) {
      this.srcPort = srcPort;
      this.interfaceAddress = interfaceAddress;
      this.destPort = destPort;
      this.broadcast = broadcast;
    }

    @Override
    public void open() throws SocketException {
      // Binding to the interface's own address makes datagrams leave through that interface.
      // Broadcast permission is enabled right after binding.
      InetSocketAddress adr = new InetSocketAddress(interfaceAddress.getAddress(), srcPort);
      socket = new DatagramSocket(adr);
      socket.setBroadcast(true);
    }

    @Override
    public void write(byte[] data) throws IOException {
      // Sends the whole array as one packet. The socket field is only set by open, so open must
      // come first.
      DatagramPacket packet = new DatagramPacket(data, 0, data.length, broadcast, destPort);
      socket.send(packet);
    }

    @Override
    public void close() {
      if (socket != null) {
        socket.close();
      }
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void write(int data) throws IOException {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void connect(long key) throws DeviceConnectionException {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void ensureConnection(long key) throws DeviceConnectionException {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void disconnect(long key) {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addConnectionListener(long key, ConnectionListener listener) {
      throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeConnectionListener(long key, ConnectionListener listener) {
      throw new UnsupportedOperationException("Not supported yet.");
    }

  }

  private static final class SocketWrapper extends Impl {

    private final String host;
    private final int port;
    private Socket sock;

    SocketWrapper(String host) {
      this(host, 0);
    }

    SocketWrapper(String host, int port) {
      this.host = host;
      this.port = port;
    }

    @Override
    public void addConnectionListener(long key, ConnectionListener listener) {
      MANAGER.addSocketistener(key, listener);
    }

    @Override
    public void removeConnectionListener(long key, ConnectionListener listener) {
      MANAGER.removeSocketListener(key, listener);
    }

    @Override
    protected void connectImpl(long key) throws IOException {
      // The manager may return the socket it already cached for this key. Streams and the
      // 10-second read timeout are reinstalled only when the returned socket differs from the one
      // held before, for example after the timer closed and evicted the old one.
      Socket oldSock = sock;
      sock = MANAGER.getSocket(key, host, port);
      if (oldSock == null || !oldSock.equals(sock)) {
        sock.setSoTimeout(10000);
        setCloseable(sock);
        setOutputStream(sock.getOutputStream());
        setInputStream(sock.getInputStream());
      }
    }

    @Override
    protected void ensureConnectionImpl(long key) throws IOException {
      // isValid also refreshes the key's last-use time, so periodic ensureConnection calls keep an
      // idle socket from being reaped.
      if (!MANAGER.isValid(key)) {
        connectImpl(key);
      }
    }

    @Override
    protected void disconnectImpl(long key) {
      // Only evicts the cache entry. The socket itself is closed afterwards by Impl.disconnect
      // through the closeable field.
      MANAGER.remove(key);
      sock = null;
    }

    @Override
    protected String getConnectionInformation() {
      return "Connection to "+host+ " failed.";
    }

  }


  private static final class SocketManager {

    /**
     * Used both as the timer period and as the idle limit. A socket unused for more than 30000 ms
     * is closed on the next sweep, so it closes between 30 and 60 seconds after its last use.
     */
    private static final long INTERVAL = 30000;
    private static final int CONNECT_TIMEOUT =     1000;
    private final Map<Long, Socket> sockets = new ConcurrentHashMap<>();
    private final Map<Long, Long> lastRequestMapper = new ConcurrentHashMap<>();
    private static java.util.Timer timer;
    private final Lock lock = new ReentrantLock();
    /**
     * A plain HashMap holding at most one listener per key.
     */
    private final Map<Long, ConnectionListener> listenerMap = new HashMap<>();

    SocketManager() {
      timer = new java.util.Timer("SocketManager", true);
      timer.schedule(new SocketDeallocator(), INTERVAL, INTERVAL);
    }

    public void addSocketistener(long key, ConnectionListener listener) {
      // The first listener registered for a key wins, and later registrations for that key are
      // ignored.
      if (!listenerMap.containsKey(key)) {
        listenerMap.put(key, listener);
      }
    }

    public void removeSocketListener(long key, ConnectionListener listener) {
      // Removes whatever listener is stored under the key. The listener argument is not compared.
      listenerMap.remove(key);
    }

    private void fireSocketOpened(long key) {
      ConnectionListener listener = listenerMap.get(key);
      if (listener != null) {
        listener.connected();
      }
    }

    public boolean isValid(long key) {
      if (sockets.containsKey(key)) {
        lastRequestMapper.put(key, System.currentTimeMillis());
        return true;
      } else {
        return false;
      }
    }

    /**
     * The check and the creation run under the manager lock, so concurrent callers with one key
     * get a single socket. A new socket is tried first as plain TCP, then as TLS with certificate
     * saving. Failing both ends in IOException. Each call, whether it hits the cache or not,
     * refreshes the key's last-use time.
     */
    public Socket getSocket(long key, String host, int port) throws IOException {
      lock.lock();
      try {
        if (!sockets.containsKey(key)) {
          Socket socket;

          try {
              socket = new Socket();
              socket.setTcpNoDelay(true);
              // port 0 selects the default plain port
              socket.connect(new InetSocketAddress( host, port == 0 ? 5555 : port ), CONNECT_TIMEOUT);

          } catch (Exception e) {
              // Try secure connection
              socket = null;
              LOG.log(Level.INFO, "Creating non secure socket: {0}  host {1} failed", new Object[] { String.valueOf(key), host });
          }
          if (socket == null) {
              try {
                  // Counts handshake failures. The loop stops at the first successful handshake or
                  // after the second failure.
                  int init = 0;
                  TrustManagerManager tmm = new TrustManagerManager();
                  while (true) {
                      // The store is reloaded on every pass, so certificates saved after a failed
                      // handshake are trusted on the retry.
                      SSLContext context = tmm.loadingKeyStore();
                      SSLSocketFactory factory = context.getSocketFactory();
                      SSLSocket sslSocket = (SSLSocket) factory.createSocket();
                      // port 0 selects the default secure port
                      sslSocket.connect(new InetSocketAddress(host, port == 0 ? 5565 : port), CONNECT_TIMEOUT);
                      try {
                          // only for the first try with a self-signed certificate, a SSLException occurs
                          sslSocket.startHandshake();
                          socket = sslSocket;
                          break;
                      } catch (SSLException ex) {
                          // Writes the chain the trust manager saw during the failed handshake
                          // into the store under this host's aliases before retrying.
                          tmm.saveCertificates(host);
                          init++;
                          LOG.log(Level.INFO, "save certificate, and retry socket connect");
                          if (init == 2) {
                              break;
                          }
                      }
                  }
                  // The socket is kept only when the trust manager reports a chain. Otherwise
                  // socket stays null and the failure path below is taken.
                  if (! tmm.isTrusted()) {
                      // don't open socket
                      socket = null;
                  } else {
                      LOG.log(Level.INFO, "Creating secure socket: {0}  host {1}", new Object[] { String.valueOf(key), host });
                  }
              } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException ex) {
                  LOG.log(Level.WARNING, String.format("Creating secure socket %s %s failed", String.valueOf(key), host));
              } catch (CertificateException ex) {
                  LOG.log(Level.WARNING, String.format("Certificate Exception %s %s failed", String.valueOf(key), host));
              }
          }
          // Both attempts failed. Impl.connect wraps this IOException in a
          // DeviceConnectionException after disconnecting.
          if (socket == null) {
              LOG.log(Level.WARNING, "Creating socket: {0}  host {1} failed", new Object[] { String.valueOf(key), host });
              throw new IOException("Creating socket failed");
          }
          // The listener is notified only when a new socket is created, not on cache hits, and
          // while the manager lock is still held.
          sockets.put(key, socket);
          fireSocketOpened(key);
        }
        lastRequestMapper.put(key, System.currentTimeMillis());

        return sockets.get(key);
      } finally {
        lock.unlock();
      }
    }

    /**
     * Only forgets the key. Closing the socket is left to the caller.
     */
    public void remove(long key) {
      lock.lock();
      try {
        sockets.remove(key);
        lastRequestMapper.remove(key);
      } finally {
        lock.unlock();
      }
    }

    /**
     * Runs every INTERVAL on the daemon timer and takes the manager lock, so it cannot reap a
     * socket while getSocket or remove is running.
     */
    private final class SocketDeallocator extends TimerTask {

      private final List<Long> deleteableKeys = new ArrayList<>();

      @Override
      public void run() {
        lock.lock();
        try {
          for (Map.Entry<Long, Long> entry : lastRequestMapper.entrySet()) {
            // Example: a key last requested at t=1000 is reaped on the first sweep where the
            // current time exceeds 31000.
            if (entry.getValue() + INTERVAL < System.currentTimeMillis()) {
              Socket socket = sockets.remove(entry.getKey());
              deleteableKeys.add(entry.getKey());
              try {
                // The owning SocketWrapper keeps its stale streams. Its next ensureConnection
                // finds the key invalid and reconnects.
                socket.getInputStream().close();
                socket.close();
              } catch (IOException ex) {
                LOG.log(Level.WARNING, "", ex);
              }
              LOG.log(Level.INFO, "close socket: {0}", String.valueOf(entry.getKey()));
            }
          }
          // Timestamps are dropped after the scan, and the list is cleared so the next run starts
          // empty.
          for (Long key : deleteableKeys) {
            lastRequestMapper.remove(key);
          }
          deleteableKeys.clear();
        } finally {
          lock.unlock();
        }
      }
    }
  }

}
