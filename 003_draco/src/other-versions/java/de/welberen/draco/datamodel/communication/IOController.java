/*
 * Creates stream controllers behind small read, write and connect interfaces: one for a TCP
 * socket, one for reading a file, one for writing a file and one for UDP broadcast. The socket and
 * file controllers share Impl, which holds the streams and a fair lock. That lock makes connect,
 * disconnect, every read and every write run one at a time per controller, and disconnect closes
 * everything. TCP controllers take their socket from one static SocketManager keyed by a long, so
 * controllers that connect with the same key share one socket and its streams. A daemon timer in
 * that manager closes sockets whose key has not been requested within the interval.
 */
package de.welberen.draco.datamodel.communication;

import de.welberen.draco.common.io.CloseableSocket;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;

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
import java.net.SocketException;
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

/**
 * A controller manages and owns the in-/output streams and implements the
 * general flow of close and open of streams. Also it is responsible for close
 * and open of a shared socket that is needed for several controller when a
 * connection-less port-number is allocated, that needs the same socket.
 *
 */
public class IOController {

    private static final Logger LOG = Logger.getLogger(IOController.class.getName());
    /**
     * Single instance for the whole class; its constructor starts the deallocation timer when
     * IOController is initialised.
     */
    private static final SocketManager SOCKET_MANAGER = new SocketManager();

    protected IOController() {
    }

    /**
     * Returns an unconnected controller; the socket is obtained only in connect(key), and the key
     * decides which shared socket is used.
     */
    public static ReadWriteController createIP(String host, int port) {
        return new Socket(host, port);
    }

    /**
     * The returned controller must be opened with open() before write(byte[]) can send anything.
     */
    public static BroadcastController createBroadcast(InterfaceAddress interfaceAddress, int port, InetAddress broadcast) {
        return new Broadcast(interfaceAddress, port, broadcast);
    }

    /**
     * The file is opened only on connect, so a missing file surfaces there as
     * DeviceConnectionException.
     */
    public static ReadController createFileInput(File inputFile) {
        return new FileInput(inputFile);
    }

    public static ReadController createFileInput(String inputFilePath) {
        return createFileInput(new File(inputFilePath));
    }

    /**
     * connect opens a FileOutputStream, which truncates an existing file rather than appending to
     * it.
     */
    public static WriteController createFileOutput(File outputFile) {
        return new FileOutput(outputFile);
    }

    public static WriteController createFileOutput(String outputFilePath) {
        return createFileOutput(new File(outputFilePath));
    }

    /**
     * Base for the stream-backed controllers: subclasses implement connectImpl, which stores
     * streams and an extra Closeable through the setters, and Impl wraps every operation in the
     * lock. Reading or writing before a successful connect, or after disconnect, throws
     * NullPointerException from the getters.
     */
    private static abstract class Impl implements ReadWriteController {

        /**
         * Fair lock, so waiting threads acquire it roughly in arrival order; a read that blocks
         * holds it, delaying writes on the same controller until it returns or times out.
         */
        private final Lock lock = new ReentrantLock(true);
        private OutputStream outputStream = null;
        private InputStream inputStream = null;
        /**
         * Closed last on disconnect, after both streams; for the socket controller it is the
         * socket itself.
         */
        private Closeable closeable = null;

        @Override
        public final void connect(long key) throws DeviceConnectionException {
            lock.lock();
            try {
                // On IOException, disconnect releases whatever connectImpl had already set, so no
                // half-opened socket or file stays held; the lock is reentrant, so the nested lock
                // in disconnect does not block.
                connectImpl(key);
            } catch (IOException ioe) {
                disconnect(key);
                throw new DeviceConnectionException("Error, connecting! "+getConnectionInformation(), ioe);
            } finally {
                lock.unlock();
            }
        }

        protected abstract void connectImpl(long key) throws IOException;

        protected abstract String getConnectionInformation();

