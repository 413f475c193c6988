/*
 * Sends command requests to a device over one `ReadWriteController` connection and parses the
 * replies. The connection is guarded by a fair reentrant lock. Each public command method creates
 * an anonymous `Worker`: `buildRequest` appends the command's fields, and `getResponse` decodes
 * data replies. `Worker.work` then connects, holds the lock for the whole exchange, checks the
 * acknowledge or leftover bytes, and maps failures to `BusyException` or
 * `DeviceConnectionException`. `setConnection` must be given an address before any command;
 * otherwise `getIOController` throws `NullPointerException`. The file-open, file-write,
 * update-open and update-write commands retry up to ten times, one second apart, while the device
 * reports busy.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicController implements ControllerConstants {

    /**
     * Shared logger for every controller instance. Commands log at FINEST, busy retries at INFO
     * and level mismatches at SEVERE.
     */
    public static final Logger LOG = Logger.getLogger(BasicController.class.getName());

    /**
     * Property name fired by `setConnection`. The old value is passed as null, so
     * `PropertyChangeSupport` delivers the event even when the state has not actually changed.
     */
    public static final String PROPERTY_IO_CAPABLE = "BasicController.ioCapable"; // NOI18N

    /**
     * Fair lock that guards `ioController` and serialises whole command exchanges. It must be
     * reentrant because `work()` calls `getIOController` and, on IO errors, `disconnect` while
     * already holding it.
     */
    private final Lock lock = new ReentrantLock(true);
    /**
     * `setConnection` refuses to replace or drop the controller while this counter is nonzero.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Null until `setConnection` receives a non-null address, and reset to null when an address of
     * null is passed. `isIOCapable` reports which case holds.
     */
    private MultiviewerIOController.ReadWriteController ioController = null;
    /**
     * Key passed to `connect` and `disconnect` by `Worker.work`, both before each command and
     * after an IO failure.
     */
    private long identifier;
    /**
     * Charset handed to every `CfgReader` that parses a data reply.
     */
    private Charset charset;

    /**
     * Set the identifier for this instance.
     *
     * @param identifier
     */
    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    protected long getIdentifier() {
        return identifier;
    }

    /**
     * Returns the charset that has been set for this instance.
     *
     * @return The associated charset.
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * Sets the charset that will be used in the resulting instance.
     *
     * @param charset the requested charset
     */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    // ---------------------------------------------------------------------------
    protected final MultiviewerIOController.ReadWriteController getIOController() {
        // Throws instead of returning null, so every command fails fast when no connection has
        // been configured.
        lock.lock();
        try {
            if (null == ioController) {
                throw new NullPointerException("There's no connection set!"); // NOI18N
            }
            return ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Exposed so `Worker.work` can hold this same lock across the transmit and receive of a single
     * request.
     */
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

    public final void setConnection(long key, String address) {
        lock.lock();
        try {
            // The usage check happens inside the lock, so no command can start between the check
            // and the change.
            if (0 != ioUsages.get()) {
                throw new IllegalStateException("Cannot change portName! IOController is still in use!"); // NOI18N
            }
            if (null == address) {
                if (ioController != null) {
                    ioController.disconnect(key);
                    ioController = null;
                    pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, Boolean.FALSE);
                }
            } else {
                int portDelimiterIndex = address.lastIndexOf(':');
                if (portDelimiterIndex > 0) {
                    String ip = address.substring(0, portDelimiterIndex);
                    int port = Integer.parseInt(address.substring(portDelimiterIndex + 1));
                    ioController = MultiviewerIOController.createIP(ip, port);
                } else {
                    ioController = MultiviewerIOController.createIP(address);
                }
                // `isIOCapable` re-acquires the reentrant lock, and at this point it yields TRUE
                // because a controller was just assigned.
                pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, Boolean.valueOf(isIOCapable()));
            }
        } finally {
            lock.unlock();
        }
    }

    // ---------------------------------------------------------------------------
    public final void disconnect(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            // If no connection is set, `getIOController` throws `NullPointerException` before any
            // disconnect is attempted.
            getIOController().disconnect(key);
        } finally {
            lock.unlock();
        }
    }

    // ---------------------------------------------------------------------------
    public final void ensureConnection(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            // `Worker.work` calls this before every command, passing `getIdentifier()`.
            getIOController().connect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Listener registration synchronises on this object's monitor, not on `lock`, so it never
     * waits behind a running command.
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

    // ---------------------------------------------------------------------------
    // 1st layer methods
    // ---------------------------------------------------------------------------
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException {
        // Sends `SET_LEVEL` with one 4-byte payload field. Whether a reply is awaited depends on
        // the request's Response type, so nothing is parsed here.
        LOG.log(Level.FINEST, "setLevel"); // NOI18N

        new Worker<Void>(this, ControllerConstants.SystemRequest.SET_LEVEL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    // ---------------------------------------------------------------------------
    // 2nd layer communication methods
    // ---------------------------------------------------------------------------
    public String getVersion(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        // Sends three level bytes. The reply must echo them, followed by a 30-byte name.
        LOG.log(Level.FINEST, "getVersion {0}_{1}_{2}", new Object[]{level1, level2, level3}); // NOI18N

        return new Worker<String>(this, ControllerConstants.NioPicRequest.GET_VERSION) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                byte rspLevel2 = (byte) cfgReader.readByteValue();
                byte rspLevel3 = (byte) cfgReader.readByteValue();
                // The name is decoded with the platform default charset, not `getCharset()`. All
                // 30 bytes end up in the string, including any trailing zero bytes.
                String rspName = new String(cfgReader.readByteArray(30));
                // skip the rest of the buffer
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }
                // If the echoed levels do not match the request, the result is null rather than an
                // exception, so callers must check for null.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return rspName;
                }
                LOG.log(Level.SEVERE, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", new Object[]{level1, level2, level3, rspLevel1, rspLevel2, rspLevel3}); // NOI18N
                return null;
            }
        }.work();
    }

    // ---------------------------------------------------------------------------
    public void setFileOpen(final byte level1, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileOpen"); // NOI18N

        // Retry loop, also used by the three methods below: an attempt that ends in
        // `BusyException` is counted and followed by a 1000 ms sleep. Any other exception escapes
        // immediately. Once the interrupt flag has been restored, later sleeps throw at once, so
        // the remaining retries run without delay.
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                // Cleared at the start of each attempt, so a successful attempt ends the loop.
                busyException = null;
                new Worker<Void>(this, ControllerConstants.NioPicRequest.SET_FILEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // Payload layout: one level byte, a 2-byte mode, then the name as added by
                        // the builder.
                        return builder.add1Byte(level1).add2Byte(mode).add(name);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry"); // NOI18N
                busyException = ex;
                tries++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);

        // After ten busy replies, the last `BusyException` is passed on to the caller.
        if (busyException != null) {
            throw busyException;
        }
    }

    // ---------------------------------------------------------------------------
    public byte[] getFileRead(final byte level1, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getFileRead"); // NOI18N

        // Requests `count` bytes for level1. The reply is a level byte, a 2-byte count and that
        // many data bytes, and the rest is drained.
        return new Worker<byte[]>(this, ControllerConstants.NioPicRequest.GET_FILEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add2Byte(count);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                // This local count comes from the reply and shadows the parameter, so the returned
                // array's length follows what the device sent, not what was asked for.
                int count = cfgReader.read2ByteValue();
                byte[] bytes = cfgReader.readByteArray(count);
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }
                // Only the level is compared. On a mismatch the bytes are discarded and null is
                // returned.
                if (rspLevel1 == level1) {
                    return bytes;
                }
                LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level1, rspLevel1}); // NOI18N
                return null;
            }
        }.work();
    }

    // ---------------------------------------------------------------------------
    public void setFileWrite(final byte level1, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFileWrite"); // NOI18N

        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                // The size check runs before anything is sent. `IllegalArgumentException` is not
                // caught by the retry loop, so oversized data fails on the first attempt without
                // retrying.
                if (data.length > 8176) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!"); // NOI18N
                }
                new Worker<Void>(this, ControllerConstants.NioPicRequest.SET_FILEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The length goes into a 2-byte field, and the 8176-byte limit keeps it
                        // within 16 bits.
                        return builder.add1Byte(level1).add2Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry"); // NOI18N
                busyException = ex;
                tries++;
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

    // ---------------------------------------------------------------------------
    public void setFileClose(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        // Unlike open and write, close has no busy retry, so `BusyException` reaches the caller at
        // once.
        LOG.log(Level.FINEST, "setFileClose"); // NOI18N

        new Worker<Void>(this, ControllerConstants.NioPicRequest.SET_FILECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }
        }.work();
    }

    /**
     * Same ten-attempt busy retry as `setFileOpen`, with three level bytes as the whole payload.
     */
    public void setUpdateOpen(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateOpen"); // NOI18N

        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, ControllerConstants.NioPicRequest.SET_UPDATEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry"); // NOI18N
                busyException = ex;
                tries++;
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
     * Payload layout: three level bytes, a 4-byte offset, a 4-byte length and the data. Data
     * longer than 8176 bytes is rejected before sending, exactly as in `setFileWrite`.
     */
    public void setUpdateWrite(final byte level1, final byte level2, final byte level3, final int offset, final byte[] data, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateWrite"); // NOI18N

        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                if (data.length > 8176) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!"); // NOI18N
                }
                new Worker<Void>(this, ControllerConstants.NioPicRequest.SET_UPDATEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // Checksum mode is set on the builder before any field is added.
                        builder.setChecksumEnabled(checksumEnabled);

                        return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "device is busy, retry"); // NOI18N
                busyException = ex;
                tries++;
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
     * The reply carries three level bytes, a 4-byte offset, a 4-byte count and then the data.
     * There is no drain, so any reply bytes beyond the count make `work()` throw.
     */
    public byte[] getUpdateRead(final byte level1, final byte level2, final byte level3, final int offset, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getUpdateRead"); // NOI18N

        return new Worker<byte[]>(this, ControllerConstants.NioPicRequest.GET_UPDATEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(count);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                byte rspLevel2 = (byte) cfgReader.readByteValue();
                byte rspLevel3 = (byte) cfgReader.readByteValue();
                // response offset, not checked
                cfgReader.readInteger();
                // Reading the offset above moves the reader to this field. The count comes from
                // the reply, so the returned array's length follows the device.
                int count = cfgReader.readInteger();
                // On a level mismatch the data bytes stay unread. With a nonzero count, `work()`
                // then throws `DeviceConnectionException` over the leftover bytes instead of
                // returning null.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return cfgReader.readByteArray(count);
                }
                LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level1, rspLevel1}); // NOI18N
                return null;
            }
        }.work();
    }

    /**
     * Closes the update without a busy retry.
     */
    public void setUpdateClose(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateClose"); // NOI18N

        new Worker<Void>(this, ControllerConstants.NioPicRequest.SET_UPDATECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }
        }.work();
    }

    // ---------------------------------------------------------------------------
    protected static abstract class Worker<T> {

        private final BasicController tc;
        private final ControllerConstants.Request request;

        public Worker(BasicController tc, ControllerConstants.Request request) {
            this.tc = tc;
            this.request = request;
        }

        /**
         * Connects first, locks, builds and transmits the request, and then handles the reply
         * according to its Response type. DATA parses the bytes and checks for leftovers, ACK
         * checks the acknowledge, and any other type reads nothing and returns null.
         */
        public final T work() throws DeviceConnectionException, ConfigException, BusyException {
            final Lock lock = tc.getLock();
            // `ensureConnection` takes the lock itself, so the connection is established before
            // this method acquires the lock.
            tc.ensureConnection(tc.getIdentifier());
            lock.lock();
            try {
                final MultiviewerIOController.ReadWriteController iOController = tc.getIOController();
                // The builder already carries the request. The subclass appends its fields, and
                // the returned builder is used directly as the transmitter.
                final CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder().setRequest(request));
                final CommunicationBuilder.Rec receiver = transmitter.transmit(iOController);
                if (request.isReponse() == ControllerConstants.Request.Response.DATA) {
                    byte[] response = receiver.getResponse(iOController);
                    CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(response), tc.getCharset());
                    // `done` ensures the leftover check runs only after `getResponse` has
                    // succeeded, so a parse exception is not replaced by this one.
                    boolean done = false;
                    try {
                        T rsp = getResponse(cfgReader);
                        done = true;
                        workDone();
                        return rsp;
                    } finally {
                        // Example: the reply has 40 bytes and `getResponse` consumed 33. The check
                        // throws "There are 7 bytes left to be read!", which overrides the return
                        // even though `workDone` has already run.
                        if (done && cfgReader.available() > 0) {
                            throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!"); // NOI18N
                        }
                    }
                } else {
                    if (request.isReponse() == ControllerConstants.Request.Response.ACK) {
                        receiver.checkAcknowledged(iOController);
                        workDone();
                    }
                }
                return null;
            } catch (UnexpectedResponseException ure) {
                // An unexpected reply byte of 0x07 becomes `BusyException`, which the retry loops
                // catch. In that case no input is drained.
                if (ure.getUnexpectedByte() == (byte) 0x07) {
                    throw new BusyException();
                }
                // For any other unexpected byte, pending input is discarded so the next command
                // does not read stale bytes. An IO error during this drain is ignored.
                try {
                    while (tc.getIOController().available() > 0) {
                        tc.getIOController().read();
                    }
                } catch (IOException ioe) {
                    // nothing
                }

                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure); // NOI18N
            } catch (IOException ioe) {
                // After an IO failure the connection is dropped, re-entering the lock, so that the
                // next `work()` reconnects through `ensureConnection`.
                tc.disconnect(tc.getIdentifier());
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ioe); // NOI18N
            } finally {
                // Releases only the acquisition made by `work()`. The nested acquisitions inside
                // it each release their own.
                lock.unlock();
            }
        }

        /**
         * Must append every payload field and return the builder. The builder arrives with the
         * request type already set.
         */
        protected abstract CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws IOException, ConfigException;

        /**
         * Default used when no override exists. It is reached only for DATA requests, and the
         * resulting `UnsupportedOperationException` is not caught by `work()`.
         */
        protected T getResponse(CfgReader cfgReader) throws IOException, ConfigException {
            throw new UnsupportedOperationException(
                    "Request Object says it expects a data response. So implement it dummy!"); // NOI18N
        }

        /**
         * Hook that runs only after a successful DATA parse or ACK check, before the leftover-byte
         * check.
         */
        protected void workDone() {
            // do nothing
        }
    }
}
