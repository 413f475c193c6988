/*
 * Maintains one TCP connection to a device host, trying plain first and TLS as fallback, and
 * exchanges framed byte messages over it through a non-blocking selector. Callers get a
 * WriteController from createIP and call connect, which opens the channel and starts a daemon
 * thread running the selector loop. They then call write to queue outgoing bytes, with an optional
 * ResponseHandler for the reply. The selector thread applies queued interest changes, sends queued
 * buffers, reads incoming bytes and rebuilds frames split across reads. Each frame goes to the
 * first matching waiting handler, or otherwise to the event handler. Connect and disconnect run
 * under a fair lock, while the queues shared with the selector thread are guarded by synchronizing
 * on the collections themselves.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.TrustManagerManager;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.System.Logger.Level;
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
 * Holds the controller interfaces and the factory methods, so callers only ever deal with
 * WriteController and never with the private implementation.
 */
public class TeraIOController {

    private static final System.Logger LOG = System.getLogger(TeraIOController.class.getName());

    protected TeraIOController() {
    }

    /**
     * Stores port 0, which makes the connection use TeraConstants.CFG_PORT for the plain attempt
     * and TeraConstants.CFG_PORT_SSL for the TLS attempt.
     */
    public static WriteController createIP(String host) {
        return new WriteControllerImpl(host);
    }

    /**
     * A nonzero port is used as given for both the plain and the TLS attempt.
     */
    public static WriteController createIP(String host, int port) {
        return new WriteControllerImpl(host, port);
    }

    /**
     * Listeners are identified by the long key rather than by the listener object.
     */
    public interface OpenCloseController {

        public void connect(long key) throws DeviceConnectionException;

        public void disconnect(long key);

        public void addConnectionListener(long key, ConnectionListener listener);

        public void removeConnectionListener(long key, ConnectionListener listener);
    }

    /**
     * Settings passed on to the EventHandler that receives frames no waiting handler claims;
     * setEventsEnabled switches that delivery off.
     */
    public interface EventController {

        public void setRequestProcessor(RequestProcessor rp);

        public void setCharset(Charset charset);

        public void setEventsMap(Map<BytesKey, Communicatable> eventsMap);

        public void setEventsEnabled(boolean eventsEnabled);
    }

    public interface ResponseController {

        public void removeResponse(ResponseHandler responseHandler);
    }

    /**
     * Combines all controller roles in one type, which is the type the createIP factories return.
     */
    public interface WriteController extends OpenCloseController, EventController, ResponseController {

        public void write(final byte[] data, final ResponseHandler handler) throws BusyException, ConfigException, DeviceConnectionException, IOException;

    }

    /**
     * Runs the selector loop as its own Runnable and uses the TLS buffers and handshake inherited
     * from NioSslPeer when the TLS fallback is taken.
     */
    private final static class WriteControllerImpl extends NioSslPeer implements WriteController, Runnable {

        /**
         * Budget in milliseconds for the TLS connect poll, spent in 10 ms sleeps, so about 100
         * finishConnect checks.
         */
        private static final int CONNECT_TIMEOUT = 1000;
        /**
         * Capacity of the read buffer, so one read delivers at most 8192 bytes; longer frames
         * arrive over several reads and are reassembled.
         */
        private static final int MAX_SIZE = 8192;
        /**
         * Frame header length: a 0x1B start byte, two further bytes, then the total frame length
         * in bytes 3 and 4, low byte first.
         */
        private static final int HEADER_SIZE = 5;
        //
        private final Lock lock = new ReentrantLock(true);
        /**
         * Guarded by lock for add and remove; a key already present keeps its first listener.
         */
        private final Map<Long, ConnectionListener> listenerMap = new HashMap<>();
        //
        private final String hostAddress;
        private final int port;
        //
        private Selector selector;
        private SocketChannel socketChannel;
        private final ByteBuffer readBuffer = ByteBuffer.allocate(MAX_SIZE);
        /**
         * Interest changes requested by writer threads; run applies and clears them before each
         * select, so they take effect on the selector thread.
         */
        private final List<ChangeRequest> pendingChanges = new ArrayList<>();
        /**
         * Outgoing buffers per channel in send order; the head buffer stays queued until it is
         * fully written.
         */
        private final Map<SocketChannel, List<ByteBuffer>> pendingData = new HashMap<>();
        // handle response of Requests
        private final Map<SocketChannel, List<ResponseHandler>> rspHandlers = Collections.synchronizedMap(new HashMap<>());
        /**
         * Set by disconnect to end the run loop; cleared when connectImpl starts a new thread.
         */
        private boolean isDisconnected = false;
        /**
         * Set when no connection could be made or the selector loop failed; run then only sleeps
         * and polls until a connected channel exists.
         */
        private boolean isMissingRemote = false;
        /**
         * Collects the pieces of a frame split over several reads until the length in its header
         * is reached.
         */
        private final ByteArrayOutputStream missingResponseBaos = new ByteArrayOutputStream(MAX_SIZE);
        /**
         * Per-slice flags set by getResponse: missingEndResponse means the frame continues in a
         * later read, missingStartResponse means this slice continues an earlier one.
         */
        private boolean missingEndResponse = false;
        private boolean missingStartResponse = false;
        private final EventHandler eventHandler = new EventHandler();
        /**
         * Chosen by initiateConnection; selects the TLS or plain path in read and write.
         */
        private boolean isSsl;
	    /**
	     * Bytes of the current frame still expected from later reads.
	     */
	    private int remainingBytesCount = 0;
	    /**
	     * Header bytes received so far when a read ended inside a frame header, that is, fewer
	     * than HEADER_SIZE bytes after a 0x1B.
	     */
	    private byte[] incompleteHeaderByte = new byte[0];
        private boolean eventsEnabled = true;
        private SSLEngine engine;

