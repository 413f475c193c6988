/*
 * Implements the basic command set for a matrix device over an IP connection: each public command
 * builds a binary request, sends it through a TeraIOController.WriteController and, when the
 * request type expects a reply, waits for it and parses it. Every command runs through the nested
 * Worker, which holds this class's fair lock for the whole request-response exchange, so only one
 * command is in flight per controller at a time. setConnection must supply a "host:port" address
 * before any command is sent. reloadConfigVersion should run early, because most request layouts
 * choose between 4-byte and 1-byte level fields from the stored config version. Charset, event
 * settings and the shared events map are copied into each new IO controller and pushed to the
 * current one whenever they change.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.classic.ClassicControllerConstants;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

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

public class BasicTeraControllerImpl implements BasicTeraController, TeraControllerConstants {

    private static final System.Logger LOG = System.getLogger(BasicTeraControllerImpl.class.getName());

    public static final String PROPERTY_IO_CAPABLE = "BasicTeraController.ioCapable";

    /**
     * Fair, reentrant lock that guards ioController and serialises every Worker exchange.
     * Reentrancy matters because setConnection, disconnect, ensureConnection and Worker.work call
     * isIOCapable or getIOController while already holding it; a non-reentrant lock would deadlock
     * there. Fairness hands the lock to waiting threads in arrival order.
     */
    private final Lock lock = new ReentrantLock(true);
    /**
     * setConnection refuses to change or drop the connection while this count is non-zero.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    /**
     * Fires PROPERTY_IO_CAPABLE when a connection is created or dropped in setConnection.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Null until setConnection receives an address. While it is null, getIOController throws and
     * isIOCapable reports false.
     */
    private TeraIOController.WriteController ioController = null;
    /**
     * Charset and eventsEnabled are kept here so that they survive a reconnect: setConnection
     * copies both into each newly created controller.
     */
    private Charset charset;
    private boolean eventsEnabled = true;

    private RequestProcessor rp;

    /**
     * Bounds write payloads (bufferSize - 16) and the trailing skip in read replies (bufferSize -
     * 8). With the default of 8192, a single write may carry at most 8176 data bytes.
     */
    private int bufferSize = 8192;
    /**
     * The same map instance is handed to every IO controller, so entries added through
     * getEventsMap reach the current connection without a reconnect.
     */
    private final Map<BytesKey, Communicatable> eventsMap = new HashMap<>();

    private long identifier;
    /**
     * Raw value from the last reloadConfigVersion reply; 0 means it has not been loaded yet.
     */
    private int configVersionInternal;

    @Override
    public void setIdentifier(final long identifier) {
        this.identifier = identifier;
    }

    protected long getIdentifier() {
        return identifier;
    }

    @Override
    public void setRequestProcessor(final RequestProcessor rp) {
        this.rp = rp;
    }

    /**
     * Returns only the low 24 bits of the stored value; for example, a stored 0x01060000 yields
     * 0x060000. Before reloadConfigVersion has stored anything, it logs an error and returns 0
     * instead of throwing.
     */
    protected int getConfigVersion() {
        if (configVersionInternal == 0) {
            LOG.log(System.Logger.Level.ERROR, "Config version not set");
        }
        return 0xffffff & configVersionInternal;
    }

    private void setConfigVersion(final int configVersionInternal) {
        this.configVersionInternal = configVersionInternal;
    }

    @Override
    public Charset getCharset() {
        return charset;
    }

    @Override
    public void setCharset(final Charset charset) {
        this.charset = charset;
        // Applies the change to a live connection at once; with no connection, the value is picked
        // up by the next setConnection.
        if (ioController != null) {
            ioController.setCharset(charset);
        }
    }

    protected int getBufferSize() {
        return bufferSize;
    }

    @Override
    public void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }



    @Override
    public Map<BytesKey, Communicatable> getEventsMap() {
        return eventsMap;
    }

    @Override
    public void setEventsEnabled(final boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
        // Same pattern as setCharset: the live controller is updated now, and a later controller
        // gets the value in setConnection.
        if (ioController != null) {
            ioController.setEventsEnabled(eventsEnabled);
        }
    }


    /**
     * Throws NullPointerException while no connection is set. Inside Worker.work this is caught by
     * the generic handler and surfaces as a DeviceConnectionException.
     */
    protected final TeraIOController.WriteController getIOController() {
        lock.lock();
        try {
            if (null == ioController)
                throw new NullPointerException("There's no connection set!");
            return ioController;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Exposed so subclasses can hold the same lock across several Worker calls; because the lock
     * is reentrant, work() can still acquire it inside.
     */
    protected final Lock getLock() {
        return lock;
    }

    @Override
    public final boolean isIOCapable() {
        lock.lock();
        try {
            return null != ioController;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public final void setConnection(long key, final String address) {
        lock.lock();
        try {
            if (0 != ioUsages.get())
                throw new IllegalStateException("Cannot change portName! IOController is still in use!");

            // A null address disconnects and drops the controller. The event fires only when a
            // controller actually existed.
            if (null == address) {
                if (ioController != null) {
                    ioController.disconnect(key);
                    ioController = null;
                    pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, Boolean.FALSE);
                }
            }
            else {
                int pndel = address.lastIndexOf(':');
                if (pndel <= 0) {
                    throw new UnsupportedOperationException("port required");
                }
                String ip = address.substring(0, pndel);
                int ipport = Integer.parseInt(address.substring(pndel + 1));
                ioController = TeraIOController.createIP(ip, ipport);
                // The new controller receives the request processor, the shared events map, the
                // charset and the event flag before the capability event fires.
                ioController.setRequestProcessor(rp);
                ioController.setEventsMap(eventsMap);
                ioController.setCharset(getCharset());
                ioController.setEventsEnabled(eventsEnabled);
                // isIOCapable re-enters the lock already held here. Both events pass null as the
                // old value, so PropertyChangeSupport always delivers them.
                pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, isIOCapable());
            }
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public final void disconnect(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            // getIOController re-enters the lock held here and throws NullPointerException if no
            // connection has been set.
            getIOController().disconnect(key);
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public final void ensureConnection(long key) throws DeviceConnectionException {
        lock.lock();
        try {
            // Delegates to the IO controller with the same key. Without a prior setConnection,
            // this throws NullPointerException rather than DeviceConnectionException.
            getIOController().connect(key);
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setLevel");
        // SET_LEVEL carries the level as a single 4-byte field; the request's response kind
        // decides whether work() waits for a reply.
        new Worker<Void>(this, SystemRequest.SET_LEVEL) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }

        }.work();
    }

    @Override
    public int reloadConfigVersion() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getConfigVersion " + getIdentifier());

        try {
            // Asks for 4 bytes of config data at offset 0. The reply echoes the offset and the
            // count before the 4-byte version, and both echoes are checked.
            return new Worker<Integer>(this, SystemRequest.GET_CFGDATA) {

                private static final int COUNT = 4;
                private static final int OFFSET = 0;

                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(OFFSET).add4Byte(COUNT);
                }

                @Override
                protected Integer getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    int rspOffset = cfgReader.readInteger();
                    int rspCount = cfgReader.readInteger();
                    final int version = cfgReader.readInteger();

                    // A mismatch throws IllegalArgumentException, which Worker.work logs and wraps
                    // into a DeviceConnectionException; the version is then not stored.
                    if (OFFSET != rspOffset)
                        throw new IllegalArgumentException("Offset does not match!");
                    if (rspCount != COUNT)
                        throw new IllegalArgumentException("Count does not match");

                    // store version
                    setConfigVersion(version);

                    // The raw value is stored and returned unmasked; only getConfigVersion applies
                    // the 24-bit mask.
                    return version;
                }

            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
    }

    @Override
    public String getVersion(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getVersion " + level1 + "_" + level2 + "_" + level3);
        return new Worker<String>(this, NioPicRequest.GET_VERSION) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {

                // From config V0600 on, the three levels are sent and echoed as 4-byte integers;
                // before that they are single bytes. getResponse repeats the same test so that it
                // reads the same widths.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                } else {
                    return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                }
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                int rspLevel2;
                int rspLevel3;

                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    rspLevel1 = cfgReader.readInteger();
                    rspLevel2 = cfgReader.readInteger();
                    rspLevel3 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                    rspLevel2 = cfgReader.readByteValue();
                    rspLevel3 = cfgReader.readByteValue();
                }

                // The firmware name string follows the echoed levels.
                final String rspName = FirmwareStringUtils.readFirmwareString(cfgReader);
                // Bytes left after the name are consumed here, because Worker.work throws
                // DeviceConnectionException when a data reply is not fully read.
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(getBufferSize() - 8);
                }

                // An echo that differs from the request yields null instead of an exception, so
                // callers must handle a null name.
                if (rspLevel1 != level1 || rspLevel2 != level2 || rspLevel3 != level3) {
                    LOG.log(System.Logger.Level.ERROR, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", level1, level2, level3, rspLevel1, rspLevel2, rspLevel3);
                    return null;
                } else {
                    return rspName;
                }
            }
        }.work();
    }

    @Override
    public int setFileOpen(final int level1, final int level2, final int level3, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileOpen");
        // Retries while the device reports busy. Each BusyException waits one second and counts
        // one try. After the tenth busy reply the loop ends and the last BusyException is thrown,
        // about ten seconds of waiting in all. Any other exception leaves the loop at once.
        int tries = 0;
        BusyException busyException;
        do {
            try {
                // Cleared on each pass, so a successful attempt ends the loop.
                busyException = null;

                new Worker<Void>(this, NioPicRequest.SET_FILEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The newer layout is a 4-byte level, a 2-byte mode, then the name as
                        // added by the builder; the older layout differs only in using a 1-byte
                        // level.
                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                            return builder.add4Byte(level1).add2Byte(mode).add(name);
                        } else {
                            // in older versions only one level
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
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the loop still goes on to the next try.
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);

        if (busyException != null) {
            throw busyException;
        }

        return 0;
    }

    @Override
    public byte[] getFileRead(final int level1, final int level2, final int level3, final int fileDescriptor, final int offset, final int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getFileRead");
        return new Worker<byte[]>(this, NioPicRequest.GET_FILEREAD) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Only the first level and the requested count are sent.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(level1)
                            .add2Byte(count);
                } else {
                    return builder
                            .add1Byte(level1)
                            .add2Byte(count);
                }
            }

            @Override
            protected byte[] getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                final byte[] bytes;

                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    rspLevel1 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                }

                // the read count is taken from the response, not from the request
                final int count = cfgReader.read2ByteValue();
                bytes = cfgReader.readByteArray(count);
                // skip remaining bytes
                if (cfgReader.available() > 0) {
                    // Same trailing drain as in getVersion, for the same leftover check in
                    // Worker.work.
                    cfgReader.readByteArray(getBufferSize() - 8);
                }

                // A mismatched level echo returns null, discarding the bytes already read.
                if (rspLevel1 != level1) {
                    LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                    return null;
                } else {
                    return bytes;
                }
            }


        }.work();
    }

    @Override
    public void setFileWrite(final int level1, final int level2, final int level3, final int fileDescriptor, final int offset, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileWrite");
        int tries = 0;
        BusyException busyException;
        do {
            try {
                busyException = null;
                // The size check sits inside the try, but only BusyException is caught, so an
                // oversized payload throws IllegalArgumentException immediately without a retry.
                // With the default buffer, the limit is 8192 - 16 = 8176 bytes.
                if (data.length > getBufferSize() - 16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, NioPicRequest.SET_FILEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                            // Layout: level, 2-byte data length, then the raw data.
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
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);

        if (busyException != null) {
            throw busyException;
        }
    }

    @Override
    public void setFileClose(final int level1, final int level2, final int level3, final int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFileClose");
        new Worker<Void>(this, NioPicRequest.SET_FILECLOSE) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder.add4Byte(level1);
                } else {
                    return builder.add1Byte(level1);
                }
            }
        }.work();
    }

    @Override
    public int setUpdateOpen(final int level1, final int level2, final int level3, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateOpen");
        int tries = 0;
        BusyException busyException;
        do {
            try {
                busyException = null;

                // Uses the same busy-retry pattern as setFileOpen, but only the three levels are
                // sent, in version-dependent width.
                new Worker<Void>(this, NioPicRequest.SET_UPDATEOPEN) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {

                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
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
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (busyException != null && tries < 10);

        if (busyException != null) {
            throw busyException;
        }

        return 0;
    }

    @Override
    public void setUpdateWrite(final int level1, final int level2, final int level3, final int fileDescriptor, final int offset, final byte[] data, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateWrite");
        int tries = 0;
        BusyException busyException;
        do {
            try {
                busyException = null;
                if (data.length > getBufferSize() - 16) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                new Worker<Void>(this, NioPicRequest.SET_UPDATEWRITE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        final CommunicationBuilder.Add request;
                        // Checksum mode is set on the builder before any field is added, so it
                        // covers the whole request.
                        builder.setChecksumEnabled(checksumEnabled);

                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                            request = builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                        } else {
                            request = builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                        }
                        // After the levels, offset and length are 4-byte fields regardless of
                        // config version, followed by the data.
                        return request.add4Byte(offset).add4Byte(data.length).add(data);
                    }
                }.work();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix is busy, retry");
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
     * Creates a update write request for later use.
     */
    @Override
    public byte[] updateWriteRequestBuilder(final int level1, final int level2, final int level3, final int offset, final byte[] data) {
        // Builds the same SET_UPDATEWRITE frame that setUpdateWrite sends, but transmits it into
        // an in-memory ByteOutputController and returns the captured bytes. Levels here are always
        // single bytes, whatever the config version, and no lock or connection is used.
        final CommunicationBuilder.Req builder = CommunicationBuilder.newRequestBuilder();
        final CommunicationBuilder.Add addBuilder = builder.setRequest(NioPicRequest.SET_UPDATEWRITE);
        final CommunicationBuilder.Tra traBuilder = addBuilder.add1Byte(level1).add1Byte(level2).add1Byte(level3).add4Byte(offset).add4Byte(data.length).add(data);
        final ByteOutputController controller = new ByteOutputController();
        try {
            // No response handler is passed, since nothing goes over the network. Builder errors
            // are only logged, and whatever the controller captured is returned.
            traBuilder.transmit(controller, null);
        } catch (IOException | BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return controller.read();
    }

    @Override
    public byte[] getUpdateRead(final int level1, final int level2, final int level3, final int fileDescriptor, final int offset, final int count) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getUpdateRead");
        return new Worker<byte[]>(this, NioPicRequest.GET_UPDATEREAD) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                final CommunicationBuilder.Add request;
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    request = builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                } else {
                    request = builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                }
                // Offset and count are 4-byte fields in both layouts.
                return request.add4Byte(offset).add4Byte(count);
            }

            @Override
            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            protected byte[] getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                int rspLevel2;
                int rspLevel3;

                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    rspLevel1 = cfgReader.readInteger();
                    rspLevel2 = cfgReader.readInteger();
                    rspLevel3 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                    rspLevel2 = cfgReader.readByteValue();
                    rspLevel3 = cfgReader.readByteValue();
                }
                // Read only to move past the echoed offset.
                @SuppressWarnings("unused")
                final int rspOffset = cfgReader.readInteger();
                // The number of data bytes comes from the reply, not from the requested count.
                final int count = cfgReader.readInteger();

                // The payload is read only when all three levels match; otherwise null is
                // returned.
                if (rspLevel1 != level1 || rspLevel2 != level2 || rspLevel3 != level3) {
                    LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                    return null;
                } else {
                    final byte[] data = cfgReader.readByteArray(count);
                    return data;
                }
            }
        }.work();
    }

    @Override
    public void setUpdateClose(final int level1, final int level2, final int level3, final int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateClose");
        new Worker<Void>(this, NioPicRequest.SET_UPDATECLOSE) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Closes with the three levels only, in the same version-dependent width as the
                // other update commands.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder.add4Byte(level1).add4Byte(level2).add4Byte(level3);
                } else {
                    return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
                }
            }
        }.work();
    }

    /**
     * Template for one command. Subclasses add the request fields in buildRequest and, for
     * requests whose response kind is DATA, parse the reply in getResponse. work() runs the
     * exchange under the owning controller's lock and maps every failure onto the declared
     * exceptions.
     */
    protected static abstract class Worker<T> {

        private static final long RESPONSE_TIMEOUT = 10000L; // 10 seconds
        private final BasicTeraControllerImpl tc;
        private final ClassicControllerConstants.Request request;
        private final long responseTimeout;

        public Worker(final BasicTeraControllerImpl tc, final ClassicControllerConstants.Request request) {
            // Uses the default RESPONSE_TIMEOUT; the three-argument constructor lets a command
            // wait longer or shorter.
            this(tc, request, RESPONSE_TIMEOUT);
        }

        public Worker(final BasicTeraControllerImpl tc, final ClassicControllerConstants.Request request, final long responseTimeout) {
            this.tc = tc;
            this.request = request;
            this.responseTimeout = responseTimeout;
        }

        protected abstract CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws IOException, ConfigException;

        public final T work() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
            final Lock lock = tc.getLock();
            // The lock is taken before the handler is built and released in the outer finally on
            // every path, including exceptions.
            lock.lock();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The handler collects reply bytes into baos, which is read only after waitForResponse
            // returns.
            final ResponseHandler responseHandler = new ResponseHandler(request, baos, responseTimeout);
            try {
                    final TeraIOController.WriteController iOController = tc.getIOController();
                    // buildRequest receives a builder already set to this request code, and its
                    // return value is the transmitter.
                    final CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder().setRequest(request));
                    transmitter.transmit(iOController, responseHandler);

                    // The request's response kind picks the path: DATA waits and parses, ACK only
                    // waits, and any other kind returns null right after sending.
                    if (request.isReponse() == ClassicControllerConstants.Request.Response.DATA) {
                        // wait for response
                        responseHandler.waitForResponse();
                        // The reply is decoded with the controller's current charset.
                        final CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(baos.toByteArray()), tc.getCharset());
                        boolean done = false;
                        try {
                            final T rsp = getResponse(cfgReader);
                            done = true;
                            // workDone runs only after getResponse succeeds and before the
                            // leftover check.
                            workDone();
                            return rsp;
                        } finally {
                            // Unread bytes are checked only when parsing finished normally, so an
                            // exception from getResponse is not replaced by this one.
                            if (done) {
                                if (cfgReader.available() > 0)
                                    throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!");
                            }
                        }
                    } else if (request.isReponse() == ClassicControllerConstants.Request.Response.ACK) {
                        responseHandler.waitForResponse();
                        // ACK
                        workDone();
                    } else {
                        // NO ACK
                        return null;
                    }
            } catch (UnexpectedResponseException ure) {
                // Unexpected byte 7 becomes BusyException, which the retry loops catch. Byte 21 is
                // passed on unchanged. Any other byte is wrapped as a DeviceConnectionException
                // naming the request.
                if (ure.getUnexpectedByte() == 7) {
                    throw new BusyException();
                } else if (ure.getUnexpectedByte() == 21) {
                    throw ure;
                } else {
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
                }
            } catch (IOException ioe) {
                if (ioe instanceof UnexpectedResponseException) {
                    throw (UnexpectedResponseException) ioe;
                }
                // After any other IO failure, the pending handler is removed from the IO
                // controller before the exception is wrapped.
                tc.getIOController().removeResponse(responseHandler);
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ioe);
            } catch (Exception ex) {
                // Any other exception is logged and wrapped, for example the NullPointerException
                // for a missing connection or an IllegalArgumentException from a failed echo
                // check.
                LOG.log(System.Logger.Level.ERROR, "Unexpected Exception", ex);
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ex);
            }
            finally {
                lock.unlock();
            }
            // Reached after the ACK path, so both ACK and no-ACK requests yield null.
            return null;
        }

        /**
         * Default for requests without a data reply. A DATA request that does not override this
         * ends in an UnsupportedOperationException, which work() turns into a
         * DeviceConnectionException.
         */
        protected T getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
            throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
        }

        /**
         * Hook called once a reply has been handled: after getResponse for DATA requests and after
         * the acknowledgement for ACK requests. It does nothing by default.
         */
        protected void workDone() {
        }

        protected ResponseHandler getResponseHandler() {
            return null;
        }


    }
}
