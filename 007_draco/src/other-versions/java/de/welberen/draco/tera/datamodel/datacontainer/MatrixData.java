/*
 * Keeps the state of one matrix as a 32-bit status word plus a device name, port and module
 * ranges, a host byte array, a sequence, an offset and a time, each with a setter that reports the
 * change through the base class's firePropertyChange. readData pulls the fields from a CfgReader
 * and stores each one only when isPropertyChangedByUI is false for it. writeData pushes the
 * current values to a CfgWriter in the same order, so the two methods must be changed together.
 * BIT_FIELD_MAP publishes the status bits by name and mask. rollbackImplImpl restores saved values
 * by property name through the same setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one matrix's status word and its device, port range, module range, host, sequence, offset
 * and time. readData and writeData move these fields as one fixed-order record.
 */
public final class MatrixData extends AbstractData implements TeraCommunicatable {

    /**
     * Used only for the FINER tracing in readData and writeData.
     */
    private static final Logger LOG = Logger.getLogger(MatrixData.class.getName());
    /**
     * Every property name is this prefix plus a field name; for example, PROPERTY_DEVICE is
     * "MatrixData.Device". The same strings are the event names in firePropertyChange, the keys
     * checked by isPropertyChangedByUI and the names matched in rollbackImplImpl.
     */
    public static final String PROPERTY_BASE = "MatrixData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * The per-bit names extend PROPERTY_STATUS; for example, PROPERTY_STATUS_ONLINE is
     * "MatrixData.Status.Online". In this file they appear only as names in BIT_FIELD_MAP entries,
     * because the bit setters fire PROPERTY_STATUS.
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
     * The bare FIELD_ names appear in readData's log lines. Apart from its status line, writeData
     * logs the full PROPERTY_ names.
     */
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
    public static final String FIELD_HOST = "Host";
    public static final String PROPERTY_HOST = PROPERTY_BASE + FIELD_HOST;
    public static final String FIELD_SEQUENCE = "Sequence";
    public static final String PROPERTY_SEQUENCE = PROPERTY_BASE + FIELD_SEQUENCE;
    public static final String FIELD_OFFSET = "Offset";
    public static final String PROPERTY_OFFSET = PROPERTY_BASE + FIELD_OFFSET;
    public static final String FIELD_TIME = "Time";
    public static final String PROPERTY_TIME = PROPERTY_BASE + FIELD_TIME;
    /**
     * Maps the status property to the names and masks of its single bits. Both the map and its
     * collection are unmodifiable wrappers, so this shared static table cannot be changed through
     * them.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    /**
     * Number of bytes readData takes for the host. The default host in initDefaults and the
     * fallback in writeData use the same length.
     */
    private static final int HOST_LENGTH = 4;

