/*
 * Builds byte-stream and UDP-broadcast endpoints for talking to multiviewer devices. TCP endpoints
 * come from createIP as SocketWrapper instances, which on connect ask one shared SocketManager for
 * a socket. The manager tries a plain TCP connection first, falls back to TLS, caches the socket
 * under the caller's key and closes it once it has gone unrequested for a while. Impl serialises
 * connect, disconnect, reads and writes on one fair lock and holds the streams of the current
 * socket. Broadcast sends UDP datagrams from a chosen network interface and must be opened before
 * it can write.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.communication.ssl.TrustManagerManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MultiviewerIOController {

    private static final Logger LOG = Logger.getLogger(MultiviewerIOController.class.getName());

    /**
     * Shared by every SocketWrapper, so all wrappers that connect with the same key end up on the
     * same cached socket.
     */
    private static final SocketManager MANAGER = new SocketManager();

    /**
     * Protected, so callers outside a subclass or the package obtain controllers only through the
     * static factory methods.
     */
    protected MultiviewerIOController() {
    }

    
    /**
     * Port 0 is passed on, and the socket manager turns it into the default plain or TLS port when
     * it connects.
     */
    public static ReadWriteController createIP(final String host) {
        return new SocketWrapper(host);
    }

    public static ReadWriteController createIP(final String host, final int port) {
        return new SocketWrapper(host, port);
    }

    /**
     * The returned controller has no socket until open is called.
     */
    public static BroadcastController createBroadcast(final InterfaceAddress interfaceAddress, final int port, final InetAddress broadcast) {
        return new Broadcast(interfaceAddress, port, broadcast);
    }

    /**
     * Keeps the streams and the closeable for the current connection and guards all access to them
     * with one lock. Subclasses only supply connectImpl, the error text and, optionally,
     * disconnectImpl.
     */
    private static abstract class Impl implements ReadWriteController {

        /**
         * Fair, so waiting readers and writers get the lock in arrival order. It is reentrant,
         * which lets connect call disconnect while it still holds the lock.
         */
        private final Lock lock = new ReentrantLock(true);
        private OutputStream outputStream = null;
        private InputStream inputStream = null;
        /**
         * The object that owns the streams, for SocketWrapper the socket itself, closed after both
         * streams in disconnect.
         */
        private Closeable closeable = null;

        @Override
        public final void connect(long key) throws DeviceConnectionException {
            lock.lock();
            try {
                // An IOException from connectImpl is turned into a DeviceConnectionException only
                // after disconnect has torn down any partly set state. That cleanup takes the same
                // lock again, which works because the lock is reentrant.
                connectImpl(key);
            } catch (IOException ioe) {
                disconnect(key);
                throw new DeviceConnectionException("Error, connecting! " + getConnectionInformation(), ioe);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Must install the streams and closeable through the protected setters, otherwise every
         * later read or write throws a NullPointerException.
         */
        protected abstract void connectImpl(final long key) throws IOException;

        protected abstract String getConnectionInformation();

        /**
         * The teardown order is: subclass cleanup first, then the input stream, the output stream
         * and finally the closeable. Each close failure is logged and the field is still reset to
         * null, so one failing close does not stop the others.
         */
        @Override
        public final void disconnect(long key) {
            lock.lock();
            try {
                LOG.info("close socket: " + key);
                // Runs before the streams are closed, so for SocketWrapper the manager forgets the
                // key before the socket goes away.
                disconnectImpl(key);
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe2) {
                        LOG.log(Level.SEVERE, null, ioe2);
                    } finally {
                        inputStream = null;
                    }
                }

                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe2) {
                        LOG.log(Level.SEVERE, null, ioe2);
                    } finally {
                        outputStream = null;
                    }
                }

                if (null != closeable) {
                    try {
                        closeable.close();
                    } catch (IOException ioe2) {
                        LOG.log(Level.SEVERE, null, ioe2);
                    } finally {
                        closeable = null;
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Hook with an empty default for subclasses that keep extra connection state.
         */
        protected void disconnectImpl(long key) {
        }

        @Override
        public final int available() throws IOException {
            // always: lock before inputstream
            lock.lock();
            try {
                return getInputStream().available();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final int read(byte[] data) throws IOException {
            // always: lock before inputstream
            lock.lock();
            try {
                return getInputStream().read(data);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final int read() throws IOException {
            // always: lock before inputstream
            lock.lock();
            try {
                return getInputStream().read();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final void write(byte[] data) throws IOException {
            // always: lock before outputstream
            lock.lock();
            try {
                // The flush after every write pushes the bytes out at once instead of leaving them
                // in a stream buffer.
                getOutputStream().write(data);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final void write(int data) throws IOException {
            // always: lock before outputstream
            lock.lock();
            try {
                getOutputStream().write(data);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        /**
         * The setters only store the reference and do not close what was set before.
         */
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
         * Called only with the lock held, so the stream cannot be swapped or nulled by a
         * concurrent disconnect between this check and its use.
         */
        private InputStream getInputStream() {
            if (null == this.inputStream) {

                // Before connect, or after disconnect, any read or available call fails here with
                // a NullPointerException rather than an IOException.
                throw new NullPointerException();
            }

            return this.inputStream;
        }

        private OutputStream getOutputStream() {
            if (null == this.outputStream) {

                throw new NullPointerException();
            }

            return this.outputStream;
        }
    }

    

    /**
     * Sends one-way UDP broadcast datagrams from one local interface to a fixed address and port;
     * only open, close and write(byte[]) do anything.
     */
    private static final class Broadcast implements BroadcastController {

        private final InterfaceAddress interfaceAddress;

        /**
         * Null until open is called, and write needs it to be set.
         */
        private DatagramSocket socket;

        private final int port;

        private final InetAddress broadcast;

        Broadcast(InterfaceAddress interfaceAddress, final int port, InetAddress broadcast) {
            this.interfaceAddress = interfaceAddress;
            this.port = port;
            this.broadcast = broadcast;
        }

        @Override
        public void open() throws SocketException {
            // Port 0 lets the system pick a free local port, while the local address pins outgoing
            // traffic to the chosen interface.
            InetSocketAddress adr = new InetSocketAddress(interfaceAddress.getAddress(), 0);
            socket = new DatagramSocket(adr);
            // Broadcast permission has to be enabled before datagrams can be sent to a broadcast
            // address.
            socket.setBroadcast(true);
        }

        @Override
        public void write(byte[] data) throws IOException {
            // Each call sends the whole array as a single datagram to the broadcast address and
            // the port given at construction.
            DatagramPacket packet = new DatagramPacket(data, 0, data.length, broadcast, port);
            socket.send(packet);
        }

        /**
         * Can be called before open, because a null socket is skipped.
         */
        @Override
        public void close() {
            if (socket != null) {
                socket.close();
            }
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

    /**
     * TCP endpoint for one host. It gets its socket from the shared manager keyed by the connect
     * key, and it only rebinds its streams when the manager hands back a different socket.
     */
    private static final class SocketWrapper extends MultiviewerIOController.Impl {

        private final String host;
        private final int port;
        /**
         * Last socket received from the manager. It is compared with the next one so that repeated
         * connects on a live socket keep the same streams.
         */
        private Socket sock;

        /**
         * Port 0 leaves the choice between the default plain and TLS ports to the socket manager.
         */
        SocketWrapper(final String host) {
            this(host, 0);
        }

        SocketWrapper(final String host, final int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void addConnectionListener(long key, ConnectionListener listener) {
            MultiviewerIOController.MANAGER.addSocketistener(key, listener);
        }

        @Override
        public void removeConnectionListener(long key, ConnectionListener listener) {
            MultiviewerIOController.MANAGER.removeSocketListener(key, listener);
        }

        @Override
        protected void connectImpl(final long key) throws IOException {
            // Each call also refreshes the manager's last-request time for the key, which keeps an
            // active socket from being closed as idle.
            Socket oldSock = sock;
            sock = MultiviewerIOController.MANAGER.getSocket(key, host, port);
            // Socket.equals is identity here. If the manager closed the cached socket as idle and
            // built a new one, the streams are replaced; otherwise the existing streams stay in
            // use.
            if (oldSock == null || !oldSock.equals(sock)) {
                sock.setSoTimeout(10 * 1000); // 10 sec timeout
                setCloseable(sock);
                setOutputStream(sock.getOutputStream());
                setInputStream(sock.getInputStream());
            }
        }

        @Override
        protected void disconnectImpl(final long key) {
            // Only drops the key from the manager's maps; the socket is closed afterwards by
            // Impl.disconnect through the closeable.
            MultiviewerIOController.MANAGER.remove(key);
            this.sock = null;
        }

        @Override
        protected String getConnectionInformation() {
            return "Connection to " + host + " failed.";
        }

    }

    /**
     * Caches one socket per key, with the time it was last requested, under its own lock. A daemon
     * timer closes sockets that have not been requested recently.
     */
    private static final class SocketManager {

        /**
         * Both the timer period and the idle limit, in milliseconds.
         */
        private static final long INTERVAL = 30 * 1000;

        /**
         * Connect timeout, in milliseconds, for both the plain and the TLS attempt.
         */
        private static final int CONNECT_TIMEOUT = 1000;

        private final Map<Long, Socket> sockets;
        /**
         * Holds the key's last getSocket time in epoch milliseconds and is checked by
         * SocketDeallocator.
         */
        private final Map<Long, Long> lastRequestMapper;

        /**
         * Static but assigned in the constructor. Because MANAGER is the only instance, one timer
         * thread exists.
         */
        private static Timer timer;

        private final Lock lock;

        /**
         * Holds at most one listener per key.
         */
        private final Map<Long, ConnectionListener> listenerMap;

        /**
         * Always sync objects before use them!!
         */
        SocketManager() {
            lock = new ReentrantLock();

            this.lastRequestMapper = new HashMap<>();
            this.sockets = new HashMap<>();

            this.listenerMap = new HashMap<>();

            // A daemon timer does not keep the JVM alive. Its first run is one INTERVAL after
            // construction.
            timer = new Timer(SocketManager.class.getSimpleName(), true);
            timer.schedule(new SocketDeallocator(), INTERVAL, INTERVAL);
        }

        public void addSocketistener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // The first listener for a key wins, and later ones for the same key are silently
                // ignored.
                if (!listenerMap.containsKey(key)) {
                    listenerMap.put(key, listener);
                }
            } finally {
                lock.unlock();
            }
        }

        public void removeSocketListener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // Removes whatever listener the key has, even if it is not the one passed in.
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Reads listenerMap without locking and relies on being called from getSocket, which
         * already holds the lock.
         */
        private void fireSocketOpened(final long key) {
            ConnectionListener listener = listenerMap.get(key);
            if (listener != null) {
                listener.connected();
            }
        }

        /**
         * The socket is created only when the key has none cached. On a cache hit, or after
         * creating one, the request time is stamped and the cached socket is returned. A failure
         * of both the plain and the TLS attempt throws an IOException, and nothing is cached.
         */
        public Socket getSocket(long key, final String host, int port) throws IOException {
            lock.lock();
            try {
                if (!sockets.containsKey(key)) {
                    Socket socket;
                    try {
                        socket = new Socket();
                        // Disable Nagle's algorithm so that small messages are sent immediately.
                        socket.setTcpNoDelay(true);
                        // Port 0 picks CFG_PORT. Any other port is used as given for the plain
                        // attempt and again for the TLS attempt.
                        socket.connect(new InetSocketAddress(host, port == 0 ? MultiviewerConstants.CFG_PORT : port), CONNECT_TIMEOUT);
                    } catch (Exception e) {
                        socket = null;
                        LOG.log(Level.INFO, "Creating non secure socket: {0}  host {1} failed", new Object[]{String.valueOf(key), host});
                    }

                    // TLS is tried only when the plain TCP connect failed for any reason.
                    if (socket == null) {
                        try {
                            // Loop counter for the handshake retries: success sets it to 2 and
                            // each SSLException adds 1. For example, a failed first handshake
                            // makes it 1 and forces a second attempt with a freshly loaded
                            // context; a second failure makes it 2 and the loop ends with socket
                            // still null.
                            int init = 0;
                            TrustManagerManager tmm = new TrustManagerManager();
                            do {
                                // Reloaded on every pass, so certificates saved after a failed
                                // handshake are used by the retry.
                                SSLContext context = tmm.loadingKeyStore();
                                SSLSocketFactory factory = context.getSocketFactory();
                                SSLSocket sslSocket = (SSLSocket) factory.createSocket();
                                sslSocket.connect(new InetSocketAddress(host, port == 0 ? MultiviewerConstants.CFG_PORT_SSL : port), CONNECT_TIMEOUT);
                                try {
                                    sslSocket.startHandshake();
                                    socket = sslSocket;
                                    init = 2;
                                } catch (SSLException ex) {
                                    // certificates are saved only on handshake error
                                    tmm.saveCertificates();
                                    init++;
                                    LOG.log(Level.INFO, "save certificate, and retry socket connect");
                                }
                            } while (init < 2);
                            // A successful handshake is still dropped when the trust manager
                            // manager does not report the host as trusted.
                            if (!tmm.isTrusted()) {
                                socket = null;
                            } else {
                                LOG.log(Level.INFO, "Creating secure socket: {0}  host {1}", new Object[]{String.valueOf(key), host});
                            }
                        } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                            LOG.log(Level.SEVERE, String.format("Creating secure socket %s %s failed", String.valueOf(key), host));
                        }
                    }
                    // Reached when the plain attempt failed and TLS either threw, was not trusted
                    // or never completed a handshake.
                    if (socket == null) {
                        LOG.log(Level.SEVERE, "Creating socket: {0}  host {1} failed", new Object[]{String.valueOf(key), host});
                        throw new IOException("Creating socket failed");
                    }
                    // Listeners are notified only when a new socket is created and cached, not on
                    // cache hits.
                    sockets.put(key, socket);
                    fireSocketOpened(key);
                }
                // Stamped on every request, cached or new, which restarts the idle countdown for
                // the key.
                lastRequestMapper.put(key, System.currentTimeMillis());
                return sockets.get(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Forgets the key without closing its socket; closing stays with the caller.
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
         * Runs every INTERVAL and closes sockets whose last request is older than INTERVAL. For
         * example, a socket last requested at t=0 survives the run at t=30 s, because 0 + 30000 is
         * not less than 30000, and is closed at t=60 s. An idle socket therefore lives between 30
         * and 60 seconds.
         */
        private final class SocketDeallocator extends TimerTask {

            /**
             * Keys are collected here and removed after the loop, because removing from
             * lastRequestMapper while iterating over its entry set would break the iteration.
             */
            private final List<Long> deleteableKeys = new ArrayList<>();

            @Override
            public void run() {
                lock.lock();
                try {
                    for (Map.Entry<Long, Long> entry : lastRequestMapper.entrySet()) {
                        if (entry.getValue() + INTERVAL < System.currentTimeMillis()) {
                            // Removed from the socket map straight away, so a getSocket that waits
                            // for this lock creates a new socket for the key.
                            Socket socket = sockets.remove(entry.getKey());
                            deleteableKeys.add(entry.getKey());
                            try {
                                socket.getInputStream().close();
                                socket.close();
                            } catch (IOException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                            LOG.log(Level.INFO, "close socket: {0}", String.valueOf(entry.getKey()));
                        }
                    }

                    // Only the timestamp map needs this second pass; the socket map was already
                    // updated inside the loop.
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

    /**
     * Combined read and write endpoint returned by createIP.
     */
    public interface ReadWriteController extends ReadController, WriteController {
    }

    public interface WriteController extends OpenCloseController {

        void write(byte[] data) throws IOException;

        void write(int data) throws IOException;

    }

    public interface ReadController extends OpenCloseController {

        int available() throws IOException;

        int read(byte[] data) throws IOException;

        int read() throws IOException;

    }

    /**
     * Every operation takes a caller-chosen key, which the TCP implementation uses to share and
     * look up cached sockets.
     */
    public interface OpenCloseController {

        void connect(long key) throws DeviceConnectionException;

        void disconnect(long key);

        void addConnectionListener(long key, ConnectionListener listener);
        
        void removeConnectionListener(long key, ConnectionListener listener);
    
    }

    /**
     * Adds explicit open and close, because broadcast endpoints do not use the key-based connect.
     */
    public interface BroadcastController extends MultiviewerIOController.WriteController {

        void open() throws SocketException;

        void close();
    }
}
