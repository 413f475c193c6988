/*
 * Maintains one client connection to a device over a non-blocking socket channel, plain when the
 * port is 5659 and TLS when it is 5669, driven by a single background selector thread. A caller
 * connects, then calls write with a request and an optional response handler; write queues the
 * bytes plus an interest change and wakes the selector. The run loop applies the change, sends the
 * queued buffers, reads incoming chunks and cuts them into frames that begin with a sync byte and
 * carry a 16-bit little-endian length at header offsets 20 and 21. Frames split across reads are
 * rebuilt from state kept between calls, and each finished frame goes to the first matching
 * handler or else to an event handler.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.nextgen.Ihse2HeaderData;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.TrustManagerManager;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.communication.nio.ChangeRequest;
import de.welberen.draco.tera.datamodel.communication.nio.NioSslPeer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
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
 * This class supports managing connections with the target server.
 * It is optimised for non blocking mechanism.
 */
public class TeraIOController {

    /**
     * One logger shared by the outer class and the nested implementation.
     */
    private static final System.Logger LOG = System.getLogger(TeraIOController.class.getName());

    /**
     * Protected so that instances come only from the static factory or from subclasses.
     */
    protected TeraIOController() {
    }

    /**
     * Returns a controller that has no socket yet; nothing is opened until connect, or until write
     * needs a channel.
     */
    public static WriteController createIP(String hostAddress, int port) {
        return new WriteControllerImpl(hostAddress, port);
    }

    /**
     * Implements the controller and is also the Runnable for its own selector thread; the TLS
     * buffers, doHandshake and the buffer-enlarging helpers it uses come from NioSslPeer.
     */
    private static final class WriteControllerImpl extends NioSslPeer implements WriteController, Runnable {
        /**
         * Size of the plain read buffer, of the per-chunk frame buffer and of the TLS application
         * buffers, so one read hands at most this many bytes to framing.
         */
        private static final int MAX_SIZE = 8192;

        /**
         * Fair lock held by connect, disconnect and listener registration; the selector thread
         * never takes it.
         */
        private final Lock lock = new ReentrantLock(true);
        /**
         * Connection listeners keyed by a caller id; a second listener under an id already present
         * is ignored.
         */
        private final Map<Long, ConnectionListener> listenerMap = new HashMap<>();
        
        private final String hostAddress;
        private final int port;

        // The selector we'll be monitoring
        private Selector selector;
        /**
         * Current channel; null while unconnected and replaced whenever getSocketChannel or
         * initiateConnection reopens the connection.
         */
        private SocketChannel socketChannel;

        // The buffer into which we'll read data when it's available
        private final ByteBuffer readBuffer = ByteBuffer.allocate(MAX_SIZE);

        // A list of pending selector changes
        private final List<ChangeRequest> pendingChanges = new ArrayList<>();

        // Maps a SocketChannel to a list of ByteBuffer instances
        private final Map<SocketChannel, List<ByteBuffer>> pendingData = new HashMap<>();

        // Maps a SocketChannel to a list of ResponseHandler instances
        private final Map<SocketChannel, List<ResponseHandler>> rspHandlers = Collections.synchronizedMap(new HashMap<>());

        /**
         * Ends the run loop when set; disconnectImpl sets it and connectImpl clears it before
         * starting a thread.
         */
        private boolean isDisconnected = false;
        /**
         * Set when a connect attempt or a loop pass fails; the run loop then idles in 100 ms steps
         * until the channel in the field is connected again.
         */
        private boolean isMissingRemote = false;
        
        /**
         * Collects the parts of one frame whose bytes arrive over several reads, until the length
         * in its header is reached.
         */
        private final ByteArrayOutputStream missingResponseBaos = new ByteArrayOutputStream(MAX_SIZE);
        /**
         * Set by getResponse when the returned bytes are the beginning of a frame whose end lies
         * in a later read.
         */
        private boolean missingEndResponse = false;
        /**
         * Set by getResponse when the returned bytes continue a frame begun earlier, so read
         * appends them to missingResponseBaos.
         */
        private boolean missingStartResponse = false;
        
        /**
         * Receives every frame that no pending response handler claims.
         */
        private final EventHandler eventHandler = new EventHandler();

        /**
         * Chosen by initiateConnection; picks the TLS read and write overrides instead of direct
         * channel I/O.
         */
        private boolean isSsl;
        
        /**
         * Bytes of the current frame still expected from later reads; while above zero,
         * getResponse treats the next chunk as a continuation.
         */
        private int remainingBytesCount = 0;
        /**
         * Holds the first fewer-than-24 bytes of a frame whose header was cut off at the end of a
         * chunk; empty when no header is pending.
         */
        private byte[] incompleteHeaderByte = new byte[0];
        
        /**
         * When false, frames without a matching handler are dropped instead of being passed to the
         * event handler.
         */
        private boolean eventsEnabled = true;

        /**
         * TLS engine made fresh on every secure connection attempt and used by the read and write
         * overrides.
         */
        private SSLEngine engine;

        /**
         * Only records the target; the selector and channel are created lazily by
         * initiateConnection.
         */
        WriteControllerImpl(String hostAddress, int port) {
            super();
            this.hostAddress = hostAddress;
            this.port = port;
        }
        
