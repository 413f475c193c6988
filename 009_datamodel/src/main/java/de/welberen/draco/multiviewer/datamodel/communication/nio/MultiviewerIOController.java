/*
 * Keeps one client connection per multiviewer host and exchanges byte messages over it, first
 * trying a plain non-blocking socket and then falling back to SSL. connect() opens the channel and
 * starts a daemon thread that runs a selector loop. write() queues a buffer and an interest
 * change, then wakes that loop; the loop applies the change, sends the queued bytes, and reads
 * incoming bytes. Incoming bytes are cut into ESC-framed or single-byte responses, and each goes
 * to the pending ResponseHandler if it matches, otherwise to the EventHandler. The selector,
 * socketChannel and isMissingRemote are shared between callers and the loop thread; pendingData
 * and pendingChanges are guarded by their own monitors.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import de.welberen.draco.tera.datamodel.communication.nio.ChangeRequest;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.communication.ssl.TrustManagerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Holds only static factories and the controller interfaces; the private constructor keeps it from
 * being instantiated.
 */
public final class MultiviewerIOController {

    private final static Logger LOG = Logger.getLogger(MultiviewerIOController.class.getName());

    private MultiviewerIOController() {

    }

    /**
     * Port 0 is passed on, so the plain attempt uses MultiviewerConstants.CFG_PORT and the secure
     * fallback uses CFG_PORT_SSL.
     */
    public static WriteController createIP(final String host) {
        return new WriteControllerImpl(host);
    }

    /**
     * A non-zero port is used as given for both the plain and the secure attempt.
     */
    public static WriteController createIP(final String host, final int port) {
        return new WriteControllerImpl(host, port);
    }

    /**
     * Uses the SSL buffers (myAppData, myNetData, peerAppData, peerNetData) and the handshake and
     * buffer helpers of NioSslPeer, and is itself the Runnable that the controller thread runs.
     */
    private static final class WriteControllerImpl extends NioSslPeer implements WriteController, Runnable {

        /**
         * A fair lock, so waiting threads acquire it in arrival order; it serializes connect,
         * disconnect and listener registration.
         */
        private final Lock lock = new ReentrantLock(true);
        /**
         * Listeners are keyed by the caller's id: the first listener registered under a key stays
         * until that key is removed.
         */
        private final Map<Long, ConnectionListener> listenerMap = new HashMap<Long, ConnectionListener>();
        private final String hostAddress;
        private final int port;
        // The selector we'll be monitoring
        private Selector selector;
        /**
         * Null whenever no connection stands; closeConnections and failed reconnects reset it, and
         * getSocketChannel reopens it on demand.
         */
        private SocketChannel socketChannel;
        // The buffer into which we'll read data when it's available
        private final ByteBuffer readBuffer = ByteBuffer.allocate(8192);
        // A list of ChangeRequest instances
        private final List pendingChanges = new ArrayList();
        // Maps a SocketChannel to a list of ByteBuffer instances
        private final Map<SocketChannel, List> pendingData = new HashMap<>();
        // Maps a SocketChannel to a ResponseHandler
        private final Map<SocketChannel, ResponseHandler> rspHandlers = Collections.synchronizedMap(new HashMap());
        /**
         * Set by disconnectImpl to end the run loop; only connectImpl clears it again.
         */
        private boolean isDisconnected = false;
        /**
         * Volatile because a reconnect on a caller thread sets it and the controller thread polls
         * it to stay off the selector while the selector is being replaced.
         */
        private volatile boolean isMissingRemote = false;
        /**
         * Collects the pieces of one ESC-framed response that arrived across several reads; the
         * two flags below are reset and then set by getResponse for each piece.
         */
        private final ByteArrayOutputStream missingResponseBaos = new ByteArrayOutputStream(8192);
        private boolean missingEndResponse = false;
        private boolean missingStartResponse = false;
        private final EventHandler eventHandler = new EventHandler();
        /**
         * Chooses between the plain channel calls and the SSLEngine read/write overrides; engine
         * is only used when this is true.
         */
        private boolean isSsl;
        private SSLEngine engine;

