package de.welberen.draco.datamodel.communication;

import de.welberen.draco.common.io.CloseableSocket;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;

import java.io.ByteArrayInputStream;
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

public class IOController {

    private static final System.Logger LOG = System.getLogger(IOController.class.getName());

    /**
     * One manager for the whole process. All TCP controllers share its socket table, listeners and
     * cleanup timer, keyed by owner key.
     */
    private static final SocketManager SOCKET_MANAGER = new SocketManager();

    protected IOController() {
    }

    /**
     * Factory method for TCP/IP socket connections.
     * @param host the server host
     * @param port the server port
     * @return a new ReadWriteController for TCP/IP socket communication
     */
    public static ReadWriteController createIP(final String host, final int port) {
        // The connection is not opened here. It opens on connect(key).
        return new Socket(host, port);
    }

    public static BroadcastController createBroadcast(final InterfaceAddress interfaceAddress, final int port, final InetAddress broadcast) {
        return new Broadcast(interfaceAddress, port, broadcast);
    }

    public static UdpController createUdp(final InterfaceAddress interfaceAddress, final InetAddress address, final int port, final int lengthAnswer) {
        return new DefaultUdpController(interfaceAddress, address, port, lengthAnswer);
    }

    public static UdpController createUdp(final InetAddress address, final int port, final int lengthAnswer) {
        // Without an interface the socket binds to the wildcard address.
        return new DefaultUdpController(null, address, port, lengthAnswer);
    }

    /**
     * Factory method for file input.
     * @param inputFile the input file
     * @return a new ReadController for file reading
     */
    public static ReadController createFileInput(File inputFile) {
        return new FileInput(inputFile);
    }

    /**
     * Factory method for file input.
     * @param inputFilePath the input file
     * @return a new ReadController for file reading
     * @see #createFileInput(File)
     */
    public static ReadController createFileInput(String inputFilePath) {
        return createFileInput(new File(inputFilePath));
    }

    /**
     * Factory method for file output.
     * @param outputFile the output file
     * @return a new WriteController for file writing
     */
    public static WriteController createFileOutput(File outputFile) {
        return new FileOutput(outputFile);
    }

    /**
     * Factory method for file output.
     * @param outputFilePath the output file
     * @return a new WriteController for file writing
     * @see #createFileOutput(File)
     */
    public static WriteController createFileOutput(String outputFilePath) {
        return createFileOutput(new File(outputFilePath));
    }

    public static interface UdpController extends ReadWriteController {

        /**
         * Prepares this controller so that communication is possible.
         *
         * @throws SocketException if the socket could not be opened
         */
        void open() throws SocketException;

        /**
         * Ends the communication of this controller.
         */
        void close();
    }

    public static interface BroadcastController extends WriteController {

        /**
         * Prepares this controller so that communication is possible.
         *
         * @throws SocketException if the socket could not be opened
         */
        void open() throws SocketException;

        /**
         * Ends the communication of this controller.
         */
        void close();
    }
    
    /**
     * Interface for controllers which can connect and disconnect. 
     */
    public interface OpenCloseController {

        /**
         * Enables this controller to communicate.
         * @param key the key of the owner. this is to restrict the open/close action to the context
         *          of only one object.
         * @throws DeviceConnectionException
         */
        void connect(long key) throws DeviceConnectionException;

        /**
         * Closes this controller.
         *
         * @param key the key of the owner. this is to restrict the open/close action to the context
         *          of only one object.
         */
        void disconnect(long key);

        /**
         * This method can be used to add a Listener to the controller. 
         * @param listener
         */
        void addConnectionListener(long key, ConnectionListener listener);
        /**
         * This method can be used to remove a Listener from the controller. 
         * @param listener
         */
        void removeConnectionListener(long key, ConnectionListener listener);
    }

    /**
     * Interface for controllers which can only read from some resource.
     */
    public interface ReadController extends OpenCloseController {
        int available() throws IOException;
        int read(byte b[], int off, int len) throws IOException;
        int read(byte b[]) throws IOException;
        int read() throws IOException;
    }

    /**
     * Interface for controllers which can only write to some resource.
     */
    public interface WriteController extends OpenCloseController {
        void write(byte b[], int off, int len) throws IOException;
        void write(byte b[]) throws IOException;
        void write(int b) throws IOException;
    }

