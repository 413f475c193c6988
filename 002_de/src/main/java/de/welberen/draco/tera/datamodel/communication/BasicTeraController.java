/*
 * Sends requests to a device over one shared connection and decodes the replies. setConnection
 * creates the connection from an address string, and listeners are told through
 * PropertyChangeSupport whether a connection exists. Each public request method creates an
 * anonymous Worker that writes its parameters into a request builder and, when a data reply is
 * expected, reads the fields back from a CfgReader. Worker.work does the shared part under the
 * fair lock: it makes sure the connection is up, sends, receives, checks that every reply byte was
 * consumed, and turns device errors into BusyException or DeviceConnectionException. Several write
 * and open calls retry on BusyException.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.datamodel.communication.ControllerConstants.Request;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder.Add;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder.Rec;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder.Tra;
import de.welberen.draco.tera.datamodel.communication.TeraIOController.ReadWriteController;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.System.Logger.Level;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BasicTeraController implements TeraControllerConstants {

    private static final System.Logger LOG = System.getLogger(BasicTeraController.class.getName());

    /**
     * Property fired by setConnection; its new value is a Boolean that tells whether a connection
     * is now set.
     */
    public static final String PROPERTY_IO_CAPABLE = "BasicTeraController.ioCapable";

    /**
     * Fair reentrant lock that guards ioController and serializes whole request/response
     * exchanges. Reentrancy lets work() call getIOController() and disconnect() while it already
     * holds the lock.
     */
    private final Lock lock = new ReentrantLock(true);
    /**
     * setConnection refuses to change the connection while this counter is not zero.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * Connection to the device, or null when none is set; getIOController() and isIOCapable() test
     * it under the lock.
     */
    private ReadWriteController ioController = null;
    /**
     * Charset passed to each CfgReader that decodes a data reply.
     */
    private Charset charset;
    /**
     * Buffer size in bytes. Writes reject payloads above this minus 16 (8176 with the default
     * 8192), and reply parsers drain this minus 8 bytes when extra data follows.
     */
    private int bufferSize = 8 * 1024;
    /**
     * Key passed to ensureConnection and disconnect whenever a Worker runs.
     */
    private long identifier;

    public BasicTeraController() {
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

    protected int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Fails fast with a NullPointerException instead of returning null, so every caller either
     * gets a usable controller or stops.
     */
    protected final ReadWriteController getIOController() {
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

    /**
     * Reports only whether a controller object is set, not whether its link is currently up.
     */
    public final boolean isIOCapable() {
        lock.lock();
        try {
            return null != ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null address disconnects and drops the controller. Any other address creates a new IP
     * controller. The property event always fires in that case, because its old value is null.
     */
    public final void setConnection(final long key, final String address) {
        lock.lock();
        try {
            if (0 != ioUsages.get()) {
                throw new IllegalStateException("Cannot change portName! IOController is still in use!");
            }
            if (null == address) {
                if (ioController != null) {
                    ioController.disconnect(key);
                    ioController = null;
                    pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, Boolean.FALSE);
                }
            } else {
                final int pndel = address.lastIndexOf(':');
                if (pndel > 0) {
                    String ip = address.substring(0, pndel);
                    int ipport = Integer.parseInt(address.substring(pndel + 1));
                    this.ioController = TeraIOController.createIP(ip, ipport);
                } else {
                    this.ioController = TeraIOController.createIP(address);
                }
                pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, isIOCapable());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Throws NullPointerException if no connection is set, because getIOController() is called
     * first.
     */
    public final void disconnect(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().disconnect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called by Worker.work before each request, so the link is opened on demand with this
     * controller's identifier as the key.
     */
    public final void ensureConnection(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().ensureConnection(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Listener registration is delegated to PropertyChangeSupport; these methods synchronize on
     * this object rather than on the lock.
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
     * Sends the level as four bytes. The reply handling (ack or data) depends on how the SET_LEVEL
     * request constant is declared.
     */
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "setLevel");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_LEVEL) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    /**
     * Sends three level bytes and returns the 30-byte name from the reply, but only when the
     * device echoes the same three levels; otherwise it logs the mismatch and returns null.
     */
    public String getVersion(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "getVersion " + level1 + "_" + level2 + "_" + level3);
        return new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_VERSION) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                // Decodes the name with the platform default charset, not the controller's
                // charset.
                final String rspName = new String(cfgReader.readByteArray(30));
                // Any bytes after the name are drained here; otherwise Worker.work would reject
                // the reply for having unread bytes.
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(getBufferSize() - 8);
                }
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return rspName;
                }
                LOG.log(Level.ERROR, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})",
                        level1, level2, level3, rspLevel1, rspLevel2, rspLevel3);
                return null;
            }
        }.work();
    }

    /**
     * A busy device is retried up to 10 attempts in total, one second apart. The last
     * BusyException is rethrown if every attempt is busy; other exceptions end the loop at once.
     */
    public void setFileOpen(final byte level1, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "setFileOpen");

        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILEOPEN) {
                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add2Byte(mode).add(name);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "matrix is busy, retry");
                busyException = ex;
                tries++;
                try {
                    // If interrupted, the flag is restored and retrying goes on. Because the flag
                    // stays set, each later sleep throws at once, so the remaining attempts run
                    // without delay.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * Requests count bytes. The reply carries the echoed level, its own two-byte count, which
     * shadows the parameter, and that many data bytes. Returns null if the level does not match.
     */
    public byte[] getFileRead(final byte level1, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "getFileRead");
        return new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add2Byte(count);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final int count = cfgReader.read2ByteValue();
                final byte[] bytes = cfgReader.readByteArray(count);
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(getBufferSize() - 8);
                }
                if (rspLevel1 == level1) {
                    return bytes;
                }
                LOG.log(Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})",
                        level1, rspLevel1);
                return null;
            }
        }.work();
    }

    /**
     * Same retry scheme as setFileOpen. The payload is sent with its length as a two-byte prefix.
     */
    public void setFileWrite(final byte level1, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "setFileWrite");

        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                // This size check sits inside the retry loop, but IllegalArgumentException is not
                // caught, so an oversized payload fails on the first attempt. A null array throws
                // NullPointerException here.
                if (data.length > getBufferSize() - 16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILEWRITE) {
                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add2Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "matrix is busy, retry");
                busyException = ex;
                tries++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    public void setFileClose(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "setFileClose");
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILECLOSE) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }
        }.work();
    }

    /**
     * Opens an update for three levels, with the same busy retry as the other open and write
     * calls.
     */
    public void setUpdateOpen(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "setUpdateOpen");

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
                LOG.log(Level.INFO, "matrix is busy, retry");
                busyException = ex;
                tries++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * Writes data at offset with four-byte offset and length fields. Oversized data is rejected as
     * in setFileWrite, and retries follow the same busy scheme.
     */
    public void setUpdateWrite(final byte level1, final byte level2, final byte level3, final int offset, final byte[] data, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "setUpdateWrite");

        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                if (data.length > getBufferSize() - 16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE) {
                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        // The checksum flag is set on the builder before any field is added.
                        builder.setChecksumEnabled(checksumEnabled);
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "matrix is busy, retry");
                busyException = ex;
                tries++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * Reply layout: three level bytes, echoed offset, count, then count bytes of data.
     */
    public byte[] getUpdateRead(final byte level1, final byte level2, final byte level3, final int offset, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "getUpdateRead");
        return new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_UPDATEREAD) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(count);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                // skip the echoed offset
                cfgReader.readInteger();
                final int count = cfgReader.readInteger();
                // On a level mismatch the payload stays unread. If the count is above zero, the
                // leftover check in Worker.work then throws DeviceConnectionException instead of
                // returning null.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return cfgReader.readByteArray(count);
                }
                LOG.log(Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})",
                        level1, rspLevel1);
                return null;
            }
        }.work();
    }

    /**
     * Closes the update for the three levels, without retrying on busy.
     */
    public void setUpdateClose(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.DEBUG, "setUpdateClose");
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATECLOSE) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }
        }.work();
    }

    /**
     * Template for one request. Subclasses supply the payload in buildRequest and, for data
     * replies, the parsing in getResponse, while work() handles locking, transport and error
     * mapping.
     */
    protected static abstract class Worker<T> {

        private final BasicTeraController tc;
        private final Request request;

        public Worker(final BasicTeraController tc, final Request request) {
            this.tc = tc;
            this.request = request;
        }

        /**
         * ensureConnection runs before the lock is taken here; it locks on its own, and
         * getIOController() then throws if no connection is set.
         */
        public final T work() throws DeviceConnectionException, ConfigException, BusyException {
            final Lock lock = tc.getLock();
            tc.ensureConnection(tc.getIdentifier());
            lock.lock();
            try {
                final ReadWriteController ioController = tc.getIOController();
                final Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder().setRequest(request));
                final Rec receiver = transmitter.transmit(ioController);

                // The request constant decides the reply handling. DATA is parsed by getResponse,
                // ACK is checked for acknowledgement, and any other kind returns null without
                // calling workDone.
                if (request.isReponse() == Request.Response.DATA) {
                    final byte[] response = receiver.getResponse(ioController);
                    // The whole reply is buffered in memory, so getResponse reads it from a byte
                    // array rather than from the connection.
                    final CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(response), tc.getCharset());
                    boolean done = false;
                    try {
                        final T rsp = getResponse(cfgReader);
                        done = true;
                        workDone();
                        return rsp;
                    } finally {
                        // The leftover check runs only after getResponse succeeds. An exception
                        // thrown from this finally block replaces the value being returned, so a
                        // reply with unread bytes never reaches the caller.
                        if (done) {
                            if (cfgReader.available() > 0) {
                                throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!");
                            }
                        }
                    }
                } else if (request.isReponse() == Request.Response.ACK) {
                    receiver.checkAcknowledged(ioController);
                    workDone();
                    return null;
                }
                return null;
            } catch (final UnexpectedResponseException ure) {
                // byte 7 signals that the matrix is busy
                if (ure.getUnexpectedByte() == BIN_BSY) {
                    throw new BusyException();
                } else {
                    try {
                        // Drops any bytes still waiting on the connection so they are not read as
                        // part of the next reply; read errors during this draining are ignored.
                        while (tc.getIOController().available() > 0) {
                            tc.getIOController().read();
                        }
                    } catch (IOException ignoredioe) {
                    }
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
                }
            } catch (IOException ioe) {
                // An I/O failure drops the link, so the next work() call has to re-establish it
                // through ensureConnection.
                tc.disconnect(tc.getIdentifier());
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ioe);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Must append the request's parameters to the builder and return it; the result is then
         * transmitted as is.
         */
        protected abstract Add buildRequest(Add request) throws IOException, ConfigException;

        /**
         * Default for requests with no data reply; a DATA request whose Worker does not override
         * this fails with UnsupportedOperationException.
         */
        protected T getResponse(CfgReader cfgReader) throws IOException, ConfigException {
            throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
        }

        /**
         * Hook called only after a reply is accepted, before work() returns.
         */
        protected void workDone() {
        }
    }

}
