/*
 * Provides a client for one TCP endpoint that sends request bytes and matches the frames that come
 * back to waiting response handlers, optionally over TLS. createIP builds the single
 * implementation. connect opens the channel, either TLS-wrapped through the inherited NioSslPeer
 * or plain depending on the port, and starts a daemon thread whose selector loop performs all
 * socket reads and writes. Callers of write only enqueue data and an interest change under locks
 * shared with that thread, then wake the selector. Incoming bytes are cut into frames, with
 * partial frames and headers carried across reads in instance state. Each frame either notifies
 * the first matching pending handler or goes to the event handler.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.classic.ClassicControllerConstants;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.TrustManagerManager;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.communication.nio.ChangeRequest;
import de.welberen.draco.tera.datamodel.communication.nio.NioSslPeer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.openide.util.RequestProcessor;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.INFO;
import static java.lang.System.Logger.Level.WARNING;

/**
 * Serves as a holder for the controller interfaces and the factory; it keeps no state of its own.
 */
public class TeraIOController {

    private final static System.Logger LOG = System.getLogger(TeraIOController.class.getName());

    protected TeraIOController() {
    }

    /**
     * Returns a new, unconnected controller. Nothing is opened until connect, which also starts
     * the thread that carries out queued writes, so connect must be called before write.
     */
    public static WriteController createIP(String host, int port) {
        return new WriteControllerImpl(host, port);
    }

    /**
     * Connection lifecycle keyed by a caller-chosen long; the same key identifies that caller's
     * connection listener.
     */
    public interface OpenCloseController {

        void connect(long key) throws DeviceConnectionException;

        void disconnect(long key);

        void addConnectionListener(long key, ConnectionListener listener);

        void removeConnectionListener(long key, ConnectionListener listener);
    }

    /**
     * Configuration passed on to the EventHandler that receives frames no pending request claims.
     * setEventsEnabled turns that hand-off off without affecting matched responses.
     */
    public interface EventController {

        void setRequestProcessor(RequestProcessor requestProcessor);

        void setCharset(Charset charset);

        void setEventsMap(Map<BytesKey, Communicatable> eventsMap);

        void setEventsEnabled(boolean eventsEnabled);
    }

    public interface ResponseController {

        void removeResponse(ResponseHandler responseHandler);
    }

    /**
     * Single interface returned by createIP, combining lifecycle, event setup and response cleanup
     * with the write entry point.
     */
    public interface WriteController extends TeraIOController.OpenCloseController, TeraIOController.EventController, TeraIOController.ResponseController {

        void write(byte[] data, ResponseHandler handler) throws BusyException, ConfigException, DeviceConnectionException, IOException;
    }

    private static final class WriteControllerImpl extends NioSslPeer implements WriteController, Runnable {

        /**
         * Size of the read buffer, the per-read copy and the accumulation stream; one read never
         * yields more than this many bytes.
         */
        private static final int MAX_SIZE = 8192;
        /**
         * Framed responses start with a five-byte header whose bytes 3 and 4 hold the total frame
         * length, low byte first, header included.
         */
        private static final int HEADER_SIZE = 5;
        /**
         * Fair lock guarding listenerMap and serializing connect and disconnect; it is reentrant,
         * so connect can call disconnect while holding it.
         */
        private final Lock lock = new ReentrantLock(true);
        /**
         * One listener per caller key; a second add for a key already present is ignored.
         */
        private final Map<Long,ConnectionListener> listenerMap = new HashMap<>();
        private final String hostAddress;
        private final int port;
        /**
         * Recreated on every connection attempt; the selector thread reads this field on each
         * pass, so it picks up a replacement.
         */
        private Selector selector;
        private SocketChannel socketChannel;
        private final ByteBuffer readBuffer = ByteBuffer.allocate(MAX_SIZE);
        /**
         * Interest changes queued by writer threads and applied by the selector thread before it
         * blocks in select.
         */
        private final List<ChangeRequest> pendingChanges = new ArrayList<>();
        /**
         * Outgoing buffers per channel, in write order; on the plain path the head buffer stays
         * queued until it is fully sent.
         */
        private final Map<SocketChannel, List<ByteBuffer>> pendingData = new HashMap<>();
        /**
         * Handlers waiting for a reply, in registration order. Compound steps such as get-then-add
         * and search-then-remove also lock the map itself.
         */
        private final Map<SocketChannel, List<ResponseHandler>> rspHandlers = Collections.synchronizedMap(new HashMap<>());
        /**
         * Set by disconnect to end the selector loop and to silence errors raised while tearing
         * down.
         */
        private boolean isDisconnected = false;
        /**
         * Set when connecting or the selector loop fails; while it is set, the loop idles until
         * the field socketChannel is connected again.
         */
        private boolean isMissingRemote = false;
        /**
         * Collects a frame that spans several reads until the length in its header is reached.
         */
        private final ByteArrayOutputStream missingResponseBaos = new ByteArrayOutputStream(MAX_SIZE);
        /**
         * Reset before each frame and set by getResponse: missingEndResponse means the frame
         * continues in a later read, missingStartResponse means the bytes continue an earlier
         * frame.
         */
        private boolean missingEndResponse = false;
        private boolean missingStartResponse = false;
        private final EventHandler eventHandler = new EventHandler();
        private boolean isSsl;
        /**
         * Bytes still owed to the frame that was split at the end of an earlier read.
         */
        private int remainingBytesCount = 0;
        /**
         * Start of a header cut off at the end of a read, shorter than HEADER_SIZE; empty when
         * none is pending.
         */
        private byte[] incompleteHeaderByte = new byte[0];
        private boolean eventsEnabled = true;
        /**
         * Created for each TLS connection and used by the inherited handshake, read and write;
         * unused when isSsl is false.
         */
        private SSLEngine engine;

