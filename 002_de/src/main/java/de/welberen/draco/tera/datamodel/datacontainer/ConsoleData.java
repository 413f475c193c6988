/*
 * Holds one console's configuration record and moves it to and from the binary config stream. The
 * record covers a name, a status bit word, links to CPUs, a virtual console, extenders, favorites
 * and a user, plus two per-CPU access bitmaps. Every setter stores its value and reports old and
 * new through firePropertyChange, and rollbackImplImpl maps a property name back to the matching
 * setter so a recorded value can be restored. readData and writeData walk the same fixed field
 * order, with name width, favorite packing and GPIO presence chosen by the config version. delete
 * detaches this console from linked extenders, CPUs and real consoles before resetting it to
 * defaults.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.FixColor;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.feature.ExtenderFeature;
import de.welberen.draco.tera.datamodel.datacontainer.feature.PortFeature;

import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps all state as ints and int arrays; object-valued accessors resolve those ints through the
 * ConfigDataManager. Links to other objects are stored as object id plus one, so 0 means "none"
 * and an object with id 0 is stored as 1.
 */
public final class ConsoleData extends AbstractData implements DataObject, AccessControlObject, FavoriteObject, Communicatable, ExtenderFeature, PortFeature {

    private static final System.Logger LOG = System.getLogger(ConsoleData.class.getName());

    /**
     * Each PROPERTY_ name is this prefix plus the matching FIELD_ name, e.g. "ConsoleData.Name".
     * FIELD_ names appear only in the debug log messages of readData and writeData, while
     * PROPERTY_ names key change events, UI-change checks and rollback.
     */
    public static final String PROPERTY_BASE = "ConsoleData.";

    // general parameter
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Sub-property names for single status bits; those registered in the static block below pair
     * each name with its bit mask in BIT_FIELD_MAP.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_PRIVATE = PROPERTY_STATUS + ".Private";
    public static final String PROPERTY_STATUS_VIRTUAL = PROPERTY_STATUS + ".Virtual";
    public static final String PROPERTY_STATUS_ALLOWLOGIN = PROPERTY_STATUS + ".AllowLogin";
    public static final String PROPERTY_STATUS_FORCELOGIN = PROPERTY_STATUS + ".ForceLogin";
    public static final String PROPERTY_STATUS_LOSFRAME = PROPERTY_STATUS + ".LOSFrame";
    public static final String PROPERTY_STATUS_ALLOWSCAN = PROPERTY_STATUS + ".AllowScan";
    public static final String PROPERTY_STATUS_FORCESCAN = PROPERTY_STATUS + ".ForceScan";
    public static final String PROPERTY_STATUS_MSCACTIVE = PROPERTY_STATUS + ".MscActive";
    public static final String PROPERTY_STATUS_MSCMASTER = PROPERTY_STATUS + ".MscMaster";
    public static final String PROPERTY_STATUS_MSCOFF = PROPERTY_STATUS + ".MscOff";
    public static final String PROPERTY_STATUS_PORTMODE = PROPERTY_STATUS + ".PortMode";
    public static final String PROPERTY_STATUS_REDUNDANT = PROPERTY_STATUS + ".Redundant";
    public static final String PROPERTY_STATUS_FORCEMACRO = PROPERTY_STATUS + ".ForceMacro";
    public static final String PROPERTY_STATUS_OSDDISABLED = PROPERTY_STATUS + ".OsdDisabled";
    public static final String PROPERTY_STATUS_GROUP = PROPERTY_STATUS + ".Group";
    public static final String PROPERTY_STATUS_SEMIRED = PROPERTY_STATUS + ".SemiRed";
    public static final String PROPERTY_STATUS_USBOFF = PROPERTY_STATUS + ".UsbOff";
    public static final String PROPERTY_STATUS_VIDEOOFF = PROPERTY_STATUS + ".VideoOff";
    public static final String PROPERTY_STATUS_DISCONNECT = PROPERTY_STATUS + ".Disconnect";
    public static final String PROPERTY_STATUS_REFERENCE = PROPERTY_STATUS + ".Reference";
    public static final String PROPERTY_STATUS_UPDATEEDID = PROPERTY_STATUS + ".UpdateEdid";

    public static final String FIELD_CPU = "CPU";
    public static final String PROPERTY_CPU = PROPERTY_BASE + FIELD_CPU;

    public static final String FIELD_RDCPU = "RDCPU";
    public static final String PROPERTY_RDCPU = PROPERTY_BASE + FIELD_RDCPU;

    public static final String FIELD_CONSOLE_VIRTUAL = "ConsoleVirtual";
    public static final String PROPERTY_CONSOLE_VIRTUAL = PROPERTY_BASE + FIELD_CONSOLE_VIRTUAL;

    public static final String FIELD_SCAN_TIME = "ScanTime";
    public static final String PROPERTY_SCAN_TIME = PROPERTY_BASE + FIELD_SCAN_TIME;

    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;

    public static final String FIELD_PORTS = "Ports";
    public static final String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;

    // Extender
    public static final String FIELD_EXTENDER = "Extender";
    public static final String PROPERTY_EXTENDER = PROPERTY_BASE + FIELD_EXTENDER;

    public static final String FIELD_CPUINDEX = "CpuIndex";
    public static final String PROPERTY_CPUINDEX = PROPERTY_BASE + FIELD_CPUINDEX;

    // Msc
    public static final String FIELD_MSC = "Msc";
    public static final String PROPERTY_MSC = PROPERTY_BASE + FIELD_MSC;

    // User
    public static final String FIELD_USER = "User";
    public static final String PROPERTY_USER = PROPERTY_BASE + FIELD_USER;

    // color
    public static final String FIELD_PRIORITY = "Priority";
    public static final String PROPERTY_PRIORITY = PROPERTY_BASE + FIELD_PRIORITY;

    public static final String FIELD_CPUCOLOR = "CpuColor";
    public static final String PROPERTY_CPUCOLOR = PROPERTY_BASE + FIELD_CPUCOLOR;