        /**
         * Keeps the first listener registered under a key; registering again with the same key
         * leaves the old listener in place.
         */
        @Override
        public void addConnectionListener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                if (!listenerMap.containsKey(key)) {
                    listenerMap.put(key, listener);
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Removes by key alone; the listener argument is not compared.
         */
        @Override
        public void removeConnectionListener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Called at the end of every successful initiateConnection, so listeners also hear
         * connected after an automatic reopen; null entries are skipped.
         */
        private void fireSocketOpened() {
            for (ConnectionListener listener : listenerMap.values()) {
                if (listener != null) {
                    listener.connected();
                }
            }
        }

        /**
         * Called only from read when a plain channel reports end of stream; other closes notify
         * nobody.
         */
        private void fireSocketClosed() {
            for (ConnectionListener listener : listenerMap.values()) {
                if (listener != null) {
                    listener.disconnected();
                }
            }
        }

        /**
         * Passed to the event handler, which processes frames no response handler claimed.
         */
        @Override
        public void setRequestProcessor(RequestProcessor rp) {
            eventHandler.setRequestProcessor(rp);
        }
        
        @Override
        public void setCharset(Charset charset) {
            eventHandler.setCharset(charset);
        }

        /**
         * Table the event handler consults for unclaimed frames.
         */
        @Override
        public void setEventsMap(Map<BytesKey, Communicatable> eventsMap) {
            eventHandler.setEventsMap(eventsMap);
        }

        /**
         * Read on the selector thread in handleResponse for each frame that found no handler.
         */
        @Override
        public void setEventsEnabled(boolean eventsEnabled) {
            this.eventsEnabled = eventsEnabled;
        }
        
        /**
         * A new selector is made for every connection attempt; closeConnections closes the
         * previous one.
         */
        private Selector initSelector() throws IOException {
            // Create a new selector
            return SelectorProvider.provider().openSelector();
        }

        /**
         * Returns the current channel, reopening it first when it is null or no longer connected.
         * Write and handleResponse call this several times, so any call may trigger a reconnect.
         */
        private SocketChannel getSocketChannel() {
            if (socketChannel == null || !socketChannel.isConnected()) {
                // Attempt to properly close the corrupted socket channel
                try {
                    if (socketChannel != null) {
                        LOG.log(INFO, "Socket closed ({0} -> {1})", socketChannel.getLocalAddress(), socketChannel.getRemoteAddress());
                        socketChannel.close();
                    }
                } catch (IOException ex) {
                    LOG.log(INFO, "", ex);
                }
                LOG.log(INFO, "Reopen Socket {0}", hostAddress);

                try {
                    // initiateConnection clears the field through closeConnections before it
                    // tries, so a failed attempt leaves socketChannel null and the method returns
                    // null after logging.
                    socketChannel = initiateConnection();
                } catch (Exception ex) {
                    LOG.log(INFO, ex);
                }
            }
            return socketChannel;
        }

        /**
         * Start the <b>non blocking</b> socket connection
         * @return SocketChannel
         * @throws Exception
         * When IOException, might be DNS Issue
         * When "Connection timeout" for Secure Connection
         */
        private SocketChannel initiateConnection() throws Exception {
            // Local channel that shadows the field; the caller stores the returned value.
            SocketChannel socketChannel = null;
            Exception exception = null;

            LOG.log(INFO, "Cleanup previous connections");
            // Cancels keys and closes the old selector and channel, and also sets the field to
            // null.
            closeConnections();

            this.selector = this.initSelector();
            // Only ports 5659 and 5669 are handled; any other port creates no channel and ends in
            // the "Creating Connection failed" exception below.
            if (port == 5659) {
                LOG.log(INFO, String.format("Connecting to %s:%d", hostAddress, port));
                try {
                    // Create a non-blocking socket channel
                    socketChannel = SocketChannel.open();
                    socketChannel.configureBlocking(false);

                    // Kick off connection establishment
                    boolean connectionEstablished = socketChannel.connect(new InetSocketAddress(hostAddress, port));
                    // Number of keys the last select returned; stays 0 when connect completed at
                    // once.
                    int keys = 0;
                    if (!connectionEstablished) {
                        // Register an interest in connection events and wait until
                        // the channel is ready to complete connection establishment.
                        socketChannel.register(selector, SelectionKey.OP_CONNECT);
                        // Up to 11 selects of 100 ms each, i from 0 to 10, so roughly 1.1 s
                        // waiting for OP_CONNECT before giving up.
                        for (int i = 0; (keys = this.selector.select(100)) == 0 && (i < 10); i++) {
                        }
                    }

                    // Goes on when the connect was immediate or a key became ready; otherwise the
                    // channel is closed and the attempt counts as failed.
                    if (keys > 0 || connectionEstablished) {
                        Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
                        while (selectedKeys.hasNext()) {
                            SelectionKey key = selectedKeys.next();
                            selectedKeys.remove();
                            if (key.isConnectable()) {
                                // Spins with 10 ms sleeps until the connection is complete; an
                                // interrupt only shortens one sleep.
                                while (!socketChannel.finishConnect()) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException intex) {
                                        // ignore
                                    }
                                }
                            }
                        }
                        // Registering again with the same selector returns the existing key; its
                        // interest is then set to OP_READ so the run loop waits for data.
                        socketChannel.register(selector, SelectionKey.OP_CONNECT);
                        socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);
                        isMissingRemote = false;
                        isSsl = false;
                        LOG.log(INFO, String.format("Connected to %s:%d", hostAddress, port));
                    } else {
                        LOG.log(INFO, String.format("Creating non secure socket %s failed (1)", hostAddress));
                        // Leaves the channel null, which makes the method throw "Creating
                        // Connection failed" further down.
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
            } else if (port == 5669) {
                LOG.log(INFO, String.format("Connecting to %s:%d", hostAddress, port));
                try {
                    // 0 on the first attempt, 1 after certificates were saved, 2 once a handshake
                    // succeeds; at most two attempts are made, and a second failed handshake
                    // throws.
                    int init = 0;
                    final TrustManagerManager tmm = new TrustManagerManager();

                    // Each pass opens a new channel and closes the one from the failed pass.
                    do {
                        if (socketChannel != null) {
                            LOG.log(INFO, "Socket closed (2) ({0} -> {1})", socketChannel.getLocalAddress(), socketChannel.getRemoteAddress());
                            socketChannel.close();
                        }
                        socketChannel = SocketChannel.open();
                        socketChannel.configureBlocking(false);
                        SocketAddress addr = new InetSocketAddress(hostAddress, port);

                        socketChannel.connect(addr);
                        int i = 0;

                        // blocking !
                        while (i < 1000 && !socketChannel.finishConnect()) {
                            try {
                                Thread.sleep(10);
                                i += 10;
                            } catch (InterruptedException intex) {
                                // ignore
                            }
                        }

                        // i reaching 1000 means finishConnect never succeeded; the IOException
                        // thrown here lands in the catch below.
                        if (i >= 1000) {
                            LOG.log(System.Logger.Level.ERROR, "connection timeout");
                            socketChannel.close();
                            throw new IOException();
                        }

                        socketChannel.register(selector, SelectionKey.OP_CONNECT);
                        socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);
                        // The context is built on every pass, so certificates saved after a failed
                        // first handshake are used on the retry.
                        SSLContext context = tmm.loadingKeyStore();

                        engine = context.createSSLEngine(hostAddress, port);
                        engine.setUseClientMode(true);

                        SSLSession session = engine.getSession();
                        // Application buffers get MAX_SIZE and network buffers the session's
                        // packet size; the read and write overrides resize them as needed.
                        myAppData = ByteBuffer.allocate(MAX_SIZE);
                        myNetData = ByteBuffer.allocate(session.getPacketBufferSize());

                        appReadBuffer = ByteBuffer.allocate(MAX_SIZE);
                        netReadBuffer = ByteBuffer.allocate(session.getPacketBufferSize());

                        engine.beginHandshake();
                        // A false result on the first pass triggers saving the server's
                        // certificates and one retry; on the second pass it throws.
                        boolean success = doHandshake(socketChannel, engine);
                        if (success) {
                            init = 2;
                        } else {
                            if (init > 0) {
                                socketChannel.close();
                                throw new IOException("Handshake failed");
                            }
                            tmm.saveCertificates(hostAddress);
                            init++;
                            LOG.log(INFO, "save certificate, and retry socket connect");
                        }
                    } while (init < 2);
                    isMissingRemote = false;
                    isSsl = true;
                    // Cleared so that a successful retry does not rethrow anything.
                    exception = null;

                    LOG.log(INFO, String.format("Connected to %s:%d", hostAddress, port));
                } catch (IOException | IllegalBlockingModeException ex) {
                    LOG.log(System.Logger.Level.ERROR, String.format("Creating secure socket %s failed", hostAddress));
                    isMissingRemote = true;
                    socketChannel = null;
                    exception = ex;
                }
            }