    /**
     * A controller which provides a uniform way of accessing the connection.
     * The <code>key</code> parameter in the opening/closing methods identifies the owner
     * of the connection.
     */
    public static interface ReadWriteController
        extends  ReadController, WriteController {

    }

    /** Implementation of ReadWriteController in an abstract class.
     * Apart from providing I/O operations on streams, the class handles opening/closing
     * uniformly. All operations are guarded by a fair lock.
     * The actual I/O operations happen on the streams provided in connectImpl.
     * After disconnecting, new streams are created when connect is called again.
     */
    private abstract static class Impl
            implements ReadWriteController {

        /**
         * Fair lock: waiting threads get it in arrival order, so connect, disconnect and I/O calls
         * are served in turn.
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
                // Runs while this thread still holds the lock. The lock is reentrant, so this
                // clears any streams set before the failure, and the next connect starts from null
                // fields.
                disconnect(key);
                throw new DeviceConnectionException("Error, connecting! " + getConnectionInformation(), ioe);
            } finally {
                lock.unlock();
            }
        }

        /** The actual implementation of the connect method.
         * Implementations should set the streams needed by the I/O methods,
         * else those methods cannot function properly.
         *
         * @param key valid key for the Stream
         * @throws IOException whatever might happen during opening the Stream
         * @see #getConnectionInformation
         * @see #setOutputStream
         * @see #setInputStream
         */
        protected abstract void connectImpl(long key) throws IOException;

        /** Returns a human readable String describing the failed connection.
         *
         * @return String describing the failed connection
         * @see #connectImpl
         */
        protected abstract String getConnectionInformation();

        @Override
        public final void disconnect(long key) {
            lock.lock();
            try {
                LOG.log(System.Logger.Level.INFO, "close socket: " + key);
                // Called before the streams are closed, so a subclass can still act on an open
                // connection. For Socket this drops the key from the shared manager so a later
                // connect opens a new socket.
                disconnectImpl(key);
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe2) {
                        LOG.log(System.Logger.Level.ERROR, "", ioe2);
                    } finally {
                       // Nulled in finally even when close fails, so a failed close never leaves a
                       // stale stream behind.
                       inputStream = null;
                    }
                }
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe2) {
                        LOG.log(System.Logger.Level.ERROR, "", ioe2);
                    } finally {
                        outputStream = null;
                    }
                }
                if (null != closeable) {
                    try {
                        closeable.close();
                    } catch (IOException ioe2) {
                        LOG.log(System.Logger.Level.ERROR, "", ioe2);
                    } finally {
                        closeable = null;
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * The actual implementation of disconnect. Can be overridden for actions which
         * have to be taken before the streams are closed.
         *
         * @param key the reference key of the client object
         * @see #disconnect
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
                // Flushed after every write so each call reaches the resource at once, with no
                // output held back.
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

        /**
         * A subclass can use this method to set the OutputStream of this object.
         * @param outputStream
         */
        protected final void setOutputStream(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        /**
         * A subclass can use this method to set the InputStream of this object.
         * @param inputStream
         */
        protected final void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        private InputStream getInputStream() {
            // Any read or write before connect, or after disconnect, ends up here and throws.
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
     * Implementation of the ReadWriteController for a TCP/IP socket connection.
     * The non-removable timeout for this class is 10000ms.
     * The connection is unbuffered through the setTcpNoDelay call.
     */
    private static final class Socket extends Impl {

        private final String host;
        private final int port;
        private CloseableSocket sock;

        Socket(final String host, final int port) {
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
            // The manager hands back the same socket for a key until it is removed or idles out.
            // Streams and timeout are only reset when the socket differs from the one last seen,
            // so repeated connects with the same key keep the current streams.
            final CloseableSocket oldSock = sock;
            sock = SOCKET_MANAGER.getSocket(key, host, port);
            if (oldSock == null || !oldSock.equals(sock)) {
                // Read timeout of 10000 ms. A blocked read fails with a SocketTimeoutException
                // instead of waiting forever.
                sock.setSoTimeout(10000);
                setCloseable(sock);
                setOutputStream(sock.getOutputStream());
                setInputStream(sock.getInputStream());
            }
        }

        @Override
        protected void disconnectImpl(long key) {
            SOCKET_MANAGER.remove(key);
            sock = null;
        }

        @Override
        protected String getConnectionInformation() {
            return "Connection to " + host + ":" + port + " failed.";
        }
    }

    private static final class FileInput extends Impl {
        private final File file;

        FileInput(File file) {
            this.file = file;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // Each connect opens a new stream, so reading starts again at the beginning of the
            // file.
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

        FileOutput(File file) {
            this.file = file;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // FileOutputStream truncates an existing file, so each connect overwrites what was
            // there before.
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

    private static final class Broadcast implements BroadcastController {

        private final InterfaceAddress interfaceAddress;
        private DatagramSocket socket;
        private final int port;

        private final InetAddress broadcast;

        Broadcast(final InterfaceAddress interfaceAddress, final int port, final InetAddress broadcast) {
            this.interfaceAddress = interfaceAddress;
            this.port = port;
            this.broadcast = broadcast;
        }

        @Override
        public void open() throws SocketException {
            // Bound to the chosen interface so the broadcast leaves through that network. Port 0
            // lets the OS choose the local port.
            final InetSocketAddress adr = new InetSocketAddress(interfaceAddress.getAddress(), 0);
            socket = new DatagramSocket(adr);
            // Without SO_BROADCAST, sending to a broadcast address fails.
            socket.setBroadcast(true);
        }

        @Override
        public void write(final byte[] data) throws IOException {
                // Only whole-array writes are supported. The other write overloads throw.
                final DatagramPacket packet = new DatagramPacket(data, 0, data.length, broadcast, port);
                socket.send(packet);
        }

        @Override
        public void close() {
            if (socket != null) {
                socket.close();
            }
        }

        @Override
        public void write(byte[] data, int off, int len) throws IOException {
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
     * Implementation of the ReadWriteController for udp communication.
     * The non-removable timeout for this class is 10000ms.
     */
    private static final class DefaultUdpController implements UdpController {

        private static final int TIMEOUT = 10000;

        private final Lock lock = new ReentrantLock(true);
        private final InterfaceAddress interfaceAddress;
        private final InetAddress address;
        private final int port;
        private DatagramSocket socket;
        private DatagramPacket dpReceive;
        private final byte[] receivedBytes;
        /**
         * Starts as true with an empty stream, so a read before any write returns -1 without
         * blocking on the socket.
         */
        private boolean isDataReceived = true;

        private ByteArrayInputStream bis = new ByteArrayInputStream(new byte[0]);

        DefaultUdpController(final InterfaceAddress interfaceAddress, final InetAddress address, final int port, final int lengthAnswer) {
            this.interfaceAddress = interfaceAddress;
            this.port = port;
            this.address = address;
            this.receivedBytes = new byte[lengthAnswer];
        }

        @Override
        public void open() throws SocketException {
            // A null address binds the wildcard address. Port 0 lets the OS choose a free local
            // port.
            final InetSocketAddress adr = new InetSocketAddress(interfaceAddress != null ? interfaceAddress.getAddress() : null, 0);
            socket = new DatagramSocket(adr);
            // Bounds each receive to 10000 ms.
            socket.setSoTimeout(TIMEOUT);
        }

        @Override
        public void write(final byte[] data) throws IOException {
            // Marks that an answer is due. The next read blocks for it, while available() keeps
            // reporting the previous data.
            isDataReceived = false;
            final DatagramPacket packet = new DatagramPacket(data, data.length, address, port);

            socket.send(packet);
            // Each answer is received into the same fixed buffer of lengthAnswer bytes. Datagram
            // bytes beyond that length are dropped by the socket.
            dpReceive = new DatagramPacket(receivedBytes, receivedBytes.length);
        }

        @Override
        public void close() {
            if (socket != null) {
                socket.close();
            }
        }

        @Override
        public void write(byte[] data, int off, int len) throws IOException {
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

        @Override
        public int available() throws IOException {
            lock.lock();
            try {
                return bis.available();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int read(byte[] data, int offset, int length) throws IOException {
            lock.lock();
            try {
                reveive();
                return bis.read(data, offset, length);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int read(byte[] data) throws IOException {
            lock.lock();
            try {
                reveive();
                return bis.read(data);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int read() throws IOException {
            lock.lock();
            try {
                reveive();
                return bis.read();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Receives the answer to the last written packet, if not done yet.
         */
        private void reveive() throws IOException {
            // Receives at most once per write. Later reads consume the buffered answer. On an
            // IOException, including the timeout, the flag stays false so the next read tries
            // again.
            if (!isDataReceived) {
                try {
                    socket.receive(dpReceive);
                    // The stream wraps the whole receive buffer of lengthAnswer bytes.
                    bis = new ByteArrayInputStream(receivedBytes);
                    isDataReceived = true;
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                    throw ex;
                }
            }
        }
    }

    private static final class SocketManager {

        private static final long INTERVAL = 30000;

        private final Map<Long, CloseableSocket> sockets = new HashMap<>();

        private final Map<Long, Long> lastRequestMapper = new HashMap<>();

        private final Timer timer;

        private final Lock lock = new ReentrantLock();

        private final Map<Long, ConnectionListener> listenerMap = new HashMap<>();

        SocketManager() {
            // The daemon timer thread does not keep the JVM alive on its own.
            timer = new Timer("SocketManager", true);
            timer.schedule(new SocketDeallocator(), INTERVAL, INTERVAL);
        }

        public void addSocketistener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // Only the first listener registered for a key is kept. Later ones are ignored
                // until the key is removed.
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
                // Removes by key alone. The listener argument is not compared.
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        private void fireSocketOpened(long key) {
            final ConnectionListener listener = listenerMap.get(key);
            if (listener != null) {
                listener.connected();
            }
        }

        public CloseableSocket getSocket(long key, String host, int port) throws IOException {
            lock.lock();
            try {
                // Only the first request for a key connects. Later calls with the same key get the
                // same socket, whatever host and port they pass.
                if (!sockets.containsKey(key)) {
                    final CloseableSocket socket = new CloseableSocket();

                    // Set before connect so small command packets are sent at once rather than
                    // coalesced.
                    socket.setTcpNoDelay(true);
                    // Waits at most 1000 ms for the TCP connection. A failure propagates as
                    // IOException and nothing is stored for the key.
                    socket.connect(new InetSocketAddress(host, port), 1000);

                    sockets.put(key, socket);
                    // Fires only when a new socket was created, never on reuse. It runs while the
                    // manager lock is held.
                    fireSocketOpened(key);
                    LOG.log(System.Logger.Level.INFO, "create socket: " + key + "  host " + host);
                }
                // Every request refreshes the timestamp, so a socket in use is never closed by the
                // deallocator.
                lastRequestMapper.put(key, System.currentTimeMillis());
                return sockets.get(key);
            } finally {
                lock.unlock();
            }
        }

        public void remove(final long key) {
            lock.lock();
            try {
                // Only forgets the socket. Closing is left to the caller, which for Socket is
                // Impl.disconnect through the closeable.
                sockets.remove(key);
                lastRequestMapper.remove(key);
            } finally {
                lock.unlock();
            }

        }

        /**
         * Closes sockets which were not requested within the last interval.
         */
        private final class SocketDeallocator extends TimerTask {

            private final List<Long> deleteableKeys = new ArrayList<>();

            @Override
            public void run() {
                lock.lock();
                try {
                    for (Map.Entry<Long, Long> entry : lastRequestMapper.entrySet()) {
                        // The idle test is strict, so a socket lives at least one and at most
                        // about two intervals after its last request. Example: last request at 0,
                        // checks at 30000 (0 + 30000 < 30000 is false, kept) and at 60000
                        // (closed).
                        if (entry.getValue() + INTERVAL < System.currentTimeMillis()) {
                            // Removing from sockets here is fine because the loop iterates the
                            // other map. A later getSocket for this key then creates a new
                            // connection.
                            final CloseableSocket socket = sockets.remove(entry.getKey());
                            // Keys are collected and removed after the loop. Removing from
                            // lastRequestMapper while iterating its entrySet would throw
                            // ConcurrentModificationException.
                            deleteableKeys.add(entry.getKey());
                            try {
                                socket.getInputStream().close();
                                socket.close();
                            } catch (IOException ex) {
                                LOG.log(System.Logger.Level.WARNING, "", ex);
                            }
                            LOG.log(System.Logger.Level.INFO, "close socket: " + entry.getKey());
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
}