    static {
        // The isStatus and setStatus methods hard-code their masks instead of reading this table,
        // so a mask changed here must also be changed in the matching accessor pair. A HashSet
        // keeps no order, so readers of this collection must not rely on the sequence of the
        // entries.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, 0x00000001));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETMASTER, 0x00000002));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_CONNECT, 0x00000004));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETCONFIG, 0x00000008));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETMODULE, 0x00000010));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SETCON, 0x00000020));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SETCPU, 0x00000040));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SETCPUCON, 0x00000080));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_CONNECTPORT, 0x00000100));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_POWERPORT, 0x00000200));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETGRIDSTATUS, 0x00000400));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GETGRIDREQUEST, 0x00000800));
        // Master is bit 16. UpdateGrid, Delete, NewData and Active are bits 28 to 31, and the last
        // of these is the sign bit.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MASTER, 0x00010000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEGRID, 0x10000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEWDATA, 0x40000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));

        // The map is built in a local variable and only wrapped afterwards, so BIT_FIELD_MAP is
        // assigned exactly once, as a final static field needs.
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    /**
     * Moved to and from the reader and writer as one integer, never bit by bit.
     */
    private int status;
    private String device;
    private int portCount;
    private int firstPort;
    private int lastPort;
    private int firstModule;
    private int lastModule;
    /**
     * setHost always stores a copy, but getHost returns this stored array itself, so writes into
     * the returned array change this object and fire no event.
     */
    private byte[] host;
    private int sequence;
    private int offset;
    private int time;

    /**
     * The base constructor receives the change support, manager, oid and fqn first.
     * initCommitRollback runs only after that, on the built base state.
     */
    public MatrixData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // The base defaults are applied before this class resets its own fields.
        super.initDefaults();
        // Each reset goes through its setter rather than the field, so listeners see a change
        // event for every default.
        setDevice("");
        setFirstModule(0);
        setFirstPort(0);
        setLastModule(0);
        setLastPort(0);
        // Four zero bytes, so the default host matches the HOST_LENGTH slot that readData expects.
        setHost(new byte[]{0, 0, 0, 0});
        setPortCount(0);
        setSequence(0);
        setOffset(0);
        setStatus(0);
        setTime(0);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Replaces the whole status word and fires one PROPERTY_STATUS event with the old and new int.
     * Every single-bit setter below goes through here, so listeners never get a per-bit event.
     */
    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Each isStatus method passes the whole word and its one mask to Utilities.areBitsSet. The
     * masks match the entries in BIT_FIELD_MAP.
     */
    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), 0x00000001);
    }

    public boolean isStatusGetMaster() {
        return Utilities.areBitsSet(getStatus(), 0x00000002);
    }

    public boolean isStatusConnect() {
        return Utilities.areBitsSet(getStatus(), 0x00000004);
    }

    public boolean isStatusGetConfig() {
        return Utilities.areBitsSet(getStatus(), 0x00000008);
    }

    public boolean isStatusGetModule() {
        return Utilities.areBitsSet(getStatus(), 0x00000010);
    }

    public boolean isStatusSetCon() {
        return Utilities.areBitsSet(getStatus(), 0x00000020);
    }

    public boolean isStatusSetCpu() {
        return Utilities.areBitsSet(getStatus(), 0x00000040);
    }

    public boolean isStatusSetCpuCon() {
        return Utilities.areBitsSet(getStatus(), 0x00000080);
    }

    public boolean isStatusConnectPort() {
        return Utilities.areBitsSet(getStatus(), 0x00000100);
    }

    public boolean isStatusPowerPort() {
        return Utilities.areBitsSet(getStatus(), 0x00000200);
    }

    public boolean isStatusGetGridStatus() {
        return Utilities.areBitsSet(getStatus(), 0x00000400);
    }

    /**
     * Bit 16. The bits between GetGridStatus and this one have no accessor.
     */
    public boolean isStatusMaster() {
        return Utilities.areBitsSet(getStatus(), 0x00010000);
    }

    public boolean isStatusUpdateGrid() {
        return Utilities.areBitsSet(getStatus(), 0x10000000);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), 0x20000000);
    }

    public boolean isStatusNewData() {
        return Utilities.areBitsSet(getStatus(), 0x40000000);
    }

    /**
     * 0x80000000 is the sign bit of an int, so a status with Active set is negative. With only
     * this bit set, the status equals Integer.MIN_VALUE (-2147483648).
     */
    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), 0x80000000);
    }

    /**
     * Each bit setter reads the current word and hands it to setBits with its own mask. Whatever
     * setBits returns is stored whole, and one PROPERTY_STATUS event is fired.
     */
    public void setStatusOnline(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000001));
    }

    public void setStatusGetMaster(final boolean enabled) {
        // Like setStatusOnline, this is a read-modify-write of the word. A status set in between
        // by another caller is not seen.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000002));
    }

    public void setStatusConnect(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000004));
    }

    public void setStatusGetConfig(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000008));
    }

    public void setStatusGetModule(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000010));
    }

    public void setStatusSetCon(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000020));
    }

    public void setStatusSetCpu(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000040));
    }

    public void setStatusSetCpuCon(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000080));
    }

    public void setStatusConnectPort(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000100));
    }

    public void setStatusPowerPort(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000200));
    }

    public void setStatusGetGridStatus(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000400));
    }

    public void setStatusMaster(final boolean enabled) {
        // Uses the bit-16 mask, the same one that isStatusMaster tests.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00010000));
    }

    public void setStatusUpdateGrid(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x10000000));
    }

    public void setStatusDelete(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x20000000));
    }

    public void setStatusNewData(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x40000000));
    }

    /**
     * The mask is the sign bit, so the status word turns negative when this bit is on.
     */
    public void setStatusActive(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x80000000));
    }

    public String getDevice() {
        return device;
    }

    /**
     * Accepts any string, including null, with no length check. writeData puts it into a 16-wide
     * slot, and CfgWriter decides how a longer value is handled.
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
     * No check ties portCount to the firstPort and lastPort range, and none of the range setters
     * check each other.
     */
    public void setPortCount(final int portCount) {
        final int oldValue = this.portCount;
        this.portCount = portCount;
        firePropertyChange(PROPERTY_PORTCOUNT, oldValue, portCount);
    }

    public int getFirstPort() {
        return firstPort;
    }

    /**
     * No check against lastPort, so a caller may store a first port above the last one.
     */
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

    public void setFirstModule(final int firstModule) {
        final int oldValue = this.firstModule;
        this.firstModule = firstModule;
        firePropertyChange(PROPERTY_FIRSTMODULE, oldValue, firstModule);
    }

    public int getLastModule() {
        return lastModule;
    }

    /**
     * As with the ports, the module range is stored as given, with no order check against
     * firstModule.
     */
    public void setLastModule(final int lastModule) {
        final int oldValue = this.lastModule;
        this.lastModule = lastModule;
        firePropertyChange(PROPERTY_LASTMODULE, oldValue, lastModule);
    }

    public byte[] getHost() {
        return host;
    }

    /**
     * host must not be null, because host.length is read before anything is stored. The stored
     * value is a copy, but the event carries the caller's array as the new value. The length is
     * not checked here.
     */
    public void setHost(final byte[] host) {
        // The old value in the event is the previously stored copy, or null if no host was set
        // before.
        final byte[] oldValue = this.host;
        this.host = Arrays.copyOf(host, host.length);
        firePropertyChange(PROPERTY_HOST, oldValue, host);
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Sequence, offset and time are plain ints with no range checks, and each is written back
     * unchanged by writeData.
     */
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
     * Restores one property by name through its normal setter, so the restore fires the usual
     * change event. Names not listed are ignored. For int properties the value must be an Integer;
     * a null value fails when it is unboxed for the setter.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        // Each branch compares against a distinct constant, so at most one setter runs for any
        // name.
        if (PROPERTY_STATUS.equals(propertyName)) {
            // Integer.class.cast throws ClassCastException for any other boxed type; a Long value
            // fails, for example.
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_DEVICE.equals(propertyName)) {
            // String.class.cast passes null through, so a saved null device is restored as null.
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
        } else if (PROPERTY_HOST.equals(propertyName)) {
            // The restored array is copied again by setHost.
            setHost(byte[].class.cast(value));
        } else if (PROPERTY_SEQUENCE.equals(propertyName)) {
            setSequence(Integer.class.cast(value));
        } else if (PROPERTY_OFFSET.equals(propertyName)) {
            setOffset(Integer.class.cast(value));
        } else if (PROPERTY_TIME.equals(propertyName)) {
            // Time is the last known property; a name outside this chain, such as a single status
            // bit name, falls through with no effect.
            setTime(Integer.class.cast(value));
        }
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        // Uses the same level as writeData, so both directions appear together in a FINER trace.
        final Level logLevel = Level.FINER;
        // Checked once so the log argument arrays are built only when FINER is enabled.
        final boolean isLoggable = LOG.isLoggable(logLevel);

        // The read order defines the record: status, device of 16, portCount, firstPort, lastPort,
        // firstModule, lastModule, host of HOST_LENGTH bytes, sequence, offset and time.
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        // Every field is read even when the UI has changed it. This keeps the reader in position
        // for the next field; only the store is skipped.
        final int status  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) setStatus(status);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_DEVICE});
        // Fixed width of 16, which matches the width writeData uses for the device.
        final String device  = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_DEVICE)) setDevice(device);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORTCOUNT});
        // The port and module fields follow the device in a fixed order. Swapping two reads would
        // silently exchange their values, because all of them are plain integers.
        final int portCount  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORTCOUNT)) setPortCount(portCount);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FIRSTPORT});
        final int firstPort  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FIRSTPORT)) setFirstPort(firstPort);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_LASTPORT});
        final int lastPort  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_LASTPORT)) setLastPort(lastPort);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FIRSTMODULE});
        final int firstModule  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FIRSTMODULE)) setFirstModule(firstModule);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_LASTMODULE});
        final int lastModule  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_LASTMODULE)) setLastModule(lastModule);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HOST});
        // Always exactly HOST_LENGTH bytes, whatever length the stored host had when it was
        // written.
        final byte[] host  = cfgReader.readByteArray(HOST_LENGTH);
        // setHost copies the array that was just read, so this object does not share the reader's
        // buffer.
        if (!isPropertyChangedByUI(PROPERTY_HOST)) setHost(host);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_SEQUENCE});
        final int sequence  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SEQUENCE)) setSequence(sequence);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OFFSET});
        final int offset  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OFFSET)) setOffset(offset);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIME});
        // After this read, the reader sits just past the time field, where the next record's data
        // begins.
        final int time  = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIME)) setTime(time);
    }
    
    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        // Written first, as one integer with all bits, which matches the first readInteger in
        // readData.
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_DEVICE});
        // Fixed width of 16, which matches the width readData uses for the device.
        cfgWriter.writeString(getDevice(), 16);

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_PORTCOUNT});
        // The integers follow in the same order that readData reads them, so a change here needs
        // the same change there.
        cfgWriter.writeInteger(getPortCount());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_FIRSTPORT});
        cfgWriter.writeInteger(getFirstPort());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_LASTPORT});
        cfgWriter.writeInteger(getLastPort());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_FIRSTMODULE});
        cfgWriter.writeInteger(getFirstModule());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_LASTMODULE});
        cfgWriter.writeInteger(getLastModule());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_HOST});
        // A null host is written as four zero bytes, so the host slot is still filled. A non-null
        // host is written at its stored length; only a 4-byte host matches what readData takes
        // back.
        cfgWriter.writeByteArray(getHost() == null ? new byte[]{0, 0, 0, 0} : getHost());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_SEQUENCE});
        // Sequence, offset and time close the record, the same three that readData reads last.
        cfgWriter.writeInteger(getSequence());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_OFFSET});
        cfgWriter.writeInteger(getOffset());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_TIME});
        // The last value written, matching the last readInteger in readData.
        cfgWriter.writeInteger(getTime());
    }
}