        WriteControllerImpl(String hostAddress, int port) {
            this.hostAddress = hostAddress;
            this.port = port;
        }

        @Override
        public void addConnectionListener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // Keeps the first listener for a key; to replace it, remove it first.
                if (!listenerMap.containsKey(key)) {
                    listenerMap.put(key, listener);
                }
            }
            finally {
                lock.unlock();
            }
        }

        @Override
        public void removeConnectionListener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // Removes whatever listener is stored under the key, whichever listener is passed.
                listenerMap.remove(key);
            }
            finally {
                lock.unlock();
            }
        }

        /**
         * Notifies every registered listener, skipping null entries; called once a new connection
         * is fully set up.
         */
        private void fireSocketOpened() {
            for (ConnectionListener listener : listenerMap.values()) {
                if (listener != null) {
                    listener.connected();
                }
            }
        }

        /**
         * Called from read only when the channel read returns -1.
         */
        private void fireSocketClosed() {
            for (ConnectionListener listener : listenerMap.values()) {
                if (listener != null) {
                    listener.disconnected();
                }
            }
        }

        @Override
        public void setRequestProcessor(RequestProcessor requestProcessor) {
            // Delegates straight to the EventHandler; these setters never touch the socket, so
            // they work before or after connect.
            eventHandler.setRequestProcessor(requestProcessor);
        }

        @Override
        public void setCharset(Charset charset) {
            eventHandler.setCharset(charset);
        }

        @Override
        public void setEventsMap(Map<BytesKey, Communicatable> eventsMap) {
            eventHandler.setEventsMap(eventsMap);
        }

        @Override
        public void setEventsEnabled(boolean eventsEnabled) {
            this.eventsEnabled = eventsEnabled;
        }

        private Selector initSelector() throws IOException {
            return SelectorProvider.provider().openSelector();
        }

        /**
         * Returns the current channel, reconnecting first when there is none or it is no longer
         * connected. A failed reconnect is only logged, so callers receive null and must check for
         * it.
         */
        private SocketChannel getSocketChannel() {
            if (socketChannel == null || !socketChannel.isConnected()) {
                try {
                    if (socketChannel != null) {
                        LOG.log(INFO, "Socket closed ({0} -> {1})", String.valueOf(socketChannel.getLocalAddress()), String.valueOf(socketChannel.getRemoteAddress()));
                        socketChannel.close();
                    }
                } catch (IOException ex) {
                    LOG.log(INFO, "", ex);
                }

                LOG.log(INFO, "Reopen Socket {0}", hostAddress);
                try {
                    // initiateConnection also replaces the selector and, on success, fires
                    // connected to the listeners.
                    socketChannel = initiateConnection();
                } catch (Exception ex) {
                    LOG.log(INFO, ex);
                }
            }

            return socketChannel;
        }

        /**
         * Opens a fresh selector and channel: TLS on ports 5565 and 5569, plain on 5555 and 5559.
         * Any other port opens nothing and ends in the generic "Creating Connection failed"
         * exception. On success the channel is left registered for reading, isSsl is set and
         * isMissingRemote is cleared.
         */
        private SocketChannel initiateConnection() throws Exception {
            // Kept local because closeConnections below clears the field of the same name.
            SocketChannel socketChannel = null;
            Exception exception = null;

            LOG.log(INFO, "Cleanup previous connections");
            // Cancels keys and closes the previous selector and channel, so a reconnect does not
            // leave an older selector registered.
            closeConnections();

            selector = this.initSelector();

            if (port == 5565 || port == 5569) {
                LOG.log(INFO, String.format("Connecting to %s:%d", hostAddress, port));
                try {
                    boolean keyStorePresent;
                    // init counts attempts: a successful handshake jumps it to 2 and a failed one
                    // adds 1, so at most two handshakes are made.
                    int init = 0;
                    final TrustManagerManager tmm = new TrustManagerManager();
                    do {
                        if (socketChannel != null) {
                            LOG.log(INFO, "Socket closed (2) ({0} -> {1})", String.valueOf(socketChannel.getLocalAddress()), String.valueOf(socketChannel.getRemoteAddress()));
                            socketChannel.close();
                        }

                        socketChannel = SocketChannel.open();
                        socketChannel.configureBlocking(false);

                        socketChannel.connect(new InetSocketAddress(hostAddress, port));
                        // i counts milliseconds slept. finishConnect is polled every 10 ms, so
                        // after about 100 unsuccessful polls, roughly one second, the attempt
                        // gives up with an IOException.
                        int i = 0;
                        while (i < 1000 && !socketChannel.finishConnect()) {
                            try {
                                Thread.sleep(10);
                                i += 10;
                            } catch (InterruptedException ex) {
                            }
                        }
                        if (i >= 1000) {
                            LOG.log(ERROR, "connection timeout");
                            socketChannel.close();
                            throw new IOException();
                        }
                        // Registers the channel and immediately switches its interest to reading,
                        // because the connect has already finished.
                        socketChannel.register(selector, SelectionKey.OP_CONNECT);
                        socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);

                        // Each attempt builds a new context from the trust manager and a new
                        // engine, so the retry uses whatever loadingKeyStore returns at that
                        // moment.
                        final SSLContext context = tmm.loadingKeyStore();
                        engine = context.createSSLEngine(hostAddress, port);
                        engine.setUseClientMode(true);
                        SSLSession session = engine.getSession();
                        // The network buffers take the session's packet buffer size, while the
                        // application buffers start at MAX_SIZE and are enlarged on overflow.
                        myAppData = ByteBuffer.allocate(MAX_SIZE);
                        myNetData = ByteBuffer.allocate(session.getPacketBufferSize());
                        appReadBuffer = ByteBuffer.allocate(MAX_SIZE);
                        netReadBuffer = ByteBuffer.allocate(session.getPacketBufferSize());

                        // do handshake
                        engine.beginHandshake();
                        keyStorePresent = doHandshake(socketChannel, engine);
                        if (keyStorePresent) {
                            init = 2;
                        } else {
                            // After a failed handshake, saveCertificates is called for the host
                            // and the loop opens a new channel for a second attempt.
                            tmm.saveCertificates(hostAddress);
                            init += 1;
                            LOG.log(INFO, "save certificate, and retry socket connect");
                        }
                    } while (init < 2);

                    // keyStorePresent is still false here only when the second handshake also
                    // failed.
                    if (!keyStorePresent) {
                        socketChannel.close();
                        throw new SSLException("TLS handshake failed");
                    }

                    isMissingRemote = false;
                    isSsl = true;
                    exception = null;
                    LOG.log(INFO, String.format("Connected to %s:%d", hostAddress, port));
                } catch (IOException | IllegalBlockingModeException ex) {
                    LOG.log(ERROR, String.format("Creating secure socket %s failed", hostAddress));
                    isMissingRemote = true;
                    socketChannel = null;
                    exception = ex;
                }
            } else if (port == 5555 || port == 5559) {
                LOG.log(INFO, String.format("Connecting to %s:%d", hostAddress, port));
                try {
                    // Create a non-blocking socket channel
                    socketChannel = SocketChannel.open();
                    socketChannel.configureBlocking(false);

                    // Kick off connection establishment
                    boolean connectionEstablished = socketChannel.connect(new InetSocketAddress(hostAddress, port));

                    // keys stays 0 when connect completes at once; in that case
                    // connectionEstablished alone lets the code proceed.
                    int keys = 0;
                    if (!connectionEstablished) {
                        // Register an interest in connection events. These are raised when the channel
                        // is ready to complete connection establishment.
                        socketChannel.register(selector, SelectionKey.OP_CONNECT);

                        // wait up to about one second for the connection
                        for (int i = 0; (keys = selector.select(100)) == 0 && i < 10;i++);
                    }

                    // Proceeds if the selector reported the pending connect as ready or the
                    // connect succeeded immediately; otherwise the channel is closed and left
                    // null.
                    if (keys > 0 || connectionEstablished) {
                        Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
                        while (selectedKeys.hasNext()) {
                            SelectionKey key = selectedKeys.next();
                            selectedKeys.remove();

                            // Here finishConnect is polled in a sleep loop with no limit, relying
                            // on the connect event that selected the key.
                            if (key.isConnectable()) {
                                // complete the pending connection
                                while (!socketChannel.finishConnect()) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException ex) {
                                        // ignore
                                    }
                                }
                            }
                        }

                        // The channel is already registered with this selector, so register
                        // returns the existing key, and its interest is then set to reading.
                        socketChannel.register(selector, SelectionKey.OP_CONNECT);
                        socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);

                        isMissingRemote = false;
                        isSsl = false;
                        LOG.log(INFO, String.format("Connected to %s:%d", hostAddress, port));
                    } else {
                        // No exception is recorded on this branch, so the method ends with the
                        // generic failure message.
                        LOG.log(INFO, String.format("Creating non secure socket %s failed (1)", hostAddress));
                        isMissingRemote = true;
                        socketChannel.close();
                        socketChannel = null;
                    }
                } catch (IOException ex) {
                    LOG.log(INFO, String.format("Creating non secure socket %s failed (2)", hostAddress));
                    isMissingRemote = true;
                    socketChannel = null;
                    exception = ex;
                }
            }

            if (exception != null) {
                throw exception;
            } else if (socketChannel == null) {
                throw new Exception("Creating Connection failed");
            } else {
                fireSocketOpened();
            }

            return socketChannel;
        }

        @Override
        public void connect(long key) throws DeviceConnectionException {
            lock.lock();
            try {
                connectImpl(key);
            } catch (Exception ioe) {
                disconnect(key);
                throw new DeviceConnectionException("Error, connecting! " + ioe);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Does nothing when a channel already exists. Otherwise it clears isDisconnected so the
         * loop can run, connects, and only then starts a daemon thread executing run; an exception
         * from initiateConnection skips the thread.
         */
        protected void connectImpl(long key) throws Exception {
            if (socketChannel == null) {
                isDisconnected = false;
                socketChannel = initiateConnection();
                final Thread t = new Thread(this);
                t.setName(getClass().getName());
                t.setDaemon(true);
                LOG.log(INFO, "Connected. Starting Controller Thread, (ID: {0})",key);
                t.start();
            }
        }

        @Override
        public void disconnect(long key) {
            lock.lock();
            try {
                LOG.log(INFO, "close socketchannel (ID: {0})",key);
                disconnectImpl(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Sets isDisconnected before closing. The selector loop, woken or failing because the
         * selector is closed, then exits quietly instead of marking the remote as missing.
         */
        protected void disconnectImpl(long key) {
            isDisconnected = true;
            closeConnections();
        }

        /**
         * An exception while cancelling keys is logged and closing continues. One while closing
         * the selector or channel is logged and skips the remaining steps, including clearing both
         * fields.
         */
        private void closeConnections() {
            try {
                try {
                    if (selector != null && selector.keys() != null) {
                        for (SelectionKey key : selector.keys()) {
                            key.cancel();
                        }
                    } else {
                        LOG.log(INFO, "No existing connection found.");
                    }
                } catch (Exception ex) {
                    LOG.log(WARNING, "", ex);
                }

                if (selector != null) {
                    LOG.log(INFO, "Selector closed");
                    selector.close();
                }
                if (socketChannel != null) {
                    LOG.log(INFO, "Socket closed (3) ({0} -> {1})", String.valueOf(socketChannel.getLocalAddress()), String.valueOf(socketChannel.getRemoteAddress()));
                    socketChannel.close();
                }

                selector = null;
                socketChannel = null;
            } catch (Exception ex) {
                LOG.log(WARNING, "", ex);
            }
        }

        @Override
        public void write(byte[] data, ResponseHandler handler) throws IOException {
            if (getSocketChannel() == null) {
                LOG.log(INFO, "Not connected");
                return;
            }
            if (handler != null && handler.getRequest().isReponse() != ClassicControllerConstants.Request.Response.NONE) {
                synchronized (rspHandlers) {
                    List<ResponseHandler> responseHandlers = rspHandlers.get(getSocketChannel());
                    if (responseHandlers == null) {
                        responseHandlers = new ArrayList<>();
                        rspHandlers.put(getSocketChannel(), responseHandlers);
                    }
                    responseHandlers.add(handler);
                    if (responseHandlers.size() > 1) {
                        LOG.log(INFO, "responses in List:" + responseHandlers.size());
                    }
                }
            }

            synchronized (pendingChanges) {
                pendingChanges.add(new ChangeRequest(getSocketChannel(), ChangeRequest.Type.CHANGEOPS, SelectionKey.OP_WRITE));
            }

            synchronized (pendingData) {
                List<ByteBuffer> queue = pendingData.get(getSocketChannel());
                if (queue == null) {
                    queue = new ArrayList<>();
                    pendingData.put(getSocketChannel(), queue);
                }
                // ByteBuffer.wrap shares the caller's array, so the array must stay unchanged
                // until the selector thread has sent it.
                queue.add(ByteBuffer.wrap(data));
            }

            // Interrupts a blocking select in run so the queued change takes effect.
            selector.wakeup();
        }

        /**
         * Fills readBuffer from the channel, over TLS or plain, copies the bytes into a fresh
         * buffer and splits that buffer into frames with getResponse until nothing remains.
         */
        private void read(final SelectionKey key) throws Exception {
            SocketChannel socketChannel = (SocketChannel) key.channel();
            readBuffer.clear();

            int numRead = 0;

            try {
                if (isSsl) {
                    numRead = read(socketChannel, engine);
                } else {
                    numRead = socketChannel.read(readBuffer);
                }
                if (numRead > 0) {
                    byte[] rawData = new byte[numRead];
                    System.arraycopy(readBuffer.array(), 0, rawData, 0, numRead);
                    ByteBuffer bb = ByteBuffer.allocate(MAX_SIZE);
                    bb.put(rawData);
                    bb.flip();
                    // split the buffer into responses, resetting the state flags for each one
                    do {
                        missingEndResponse = false;
                        missingStartResponse = false;
                        // slice makes the next unread byte index 0, which getResponse relies on
                        // for its absolute get(0), get(3) and get(4) and for using limit as the
                        // count of bytes left.
                        bb = bb.slice();
                        byte[] data = getResponse(bb);

                        if (data.length > 0) {
                            // First part of a split frame: start a new accumulation with it.
                            if (missingEndResponse && !missingStartResponse) {
                                missingResponseBaos.reset();
                                missingResponseBaos.write(data);
                            } else if (missingStartResponse) {
                                missingResponseBaos.write(data);
                                byte[] d = missingResponseBaos.toByteArray();
                                int firstByte = d[0] & 0xff;
                                if (firstByte == 0x1B && d.length > 4) {
                                    int sz = d[3] & 0xff;
                                    sz += ((d[4] & 0xff) << 8);
                                    if (sz == missingResponseBaos.size()) {
                                        handleResponse(socketChannel, missingResponseBaos.toByteArray(), missingResponseBaos.size());
                                        missingResponseBaos.reset();
                                    } else if (sz <= missingResponseBaos.size()) {
                                        missingResponseBaos.reset();
                                        LOG.log(WARNING, "Invalid data (length): {0} {1} {2}", d[0], d[1], d[2]);
                                    }
                                }

                            } else {
                                // Complete frames and one-byte replies go straight to matching.
                                handleResponse(socketChannel, data, data.length);
                            }
                        } else {
                            // Corrupted bytes and lengths that are too short produce empty data.
                            LOG.log(WARNING, "Data is empty");
                        }
                    } while (bb.hasRemaining());
                }
            } catch (IOException e) {
                // Any IO failure, including EOFException from the TLS read, cancels the key and
                // closes the channel without notifying listeners; the next getSocketChannel call
                // sees the closed channel and reconnects.
                key.cancel();
                String remoteAddress = String.valueOf(socketChannel.getRemoteAddress());
                String message = "Socket closed by remote peer (" + remoteAddress + ")";
                LOG.log(INFO, message, e);

                socketChannel.close();
                return;
            }

            // -1 comes only from the plain read; the channel is closed and listeners are told.
            if (numRead == -1) {
                LOG.log(INFO, "key channel closed");
                key.channel().close();
                key.cancel();
                fireSocketClosed();
            }
        }

        /**
         * Takes one frame or fragment from the front of bb, advances its position and sets the
         * split flags and carry-over fields for the next call. The cases are tried in order: a
         * pending partial header, bytes still owed to a split frame, a full header, a short
         * header, a single-byte reply, and otherwise garbage.
         */
        private byte[] getResponse(ByteBuffer bb) {
            byte[] data = new byte[0];
            final int firstByte = bb.get(0) & 0xff;
            // Completes a header that was cut at the end of the previous read. Example: 3 header
            // bytes were carried over and 2 more are read here. If bytes 3 and 4 say 10,
            // subtracting the 3 already held gives 7, and 7 bytes from the buffer start, the 2
            // header bytes included, are returned for appending.
            if (incompleteHeaderByte.length > 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.writeBytes(incompleteHeaderByte);
                int sz = HEADER_SIZE;
                int i = 0;
                while (bb.hasRemaining() && incompleteHeaderByte.length + i < sz) {
                    baos.write(bb.get());
                    i++;
                }
                final byte[] headerBytes = baos.toByteArray();
                if (headerBytes.length == sz) {
                    sz = headerBytes[3] & 0xff;
                    sz += ((headerBytes[4] & 0xff) << 8);
                    // korrektur incompleteHeaderBytes.length, da sz auch incompleteHeaderBytes beeinhaltet
                    sz -= (incompleteHeaderByte.length);
                    if (sz > bb.limit()) {
                        remainingBytesCount = sz - bb.limit();
                        sz = bb.limit();
                        missingEndResponse = true;
                    }
                    // Rewinds so the header bytes just consumed are also part of the returned
                    // data.
                    bb.position(0);
                    data = new byte[sz];
                    bb.get(data, 0, sz);
                    missingStartResponse = true;
                } else {
                    LOG.log(ERROR, "Header still incomplete. Invalid state");
                }
                incompleteHeaderByte = new byte[0];
            } else if (remainingBytesCount > 0) {
                int sz = remainingBytesCount;
                if (sz > bb.limit()) {
                    remainingBytesCount = sz - bb.limit();
                    sz = bb.limit();
                } else if (sz == bb.limit()) {
                    remainingBytesCount = 0;
                } else if (sz < bb.limit()) {
                    remainingBytesCount = 0;
                }

                missingStartResponse = true;
                data = new byte[sz];
                bb.get(data, 0, sz);
            } else if (firstByte == 0x1B && bb.limit() >= HEADER_SIZE) {
                int sz = bb.get(3) & 0xff;
                sz += ((bb.get(4) & 0xff) << 8);
                // A length below the header size cannot be valid, so the whole buffer is
                // discarded.
                if (sz < HEADER_SIZE) {
                    LOG.log(ERROR, "Invalid data (length): " + sz);
                    bb.position(bb.limit());
                    return data;
                }
                if (sz > bb.limit()) {
                    remainingBytesCount = sz - bb.limit();
                    sz = bb.limit();
                    missingEndResponse = true;
                }
                data = new byte[sz];
                bb.get(data, 0, sz);
            } else if (firstByte == 0x1B && bb.limit() < HEADER_SIZE) {
                int sz = bb.limit();
                incompleteHeaderByte = new byte[sz];
                bb.get(incompleteHeaderByte, 0, sz);
                data = incompleteHeaderByte;
                missingEndResponse = true;
            } else if (firstByte == 0x06 || firstByte == 0x15 || firstByte == 0x07) {
                data = new byte[1];
                bb.get(data, 0, 1);
            } else {
                // Unknown start: skips bytes up to the next frame start, stepping back one so the
                // next slice begins on it, and logs the skipped bytes.
                LOG.log(ERROR, "Corrupted data");
                StringBuilder sb = new StringBuilder();
                while(bb.hasRemaining()) {
                    byte b = bb.get();
                    if (b == 0x1B) {
                        bb.position(bb.position() -1);
                        break;
                    }
                    sb.append(String.format("%02x ", b));
                }
                String garbage = sb.toString();
                if (garbage.length() > 0) {
                    LOG.log(ERROR, "Garbage Data: " + garbage);
                }
                missingEndResponse = false;
            }

            return data;
        }

        /**
         * Drains the channel's queue in order on the selector thread. TLS sends each buffer
         * completely through the wrap loop. Plain writes stop at the first partial write and keep
         * that buffer, whose position records what was already sent, for the next writable event.
         * Interest returns to reading only once the queue is empty.
         */
        private void write(final SelectionKey key) throws Exception {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            synchronized (pendingData) {
                List<ByteBuffer> queue = pendingData.get(socketChannel);
                if (queue != null) {
                    while (!queue.isEmpty()) {
                        ByteBuffer buf = queue.get(0);
                        if (isSsl) {
                            write(socketChannel, engine, buf.array());
                        } else {
                            socketChannel.write(buf);
                            if (buf.remaining() > 0) {
                                LOG.log(WARNING, "Socket buffer fills up");
                                break;
                            }
                        }
                        queue.remove(0);
                    }

                    if (queue.isEmpty()) {
                        key.interestOps(SelectionKey.OP_READ);
                    }
                } else {
                    LOG.log(ERROR, "queue == null write " + hostAddress);
                }
            }
        }

        /**
         * Handles a connect-ready key from the selector loop: on failure the key is cancelled,
         * otherwise interest switches to reading.
         */
        private void finishConnection(SelectionKey key) throws IOException {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            try {
                socketChannel.finishConnect();
            } catch (IOException e) {
                LOG.log(INFO, "Connect canceled");

                // Cancel the channel's registration with our selector
                key.cancel();
                return;
            }

            // Register an interest in reading on this channel
            key.interestOps(SelectionKey.OP_READ);
        }

        /**
         * Copies the first numRead bytes and offers them to the pending handlers in registration
         * order. The first handler that accepts them is removed and notified while rspHandlers is
         * locked. Unclaimed data goes to eventHandler when events are enabled and is dropped
         * otherwise.
         */
        private void handleResponse(SocketChannel socketChannel, byte[] data, int numRead) throws IOException {
            if (getSocketChannel() == null) {
                LOG.log(INFO, "Not connected");
                return;
            }

            final byte[] rspData = new byte[numRead];
            System.arraycopy(data, 0, rspData, 0, numRead);

            boolean hasFound = false;

            synchronized (rspHandlers) {
                List<ResponseHandler> handlerList = rspHandlers.get(socketChannel);
                if (handlerList != null) {

                    Optional<ResponseHandler> responseHandlerOptional = handlerList.stream()
                            .filter(rsphandler -> rsphandler.isResponseMatching(rspData))
                            .findFirst();

                    if (!responseHandlerOptional.isEmpty()) {
                        ResponseHandler responseHandler = responseHandlerOptional.get();
                        handlerList.remove(responseHandler);
                        hasFound = true;
                        responseHandler.doNotify();
                    }
                }
            }

            if (!hasFound && eventsEnabled) {
                eventHandler.handleResponse(rspData);
            }
        }

        @Override
        public void removeResponse(ResponseHandler responseHandler) {
            synchronized (rspHandlers) {
                List<ResponseHandler> handlerList = rspHandlers.get(socketChannel);
                if (handlerList != null) {
                    if (handlerList.remove(responseHandler)) {
                        LOG.log(WARNING, "No response, handler removed for {0}", responseHandler.getRequest());
                    }
                }
            }
        }

        @Override
        public void run() {
            while (!isDisconnected) {
                if (isMissingRemote) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    final SocketChannel current = socketChannel;
                    if (current != null && current.isConnected()) {
                        isMissingRemote = false;
                    }
                    continue;
                }
                try {
                    synchronized (pendingChanges) {
                        for (ChangeRequest change : pendingChanges) {
                            switch (change.getType()) {
                                case CHANGEOPS:
                                    final SelectionKey key = change.getSocket().keyFor(selector);
                                    if (key != null) {
                                        key.interestOps(change.getOps());
                                    }
                                    break;
                                case REGISTER:
                                    if (change.getSocket().isOpen()) {
                                        change.getSocket().register(selector, change.getOps());
                                    }
                                    break;
                            }
                        }
                        // Clearing inside the same synchronized block means no change queued in
                        // the meantime is lost.
                        pendingChanges.clear();
                    }

                    // Wait for an event one of the registered channels
                    selector.select();

                    Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
                    while (selectedKeys.hasNext()) {
                        SelectionKey key = selectedKeys.next();
                        selectedKeys.remove();

                        // Keys cancelled by read or closeConnections are skipped.
                        if (!key.isValid()) {
                            continue;
                        }

                        // Check what event is available and deal with it
                        if (key.isConnectable()) {
                            finishConnection(key);
                        } else if (key.isReadable()) {
                            read(key);
                        } else if (key.isWritable()) {
                            write(key);
                        }
                    }
                } catch (Exception ex) {
                    if (!isDisconnected) {
                        isMissingRemote = true;
                        LOG.log(ERROR, ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());
                    }
                }
            }
        }

        @Override
        protected int read(SocketChannel socketChannel, SSLEngine sslEngine) throws Exception {
            int bytesRead = 0;
            if (appReadBuffer.position() > 0) {
                bytesRead = readFromAppBuffer(readBuffer);
            }

            boolean isClosed = false;
            while (readBuffer.remaining() > 0) {
                int netread = 0;

                netReadBuffer = ensureCapacity(netReadBuffer, sslEngine.getSession().getPacketBufferSize());
                if (netReadBuffer.remaining() > 0) {
                    netread = socketChannel.read(netReadBuffer);
                }
                // Unwraps while encrypted bytes are pending; compact keeps any partial record at
                // the start for the next socket read.
                while (netReadBuffer.position() > 0) {
                    netReadBuffer.flip();
                    SSLEngineResult unwrapResult = sslEngine.unwrap(netReadBuffer, appReadBuffer);
                    netReadBuffer.compact();
                    switch (unwrapResult.getStatus()) {
                        case OK:
                            bytesRead += readFromAppBuffer(readBuffer);
                            // continue repeats the unwrap loop, since the network buffer may hold
                            // several records.
                            continue;
                        // The plaintext did not fit: appReadBuffer is enlarged, an exception is
                        // thrown if it already held a full application buffer, and it is drained
                        // into readBuffer if that still has room.
                        case BUFFER_OVERFLOW:
                            final int currentApplicationBufferSize = sslEngine.getSession().getApplicationBufferSize();
                            appReadBuffer = enlargeApplicationBuffer(sslEngine, appReadBuffer);
                            if (appReadBuffer.position() >= currentApplicationBufferSize) {
                                throw new IllegalStateException("Buffer overflow when available data size (" + appReadBuffer.position() + ") >= application buffer " + "size (" + currentApplicationBufferSize + ")");
                            }
                            if (readBuffer.hasRemaining()) {
                                bytesRead += readFromAppBuffer(readBuffer);
                                continue;
                            } else {
                                // We just filled readBuffer. Wait for it to be drained.
                                return bytesRead;
                            }
                        // Incomplete record: the packet buffer is enlarged unless it is already
                        // full, and the unwrap loop is left so more can be read from the socket.
                        case BUFFER_UNDERFLOW:
                            int currentNetReadBufferSize = sslEngine.getSession().getPacketBufferSize();
                            netReadBuffer = enlargePacketBuffer(sslEngine, netReadBuffer);
                            if (netReadBuffer.position() >= currentNetReadBufferSize) {
                                throw new IllegalStateException("Buffer underflow when available data size (" + netReadBuffer.position() + ") > packet buffer " + "size (" + currentNetReadBufferSize + ")");
                            }
                            break;
                        case CLOSED:
                            // if there was some data in the appReadBuffer we would like to finish
                            // processing that data first and then close the socketChannel,
                            // on the next call of read.
                            if (appReadBuffer.position() == 0 && bytesRead == 0) {
                                throw new EOFException();
                            }
                            isClosed = true;
                            break;
                        default:
                            throw new IllegalStateException("Invalid SSL status: " + unwrapResult.getStatus());
                    }
                    // Reached after UNDERFLOW or CLOSED, returning control to the outer read loop.
                    break;
                }
                // The connection is closed and no data was read.
                if (bytesRead == 0 && netread < 0) {
                    throw new EOFException("EOF during read");
                }
                // Stops when the socket returned nothing this round, so the non-blocking read does
                // not spin, or after a close notice.
                if (netread <= 0 || isClosed) {
                    return bytesRead;
                }
            }
            return bytesRead;
        }

        @Override
        protected void write(SocketChannel socketChannel, SSLEngine engine, byte[] message) throws Exception {
            if (myAppData.capacity() < message.length) {
                myAppData = ByteBuffer.allocate(message.length);
            }
            myAppData.clear();
            myAppData.put(message);
            myAppData.flip();
            while (myAppData.hasRemaining()) {
                // The loop has a meaning for (outgoing) messages larger than 16KB.
                // Every wrap call will remove 16KB from the original message and send it to remote peer.
                myNetData.clear();
                SSLEngineResult result = engine.wrap(myAppData, myNetData);
                switch (result.getStatus()) {
                    case OK:
                        myNetData.flip();
                        while (myNetData.hasRemaining()) {
                            socketChannel.write(myNetData);
                        }
                        break;
                    case BUFFER_OVERFLOW:
                        // Enlarges myNetData and retries the same wrap on the next pass.
                        myNetData = enlargePacketBuffer(engine, myNetData);
                        break;
                    case BUFFER_UNDERFLOW:
                        throw new SSLException("Buffer underflow occured after a wrap. I don't think we should ever get here.");
                    case CLOSED:
                        // Engine closed: the base class's closeConnection is called and the rest
                        // of the message is not sent.
                        closeConnection(socketChannel, engine);
                        return;
                    default:
                        throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                }
            }
        }

        /**
         * This method transfers bytes from the application buffer to the read buffer, and removes the data that was transferred from the
         * application buffer.
         *
         * @param dst The destination byte buffer
         * @return the number of bytes transferred
         */
        private int readFromAppBuffer(ByteBuffer dst) {
            appReadBuffer.flip();
            int remaining = Math.min(appReadBuffer.remaining(), dst.remaining());
            if (remaining > 0) {
                int limit = appReadBuffer.limit();
                // Example: with 100 bytes pending and 40 free in dst, 40 are copied; the temporary
                // limit keeps put from overflowing dst, and compact moves the other 60 to the
                // front for the next call.
                appReadBuffer.limit(appReadBuffer.position() + remaining);
                dst.put(appReadBuffer);
                appReadBuffer.limit(limit);
            }
            appReadBuffer.compact();
            return remaining;
        }
    }
}
