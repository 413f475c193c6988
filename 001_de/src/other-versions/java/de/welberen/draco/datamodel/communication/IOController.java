/*
 * Builds controllers for TCP sockets, serial ports, files and UDP broadcasts behind the Read,
 * Write and OpenClose interfaces. Stream-backed kinds extend Impl, which runs each call under one
 * fair lock. connect calls the subclass's connectImpl to install input, output and closeable
 * resources, reads and writes use them, and disconnect closes and clears them, so connect must
 * come before any read or write. Socket controllers get their sockets from one static
 * SocketManager keyed by the caller's long key; its daemon timer closes sockets not requested
 * within 30 seconds. Broadcast keeps its own DatagramSocket, opened by open and released by close.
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
 * Factory for controllers that read from and write to sockets, UART devices, files and broadcasts.
 */
public class IOController {

    private static final Logger LOG = Logger.getLogger(IOController.class.getName());
    /**
     * One manager serves every Socket controller and starts its sweep timer when this class
     * initializes. Sockets are shared by key, so the first request for a key decides the host and
     * port that key's socket connects to.
     */
    private static final SocketManager manager = new SocketManager();

    protected IOController() {
    }

    public static ReadWriteController createIP(final String host, final int port) {
        return new Socket(host, port);
    }

    public static ReadWriteController createUart(final String portName) {
        return new Uart(portName);
    }

    public static BroadcastController createBroadcast(final InterfaceAddress interfaceAddress, int port, InetAddress broadcast) {
        return new Broadcast(interfaceAddress, port, broadcast);
    }

    public static ReadController createFileInput(final File inputFile) {
        return new FileInput(inputFile);
    }

    public static ReadController createFileInput(final String inputFilePath) {
        return createFileInput(new File(inputFilePath));
    }

    public static WriteController createFileOutput(final File outputFile) {
        return new FileOutput(outputFile);
    }

    public static WriteController createFileOutput(final String outputFilePath) {
        return createFileOutput(new File(outputFilePath));
    }

    /**
     * Subclasses only open resources in connectImpl and may release extra state in disconnectImpl;
     * the locking, stream handling and cleanup stay here.
     */
    private static abstract class Impl implements ReadWriteController {

        /**
         * A fair lock, so threads queued on it acquire it in arrival order.
         */
        private final Lock lock = new ReentrantLock(true);
        private OutputStream outputStream = null;
        private InputStream inputStream = null;
        private Closeable closeable = null;

        @Override
        public final void connect(final long key) throws DeviceConnectionException {
            lock.lock();
            try {
                connectImpl(key);
            } catch (IOException ioe) {
                // Clears whatever connectImpl installed before the failure. disconnect takes the
                // same reentrant lock again on this thread.
                disconnect(key);
                throw new DeviceConnectionException("Error, connecting! " + getConnectionInformation(), ioe);
            } finally {
                lock.unlock();
            }
        }

        protected abstract void connectImpl(long key) throws IOException;

        /**
         * Get connection information, that can be used in an exception message, thrown on connection failure.
         */
        protected abstract String getConnectionInformation();

