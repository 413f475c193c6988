/*
 * Holds one matrix record of a configuration: a status bit word, a network flag word, a device
 * name, port and module ranges, two four-byte host addresses, and three further integers. Each
 * setter stores its value and fires a property change under a name built from PROPERTY_BASE, and
 * rollbackImplImpl maps those names back onto the same setters to restore earlier values. readData
 * and writeData move a fixed-order record through CfgReader and CfgWriter, and networkBits and
 * hostAddress2 are not part of that record. On read, properties for which isPropertyChangedByUI
 * returns true keep their current value, but their bytes are still consumed.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Extends AbstractData, which supplies firePropertyChange, initCommitRollback, getFqn,
 * getConfigDataManager and isPropertyChangedByUI; this class adds its own fields, the setters that
 * report them, and the record layout.
 */
public final class MatrixData extends AbstractData implements Communicatable {

    /**
     * Used only for per-field DEBUG tracing in readData and writeData.
     */
    private static final Logger LOG = System.getLogger(MatrixData.class.getName());
    // property base
    public static final String PROPERTY_BASE = "MatrixData.";
    // fields and properties
    public static final String FIELD_STATUS = "Status";
    /**
     * Full name of the whole status word, for example "MatrixData.Status"; setStatus fires it and
     * it is the only key of BIT_FIELD_MAP.
     */
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Each flag name appends a suffix to PROPERTY_STATUS, giving for example
     * "MatrixData.Status.Online"; in this class they appear only in BIT_FIELD_MAP, since the flag
     * setters below fire PROPERTY_STATUS itself.
     */
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_GETMASTER = PROPERTY_STATUS + ".GetMaster";
    public static final String PROPERTY_STATUS_CONNECT = PROPERTY_STATUS + ".Connect";
    public static final String PROPERTY_STATUS_GETCONFIG = PROPERTY_STATUS + ".GetConfig";
    public static final String PROPERTY_STATUS_GETMODULE = PROPERTY_STATUS + ".GetModule";
    public static final String PROPERTY_STATUS_SETCON = PROPERTY_STATUS + ".SetCon";
    public static final String PROPERTY_STATUS_SETCPU = PROPERTY_STATUS + ".SetCpu";
    public static final String PROPERTY_STATUS_SETCPUCON = PROPERTY_STATUS + ".SetCpuCon";
    public static final String PROPERTY_STATUS_CONNECTPORT = PROPERTY_STATUS + ".ConnectPort";
    public static final String PROPERTY_STATUS_POWERPORT = PROPERTY_STATUS + ".PowerPort";
    public static final String PROPERTY_STATUS_GETGRIDSTATUS = PROPERTY_STATUS + ".GetGridStatus";
    public static final String PROPERTY_STATUS_GETGRIDREQUEST = PROPERTY_STATUS + ".GetGridRequest";
    public static final String PROPERTY_STATUS_MASTER = PROPERTY_STATUS + ".Master";
    public static final String PROPERTY_STATUS_UPDATEGRID = PROPERTY_STATUS + ".UpdateGrid";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_NEWDATA = PROPERTY_STATUS + ".NewData";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    /**
     * FIELD_ names label the read log lines, and each PROPERTY_ name (PROPERTY_BASE plus the
     * field) is the event name fired by that field's setter and the key rollbackImplImpl
     * dispatches on.
     */
    public static final String FIELD_NETWORKBITS = "NetworkBits";
    public static final String PROPERTY_NETWORKBITS = PROPERTY_BASE + FIELD_NETWORKBITS;
    public static final String FIELD_DEVICE = "Device";
    public static final String PROPERTY_DEVICE = PROPERTY_BASE + FIELD_DEVICE;
    public static final String FIELD_PORTCOUNT = "PortCount";
    public static final String PROPERTY_PORTCOUNT = PROPERTY_BASE + FIELD_PORTCOUNT;
    public static final String FIELD_FIRSTPORT = "FirstPort";
    public static final String PROPERTY_FIRSTPORT = PROPERTY_BASE + FIELD_FIRSTPORT;
    public static final String FIELD_LASTPORT = "LastPort";
    public static final String PROPERTY_LASTPORT = PROPERTY_BASE + FIELD_LASTPORT;
    public static final String FIELD_FIRSTMODULE = "FirstModule";
    public static final String PROPERTY_FIRSTMODULE = PROPERTY_BASE + FIELD_FIRSTMODULE;
    public static final String FIELD_LASTMODULE = "LastModule";
    public static final String PROPERTY_LASTMODULE = PROPERTY_BASE + FIELD_LASTMODULE;
    public static final String FIELD_HOSTADDRESS = "HostAddress";
    public static final String PROPERTY_HOSTADDRESS = PROPERTY_BASE + FIELD_HOSTADDRESS;
    public static final String FIELD_HOSTADDRESS2 = "HostAddress2";
    public static final String PROPERTY_HOSTADDRESS2 = PROPERTY_BASE + FIELD_HOSTADDRESS2;
    public static final String FIELD_SEQUENCE = "Sequence";
    public static final String PROPERTY_SEQUENCE = PROPERTY_BASE + FIELD_SEQUENCE;
    public static final String FIELD_OFFSET = "Offset";
    public static final String PROPERTY_OFFSET = PROPERTY_BASE + FIELD_OFFSET;
    public static final String FIELD_TIME = "Time";
    public static final String PROPERTY_TIME = PROPERTY_BASE + FIELD_TIME;
    // bit field map
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // Pairs each status flag name with its mask from TeraConstants.Matrix.Status; a HashSet
        // keeps no order, so readers of BIT_FIELD_MAP must not rely on iteration order.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, TeraConstants.Matrix.Status.ONLINE));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETMASTER, TeraConstants.Matrix.Status.GETMASTER));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_CONNECT, TeraConstants.Matrix.Status.CONNECT));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETCONFIG, TeraConstants.Matrix.Status.GETCONFIG));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETMODULE, TeraConstants.Matrix.Status.GETMODULE));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SETCON, TeraConstants.Matrix.Status.SETCON));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SETCPU, TeraConstants.Matrix.Status.SETCPU));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SETCPUCON, TeraConstants.Matrix.Status.SETCPUCON));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_CONNECTPORT, TeraConstants.Matrix.Status.CONNECTPORT));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_POWERPORT, TeraConstants.Matrix.Status.POWERPORT));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETGRIDSTATUS, TeraConstants.Matrix.Status.GETGRIDSTATUS));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETGRIDREQUEST, TeraConstants.Matrix.Status.GETGRIDREQUEST));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MASTER, TeraConstants.Matrix.Status.MASTER));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEGRID, TeraConstants.Matrix.Status.UPDATEGRID));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, TeraConstants.Matrix.Status.DELETE));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEWDATA, TeraConstants.Matrix.Status.NEWDATA));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, TeraConstants.Matrix.Status.ACTIVE));

