/*
 * Holds one CPU entry of a Tera configuration as an observable data object that can be rolled
 * back, and moves it to and from the binary config stream. Links to consoles, extenders, other
 * CPUs and remote data are kept as one-based object ids, where 0 means unset. Each lookup resolves
 * them through the shared ConfigDataManager. The field setters fire property changes through the
 * inherited support, while changes to the session and group child lists go to a separate listener
 * support. readData and writeData walk the same fixed field order. delete detaches this CPU from
 * consoles, extenders, users and other CPUs before resetting it to defaults.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ParentNameable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.FixColor;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;

import static de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet;
import static de.welberen.draco.tera.datamodel.utils.Utilities.setBits;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Status is one 32-bit word of named flags listed in BIT_FIELD_MAP. The isStatus and setStatus
 * methods test and change the same masks through areBitsSet and setBits.
 */
public final class CpuData extends AbstractData implements DataObject, TeraCommunicatable, ParentNameable {

    private final static Logger LOG = Logger.getLogger(CpuData.class.getName());

    /**
     * Property names are PROPERTY_BASE plus the field name, so the name property is CpuData.Name.
     * rollbackImplImpl dispatches on these exact strings, so renaming one changes which setter a
     * recorded change restores.
     */
    public final static String PROPERTY_BASE = "CpuData.";

    public final static String FIELD_NAME = "Name";
    public final static String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public final static String FIELD_STATUS = "Status";
    public final static String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Status sub-properties extend PROPERTY_STATUS with a suffix, such as CpuData.Status.Active,
     * and serve as the names of the BIT_FIELD_MAP entries.
     */
    public final static String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public final static String PROPERTY_STATUS_ALLOWPRIVATE = PROPERTY_STATUS + ".AllowPrivate";
    public final static String PROPERTY_STATUS_FORCEPRIVATE = PROPERTY_STATUS + ".ForcePrivate";
    public final static String PROPERTY_STATUS_FIXFRAME = PROPERTY_STATUS + ".FixFrame";
    public final static String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public final static String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
    public final static String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public final static String PROPERTY_STATUS_PRIVATE = PROPERTY_STATUS + ".Private";
    public final static String PROPERTY_STATUS_VIRTUAL = PROPERTY_STATUS + ".Virtual";
    public final static String PROPERTY_STATUS_REFERENCE = PROPERTY_STATUS + ".Reference"; // is this CPU a reference CPU
    public final static String PROPERTY_STATUS_GROUP = PROPERTY_STATUS + ".Group";
    public final static String PROPERTY_STATUS_SWITCH = PROPERTY_STATUS + ".Switch";
    public final static String PROPERTY_STATUS_2STEP = PROPERTY_STATUS + ".2Step";
    public final static String PROPERTY_STATUS_REMOTE = PROPERTY_STATUS + ".Remote";
    public final static String PROPERTY_STATUS_EXCLUSIVE = PROPERTY_STATUS + ".Exclusive";

    public final static String FIELD_CONSOLE = "Console";
    public final static String PROPERTY_CONSOLE = PROPERTY_BASE + FIELD_CONSOLE;

    public final static String FIELD_REAL_CPU = "RealCpu";
    public final static String PROPERTY_REAL_CPU = PROPERTY_BASE + FIELD_REAL_CPU;

    public final static String FIELD_ID = "ID";
    public final static String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;

    public final static String FIELD_PORTS = "Ports";
    public final static String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;

    public final static String FIELD_EXTENDER = "Extender";
    public final static String PROPERTY_EXTENDER = PROPERTY_BASE + FIELD_EXTENDER;

    // field of property 'extender'
    public final static String FIELD_CPUINDEX = "CpuIndex";
    public final static String PROPERTY_CPUINDEX = PROPERTY_BASE + FIELD_CPUINDEX;

    public final static String FIELD_GROUP = "Group";
    public final static String PROPERTY_GROUP = PROPERTY_BASE + FIELD_GROUP;

    public final static String FIELD_SWITCHCPU = "SwitchCpu";
    public final static String PROPERTY_SWITCHCPU = PROPERTY_BASE + FIELD_SWITCHCPU;

    public final static String FIELD_SPORT = "SPort";
    public final static String PROPERTY_SPORT = PROPERTY_BASE + FIELD_SPORT;

    public final static String FIELD_CPUCOLOR = "CpuColor";
    public final static String PROPERTY_CPUCOLOR = PROPERTY_BASE + FIELD_CPUCOLOR;

    public final static String FIELD_APORT = "APort";
    public final static String PROPERTY_APORT = PROPERTY_BASE + FIELD_APORT;

    public final static String FIELD_FIXCOLOR = "FixColor";
    public final static String PROPERTY_FIXCOLOR = PROPERTY_BASE + FIELD_FIXCOLOR;

    public final static String FIELD_RESERVED = "Reserved";
    public final static String PROPERTY_RESERVED = PROPERTY_BASE + FIELD_RESERVED;

