/*
 * Gives callers controllers for talking to devices: a TCP or TLS byte stream per connection key,
 * and a UDP broadcast sender. The static factory methods hand out SocketWrapper and Broadcast
 * objects. Every SocketWrapper asks the one shared SocketManager for its socket, so controllers
 * that use the same key share a single socket. The manager first tries a plain TCP connection and
 * falls back to TLS 1.2, caching sockets per key and closing them from a daemon timer once they
 * sit idle. Stream controllers must be connected before reading or writing, and a broadcast must
 * be opened before writing.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.multiviewer.datamodel.communication.ssl.SavingTrustManager;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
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
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TeraIOController {

    private final static Logger LOG = Logger.getLogger(TeraIOController.class.getName());
    /**
     * Single process-wide socket cache; it is created when the class is first initialised, which
     * also starts its idle-socket timer.
     */
    private final static SocketManager MANAGER = new SocketManager();

    protected TeraIOController() {
    }

    /**
     * The string is used as the host name; port 0 is passed on, so SocketManager picks its default
     * plain or TLS port.
     */
    public static ReadWriteController createIP(final String connectionString) {
        return new SocketWrapper(connectionString);
    }

    public static ReadWriteController createIP(final String hostName, final int port) {
        return new SocketWrapper(hostName, port);
    }

    /**
     * Sends to address at port from a socket bound to interfaceAddress on any free local port.
     */
    public static BroadcastController createBroadcast(final InterfaceAddress interfaceAddress, final int port, final InetAddress address) {
        return new Broadcast(interfaceAddress, port, address);
    }

    /**
     * Like createBroadcast(interfaceAddress, port, address), but the socket is bound to srcPort
     * instead of a free port.
     */
    public static BroadcastController createBroadcast(final int srcPort, final InterfaceAddress interfaceAddress, final int port, final InetAddress address) {
        return new Broadcast(srcPort, interfaceAddress, port, address);
    }

    /**
     * UDP sender that is driven by its own open and close instead of the key-based connect and
     * disconnect.
     */
    public static interface BroadcastController extends WriteController {

        void open() throws SocketException;

        void close();
    }

    public static interface ReadWriteController extends ReadController, WriteController {
    }

    public static interface WriteController extends OpenCloseController {

        void write(byte[] b, int off, int len) throws IOException;

        void write(byte[] b) throws IOException;

        void write(int b) throws IOException;
    }

    public static interface ReadController extends OpenCloseController {

        int available() throws IOException;

        int read(byte[] b, int off, int len) throws IOException;

        int read(byte[] b) throws IOException;

        int read() throws IOException;
    }

    /**
     * Every method takes a key that names the shared connection in SocketManager; the same key
     * from different controllers means the same socket.
     */
    public static interface OpenCloseController {

        void connect(long key) throws DeviceConnectionException;

        /**
         * Connects only when the connection for this key is not open.
         */
        void ensureConnection(long key) throws DeviceConnectionException;

        void disconnect(long key);

        void addConnectionListener(long key, ConnectionListener listener);
        
        void removeConnectionListener(long key, ConnectionListener listener);
    }

    /**
     * Base for stream controllers: one fair lock guards the streams, so each read, write, connect
     * or disconnect runs alone and waiting threads go in arrival order. Subclasses open the
     * connection in connectImpl and hand over their streams and closeable through the setters.
     */
    private static abstract class Impl implements ReadWriteController {

        /**
         * Fair and reentrant; reentrancy lets connect and ensureConnection call disconnect from
         * their catch blocks while still holding it.
         */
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

        @Override
        public final void disconnect(long key) {
            lock.lock();
            LOG.info("close socket: " + key);
            try {
                disconnectImpl(key);
                if (null != inputStream) {
                    try {
                        this.inputStream.close();
                    } catch (IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    } finally {
                        this.inputStream = null;
                    }
                }
                if (null != outputStream) {
                    try {
                        this.outputStream.close();
                    } catch (IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    } finally {
                        this.outputStream = null;
                    }
                }
                if (null != closeable) {
                    try {
                        this.closeable.close();
                    } catch (IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    } finally {
                        this.closeable = null;
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * No-op by default; subclasses drop their own connection state here.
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
        public final int read(byte[] b, int off, int len) throws IOException {
            lock.lock();
            try {
                return getInputStream().read(b, off, len);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final int read(byte[] b) throws IOException {
            lock.lock();
            try {
                return getInputStream().read(b);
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
        public final void write(byte[] b, int off, int len) throws IOException {
            lock.lock();
            try {
                getOutputStream().write(b, off, len);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final void write(byte[] b) throws IOException {
            lock.lock();
            try {
                getOutputStream().write(b);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final void write(int b) throws IOException {
            lock.lock();
            try {
                getOutputStream().write(b);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Subclasses call these setters from connectImpl; disconnect later closes and clears
         * whatever was set.
         */
        protected final void setCloseable(final Closeable closeable) {
            this.closeable = closeable;
        }

        protected final void setOutputStream(final OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        protected final void setInputStream(final InputStream inputStream) {
            this.inputStream = inputStream;
        }

        /**
         * Throwing here makes a read before connect, or after disconnect, fail at once instead of
         * doing nothing.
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
     * Sends whole byte arrays as single UDP datagrams; only open, write(byte[]) and close do any
     * work.
     */
    private final static class Broadcast implements BroadcastController {

        private final int srcPort;
        private final InterfaceAddress interfaceAddress;
        /**
         * Null until open runs, so write depends on open having been called first.
         */
        private DatagramSocket socket;
        private final int port;
        private final InetAddress broadcast;

        public Broadcast(final InterfaceAddress interfaceAddress, final int port, final InetAddress address) {
            this(0, interfaceAddress, port, address);
        }

        /**
         * A srcPort of 0 binds the socket to any free port.
         */
        public Broadcast(final int srcPort, final InterfaceAddress interfaceAddress, final int port, final InetAddress address) {
            this.srcPort = srcPort;
            this.interfaceAddress = interfaceAddress;
            this.port = port;
            this.broadcast = address;
        }

        @Override
        public void open() throws SocketException {
            // Binding to the interface's own address chooses which network interface sends;
            // srcPort 0 lets the system choose the local port.
            final InetSocketAddress adr = new InetSocketAddress(interfaceAddress.getAddress(), srcPort);
            this.socket = new DatagramSocket(adr);
            // The broadcast flag must be set before datagrams can go to a broadcast address.
            this.socket.setBroadcast(true);
        }

        @Override
        public void write(final byte[] b) throws IOException {
            // One datagram per call, carrying all of b, sent to the stored address and port.
            final DatagramPacket pkt = new DatagramPacket(b, 0, b.length, broadcast, port);
            this.socket.send(pkt);
        }

        @Override
        public void close() {
            // The null check lets close run even when open never ran or failed.
            if (this.socket != null) {
                this.socket.close();
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void write(int b) throws IOException {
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

    /**
     * Stream controller over a TCP or TLS socket owned by SocketManager; the wrapper only
     * remembers the socket it last took its streams from.
     */
    private final static class SocketWrapper extends Impl {

        private final String host;
        private final int port;
        private Socket sock;

        public SocketWrapper(final String connectionString) {
            // Port 0 makes SocketManager use its default port for whichever protocol it ends up
            // using.
            this(connectionString, 0);
        }
        
        public SocketWrapper(final String connectionString, final int port) {
            super();
            this.host = connectionString;
            this.port = port;
        }
        
        @Override
        public void addConnectionListener(long key, ConnectionListener listener) {
            // The manager keeps only the first listener per key and calls it when a new socket for
            // that key opens.
            MANAGER.addSocketistener(key,listener);
        }
        
        @Override
        public void removeConnectionListener(long key, ConnectionListener listener) {
            // Removes whatever listener is stored for the key, even if it is not the one given.
            MANAGER.removeSocketListener(key, listener);
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // The manager returns its cached socket for the key or a new one. Streams are only
            // replaced when the socket object differs from the last one, for example after the
            // deallocator closed the old socket and a new one was opened; on a cache hit the
            // current streams are kept.
            final Socket oldSock = sock;
            sock = MANAGER.getSocket(key, host, port);
            if (oldSock == null || !oldSock.equals(sock)) {
                // Reads block for at most 10000 ms before the socket throws
                // SocketTimeoutException.
                sock.setSoTimeout(10000);
                setCloseable(sock);
                setOutputStream(sock.getOutputStream());
                setInputStream(sock.getInputStream());
            }
        }

        @Override
        protected void ensureConnectionImpl(long key) throws IOException {
            // Reconnects when this wrapper never connected, or when the manager no longer holds
            // the key, for example after the idle timer removed it.
            if (null == sock || !MANAGER.isValid(key)) {
                connectImpl(key);
            }
        }

        @Override
        protected void disconnectImpl(long key) {
            // Only drops the manager entry; Impl.disconnect then closes the socket through the
            // closeable.
            MANAGER.remove(key);
            sock = null;
        }

        @Override
        protected String getConnectionInformation() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Connection to ");
            sb.append(host);
            sb.append(" failed.");
            return sb.toString();
        }
    }

    /**
     * Holds one socket per key, with all map access guarded by one lock. getSocket creates and
     * registers sockets and stamps each request time, SocketDeallocator closes sockets whose last
     * stamp is too old, and remove drops entries on disconnect.
     */
    private final static class SocketManager {

        /**
         * Both the timer period and the idle limit, in milliseconds.
         */
        private final static long INTERVAL = 30000L;
        /**
         * Connect timeout in milliseconds for both the plain and the TLS attempt.
         */
        private final static int CONNECT_TIMEOUT = 1000;
        /**
         * Password used both to load and to store the keystore.
         */
        private final static String PASSPHRASE = "changeit";
        private final static String TOOL_CERT_FILENAME = "jssecacerts";
        private final static String DEFAULT_CERT_FILENAME = "cacerts";
        private KeyStore ks;
        private SavingTrustManager tm;

        /**
         * sockets and lastRequestMapper share the same keys: getSocket puts into both, and remove
         * and the deallocator remove from both.
         */
        private final Map<Long, Socket> sockets = new HashMap<>();
        private final Map<Long, Long> lastRequestMapper = new HashMap<>();
        private static Timer timer;
        private final Lock lock = new ReentrantLock();
        private final Map<Long, ConnectionListener> listenerMap = new HashMap<>();

        public SocketManager() {
            // Daemon timer, so it does not keep the JVM alive; the first run comes after one
            // INTERVAL, then one every INTERVAL.
            timer = new Timer("SocketManager", true);
            timer.schedule(new SocketDeallocator(), INTERVAL, INTERVAL);
        }

        public void addSocketistener(final long key, final ConnectionListener listener) {
            // If a listener is already stored for the key, the new one is ignored.
            this.lock.lock();

            try {
                if (!listenerMap.containsKey(key)) {
                    listenerMap.put(key, listener);
                }
            } finally {
                this.lock.unlock();
            }
        }

        public void removeSocketListener(long key, ConnectionListener listener) {
            this.lock.lock();

            try {
                listenerMap.remove(key);
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * True while a socket for this key is open; a hit also counts as a request, so the idle
         * deallocator keeps the socket.
         */
        public boolean isValid(final long key) {
            this.lock.lock();
            try {
                if (sockets.containsKey(key)) {
                    lastRequestMapper.put(key, System.currentTimeMillis());
                    return true;
                }
                return false;
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Called by getSocket under the lock, and only after a new socket was registered, not on
         * cache hits.
         */
        private void fireSocketOpened(final long key) {
            final ConnectionListener listener = this.listenerMap.get(key);
            if (listener != null) {
                listener.connected();
            }
        }

        /**
         * Returns the cached socket for the key, or builds one, first as a plain TCP socket and
         * then with a TLS attempt. Every successful call updates the key's last request time,
         * which keeps the socket from the deallocator. The lock is held across the network
         * connect, so calls for other keys wait through the connect timeouts.
         */
        public Socket getSocket(final long key, final String host, final int port) throws IOException {
            this.lock.lock();
            try {
                if (!this.sockets.containsKey(key)) {
                    Socket socket;
                    try {
                        socket = new Socket();
                        // Nagle is turned off so small writes go out at once.
                        socket.setTcpNoDelay(true);
                        // Port 0 selects TeraConstants.CFG_PORT. Any exception here, including a
                        // timeout after CONNECT_TIMEOUT, leaves socket null and moves on to TLS.
                        socket.connect(new InetSocketAddress(host, port == 0 ? TeraConstants.CFG_PORT : port), CONNECT_TIMEOUT);
                    } catch (Exception e) {
                        socket = null;
                        LOG.log(Level.INFO, "Creating non secure socket: {0}  host {1} failed", new Object[]{String.valueOf(key), host});
                    }
                    if (socket == null) {
                        try {
                            // init counts attempts: success sets it to 2 to end the loop, and an
                            // SSLException from the handshake saves the certificates and adds one,
                            // so there are at most two handshakes. Trace: the first handshake
                            // fails, init becomes 1 and certificates are written; the keystore is
                            // reloaded, the second handshake succeeds and init becomes 2.
                            int init = 0;
                            do {
                                // Reloaded on each pass so the second attempt sees the
                                // certificates saved by the first.
                                loadingKeyStore();
                                SSLContext context = SSLContext.getInstance("TLSv1.2");
                                // Set up the trust manager factory
                                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                                tmf.init(ks);
                                // The factory's first trust manager is wrapped in a
                                // SavingTrustManager, whose getChain is read later both to save
                                // certificates and to decide whether the socket is kept.
                                X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
                                tm = new SavingTrustManager(defaultTrustManager);
                                context.init(null, new TrustManager[]{tm}, null);
                                SSLSocketFactory factory = context.getSocketFactory();
                                SSLSocket sslSocket = (SSLSocket) factory.createSocket();
                                // Port 0 selects TeraConstants.CFG_PORT_SSL here; an explicit port
                                // is used unchanged for both the plain and the TLS attempt.
                                sslSocket.connect(new InetSocketAddress(host, port == 0 ? TeraConstants.CFG_PORT_SSL : port), CONNECT_TIMEOUT);
                                try {
                                    sslSocket.startHandshake();
                                    socket = sslSocket;
                                    init = 2;
                                } catch (SSLException ex) {
                                    saveCertificates();
                                    init++;
                                    LOG.log(Level.INFO, "save certificate, and retry socket connect");
                                }
                            } while (init < 2);
                            // A null chain from the trust manager discards the socket, so
                            // getSocket then throws.
                            if (tm.getChain() == null) {
                                socket = null;
                            } else {
                                LOG.log(Level.INFO, "Creating secure socket: {0}  host {1}", new Object[]{String.valueOf(key), host});
                            }
                        } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException ex) {
                            LOG.log(Level.SEVERE, String.format("Creating secure socket %s %s failed", String.valueOf(key), host));
                        }
                    }
                    // Callers get an IOException, which Impl turns into a
                    // DeviceConnectionException after disconnecting.
                    if (socket == null) {
                        LOG.log(Level.SEVERE, "Creating socket: {0}  host {1} failed", new Object[]{String.valueOf(key), host});
                        throw new IOException("Creating socket failed");
                    }
                    this.sockets.put(key, socket);
                    this.fireSocketOpened(key);
                }
                this.lastRequestMapper.put(key, System.currentTimeMillis());
                return this.sockets.get(key);
            } finally {
                this.lock.unlock();
            }
        }

        public void remove(final long key) {
            // Does not close the socket; Impl.disconnect closes it through the closeable.
            lock.lock();
            try {
                this.sockets.remove(key);
                this.lastRequestMapper.remove(key);
            } finally {
                lock.unlock();
            }
        }

        private final class SocketDeallocator extends TimerTask {

            /**
             * Expired keys are collected here and removed after the loop, because removing from
             * lastRequestMapper while iterating its entry set would throw
             * ConcurrentModificationException.
             */
            private final List<Long> deleteableKeys = new ArrayList<>();

            @Override
            public void run() {
                // Runs under the same lock as getSocket and isValid, so a lookup and an idle close
                // never interleave.
                lock.lock();
                try {
                    for (Map.Entry<Long, Long> entry : lastRequestMapper.entrySet()) {
                        // Closes a socket that is idle for more than INTERVAL when a run happens.
                        // Since runs are INTERVAL apart, a socket can stay open for up to about
                        // two intervals: stamped at T+1 after a run at T, it is 29999 ms old at
                        // T+30000 and is only closed at T+60000.
                        if (entry.getValue() + INTERVAL < System.currentTimeMillis()) {
                            final Socket socket = sockets.remove(entry.getKey());
                            this.deleteableKeys.add(entry.getKey());
                            try {
                                // Closing here makes a wrapper that still holds these streams fail
                                // on its next read or write, until ensureConnection or connect
                                // gets a new socket.
                                socket.getInputStream().close();
                                socket.close();
                            } catch (final IOException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                            LOG.log(Level.INFO, "close socket: {0}", String.valueOf(entry.getKey()));
                        }
                    }
                    for (final Long key : this.deleteableKeys) {
                        lastRequestMapper.remove(key);
                    }
                    this.deleteableKeys.clear();
                } finally {
                    lock.unlock();
                }
            }
        }

        /**
         * Looks for jssecacerts in the working directory, then for jssecacerts and then cacerts
         * under the Java home lib/security directory; the working-directory file is the one
         * saveCertificates writes. Load failures are only logged, leaving ks as it was.
         */
        private void loadingKeyStore() {
            try {
                File file = new File("jssecacerts");
                if (!file.isFile()) {
                    File dir = new File(new File(System.getProperty("java.home"), "lib"), "security");
                    file = new File(dir, "jssecacerts");
                    if (!file.isFile()) {
                        file = new File(dir, "cacerts");
                    }
                }
                InputStream in = new FileInputStream(file);
                ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(in, PASSPHRASE.toCharArray());
            } catch (KeyStoreException | NoSuchAlgorithmException | IOException | CertificateException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        /**
         * Adds each certificate of the chain under an alias numbered from 1 and rewrites the whole
         * keystore file after each one, so a failure on one certificate still leaves the earlier
         * ones on disk.
         */
        private void saveCertificates() {
            for (int i = 0; i < tm.getChain().length; i++) {
                X509Certificate cert = tm.getChain()[i];
                // Certificate i gets the suffix i + 1, so the first chain entry ends in "-1"; a
                // later save under the same alias replaces that entry.
                String alias = "ihse1" + "-" + (i + 1);
                try {
                    ks.setCertificateEntry(alias, cert);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream("jssecacerts"));
                    ks.store(out, PASSPHRASE.toCharArray());
                    out.close();
                } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