        // Only the status word is described as a bit field in this map; the networkBits flags have
        // no entries and are reached through isGrid, isApi, isSsl and their 2 variants.
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();

        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        // Both the map and its inner collection are wrapped unmodifiable, so this shared static
        // table can't be changed through these references.
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    /**
     * Byte count read for the host address; the defaults in initDefaults and the null fallback in
     * writeData use four-byte arrays to match.
     */
    private static final int HOST_LENGTH = 4;
    // field variables
    private int status;
    /**
     * Flag word tested with fixed masks by the isGrid, isApi and isSsl methods; readData and
     * writeData neither read nor write it.
     */
    private int networkBits;
    /**
     * Read and written with a width of 16 in readData and writeData.
     */
    private String device;
    private int portCount;
    private int firstPort;
    private int lastPort;
    private int firstModule;
    private int lastModule;
    /**
     * Only ever assigned a copy made in setHostAddress; a null argument leaves it unchanged.
     */
    private byte[] hostAddress;
    /**
     * Kept under the same rules as hostAddress but outside the serialized record, so it changes
     * only through its setter, initDefaults and rollback.
     */
    private byte[] hostAddress2;
    /**
     * sequence, offset and time are the last three integers of the record, in that order.
     */
    private int sequence;
    private int offset;
    private int time;