    public final static String FIELD_INTERNALCHANGE = "InternalChange";
    public final static String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    public final static String FIELD_ADDSWITCHCPU = "AddSwitchCpu";
    public final static String PROPERTY_ADDSWITCHCPU = PROPERTY_BASE + FIELD_ADDSWITCHCPU;

    public final static String FIELD_REMOVESWITCHCPU = "RemoveSwitchCpu";
    public final static String PROPERTY_REMOVESWITCHCPU = PROPERTY_BASE + FIELD_REMOVESWITCHCPU;

    public final static String FIELD_ADDGROUP = "AddGroup";
    public final static String PROPERTY_ADDGROUP = PROPERTY_BASE + FIELD_ADDGROUP;

    public final static String FIELD_REMOVEGROUP = "RemoveGroup";
    public final static String PROPERTY_REMOVEGROUP = PROPERTY_BASE + FIELD_REMOVEGROUP;

    /**
     * Maps a property name to the flag entries packed into it. Only PROPERTY_STATUS has an entry,
     * and both the map and its collection are wrapped unmodifiable once class initialization
     * finishes.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    /**
     * Count of reserved words held in the reserved array and written at the end of each record by
     * writeData.
     */
    public final static int RESERVED_SIZE = 2;

    static {
        // Each entry pairs a status sub-property with its mask. The masks are the same literals
        // used by the matching isStatus and setStatus methods, so changing one means changing
        // both.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ALLOWPRIVATE, 0x00020000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FORCEPRIVATE, 0x00040000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FIXFRAME, 0x00080000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, 0x40000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, 0x00000001));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_PRIVATE, 0x00000002));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_VIRTUAL, 0x00010000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SWITCH, 0x00200000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GROUP, 0x00100000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_REFERENCE, 0x00008000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_2STEP, 0x00400000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_REMOTE, 0x00800000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_EXCLUSIVE, 0x01000000));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    private String name = "";
    private int status = 0;
    private int console = 0;
    private int realCpu = 0;
    private int id = 0;
    private int ports = 0;
    /**
     * Eight packed words, one per extender slot. The low 16 bits hold the extender's one-based id,
     * 0 for none, and the high 16 bits hold the value exposed by getCpuIndex and setCpuIndex.
     */
    private final int[] extender = createArrayInt(8);
    /**
     * One-based ids of the group CPU and the switch CPU, 0 when unset. Outside code reaches them
     * only through setGroupData, setSwitchCpuData, readData and rollback.
     */
    private int group;
    private int switchCpu;
    /**
     * One-based id of the RemoteData returned by getSessionConfigData, 0 when unset.
     */
    private int sPort;
    private int cpuColor = 0;
    private int aPort = 0;
    private FixColor fixColor = FixColor.NONE;
    private final int[] reserved = createArrayInt(RESERVED_SIZE);
    private boolean internalChange = false; // transient field, not written to the configuration

    /**
     * CPUs that named this CPU as their switch CPU through setSwitchCpuData. Those other objects
     * fill the list, not this one, and the same CPU can appear twice if addSession is called twice
     * with it.
     */
    private final List<CpuData> sessions = new ArrayList<>();
    /**
     * CPUs that named this CPU as their group through setGroupData, filled the same way as
     * sessions.
     */
    private final List<CpuData> groupDatas = new ArrayList<>();
    /**
     * Separate listener support for add and remove events on the two child lists. Listeners
     * registered through addExtendedPropertyChangeListener see only membership changes, not field
     * changes.
     */
    private final PropertyChangeSupport pcsExt = new PropertyChangeSupport(this);

    public CpuData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    /**
     * Resets every field through its setter, so each reset goes through the normal change path.
     * setGroupData(null) and setSwitchCpuData(null) run before the child lists are cleared, which
     * takes this CPU out of its former group's and switch CPU's lists. The own lists are cleared
     * last; other CPUs that still link here are not told.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        for (int i = 0; i < reserved.length; i++) {
            setReserved(i, 0);
        }
        setConsoleData(null);
        for (int i = 0; i < extender.length; i++) {
            setExtenderData(i, null);
        }
        setStatus(0);
        setId(0);
        setName("");
        setPorts(0);
        setRealCpuData(null);
        // set group datas
        setGroupData(null);
        // set session datas
        setSPort(0);
        setCpuColor(0);
        setFixColor(TeraConstants.FixColor.NONE);
        setSwitchCpuData(null);
        setInternalChange(false);
        // remove the children of this object
        sessions.clear();
        groupDatas.clear();
    }

    /**
     * Registers for the add and remove events that the session and group list methods fire. Each
     * such event carries the list size before and after the change.
     */
    public void addExtendedPropertyChangeListener(PropertyChangeListener listener) {
        pcsExt.addPropertyChangeListener(listener);
    }

    public void removeExtendedPropertyChangeListener(PropertyChangeListener listener) {
        pcsExt.removePropertyChangeListener(listener);
    }

    //<editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public int getConsole() {
        return console;
    }

    /**
     * Stores the raw one-based console id; setConsoleData converts from a ConsoleData into this
     * form.
     */
    public void setConsole(final int console) {
        int oldValue = this.console;
        this.console = console;
        firePropertyChange(PROPERTY_CONSOLE, oldValue, this.console);
    }

