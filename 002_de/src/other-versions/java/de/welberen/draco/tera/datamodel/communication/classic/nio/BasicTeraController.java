/*
 * Drives a matrix over an IP link. setConnection builds a TeraIOController.WriteController from a
 * "host[:port]" string and hands it the request processor, events map, charset and events flag;
 * each public command then builds an anonymous Worker. Worker.work takes the controller's fair
 * lock, encodes the request through CommunicationBuilder, transmits it, waits for an ACK or data
 * reply and parses data with a CfgReader, so requests on one controller run one at a time.
 * reloadConfigVersion must run first, because the stored config version decides between 1-byte and
 * 4-byte level fields in every file and update command. The open and write commands retry busy
 * replies up to ten times.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.classic.ClassicControllerConstants;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;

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

/**
 * Base controller that talks to a matrix over an IP connection. Requests are sent through a
 * {@link Worker} while holding the controller lock.
 */
public class BasicTeraController implements TeraControllerConstants {

    /**
     * Shared with the nested Worker, which logs unexpected exceptions through it.
     */
    private static final System.Logger LOG = System.getLogger(BasicTeraController.class.getName());

    /**
     * <p>The propertyName to for {@link #addPropertyChangeListener(java.beans.PropertyChangeListener)}
     * or {@link #addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)}. The property indicates if this controller is capable of doing input and output.</p>
     * <p>The value can be either true or false. If its true IO is possible. If its false its not possible.</p>
     */
    public static final String PROPERTY_IO_CAPABLE = "BasicTeraController.ioCapable";
    /**
     * Fair lock that guards ioController and serialises every Worker.work call. It is reentrant,
     * which work, disconnect, ensureConnection and setConnection rely on: they call
     * getIOController or isIOCapable, which lock again while the lock is already held.
     */
    private final Lock lock = new ReentrantLock(true);
    /**
     * setConnection refuses to replace or drop the connection while this is non-zero.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Null until setConnection gets a non-null address, and null again after it gets null.
     * isIOCapable reports whether it is set, and getIOController requires it.
     */
    private TeraIOController.WriteController ioController = null;
    /**
     * Forwarded at once to an existing connection and again on every setConnection; Worker also
     * uses it to decode responses.
     */
    private Charset charset;
    /**
     * Copied into the connection only inside setConnection, so a later change does not reach an
     * existing connection.
     */
    private boolean eventsEnabled = true;
    /**
     * Like eventsEnabled, handed over only in setConnection; set it before connecting.
     */
    private RequestProcessor rp;
    /**
     * Limits payloads: file and update writes reject data longer than bufferSize - 16, which is
     * 8176 bytes with the default 8192.
     */
    private int bufferSize = 8192;
    /**
     * Passed to each new connection in setConnection and returned as-is by getEventsMap.
     */
    private final Map<BytesKey, Communicatable> eventsMap = new HashMap<>();
    private long identifier;
    /**
     * Zero until reloadConfigVersion stores the raw value from its response; getConfigVersion
     * masks it on every read.
     */
    private int configVersionInternal;

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    protected long getIdentifier() {
        return identifier;
    }