            // Rethrows the I/O failure itself so connect can report its cause.
            if (exception != null) {
                throw exception;
            }

            // Reached without an exception only when the plain connect timed out or the port
            // matched neither case.
            if (socketChannel == null) {
                throw new Exception("Creating Connection failed");
            }

            // Runs for first connects and for reopens, always on the thread that made the
            // connection.
            fireSocketOpened();
            
            return socketChannel;
        }

        /**
         * On any failure the half-open state is torn down through disconnect, which also sets
         * isDisconnected, before the failure is wrapped and rethrown.
         */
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
         * Starts the selector thread only when no channel exists, so repeated connects on a live
         * connection do nothing. Later reopens through getSocketChannel reuse the running thread,
         * which then selects on the new selector.
         */
        protected void connectImpl(long key) throws Exception {
            // Lazy initialization: only create socket if it is needed
            if (socketChannel == null) {
                isDisconnected = false;

                // Start a new connection
                socketChannel = initiateConnection();

                // Daemon thread running run(); it keeps going until isDisconnected is set.
                Thread t = new Thread(this);
                t.setName(WriteControllerImpl.this.getClass().getName());
                t.setDaemon(true);

                LOG.log(INFO, "Connected. Starting Controller Thread, (ID: {0})", key);
                t.start();
            }
        }