        /**
         * disconnectImpl runs first, then input, output and closeable are closed in turn. A
         * failing close is logged and its field is still set to null, so one failure neither skips
         * the others nor leaves an old resource for the next connect.
         */
        @Override
        public final void disconnect(final long key) {
            lock.lock();
            LOG.info("close socket: " + key);
            try {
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
         * Does nothing by default; of the subclasses here, only Socket overrides it.
         */
        protected void disconnectImpl(long key) {
        }

        @Override
        public final int available() throws IOException {
            lock.lock();
            try {
                // Before connect or after disconnect, the stream is null and getInputStream throws
                // NullPointerException.
                return getInputStream().available();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final int read(final byte[] data, final int offset, final int length) throws IOException {
            lock.lock();
            try {
                return getInputStream().read(data, offset, length);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final int read(final byte[] data) throws IOException {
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
        public final void write(final byte[] data, final int offset, final int length) throws IOException {
            lock.lock();
            try {
                // Each write is flushed at once, so no data stays buffered in the stream between
                // calls.
                getOutputStream().write(data, offset, length);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final void write(final byte[] data) throws IOException {
            lock.lock();
            try {
                getOutputStream().write(data);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public final void write(final int data) throws IOException {
            lock.lock();
            try {
                getOutputStream().write(data);
                getOutputStream().flush();
            } finally {
                lock.unlock();
            }
        }

        // Don't use this in methods without lock!
        protected final void setCloseable(final Closeable closeable) {
            // Subclasses call these setters from connectImpl, which connect runs with the lock
            // held.
            this.closeable = closeable;
        }

        // Don't use this in methods without lock!
        protected final void setOutputStream(final OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        // Don't use this in methods without lock!
        protected final void setInputStream(final InputStream inputStream) {
            this.inputStream = inputStream;
        }

        /**
         * Throws a NullPointerException without a message when no input was set, as for
         * FileOutput.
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
     * Sends UDP datagrams with its own open, write and close steps, separate from the keyed
     * connect path.
     */
    private static final class Broadcast implements BroadcastController {

        private final InterfaceAddress interfaceAddress;
        private DatagramSocket socket;
        private final int port;
        private final InetAddress broadcast;

        public Broadcast(InterfaceAddress interfaceAddress, int port, InetAddress broadcast) {
            this.interfaceAddress = interfaceAddress;
            this.port = port;
            this.broadcast = broadcast;
        }

        @Override
        public void open() throws SocketException {
            // Port 0 lets the system pick a free local port on the interface's address;
            // setBroadcast permits sending to a broadcast address.
            InetSocketAddress adr = new InetSocketAddress(interfaceAddress.getAddress(), 0);
            socket = new DatagramSocket(adr);
            socket.setBroadcast(true);
        }

        @Override
        public void write(byte[] data) throws IOException {
            // The whole array goes out as one datagram to broadcast:port. Writing before open
            // fails, because socket is still null.
            DatagramPacket packet = new DatagramPacket(data, 0, data.length, broadcast, port);
            socket.send(packet);
        }

        @Override
        public void close() {
            // Because of the null check, calling close before open has no effect.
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

    private static final class Socket extends Impl {

        private final String host;
        private final int port;
        /**
         * Holds the last socket the manager handed out; connectImpl compares it with the next one
         * to decide whether to rebind the streams.
         */
        private CloseableSocket sock;

        public Socket(final String host, final int port) {
            super();
            this.host = host;
            this.port = port;
        }

        @Override
        public void addConnectionListener(long key, ConnectionListener listener) {
            manager.addSocketistener(key, listener);
        }

        @Override
        public void removeConnectionListener(long key, ConnectionListener listener) {
            manager.removeSocketListener(key, listener);
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            final CloseableSocket oldSock = sock;
            sock = manager.getSocket(key, host, port);
            // Streams are rebound only when the manager returns a different socket. On the first
            // connect oldSock is null, so the timeout and streams are set. A second connect within
            // 30 seconds gets the same socket and keeps them. After the sweep has closed an idle
            // socket, getSocket builds a new one, equals fails, and the new streams replace the
            // old ones.
            if ((oldSock == null) || (!oldSock.equals(sock))) {
                // The read timeout of 10000 is set only on a socket that is new to this
                // controller.
                sock.setSoTimeout(10000);
                setCloseable(sock);
                setOutputStream(sock.getOutputStream());
                setInputStream(sock.getInputStream());
            }
        }

        @Override
        protected void disconnectImpl(long key) {
            // Dropping the manager entry forces a fresh socket on the next connect.
            // Impl.disconnect then closes the socket itself, since it is the closeable.
            manager.remove(key);
            sock = null;
        }

        @Override
        protected String getConnectionInformation() {
            return "Connection to " + host + ":" + port + " failed.";
        }

    }

    private static final class Uart extends Impl {

        private final String portName;

        public Uart(final String portName) {
            super();
            this.portName = portName;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // Each connect opens the port anew with UartDevice's default settings and always loads
            // the WINDOWS library. The device becomes the closeable, so disconnect closes its
            // streams and then the device.
            final UartDevice uartDevice = UartDevice.open(UartDevice.WINDOWS, portName, "Draco major");
            setCloseable(uartDevice);
            setOutputStream(uartDevice.getUartOutputStream());
            setInputStream(uartDevice.getUartInputStream());
        }

        @Override
        protected String getConnectionInformation() {
            return "Connection to UartDevice at " + portName + " failed.";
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

    private static final class FileInput extends Impl {

        private final File file;

        public FileInput(final File file) {
            super();
            this.file = file;
        }

        @Override
        protected void connectImpl(final long key) throws IOException {
            // Only the input side is set, so writes on this controller throw NullPointerException.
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

    private static final class FileOutput extends Impl {

        private final File file;

        public FileOutput(final File file) {
            super();
            this.file = file;
        }

        @Override
        protected void connectImpl(final long key) throws IOException {
            // FileOutputStream truncates an existing file, so each connect starts with an empty
            // file. Reads throw NullPointerException because no input is set.
            setOutputStream(createOutputStream());
        }

        private OutputStream createOutputStream() throws IOException {
            return new FileOutputStream(file);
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
     * Shares one connected socket per key among callers and closes sockets left idle. Every access
     * to its maps happens under lock.
     */
    private static final class SocketManager {

        /**
         * The idle limit and the sweep period, in milliseconds, as used with Timer and
         * currentTimeMillis.
         */
        private static final long INTERVAL = 30000;
        private final Map<Long, CloseableSocket> sockets = new HashMap<>();
        /**
         * Maps each key to the time of its last getSocket call; getSocket and remove keep its keys
         * the same as those in sockets.
         */
        private final Map<Long, Long> lastRequestMapper = new HashMap<>();
        /**
         * The field is static but assigned in the constructor, so each new manager replaces the
         * reference; this class creates only one manager.
         */
        private static Timer timer;
        private final Lock lock = new ReentrantLock();
        /**
         * Holds at most one listener per key.
         */
        private Map<Long, ConnectionListener> listenerMap = new HashMap<>();

        public SocketManager() {
            // The timer runs on a daemon thread, so it does not keep the JVM alive. The first
            // sweep comes after one interval, then one follows every interval.
            timer = new Timer("SocketManager", true);
            timer.schedule(new SocketDeallocator(), INTERVAL, INTERVAL);
        }

        public void addSocketistener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // The first listener registered for a key wins; later adds are ignored until that
                // key is removed.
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
                // Removes the key's listener, whichever listener is passed in.
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * getSocket calls this with the lock held, so the listener runs before getSocket returns.
         */
        private void fireSocketOpened(long key) {
            final ConnectionListener listener = listenerMap.get(key);
            if (listener != null) {
                listener.connected();
            }
        }

        /**
         * Creates a socket with TCP_NODELAY and a connect timeout of 1000 only when the key has
         * none. If the connect fails, it throws before the map or the listener is touched.
         */
        public CloseableSocket getSocket(long key, String host, int port) throws IOException {
            lock.lock();
            try {
                if (!sockets.containsKey(key)) {
                    CloseableSocket socket = new CloseableSocket();
                    socket.setTcpNoDelay(true);
                    socket.connect(new InetSocketAddress(host, port), 1000);
                    sockets.put(key, socket);
                    fireSocketOpened(key);
                    LOG.info("create socket: " + key + "  host " + host);
                }

                // Each request refreshes the key's timestamp, which keeps a socket in regular use
                // away from the sweep.
                lastRequestMapper.put(key, System.currentTimeMillis());
                return sockets.get(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Only forgets the socket; closing it is left to the caller.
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

        // Closes sockets that have not been requested within the interval
        private final class SocketDeallocator extends TimerTask {

            /**
             * This list is reused across runs and emptied at the end of each. Keys leave
             * lastRequestMapper only after the loop, which avoids a
             * ConcurrentModificationException on the map being iterated.
             */
            private final List<Long> deleteableKeys = new ArrayList<>();

            @Override
            public void run() {
                lock.lock();
                try {
                    for (Map.Entry<Long, Long> entry : lastRequestMapper.entrySet()) {
                        // Example: with the last request at 1000 and INTERVAL 30000, a sweep at
                        // 31000 keeps the socket (31000 is not below 31000), and the next sweep at
                        // 61000 closes it. So an idle socket is closed more than 30 and at most 60
                        // seconds after its last request.
                        if (entry.getValue() + INTERVAL < System.currentTimeMillis()) {
                            CloseableSocket socket = sockets.remove(entry.getKey());
                            deleteableKeys.add(entry.getKey());
                            try {
                                // The input stream is closed, then the socket. An IOException is
                                // logged, and the entry is dropped anyway.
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
     * The combined read and write view that the factory returns for sockets and serial ports.
     */
    public interface ReadWriteController extends ReadController, WriteController {

    }

    public interface WriteController extends OpenCloseController {

        public void write(byte[] data, int offset, int length) throws IOException;

        public void write(byte[] data) throws IOException;

        public void write(int data) throws IOException;

    }

    public interface ReadController extends OpenCloseController {

        public int available() throws IOException;

        public int read(byte[] data, int offset, int length) throws IOException;

        public int read(byte[] data) throws IOException;

        public int read() throws IOException;

    }

    /**
     * The key names the shared connection: Socket controllers pass it to SocketManager, and the
     * other Impl kinds use it only in the disconnect log.
     */
    public interface OpenCloseController {

        public void connect(final long key) throws DeviceConnectionException;

        public void disconnect(final long key);

        public void addConnectionListener(long key, ConnectionListener listener);

        public void removeConnectionListener(long key, ConnectionListener listener);

    }

    /**
     * Broadcast adds explicit open and close steps around its writes.
     */
    public interface BroadcastController extends WriteController {

        public void open() throws SocketException;

        public void close();

    }

}