    public void setRequestProcessor(RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * Get the current ConfigVersion. The Controller must have called reloadConfigVersion before.
     * @return the ConfigVersion (lower 24 bits)
     */
    protected int getConfigVersion() {
        // A zero value is only logged, not rejected. Before reloadConfigVersion the callers' >=
        // 393216 checks therefore fall back to the 1-byte level layout.
        if (configVersionInternal == 0) {
            LOG.log(System.Logger.Level.ERROR, "Config version not set");
        }
        // Keeps the lower 24 bits; for example 0x12345678 becomes 0x345678.
        return 0xffffff & configVersionInternal;
    }

    private void setConfigVersion(int configVersionInternal) {
        this.configVersionInternal = configVersionInternal;
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
        // setConnection also pushes the charset, so it may be set before or after connecting.
        if (ioController != null) {
            ioController.setCharset(charset);
        }
    }

    protected int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public Map<BytesKey, Communicatable> getEventsMap() {
        return eventsMap;
    }

    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    protected final TeraIOController.WriteController getIOController() {
        lock.lock();
        try {
            // Inside Worker.work this NullPointerException is caught by the generic handler and
            // turned into a DeviceConnectionException.
            if (null == ioController) {
                throw new NullPointerException("There's no connection set!");
            }
            return ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Exposed so Worker and subclasses serialise on the same lock that guards the connection.
     */
    protected final Lock getLock() {
        return lock;
    }

    /**
     * Returns if this controller is capable of doing IO.
     * @return true if this controller has a valid IOController and is ready to perform I/O
     * @see #setConnection(long, java.lang.String)
     */
    public final boolean isIOCapable() {
        // Reads ioController under the lock so the answer matches what setConnection last stored.
        lock.lock();
        try {
            return null != ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null address disconnects and clears the current controller and fires PROPERTY_IO_CAPABLE
     * with false, or does nothing when there is no controller. Any other address creates and
     * configures a new controller. Passing null as the old value makes PropertyChangeSupport fire
     * even when the state did not change.
     */
    public final void setConnection(long key, String address) {
        lock.lock();
        try {
            // Checked before anything changes, so the existing connection stays untouched when
            // this throws.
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
                // address may be "host:port" or just "host"
                int pndel = address.lastIndexOf(':');
                if (pndel > 0) {
                    String ip = address.substring(0, pndel);
                    int ipport = Integer.parseInt(address.substring(pndel + 1));
                    ioController = TeraIOController.createIP(ip, ipport);
                } else {
                    ioController = TeraIOController.createIP(address);
                }
                // These values are read from the fields now; later setRequestProcessor or
                // setEventsEnabled calls do not reach this controller.
                ioController.setRequestProcessor(rp);
                ioController.setEventsMap(eventsMap);
                ioController.setCharset(getCharset());
                ioController.setEventsEnabled(eventsEnabled);
                // isIOCapable relocks the reentrant lock to read the controller that was just
                // assigned.
                pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, isIOCapable());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * disconnect the current connection
     */
    public final void disconnect(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            // Throws NullPointerException through getIOController when no connection is set.
            // Holding the lock keeps a running Worker exchange from being cut off mid-request.
            getIOController().disconnect(key);
        } finally {
            lock.unlock();
        }
    }

    public final void ensureConnection(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            // Holding the lock keeps this from running between a Worker's transmit and its
            // response.
            getIOController().connect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes a <code>PropertyChangeListener</code> registered for a specific property.
     *
     * @param propertyName the name of the property that was listened on
     * @param listener     the listener to be removed
     */
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a <code>PropertyChangeListener</code> registered for all properties.
     *
     * @param listener the listener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Adds a <code>PropertyChangeListener</code> that should be notified for property changes.
     *
     * @param propertyName the name of the property to listen for. If an empty name
     *                     does not match any other name.
     * @param listener     the listener to be added
     */
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // These listener methods synchronize on this object rather than on lock, so registering a
        // listener never waits for a running request.
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Adds a <code>PropertyChangeListener</code> that should be notified for all property changes.
     *
     * @param listener the listener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * sets the level on the matrix
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setLevel");
        // The request carries level as one 4-byte value. Whether work waits for an ACK or data
        // depends on how SET_LEVEL declares its response.
        new Worker<Void>(this, SystemRequest.SET_LEVEL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    public int reloadConfigVersion() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getConfigVersion " + getIdentifier());
        // Local buffer that received data is appended to. It is empty when the Worker is built, so
        // the request asks for offset 0.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            return new Worker<Integer>(this, SystemRequest.GET_CFGDATA) {
                // Evaluated when the Worker is constructed: baos.size() is 0, so count = min(1445,
                // 92 - 0) = 92.
                private final int count = Math.min(1445, 92 - baos.size());

                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    // Sends the current offset, then the count, both as 4-byte values.
                    return builder.add4Byte(baos.size()).add4Byte(count);
                }

                @Override
                protected Integer getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    // The reply echoes offset and count, then carries the version and a byte
                    // array, read in that order.
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();
                    final int version = cfgReader.readInteger();
                    final byte[] rspData = cfgReader.readByteArray();
                    // A differing offset or count throws IllegalArgumentException, which work
                    // wraps into a DeviceConnectionException; the version is then not stored.
                    if (baos.size() != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }
                    if (rspCount != count) {
                        throw new IllegalArgumentException("Count does not match");
                    }
                    baos.write(rspData);
                    // Stores the raw value; getConfigVersion later masks it to 24 bits, and every
                    // level-encoding choice depends on it.
                    setConfigVersion(version);
                    return version;
                }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
    }

    public String getVersion(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getVersion " + level1 + "_" + level2 + "_" + level3);
        return new Worker<String>(this, NioPicRequest.GET_VERSION) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Config versions at or above 393216 use 4-byte level fields and lower ones use
                // 1-byte fields. The same split appears in every file and update command, and
                // getResponse must apply the same test to read the reply.
                if (getConfigVersion() >= 393216) {
                    return builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                }
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                int rspLevel2;
                int rspLevel3;
                if (getConfigVersion() >= 393216) {
                    rspLevel1 = cfgReader.readInteger();
                    rspLevel2 = cfgReader.readInteger();
                    rspLevel3 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                    rspLevel2 = cfgReader.readByteValue();
                    rspLevel3 = cfgReader.readByteValue();
                }
                // The name is a fixed 30-byte field decoded with the JVM default charset, not with
                // getCharset().
                final String rspName = new String(cfgReader.readByteArray(30));
                if (cfgReader.available() > 0) {
                    // skip the rest of the buffer
                    cfgReader.readByteArray(getBufferSize() - 8);
                }

                // A level mismatch is logged and yields null rather than an exception. The name
                // bytes were already read, so work's leftover-byte check is unaffected.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return rspName;
                }
                LOG.log(System.Logger.Level.ERROR, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", level1, level2, level3, rspLevel1, rspLevel2, rspLevel3);
                return null;
            }
        }.work();
    }

    public void setFileOpen(final int level1, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileOpen");
        // Each BusyException counts one try and sleeps 1000 ms, so at most 10 attempts are made;
        // after the tenth busy reply the last BusyException is rethrown. Any other exception
        // leaves the loop at once.
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, NioPicRequest.SET_FILEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        if (getConfigVersion() >= 393216) {
                            // Sends the level, a 2-byte mode, then the name in whatever encoding
                            // the builder uses for a String.
                            return builder.add4Byte(level1).add2Byte(mode).add(name);
                        } else {
                            return builder.add1Byte(level1).add2Byte(mode).add(name);
                        }
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
                busyException = ex;
                tries++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag. Later Thread.sleep calls then throw
                    // immediately, so the remaining retries run without delay.
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);
        if (busyException != null) {
            throw busyException;
        }
    }

    public byte[] getFileRead(final int level1, final int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getFileRead");
        return new Worker<byte[]>(this, NioPicRequest.GET_FILEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 393216) {
                    // The requested count travels in a 2-byte field after the level.
                    return builder.add4Byte(level1).add2Byte(count);
                }
                return builder.add1Byte(level1).add2Byte(count);
            }

            @Override
            protected byte[] getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                if (getConfigVersion() >= 393216) {
                    rspLevel1 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                }
                // The reply's own 2-byte count decides how many bytes are read, which may differ
                // from the requested count.
                final int count = cfgReader.read2ByteValue();
                final byte[] bytes = cfgReader.readByteArray(count);
                if (cfgReader.available() > 0) {
                    // skip the rest of the buffer
                    cfgReader.readByteArray(getBufferSize() - 8);
                }
                // The data was read before this check, so a wrong level returns null instead of
                // tripping work's leftover-byte check.
                if (rspLevel1 == level1) {
                    return bytes;
                } else {
                    LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                    return null;
                }
            }
        }.work();
    }

    public void setFileWrite(final int level1, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileWrite");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                // Thrown inside the try, but it is not a BusyException, so an oversized array
                // fails immediately without retries. For example, with bufferSize 8192 an
                // 8177-byte array is rejected.
                if (data.length > getBufferSize() - 16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, NioPicRequest.SET_FILEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        if (getConfigVersion() >= 393216) {
                            // Unlike setUpdateWrite, the data length here is sent in a 2-byte
                            // field.
                            return builder.add4Byte(level1).add2Byte(data.length).add(data);
                        } else {
                            return builder.add1Byte(level1).add2Byte(data.length).add(data);
                        }
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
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

    public void setFileClose(final int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileClose");
        new Worker<Void>(this, NioPicRequest.SET_FILECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // There is no busy retry here, so a busy reply reaches the caller as a
                // BusyException.
                if (getConfigVersion() >= 393216) {
                    return builder.add4Byte(level1);
                } else {
                    return builder.add1Byte(level1);
                }
            }
        }.work();
    }

    public void setUpdateOpen(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateOpen");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                new Worker<Void>(this, NioPicRequest.SET_UPDATEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        if (getConfigVersion() >= 393216) {
                            // Three levels, each 4 or 1 bytes depending on the config version,
                            // with the same busy retry as setFileOpen.
                            return builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                        } else {
                            return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                        }
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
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

    public void setUpdateWrite(final int level1, final int level2, final int level3, final int offset, final byte[] data, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateWrite");
        int tries = 0;
        BusyException busyException = null;
        do {
            try {
                busyException = null;
                if (data.length > getBufferSize() - 16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, NioPicRequest.SET_UPDATEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // Applied to the builder before any field is added.
                        builder.setChecksumEnabled(checksumEnabled);
                        final CommunicationBuilder.Add request;
                        if (getConfigVersion() >= 393216) {
                            request = builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                        } else {
                            request = builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                        }
                        // After the levels come a 4-byte offset and a 4-byte data length, then the
                        // data itself.
                        return request.add4Byte(offset).add4Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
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

    public byte[] getUpdateRead(final int level1, final int level2, final int level3, final int offset, final int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getUpdateRead");
        return new Worker<byte[]>(this, NioPicRequest.GET_UPDATEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                final CommunicationBuilder.Add request;
                if (getConfigVersion() >= 393216) {
                    request = builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                } else {
                    request = builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                }
                // Requests count bytes starting at offset, both as 4-byte values after the levels.
                return request.add4Byte(offset).add4Byte(count);
            }

            @Override
            protected byte[] getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                int rspLevel2;
                int rspLevel3;
                if (getConfigVersion() >= 393216) {
                    rspLevel1 = cfgReader.readInteger();
                    rspLevel2 = cfgReader.readInteger();
                    rspLevel3 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                    rspLevel2 = cfgReader.readByteValue();
                    rspLevel3 = cfgReader.readByteValue();
                }
                // skip the offset field
                cfgReader.readInteger();
                // The reply's count, not the requested one, sets how many bytes are read.
                final int count = cfgReader.readInteger();

                // Data is read only when all three levels match. On a mismatch the data bytes stay
                // unread, so when count is above zero, work throws a DeviceConnectionException for
                // the leftover bytes instead of returning this null.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    final byte[] data = cfgReader.readByteArray(count);
                    return data;
                } else {
                    LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                    return null;
                }
            }
        }.work();
    }

    public void setUpdateClose(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateClose");
        new Worker<Void>(this, NioPicRequest.SET_UPDATECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // No busy retry, so a busy reply reaches the caller as a BusyException.
                if (getConfigVersion() >= 393216) {
                    return builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                } else {
                    return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                }
            }
        }.work();
    }

    /**
     * Runs one request/response exchange for a controller. Subclasses supply buildRequest, and
     * getResponse when the request expects data.
     */
    protected abstract static class Worker<T> {

        /**
         * Default response timeout, passed to ResponseHandler unless the three-argument
         * constructor supplies another.
         */
        private static final long RESPONSE_TIMEOUT = 10 * 1000;
        private final BasicTeraController tc;
        private final ClassicControllerConstants.Request request;
        private final long responseTimeout;

        public Worker(final BasicTeraController tc, final ClassicControllerConstants.Request request) {
            this(tc, request, RESPONSE_TIMEOUT);
        }

        public Worker(final BasicTeraController tc, final ClassicControllerConstants.Request request, final long responseTimeout) {
            this.tc = tc;
            this.request = request;
            this.responseTimeout = responseTimeout;
        }

        public final T work() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
            final Lock lock = tc.getLock();
            // Held for the whole exchange, from building the request to parsing the reply, so one
            // controller never interleaves two requests; the outer finally releases it.
            lock.lock();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The handler collects reply bytes into baos, which the parser reads after
            // waitForResponse returns.
            final ResponseHandler responseHandler = new ResponseHandler(request, baos, responseTimeout);
            try {
                // Throws NullPointerException when there is no connection; the generic catch below
                // turns it into a DeviceConnectionException.
                final TeraIOController.WriteController iOController = tc.getIOController();
                final CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder().setRequest(request));
                transmitter.transmit(iOController, responseHandler);
                // DATA waits and parses, and ACK only waits. Any other response kind returns null
                // right after transmitting.
                if (request.isReponse() == ClassicControllerConstants.Request.Response.DATA) {
                    responseHandler.waitForResponse();
                    final CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(baos.toByteArray()), tc.getCharset());
                    boolean done = false;
                    try {
                        // workDone runs only after getResponse returns normally, and before the
                        // leftover-byte check.
                        final T rsp = getResponse(cfgReader);
                        done = true;
                        workDone();
                        return rsp;
                    } finally {
                        // Checked only when parsing succeeded, so a parsing exception is not
                        // masked. Leftover bytes turn a successful result into a
                        // DeviceConnectionException even though workDone already ran.
                        if (done && cfgReader.available() > 0) {
                            throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!");
                        }
                    }
                } else if (request.isReponse() == ClassicControllerConstants.Request.Response.ACK) {
                    responseHandler.waitForResponse();
                    workDone();
                }
                return null;
            } catch (UnexpectedResponseException ure) {
                // An exception thrown from one catch clause is not caught by the later clauses of
                // the same try. BusyException therefore reaches the caller unwrapped, which the
                // retry loops depend on.
                if (ure.getUnexpectedByte() == 0x07) {
                    // matrix reports busy
                    throw new BusyException();
                } else if (ure.getUnexpectedByte() == 0x15) {
                    // This byte is passed on unchanged; every other unexpected byte becomes a
                    // DeviceConnectionException naming the request.
                    throw ure;
                } else {
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
                }
            } catch (IOException ioe) {
                if (ioe instanceof UnexpectedResponseException) {
                    throw (UnexpectedResponseException) ioe;
                } else {
                    // Unregisters the handler so the connection no longer holds it after a failed
                    // transfer.
                    tc.getIOController().removeResponse(responseHandler);
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ioe);
                }
            } catch (Exception ex) {
                // Covers runtime failures such as a missing connection, the default getResponse or
                // an IllegalArgumentException from a parser; each is logged and wrapped.
                LOG.log(System.Logger.Level.ERROR, "Unexpected Exception", ex);
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ex);
            } finally {
                lock.unlock();
            }
        }

        protected ResponseHandler getResponseHandler() {
            return null;
        }

        /**
         * Must append the request's fields to the given builder; the returned builder is what work
         * transmits.
         */
        protected abstract CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws IOException, ConfigException;

        protected T getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
            // must be overridden for requests that expect a data response
            throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
        }

        /**
         * Hook called after a successful ACK or data exchange while the lock is still held; it
         * does nothing by default.
         */
        protected void workDone() {
        }
    }
}