    /**
     * initCommitRollback runs after super(...) returns; the fields of this class keep Java
     * defaults, with device and both host arrays null, until initDefaults runs.
     */
    public MatrixData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    /**
     * Resets each of the thirteen fields declared here through its setter, after the superclass
     * defaults, so every reset fires its own property change.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        setDevice("");
        setFirstModule(0);
        setFirstPort(0);
        setLastModule(0);
        setLastPort(0);
        // Fresh arrays are passed and setHostAddress copies them again, so the two addresses never
        // share storage.
        setHostAddress(new byte[]{0, 0, 0, 0});
        setHostAddress2(new byte[]{0, 0, 0, 0});
        setPortCount(0);
        setSequence(0);
        setOffset(0);
        setStatus(0);
        setNetworkBits(0);
        setTime(0);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Every flag setter below goes through here, so changing one flag fires a single
     * PROPERTY_STATUS event carrying the old and new whole words, not a flag-name event.
     */
    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Each isStatus test hands the whole current word and one TeraConstants mask to
     * Utilities.areBitsSet; nothing is cached, so the answer follows the latest setStatus.
     */
    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.ONLINE);
    }

    public boolean isStatusGetMaster() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.GETMASTER);
    }

    public boolean isStatusConnect() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.CONNECT);
    }

    public boolean isStatusGetConfig() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.GETCONFIG);
    }

    public boolean isStatusGetModule() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.GETMODULE);
    }

    public boolean isStatusSetCon() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.SETCON);
    }

    public boolean isStatusSetCpu() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.SETCPU);
    }

    public boolean isStatusSetCpuCon() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.SETCPUCON);
    }

    public boolean isStatusConnectPort() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.CONNECTPORT);
    }

    public boolean isStatusPowerPort() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.POWERPORT);
    }

    public boolean isStatusGetGridStatus() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.GETGRIDSTATUS);
    }

    public boolean isStatusMaster() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.MASTER);
    }

    public boolean isStatusUpdateGrid() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.UPDATEGRID);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.DELETE);
    }

    public boolean isStatusNewData() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.NEWDATA);
    }

    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Matrix.Status.ACTIVE);
    }

    /**
     * Each flag setter reads the current word, lets Utilities.setBits set or clear its mask
     * according to enabled, and stores the result through setStatus, leaving the other bits as
     * they were.
     */
    public void setStatusOnline(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.ONLINE));
    }

    public void setStatusGetMaster(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.GETMASTER));
    }

    public void setStatusConnect(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.CONNECT));
    }

    public void setStatusGetConfig(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.GETCONFIG));
    }

    public void setStatusGetModule(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.GETMODULE));
    }

    public void setStatusSetCon(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.SETCON));
    }

    public void setStatusSetCpu(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.SETCPU));
    }

    public void setStatusSetCpuCon(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.SETCPUCON));
    }

    public void setStatusConnectPort(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.CONNECTPORT));
    }

    public void setStatusPowerPort(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.POWERPORT));
    }

    public void setStatusGetGridStatus(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.GETGRIDSTATUS));
    }

    public void setStatusMaster(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.MASTER));
    }

    public void setStatusUpdateGrid(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.UPDATEGRID));
    }

    public void setStatusDelete(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.DELETE));
    }

    public void setStatusNewData(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.NEWDATA));
    }

    public void setStatusActive(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Matrix.Status.ACTIVE));
    }

    public int getNetworkBits() {
        return networkBits;
    }

    /**
     * All six network flag tests read this word, so a new value here changes their results at
     * once.
     */
    public void setNetworkBits(final int networkBits) {
        final int oldValue = this.networkBits;
        this.networkBits = networkBits;
        firePropertyChange(PROPERTY_NETWORKBITS, oldValue, this.networkBits);
    }

    /**
     * Tests mask 0x04; isGrid2 tests 0x40000, which is 0x04 shifted left by 16, and the Api pair
     * (0x02, 0x20000) and Ssl pair (0x800, 0x8000000) follow the same pattern, so the plain flags
     * sit in the low 16 bits and the 2 variants in the high 16 bits.
     */
    public boolean isGrid() {
        return Utilities.areBitsSet(getNetworkBits(), 0x04);
    }

    public boolean isGrid2() {
        return Utilities.areBitsSet(getNetworkBits(), 0x40000);
    }

    public boolean isApi() {
        return Utilities.areBitsSet(getNetworkBits(), 0x02);
    }

    public boolean isApi2() {
        return Utilities.areBitsSet(getNetworkBits(), 0x20000);
    }

    public boolean isSsl() {
        return Utilities.areBitsSet(getNetworkBits(), 0x800);
    }

    public boolean isSsl2() {
        return Utilities.areBitsSet(getNetworkBits(), 0x8000000);
    }

    public String getDevice() {
        return device;
    }

    /**
     * Stores the reference as given, unlike the host address setters, which copy their argument.
     */
    public void setDevice(final String device) {
        final String oldValue = this.device;
        this.device = device;
        firePropertyChange(PROPERTY_DEVICE, oldValue, device);
    }

    public int getPortCount() {
        return portCount;
    }

    /**
     * portCount, firstPort and lastPort are each set on their own; no code here checks them
     * against each other.
     */
    public void setPortCount(final int portCount) {
        final int oldValue = this.portCount;
        this.portCount = portCount;
        firePropertyChange(PROPERTY_PORTCOUNT, oldValue, portCount);
    }

    public int getFirstPort() {
        return firstPort;
    }

    public void setFirstPort(final int firstPort) {
        final int oldValue = this.firstPort;
        this.firstPort = firstPort;
        firePropertyChange(PROPERTY_FIRSTPORT, oldValue, firstPort);
    }

    public int getLastPort() {
        return lastPort;
    }

    public void setLastPort(final int lastPort) {
        final int oldValue = this.lastPort;
        this.lastPort = lastPort;
        firePropertyChange(PROPERTY_LASTPORT, oldValue, lastPort);
    }

    public int getFirstModule() {
        return firstModule;
    }

    /**
     * firstModule and lastModule are likewise set independently, with no range check.
     */
    public void setFirstModule(final int firstModule) {
        final int oldValue = this.firstModule;
        this.firstModule = firstModule;
        firePropertyChange(PROPERTY_FIRSTMODULE, oldValue, firstModule);
    }

    public int getLastModule() {
        return lastModule;
    }

    public void setLastModule(final int lastModule) {
        final int oldValue = this.lastModule;
        this.lastModule = lastModule;
        firePropertyChange(PROPERTY_LASTMODULE, oldValue, lastModule);
    }

    public byte[] getHostAddress() {
        return hostAddress;
    }

    /**
     * A null argument is ignored, so the stored address stays and no event fires; otherwise the
     * array is copied at the caller's full length, so later edits to the caller's array don't
     * reach this object.
     */
    public void setHostAddress(final byte[] hostAddress) {
        if (hostAddress != null) {
            final byte[] oldValue = this.hostAddress;
            this.hostAddress = Arrays.copyOf(hostAddress, hostAddress.length);
            // The event carries the caller's array as the new value, while the field holds the
            // copy.
            firePropertyChange(PROPERTY_HOSTADDRESS, oldValue, hostAddress);
        }
    }

    public byte[] getHostAddress2() {
        return hostAddress2;
    }

    /**
     * Same null-skip and copy rules as setHostAddress, reported under PROPERTY_HOSTADDRESS2.
     */
    public void setHostAddress2(final byte[] hostAddress2) {
        if (hostAddress2 != null) {
            final byte[] oldValue = this.hostAddress2;
            this.hostAddress2 = Arrays.copyOf(hostAddress2, hostAddress2.length);
            firePropertyChange(PROPERTY_HOSTADDRESS2, oldValue, hostAddress2);
        }
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(final int sequence) {
        final int oldValue = this.sequence;
        this.sequence = sequence;
        firePropertyChange(PROPERTY_SEQUENCE, oldValue, sequence);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(final int offset) {
        final int oldValue = this.offset;
        this.offset = offset;
        firePropertyChange(PROPERTY_OFFSET, oldValue, offset);
    }

    public int getTime() {
        return time;
    }

    public void setTime(final int time) {
        final int oldValue = this.time;
        this.time = time;
        firePropertyChange(PROPERTY_TIME, oldValue, time);
    }

    /**
     * Restores a value recorded under propertyName by calling the matching setter, so a restore
     * fires a change event like any other edit. A name not listed here is ignored, a value of the
     * wrong type makes the cast throw ClassCastException, and a null for an int property throws
     * NullPointerException when unboxed.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_NETWORKBITS.equals(propertyName)) {
            setNetworkBits(Integer.class.cast(value));
        } else if (PROPERTY_DEVICE.equals(propertyName)) {
            setDevice(String.class.cast(value));
        } else if (PROPERTY_PORTCOUNT.equals(propertyName)) {
            setPortCount(Integer.class.cast(value));
        } else if (PROPERTY_FIRSTPORT.equals(propertyName)) {
            setFirstPort(Integer.class.cast(value));
        } else if (PROPERTY_LASTPORT.equals(propertyName)) {
            setLastPort(Integer.class.cast(value));
        } else if (PROPERTY_FIRSTMODULE.equals(propertyName)) {
            setFirstModule(Integer.class.cast(value));
        } else if (PROPERTY_LASTMODULE.equals(propertyName)) {
            setLastModule(Integer.class.cast(value));
        } else if (PROPERTY_HOSTADDRESS.equals(propertyName)) {
            // Goes through setHostAddress, so a null value is skipped and a non-null one is copied
            // again.
            setHostAddress(byte[].class.cast(value));
        } else if (PROPERTY_HOSTADDRESS2.equals(propertyName)) {
            setHostAddress2(byte[].class.cast(value));
        } else if (PROPERTY_SEQUENCE.equals(propertyName)) {
            setSequence(Integer.class.cast(value));
        } else if (PROPERTY_OFFSET.equals(propertyName)) {
            setOffset(Integer.class.cast(value));
        } else if (PROPERTY_TIME.equals(propertyName)) {
            setTime(Integer.class.cast(value));
        }
    }

    /**
     * Reads status, device, port count, first and last port, first and last module, host address,
     * sequence, offset and time, in that order, which must match writeData exactly. Each value is
     * read before its UI check, so the reader moves past it even when the current value is kept.
     */
    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {

        // The level check is done once, so the per-field messages and their argument arrays are
        // built only when DEBUG is on.
        Level logLevel = Level.DEBUG;
        boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Status must be applied before the host address below, because that step tests
        // isStatusOnline on the word set here, or on the kept UI value.
        final int status = cfgReader.readInteger();
        // A UI edit wins over the file: the value just read is dropped, not merged.
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_DEVICE});
        }
        // Width 16 matches the writeString(getDevice(), 16) call in writeData.
        final String device = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_DEVICE)) {
            setDevice(device);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORTCOUNT});
        }
        final int portCount = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORTCOUNT)) {
            setPortCount(portCount);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FIRSTPORT});
        }
        final int firstPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FIRSTPORT)) {
            setFirstPort(firstPort);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_LASTPORT});
        }
        final int lastPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_LASTPORT)) {
            setLastPort(lastPort);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FIRSTMODULE});
        }
        final int firstModule = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FIRSTMODULE)) {
            setFirstModule(firstModule);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_LASTMODULE});
        }
        final int lastModule = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_LASTMODULE)) {
            setLastModule(lastModule);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HOSTADDRESS});
        }
        // The four address bytes are always consumed, even when the branch below discards them, so
        // the integers that follow stay aligned.
        final byte[] host = cfgReader.readByteArray(HOST_LENGTH);
        if (!isPropertyChangedByUI(PROPERTY_HOSTADDRESS)) {
           // For configs at V0400 or later the stored bytes are used only while the online bit is
           // set, and an all-zero address is stored otherwise; older configs take the bytes as
           // read. Example: at V0400 with isStatusOnline false, {0, 0, 0, 0} is stored whatever
           // the file held.
           if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400)) {
                if (!isStatusOnline()) {
                    setHostAddress(new byte[]{0, 0, 0, 0});
                } else {
                    setHostAddress(host);
                }
            } else {
                setHostAddress(host);
            }
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_SEQUENCE});
        }
        // sequence, offset and time follow the same pattern: read, then apply unless the property
        // was changed in the UI.
        final int sequence = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SEQUENCE)) {
            setSequence(sequence);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OFFSET});
        }
        final int offset = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OFFSET)) {
            setOffset(offset);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIME});
        }
        final int time = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIME)) {
            setTime(time);
        }
    }

    /**
     * Writes the same fields in the same order readData reads them, from the current values
     * including any UI edits; networkBits and hostAddress2 are not written.
     */
    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {

        Level logLevel = Level.DEBUG;
        boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Status comes first, matching the first readInteger in readData.
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_DEVICE});
        }
        // Width 16 matches the readString(16) in readData.
        cfgWriter.writeString(getDevice(), 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_PORTCOUNT});
        }
        cfgWriter.writeInteger(getPortCount());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_FIRSTPORT});
        }
        cfgWriter.writeInteger(getFirstPort());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_LASTPORT});
        }
        cfgWriter.writeInteger(getLastPort());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_FIRSTMODULE});
        }
        cfgWriter.writeInteger(getFirstModule());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_LASTMODULE});
        }
        cfgWriter.writeInteger(getLastModule());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_HOSTADDRESS});
        }
        // A null address, as held before initDefaults runs, is written as four zero bytes so the
        // record keeps its HOST_LENGTH width.
        cfgWriter.writeByteArray(getHostAddress() == null ? new byte[]{0, 0, 0, 0} : getHostAddress());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_SEQUENCE});
        }
        cfgWriter.writeInteger(getSequence());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_OFFSET});
        }
        cfgWriter.writeInteger(getOffset());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_TIME});
        }
        // Time is the last value of the record, and a field added after it must be read at the
        // same position in readData.
        cfgWriter.writeInteger(getTime());
    }
}