        WriteControllerImpl(String hostAddress) {
            this(hostAddress, 0);
        }

        WriteControllerImpl(String hostAddress, int port) {
            this.hostAddress = hostAddress;
            this.port = port;
        }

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

        @Override
        public void removeConnectionListener(long key, ConnectionListener listener) {
            lock.lock();
            try {
                // Removal goes by key only; the listener argument is not compared.
                listenerMap.remove(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Null listeners stored through addConnectionListener are skipped.
         */
        private void fireSocketOpened() {
            for (final ConnectionListener listener : listenerMap.values()) {
                if (listener != null) {
                    listener.connected();
                }
            }
        }

        /**
         * Called only from read, when the peer closes the stream cleanly and the read returns -1.
         */
        private void fireSocketClosed() {
            for (final ConnectionListener listener : listenerMap.values()) {
                if (listener != null) {
                    listener.disconnected();
                }
            }
        }

        @Override
        public void setRequestProcessor(RequestProcessor rp) {
            eventHandler.setRequestProcessor(rp);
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
            // Only affects frames that no waiting handler matched; matching in handleResponse
            // happens regardless.
            this.eventsEnabled = eventsEnabled;
        }

        private Selector initSelector() throws IOException {
            // Create a new selector
            return SelectorProvider.provider().openSelector();
        }

        /**
         * Returns the current channel, or reopens one when it is null or no longer connected.
         * Connection failures are only logged and leave the field null, so callers must check the
         * result.
         */
        private SocketChannel getSocketChannel() {
            if (socketChannel == null || !socketChannel.isConnected()) {
                try {
                    if (socketChannel != null) {
                        LOG.log(INFO, "Socket closed");
                        this.socketChannel.close();
                    }
                } catch (IOException ex) {
                    LOG.log(INFO, "", ex);
                }
                LOG.log(INFO, "Reopen Socket {0}", hostAddress);
                try {
                    this.socketChannel = initiateConnection();
                } catch (Exception ex) {
                    LOG.log(INFO, ex.getMessage());
                }
            }
            return this.socketChannel;
        }

        /**
         * Closes existing connections and opens a new channel to the server, first a plain one and, if that fails,
         * a secure one.
         *
         * @throws Exception
         */
        private SocketChannel initiateConnection() throws Exception {
            // Holds the first failure. A successful TLS attempt clears it; if no attempt succeeds,
            // it is rethrown at the end.
            Exception exception = null;

	        // Start a new connection
            closeConnections();
	        // Each attempt gets a fresh selector, stored in the field so run and write use the
	        // same one; closeConnections first drops the previous selector and channel.
	        final Selector i_selector = this.selector = initSelector();
            SocketChannel i_socketChannel;
            try {

                // Create a non-blocking socket channel
                i_socketChannel = SocketChannel.open();
                i_socketChannel.configureBlocking(false);

                // Kick off connection establishment
                final int currentPort = port == 0 ? TeraConstants.CFG_PORT : port;
                // A non-blocking connect returns true only when the connection completes at once;
                // otherwise completion is awaited below.
                boolean connectionEstablished = i_socketChannel.connect(new InetSocketAddress(hostAddress, currentPort));
                int keys = 0;

                if (!connectionEstablished) {
                    // Register an interest in connection events. These are raised when a channel
                    // is ready to complete connection establishment.
                    i_socketChannel.register(i_selector, SelectionKey.OP_CONNECT);
                    // Up to 11 selects of 100 ms each, because i++ < 10 allows ten retries after
                    // the first, so about 1.1 s before the plain attempt is given up.
                    int i = 0;
                    do {
                        keys = i_selector.select(100);
                    } while (keys == 0 && i++ < 10);
                }

                // An immediately established connection has no selected keys, so the loop below is
                // skipped and only the interest change runs.
                if (keys > 0 || connectionEstablished) {
                    final Iterator<SelectionKey> i_selectedKeys = i_selector.selectedKeys().iterator();

                    while (i_selectedKeys.hasNext()) {
                        final SelectionKey key = i_selectedKeys.next();
                        i_selectedKeys.remove();

                        if (key.isConnectable()) {
                            while (!i_socketChannel.finishConnect()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException ex) {
                                }
                            }
                        }
                    }

                    // Registering again with the same selector updates the existing key. Its
                    // interest is then switched to OP_READ, so the selector thread waits for
                    // incoming data.
                    i_socketChannel.register(i_selector, SelectionKey.OP_CONNECT);
                    SelectionKey selectionKey = i_socketChannel.keyFor(i_selector);
                    selectionKey.interestOps(SelectionKey.OP_READ);

                    isMissingRemote = false;
                    isSsl = false;
                    LOG.log(INFO, String.format("Connected to %s:%d", hostAddress, currentPort));
                } else {
                    // A timeout here throws nothing, so exception stays null and the TLS attempt
                    // decides the outcome.
                    LOG.log(INFO, String.format("Creating non secure socket %s failed (1)", hostAddress));
                    isMissingRemote = true;
                    i_socketChannel = null;
                }
            } catch (IOException ex) {
                LOG.log(INFO, String.format("Creating non secure socket %s failed (2)", hostAddress));
                isMissingRemote = true;
                i_socketChannel = null;
                exception = ex;
            }

            // The TLS fallback runs whenever the plain channel could not be established, by
            // timeout or by exception.
            if (i_socketChannel == null) {
                try {
                    int init = 0;
                    TrustManagerManager tmm = new TrustManagerManager();
                    // With port 0 the TLS attempt uses CFG_PORT_SSL instead of CFG_PORT.
                    final int currentPort = port == 0 ? TeraConstants.CFG_PORT_SSL : port;
                    do {
                        if (i_socketChannel != null) {
                            LOG.log(INFO, "Socket closed (2)");
                            i_socketChannel.close();
                        }

                        // Create a non-blocking socket channel
                        i_socketChannel = SocketChannel.open();
                        i_socketChannel.configureBlocking(false);

                        // Kick off connection establishment
                        i_socketChannel.connect(new InetSocketAddress(hostAddress, currentPort));
                        int i = 0;
                        // Polls finishConnect every 10 ms, with i counting elapsed milliseconds. A
                        // peer that does not accept within CONNECT_TIMEOUT ends with an
                        // IOException, which the catch below records.
                        while (i < CONNECT_TIMEOUT && !i_socketChannel.finishConnect()) {
                            try {
                                Thread.sleep(10);
                                i += 10;
                            } catch (InterruptedException ex) {
                            }
                        }
                        if (i >= CONNECT_TIMEOUT) {
                            LOG.log(ERROR, "connection timeout");
                            i_socketChannel.close();
                            throw new IOException();
                        }
                        i_socketChannel.register(i_selector, SelectionKey.OP_CONNECT);
                        SelectionKey selectionKey = i_socketChannel.keyFor(i_selector);
                        selectionKey.interestOps(SelectionKey.OP_READ);

                        // The context is built anew on every pass, so a retry after
                        // saveCertificates loads the key store again.
                        SSLContext sc = tmm.loadingKeyStore();

                        // Client mode makes the engine start the handshake as the connecting side.
                        engine = sc.createSSLEngine(hostAddress, port);
                        engine.setUseClientMode(true);

                        SSLSession session = engine.getSession();
                        // Application buffers take MAX_SIZE and network buffers take the session
                        // packet size; the read and write overrides below grow them when needed.
                        this.myAppData = ByteBuffer.allocate(MAX_SIZE);
                        this.myNetData = ByteBuffer.allocate(session.getPacketBufferSize());
                        this.appReadBuffer = ByteBuffer.allocate(MAX_SIZE);
                        this.netReadBuffer = ByteBuffer.allocate(session.getPacketBufferSize());

                        engine.beginHandshake();
                        final boolean success = doHandshake(i_socketChannel, engine);

                        // init drives the loop: 0 on the first pass, 1 after one failed handshake
                        // with certificates saved, 2 on success. A second failure throws, so at
                        // most two handshakes are tried.
                        if (success) {
                            init = 2;
                        } else {
                            if (init > 0) {
                                i_socketChannel.close();
                                throw new IOException("Handshake failed");
                            }
                            // add <draconizedDevicename> certificate to keyStore and try to reconnect
                            tmm.saveCertificates(hostAddress);
                            init++;
                            LOG.log(INFO, "save certificate, and retry socket connect");
                        }

                    } while (init < 2);

                    // Reached only after a successful handshake; clearing exception discards the
                    // plain attempt's error.
                    isMissingRemote = false;
                    isSsl = true;
                    exception = null;
                    LOG.log(INFO, String.format("Connected to %s:%d", hostAddress, currentPort));
                } catch (IOException | IllegalBlockingModeException ex) {
                    LOG.log(Level.ERROR, String.format("Creating secure socket %s failed", hostAddress));
                    isMissingRemote = true;
                    i_socketChannel = null;
                    exception = ex;
                }
            }

            // No attempt succeeded. connect turns this into a DeviceConnectionException, and
            // getSocketChannel only logs it.
            if (exception != null) {
                throw exception;
            }

            // Listeners are told only after a channel is open, plain or TLS.
            fireSocketOpened();
            return i_socketChannel;
        }

        @Override
        public final void connect(long key) throws DeviceConnectionException {
            lock.lock();
            try {
                // Any failure tears down partial state through disconnect before rethrowing. The
                // lock is reentrant, so the nested disconnect call does not block.
                connectImpl(key);
            } catch (Exception ioe) {
                disconnect(key);
                throw new DeviceConnectionException("Error, connecting! " + ioe);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Does nothing when a channel already exists, so repeated connect calls start no extra
         * selector thread. The daemon thread runs run until isDisconnected is set.
         */
        protected void connectImpl(long key) throws Exception {

            if (socketChannel == null) {
                socketChannel = initiateConnection();

                isDisconnected = false;
                final Thread t = new Thread(this);

                t.setName(this.getClass().getName());
                t.setDaemon(true);
                LOG.log(INFO, "Starting Controller Thread");
                t.start();
            }
        }

        @Override
        public void disconnect(long key) {
            lock.lock();
            try {
                LOG.log(INFO, "close socketchannel: " + key);
                disconnectImpl(key);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Setting isDisconnected first makes the run loop exit on its next check. Errors raised by
         * the closing selector are then not treated as a missing remote.
         */
        protected void disconnectImpl(long key) {
            isDisconnected = true;
            closeConnections();
        }

        /**
         * Cancels every key, closes the selector and then the channel, and nulls both fields, so
         * the next connect or getSocketChannel opens a new connection. Failures are only logged.
         */
        private void closeConnections() {
            try {

                try {
                    if (selector != null && selector.keys() != null) {
                        for (final SelectionKey key : selector.keys()) {
                            key.cancel();
                        }
                    } else {
                        LOG.log(INFO, "No selectors or keys found to close");
                    }
                }
                catch (Exception ex) {
                    LOG.log(WARNING, "", ex);
                }

                if (selector != null) {
                    LOG.log(INFO, "Selector closed");
                    selector.close();
                }

                if (socketChannel != null) {
                    LOG.log(INFO, "Socket closed (3)");
                    socketChannel.close();
                }

                selector = null;
                socketChannel = null;
            }
            catch (Exception ex) {
                LOG.log(WARNING, "", ex);
            }
        }

        @Override
        public void write(byte[] data, ResponseHandler handler) throws IOException {

            // getSocketChannel may reconnect here; when no connection can be had, the data is
            // discarded and only a log entry remains.
            if (getSocketChannel() == null) {
                LOG.log(INFO, "Not connected");
                return;
            }
            // A handler is queued only when its request expects a response. It is registered
            // before the data is queued, so a reply read on the selector thread finds it.
            if (handler != null && handler.getRequest().isReponse() != ControllerConstants.Request.Response.NONE) {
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

            // And queue the data we want written, before asking for write readiness: otherwise the
            // selecting thread may find the queue empty, switch back to reading and never send it
            synchronized (pendingData) {
                // ByteBuffer.wrap shares the caller's array rather than copying it, so the
                // caller's array is what gets sent.
                List<ByteBuffer> queue = pendingData.get(getSocketChannel());
                if (queue == null) {
                    queue = new ArrayList<>();
                    pendingData.put(getSocketChannel(), queue);
                }
                queue.add(ByteBuffer.wrap(data));
            }
            synchronized (pendingChanges) {
                // Asks the selector thread to add write interest; run applies it and
                // write(SelectionKey) then drains the queue. The wakeup that follows makes a
                // blocked select return so the change takes effect.
                pendingChanges.add(new ChangeRequest(getSocketChannel(), ChangeRequest.Type.CHANGEOPS, SelectionKey.OP_WRITE));
            }

            // Finally, wake up our selecting thread so it can make the required changes
            this.selector.wakeup();
        }

        /**
         * Reads one chunk and splits it into frames with getResponse, gathering split frames in
         * missingResponseBaos until they are complete.
         */
        private void read(SelectionKey key) throws Exception {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            // Clear out our read buffer so it's ready for new data
            readBuffer.clear();

            // Attempt to read off the channel
            int numRead = 0;

            try {
                if (isSsl) {
                    numRead = read(socketChannel, engine);
                }
                else {
                    numRead = socketChannel.read(readBuffer);
                }
                // A numRead of 0 means nothing arrived; -1 is handled after the try block.
                if (numRead > 0) {
                    byte rawData[] = new byte[numRead];
                    System.arraycopy(readBuffer.array(), 0, rawData, 0, numRead);

                    // The copy always fits, because numRead never exceeds the capacity of
                    // readBuffer, which is also 8192.
                    ByteBuffer bb = ByteBuffer.allocate(8192);
                    bb.put(rawData);
                    bb.flip();

                    // Each pass slices off the consumed bytes, so getResponse sees the next frame
                    // at index 0 and limit equals the bytes left. Example: a 30-byte chunk holding
                    // a complete 12-byte frame and 18 bytes of another takes two passes.
                    do {
                        missingEndResponse = false;
                        missingStartResponse = false;
                        bb = bb.slice();
                        byte[] data = getResponse(bb);

                        if (data.length > 0) {
                            // First piece of a split frame: start a fresh accumulation.
                            if (missingEndResponse && !missingStartResponse) {
                                missingResponseBaos.reset();
                                missingResponseBaos.write(data);
                            } else if (missingStartResponse) {
                                missingResponseBaos.write(data);
                                final byte[] d = missingResponseBaos.toByteArray();
                                if (d[0] == 0x1B && d.length > 4) {
                                    int sz = ((d[3] & 0xff));
                                    sz += ((d[4] & 0xff) << 8);
                                    if (sz == missingResponseBaos.size()) {
                                        handleResponse(socketChannel, missingResponseBaos.toByteArray(), missingResponseBaos.size());
                                        missingResponseBaos.reset();
                                    } else if (sz <= missingResponseBaos.size()){
                                        missingResponseBaos.reset();
                                        LOG.log(WARNING, "Invalid data (length): {0} {1} {2}", d[0], d[1], d[2]);
                                    }
                                }
                            } else {
                                // Complete response, hand it to the matching handler
                                handleResponse(socketChannel, data, data.length);
                            }
                        } else {
                            LOG.log(WARNING, "Data is empty");
                        }
                    } while (bb.hasRemaining());

                }
            } catch (IOException e) {
                // The remote forcibly closed the connection, cancel the selection key and close the channel.
                key.cancel();
                // An IOException from either read path ends here; the channel is closed and the
                // method returns before the -1 check.
                LOG.log(INFO, "Socket closed (4)", e);
                socketChannel.close();
                return;
            }

            // -1 means the peer closed cleanly; listeners are told through fireSocketClosed.
            if (numRead == -1) {
                LOG.log(INFO, "key channel closed");
                // Remote entity shut the socket down cleanly. Do the same from our end and cancel the channel.
                key.channel().close();
                key.cancel();
                fireSocketClosed();
            }
        }

        /**
         * Extracts the next frame or frame piece starting at index 0 of bb and advances its
         * position past it. It also sets the missing flags and the carry-over fields for the next
         * read. bb is always a fresh slice, so limit is the number of unread bytes.
         */
        private byte[] getResponse(ByteBuffer bb) {
            byte[] data = new byte[0];

            final byte firstByte = bb.get(0);

	        // There is an incomplete header
	        if (incompleteHeaderByte.length > 0) {
		        // A previous read ended inside a header, so the header is completed from this
		        // chunk to learn the frame length.
		        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        baos.writeBytes(incompleteHeaderByte);
		        // Takes only as many bytes as the header still lacks. If the chunk is too short,
		        // the header stays incomplete and the else branch logs it.
		        for (int i = 0; bb.hasRemaining() && incompleteHeaderByte.length + i < HEADER_SIZE; i++) {
			        baos.write(bb.get());
                }
		        byte[] headerBytes = baos.toByteArray();
		        // Example: 3 header bytes stored and a header giving length 20 make sz 17.
		        // Position is reset to 0, so the two header bytes just taken are read again as
		        // part of those 17, and the collection reaches exactly 20.
		        if (headerBytes.length == HEADER_SIZE) {
			        int sz = ((headerBytes[3] & 0xff));
			        sz += ((headerBytes[4] & 0xff) << 8);
			        sz -= incompleteHeaderByte.length;
			        if (sz > bb.limit()) {
				        remainingBytesCount = sz - bb.limit();
				        sz = bb.limit();
				        missingEndResponse = true;
			        }
			        bb.position(0);
                    data = new byte[sz];
                    bb.get(data, 0, sz);
			        missingStartResponse = true;
		        } else {
			        // Something went wrong and the header is incomplete - this should NEVER happen
			        LOG.log(ERROR, "Header still incomplete. Invalid state");
		        }
		        // in any case there are no more pending data for the incomplete header
		        incompleteHeaderByte = new byte[0];
	        } else if (remainingBytesCount > 0) {
		        // Continuation of a frame whose start came in an earlier read, taking at most the
		        // bytes still owed. Example: 180 owed and 200 in the chunk takes 180 and leaves 20
		        // for the next pass; 180 owed and 100 in the chunk takes all 100 and leaves 80
		        // owed.
		        int sz = remainingBytesCount;
                if (sz > bb.limit()) {
                    remainingBytesCount = sz - bb.limit();
                    sz = bb.limit();
                }
		        else if (sz == bb.limit()) {
			        remainingBytesCount = 0;
		        }
		        else if (sz < bb.limit()) {
			        remainingBytesCount = 0;
                }
	            missingStartResponse = true;
	            data = new byte[sz];
	            bb.get(data, 0, sz);
	        } else if (firstByte == 0x1B && bb.limit() >= HEADER_SIZE) {
		        // Total frame length including the header, low byte first: bytes 0x10 0x00 give
		        // 16.
		        int sz = (bb.get(3) & 0xff);
		        sz += ((bb.get(4) & 0xff) << 8);
		        if (sz < HEADER_SIZE) {
			        // A length shorter than the header itself cannot be a frame, so the rest of
			        // the chunk is skipped and an empty result is returned.
			        LOG.log(ERROR, "Invalid data (length): " + sz);
			        bb.position(bb.limit());
			        return data;
		        }
		        // Response NOT received completely - this happens a lot for tera (length > byte.length).
		        if (sz > bb.limit()) {
			        // Example: length 300 with 120 bytes in the chunk records 180 still owed and
			        // returns the 120 as the first piece.
			        remainingBytesCount = sz - bb.limit();
			        sz = bb.limit();
                    missingEndResponse = true;
                }
		        data = new byte[sz];
		        bb.get(data, 0, sz);
	        } else if (firstByte == 0x1B && bb.limit() < HEADER_SIZE) {
		        // Fewer than HEADER_SIZE bytes follow 0x1B. The header prefix is kept in
		        // incompleteHeaderByte for the next read and is also returned as the first piece
		        // of the frame.
		        int sz = bb.limit();
		        incompleteHeaderByte = new byte[sz];
		        bb.get(incompleteHeaderByte, 0, sz);
		        data = incompleteHeaderByte;
		        missingEndResponse = true;
	        } else if (firstByte == 0x06 || firstByte == 0x15 || firstByte == 0x07) {
                // These three lead bytes arrive as single-byte frames and are handled as complete
                // responses.
                data = new byte[1];
                bb.get(data, 0, 1);
            } else {
                // Unknown lead byte: skip forward to the next 0x1B, stepping back one so the next
                // pass starts on it, and log the skipped non-zero bytes. If no 0x1B is found, the
                // whole chunk is consumed and an empty array is returned.
                LOG.log(ERROR, "Corrupted data");
                final StringBuilder sb = new StringBuilder();
                while(bb.hasRemaining()) {
                    final byte b = bb.get();
                    if (b == 0x1B) {
                        sb.append(String.format("%02x ", b));
                        bb.position(bb.position() - 1);
                        break;
                    }
                    else if (b != 0x00) {
                        sb.append(String.format("%02x ", b));
                    }
                }
                final String garbage = sb.toString();
                if (garbage.length() > 0) {
                    LOG.log(ERROR, "Garbage Data: " + garbage);
                }
                missingEndResponse = false;
            }

            return data;
        }

        /**
         * Runs on the selector thread after write interest was added, and drains the channel's
         * queue in order.
         */
        private void write(SelectionKey key) throws Exception {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            synchronized (pendingData) {
                List<ByteBuffer> queue = pendingData.get(socketChannel);
                // Write until there's not more data ...

                if (queue != null) {
                    while (!queue.isEmpty()) {
                        final ByteBuffer buf = queue.get(0);
                        if (isSsl) {
                            // The TLS path passes the whole backing array, and the override below
                            // loops until all of it is wrapped and sent, so the buffer is removed
                            // afterwards.
                            write(socketChannel, engine, buf.array());
                        } else {
                            socketChannel.write(buf);
                            // A partial plain write leaves the buffer at the queue head with its
                            // position advanced, so the next OP_WRITE resumes where this one
                            // stopped.
                            if (buf.remaining() > 0) {
                                // ... or the socket's buffer fills up
                                LOG.log(WARNING, "Socket buffer fills up");
                                break;
                            }
                        }
                        queue.remove(0);
                    }

                    // Write interest stays on while data remains, so the selector keeps signalling
                    // readiness.
                    if (queue.isEmpty()) {
                        // We wrote away all data, so we're no longer interested in writing on this socket. Switch back to waiting for data.
                        key.interestOps(SelectionKey.OP_READ);
                    }
                }
            }
        }

        /**
         * Used by run for keys still waiting for OP_CONNECT; on failure the key is cancelled so it
         * is not selected again.
         */
        private void finishConnection(SelectionKey key) throws IOException {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            // Finish the connection. If the connection operation failed
            // this will raise an IOException.
            try {
                socketChannel.finishConnect();
            } catch (IOException e) {
                // Cancel the channel's registration with our selector
                LOG.log(INFO, "", e);

                key.cancel();
                return;
            }

            // Register an interest in reading on this channel
            key.interestOps(SelectionKey.OP_READ);
        }

        /**
         * Copies the first numRead bytes and gives them to the first waiting handler whose
         * isResponseMatching accepts them, trying handlers in the order write queued them.
         * Unmatched frames go to the event handler only while events are enabled.
         */
        private void handleResponse(SocketChannel socketChannel, byte[] data, int numRead) throws IOException {
            if (getSocketChannel() == null) {
                LOG.log(INFO, "Not connected");
                return;
            }
            byte[] rspData = new byte[numRead];
            System.arraycopy(data, 0, rspData, 0, numRead);

	        boolean hasFound = false;
	        synchronized (rspHandlers) {
		        List<ResponseHandler> handlerList = rspHandlers.get(socketChannel);
		        if (handlerList != null) {
			        final Optional<ResponseHandler> responseHandlerOptional = handlerList.stream().filter(handler -> handler.isResponseMatching(rspData)).findFirst();
			        if (!responseHandlerOptional.isEmpty()) {
				        final ResponseHandler responseHandler = responseHandlerOptional.get();
				        // A matched handler is removed before doNotify, so each handler receives
				        // at most one response.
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

        /**
         * Looks up the list of the current channel; the warning is logged only if the handler was
         * still queued.
         */
        @Override
        public void removeResponse(ResponseHandler responseHandler) {
            synchronized (rspHandlers) {
                final List<ResponseHandler> handlerList = rspHandlers.get(socketChannel);
                if (handlerList != null) {
                    final boolean removed = handlerList.remove(responseHandler);
                    if (removed) {
                        LOG.log(Level.WARNING, "No response, handler removed");
                    }
                }
            }
        }

        /**
         * Selector loop of the controller thread. It applies queued interest changes, blocks in
         * select until a channel is ready or write calls wakeup, then dispatches each ready key.
         */
        @Override
        public void run() {
            while (!isDisconnected) {
                // While no remote is reachable, the loop only sleeps in 100 ms steps. It resumes
                // once the field holds a connected channel, or when a reconnect in
                // initiateConnection clears the flag.
                if (isMissingRemote) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }
                    final SocketChannel current = socketChannel;
                    if (current != null && current.isConnected()) {
                        isMissingRemote = false;
                    }
                    continue;
                }

                try {
                    // Process any pending changes
                    synchronized (pendingChanges) {
                        // Changes are applied under the same monitor write uses to add them and
                        // then cleared, so each request is applied once.
                        for (final ChangeRequest change : pendingChanges) {
                            switch (change.getType()) {
                                case CHANGEOPS: {
	                                SelectionKey key = change.getSocket().keyFor(selector);
									// A channel not registered with the current selector has no
									// key, so its change is dropped.
									if (key != null) {
                                		key.interestOps(change.getOps());
	                                }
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

                    // Wait for an event one of the registered channels
                    selector.select();

                    // Iterate over the set of keys for which events are available
                    final Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();

                    // Each key is removed from the selected set by hand; otherwise it would be
                    // reported again after the next select.
                    while (selectedKeys.hasNext()) {
                        final SelectionKey key = selectedKeys.next();
                        selectedKeys.remove();

                        // Check what event is available and deal with it
                        if (!key.isValid()) {
                            continue;
                        }
                        if (key.isConnectable()) {
                            finishConnection(key);
                        } else if (key.isReadable()) {
                            read(key);
                        } else if (key.isWritable()) {
                            write(key);
                        }
                    }
                } catch (Exception ex) {
                    // Errors during a deliberate disconnect are ignored; any other error pauses
                    // the loop as a missing remote.
                    if (!isDisconnected) {
                        isMissingRemote = true;
                        LOG.log(ERROR, ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());
                    }
                }
            }
        }

        /**
         * Fills readBuffer with decrypted bytes and returns how many were added. Plaintext left
         * from an earlier unwrap is drained first. Network bytes are then read and unwrapped until
         * readBuffer is full, the socket has nothing more, or the peer closed.
         */
        @Override
        protected int read(final SocketChannel socketChannel, final SSLEngine sslEngine) throws Exception {

            int bytesRead = 0;

            // Since we might already have enough data in the appBuffer, we need to try to draw from it prior to attempting to reissue the read
            // operation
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

                // Unwrap repeats while undecoded network bytes remain, since one socket read may
                // hold several TLS records. compact keeps a partial record at the front for the
                // next read.
                netread: while (netReadBuffer.position() > 0) {
                    netReadBuffer.flip();

                    final SSLEngineResult unwrapResult = sslEngine.unwrap(netReadBuffer, appReadBuffer);
                    netReadBuffer.compact();
                    switch (unwrapResult.getStatus()) {
                    case OK:
                        bytesRead += readFromAppBuffer(readBuffer);
                        break;
                    // The plaintext buffer is enlarged. If it already holds a full application
                    // buffer of data, the state cannot recover; otherwise plaintext moves to
                    // readBuffer to make room, or the loop stops with the rest buffered when
                    // readBuffer is full.
                    case BUFFER_OVERFLOW:
                        final int currentApplicationBufferSize = sslEngine.getSession().getApplicationBufferSize();
                        appReadBuffer = enlargeApplicationBuffer(sslEngine, appReadBuffer);

                        if (appReadBuffer.position() >= currentApplicationBufferSize) {
                            throw new IllegalStateException("Buffer overflow when available data size (" +
                                    appReadBuffer.position() +
                                    ") >= application buffer size (" + currentApplicationBufferSize + ")");

                        } else if (readBuffer.hasRemaining()) {
                            bytesRead += readFromAppBuffer(readBuffer);
                        } else {
                            break netread; // it doesn't fit, break out...
                        }
                        break;
                    // A record is incomplete, so the network buffer may grow and more bytes must
                    // come from the socket before unwrapping again.
                    case BUFFER_UNDERFLOW:
                        final int currentNetReadBufferSize = sslEngine.getSession().getPacketBufferSize();
                        netReadBuffer = enlargePacketBuffer(sslEngine, netReadBuffer);

                        if (netReadBuffer.position() >= currentNetReadBufferSize) {
                            throw new IllegalStateException("Buffer underflow when available data size (" +
                                    netReadBuffer.position() +
                                    ") > packet buffer size (" + currentNetReadBufferSize + ")");
                        }

                        break netread;
                    // CLOSED with nothing delivered is end of stream; otherwise the data already
                    // read is returned and the loop ends.
                    case CLOSED:
                        if (appReadBuffer.position() == 0 && bytesRead == 0) {
                            throw new EOFException();
                        } else {
                            isClosed = true; // we break if we got shutdown message
                            break netread;
                        }
                    default:
                        throw new IllegalStateException("Invalid SSL status: " + unwrapResult.getStatus());
                    }
                }

                // A socket read of -1 with no plaintext means the peer closed. A read of 0 ends
                // the loop, so the non-blocking call does not spin.
                if (bytesRead == 0 && netread < 0) {
                    throw new EOFException("EOF during read");
                } else if (netread <= 0 || isClosed) {
                    break; // we break if we not read anything or got shutdown message
                }
            }

            return bytesRead;
        }

        /**
         * Encrypts and sends message. myAppData is reallocated only when message exceeds its
         * capacity. Each wrap produces one record into myNetData, which is flushed completely
         * before the next wrap.
         */
        @Override
        protected void write(final SocketChannel socketChannel, final SSLEngine engine, final byte[] message) throws Exception {
            if (this.myAppData.capacity() < message.length) {
                this.myAppData = ByteBuffer.allocate(message.length);
            }
            this.myAppData.clear();
            this.myAppData.put(message);
            this.myAppData.flip();
            while (this.myAppData.hasRemaining()) {
                // The loop has a meaning for (outgoing) messages larger than 16KB.
                // Every wrap call will remove 16KB from the original message and send it to the remote peer.
                this.myNetData.clear();
                final SSLEngineResult result = engine.wrap(this.myAppData, this.myNetData);
                switch (result.getStatus()) {
                case OK:
                    this.myNetData.flip();
                    // Loops on the non-blocking channel until every encrypted byte is written, so
                    // each record is fully sent before the next wrap.
                    while (this.myNetData.hasRemaining()) {
                        socketChannel.write(this.myNetData);
                    }
                    break;
                // The record did not fit, so the network buffer is enlarged and the same data is
                // wrapped again on the next pass, since a BUFFER_OVERFLOW wrap consumes no input.
                case BUFFER_OVERFLOW:
                    this.myNetData = enlargePacketBuffer(engine, this.myNetData);
                    break;
                case BUFFER_UNDERFLOW:
                    throw new SSLException("Buffer underflow occured after a wrap. I don't think we should ever get here.");
                // The engine was closed; closeConnection is given the channel and engine, and the
                // rest of the message is not sent.
                case CLOSED:
                    closeConnection(socketChannel, engine);
                    return;
                default:
                    throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                }
            }
        }

        /**
         * Moves as much decrypted data as fits into dst. appReadBuffer stays in write mode between
         * calls: flip to read, copy, compact back. Example: 100 bytes buffered and 60 free in dst
         * copies 60 and leaves 40 at the front.
         */
        private int readFromAppBuffer(final ByteBuffer dst) {

            appReadBuffer.flip();
            final int remaining = Math.min(appReadBuffer.remaining(), dst.remaining());
            if (remaining > 0) {
                final int limit = appReadBuffer.limit();
                // Narrowing the limit makes put copy exactly remaining bytes; a plain put throws
                // BufferOverflowException when the source exceeds the space in dst.
                appReadBuffer.limit(appReadBuffer.position() + remaining);
                dst.put(appReadBuffer);
                appReadBuffer.limit(limit);
            }
            appReadBuffer.compact();

            return remaining;
        }

    }
}