    /**
     * Private, so the group id changes only through setGroupData, which also updates the old and
     * new group's child lists. readData and rollback are the exceptions: they set the raw id
     * alone.
     */
    private int getGroup() {
        return group;
    }

    private void setGroup(final int group) {
        int oldValue = this.group;
        this.group = group;
        firePropertyChange(PROPERTY_GROUP, oldValue, this.group);
    }

    /**
     * Same rule as getGroup: outside code goes through setSwitchCpuData so the session lists stay
     * in step.
     */
    private int getSwitchCpu() {
        return switchCpu;
    }

    private void setSwitchCpu(final int switchCpu) {
        int oldValue = this.switchCpu;
        this.switchCpu = switchCpu;
        firePropertyChange(PROPERTY_SWITCHCPU, oldValue, this.switchCpu);
    }

    public int getSPort() {
        return sPort;
    }

    public void setSPort(int sPort) {
        int oldValue = this.sPort;
        this.sPort = sPort;
        firePropertyChange(PROPERTY_SPORT, oldValue, this.sPort);
    }

    public int getCpuColor() {
        return cpuColor;
    }

    public void setCpuColor(final int cpuColor) {
        int oldValue = this.cpuColor;
        this.cpuColor = cpuColor;
        firePropertyChange(PROPERTY_CPUCOLOR, oldValue, this.cpuColor);
    }

    public int getAPort() {
        return aPort;
    }

    public void setAPort(final int aPort) {
        int oldValue = this.aPort;
        this.aPort = aPort;
        firePropertyChange(PROPERTY_APORT, oldValue, this.aPort);
    }

    public FixColor getFixColor() {
        return fixColor;
    }

    /**
     * After the event, and only for the one config version compared below, the FixFrame status bit
     * is recomputed from the new value. A call here can therefore change the status word too.
     */
    public void setFixColor(final FixColor fixColor) {
        FixColor oldValue = this.fixColor;
        this.fixColor = fixColor;
        firePropertyChange(PROPERTY_FIXCOLOR, oldValue, this.fixColor);
        // keep the fix frame status bit in sync with the fix color for this config version
        if (getConfigDataManager().getConfigMetaData().getVersion() == 0x00030006) {
            setStatusFixFrame(getFixColor() != FixColor.NONE);
        }
    }

    /**
     * idx must be 0 or 1 (RESERVED_SIZE); other values throw ArrayIndexOutOfBoundsException. The
     * change event carries idx so rollback restores the right slot.
     */
    public int getReserved(final int idx) {
        return reserved[idx];
    }

    public void setReserved(final int idx, final int reserved) {
        int oldValue = this.reserved[idx];
        this.reserved[idx] = reserved;
        firePropertyChange(PROPERTY_RESERVED, oldValue, this.reserved[idx], idx);
    }

    /**
     * Returns the high half of the packed word. The shift is arithmetic, so a word with its top
     * bit set yields a negative value; writeData shifts it left by 16 again, which restores the
     * same bits.
     */
    public int getCpuIndex(final int idx) {
        return extender[idx] >> 16;
    }

    /**
     * Replaces only the high half and keeps the extender id in the low half. Example: the word
     * 0x00050007 with cpuIndex 2 becomes 0x00000007 after the mask and 0x00020007 after the OR.
     */
    public void setCpuIndex(final int idx, final int cpuIndex) {
        int oldValue = getCpuIndex(idx);
        extender[idx] &= 0x0000ffff;
        extender[idx] |= (cpuIndex << 16);
        firePropertyChange(PROPERTY_CPUINDEX, oldValue, cpuIndex, idx);
    }

    /**
     * Returns the one-based extender id from the low half; 0 means the slot is empty.
     */
    public int getExtender(final int idx) {
        return extender[idx] & 0x0000ffff;
    }