        @Override
        public final void disconnect(long key) {
            lock.lock();
            try {
                LOG.info("close socket: " + key);
                // The subclass hook runs before the streams are closed. Each close failure is only
                // logged and the field is nulled in finally, so one failing close does not stop
                // the others and disconnect itself does not throw.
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
         * No-op by default; only the socket controller overrides it.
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
                // Delegates directly; as with any InputStream, -1 signals end of stream.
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
                // Every write flushes at once, so data leaves immediately instead of waiting in a
                // buffer.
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

        /**
         * Called from connectImpl and so under the lock held by connect.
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

        private InputStream getInputStream() {
            // Null here means the controller is not connected or was already disconnected.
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
     * Sends UDP datagrams to a broadcast address and fixed port from a socket bound to one local
     * interface; it does not use Impl or its lock.
     */
    private static final class Broadcast implements BroadcastController {

        private final InterfaceAddress interfaceAddress;
        private DatagramSocket socket;
        private final int port;
        private final InetAddress broadcast;

        Broadcast(InterfaceAddress interfaceAddress, int port, InetAddress broadcast) {
            this.interfaceAddress = interfaceAddress;
            this.port = port;
            this.broadcast = broadcast;
        }

        @Override
        public void open() throws SocketException {
            // Port 0 lets the system pick a free local port; only the local address is tied to the
            // interface.
            final InetSocketAddress adr = new InetSocketAddress(interfaceAddress.getAddress(), 0);
            socket = new DatagramSocket(adr);
            // Sending to a broadcast address requires SO_BROADCAST to be enabled on the socket.
            socket.setBroadcast(true);
        }

        @Override
        public void write(byte[] data) throws IOException {
            // The whole array goes out as a single datagram to the broadcast address and port.
            DatagramPacket packet = new DatagramPacket(data, 0, data.length, broadcast, port);
            socket.send(packet);
        }

        @Override
        public void close() {
            // The null check lets close be called when open never ran or failed before creating
            // the socket.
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
     * TCP controller whose socket is owned by SOCKET_MANAGER and looked up by the key passed to
     * connect.
     */
    private static final class Socket extends Impl {

        private final String host;
        private final int port;
        private CloseableSocket sock;

        Socket(String host, int port) {
            super();
            this.host = host;
            this.port = port;
        }

        @Override
        public void addConnectionListener(long key, ConnectionListener listener) {
            SOCKET_MANAGER.addSocketistener(key, listener);
        }

        @Override
        public void removeConnectionListener(long key, ConnectionListener listener) {
            SOCKET_MANAGER.removeSocketListener(key, listener);
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // Streams are rebound only when the manager returns a different socket than last time.
            // For example, the first connect with key 5 finds oldSock null and binds streams. A
            // second connect with key 5 within the idle interval gets the same socket and keeps
            // them. If the deallocator closed it meanwhile, a new socket is created, equals fails
            // and the streams are replaced.
            final CloseableSocket oldSock = sock;
            sock = SOCKET_MANAGER.getSocket(key, host, port);
            if (oldSock == null || !oldSock.equals(sock)) {
                // Reads block at most 10 seconds before throwing SocketTimeoutException, which
                // bounds how long a read keeps the controller lock.
                sock.setSoTimeout(10000);
                setCloseable(sock);
                setOutputStream(sock.getOutputStream());
                setInputStream(sock.getInputStream());
            }
        }

        @Override
        protected void disconnectImpl(long key) {
            // Drops the key for every controller sharing it, so the next getSocket with this key
            // opens a new connection; Impl.disconnect then closes the streams and the socket.
            SOCKET_MANAGER.remove(key);
            sock = null;
        }

        @Override
        protected String getConnectionInformation() {
            // Used in the message of the DeviceConnectionException thrown by connect.
            return "Connection to " + host + ":" + port + " failed.";
        }
    }

    /**
     * Read-only controller: its output stream stays null, so any write throws
     * NullPointerException.
     */
    private static final class FileInput extends Impl {

        private final File file;

        FileInput(File file) {
            super();
            this.file = file;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            setInputStream(createInputStream());
        }

        private InputStream createInputStream() throws IOException {
            return new FileInputStream(file);
        }

        @Override
        protected String getConnectionInformation() {
            return String.format("Opening File(%s) for reading failed.", file.getAbsolutePath());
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
     * Write-only controller: its input stream stays null, so any read or available call throws
     * NullPointerException.
     */
    private static final class FileOutput extends Impl {

        private final File file;

        FileOutput(File file) {
            super();
            this.file = file;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            setOutputStream(createOutputStream());
        }

        private OutputStream createOutputStream() throws IOException {
            return new FileOutputStream(file);
        }

        @Override
        protected String getConnectionInformation() {
            return String.format("Opening File(%s) for writing failed.", file.getAbsolutePath());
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
     * Keeps one open socket per key, the time each key was last requested, and at most one
     * listener per key; one lock guards all three maps and the timer task takes the same lock.
     */
    private static final class SocketManager {

        /**
         * Milliseconds, used both as the timer period and as the idle limit.
         */
        private static final long INTERVAL = 30000;
        private final Map<Long, CloseableSocket> sockets = new HashMap<>();
        private final Map<Long, Long> lastRequestMapper = new HashMap<>();
        private static Timer timer;
        private final Lock lock = new ReentrantLock();
        private Map<Long, ConnectionListener> listenerMap = new HashMap<>();

        SocketManager() {
            // Daemon thread, so the timer does not keep the JVM alive; the first run comes one
            // interval after construction, then one every interval.
            timer = new Timer("SocketManager", true);
            timer.schedule(new SocketDeallocator(), INTERVAL, INTERVAL);
        }

        public void addSocketistener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // Only the first listener registered for a key is kept; later ones are ignored
                // until it is removed.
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
                // Removes whatever listener is stored for the key, whether or not it is the one
                // passed in.
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        private void fireSocketOpened(long key) {
            // Called only from getSocket with the lock held and only after a new socket has
            // connected, so the listener runs inside the lock.
            final ConnectionListener listener = listenerMap.get(key);
            if (listener != null) {
                listener.connected();
            }
        }

        public CloseableSocket getSocket(long key, String host, int port) throws IOException {
            lock.lock();
            try {
                // A socket is created only for an unknown key; connect waits at most 1000 ms, and
                // an IOException propagates with nothing stored for the key.
                if (!sockets.containsKey(key)) {
                    CloseableSocket socket = new CloseableSocket();
                    // Disables Nagle's algorithm so small writes go out without waiting to be
                    // combined.
                    socket.setTcpNoDelay(true);
                    socket.connect(new InetSocketAddress(host, port), 1000);
                    sockets.put(key, socket);
                    fireSocketOpened(key);
                    LOG.info("create socket: " + key + "  host " + host);
                }
                // Every request, new or reused, refreshes the timestamp that the deallocator
                // checks.
                lastRequestMapper.put(key, System.currentTimeMillis());
                return sockets.get(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Only forgets the socket and its timestamp; closing it is up to the caller.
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
         * Closes sockets that have not been requested within the interval.
         */
        private final class SocketDeallocator extends TimerTask {

            /**
             * Keys are collected first because removing from lastRequestMapper while iterating its
             * entry set would throw ConcurrentModificationException; the list is reused and
             * cleared after each run.
             */
            private final List<Long> deleteableKeys = new ArrayList<>();

            @Override
            public void run() {
                lock.lock();
                try {
                    for (Map.Entry<Long, Long> entry : lastRequestMapper.entrySet()) {
                        // A key expires once its last request is more than one interval old. For
                        // example, a last request at 1000 ms and a run at 31001 ms give 1000 +
                        // 30000 = 31000 < 31001, so the socket is closed. Because runs are one
                        // interval apart, an idle socket lives between 30 and 60 seconds.
                        if (entry.getValue() + INTERVAL < System.currentTimeMillis()) {
                            final CloseableSocket socket = sockets.remove(entry.getKey());
                            deleteableKeys.add(entry.getKey());
                            try {
                                // The input stream is closed before the socket; a failure is only
                                // logged, and the key is still dropped from both maps.
                                socket.getInputStream().close();
                                socket.close();
                            } catch (IOException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                            LOG.info("close socket: " + entry.getKey());
                        }
                    }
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
     * Returned by createIP and implemented by Impl, so every Impl subclass offers both directions
     * by type, but only the streams set in its connectImpl work.
     */
    public static interface ReadWriteController extends ReadController, WriteController {
    }

    public static interface WriteController extends OpenCloseController {

        public void write(byte[] data, int offset, int length) throws IOException;

        public void write(byte[] data) throws IOException;

        public void write(int data) throws IOException;
    }

    public static interface ReadController extends OpenCloseController {

        public int available() throws IOException;

        public int read(byte[] data, int offset, int length) throws IOException;

        public int read(byte[] data) throws IOException;

        public int read() throws IOException;
    }

    /**
     * For TCP controllers the key given to connect and disconnect selects the shared socket; file
     * controllers only log it on disconnect.
     */
    public static interface OpenCloseController {

        public void connect(long key) throws DeviceConnectionException;

        public void disconnect(long key);

        public void addConnectionListener(long key, ConnectionListener listener);

        public void removeConnectionListener(long key, ConnectionListener listener);
    }

    /**
     * Uses open and close instead of connect and disconnect.
     */
    public static  interface BroadcastController extends WriteController {
        public void open() throws SocketException;
        public void close();
    }

}
