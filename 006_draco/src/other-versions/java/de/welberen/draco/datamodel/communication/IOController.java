/*
 * Creates byte-stream controllers over a TCP socket, a serial UART port or a file, all built on
 * one base class that guards every connect, disconnect, read and write with a fair lock and
 * flushes after each write. A controller opens nothing until connect(key) is called, and
 * disconnect(key) closes whatever streams and device that connect installed. Socket controllers
 * share one static SocketManager that keeps one socket per key, so controllers using the same key
 * reuse a connection. A background timer in that manager closes sockets not requested for a while.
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
import java.net.InetSocketAddress;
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

public class IOController {

    private static final Logger LOG = Logger.getLogger(IOController.class.getName());
    /**
     * Shared by every Socket controller in the process; constructing it starts the daemon timer
     * that closes idle sockets.
     */
    private static SocketManager manager = new SocketManager();

    protected IOController() {
        // no instances of this class or subclasses allowed
    }

    /**
     * Creates a {@code Controller} object which receives and sends raw data
     * to the given host and port.
     *
     * @param host name of the host
     * @param port port number
     * @return new instance of {@code Controller}
     */
    public static ReadWriteController createIP(final String host, final int port) {
        // Nothing is opened here; the socket is requested from the shared manager only when
        // connect(key) runs.
        return new Socket(host, port);
    }

    /**
     * Creates a {@code Controller} object which receves and sends raw data at
     * the given portName.
     *
     * @param portName name of the portName
     * @return new instance of {@code Controller}
     */
    public static ReadWriteController createUart(final String portName) {
        return new Uart(portName);
    }

    /**
     * Creates a {@code Controller} which receves raw data from a file.
     *
     * @param inputFile
     * @return
     */
    public static ReadController createFileInput(File inputFile) {
        return new FileInput(inputFile);
    }

    /**
     * Creates a {@code Controller} which receves raw data from a file.
     *
     * @param inputFilePath
     * @return
     */
    public static ReadController createFileInput(String inputFilePath) {
        // Delegates to the File overload; no file is opened until connect is called.
        return createFileInput(new File(inputFilePath));
    }

    /**
     * Creates a {@code Controller} which writes raw data to a file.
     *
     * @param outputFile
     * @return
     */
    public static WriteController createFileOutput(File outputFile) {
        return new FileOutput(outputFile);
    }

    /**
     * Creates a {@code Controller} which writes raw data to a file.
     *
     * @param outputFilePath
     * @return
     */
    public static WriteController createFileOutput(String outputFilePath) {
        return createFileOutput(new File(outputFilePath));
    }

    /**
     * Base for every controller: subclasses install streams in connectImpl through the protected
     * setters, and this class serialises all access and does the teardown. Read methods need an
     * input stream and write methods an output stream. Calling one whose stream was never set, or
     * calling it after disconnect, throws NullPointerException from the private getters.
     */
    private static abstract class Impl implements ReadWriteController {

        /**
         * Fair lock, so waiting threads get the device in arrival order; reads and writes share
         * it, so a blocked read holds up writers on the same controller.
         */
        private final Lock lock = new ReentrantLock(true);
        private OutputStream outputStream = null;
        private InputStream inputStream = null;
        private Closeable closeable = null;

        @Override
        public final void connect(long key) throws DeviceConnectionException {
            lock.lock();
            try {
                // On IOException, disconnect undoes whatever connectImpl had already installed
                // before the error is wrapped; the same thread takes the reentrant lock again
                // inside disconnect.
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
        public final void disconnect(long key) {
            lock.lock();
            try {
                // The subclass hook runs first, then input, output and the closeable are each
                // closed in their own try, so a failure on one is logged and the others still
                // close; every field ends up null.
                disconnectImpl(key);
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    } finally {
                        inputStream = null;
                    }
                }

                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    } finally {
                        outputStream = null;
                    }
                }
                if (null != closeable) {
                    try {
                        closeable.close();
                    } catch (IOException ioe) {
                        LOG.log(Level.SEVERE, null, ioe);
                    } finally {
                        closeable = null;
                    }
                }
            } finally {
                lock.unlock();
            }
        }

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
                // For a socket, a read with no data arriving ends in a timeout after the 10
                // seconds set in connectImpl, which releases the lock.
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
                // Every write is flushed at once, so data does not wait in a buffered stream.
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
         * Guards reads against a missing input stream, for example read() on a FileOutput
         * controller, which never sets one.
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

    private static final class Socket extends Impl {

        private final String host;
        private final int port;
        private CloseableSocket sock;

        public Socket(String host, int port) {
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
            // The previous socket is kept to tell a reused socket from a new one, since the
            // manager returns the same object for a key until it is removed or closed as idle.
            // Only a new socket gets the 10-second read timeout (10 * 1000 ms) and has its streams
            // installed. For example, after the idle timer closed the old socket, getSocket
            // connects a fresh one, the comparison fails, and the streams are rebound.
            CloseableSocket oldSock = sock;
            sock = manager.getSocket(key, host, port);
            if (oldSock == null || !oldSock.equals(sock)) {
                sock.setSoTimeout(10 * 1000);
                setCloseable(sock);
                setOutputStream(sock.getOutputStream());
                setInputStream(sock.getInputStream());
            }
        }

        @Override
        protected void disconnectImpl(long key) {
            // Drops the key from the manager and forgets the socket, so the next connect asks for
            // a fresh one; the socket itself is closed afterwards by the base class through the
            // closeable.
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

        public Uart(String portName) {
            this.portName = portName;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // The device serves as the closeable and supplies both streams, so disconnect closes
            // them all.
            UartDevice uartDevice = UartDevice.open(2, portName, "Draco major");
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
            // Connection listeners are only kept by the socket manager; this and the other
            // non-socket controllers reject them.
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
            this.file = file;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // Only an input stream is set, so writes on this controller throw
            // NullPointerException.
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
            this.file = file;
        }

        @Override
        protected void connectImpl(long key) throws IOException {
            // Only an output stream is set; opening it with FileOutputStream replaces any existing
            // file content.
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
     * Keeps one open socket per key, the time each key was last requested, and one listener per
     * key; all three maps are used under one lock, which the idle-closing timer task also takes.
     */
    private final static class SocketManager {

        private static final long INTERVAL = 30 * 1000;   // 30 Sekunden
        private final Map<Long, CloseableSocket> sockets = new HashMap<Long, CloseableSocket>();
        private final Map<Long, Long> lastRequestMapper = new HashMap<Long, Long>();
        private static Timer timer;
        private final Lock lock = new ReentrantLock();
        private Map<Long, ConnectionListener> listenerMap = new HashMap<Long, ConnectionListener>();

        public SocketManager() {
            // Daemon timer, so it does not keep the JVM alive; its first run comes after INTERVAL,
            // then it runs every INTERVAL.
            timer = new Timer("SocketManager", true);
            timer.schedule(new SocketDeallocater(), INTERVAL, INTERVAL);
        }

        public void addSocketistener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // Only the first listener for a key is kept; later ones are ignored until the
                // key's listener is removed.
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
                // Removes whatever listener the key has, whether or not it is the one passed in.
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        private void fireSocketOpened(long key) {
            // Runs only from getSocket with the lock held, so the listener's connected() executes
            // inside that lock.
            ConnectionListener listener = listenerMap.get(key);
            if (listener != null) {
                listener.connected();
            }
        }

        public CloseableSocket getSocket(long key, String host, int port) throws IOException {
            lock.lock();
            try {
                // A socket is created and connected only for an unknown key, with a 1000 ms
                // connect timeout; a failed connect throws before the map is touched, so the next
                // call tries again.
                if (!sockets.containsKey(key)) {
                    CloseableSocket socket = new CloseableSocket();
                    socket.connect(new InetSocketAddress(host, port), 1000);
                    sockets.put(key, socket);
                    fireSocketOpened(key);
                    LOG.info("create socket: " + key + "  host " + host);
                }
                // Every request, cached or new, refreshes the key's time, which keeps the timer
                // from closing a socket in use.
                lastRequestMapper.put(key, System.currentTimeMillis());
                return sockets.get(key);
            } finally {
                lock.unlock();
            }
        }

        public void remove(long key) {
            lock.lock();
            try {
                // Only forgets the entries; closing the socket is left to the caller.
                sockets.remove(key);
                lastRequestMapper.remove(key);
            } finally {
                lock.unlock();
            }
        }

        private final class SocketDeallocater extends TimerTask {

            /**
             * Reused between runs and cleared at the end of each one.
             */
            private final List<Long> deleteableKeys = new ArrayList<Long>();

            @Override
            public void run() {
                lock.lock();
                try {
                    for (Map.Entry<Long, Long> entry : lastRequestMapper.entrySet()) {
                        // Idle means no getSocket call for more than INTERVAL: with a request at 0
                        // s and runs every 30 s, the run at 30 s keeps the socket (0 + 30000 is
                        // not below 30000) and the run at 60 s closes it.
                        if ((entry.getValue() + INTERVAL) < System.currentTimeMillis()) {
                            CloseableSocket socket = sockets.remove(entry.getKey());
                            // Keys are gathered and removed from lastRequestMapper only after the
                            // loop, since removing entries while iterating its entry set would
                            // throw ConcurrentModificationException.
                            deleteableKeys.add(entry.getKey());
                            // noch nicht sehr schoen, aber funktioniert :-/
                            try {
                                socket.getInputStream().close();
                                socket.getOutputStream().close();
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
     * Full duplex controller type returned for sockets and UARTs; the file factories return only
     * the read or write side.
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

    public static interface OpenCloseController {

        /**
         * The key selects the shared socket for socket controllers; the other controllers ignore
         * it.
         */
        public void connect(long key) throws DeviceConnectionException;

        public void disconnect(long key);

        public void addConnectionListener(final long key, final ConnectionListener listener);

        public void removeConnectionListener(final long key, final ConnectionListener listener);
    }
}