    /**
     * Clears the low half and ORs in the new id while keeping the high half. The old value passed
     * with the event comes from the low half only, so rollback restores just the id.
     */
    public void setExtender(final int idx, final int extender) {
        int oldValue = this.extender[idx] & 0x0000ffff;
        this.extender[idx] &= 0xffff0000;
        this.extender[idx] |= extender;
        firePropertyChange(PROPERTY_EXTENDER, oldValue, extender, idx);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        int oldValue = this.id;
        this.id = id;
        firePropertyChange(PROPERTY_ID, oldValue, this.id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    public int getPorts() {
        return ports;
    }

    public void setPorts(final int ports) {
        int oldValue = this.ports;
        this.ports = ports;
        firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
    }

    public int getRealCpu() {
        return realCpu;
    }

    public void setRealCpu(final int realCpu) {
        int oldValue = this.realCpu;
        this.realCpu = realCpu;
        firePropertyChange(PROPERTY_REAL_CPU, oldValue, this.realCpu);
    }

    public int getStatus() {
        return status;
    }

    /**
     * When the word has the same mask as PROPERTY_STATUS_REFERENCE set, the manager records this
     * CPU as the reference CPU before the event fires. Only setStatusReference(false) clears the
     * manager's reference.
     */
    public void setStatus(final int status) {
        int oldValue = this.status;
        this.status = status;
        if (areBitsSet(status, 0x00008000)) {
            this.getConfigDataManager().setReferenceCpuData(this);
        }
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Each isStatus method tests one mask from BIT_FIELD_MAP against the current status word.
     */
    public boolean isStatusActive() {
        return areBitsSet(getStatus(), 0x80000000);
    }

    public boolean isStatusAllowPrivate() {
        return areBitsSet(getStatus(), 0x00020000);
    }

    public boolean isStatusForcePrivate() {
        return areBitsSet(getStatus(), 0x00040000);
    }

    public boolean isStatusFixFrame() {
        return areBitsSet(getStatus(), 0x00080000);
    }

    public boolean isStatusDelete() {
        return areBitsSet(getStatus(), 0x20000000);
    }

    public boolean isStatusNewData() {
        return areBitsSet(getStatus(), 0x40000000);
    }

    public boolean isStatusOnline() {
        return areBitsSet(getStatus(), 0x00000001);
    }

    public boolean isStatusPrivate() {
        return areBitsSet(getStatus(), 0x00000002);
    }

    public boolean isStatusVirtual() {
        return areBitsSet(getStatus(), 0x00010000);
    }

    public boolean isStatusReference() {
        return areBitsSet(getStatus(), 0x00008000);
    }

    /**
     * @return the statusGroup
     */
    public boolean isStatusGroup() {
        return areBitsSet(getStatus(), 0x00100000);
    }

    /**
     * @return the statusSwitch
     */
    public boolean isStatusSwitch() {
        return areBitsSet(getStatus(), 0x00200000);
    }

    /**
     * @return the status2Step
     */
    public boolean isStatus2Step() {
        return areBitsSet(getStatus(), 0x00400000);
    }

    /**
     * @return the statusRemote
     */
    public boolean isStatusRemote() {
        return areBitsSet(getStatus(), 0x00800000);
    }

    public boolean isStatusExclusive() {
        return areBitsSet(getStatus(), 0x01000000);
    }

    /**
     * Each flag setter computes the new word with setBits and passes it to setStatus. Every flag
     * change is therefore recorded under PROPERTY_STATUS and goes through the reference-CPU check.
     */
    public void setStatusActive(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x80000000));
    }

    public void setStatusAllowPrivate(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00020000));
    }

    public void setStatusForcePrivate(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00040000));
    }

    public void setStatusFixFrame(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00080000));
    }

    public void setStatusDelete(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x20000000));
    }

    public void setStatusNewData(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x40000000));
    }

    public void setStatusOnline(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00000001));
    }

    public void setStatusPrivate(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00000002));
    }

    public void setStatusVirtual(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00010000));
    }

    /**
     * A false value unregisters the manager's reference CPU before the bit is cleared, on every
     * such call, whether or not this CPU was the registered one. A true value registers this CPU
     * through setStatus.
     */
    public void setStatusReference(final boolean enabled) {
        // remove this as reference cpu from settings
        if (!enabled) {
            getConfigDataManager().setReferenceCpuData(null);
        }
        setStatus(setBits(getStatus(), enabled, 0x00008000));
    }

    public void setStatusGroup(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00100000));
    }

    /**
     * @param enabled the statusSwitch to set
     */
    public void setStatusSwitch(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00200000));
    }

    /**
     * @param enabled the status2Step to set
     */
    public void setStatus2Step(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00400000));
    }

    /**
     * @param enabled the statusRemote to set
     */
    public void setStatusRemote(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x00800000));
    }

    /**
     * @param enabled the statusExclusive to set
     */
    public void setStatusExclusive(final boolean enabled) {
        setStatus(setBits(getStatus(), enabled, 0x01000000));
    }

    /**
     * transient field, not written to the configuration
     *
     * @return the internal change flag
     */
    public boolean isInternalChange() {
        return internalChange;
    }

    /**
     * transient field, not written to the configuration
     *
     * @param internalChange the internal change flag to set
     */
    public void setInternalChange(boolean internalChange) {
        boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }

    /**
     * Read-only view over the live list, so later additions show through it. Callers change the
     * list only through addSession and removeSession.
     */
    public Collection<CpuData> getSessionDatas() {
        return Collections.unmodifiableCollection(sessions);
    }

    public boolean hasSessions() {
        return !sessions.isEmpty();
    }

    /**
     * Duplicates are not checked, so adding the same CPU twice stores it twice. The event goes to
     * pcsExt with the old and new sizes.
     */
    public void addSession(CpuData sessionData) {
        int oldSize = sessions.size();
        this.sessions.add(sessionData);
        pcsExt.firePropertyChange(PROPERTY_ADDSWITCHCPU, oldSize, this.sessions.size());
    }

    /**
     * Removes the first matching entry only. If sessionData is absent the size stays the same, and
     * PropertyChangeSupport does not fire when the old and new values are equal, so no event is
     * sent.
     */
    public void removeSession(CpuData sessionData) {
        int oldSize = sessions.size();
        this.sessions.remove(sessionData);
        pcsExt.firePropertyChange(PROPERTY_REMOVESWITCHCPU, oldSize, this.sessions.size());
    }

    public Collection<CpuData> getGroupChildren() {
        return Collections.unmodifiableCollection(groupDatas);
    }

    public boolean hasGroupChildren() {
        return !groupDatas.isEmpty();
    }

    /**
     * Same rules as addSession and removeSession, applied to the group children and their own add
     * and remove events.
     */
    public void addGroupChild(CpuData cpuData) {
        int oldSize = groupDatas.size();
        this.groupDatas.add(cpuData);
        pcsExt.firePropertyChange(PROPERTY_ADDGROUP, oldSize, this.groupDatas.size());
    }

    public void removeGroupChild(CpuData cpuData) {
        int oldSize = groupDatas.size();
        this.groupDatas.remove(cpuData);
        pcsExt.firePropertyChange(PROPERTY_REMOVEGROUP, oldSize, this.groupDatas.size());
    }

    // </editor-fold>

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Maps a recorded property name back to its setter and casts the stored old value to that
        // setter's type; a value of another type throws ClassCastException. Indexed properties
        // take their slot from indizes[0]. Names not listed here fall through with no effect.
        // Restoring status goes through setStatus, so a restored reference bit registers this CPU
        // with the manager again. Restoring the FixColor may rewrite the FixFrame bit.
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_CONSOLE.equals(propertyName)) {
            setConsole(Integer.class.cast(value));
        } else if (PROPERTY_REAL_CPU.equals(propertyName)) {
            setRealCpu(Integer.class.cast(value));
        } else if (PROPERTY_ID.equals(propertyName)) {
            setId(Integer.class.cast(value));
        } else if (PROPERTY_PORTS.equals(propertyName)) {
            setPorts(Integer.class.cast(value));
        } else if (PROPERTY_EXTENDER.equals(propertyName)) {
            setExtender(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_CPUINDEX.equals(propertyName)) {
            setCpuIndex(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_GROUP.equals(propertyName)) { // internal
            setGroup(Integer.class.cast(value));
        } else if (PROPERTY_SWITCHCPU.equals(propertyName)) { // internal
            setSwitchCpu(Integer.class.cast(value));
        } else if (PROPERTY_SPORT.equals(propertyName)) {
            setSPort(Integer.class.cast(value));
        } else if (PROPERTY_CPUCOLOR.equals(propertyName)) {
            setCpuColor(Integer.class.cast(value));
        } else if (PROPERTY_APORT.equals(propertyName)) {
            setAPort(Integer.class.cast(value));
        } else if (PROPERTY_FIXCOLOR.equals(propertyName)) {
            setFixColor(FixColor.class.cast(value));
        } else if (PROPERTY_RESERVED.equals(propertyName)) {
            setReserved(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Read + Write Config">
    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // Writes the fields in a fixed order that readData must mirror exactly: the name, then 21
        // integers. These are status, console, real CPU, id, ports, eight extender words, group,
        // switch CPU, sPort, CPU color, aPort, FixColor and two reserved words. Moving or adding a
        // field here without the same change in readData shifts every later value. The FINER check
        // skips building the log argument arrays when logging is off.
        final Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        // When the manager anonymizes output, the id padded to five digits replaces the name, so
        // id 42 is written as CPU_00042; the stored name stays unchanged. Either way the field
        // gets width 16 in writeString.
        cfgWriter.writeString((this.getConfigDataManager().isAnonymized()) ? String.format("CPU_%05d", this.getId()) : getName(), 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CONSOLE});
        }
        cfgWriter.writeInteger(getConsole());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_REAL_CPU});
        }
        cfgWriter.writeInteger(getRealCpu());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ID});
        }
        cfgWriter.writeInteger(getId());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});
        }
        cfgWriter.writeInteger(getPorts());
        for (int idx = 0; idx < this.extender.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EXTENDER, idx});
            }
            // Each word is written as the value from getCpuIndex shifted back into the high half,
            // ORed with the 16-bit extender reference.
            int value = getCpuIndex(idx) << 16;
            value |= getExtender(idx);
            // Example: cpuIndex 3 and extender 7 give the word 0x00030007.
            cfgWriter.writeInteger(value);
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_GROUP});
        }
        // Group and switch CPU are written as raw one-based ids, so a CPU linked through
        // setGroupData is stored as that group's getOId() + 1.
        cfgWriter.writeInteger(getGroup());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_SWITCHCPU});
        }
        cfgWriter.writeInteger(getSwitchCpu());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_SPORT});
        }
        cfgWriter.writeInteger(getSPort());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CPUCOLOR});
        }
        cfgWriter.writeInteger(getCpuColor());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_APORT});
        }
        cfgWriter.writeInteger(getAPort());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FIXCOLOR});
        }
        // The enum is stored as its RGB code; readData turns the integer back into an enum with
        // FixColor.valueOf.
        cfgWriter.writeInteger(getFixColor().getRGBCode());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RESERVED});
        }
        for (int idx = 0; idx < reserved.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_RESERVED, idx});
            }
            cfgWriter.writeInteger(reserved[idx]);
        }
    }

    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        // The child lists are emptied before reading, and nothing in this method refills them.
        // setGroup and setSwitchCpu below store raw ids; only setGroupData and setSwitchCpuData on
        // other CPUs add entries.
        sessions.clear();
        groupDatas.clear();

        final Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        // Each value is read from the stream before the UI check, so the read position always
        // advances by one field. This holds even when the value is then dropped because the UI
        // changed that property.
        String name = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Status is applied before FixColor is read, and the FixColor branch below tests
        // isStatusFixFrame against it. setStatus may also register this CPU as the manager's
        // reference CPU.
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_CONSOLE});
        }
        int console = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CONSOLE)) {
            setConsole(console);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_REAL_CPU});
        }
        int realCpu = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_REAL_CPU)) {
            setRealCpu(realCpu);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ID});
        }
        int id = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID)) {
            setId(id);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});
        }
        int ports = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORTS)) {
            setPorts(ports);
        }
        // Each stored word is split: its low half goes to setExtender and its high half to
        // setCpuIndex. The UI check uses the extender property with the slot index and guards both
        // halves.
        for (int idx = 0; idx < this.extender.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EXTENDER, idx});
            }
            int extender = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_EXTENDER, idx)) {
                setExtender(idx, extender & 0xffff);
                // The high half is shifted down here, and setCpuIndex shifts its argument left by
                // 16 before storing it.
                setCpuIndex(idx, extender >> 16);
            }
        }
        // Group and switch CPU are read without log lines. Like the other fields, they are applied
        // only when the UI has not changed them.
        int group = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_GROUP)) {
            setGroup(group);
        }
        int switchCpu = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SWITCHCPU)) {
            setSwitchCpu(switchCpu);
        }
        int sPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SPORT)) {
            setSPort(sPort);
        }
        int cpuColor = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CPUCOLOR)) {
            setCpuColor(cpuColor);
        }
        int aPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_APORT)) {
            setAPort(aPort);
        }
        int fixColor = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FIXCOLOR)) {
            // a fix color of 0 with the fix frame bit set is treated as red
            if (fixColor == 0 && this.isStatusFixFrame()) {
                setFixColor(FixColor.RED);
            } else {
                // Any other value, including 0 when the FixFrame bit is clear, is mapped through
                // FixColor.valueOf.
                setFixColor(FixColor.valueOf(fixColor));
            }
        }
        for (int idx = 0; idx < this.reserved.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_RESERVED, idx});
            }
            int reserved = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_RESERVED)) {
                setReserved(idx, reserved);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Configured Datas">
    public Collection<ExtenderData> getOnlineExtenders() {
        // Builds a new list from the resolved extender slots, keeping those whose status has mask
        // 0x00000001 set.
        Collection<ExtenderData> onlineExtenders = new ArrayList<>();
        for (ExtenderData extenderData : getExtenderDatas()) {
            if (null != extenderData && areBitsSet(extenderData.getStatus(), 0x00000001)) {
                onlineExtenders.add(extenderData);
            }
        }
        return onlineExtenders;
    }

    /**
     * True only when the active bit is set and either the CPU is virtual or it has a nonzero port
     * count and no real CPU link. Example: active, not virtual, ports 2 and realCpu 0 gives true;
     * the same with realCpu 5 gives false.
     */
    public boolean isAvailable() {
        return isStatusActive()
                && (isStatusVirtual() || (0 != getPorts() && 0 == getRealCpu()));
    }

    /**
     * Online means active, at least one online extender, and exactly as many online extenders as
     * ports. Example: ports 2 with one online extender gives false. The result is also written
     * into the online status bit, so calling this check can change the status word.
     */
    public boolean isOnline() {
        boolean online = isStatusActive()
                && getOnlineExtenders().size() > 0
                && getPorts() == getOnlineExtenders().size();
        setStatusOnline(online);
        return online;
    }

    public boolean isReal() {
        return !isStatusVirtual();
    }

    public boolean isVirtual() {
        return isStatusVirtual();
    }

    /**
     * @return the statusGroup
     */
    public boolean isGroup() {
        return isStatusGroup();
    }

    /**
     * @return whether the remote status is set and no switch CPU is assigned
     */
    public boolean isRemote() {
        return isStatusRemote() && getSwitchCpu() == 0;
    }

    /**
     * @return whether the remote status is set and a switch CPU is assigned
     */
    public boolean isSession() {
        return isStatusRemote() && getSwitchCpu() != 0;
    }

    public ConsoleData getConsoleData() {
        // Console ids are stored one-based, so console 5 resolves to manager index 4; a stored 0
        // asks the manager for index -1.
        return this.getConfigDataManager().getConsoleData(console - 1);
    }

    /**
     * Stores getOId() + 1 so that 0 keeps meaning no console; null stores 0.
     */
    public void setConsoleData(ConsoleData consoleData) {
        setConsole(null == consoleData ? 0 : consoleData.getOId() + 1);
    }

    /**
     * Resolves only the low half of slot idx, so the high half has no effect on which extender is
     * returned.
     */
    public ExtenderData getExtenderData(final int idx) {
        return this.getConfigDataManager().getExtenderData(getExtender(idx) - 1);
    }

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

    /**
     * Writes only the low half through setExtender, keeping the slot's high half.
     */
    public void setExtenderData(int idx, ExtenderData extenderData) {
        setExtender(idx, null == extenderData ? 0 : extenderData.getOId() + 1);
    }

    /**
     * Same one-based scheme: a stored realCpu of 3 resolves to manager CPU index 2.
     */
    public CpuData getRealCpuData() {
        return this.getConfigDataManager().getCpuData(getRealCpu() - 1);
    }

    public void setRealCpuData(CpuData cpuData) {
        setRealCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    // <editor-fold defaultstate="collapsed" desc="Groups">
    public CpuData getGroupData() {
        return this.getConfigDataManager().getCpuData(getGroup() - 1);
    }

    /**
     * Takes this CPU out of the old group's child list, stores the new one-based id, then
     * registers with the new group, so both sides stay in step. The old group must be resolved
     * before setGroup overwrites the id; otherwise this CPU would be removed from the wrong list.
     * Passing the current group again removes it and re-adds it at the end of that list.
     */
    public void setGroupData(CpuData cpuData) {
        CpuData oldValue = getGroupData();
        if (oldValue != null) {
            oldValue.removeGroupChild(this);
        }
        setGroup(null == cpuData ? 0 : cpuData.getOId() + 1);
        if (cpuData != null) {
            cpuData.addGroupChild(this);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Sessions">
    @Override
    public String getParentName() {
        // Returns the switch CPU's name, or null when no switch CPU is linked; a group link is not
        // considered.
        if (getSwitchCpuData() != null) {
            return getSwitchCpuData().getName();
        }
        return null;
    }

    public CpuData getSwitchCpuData() {
        return this.getConfigDataManager().getCpuData(getSwitchCpu() - 1);
    }

    /**
     * Mirrors setGroupData for the session lists. The old switch CPU is resolved and drops this
     * CPU before the id changes, and the new one adds it afterwards.
     */
    public void setSwitchCpuData(CpuData cpuData) {
        CpuData oldValue = getSwitchCpuData();
        if (oldValue != null) {
            oldValue.removeSession(this);
        }
        setSwitchCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
        if (cpuData != null) {
            cpuData.addSession(this);
        }
    }

    /**
     * sPort holds the one-based RemoteData id, so sPort 1 resolves to manager index 0.
     */
    public RemoteData getSessionConfigData() {
        return this.getConfigDataManager().getRemoteData(getSPort() - 1);
    }

    public void setSessionConfigData(RemoteData remoteData) {
        setSPort((null == remoteData) ? 0 : remoteData.getOId() + 1);
    }
    // </editor-fold>
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CPU deletion helper functions">
    /**
     * Remove this CPU from associated Extender's.
     */
    public void removeFromAssociatedExtenderDatas(boolean dependencyCommit, Threshold threshold) {
        // Walks the extenders linked from this CPU's slots. An extender that points back to this
        // CPU is unlinked under the given threshold, committed to it when dependencyCommit is
        // true, and then given its own threshold back. An extender that points elsewhere is only
        // logged. This CPU's own slots are not cleared here.
        for (ExtenderData extenderData : getExtenderDatas()) {
            if (this.equals(extenderData.getCpuData())) {
                Threshold oldThreshold = extenderData.getThreshold();
                extenderData.setThreshold(threshold);
                extenderData.setCpuData(null);
                if (dependencyCommit) {
                    extenderData.commit(threshold);
                }
                extenderData.setThreshold(oldThreshold);
            } else {
                LOG.log(Level.CONFIG, "{0} has {1} attached and it is not configured be attached to the CpuData.", new Object[]{this.getFqn(), extenderData.getFqn()});
            }
        }
    }

    /**
     * Remove this CPU from associated Console's.
     */
    public void removeFromAssociatedConsoleDatas(boolean dependencyCommit, Threshold threshold) {
        // Each active console is changed under the given threshold. Access to this CPU becomes
        // none and video access is removed. The console's private status is cleared whenever it is
        // set. Favorites that point here are emptied, and a console connected to this CPU is
        // disconnected with video-only cleared. The console commits only if something changed and
        // dependencyCommit is true; its own threshold is restored in every case.
        for (ConsoleData consoleData : getConfigDataManager().getActiveConsoles()) {
            boolean hasChanged = false;
            Threshold oldThreshold = consoleData.getThreshold();
            consoleData.setThreshold(threshold);
            if (!consoleData.isNoAccess(this)) {
                consoleData.setNoAccess(this, true);
                hasChanged = true;
            }
            if (consoleData.isVideoAccess(this)) {
                consoleData.setVideoAccess(this, false);
                hasChanged = true;
            }
            if (consoleData.isStatusPrivate()) {
                consoleData.setStatusPrivate(false);
                hasChanged = true;
            }
            // The favorites count comes from the config metadata and is read again on each loop
            // pass.
            for (int i = 0; i < getConfigDataManager().getConfigMetaData().getFavoritesCount(); i++) {
                if (this.equals(consoleData.getFavoriteData(i))) {
                    consoleData.setFavoriteData(i, null);
                    hasChanged = true;
                }
            }
            if (this.equals(consoleData.getCpuData())) {
                consoleData.setCpuData(null);
                consoleData.setStatusVideoOnly(false);
                hasChanged = true;
            }
            if (hasChanged && dependencyCommit) {
                consoleData.commit(threshold);
            }
            consoleData.setThreshold(oldThreshold);
        }
    }

    /**
     * Remove this CPU from associated User's.
     */
    public void removeFromAssociatedUserDatas(boolean commitDependencies, Threshold threshold) {
        // Same steps as for consoles, minus the private status and the connection, applied to all
        // active users and groups.
        for (UserData userData : getConfigDataManager().getActiveUsersAndGroups()) {
            boolean hasChanged = false;
            Threshold oldThreshold = userData.getThreshold();
            userData.setThreshold(threshold);
            if (!userData.isNoAccess(this)) {
                userData.setNoAccess(this, true);
                hasChanged = true;
            }
            if (userData.isVideoAccess(this)) {
                userData.setVideoAccess(this, false);
                hasChanged = true;
            }
            for (int i = 0; i < getConfigDataManager().getConfigMetaData().getFavoritesCount(); i++) {
                if (this.equals(userData.getFavoriteData(i))) {
                    userData.setFavoriteData(i, null);
                    hasChanged = true;
                }
            }
            if (hasChanged && commitDependencies) {
                userData.commit(threshold);
            }
            userData.setThreshold(oldThreshold);
        }
    }

    /**
     * Remove this CPU from associated VirtualCpu's.
     */
    public void removeFromVirtualCpus(boolean commitDependencies, Threshold threshold) {
        for (CpuData cpuData : getConfigDataManager().getActiveCpus()) {
            // Virtual CPUs refer to their real CPU as its getOId() + 1, so the match compares
            // against that value. Matching CPUs get realCpu 0 under the given threshold.
            if (cpuData.isVirtual() && cpuData.getRealCpu() == getOId() + 1) {
                Threshold oldThreshold = cpuData.getThreshold();
                cpuData.setThreshold(threshold);
                cpuData.setRealCpu(0);
                cpuData.setThreshold(oldThreshold);
            }
        }
    }

    /**
     * Mark this CpuData as deleted and remove this CpuData from dependencies. If enabled, it will also commit those changes to the same
     * {@code Threshold}.
     *
     * @param internalCommit whether the changes are committed
     */
    @Override
    public void delete(boolean internalCommit) {
        // The delete bit is set first. Dependents are then detached while this CPU's links and
        // status are still intact, since the helpers and the group and remote checks below read
        // them. initDefaults runs after all of that because it resets the links and sets status to
        // 0.
        setStatusDelete(true);
        removeFromAssociatedConsoleDatas(internalCommit, getThreshold());
        removeFromAssociatedExtenderDatas(internalCommit, getThreshold());
        removeFromAssociatedUserDatas(internalCommit, getThreshold());
        // Below the config version compared here, the link from this CPU to its real CPU is
        // followed and that CPU's own real-CPU link is cleared. From that version on, all active
        // CPUs are scanned for virtual ones that point here.
        if (getConfigDataManager().getConfigMetaData().getVersion() < 0x00030003) {
            if (null != getRealCpuData()) {
                Threshold cpuOldThreshold = getRealCpuData().getThreshold();
                getRealCpuData().setThreshold(getThreshold());
                getRealCpuData().setRealCpuData(null);
                if (internalCommit) {
                    getRealCpuData().commit(getThreshold());
                }
                getRealCpuData().setThreshold(cpuOldThreshold);
            }
        } else {
            removeFromVirtualCpus(internalCommit, getThreshold());
        }
        // Group members point to their group through their group id. Every active CPU or group
        // that names this one is detached with setGroupData(null), which also removes it from this
        // group's child list.
        if (isGroup()) {
            for (CpuData cpuData : getConfigDataManager().getActiveCpusAndGroups()) {
                if (this.equals(cpuData.getGroupData())) {
                    Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(getThreshold());
                    cpuData.setGroupData(null);
                    cpuData.setThreshold(oldThreshold);
                }
            }
        }
        // isRemote needs the remote bit and no switch CPU of its own. Sessions that point to this
        // CPU are detached through setSwitchCpuData(null) under this CPU's threshold, with no
        // separate commit per session.
        if (isRemote()) {
            for (CpuData cpuData : getConfigDataManager().getActiveCpusAndGroups()) {
                if (this.equals(cpuData.getSwitchCpuData())) {
                    Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(getThreshold());
                    cpuData.setSwitchCpuData(null);
                    cpuData.setThreshold(oldThreshold);
                }
            }
        }
        // Clears every field and both child lists. The commit below then records the reset state
        // under this CPU's threshold when internalCommit is true.
        initDefaults();
        if (internalCommit) {
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // The no-argument form always commits the deletion together with its dependent changes.
        delete(true);
    }
    // </editor-fold>
}