    public static final String FIELD_FIXCOLOR = "FixColor";
    public static final String PROPERTY_FIXCOLOR = PROPERTY_BASE + FIELD_FIXCOLOR;

    public static final String FIELD_RESERVED = "Reserved";
    public static final String PROPERTY_RESERVED = PROPERTY_BASE + FIELD_RESERVED;

    // video access
    public static final String FIELD_VIDEO_ACCESS = "VideoAccess";
    public static final String PROPERTY_VIDEO_ACCESS = PROPERTY_BASE + FIELD_VIDEO_ACCESS;

    public static final String FIELD_NO_ACCESS = "NoAccess";
    public static final String PROPERTY_NO_ACCESS = PROPERTY_BASE + FIELD_NO_ACCESS;

    // group
    public static final String FIELD_FAVORITE = "Favorite";
    public static final String PROPERTY_FAVORITE = PROPERTY_BASE + FIELD_FAVORITE;

    // gpio
    public static final String FIELD_GPIO = "Gpio";
    public static final String PROPERTY_GPIO = PROPERTY_BASE + FIELD_GPIO;

    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    static {
        // Builds BIT_FIELD_MAP: one entry keyed by PROPERTY_STATUS whose collection pairs each
        // status sub-property name with its mask from TeraConstants.Console.Status. Both the inner
        // collection and the outer map are wrapped unmodifiable, so callers sharing this static
        // mapping cannot alter it. The HashSet gives no defined iteration order.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, TeraConstants.Console.Status.ACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, TeraConstants.Console.Status.DELETE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, TeraConstants.Console.Status.NEW));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, TeraConstants.Console.Status.ONLINE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_PRIVATE, TeraConstants.Console.Status.PRIVATE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_VIRTUAL, TeraConstants.Console.Status.VIRTUAL));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ALLOWLOGIN, TeraConstants.Console.Status.ALLOWLOGIN));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FORCELOGIN, TeraConstants.Console.Status.FORCELOGIN));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_LOSFRAME, TeraConstants.Console.Status.LOSFRAME));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_PORTMODE, TeraConstants.Console.Status.PORTMODE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_REDUNDANT, TeraConstants.Console.Status.REDUNDANT));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FORCEMACRO, TeraConstants.Console.Status.FORCEMACRO));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_OSDDISABLED, TeraConstants.Console.Status.OSDDISABLED));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GROUP, TeraConstants.Console.Status.GROUP));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SEMIRED, TeraConstants.Console.Status.SEMIRED));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MSCOFF, TeraConstants.Console.Status.MSCOFF));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_USBOFF, TeraConstants.Console.Status.USBOFF));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_VIDEOOFF, TeraConstants.Console.Status.VIDEOOFF));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DISCONNECT, TeraConstants.Console.Status.DISCONNECT));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_REFERENCE, TeraConstants.Console.Status.REFERENCE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MSCACTIVE, TeraConstants.Console.Status.MSCACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MSCMASTER, TeraConstants.Console.Status.MSCMASTER));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEEDID, TeraConstants.Console.Status.UPDATEEDID));

        final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    /**
     * Declared after the static block that fills it; Java allows this because the block only
     * assigns the blank final by simple name and does not read it.
     */
    public final static Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    /**
     * Number of reserved words; readData and writeData each process exactly this many, so changing
     * it shifts every later field in the stream.
     */
    public final static int RESERVED_SIZE = 1;
    /**
     * Set to true for the duration of initDefaults and of the access-bitmap section of readData;
     * otherwise it is changed only through setInitMode and read through isInitMode.
     */
    private boolean init = false;

    private String name = "";

    private int status = 0;

    /**
     * Object id plus one of the main CPU; getCpuData subtracts one before lookup. rdCpu and
     * consoleVirtual below use the same encoding.
     */
    private int cpu = 0;

    private int rdCpu = 0;

    private int consoleVirtual = 0;

    private int scanTime = 0;

    private int id = 0;

    private int ports = 0;

    // low word: extender, high word: cpu index
    private final int[] extender = createArrayInt(8);

    /**
     * Three MSC words, addressed by index 0 to 2 through getMSC and setMSC.
     */
    private final int[] msc = createArrayInt(3);

    /**
     * Object id plus one of the user, resolved by getUserData.
     */
    private int user = 0;

    private int priority = 0;

    private int cpuColor = 0;

    /**
     * Kept as the enum; writeData stores its RGB code and readData maps the code back with
     * FixColor.valueOf.
     */
    private FixColor fixColor = FixColor.NONE;

    private final int[] reserved = createArrayInt(RESERVED_SIZE);
    /**
     * One bit per CPU object id, packed into getCpuCount() / 32 words; for example, a CPU count of
     * 1024 gives 32 words. Not final because readData swaps in a freshly read array.
     */
    private int[] videoAccess;

    /**
     * Same layout as videoAccess. The constructor and initDefaults fill every word with -1, which
     * has all 32 bits set, so a new console starts with the no-access bit set for every CPU.
     */
    private int[] noAccess;

    /**
     * One word per favorite slot, sized from getFavoritesCount(), each holding a CPU object id
     * plus one.
     */
    private final int[] favorite;

    /**
     * One word per GPIO, sized from getGpioCount(); only streamed for config version V0307 and
     * later.
     */
    private final int[] gpio;

    private boolean internalChange = false;

    /**
     * The config meta data must already be available from configDataManager, since all four
     * variable arrays are sized from it here. initCommitRollback runs before those arrays exist.
     */
    public ConsoleData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
        videoAccess = new int[configDataManager.getConfigMetaData().getCpuCount() / 32];
        noAccess = new int[configDataManager.getConfigMetaData().getCpuCount() / 32];
        favorite = createArrayInt(configDataManager.getConfigMetaData().getFavoritesCount());
        gpio = createArrayInt(configDataManager.getConfigMetaData().getGpioCount());
        // Starts every no-access word at -1, so all bits are set until initDefaults, readData or
        // setNoAccessCpus changes them.
        for (int i = 0; i < configDataManager.getConfigMetaData().getCpuCount() / 32; i++) {
            noAccess[i] = -1;
        }
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Marks the reset as running; isInitMode reports true until the flag is cleared at the end
        // of this method.
        init = true;
        for (int i = 0; i < msc.length; i++) {
            setMSC(i, 0);
        }
        setUser(0);
        setPriority(0);

        for (int i = 0; i < reserved.length; i++) {
            setReserved(i, 0);
        }

        // Passing null stores 0, the "no link" value, through setConsoleVirtual; the CPU,
        // redundant CPU and extender slots below are cleared the same way.
        setConsoleDataVirtual(null);
        setCpuData(null);
        setRdCpuData(null);
        for (int i = 0; i < extender.length; i++) {
            setExtenderData(i, null);
        }
        // Default scan time is 5, while every other numeric field defaults to 0.
        setScanTime(5);
        setId(0);
        // Only the first getCpuCount() / 32 words are touched, matching the sizes chosen in the
        // constructor.
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            videoAccess[i] = 0;
        }
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            noAccess[i] = -1;
        }
        for (int i = 0; i < favorite.length; i++) {
            setFavoriteData(i, null);
        }
        for (int i = 0; i < gpio.length; i++) {
            setGpio(i, 0);
        }
        setName("");
        setPorts(0);
        setStatus(0);
        setInternalChange(false);

        init = false;
    }

    /**
     * Changes the init flag directly, without a change event.
     */
    public void setInitMode(boolean initMode) {
        this.init = initMode;
    }

    public boolean isInitMode() {
        return init;
    }

    public int getRdCpu() {
        return rdCpu;
    }

    /**
     * Stores the raw encoded value (object id plus one, 0 for none); setRdCpuData converts from an
     * object.
     */
    public void setRdCpu(int rCpu) {
        int oldValue = this.rdCpu;
        this.rdCpu = rCpu;
        firePropertyChange(PROPERTY_RDCPU, oldValue, this.rdCpu);
    }

    public int getConsoleVirtual() {
        return consoleVirtual;
    }

    public void setConsoleVirtual(int consoleVirtual) {
        int oldValue = this.consoleVirtual;
        this.consoleVirtual = consoleVirtual;
        firePropertyChange(PROPERTY_CONSOLE_VIRTUAL, oldValue, this.consoleVirtual);
    }

    /**
     * Valid indices are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    public int getMSC(int idx) {
        return msc[idx];
    }

    public void setMSC(int idx, int msc) {
        int oldValue = this.msc[idx];
        this.msc[idx] = msc;
        // Passes idx as the trailing argument so the event names which element changed;
        // rollbackImplImpl reads the element index from indizes[0] for indexed properties.
        firePropertyChange(PROPERTY_MSC, oldValue, this.msc[idx], idx);
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        int oldValue = this.user;
        this.user = user;
        firePropertyChange(PROPERTY_USER, oldValue, this.user);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        int oldValue = this.priority;
        this.priority = priority;
        firePropertyChange(PROPERTY_PRIORITY, oldValue, this.priority);
    }

    public int getCpuColor() {
        return cpuColor;
    }

    public void setCpuColor(int cpuColor) {
        int oldValue = this.cpuColor;
        this.cpuColor = cpuColor;
        firePropertyChange(PROPERTY_CPUCOLOR, oldValue, this.cpuColor);
    }

    public FixColor getFixColor() {
        return fixColor;
    }

    public void setFixColor(FixColor fixColor) {
        FixColor oldValue = this.fixColor;
        this.fixColor = fixColor;
        firePropertyChange(PROPERTY_FIXCOLOR, oldValue, this.fixColor);
    }

    public int getReserved(int idx) {
        return reserved[idx];
    }

    /**
     * Valid indices run from 0 to RESERVED_SIZE - 1.
     */
    public void setReserved(int idx, int reserved) {
        int oldValue = this.reserved[idx];
        this.reserved[idx] = reserved;
        firePropertyChange(PROPERTY_RESERVED, oldValue, this.reserved[idx], idx);
    }

    public int getCpu() {
        return cpu;
    }

    /**
     * Stores the encoded CPU link (object id plus one, 0 for none); getCpuData resolves it.
     */
    public void setCpu(int cpu) {
        int oldValue = this.cpu;
        this.cpu = cpu;
        firePropertyChange(PROPERTY_CPU, oldValue, this.cpu);
    }

    /**
     * Each extender word packs the extender link in its low 16 bits and a CPU index in its high 16
     * bits. The shift is arithmetic, so 0x00030005 gives 3, and a word with bit 31 set gives a
     * negative result.
     */
    public int getCpuIndex(int idx) {
        return extender[idx] >> 16;
    }

    /**
     * Keeps the low 16 bits and replaces the high ones. Example: 0x00030005 with setCpuIndex(idx,
     * 7) first masks to 0x00000005, then ORs 7 << 16 to give 0x00070005. Bits of cpuIndex above 16
     * are shifted out. The event reports the argument as the new value.
     */
    public void setCpuIndex(int idx, int cpuIndex) {
        int oldValue = extender[idx] >> 16;
        extender[idx] &= 0xffff;
        extender[idx] |= cpuIndex << 16;
        firePropertyChange(PROPERTY_CPUINDEX, oldValue, cpuIndex, idx);
    }

    public int getExtender(int idx) {
        return extender[idx] & 0xffff;
    }

    /**
     * Clears the low 16 bits and ORs in the new value without masking it, so callers must pass 0
     * to 0xffff to leave the CPU index intact. Example: 0x00070005 with setExtender(idx, 9) gives
     * 0x00070009.
     */
    public void setExtender(int idx, int extender) {
        int oldValue = this.extender[idx] & 0xffff;
        this.extender[idx] &= ~0xffff;
        this.extender[idx] |= extender;
        firePropertyChange(PROPERTY_EXTENDER, oldValue, extender, idx);
    }

    public int getScanTime() {
        return scanTime;
    }

    public void setScanTime(int scanTime) {
        int oldValue = this.scanTime;
        this.scanTime = scanTime;
        firePropertyChange(PROPERTY_SCAN_TIME, oldValue, this.scanTime);
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Besides identifying the console, the id also forms the anonymized name written by writeData.
     */
    public void setId(int id) {
        int oldValue = this.id;
        this.id = id;
        firePropertyChange(PROPERTY_ID, oldValue, this.id);
    }

    /**
     * Rebuilds videoAccess from scratch: every word is cleared, then the bit for each listed CPU's
     * object id is set. An empty collection leaves no bits set. Bits are written directly, so no
     * change event is raised.
     */
    public void setVideoAccessCpus(Collection<CpuData> cpuDatas) {
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            videoAccess[i] = 0;
        }
        int[] bitIndex = new int[cpuDatas.size()];
        // Copies the collection to an array so the loop can index it by position.
        CpuData[] cds = cpuDatas.toArray(n -> new CpuData[n]);
        for (int i = 0; i < bitIndex.length; i++) {
            AccessControlObject.setBit(videoAccess, cds[i].getOId(), true);
        }
    }

    /**
     * Unlike the defaults of -1, this clears every word to 0 first, so afterwards only the listed
     * CPUs are blocked. Example: passing the single CPU with object id 3 leaves only that CPU's
     * bit set. No change event is raised.
     */
    public void setNoAccessCpus(Collection<CpuData> cpuDatas) {
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            noAccess[i] = 0;
        }
        int[] bitIndex = new int[cpuDatas.size()];
        CpuData[] cds = cpuDatas.toArray(n -> new CpuData[n]);
        for (int i = 0; i < bitIndex.length; i++) {
            AccessControlObject.setBit(noAccess, cds[i].getOId(), true);
        }
    }

    /**
     * Returns the raw encoded value (CPU object id plus one); getFavoriteData resolves it to the
     * CPU.
     */
    @Override
    public int getFavorite(int idx) {
        return favorite[idx];
    }

    @Override
    public void setFavorite(int idx, int favorite) {
        int oldValue = this.favorite[idx];
        this.favorite[idx] = favorite;
        firePropertyChange(PROPERTY_FAVORITE, oldValue, this.favorite[idx], idx);
    }

    public int getGpio(int idx) {
        return gpio[idx];
    }

    public void setGpio(int idx, int gpio) {
        int oldValue = this.gpio[idx];
        this.gpio[idx] = gpio;
        firePropertyChange(PROPERTY_GPIO, oldValue, this.gpio[idx], idx);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The stored name is what writeData streams, unless the manager is anonymized.
     */
    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    @Override
    public int getPorts() {
        return ports;
    }

    /**
     * Part of the port feature; isAvailable treats 0 ports as unavailable, and isOnline compares
     * this count with the number of online extenders.
     */
    @Override
    public void setPorts(int ports) {
        int oldValue = this.ports;
        this.ports = ports;
        firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
    }

    public int getStatus() {
        return status;
    }

    /**
     * When the new value has the REFERENCE bit set, this console registers itself as the manager's
     * reference console before the event fires. This happens on every call that leaves that bit
     * set, including calls that change only other bits. Turning the bit off does not unregister
     * here; setStatusReference(false) does that.
     */
    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        if (Utilities.areBitsSet(this.status, TeraConstants.Console.Status.REFERENCE)) {
            getConfigDataManager().setReferenceConsoleData(this);
        }
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Each isStatus... query tests the current status word against one
     * TeraConstants.Console.Status mask with Utilities.areBitsSet.
     */
    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.ACTIVE);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.DELETE);
    }

    public boolean isStatusNewData() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.NEW);
    }

    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.ONLINE);
    }

    public boolean isStatusPrivate() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.PRIVATE);
    }

    public boolean isStatusVideoOnly() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.VIDEOONLY);
    }

    public boolean isStatusVirtual() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.VIRTUAL);
    }

    public boolean isStatusAllowLogin() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.ALLOWLOGIN);
    }

    public boolean isStatusForceLogin() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.FORCELOGIN);
    }

    public boolean isStatusLosFrame() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.LOSFRAME);
    }

    public boolean isStatusAllowScan() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.ALLOWSCAN);
    }

    public boolean isStatusForceScan() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.FORCESCAN);
    }

    public boolean isStatusMscActive() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.MSCACTIVE);
    }

    public boolean isStatusMscMaster() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.MSCMASTER);
    }

    public boolean isStatusGroup() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.GROUP);
    }

    public boolean isStatusSemiRedundant() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.SEMIRED);
    }

    public boolean isStatusMscOff() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.MSCOFF);
    }

    public boolean isStatusPortMode() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.PORTMODE);
    }

    public boolean isStatusRedundancy() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.REDUNDANT);
    }

    public boolean isStatusForceMacro() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.FORCEMACRO);
    }

    public boolean isStatusOsdDisabled() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.OSDDISABLED);
    }

    public boolean isStatusUsbOff() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.USBOFF);
    }

    public boolean isStatusVideoOff() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.VIDEOOFF);
    }

    public boolean isStatusDisconnect() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.DISCONNECT);
    }

    public boolean isStatusReference() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.REFERENCE);
    }

    public boolean isStatusUpdateEdid() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Console.Status.UPDATEEDID);
    }

    /**
     * Each setStatus... helper does a read-modify-write: Utilities.setBits turns one mask on or
     * off in the current word, and the result goes through setStatus. Every flag change therefore
     * raises a single PROPERTY_STATUS event and passes through the reference check.
     */
    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.ACTIVE));
    }

    public void setStatusDelete(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.DELETE));
    }

    public void setStatusNewData(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.NEW));
    }

    public void setStatusOnline(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.ONLINE));
    }

    public void setStatusPrivate(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.PRIVATE));
    }

    public void setStatusVideoOnly(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.VIDEOONLY));
    }

    public void setStatusVirtual(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.VIRTUAL));
    }

    public void setStatusAllowLogin(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.ALLOWLOGIN));
    }

    public void setStatusForceLogin(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.FORCELOGIN));
    }

    public void setStatusLosFrame(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.LOSFRAME));
    }

    public void setStatusAllowScan(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.ALLOWSCAN));
    }

    public void setStatusForceScan(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.FORCESCAN));
    }

    public void setStatusMscActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.MSCACTIVE));
    }

    public void setStatusMscMaster(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.MSCMASTER));
    }

    public void setStatusGroup(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.GROUP));
    }

    public void setStatusSemiRedundant(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.SEMIRED));
    }

    public void setStatusMscOff(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.MSCOFF));
    }

    public void setStatusPortMode(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.PORTMODE));
    }

    public void setStatusRedundancy(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.REDUNDANT));
    }

    public void setStatusForceMacro(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.FORCEMACRO));
    }

    public void setStatusOsdDisabled(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.OSDDISABLED));
    }

    public void setStatusUsbOff(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.USBOFF));
    }

    public void setStatusVideoOff(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.VIDEOOFF));
    }

    public void setStatusDisconnect(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.DISCONNECT));
    }

    /**
     * When disabling, the manager's reference console is cleared to null first, whether or not
     * this console was the one registered. When enabling, setStatus does the registration.
     */
    public void setStatusReference(boolean enabled) {
        if (!enabled) {
            getConfigDataManager().setReferenceConsoleData(null);
        }
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.REFERENCE));
    }

    public void setStatusUpdateEdid(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Console.Status.UPDATEEDID));
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    /**
     * A plain flag with a change event; initDefaults resets it to false.
     */
    public void setInternalChange(boolean internalChange) {
        boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // general parameter
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            // Goes through setStatus, so restoring a word with the REFERENCE bit set registers
            // this console as reference again.
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_CPU.equals(propertyName)) {
            setCpu(Integer.class.cast(value));
        } else if (PROPERTY_RDCPU.equals(propertyName)) {
            setRdCpu(Integer.class.cast(value));
        } else if (PROPERTY_CONSOLE_VIRTUAL.equals(propertyName)) {
            setConsoleVirtual(Integer.class.cast(value));
        } else if (PROPERTY_SCAN_TIME.equals(propertyName)) {
            setScanTime(Integer.class.cast(value));
        } else if (PROPERTY_ID.equals(propertyName)) {
            setId(Integer.class.cast(value));
        } else if (PROPERTY_PORTS.equals(propertyName)) {
            setPorts(Integer.class.cast(value));
            // Extender
        } else if (PROPERTY_EXTENDER.equals(propertyName)) {
            // Extender link and CPU index are restored separately, matching the separate events
            // their setters raise on the same packed word.
            setExtender(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_CPUINDEX.equals(propertyName)) {
            setCpuIndex(indizes[0], Integer.class.cast(value));
            // Msc
        } else if (PROPERTY_MSC.equals(propertyName)) {
            setMSC(indizes[0], Integer.class.cast(value));
            // User
        } else if (PROPERTY_USER.equals(propertyName)) {
            setUser(Integer.class.cast(value));
            // color
        } else if (PROPERTY_PRIORITY.equals(propertyName)) {
            setPriority(Integer.class.cast(value));
        } else if (PROPERTY_CPUCOLOR.equals(propertyName)) {
            setCpuColor(Integer.class.cast(value));
        } else if (PROPERTY_FIXCOLOR.equals(propertyName)) {
            setFixColor(FixColor.class.cast(value));
        } else if (PROPERTY_RESERVED.equals(propertyName)) {
            setReserved(indizes[0], Integer.class.cast(value));
            // video access
        } else if (PROPERTY_VIDEO_ACCESS.equals(propertyName)) {
            // The CPU is looked up by the id carried in indizes[0], and a null or non-Boolean
            // value counts as false. If the lookup returns null, setVideoAccess leaves the bitmap
            // unchanged.
            setVideoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
        } else if (PROPERTY_NO_ACCESS.equals(propertyName)) {
            setNoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
            // group
        } else if (PROPERTY_FAVORITE.equals(propertyName)) {
            setFavorite(indizes[0], Integer.class.cast(value));
            // gpio
        } else if (PROPERTY_GPIO.equals(propertyName)) {
            setGpio(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        }
    }

    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        Level logLevel = Level.DEBUG;
        boolean loggable = LOG.isLoggable(logLevel);
        // general parameter
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_NAME);
        }
        // If the manager is anonymized, the name becomes "CON_" plus the id zero-padded to five
        // digits, so id 42 becomes "CON_00042". The field is 32 characters wide from V0505 on and
        // 16 before, the same widths readData uses.
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("CON_%05d", getId()) : getName(), (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0505)) ? 32 : 16);
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_STATUS);
        }
        cfgWriter.writeInteger(getStatus());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_CPU);
        }
        cfgWriter.writeInteger(getCpu());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_RDCPU);
        }
        cfgWriter.writeInteger(getRdCpu());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_CONSOLE_VIRTUAL);
        }
        cfgWriter.writeInteger(getConsoleVirtual());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_SCAN_TIME);
        }
        cfgWriter.writeInteger(getScanTime());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_ID);
        }
        cfgWriter.writeInteger(getId());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PORTS);
        }
        cfgWriter.writeInteger(getPorts());
        // Extender
        for (int idx = 0; idx < extender.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_EXTENDER, idx);
            }
            // Rebuilds the packed word from its two halves. Example: CPU index 3 and extender 5
            // give (3 << 16) | 5 = 0x00030005, or 196613.
            int value = getCpuIndex(idx) << 16;
            value |= getExtender(idx);
            cfgWriter.writeInteger(value);
        }
        // Msc
        for (int idx = 0; idx < msc.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_MSC, idx);
            }
            cfgWriter.writeInteger(getMSC(idx));
        }
        // User
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_USER);
        }
        cfgWriter.writeInteger(getUser());
        // color
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_PRIORITY);
        }
        cfgWriter.writeInteger(getPriority());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_CPUCOLOR);
        }
        cfgWriter.writeInteger(getCpuColor());
        if (loggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), ConsoleData.FIELD_FIXCOLOR);
        }
        // Streams the enum as its RGB code; readData turns it back with FixColor.valueOf and falls
        // back to NONE for unknown codes.
        cfgWriter.writeInteger(getFixColor().getRGBCode());
        for (int idx = 0; idx < reserved.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_RESERVED, idx);
            }
            cfgWriter.writeInteger(getReserved(idx));
        }
        // video access
        int[] lckControl = videoAccess;
        // Writes as many words as the current array holds, which is the size set in the
        // constructor or by the last readData.
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_VIDEO_ACCESS, idx);
            }
            cfgWriter.writeInteger(lckControl[idx]);
        }
        int[] lckVideo = noAccess;
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_NO_ACCESS, idx);
            }
            cfgWriter.writeInteger(lckVideo[idx]);
        }
        // group
        for (int idx = 0; idx < 16; idx++) {
            if (loggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_FAVORITE, idx);
            }
            // Always writes 16 words. From V0305 on, each word packs favorite idx in the low half
            // and favorite idx + 16 in the high half, so the favorite array must then hold at
            // least 32 entries. Example: favorite[2] = 5 and favorite[18] = 9 give 5 + (9 << 16) =
            // 0x00090005. Before V0305 only the low favorite is written.
            int fav = getFavorite(idx);
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0305)) {
                fav += (getFavorite(idx + 16) << 16);
            }
            cfgWriter.writeInteger(fav);
        }
        // gpio
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0307)) {
            // The GPIO section exists only from V0307 on, and its length comes from the current
            // meta data GPIO count.
            for (int idx = 0; idx < getConfigDataManager().getConfigMetaData().getGpioCount(); idx++) {
                if (loggable) {
                    LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_GPIO, idx);
                }
                int gpio = getGpio(idx);
                cfgWriter.writeInteger(gpio);
            }
        }
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.DEBUG;
        boolean loggable = LOG.isLoggable(logLevel);
        // general parameter
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_NAME);
        }
        // The width must match the one used by writeData for the same version, or all following
        // fields are misread.
        String name = cfgReader.readString((Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0505)) ? 32 : 16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_STATUS);
        }
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            // Applying a status with the REFERENCE bit set makes this console the manager's
            // reference console via setStatus.
            setStatus(status);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_CPU);
        }
        int cpu = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CPU)) {
            setCpu(cpu);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_RDCPU);
        }
        int rdCpu = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RDCPU)) {
            setRdCpu(rdCpu);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_CONSOLE_VIRTUAL);
        }
        int consoleVirtual = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CONSOLE_VIRTUAL)) {
            setConsoleVirtual(consoleVirtual);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_SCAN_TIME);
        }
        int scanTime = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SCAN_TIME)) {
            setScanTime(scanTime);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_ID);
        }
        int id = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID)) {
            setId(id);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_PORTS);
        }
        int ports = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORTS)) {
            setPorts(ports);
        }
        // Extender
        for (int idx = 0; idx < this.extender.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_EXTENDER, idx);
            }
            int extender = cfgReader.readInteger();
            // A single UI-change check on PROPERTY_EXTENDER for this index decides both halves.
            // Example: the word 0x00070009 sets extender 9 and CPU index 7. The arithmetic shift
            // carries bit 31 into a negative CPU index.
            if (!isPropertyChangedByUI(PROPERTY_EXTENDER, idx)) {
                setExtender(idx, extender & 0xffff);
                setCpuIndex(idx, extender >> 16);
            }
        }
        // Msc
        for (int idx = 0; idx < this.msc.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_MSC, idx);
            }
            int msc = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_MSC, idx)) {
                setMSC(idx, msc);
            }
        }
        // User
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_USER);
        }
        int user = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_USER)) {
            setUser(user);
        }
        // color
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_PRIORITY);
        }
        int priority = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PRIORITY)) {
            setPriority(priority);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_CPUCOLOR);
        }
        int cpuColor = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CPUCOLOR)) {
            setCpuColor(cpuColor);
        }
        if (loggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), ConsoleData.FIELD_FIXCOLOR);
        }
        int fixColor = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FIXCOLOR)) {
            // An unknown color code makes FixColor.valueOf throw IllegalArgumentException; the
            // color then falls back to NONE and an error is logged, and reading continues.
            try {
                setFixColor(FixColor.valueOf(fixColor));
            }
            catch (IllegalArgumentException ex) {
                setFixColor(FixColor.NONE);
                LOG.log(Level.ERROR, "set fixcolor to NONE", ex);
            }
        }
        for (int idx = 0; idx < this.reserved.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_RESERVED, idx);
            }
            int reserved = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_RESERVED, idx)) {
                setReserved(idx, reserved);
            }
        }
        // video access
        init = true;
        // Both bitmaps are read into fresh arrays sized from the current CPU count, while the init
        // flag is held true for this section.
        int[] lckControl = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_VIDEO_ACCESS, idx);
            }
            lckControl[idx] = cfgReader.readInteger();
        }
        // The stored array is replaced as a whole only if its contents differ, because
        // Arrays.compare returns 0 for equal arrays. One event with old false and new true then
        // signals the bulk change, instead of one event per CPU.
        if (!isPropertyChangedByUI(PROPERTY_VIDEO_ACCESS)) {
            if (Arrays.compare(videoAccess, lckControl) != 0) {
                videoAccess = lckControl;
                firePropertyChange(PROPERTY_VIDEO_ACCESS, false, true);
            }
        }
        // Same as the video-access section: the words are always read, and are applied only if
        // there is no pending UI edit and the contents differ.
        int[] lckVideo = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (loggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_NO_ACCESS, idx);
            }
            lckVideo[idx] = cfgReader.readInteger();
        }
        if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS)) {
            if (Arrays.compare(noAccess, lckVideo) != 0) {
                noAccess = lckVideo;
                firePropertyChange(PROPERTY_NO_ACCESS, false, true);
            }
        }
        init = false;
        // group
        for (int idx = 0; idx < 16; idx++) {
            if (loggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_FAVORITE, idx);
            }
            int favorite = cfgReader.readInteger();
            // The low 16 bits hold favorite idx. From V0305 on, the high half, taken with an
            // arithmetic shift, goes to favorite idx + 16; before that it is dropped. Example:
            // 0x00090005 gives favorite[idx] = 5 and favorite[idx + 16] = 9. The UI check uses
            // PROPERTY_FAVORITE without an index, so it gates all favorite slots together.
            int fav1to16 = favorite & 0x0000ffff;
            if (!isPropertyChangedByUI(PROPERTY_FAVORITE)) {
                setFavorite(idx, fav1to16);
                if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0305)) {
                    int fav17to32 = favorite >> 16;
                    setFavorite(idx + 16, fav17to32);
                }
            }
        }
        // gpio
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0307)) {
            // Present in the stream only from V0307 on, mirroring writeData. The UI-change check
            // uses PROPERTY_GPIO without an index.
            for (int idx = 0; idx < getConfigDataManager().getConfigMetaData().getGpioCount(); idx++) {
                if (loggable) {
                    LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), ConsoleData.FIELD_GPIO, idx);
                }
                int gpio = cfgReader.readInteger();
                if (!isPropertyChangedByUI(PROPERTY_GPIO)) {
                    setGpio(idx, gpio);
                }
            }
        }
    }

    /**
     * Builds a new list each call from the resolved extender links, keeping only those whose
     * status has the TeraConstants.Extender.Status.ONLINE bit.
     */
    public Collection<ExtenderData> getOnlineExtenders() {
        Collection<ExtenderData> onlineExtenders = new ArrayList<>();
        for (ExtenderData extenderData : getExtenderDatas()) {
            if (null != extenderData && Utilities.areBitsSet(extenderData.getStatus(), TeraConstants.Extender.Status.ONLINE)) {
                onlineExtenders.add(extenderData);
            }
        }
        return onlineExtenders;
    }

    /**
     * Available means at least one port, the ACTIVE bit set and the VIRTUAL bit clear.
     */
    public boolean isAvailable() {
        return 0 != getPorts() && isStatusActive() && !isStatusVirtual();
    }

    /**
     * Online requires the ACTIVE bit, at least one online extender and an online-extender count
     * equal to the port count. Example: 2 ports with 2 online extenders gives true, and with 1
     * gives false. The result is also written into the ONLINE status bit, so each call can raise a
     * status event.
     */
    public boolean isOnline() {
        boolean online = isStatusActive() && getOnlineExtenders().size() > 0 && getPorts() == getOnlineExtenders().size();
        setStatusOnline(online);
        return online;
    }

    /**
     * Real and virtual are exact opposites, both decided by the VIRTUAL status bit.
     */
    public boolean isReal() {
        return !isStatusVirtual();
    }

    public boolean isVirtual() {
        return isStatusVirtual();
    }

    @Override
    public boolean isVideoAccess(CpuData cpuData) {
        // A null CPU counts as no bit set; otherwise the bit at the CPU's object id decides.
        return null == cpuData ? false : AccessControlObject.getBit(videoAccess, cpuData.getOId()) == 1;
    }

    @Override
    public void setVideoAccess(CpuData cpuData, boolean locked) {
        if (null != cpuData) {
            boolean oldValue = AccessControlObject.getBit(videoAccess, cpuData.getOId()) == 1;
            AccessControlObject.setBit(videoAccess, cpuData.getOId(), locked);
            firePropertyChange(PROPERTY_VIDEO_ACCESS, oldValue, locked, cpuData.getOId());
        }
    }

    @Override
    public Collection<CpuData> getFullAccessCpuDatas() {
        Collection<CpuData> activeCpusAndGroups = getConfigDataManager().getActiveCpusAndGroups();
        Iterator<CpuData> iter = activeCpusAndGroups.iterator();
        while (iter.hasNext()) {
            CpuData cpuData = iter.next();
            if (isNoAccess(cpuData) || isVideoAccess(cpuData)) {
                iter.remove();
            }
        }
        return activeCpusAndGroups;
    }

    @Override
    public Collection<CpuData> getVideoAccessCpuDatas() {
        Collection<CpuData> activeCpusAndGroups = getConfigDataManager().getActiveCpusAndGroups();
        Iterator<CpuData> iter = activeCpusAndGroups.iterator();
        while (iter.hasNext()) {
            CpuData cpuData = iter.next();
            if (!isVideoAccess(cpuData)) {
                iter.remove();
            }
        }
        return activeCpusAndGroups;
    }

    @Override
    public boolean isNoAccess(CpuData cpuData) {
        // A null CPU counts as not blocked; otherwise the noAccess bit at the CPU's object id
        // decides.
        return null == cpuData ? false : AccessControlObject.getBit(noAccess, cpuData.getOId()) == 1;
    }

    @Override
    public void setNoAccess(CpuData cpuData, boolean locked) {
        if (null != cpuData) {
            boolean oldValue = AccessControlObject.getBit(noAccess, cpuData.getOId()) == 1;
            AccessControlObject.setBit(noAccess, cpuData.getOId(), locked);
            firePropertyChange(PROPERTY_NO_ACCESS, oldValue, locked, cpuData.getOId());
        }
    }

    @Override
    public Collection<CpuData> getNoAccessCpuDatas() {
        Collection<CpuData> activeCpusAndGroups = getConfigDataManager().getActiveCpusAndGroups();
        Iterator<CpuData> iter = activeCpusAndGroups.iterator();
        while (iter.hasNext()) {
            CpuData cpuData = iter.next();
            if (!isNoAccess(cpuData)) {
                iter.remove();
            }
        }
        return activeCpusAndGroups;
    }

    /**
     * Undoes the plus-one encoding, so a stored 0 ("none") is passed to the manager as -1.
     */
    public ConsoleData getConsoleDataVirtual() {
        return getConfigDataManager().getConsoleData(getConsoleVirtual() - 1);
    }

    public void setConsoleDataVirtual(ConsoleData consoleData) {
        // Null stores 0; otherwise the object id plus one, so the console with id 0 is stored as
        // 1.
        setConsoleVirtual(null == consoleData ? 0 : consoleData.getOId() + 1);
    }

    public CpuData getCpuData() {
        // Decodes the stored CPU link by subtracting one before the manager lookup.
        return getConfigDataManager().getCpuData(getCpu() - 1);
    }

    public void setCpuData(CpuData cpuData) {
        setCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    public CpuData getRdCpuData() {
        return getConfigDataManager().getCpuData(getRdCpu() - 1);
    }

    public void setRdCpuData(CpuData cpuData) {
        setRdCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    @Override
    public ExtenderData getExtenderData(int idx) {
        // Uses only the low 16 bits of the packed word, minus one, as the extender object id.
        return getConfigDataManager().getExtenderData(getExtender(idx) - 1);
    }

    @Override
    public Collection<ExtenderData> getExtenderDatas() {
        Collection<ExtenderData> extenderDatas = new ArrayList<>();
        for (int i = 0; i < extender.length; i++) {
            ExtenderData extenderData = getExtenderData(i);
            if (null != extenderData) {
                extenderDatas.add(extenderData);
            }
        }
        return extenderDatas;
    }

    @Override
    public void setExtenderData(int idx, ExtenderData extenderData) {
        // Changes only the low half of the slot; the CPU index in the high half is kept.
        setExtender(idx, null == extenderData ? 0 : extenderData.getOId() + 1);
    }

    /**
     * Decodes the high half of the slot the same way: CPU index minus one as the CPU object id.
     */
    public CpuData getCpuIndexData(int idx) {
        return getConfigDataManager().getCpuData(getCpuIndex(idx) - 1);
    }

    public void setCpuIndexData(int idx, CpuData cpuData) {
        setCpuIndex(idx, null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    @Override
    public CpuData getFavoriteData(int idx) {
        // Reads the raw array and subtracts one; it takes no version into account.
        return getConfigDataManager().getCpuData(favorite[idx] - 1);
    }

    @Override
    public Collection<CpuData> getFavoriteDatas() {
        // Walks every favorite slot in order and skips those whose lookup returns null.
        Collection<CpuData> cpuDatas = new ArrayList<>();
        for (int i = 0; i < favorite.length; i++) {
            CpuData cpuData = getFavoriteData(i);
            if (null != cpuData) {
                cpuDatas.add(cpuData);
            }
        }
        return cpuDatas;
    }

    @Override
    public void setFavoriteData(int idx, CpuData cpuData) {
        setFavorite(idx, null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    /**
     * Decodes the stored user link by subtracting one before the manager lookup.
     */
    public UserData getUserData() {
        return getConfigDataManager().getUserData(getUser() - 1);
    }

    /**
     * For each linked extender whose own console link points back to this console, the extender's
     * threshold is temporarily replaced by the given one. The link is then cleared, committed if
     * requested, and the old threshold restored. Extenders linked to another console are only
     * logged. This console's own extender slots are left unchanged.
     */
    public void removeFromAssociatedExtenderDatas(boolean commitDependencies, Threshold threshold) {
        for (ExtenderData extenderData : getExtenderDatas()) {
            if (this.equals(extenderData.getConsoleData())) {
                Threshold oldThreshold = extenderData.getThreshold();
                extenderData.setThreshold(threshold);
                extenderData.setConsoleData(null);
                if (commitDependencies) {
                    extenderData.commit(threshold);
                }
                extenderData.setThreshold(oldThreshold);
            } else {
                LOG.log(Level.DEBUG, "{0} has {1} attached and it is not configured be attached to the ConsoleData.", this.getFqn(), extenderData.getFqn());
            }
        }
    }

    /**
     * Scans the manager's active consoles for real ones whose virtual-console link equals this
     * console's object id plus one. Each match is reset to 0 under the given threshold, committed
     * if requested, and its old threshold restored.
     */
    public void removeFromRealConsoles(boolean commitDependencies, Threshold threshold) {
        for (ConsoleData consoleData : getConfigDataManager().getActiveConsoles()) {
            if (consoleData.isReal() && consoleData.getConsoleVirtual() == getOId() + 1) {
                Threshold oldThreshold = consoleData.getThreshold();
                consoleData.setThreshold(threshold);
                consoleData.setConsoleVirtual(0);
                if (commitDependencies) {
                    consoleData.commit(threshold);
                }
                consoleData.setThreshold(oldThreshold);
            }
        }
    }

    @Override
    public void delete(boolean internalCommit) {
        this.setStatusDelete(true);
        removeFromAssociatedExtenderDatas(internalCommit, this.getThreshold());
        // A CPU is detached only if its own console link points back to this console. Its console
        // link is cleared and its private flag turned off under this console's threshold.
        if (this.getCpuData() != null) {
            CpuData cpuData = getCpuData();
            if (this.equals(cpuData.getConsoleData())) {
                Threshold cpuOldThreshold = cpuData.getThreshold();
                cpuData.setThreshold(getThreshold());
                cpuData.setConsoleData(null);
                cpuData.setStatusPrivate(false);
                if (internalCommit) {
                    cpuData.commit(getThreshold());
                    cpuData.setThreshold(cpuOldThreshold);
                }
            }
        }
        if (this.getRdCpuData() != null) {
            CpuData cpuData = this.getRdCpuData();
            if (this.equals(cpuData.getConsoleData())) {
                Threshold cpuOldThreshold = cpuData.getThreshold();
                cpuData.setThreshold(getThreshold());
                cpuData.setConsoleData(null);
                cpuData.setStatusPrivate(false);
                if (internalCommit) {
                    cpuData.commit(getThreshold());
                    cpuData.setThreshold(cpuOldThreshold);
                }
            }
        }
        // Only a virtual console can be the target of real consoles' virtual links, so only then
        // are those links searched and cleared.
        if (this.isVirtual()) {
            removeFromRealConsoles(internalCommit, this.getThreshold());
        }
        this.initDefaults();
        if (internalCommit) {
            this.commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        delete(true);
    }

}