        /**
         * Serialized with connect through the fair lock.
         */
        @Override
        public void disconnect(long key) {
            lock.lock();
            try {
                LOG.log(INFO, "close socketchannel (ID: {0})", key);
                disconnectImpl(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * The flag is set before closing so that the run loop, whose select fails on the closed
         * selector, exits without marking the remote as missing.
         */
        protected void disconnectImpl(long key) {
            isDisconnected = true;
            closeConnections();
        }

        /**
         * Cancels all keys, closes the selector and the channel, and nulls both fields; null
         * fields are skipped and every exception is only logged.
         */
        private void closeConnections() {
            try {
                try {
                    // keys() throws on an already closed selector; the inner catch logs that and
                    // closing goes on.
                    if (this.selector != null && this.selector.keys() != null) {
                        for (SelectionKey key : this.selector.keys()) {
                            key.cancel();
                        }
                    } else {
                        LOG.log(INFO, "No existing connection found.");
                    }
                } catch (Exception ex) {
                    LOG.log(WARNING, "", ex);
                }
                if (this.selector != null) {
                    LOG.log(INFO, "Selector closed");
                    this.selector.close();
                }
                if (socketChannel != null) {
                    LOG.log(INFO, "Socket closed (3) ({0} -> {1})", socketChannel.getLocalAddress(), socketChannel.getRemoteAddress());
                    socketChannel.close();
                }
                this.selector = null;
                socketChannel = null;
            } catch (Exception ex) {
                LOG.log(WARNING, "", ex);
            }
        }

        /**
         * Never writes directly: it registers the handler, queues the bytes and asks the selector
         * thread to switch to OP_WRITE. The handler is registered before the data is queued, so a
         * fast reply already finds it. Returns silently when no channel can be obtained.
         */
        @Override
        public void write(byte[] data, ResponseHandler handler) throws IOException {
            if (getSocketChannel() == null) {
                LOG.log(INFO, "Not connected");
                return;
            }
            // Register the response handler
            if (handler != null) {
                // Handlers are kept per channel, in registration order, which handleResponse
                // relies on.
                synchronized (this.rspHandlers) {
                    List<ResponseHandler> responseHandlers = this.rspHandlers.get(getSocketChannel());
                    if (responseHandlers == null) {
                        responseHandlers = new ArrayList<>();
                        this.rspHandlers.put(getSocketChannel(), responseHandlers);
                    }
                    responseHandlers.add(handler);
                    if (responseHandlers.size() > 1) {
                        LOG.log(INFO, "responses in List:" + responseHandlers.size());
                    }
                }
            }
            synchronized (this.pendingChanges) {
                // Applied by the run loop before its next select; it sets OP_WRITE on the
                // channel's key.
                this.pendingChanges.add(new ChangeRequest(getSocketChannel(), ChangeRequest.Type.CHANGEOPS, SelectionKey.OP_WRITE));
            }

            synchronized (this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(getSocketChannel());
                if (queue == null) {
                    queue = new ArrayList<>();
                    this.pendingData.put(getSocketChannel(), queue);
                }
                // ByteBuffer.wrap shares the caller's array, so the array must not change until
                // the data is sent.
                queue.add(ByteBuffer.wrap(data));
            }

            // Finally, wake up our selecting thread so it can make the required changes
            this.selector.wakeup();
        }

        /**
         * Reads one chunk, plain or TLS, then cuts it into frames with getResponse, rebuilding
         * split frames in missingResponseBaos and dispatching finished ones through
         * handleResponse. An IOException, including EOFException from the TLS path, cancels the
         * key and closes the channel without notifying listeners; a plain end of stream also fires
         * disconnected.
         */
        private void read(SelectionKey key) throws Exception {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            // Clear out our read buffer so it's ready for new data
            this.readBuffer.clear();

            int numRead = 0;
            try {
                if (isSsl) {
                    // The TLS override fills readBuffer with decrypted bytes and returns how many.
                    numRead = read(socketChannel, engine);
                } else {
                    // Attempt to read off the channel
                    numRead = socketChannel.read(this.readBuffer);
                }
                if (numRead > 0) {

                    // bb holds only this chunk, so after the flip its limit equals numRead.
                    byte[] rawData = new byte[numRead];
                    System.arraycopy(this.readBuffer.array(), 0, rawData, 0, numRead);

                    ByteBuffer bb = ByteBuffer.allocate(MAX_SIZE);
                    bb.put(rawData);

                    // switch input mode
                    bb.flip();

                    // Each pass extracts one frame or skips some bytes, until the chunk is used
                    // up.
                    do {
                        missingEndResponse = false;
                        missingStartResponse = false;

                        // Slicing makes the unconsumed bytes start at index 0, as getResponse
                        // reads bytes 0, 20 and 21 absolutely and uses the limit as the count
                        // left. For example, after a 30-byte frame in a 50-byte chunk, the slice
                        // has a limit of 20.
                        bb = bb.slice();

                        // Advances bb and sets missingEndResponse, missingStartResponse and the
                        // carry-over fields for the branches below.
                        byte[] data = getResponse(bb);

                        if (data.length > 0) {
                            if(missingEndResponse && !missingStartResponse) {
                                missingResponseBaos.reset();
                                missingResponseBaos.write(data);
                            } else if (missingStartResponse) {
                                // The continuation is appended first, then the header of the
                                // accumulated frame decides whether it is complete.
                                missingResponseBaos.write(data);
                                
                                byte[] d = missingResponseBaos.toByteArray();
                                
                                int sz;
                                int firstByte = d[0] & 0xFF;
                                // Checked only once the accumulated bytes start with the sync byte
                                // and pass the 24-byte header; until then they keep collecting.
                                // Byte 20 is the low byte: d[20]=0x2C and d[21]=0x01 give 300.
                                if(firstByte == NextGenControllerConstants.START && d.length > 24) {
                                    sz = d[20] & 0xFF;
                                    sz += (d[21] & 0xFF) << 8;
                                    // Exactly the declared length dispatches the frame; fewer
                                    // bytes keep collecting; more bytes than declared drop the
                                    // accumulation and log its header.
                                    if(sz == missingResponseBaos.size()) {
                                        handleResponse(socketChannel, missingResponseBaos.toByteArray(), missingResponseBaos.size());
                                        missingResponseBaos.reset();
                                    } else if(sz <= missingResponseBaos.size()) {
                                        missingResponseBaos.reset();
                                        Ihse2HeaderData headerData = Ihse2HeaderData.readData(d, true);
                                        TeraIOController.LOG.log(System.Logger.Level.WARNING, "Invalid data (length): {0}", headerData.toString()); 
                                        // In a do-while, continue jumps to the hasRemaining test,
                                        // so the rest of the chunk is still scanned.
                                        continue;
                                    }
                                }
                            } else {
                                // A whole frame inside this chunk goes straight to dispatch.
                                handleResponse(socketChannel, data, data.length);
                            }
                        } else {
                            // syncByte may not be found since previous bytes were processed wrongly.
                            // The data should be purge. Maybe the next response is complete
                            TeraIOController.LOG.log(System.Logger.Level.WARNING, "Data is empty"); 
                            // Empty data comes from skipped garbage or a zero length; bb has
                            // already moved on, so the next pass starts at the following byte or
                            // sync byte.
                            continue;
                        }
                    } while (bb.hasRemaining());
                }
            } catch (IOException e) {
                // The remote forcibly closed the connection, cancel
                // the selection key and close the channel.
                key.cancel();
                // The address is taken before the close, while the channel can still report it.
                String remoteAddress = String.valueOf(socketChannel.getRemoteAddress());
                String message = "Socket closed by remote peer (" + remoteAddress + ")";
                LOG.log(INFO, message, e);
                socketChannel.close();

                return;
            }

            // Only the plain read returns -1; the TLS path signals end of stream with an
            // EOFException instead.
            if (numRead == -1) {
                // Remote entity shut the socket down cleanly. Do the
                // same from our end and cancel the channel.
                LOG.log(INFO, "key channel closed");
                key.channel().close();
                key.cancel();
                fireSocketClosed();
            }
        }

        /**
         * Returns the next frame's bytes from bb, which starts at index 0. The chosen case depends
         * on state from earlier reads: finishing a header cut off last time, continuing a frame
         * body, a new frame with a full header, a new frame whose header is cut off, or garbage up
         * to the next sync byte.
         */
        private byte[] getResponse(ByteBuffer bb) {
            byte[] data = new byte[0];

            // Used to tell a frame start from garbage; it is ignored while a header or body is
            // being carried over.
            int firstByte = bb.get(0) & 0xFF;

            int sz;

            // wait for next part
            if (incompleteHeaderByte.length > 0) {

                // Fills the stored header bytes up to 24 from the front of bb; with 10 stored, the
                // next 14 bytes are taken.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.writeBytes(this.incompleteHeaderByte);
                for (int i = 0; bb.hasRemaining() && incompleteHeaderByte.length + i < 24; i++) {
                    baos.write(bb.get());
                }

                byte[] headerBytes = baos.toByteArray();
                // Fewer than 24 bytes means this chunk was also too short to finish the header;
                // the stored bytes are then discarded below.
                if (headerBytes.length == 24) {
                    sz = headerBytes[20] & 0xFF;
                    sz += (headerBytes[21] & 0xFF) << 8;
                    // Header bytes already stored in missingResponseBaos are subtracted: with a
                    // declared length of 100 and 10 stored, this chunk must supply 90, counting
                    // from index 0.
                    sz -= incompleteHeaderByte.length;

                    // With 90 needed but a chunk of 60, all 60 are taken, 30 are recorded as
                    // remaining and the frame is marked unfinished.
                    if (sz > bb.limit()) {
                        // data has only first part
                        remainingBytesCount = sz - bb.limit();
                        sz = bb.limit();
                        missingEndResponse = true;
                    }

                    // Rewinds so that the 14 header bytes just read are returned in data as well.
                    bb.position(0);
                    data = new byte[sz];
                    bb.get(data, 0, sz);

                    // Makes read append to missingResponseBaos; that branch is taken even when
                    // missingEndResponse is also set.
                    missingStartResponse = true;
                } else {
                    // this should never happen since header is still incomplete
                    LOG.log(System.Logger.Level.ERROR, "Header still incomplete. Invalid state");
                }

                // Cleared in both branches, so a header is carried over for one read only.
                incompleteHeaderByte = new byte[0];
            } else {
                if (remainingBytesCount > 0) {
                    // Takes the smaller of the bytes still owed and the chunk: owing 30 from a
                    // 50-byte chunk takes 30 and leaves 20 for the next pass; owing 80 from 50
                    // takes 50 and still owes 30.
                    sz = remainingBytesCount;
                    if (sz > bb.limit()) {
                        remainingBytesCount = sz - bb.limit();
                        sz = bb.limit();
                    } else if (sz == bb.limit()) {
                        remainingBytesCount = 0;
                    } else if (sz < bb.limit()) {
                        // more data available then required
                        remainingBytesCount = 0;
                    }
                    missingStartResponse = true;
                    data = new byte[sz];
                    bb.get(data, 0, sz);
                } else if (firstByte == NextGenControllerConstants.START && bb.limit() >= 24) {
                    // The declared length includes the header, since data is copied from index 0
                    // with sz bytes.
                    sz = bb.get(20) & 0xFF;
                    sz += (bb.get(21) & 0xFF) << 8;

                    // A length of zero consumes just the sync byte and returns an empty array, so
                    // the scan moves forward by one byte.
                    if (sz > bb.limit()) {
                        // data has only first part ...
                        remainingBytesCount = sz - bb.limit();
                        sz = bb.limit();
                        missingEndResponse = true;
                    } else if (sz == 0) {
                        // invalid length, skip the sync byte
                        bb.get();
                    }

                    // data has all fields or only first part ...
                    data = new byte[sz];
                    bb.get(data, 0, sz);
                } else if(firstByte == NextGenControllerConstants.START && bb.limit() < 24) {
                    // read until next call to read data (n-part)
                    sz = bb.limit();
                    // The short header is kept for the next read and also returned with
                    // missingEndResponse set, so read restarts missingResponseBaos with it.
                    incompleteHeaderByte = new byte[sz];
                    bb.get(incompleteHeaderByte, 0, sz);
                    data = incompleteHeaderByte;
                    // No remaining count is set here; the header completion path computes it once
                    // the length bytes are known.
                    missingEndResponse = true;
                } else {
                    // syncByte is lost. Maybe part of the response
                    LOG.log(System.Logger.Level.ERROR, "Corrupted data");
                    // Consumes bytes up to the next sync byte, logging them in hex; finding one
                    // steps back so the next slice starts on it.
                    StringBuilder sb = new StringBuilder();
                    while (bb.hasRemaining()) {
                        byte b = bb.get();
                        if (b == (byte) NextGenControllerConstants.START) {
                            bb.position(bb.position() - 1);
                            break;
                        }
                        sb.append(String.format("%02x ",b));
                    }

                    String garbage = sb.toString();
                    if (garbage.length() > 0) {
                        LOG.log(System.Logger.Level.ERROR, "Garbage Data: " + garbage); 
                    }
            
                    // search syncByte for the next response
                    missingEndResponse = false;
                    // An empty array tells read to skip dispatch and resume scanning.
                    return data;
                }
            }
            return data;
        }

        /**
         * Sends the channel's queued buffers in order. TLS buffers are always sent whole; a plain
         * buffer that does not fit stays at the head with its position kept, so the next OP_WRITE
         * resumes it. An emptied queue switches the key back to OP_READ.
         */
        private void write(SelectionKey key) throws Exception {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            synchronized (this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);
                if (queue != null) {
                    // Write until there's not more data ...
                    while (!queue.isEmpty()) {
                        ByteBuffer buf = queue.get(0);
                        if (isSsl) {
                            // The whole backing array is sent, which equals the message because
                            // write wrapped it unchanged.
                            write(socketChannel, engine, buf.array());
                        } else {
                            socketChannel.write(buf);
                            // Bytes left mean the socket's send buffer is full; interest stays
                            // OP_WRITE so the rest goes out on a later pass.
                            if (buf.remaining() > 0) {
                                // ... or the socket's buffer fills up
                                LOG.log(WARNING, "Socket buffer fills up");
                                break;
                            }
                        }
                        // A buffer leaves the queue only after it has been fully sent.
                        queue.remove(0);
                    }

                    if (queue.isEmpty()) {
                        // We wrote away all data, so we're no longer interested
                        // in writing on this socket. Switch back to waiting for data.
                        key.interestOps(SelectionKey.OP_READ);
                    }
                }
            }
        }

        /**
         * Handles OP_CONNECT from the run loop; a failed connect only cancels the key, and
         * listeners are not notified.
         */
        private void finishConnection(SelectionKey key) throws IOException {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            // Finish the connection. If the connection operation failed
            // this will raise an IOException.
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
         * Copies the first numRead bytes, then hands them to the first pending handler for this
         * channel that matches them, removing that handler; unclaimed frames go to the event
         * handler unless events are disabled. The getSocketChannel check can reopen a closed
         * connection.
         */
        private void handleResponse(SocketChannel socketChannel, byte[] data, int numRead) throws IOException {
            if (getSocketChannel() == null) {
                LOG.log(INFO, "Not connected");
                return;
            }
            byte[] rspData = new byte[numRead];
            System.arraycopy(data, 0, rspData, 0, numRead);

            boolean hasFound = false;
            // Look up the handler for this channel
            synchronized (this.rspHandlers) {
                List<ResponseHandler> handlerList = this.rspHandlers.get(socketChannel);
                
                if(handlerList != null) {
                    // Handlers are tried in registration order, so of two pending identical
                    // requests the older one takes the first reply.
                    Optional<ResponseHandler> responseHandlerOptional = handlerList.stream().filter((ResponseHandler handler) -> {
                        return handler.isResponseMatching(rspData);
                    }).findFirst();

                    if (!responseHandlerOptional.isEmpty()) {
                        ResponseHandler responseHandler = responseHandlerOptional.get();
                        handlerList.remove(responseHandler);
                        hasFound = true;
                        // Notify the pending response handler                   
                        responseHandler.doNotify();
                    }
                } 
            }
            // Frames no handler matched count as unsolicited events.
            if (!hasFound && eventsEnabled) {
                eventHandler.handleResponse(rspData);
            }            
        }
        
        /**
         * Lets a caller that stopped waiting withdraw its handler; the lookup uses the current
         * channel, so a handler registered under an earlier channel is not found.
         */
        @Override
        public void removeResponse(ResponseHandler responseHandler) {
            synchronized (this.rspHandlers) {
                List<ResponseHandler> handlerList = this.rspHandlers.get(socketChannel);
                if(handlerList != null && handlerList.remove(responseHandler)) {
                    LOG.log(WARNING, "No response, handler removed for {0}", responseHandler.getProtocol());
                }
            }
        }

        /**
         * Loops until disconnect. While the remote is missing it sleeps 100 ms at a time and
         * resumes once the field holds a connected channel again. Otherwise it applies pending
         * interest changes, blocks in select until data, writability or a wakeup from write, and
         * dispatches each ready key. Any exception while still connected marks the remote missing.
         */
        @Override
        public void run() {
            while (!isDisconnected) {
                if (isMissingRemote) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                    // Copied because writer threads may replace the field while this thread checks
                    // it.
                    final SocketChannel current = socketChannel;
                    if (current != null && current.isConnected()) {
                        isMissingRemote = false;
                    }
                    continue;
                }

                // Process any pending changes
                try {
                    // Interest changes are made only here, on the selector thread, before select
                    // blocks.
                    synchronized (this.pendingChanges) {
                        for (ChangeRequest change : this.pendingChanges) {
                            switch (change.getType()) {
                                case CHANGEOPS:
                                    // A channel not registered with the current selector has no
                                    // key; its request is skipped.
                                    SelectionKey key = change.getSocket().keyFor(selector);
                                    if (key != null) {
                                        key.interestOps(change.getOps());
                                    }
                                    break;
                                case REGISTER:
                                    if (change.getSocket().isOpen()) {
                                        change.getSocket().register(this.selector, change.getOps());
                                    }
                                    break;
                                default:
                            }
                        }
                        // Each request is applied once and then discarded.
                        this.pendingChanges.clear();
                    }
                    // Wait for an event one of the registered channels
                    this.selector.select();

                    // Iterate over the set of keys for which events are available
                    Iterator<SelectionKey> selectedKeys = this.selector.selectedKeys().iterator();
                    while (selectedKeys.hasNext()) {
                        SelectionKey key = selectedKeys.next();
                        selectedKeys.remove();

                        // Keys cancelled by read or finishConnection can still appear once in the
                        // selected set.
                        if (!key.isValid()) {
                            continue;
                        }

                        // Check what event is available and deal with it
                        if (key.isConnectable()) {
                            // Keys are handled one event at a time, in the order connect, read,
                            // write.
                            finishConnection(key);
                        } else if (key.isReadable()) {
                            read(key);
                        } else if (key.isWritable()) {
                            write(key);
                        }
                    }
                } catch (Exception ex) {
                    // After a disconnect, the failure from the closed selector is expected and the
                    // loop simply ends.
                    if (!isDisconnected) {
                        isMissingRemote = true;
                        LOG.log(ERROR, ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());
                    }
                }
            }
        }

        @Override
        protected int read(SocketChannel socketChannel, SSLEngine sslEngine) throws Exception
        {
            // Fills readBuffer with decrypted bytes. Leftover plaintext from the last call is
            // drained first; then records are read into netReadBuffer and unwrapped into
            // appReadBuffer. It returns when the channel has nothing more, the engine closes or
            // readBuffer is full, and throws EOFException at end of stream when nothing was
            // decoded.
            int bytesRead = 0;
        
            // We have previously read bytes from the appReadBuffer
            // Drain the contents of this buffer first ...
            if (appReadBuffer.position() > 0)
            {
                // Plaintext kept from an earlier unwrap is delivered before any new network read.
                bytesRead = readFromAppBuffer(readBuffer);
            }

        
            // Set when the engine reports CLOSED after some data was read, so the bytes read so
            // far are still returned.
            boolean isClosed = false;
        
            // Continue to read & unwrap bytes until we've filled the applications buffer (length has been read) or the SSLSession closes
            while (readBuffer.remaining() > 0)
            {
                // Bytes read from the channel in this pass; -1 signals end of stream.
                int netread = 0;

                // We're reading an SSL packet
                netReadBuffer = ensureCapacity(netReadBuffer, sslEngine.getSession().getPacketBufferSize());
            
                // A full packet buffer skips the read and only unwraps what it already holds.
                if (netReadBuffer.remaining() > 0)
                {
                    netread = socketChannel.read(netReadBuffer);
                }

                // Keep reading while data exists in the packet buffer (or until we break out as a result of the unwrap)
                while (netReadBuffer.position() > 0)
                {
                    // Only OK loops again; every other status leaves this loop through the break
                    // after the switch.
                    netReadBuffer.flip();
                    SSLEngineResult unwrapResult = sslEngine.unwrap(netReadBuffer, appReadBuffer);
                    // Compacting keeps a partial record at the front, so the next read appends to
                    // it.
                    netReadBuffer.compact();

                    switch (unwrapResult.getStatus())
                    {
                        case OK:
                            // The unwrap process may have yielded more data to read
                            bytesRead += readFromAppBuffer(readBuffer);                      
                            continue;
                        // The application buffer is enlarged; if the bytes already waiting fill
                        // the session's application size, it gives up with an exception.
                        case BUFFER_OVERFLOW:
                            // Applications buffer is too small to receive all the data;  enlarge it & flush the bytes read so far

                            // Obtain the current application buffer size so we know that we've expanded it later
                            int currentApplicationBufferSize = sslEngine.getSession().getApplicationBufferSize();

                            // This may have been expanded prior to this read call
                            appReadBuffer = enlargeApplicationBuffer(sslEngine, appReadBuffer);
                        
                            // If the buffered data does not fit into the application buffer size, something has gone wrong
                            if (appReadBuffer.position() >= currentApplicationBufferSize)
                            {
                                // Here the application buffer held at least a full
                                // application-size of undelivered bytes even after enlarging.
                                throw new IllegalStateException("Buffer overflow when available data size (" + appReadBuffer.position() + ") >= application buffer size (" + currentApplicationBufferSize + ")");
                            }

                            // Data is just stored in the application buffer for the moment  - flush this (into the input buffer) if it fits.
                            if (readBuffer.hasRemaining())
                            {
                                // The unwrap process may have yielded more data to read
                                bytesRead += readFromAppBuffer(readBuffer);
                                continue;
                            }
                        
                            break;
                        // An incomplete record stays in netReadBuffer, grown if needed; the outer
                        // loop reads more only when this pass read something.
                        case BUFFER_UNDERFLOW:
                            // We need more data; Enlarge the packet buffer to retain existing data in the "append" position and read - otherwise, do nothing and we'll continue later
                            int currentNetReadBufferSize = sslEngine.getSession().getPacketBufferSize();
                            netReadBuffer = enlargePacketBuffer(sslEngine, netReadBuffer);
                        
                            if (netReadBuffer.position() >= currentNetReadBufferSize)
                            {
                                throw new IllegalStateException("Buffer underflow when available data size (" + netReadBuffer.position() + ") > packet buffer size (" + currentNetReadBufferSize + ")");
                            }
                        
                            break;
                        case CLOSED:
                            // A close with nothing decoded is end of stream, which read(key)
                            // handles as a close by the peer.
                            if (appReadBuffer.position() == 0 && bytesRead == 0)
                            {
                                throw new EOFException();
                            }
                        
                            // The SSLEngine is closed, but it may still have bytes read from the appReadBuffer
                            isClosed = true;
                            break;
                    
                        default:
                            throw new IllegalStateException("Invalid SSL status: " + unwrapResult.getStatus());
                    }

                    // Leaves the unwrap loop for every status except OK.
                    break;
                }

                // If we've read any bytes, return; otherwise, for non-blocking requests we should either return 0 or -1.
                if (bytesRead == 0 && netread < 0)
                {
                    // End of stream with nothing decoded in this call.
                    throw new EOFException("EOF during read");
                }

                // Nothing more received or the SSLEngine is closed - either way, return
                if (netread <= 0 || isClosed)
                {
                    // A non-blocking read of 0 means nothing more is available now.
                    return bytesRead;
                }
            }
        
            return bytesRead;
        }

        /**
         * Copies the message into myAppData, grown when too small, then wraps it into records and
         * writes each one completely, spinning while the socket takes only part. BUFFER_OVERFLOW
         * grows myNetData and retries; CLOSED closes the connection and drops the rest.
         */
        @Override
        protected void write(SocketChannel socketChannel, SSLEngine engine, byte[] message) throws Exception
        {
            if (myAppData.capacity() < message.length)
            {
                // Grown only when too small, so the buffer keeps the largest size seen so far.
                myAppData = ByteBuffer.allocate(message.length);
            }
            myAppData.clear();
            myAppData.put(message);
            myAppData.flip();
        
            while (myAppData.hasRemaining())
            {
                myNetData.clear();
                // Each wrap starts from a cleared buffer because the previous record was already
                // written in full.
                final SSLEngineResult result = engine.wrap(myAppData, myNetData);
                switch (result.getStatus())
                {
                    case OK:
                        {
                            myNetData.flip();
                            // Can spin while the socket's send buffer is full, since the channel
                            // is non-blocking.
                            while (myNetData.hasRemaining())
                            {
                                socketChannel.write(myNetData);
                            }
                        }
                        break;
                    case BUFFER_OVERFLOW:
                        // The same app bytes are wrapped again into the enlarged buffer on the
                        // next pass.
                        myNetData = enlargePacketBuffer(engine, myNetData);
                        break;
                    case BUFFER_UNDERFLOW:
                        throw new SSLException("Buffer underflow occured after a wrap. I don't think we should ever get here.");
                    case CLOSED:
                        // Bytes not yet wrapped are dropped when the engine reports CLOSED.
                        closeConnection(socketChannel, engine);
                        return;
                    default:
                        throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                }
            }
        }

        /**
         * Moves as many decrypted bytes as dst has room for and keeps the rest compacted at the
         * front of appReadBuffer for the next call. With 100 bytes waiting and 40 free in dst, 40
         * move and 60 remain; the return value is the number moved.
         */
        private int readFromAppBuffer(ByteBuffer dst)
        {
            // Flip the buffer so it's ready for reading
            appReadBuffer.flip();

            // Consume remaining bytes from the app buffer into the buffer (but only the length remaining on the buffer we've got) and return the number of consumed bytes
            int remaining = Math.min(appReadBuffer.remaining(), dst.remaining());
            // Zero happens when either buffer is empty or full; compact still runs so
            // appReadBuffer goes back to write mode.
            if (remaining > 0)
            {
                int limit = appReadBuffer.limit();
                // The temporary limit makes put copy exactly the computed count, because
                // ByteBuffer.put(ByteBuffer) throws when the source holds more than the
                // destination can take.
                appReadBuffer.limit(appReadBuffer.position() + remaining);
                dst.put(appReadBuffer);

                // Restore limit
                appReadBuffer.limit(limit);
            }

            // Compact the remaining bytes in the buffer
            appReadBuffer.compact();

            // Return the number of bytes written
            return remaining;
        }
    }
}