        WriteControllerImpl(final String hostAddress) {
            this(hostAddress, 0);
        }

        WriteControllerImpl(final String hostAddress, final int port) {
            this.hostAddress = hostAddress;
            this.port = port;
        }

        @Override
        public void addConnectionListener(final long key, final ConnectionListener listener) {
            lock.lock();
            try {
                // A second registration under an existing key is ignored rather than replacing the
                // listener.
                if (!listenerMap.containsKey(key)) {
                    listenerMap.put(key, listener);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void removeConnectionListener(final long key, final ConnectionListener listener) {
            lock.lock();
            try {
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        private void fireSocketOpened() {
            // Null listeners are skipped; this runs once after every successful (re)connection
            // made by initiateConnection.
            for (final ConnectionListener listener : listenerMap.values()) {
                if (listener != null) {
                    listener.connected();
                }
            }
        }

        @Override
        public void setEventsMap(final Map<ByteBuffer, Communicatable> eventsMap) {
            eventHandler.setEventsMap(eventsMap);
        }

        // Create a new selector
        private Selector initSelector() throws IOException {
            return SelectorProvider.provider().openSelector();
        }

        /**
         * Reconnects lazily: a null or unconnected channel is closed and replaced through
         * initiateConnection. A failure there is only logged, so the method returns null and every
         * caller must check for it.
         */
        private SocketChannel getSocketChannel() {
            if (socketChannel == null || !socketChannel.isConnected()) {
                try {
                    if (socketChannel != null) {
                        socketChannel.close();
                    }
                } catch (final IOException ex) {
                    LOG.log(Level.INFO, null, ex);
                }
                LOG.log(Level.INFO, "Reopen Socket {0}", hostAddress);
                try {
                    socketChannel = initiateConnection();
                } catch (final Exception ex) {
                    LOG.log(Level.INFO, ex.getMessage());
                }

            }
            return socketChannel;
        }

        // Will attempt to connect to the HOST:PORT and returns the SocketChannel.
        private SocketChannel initiateConnection() throws Exception {
            // Remembers the last failure; it is cleared when the SSL fallback succeeds, so a
            // failed plain attempt is not rethrown.
            Exception exception = null;
            // the controller thread keeps off the selector until the new connection stands
            isMissingRemote = true;
            // close all connections before
            closeConnections();

            // A fresh selector is needed because closeConnections just closed and nulled the old
            // one.
            selector = initSelector();

            SocketChannel socketChannel;
            try {
                // Create a non-blocking socket channel
                socketChannel = SocketChannel.open();
                socketChannel.configureBlocking(false);

                // Kick off connection establishment
                boolean connectionEstablished = socketChannel.connect(new InetSocketAddress(hostAddress, (port == 0) ? MultiviewerConstants.CFG_PORT : port));
                // Counts the ready keys. The select runs before the i < 10 test, so the wait is at
                // most 11 rounds of 100 ms, about 1.1 s.
                int keys = 0;
                if (!connectionEstablished) {
                    // Register for connect events and wait up to ten select rounds
                    // for the channel to become connectable.
                    socketChannel.register(selector, SelectionKey.OP_CONNECT);
                    for (int i = 0; (keys = selector.select(100)) == 0 && i < 10; i++) {
                    };
                }
                // When connect() succeeded at once, nothing was registered, the selected-key set
                // is empty and the loop below does nothing.
                if (keys > 0 || connectionEstablished) {
                    final Iterator selectedKeys = selector.selectedKeys().iterator();
                    SelectionKey key;
                    while (selectedKeys.hasNext()) {
                        key = (SelectionKey) selectedKeys.next();
                        selectedKeys.remove();
                        if (key.isConnectable()) {
                            // Blocks with 10 ms sleeps until finishConnect reports the connection
                            // complete or throws, which leads to the IOException branch.
                            while (!socketChannel.finishConnect()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException interruptedException) {
                                }
                            }
                        }
                    }
                    // Registering an already registered channel returns its existing key; the
                    // interest set then becomes OP_READ only, which is what the run loop waits
                    // for.
                    socketChannel.register(selector, SelectionKey.OP_CONNECT);
                    socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);
                    isMissingRemote = false;
                    isSsl = false;
                } else {
                    LOG.info("non secure socket failed");
                    isMissingRemote = true;
                    // A timeout throws nothing, so exception stays null and only the null channel
                    // sends control into the secure fallback.
                    socketChannel = null;
                }
            } catch (final IOException ex) {
                LOG.log(Level.INFO, String.format("Creating non secure socket %s failed", hostAddress));
                isMissingRemote = true;
                socketChannel = null;
                exception = ex;
            }
            if (socketChannel == null) {
                // Fall back to a secure connection
                try {
                    // init drives the retry: a failed first handshake saves the certificates and
                    // sets it to 1 for one more attempt; a second failure throws; success sets it
                    // to 2 and ends the loop.
                    int init = 0;

                    final TrustManagerManager tmm = new TrustManagerManager();

                    do {
                        if (socketChannel != null) {
                            socketChannel.close();
                        }
                        socketChannel = SocketChannel.open();
                        socketChannel.configureBlocking(false);
                        // Kick off connection establishment
                        socketChannel.connect(new InetSocketAddress(hostAddress, (port == 0) ? MultiviewerConstants.CFG_PORT_SSL : port));
                        // Same wait as the plain path, but with no select step before it.
                        while (!socketChannel.finishConnect()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException interruptedException) {
                            }
                        }
                        socketChannel.register(selector, SelectionKey.OP_CONNECT);
                        socketChannel.keyFor(selector).interestOps(SelectionKey.OP_READ);
                        final SSLContext context = tmm.loadingKeyStore();
                        engine = context.createSSLEngine(hostAddress, port);

                        engine.setUseClientMode(true);

                        final SSLSession session = engine.getSession();
                        // The application buffers start at 8192 bytes and the network buffers at
                        // the session's packet size; the enlarge helpers grow them when the engine
                        // reports overflow.
                        myAppData = ByteBuffer.allocate(8192);
                        myNetData = ByteBuffer.allocate(session.getPacketBufferSize());
                        peerAppData = ByteBuffer.allocate(8192);
                        peerNetData = ByteBuffer.allocate(session.getPacketBufferSize());

                        engine.beginHandshake();
                        final boolean success = doHandshake(socketChannel, engine);
                        if (success) {
                            init = 2;
                        } else {
                            if (init > 0) {
                                socketChannel.close();
                                // Closing the channel before throwing leaves no half-open socket
                                // behind; the catch below then records the failure.
                                throw new IOException("Handshake failed");
                            }
                            tmm.saveCertificates();
                            init++;
                            LOG.log(Level.INFO, "save certificate, and retry socket connect");
                        }
                    } while (init < 2);
                    isMissingRemote = false;
                    isSsl = true;
                    exception = null;
                } catch (final IOException ex) {
                    LOG.log(Level.SEVERE, String.format("Creating secure socket %s failed", hostAddress));
                    isMissingRemote = true;
                    socketChannel = null;
                    exception = ex;
                }
            }
            // A failure is rethrown only after both attempts have run, and the listeners are told
            // only when a channel stands.
            if (exception != null) {
                throw exception;
            }
            fireSocketOpened();
            return socketChannel;
        }

        @Override
        public void connect(final long key) throws DeviceConnectionException {
            lock.lock();
            try {
                // The exception is wrapped, and disconnect also takes the lock, which is fine
                // because the lock is reentrant.
                connectImpl(key);
            } catch (final Exception ioe) {
                disconnect(key);
                throw new DeviceConnectionException("Error, connecting! ", ioe);
            } finally {
                lock.unlock();
            }
        }

        protected void connectImpl(final long key) throws Exception {
            // Does nothing while a channel exists, so repeated connect calls start no further
            // controller threads.
            if (socketChannel == null) {
                socketChannel = initiateConnection();
                isDisconnected = false;
                // A daemon thread, so it does not keep the JVM alive; it exits once isDisconnected
                // is set.
                final Thread t = new Thread(this);
                t.setName(getClass().getName());
                t.setDaemon(true);
                LOG.info("Starting Controller Thread");
                t.start();
            }
        }

        @Override
        public void disconnect(final long key) {
            lock.lock();
            try {
                LOG.info("close socketchannel: " + key);
                disconnectImpl(key);
            } finally {
                lock.unlock();
            }
        }

        protected void disconnectImpl(final long key) {
            // The flag is set before closing, so the controller thread ends its loop instead of
            // marking the remote missing and waiting.
            isDisconnected = true;
            closeConnections();
        }

        private void closeConnections() {
            try {
                // The inner try keeps a failure while cancelling keys from skipping the selector
                // and channel close below.
                try {
                    if ((selector != null) && (selector.keys() != null)) {
                        final Iterator<SelectionKey> keys = selector.keys().iterator();
                        SelectionKey key;
                        while (keys.hasNext()) {
                            key = keys.next();
                            key.cancel();
                        }
                    } else {
                        LOG.info("No selectors or keys found to close");
                    }
                } catch (final Exception ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                if (selector != null) {
                    selector.close();
                }
                if (socketChannel != null) {
                    socketChannel.close();
                }
                // Both are nulled even after a partial failure, so the next getSocketChannel or
                // connectImpl call starts from scratch.
                selector = null;
                socketChannel = null;
            } catch (final Exception ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        @Override
        public void write(final byte[] data, final ResponseHandler handler) throws IOException {

            // When no connection can be made, the data is dropped and the method returns without
            // throwing.
            if (getSocketChannel() == null) {
                LOG.log(Level.INFO, "Not connected");
                return;
            }

            if (handler != null) {
                // Only one handler is kept per channel, so a new request replaces a handler still
                // waiting for its response.
                rspHandlers.put(getSocketChannel(), handler);
            }
            // Queue the data we want written before asking for write readiness: otherwise the
            // selecting thread may find the queue empty, switch back to reading and never send it
            synchronized (pendingData) {
                List queue = pendingData.get(getSocketChannel());
                if (queue == null) {
                    queue = new ArrayList();
                    pendingData.put(getSocketChannel(), queue);
                }
                queue.add(ByteBuffer.wrap(data));
            }
            synchronized (pendingChanges) {
                // Interest ops are changed on the controller thread, which applies this request
                // before its next select.
                pendingChanges.add(new ChangeRequest(getSocketChannel(), ChangeRequest.Type.CHANGEOPS, SelectionKey.OP_WRITE));
            }
            // Finally, wake up our selecting thread so it can make the required changes
            this.selector.wakeup();
        }

        private void read(final SelectionKey key) throws Exception {
            final SocketChannel socketChannel = (SocketChannel) key.channel();
            // Plain reads start at position 0, and the SSL read appends decrypted bytes from
            // position 0, so the first numRead bytes of the backing array hold the new data.
            readBuffer.clear();
            int numRead = 0;

            try {
                if (isSsl) {
                    numRead = read(socketChannel, engine);
                } else {
                    numRead = socketChannel.read(readBuffer);
                }

                if (numRead > 0) {
                    final byte[] rawData = new byte[numRead];
                    System.arraycopy(readBuffer.array(), 0, rawData, 0, numRead);
                    // The copy goes into its own 8192-byte buffer, which the loop below slices
                    // response by response.
                    ByteBuffer bb = ByteBuffer.allocate(8192);
                    bb.put(rawData);
                    bb.flip();
                    // Split the received bytes into single responses; fragments are
                    // collected in missingResponseBaos until a response is complete.
                    do {
                        missingEndResponse = false;
                        missingStartResponse = false;
                        // Slicing makes the unread bytes start at index 0, so getResponse can read
                        // the header with absolute indexes.
                        bb = bb.slice();
                        final byte[] data = getResponse(bb);
                        if (missingEndResponse) {
                            missingResponseBaos.write(data);
                        } else if (missingStartResponse) {
                            missingResponseBaos.write(data);
                            final byte[] d = missingResponseBaos.toByteArray();
                            // When a continuation completes a fragment, the length is taken from
                            // bytes 3 and 4 of the reassembled data. Example: 0x10 and 0x00 give
                            // 16, so a 16-byte buffer is dispatched, a 20-byte buffer is dropped,
                            // and a 12-byte buffer keeps collecting.
                            if (d[0] == 0x1B && d.length > 4) {
                                int sz = (int) d[3] & 0xFF;
                                sz += ((int) d[4] & 0xFF) << 8;
                                if (sz == missingResponseBaos.size()) {
                                    handleResponse(socketChannel, missingResponseBaos.toByteArray(), missingResponseBaos.size());
                                }
                                if (sz <= missingResponseBaos.size()) {
                                    missingResponseBaos.reset();
                                }
                            }
                        } else {
                            handleResponse(socketChannel, data, data.length);
                        }
                    } while (bb.hasRemaining());
                }
            } catch (final IOException e) {
                // The remote forcibly closed the connection, cancel
                // the selection key and close the channel.
                key.cancel();
                socketChannel.close();
                return;
            }

            // A plain read returns -1 at end of stream; the SSL read also returns a negative count
            // after handleEndOfStream has run.
            if (numRead == -1) {
                // Remote entity shut the socket down cleanly. Do the
                // same from our end and cancel the channel.
                key.channel().close();
                key.cancel();
                return;
            }
        }

        /**
         * Takes one response from the front of bb and advances its position; the flags tell read
         * whether the piece is incomplete (missing its end) or the tail of an earlier piece
         * (missing its start).
         */
        private byte[] getResponse(final ByteBuffer bb) {
            final byte firstByte = bb.get(0);
                    final byte[] data;
                    // The limit check requires at least 5 bytes, so both length bytes can be read.
                    if (firstByte == 0x1B && bb.limit() > 4) {
                        // ESC-framed response: bytes 3 and 4 hold the little-endian length
                        int sz = (int) bb.get(3) & 0xFF;
                        sz += ((int) bb.get(4) & 0xFF) << 8;
                        if (sz == 0) {
                            // invalid length: take the sync byte alone, so the loop moves on
                            sz = 1;
                        }
                        // Example: a header announcing 40 bytes in a 12-byte slice returns all 12
                        // and marks the end as missing, so read stores them in
                        // missingResponseBaos.
                        if (sz > bb.limit()) {
                            sz = bb.limit();
                            missingEndResponse = true;
                        }

                        data = new byte[sz];
                        bb.get(data, 0, sz);
                    } else {
                        // An ESC with fewer than 5 bytes left cannot give its length, so the whole
                        // rest is kept as a fragment.
                        if (firstByte == 0x1B) {
                            // Start of an ESC-framed response whose length bytes are still missing
                            data = new byte[bb.limit()];
                            bb.get(data, 0, data.length);
                            missingEndResponse = true;
                        } else if (firstByte != 0x6 && firstByte != 0x15 && firstByte != 0x7) {
                            // Continuation of a previous response: read up to the next ESC
                            final ByteArrayOutputStream localBaos = new ByteArrayOutputStream();
                            // Collects bytes up to, but not including, the next ESC, which then
                            // starts the next slice.
                            while (bb.hasRemaining()) {
                                final byte b = bb.get();
                                if (b != 0x1B) {

                                    localBaos.write(b);

                                } else {
                                    // Steps back one byte so the ESC stays unread and
                                    // bb.hasRemaining() keeps the outer loop going.
                                    bb.position(bb.position() - 1);
                                    break;
                                }
                            }
                            missingStartResponse = true;
                            data = localBaos.toByteArray();
                        } else {
                            // Bytes 0x6, 0x15 and 0x7 are taken as one-byte responses of their
                            // own.
                            data = new byte[1];
                            bb.get(data, 0, 1);
                        }
                        
                    }
                    return data;
        }

        /**
         * Sends the queued buffers for this channel in order; the pendingData monitor keeps
         * write() from adding to the queue while it is drained.
         */
        private void write(final SelectionKey key) throws Exception {
            final SocketChannel socketChannel = (SocketChannel) key.channel();

            synchronized (pendingData) {
                List queue = pendingData.get(socketChannel);

                // Write until there's not more data ...
                while (queue != null && !queue.isEmpty()) {
                    final ByteBuffer buf = (ByteBuffer) queue.get(0);
                    if (isSsl) {
                        // The SSL path encrypts the whole backing array and blocks until it has
                        // been sent, so buffers are never left half-written there.
                        write(socketChannel, engine, buf.array());
                    } else {
                        socketChannel.write(buf);
                        // A partly sent plain buffer stays at the head of the queue; its position
                        // remembers the progress, so the next writable event resumes from there.
                        if (buf.remaining() > 0) {
                            LOG.warning("Socket buffer fills up");
                            break;
                        }
                    }
                    queue.remove(0);
                }

                // After a partial write the queue is not empty and OP_WRITE stays set, so the
                // selector reports the channel writable again.
                if (queue != null && queue.isEmpty()) {
                    // We wrote away all data, so we're no longer interested
                    // in writing on this socket. Switch back to waiting for
                    // data.
                    key.interestOps(SelectionKey.OP_READ);
                }
            }
        }

        /**
         * Runs only for keys still registered for OP_CONNECT; on failure the key is cancelled, so
         * the selector stops reporting the channel.
         */
        private void finishConnection(final SelectionKey key) throws IOException {
            final SocketChannel socketChannel = (SocketChannel) key.channel();

            // Finish the connection. If the connection operation failed
            // this will raise an IOException.
            try {
                socketChannel.finishConnect();
            } catch (final IOException e) {
                LOG.log(Level.INFO, null, e);
                // Cancel the channel's registration with our selector
                key.cancel();
                return;
            }

            key.interestOps(SelectionKey.OP_READ);
        }

        /**
         * Copies exactly numRead bytes, so callers may pass a longer array. A handler that accepts
         * the response is removed before notify, so it is notified at most once; anything else,
         * including every response while no handler waits, goes to the EventHandler.
         */
        private void handleResponse(final SocketChannel socketChannel, final byte[] data, final int numRead) throws IOException {
            if (getSocketChannel() == null) {
                LOG.log(Level.INFO, "Not connected");
                return;
            }
            final byte[] rspData = new byte[numRead];
            System.arraycopy(data, 0, rspData, 0, numRead);
            final ResponseHandler handler = rspHandlers.get(socketChannel);
            if (handler != null && handler.isResponseMatching(rspData)) {
                rspHandlers.remove(socketChannel);
                handler.notifiy();
            } else {
                eventHandler.handleResponse(rspData);
            }
        }

        @Override
        public void run() {
            // Runs until disconnect. While the remote is missing it polls every 100 ms and resumes
            // only once socketChannel is connected again.
            while (!isDisconnected) {
                if (isMissingRemote) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException ex) {
                    }
                    final SocketChannel channel = socketChannel;
                    if (channel != null && channel.isConnected()) {
                        isMissingRemote = false;
                    }
                    continue;
                }

                // A snapshot of the selector, compared after a failure to tell whether a reconnect
                // replaced it meanwhile.
                final Selector current = selector;
                try {
                    // Process any pending changes
                    synchronized (pendingChanges) {
                        // Changes are applied against the current selector; a channel with no key
                        // there has its CHANGEOPS request dropped.
                        final Iterator changes = pendingChanges.iterator();
                        while (changes.hasNext()) {
                            final ChangeRequest change = (ChangeRequest) changes.next();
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
                                default:
                                    break;
                            }
                        }
                        pendingChanges.clear();
                    }

                    // Wait for an event on one of the registered channels
                    selector.select();
                    // Iterate over the set of keys for which events are available
                    final Iterator selectedKeys = selector.selectedKeys().iterator();

                    while (selectedKeys.hasNext()) {
                        final SelectionKey key = (SelectionKey) selectedKeys.next();
                        // Removing the key from the selected set means it is reported again only
                        // when new readiness arrives.
                        selectedKeys.remove();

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
                } catch (final Exception ex) {
                    // When a reconnect (initiateConnection) has replaced the selector, it marks
                    // the remote missing itself and clears the mark once the new connection
                    // stands; marking it here would stop this thread for good.
                    if (current == selector) {
                        isMissingRemote = true;
                    }
                    LOG.log(Level.SEVERE, ex.getMessage());
                }
            }
        }

        /**
         * Polls the channel every 50 ms until at least one SSL record decrypts, appending all
         * plaintext to readBuffer. The sleep also follows the successful round, so every SSL read
         * takes at least 50 ms.
         */
        @Override
        protected int read(final SocketChannel socketChannel, final SSLEngine engine) throws Exception {

            int bytesRead = 0;

            peerNetData.clear();
            final int waitToReadMillis = 50;
            boolean exitReadLoop = false;
            while (!exitReadLoop) {
                bytesRead = socketChannel.read(peerNetData);
                if (bytesRead > 0) {
                    peerNetData.flip();
                    unwrapLoop:
                    while (peerNetData.hasRemaining()) {
                        peerAppData.clear();
                        final SSLEngineResult result = engine.unwrap(peerNetData, peerAppData);
                        switch (result.getStatus()) {
                            case OK:
                                peerAppData.flip();
                                readBuffer.put(peerAppData);
                                exitReadLoop = true;
                                break;
                            case BUFFER_OVERFLOW:
                                // The overflow case retries the same record with the larger buffer
                                // on the next pass of the unwrap loop.
                                peerAppData = enlargeApplicationBuffer(engine, peerAppData);
                                break;
                            case BUFFER_UNDERFLOW:
                                // Only part of a packet is there: keep it and read the rest first.
                                peerNetData = handleBufferUnderflow(engine, peerNetData);
                                exitReadLoop = false;
                                break unwrapLoop;
                            case CLOSED:
                                closeConnection(socketChannel, engine);
                                return bytesRead;
                            default:
                                throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                        }
                    }
                } else if (bytesRead < 0) {
                    handleEndOfStream(socketChannel, engine);
                    return bytesRead;
                }
                Thread.sleep(waitToReadMillis);
            }

            // the caller takes this many bytes of the decrypted data from readBuffer
            return readBuffer.position();
        }

        @Override
        protected void write(final SocketChannel socketChannel, final SSLEngine engine, final byte[] message) throws Exception {
            // Grows the application buffer to the message size, so wrap always sees the whole
            // message.
            if (myAppData.capacity() < message.length) {
                myAppData = ByteBuffer.allocate(message.length);
            }
            myAppData.clear();
            myAppData.put(message);
            myAppData.flip();
            // Each pass wraps as much plaintext as fits into one packet and sends all of it before
            // wrapping the next.
            while (myAppData.hasRemaining()) {
                // Wrap and send until the whole message has been consumed.
                myNetData.clear();
                final SSLEngineResult result = engine.wrap(myAppData, myNetData);
                switch (result.getStatus()) {
                    case OK:
                        myNetData.flip();
                        while (myNetData.hasRemaining()) {
                            socketChannel.write(myNetData);
                        }
                        break;
                    case BUFFER_OVERFLOW:
                        // The retry happens on the next pass, because myAppData still has the
                        // unwrapped bytes.
                        myNetData = enlargePacketBuffer(engine, myNetData);
                        break;
                    case BUFFER_UNDERFLOW:
                        throw new SSLException("Buffer underflow occured after a wrap. I don't think we should ever get here.");
                    case CLOSED:
                        closeConnection(socketChannel, engine);
                        return;
                    default:
                        throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                }
            }
        }
    }

    /**
     * Connection lifecycle and listener registration, keyed by a caller-chosen long.
     */
    public interface OpenCloseController {

        void connect(long key) throws DeviceConnectionException;

        void disconnect(final long key);

        void addConnectionListener(long key, ConnectionListener listener);

        void removeConnectionListener(long key, ConnectionListener listener);
    }

    /**
     * Supplies the map that the EventHandler uses to dispatch responses that no pending handler
     * matched.
     */
    public interface EventController {

        void setEventsMap(final Map<ByteBuffer, Communicatable> eventsMap);
    }

    /**
     * The full controller type returned by the createIP factories.
     */
    public interface WriteController extends OpenCloseController, EventController {

        /**
         * Sends data and, when a handler is given, routes the next matching response to it.
         */
        void write(final byte[] data, final ResponseHandler handler) throws BusyException, ConfigException, DeviceConnectionException, IOException;

    }
}
