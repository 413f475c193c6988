/*
 * Sends request frames to a networked device and reads its replies, one request at a time.
 * setConnection parses a host or host:port address, creates the IO controller through
 * TeraIOController.createIP, and hands it the request processor, events map, charset and event
 * flag stored here. Each public IO call then builds an anonymous Worker. The Worker fills a
 * CommunicationBuilder body and, for data requests, decodes the reply from a CfgReader.
 * Worker.work and the connection methods all take the same fair lock, so a request and its reply
 * cannot interleave with another request or with a connection change, and listeners learn of
 * connection changes through PROPERTY_IO_CAPABLE.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.ControllerConstants;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nio.CommunicationBuilder.Add;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.util.RequestProcessor;

public class BasicTeraController implements TeraControllerConstants {
    private static final System.Logger LOG = System.getLogger(BasicTeraController.class.getName());

    /**
     * Fired with a Boolean when a connection is created (the value of isIOCapable) or dropped
     * (FALSE); the old value is always passed as null, so listeners are notified even if the state
     * did not change.
     */
    public static final String PROPERTY_IO_CAPABLE = "BasicTeraController.ioCapable";
    /**
     * Fair lock shared with Worker.work through getLock; it is reentrant, so setConnection can
     * call isIOCapable and disconnect can call getIOController while already holding it.
     */
    private final Lock lock = new ReentrantLock(true);
    /**
     * setConnection refuses to replace or drop the connection while this count is non-zero.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private TeraIOController.WriteController ioController = null;
    /**
     * Read by every Worker for its ResponseHandler and CfgReader, but copied into the IO
     * controller only when setConnection creates one, so a later change reaches that controller
     * only after the next connect.
     */
    private Charset charset;
    /**
     * Like the charset, handed to the IO controller only when setConnection creates it.
     */
    private boolean eventsEnabled = true;
    private RequestProcessor rp;
    /**
     * Default 8192; limits write payloads to bufferSize-16 bytes (8176 by default) and sets how
     * many trailing bytes the version and file-read decoders request when draining a reply.
     */
    private int bufferSize = 1024 * 8;
    /**
     * This same map instance is passed to each IO controller and to each ResponseHandler;
     * getEventsMap exposes it for callers to fill.
     */
    private final Map<BytesKey, Communicatable> eventsMap = new HashMap<>();
    private long identifier;

    public BasicTeraController() {
    }

    //- Identifier Management
    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    protected long getIdentifier() {
        return this.identifier;
    }

    //- Configuration Management
    public void setRequestProcessor(final RequestProcessor rp) {
        this.rp = rp;
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(final Charset charset) {
        this.charset = charset;
    }

    protected int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public Map<BytesKey, Communicatable> getEventsMap() {
        return eventsMap;
    }

    public void setEventsEnabled(final boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    //- Connection Management
    protected final TeraIOController.WriteController getIOController() {
        lock.lock();
        try {
            if (null==ioController) {
                throw new NullPointerException("There's no connection set!");
            }
            return ioController;
        } finally {
            lock.unlock();
        }
    }

    protected final Lock getLock() {
        return lock;
    }

    public final boolean isIOCapable() {
        lock.lock();
        try {
            return null!=ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null address disconnects the current controller under key and fires FALSE; a non-null
     * address builds a new controller and fires its state. Fails with IllegalStateException while
     * ioUsages is non-zero.
     */
    public final void setConnection(long key, final String address) {
        lock.lock();
        try {
            if (0!=ioUsages.get()) {
                throw new IllegalStateException("Cannot change portName! IOController is still in use!");
            }

            if (null==address) {
                if (ioController!=null) {
                    ioController.disconnect(key);
                    ioController = null;
                    pcs.firePropertyChange(BasicTeraController.PROPERTY_IO_CAPABLE, null, Boolean.FALSE);
                }
            } else {
                int pndel = address.lastIndexOf(':');
                // A colon at index 0, or no colon at all, sends the whole string to the
                // one-argument factory.
                if (pndel>0) {
                    String ip = address.substring(0, pndel);
                    int ipport = Integer.parseInt(address.substring(pndel+1));
                    ioController = TeraIOController.createIP(ip, ipport);
                } else {
                    ioController = TeraIOController.createIP(address);
                }
                // The stored settings are applied before the property change fires, so listeners
                // see a configured controller.
                ioController.setRequestProcessor(rp);
                ioController.setEventsMap(eventsMap);
                ioController.setCharset(getCharset());
                ioController.setEventsEnabled(eventsEnabled);
                pcs.firePropertyChange(BasicTeraController.PROPERTY_IO_CAPABLE, null, isIOCapable());
            }

        } finally {
            lock.unlock();
        }
    }

    public final void disconnect(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().disconnect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Not wrapped by Worker, so with no address set the caller gets the NullPointerException from
     * getIOController directly.
     */
    public final void ensureConnection(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().connect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The listener methods synchronize on this object, not on the lock, so they do not wait for a
     * request in progress.
     */
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    //- IO Calls
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // The level goes out as four bytes, low byte first; how the reply is awaited depends on
        // the request's response type in Worker.work.
        LOG.log(System.Logger.Level.DEBUG, "setLevel");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_LEVEL) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    public String getVersion(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getVersion "+level1+"_"+level2+"_"+level3);
        return new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_VERSION) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }
            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                byte rspLevel2 = (byte) cfgReader.readByteValue();
                byte rspLevel3 = (byte) cfgReader.readByteValue();
                String rspName = new String(cfgReader.readByteArray(30));
                if (cfgReader.available()>0) {   // discard trailing bytes
                    // Requests bufferSize-8 bytes (8184 by default) so the rest of the reply is
                    // consumed before work checks for leftovers.
                    cfgReader.readByteArray(getBufferSize()-8);
                }
                // A reply for other levels yields null instead of an exception, so callers must
                // check for null.
                if (rspLevel1!=level1 || rspLevel2!=level2 || rspLevel3!=level3) {
                    LOG.log(System.Logger.Level.ERROR, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", level1, level2, level3, rspLevel1, rspLevel2, rspLevel3);
                    return null;
                }
                return rspName;
            }
        }.work();
    }

    public void setFileOpen(final byte level1, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileOpen");
        // A busy reply is retried after a one-second sleep, up to 10 attempts in total; after the
        // tenth busy reply the last BusyException is thrown. An interrupt during the sleep is
        // re-flagged and the loop continues, while any other exception leaves at once.
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILEOPEN) {
                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        // The name is sent as one byte per char with no length prefix or
                        // terminator; only the frame size marks its end.
                        return builder.add1Byte(level1).add2Byte(mode).add(name);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
                busyException = ex;
                ++tries;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

            }
        } while (busyException!=null && tries<10);
        if (busyException!=null) {
            throw busyException;
        }
    }

    public byte[] getFileRead(final byte level1, final int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getFileRead");
        return new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add2Byte(count);
            }
            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                // This count comes from the reply and shadows the requested one, so a shorter
                // reply gives a shorter array.
                int count = cfgReader.read2ByteValue();
                byte[] bytes = cfgReader.readByteArray(count);
                if (cfgReader.available()>0) {   // discard trailing bytes
                    cfgReader.readByteArray(getBufferSize()-8);
                }
                // Only the first level is echoed; a mismatch gives null, not an exception.
                if (rspLevel1!=level1) {
                    LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                    return null;
                }
                return bytes;
            }
        }.work();
    }

    public void setFileWrite(final byte level1, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileWrite");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                // Checked inside the retry loop but not caught, so an oversized payload fails at
                // once with IllegalArgumentException; with the default buffer the limit is 8176
                // bytes.
                if (data.length>getBufferSize()-16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }

                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILEWRITE) {
                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        // Body is the level, a two-byte length and the data, 3+n bytes in all.
                        return builder.add1Byte(level1).add2Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
                busyException = ex;
                ++tries;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

            }
        } while (busyException!=null && tries<10);
        if (busyException!=null) {
            throw busyException;
        }
    }

    public void setFileClose(final byte level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileClose");
        // Single attempt; a busy reply reaches the caller as BusyException.
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILECLOSE) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }
        }.work();
    }

    public void setUpdateOpen(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateOpen");
        // Same ten-attempt busy retry as setFileOpen, here for the three-level update target.
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATEOPEN) {
                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
                busyException = ex;
                ++tries;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException!=null && tries<10);
        if (busyException!=null) {
            throw busyException;
        }
    }

    public void setUpdateWrite(final byte level1, final byte level2, final byte level3, final int offset, final byte[] data, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateWrite");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                if (data.length>getBufferSize()-16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }

                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE) {
                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        // setChecksumEnabled returns void, so it cannot be part of the chain; the
                        // flag is read only when transmit builds the frame, so setting it first is
                        // enough.
                        builder.setChecksumEnabled(checksumEnabled);
                        // Body is three level bytes, offset and length as four bytes each (low
                        // byte first), then the data, 11+n bytes; for 100 data bytes with checksum
                        // the size field is 5+2+111 = 118.
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
                busyException = ex;
                ++tries;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException!=null && tries<10);
        if (busyException!=null) {
            throw busyException;
        }
    }

    public byte[] getUpdateRead(final byte level1, final byte level2, final byte level3, final int offset, final int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getUpdateRead");
        return new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_UPDATEREAD) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(count);
            }
            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                byte rspLevel2 = (byte) cfgReader.readByteValue();
                byte rspLevel3 = (byte) cfgReader.readByteValue();
                cfgReader.readInteger();   // skip the echoed offset
                // The count is taken from the reply, not from the request.
                int count = cfgReader.readInteger();
                byte[] data = null;
                // If the levels differ the payload stays unread, so work finds leftover bytes and
                // throws DeviceConnectionException instead of returning null, unless the count is
                // zero.
                if (rspLevel1==level1 && rspLevel2==level2 && rspLevel3==level3) {
                    data = cfgReader.readByteArray(count);
                } else {
                    LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                }
                return data;
            }
        }.work();
    }

    public void setUpdateClose(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateClose");
        // Single attempt, like setFileClose.
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATECLOSE) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }
        }.work();
    }

    /**
     * One request/reply exchange: subclasses supply the body in buildRequest and, for data
     * replies, decode it in getResponse, while work handles locking, sending, waiting and the
     * mapping of errors.
     */
    protected static abstract class Worker<T> {
        /**
         * Default reply timeout handed to ResponseHandler; the three-argument constructor
         * overrides it per request.
         */
        private static final long RESPONSE_TIMEOUT = 10*1000;
        private final BasicTeraController tc;
        private final ControllerConstants.Request request;
        private final long responseTimeout;
        public Worker(final BasicTeraController tc, final ControllerConstants.Request request) {
            this(tc, request, RESPONSE_TIMEOUT);
        }
        public Worker(final BasicTeraController tc, final ControllerConstants.Request request, final long responseTimeout) {
            this.tc = tc;
            this.request = request;
            this.responseTimeout = responseTimeout;
        }
        /**
         * Returns the decoded value for DATA requests, null after an ACK, and null without waiting
         * for any other response type.
         */
        public final T work() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
            Lock lock = tc.getLock();
            // Held for the whole exchange including the wait, so no second request can be written
            // before this reply has been read.
            lock.lock();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The handler collects the reply bytes into baos, which is parsed only after
            // waitForResponse returns.
            ResponseHandler responseHandler = new ResponseHandler(request, baos, tc.getEventsMap(), responseTimeout, tc.getCharset());
            try {
                TeraIOController.WriteController iOController = tc.getIOController();

                CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder().setRequest(request));
                transmitter.transmit(iOController,  responseHandler);
                if (request.isReponse()==ControllerConstants.Request.Response.DATA) {
                    responseHandler.waitForResponse();
                    CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(baos.toByteArray()), tc.getCharset());
                    // done is set only after getResponse returns, so an exception from decoding is
                    // not replaced by the leftover check in finally.
                    boolean done = false;
                    try {
                        T rsp =  getResponse(cfgReader);
                        done = true;
                        workDone();
                        return rsp;
                    } finally {
                        // A throw here replaces the return value; it then passes through the catch
                        // clauses below, which wrap it again with the request name.
                        if (done && cfgReader.available()>0) {
                            throw new DeviceConnectionException("There are "+cfgReader.available()+" bytes left to be read!");
                        }
                    }
                } else if (request.isReponse()==ControllerConstants.Request.Response.ACK) {
                    responseHandler.waitForResponse();
                    workDone();
                }
            } catch (UnexpectedResponseException ure) {
                // Maps the offending reply byte: BIN_BSY becomes BusyException for the retry
                // loops, BIN_NAK is rethrown unchanged, and any other byte is wrapped.
                if (ure.getUnexpectedByte()==BIN_BSY) {
                    throw new BusyException();
                } else if (ure.getUnexpectedByte()==BIN_NAK) {
                    throw ure;
                }
                throw new DeviceConnectionException("Error! Command failed! "+request.name(), ure);
            } catch (IOException ioe) {
                if (ioe instanceof UnexpectedResponseException){
                    throw (UnexpectedResponseException)ioe;
                }
                // Removes the handler from the IO controller before failing, since no reply will
                // be read for it now.
                tc.getIOController().removeResponse(responseHandler);
                throw new DeviceConnectionException("Error! Command failed! "+request.name(), ioe);
            } catch (Exception ex) {
                LOG.log(System.Logger.Level.ERROR, "Unexpected Exception", ex);
                throw new DeviceConnectionException("Error! Command failed! "+request.name(), ex);
            } finally {
                lock.unlock();
            }
            return null;
        }
        protected ResponseHandler getResponseHandler() {
            return null;
        }
        protected abstract Add buildRequest(Add builder) throws IOException, ConfigException;
        /**
         * Reached only for DATA requests; requests that return an ACK or nothing need not override
         * it.
         */
        protected T getResponse(CfgReader cfgReader) throws IOException, ConfigException {
            throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
        }
        /**
         * Hook run after a successful DATA or ACK reply, still under the lock; empty by default.
         */
        protected void workDone() {
        }
    }
}
