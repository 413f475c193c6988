/*
 * Wraps one device connection behind a fair lock and exposes typed device requests (level,
 * version, file and update transfers). Each request method creates an anonymous Worker whose
 * buildRequest encodes the parameters through CommunicationBuilder and, for data replies, whose
 * getResponse parses the reply with a CfgReader. setConnection must be given an address before any
 * request; otherwise getIOController throws, and work() turns that into a
 * DeviceConnectionException. Listeners hear PROPERTY_IO_CAPABLE when a connection is set or
 * cleared. EVENTS_MAP is static, so every instance and every write controller and response handler
 * they create share one event registry.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.communication.ControllerConstants;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicController implements ControllerConstants {

    public static final Logger LOG = Logger.getLogger(BasicController.class.getName());
    public static final String PROPERTY_IO_CAPABLE = "BasicNioController.ioCapable";
    /**
     * Fair, reentrant lock guarding ioController and every request exchange; reentrancy is what
     * lets setConnection call isIOCapable and work() call getIOController while already holding
     * it.
     */
    private final Lock lock = new ReentrantLock(true);
    /**
     * setConnection throws IllegalStateException while this counter is nonzero.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private MultiviewerIOController.WriteController ioController = null;
    /**
     * Keyed by ByteBuffer, whose equals compares remaining content, so EventHandler can look up a
     * handler with a freshly wrapped three-byte header and still hit an entry registered with the
     * same bytes.
     */
    private final static Map<ByteBuffer, Communicatable> EVENTS_MAP = new HashMap<>();
    private long identifier;
    private Charset charset;

    public BasicController() {

    }

    public void setIdentifier(final long identifier) {
        this.identifier = identifier;
    }

    protected long getIdentifier() {
        return identifier;
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(final Charset charset) {
        this.charset = charset;
    }

    /**
     * Throws NullPointerException instead of returning null when no connection is set, so callers
     * never hold a null controller.
     */
    protected final MultiviewerIOController.WriteController getIOController() {
        lock.lock();
        try {
            if (null == ioController) {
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
            return null != ioController;
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns the live shared map, not a copy; entries put here become visible to every
     * controller's event handling.
     */
    public Map<ByteBuffer, Communicatable> getEventsMap() {
        return EVENTS_MAP;
    }

    public final void setConnection(final long key, final String address) {
        lock.lock();
        try {
            if (0 != ioUsages.get()) {
                throw new IllegalStateException("Cannot change portName! IOController is still in use!");
            }
            if (null == address) {
                if (ioController != null) {
                    // Nothing happens when there is already no connection, so clearing twice fires
                    // no second event.
                    ioController.disconnect(key);
                    ioController = null;
                    // The old value is passed as null, so PropertyChangeSupport always fires; it
                    // only suppresses events whose old and new values are equal and non-null.
                    pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, Boolean.FALSE);
                }
            } else {
                final int portDelimiterIndex = address.lastIndexOf(':');
                if (portDelimiterIndex > 0) {
                    final String ip = address.substring(0, portDelimiterIndex);
                    final int port = Integer.parseInt(address.substring(portDelimiterIndex + 1));
                    ioController = MultiviewerIOController.createIP(ip, port);
                } else {
                    ioController = MultiviewerIOController.createIP(address);
                }
                // The new controller receives the shared map so that events arriving on this
                // connection reach handlers registered on any instance.
                ioController.setEventsMap(EVENTS_MAP);
                pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, Boolean.valueOf(isIOCapable()));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike the Worker path, the NullPointerException from getIOController reaches the caller
     * unwrapped when no connection is set.
     */
    public final void disconnect(final long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().disconnect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Connects the existing controller for the given key; setConnection only creates the
     * controller, so this must be called before the first request can be carried.
     */
    public final void ensureConnection(final long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().connect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * These listener methods synchronize on this object, not on the request lock, so they never
     * wait for a running exchange.
     */
    public synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Sends the level as four little-endian bytes; the Void worker returns null whatever the
     * request's response kind is.
     */
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setLevel");
        new Worker<Void>(this, SystemRequest.SET_LEVEL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    /**
     * The reply carries the three level bytes echoed back and a 30-byte name. The name is returned
     * only when all three echoes match the requested levels; otherwise the mismatch is logged and
     * null is returned.
     */
    public String getVersion(final byte level1, final byte level2, final byte level3)
            throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getVersion {0}_{1}_{2}", new Object[]{level1, level2, level3});
        return new Worker<String>(this, NioPicRequest.GET_VERSION) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                // new String(byte[]) decodes with the platform default charset and keeps all 30
                // bytes, including any padding.
                final String rspName = new String(cfgReader.readByteArray(30));
                // Drains any remaining bytes, because work() fails the call when unread bytes are
                // left after getResponse returns.
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }

                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return rspName;
                } else {
                    LOG.log(Level.SEVERE, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", new Object[]{level1, level2, level3, rspLevel1, rspLevel2, rspLevel3});
                }

                return null;
            }
        }.work();
    }

    /**
     * Retries while the device reports busy: each busy reply adds one try and sleeps a second.
     * After the tenth busy reply the loop ends and that last BusyException is thrown, so there are
     * at most ten attempts. Any other exception ends the loop at once.
     */
    public void setFileOpen(final byte level1, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileOpen");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, NioPicRequest.SET_FILEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // mode goes out as two little-endian bytes; the name adds one byte per
                        // character with no length or terminator.
                        return builder.add1Byte(level1).add2Byte(mode).add(name);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry");
                busyException = ex;
                tries += 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and keeps looping; later sleeps then throw
                    // immediately, so the remaining retries run without the one-second pause.
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * The reply is the echoed level byte, a two-byte count and that many data bytes; the local
     * count shadows the requested count, so the device's count decides how much is read.
     */
    public byte[] getFileRead(final byte level1, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getFileRead");
        return new Worker<byte[]>(this, NioPicRequest.GET_FILEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add2Byte(count);
            }

            @Override
            protected byte[] getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final int count = cfgReader.read2ByteValue();
                final byte[] bytes;
                bytes = cfgReader.readByteArray(count);
                // Drains leftovers so work() does not reject the reply for unread bytes.
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }

                if (rspLevel1 == level1) {
                    return bytes;
                } else {
                    LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level1, rspLevel1});
                }

                return null;
            }
        }.work();
    }

    public void setFileWrite(final byte level1, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileWrite");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;

                // Payloads over 8176 bytes are rejected before anything is sent; the
                // IllegalArgumentException is not a BusyException, so it leaves the retry loop
                // immediately.
                if (data.length > 8176) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, NioPicRequest.SET_FILEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add2Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry");
                busyException = ex;
                tries += 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * No busy retry here: a BusyException from work() goes straight to the caller.
     */
    public void setFileClose(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileClose");
        new Worker<Void>(this, NioPicRequest.SET_FILECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }
        }.work();
    }

    /**
     * Same busy-retry loop as setFileOpen: at most ten attempts one second apart, then the last
     * BusyException is rethrown.
     */
    public void setUpdateOpen(byte level1, byte level2, byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateOpen");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, NioPicRequest.SET_UPDATEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry");
                busyException = ex;
                tries += 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * The request is three level bytes, a four-byte offset, a four-byte length and the data, all
     * little-endian, under the same size check and busy-retry loop as setFileWrite.
     */
    public void setUpdateWrite(byte level1, byte level2, byte level3, int offset, byte[] data, boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateWrite");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;

                if (data.length > 8176) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, NioPicRequest.SET_UPDATEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The flag may be set before or after the add calls, since the frame and
                        // its checksum are only assembled at transmit time.
                        builder.setChecksumEnabled(checksumEnabled);
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry");
                busyException = ex;
                tries += 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * The reply is three echoed level bytes, a four-byte integer that is read and discarded, a
     * four-byte count and then count bytes of data.
     */
    public byte[] getUpdateRead(final byte level1, final byte level2, final byte level3, final int offset, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getUpdateRead");
        return new Worker<byte[]>(this, NioPicRequest.GET_UPDATEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(count);
            }

            @Override
            protected byte[] getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                cfgReader.readInteger();
                final int count = cfgReader.readInteger();
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return cfgReader.readByteArray(count);
                } else {
                    LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level1, rspLevel1});
                }

                return null;
            }
        }.work();
    }

    /**
     * Unlike setUpdateOpen, a busy device is reported to the caller at once without retrying.
     */
    public void setUpdateClose(byte level1, byte level2, byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateClose");
        new Worker<Void>(this, NioPicRequest.SET_UPDATECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }
        }.work();
    }

    /**
     * Runs one request/response exchange: subclasses encode parameters in buildRequest, decode
     * data replies in getResponse and may react in workDone. work() supplies the locking,
     * transmission, waiting and error mapping.
     */
    protected static abstract class Worker< T> {

        /**
         * Default timeout handed to ResponseHandler when no explicit timeout is given.
         */
        private static final long RESPONSE_TIMEOUT = 10_000l;

        private final BasicController tc;
        private final Request request;
        private final long responseTimeout;

        public Worker(final BasicController tc, final Request request) {
            this(tc, request, RESPONSE_TIMEOUT);
        }

        public Worker(final BasicController tc, final Request request, final long responseTimeout) {
            this.tc = tc;
            this.request = request;
            this.responseTimeout = responseTimeout;
        }

        /**
         * Holds the controller's lock for the whole exchange, so requests on one controller run
         * one at a time from send through reply parsing. The ResponseHandler collects reply bytes
         * into baos, and the request's response kind decides whether to wait and whether to parse.
         */
        public final T work() throws DeviceConnectionException, ConfigException, BusyException {
            final Lock lock = tc.getLock();
            lock.lock();
            try {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final ResponseHandler responseHandler = new ResponseHandler(request, baos, EVENTS_MAP, responseTimeout, tc.getCharset());
                final MultiviewerIOController.WriteController iOController = tc.getIOController();
                // The builder is fresh for every call, so no body bytes carry over between
                // retries.
                final CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder().setRequest(request));
                transmitter.transmit(iOController, responseHandler);
                if (request.isReponse() == Request.Response.DATA) {
                    // wait for confirmation
                    responseHandler.waitForResponse();
                    final CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(baos.toByteArray()), tc.getCharset());
                    boolean done = false;
                    try {
                        final T rsp = getResponse(cfgReader);
                        done = true;
                        workDone();
                        return rsp;
                    } finally {
                        // The leftover check runs only after getResponse returned normally, so an
                        // exception thrown while parsing is not replaced by this one; when bytes
                        // remain, the call fails instead of returning rsp.
                        if (done && cfgReader.available() > 0) {
                            throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!");
                        }
                    }
                } else if (request.isReponse() == Request.Response.ACK) {
                    // wait for confirmation
                    responseHandler.waitForResponse();
                    workDone();
                }
            } catch (UnexpectedResponseException ure) {
                // The code treats an unexpected byte of 0x07 as busy and raises BusyException,
                // which the retrying request methods catch; every other unexpected byte becomes a
                // DeviceConnectionException.
                if (ure.getUnexpectedByte() == 0x07) {
                    throw new BusyException();
                }
                else {
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
                }
            } catch (IOException ioe) {
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ioe);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Unexpected Exception", e);
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), e);
            } finally {
                lock.unlock();
            }
            // Reached after an ACK exchange and for any response kind other than DATA or ACK; for
            // those other kinds there is no wait, and workDone is not called.
            return null;
        }

        protected ResponseHandler getResponseHandler() {
            return null;
        }

        protected abstract CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws IOException, ConfigException;

        /**
         * Default for requests without data replies; if a DATA request reaches it, the caller sees
         * a DeviceConnectionException.
         */
        protected T getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
            throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
        }

        /**
         * Called only after a DATA or ACK reply has been received, while the lock is still held.
         */
        protected void workDone() {
        }
    }

}
