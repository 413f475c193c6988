/*
 * Holds one CPU entry of a configuration. The entry has a name, a status bit word, eight packed
 * extender slots, and 1-based references to a console, a real CPU, a group CPU, a switch CPU and a
 * session configuration, all resolved by oid through the ConfigDataManager. Each plain setter
 * announces its change through firePropertyChange with a PROPERTY_ constant, and rollbackImplImpl
 * maps those same constants back to the setters. readData and writeData move the fields through
 * the config stream in one fixed order that both must share. Group children and sessions live as
 * in-memory lists on the parent CPU and are reported through a separate listener support. delete
 * strips this CPU from consoles, extenders, users, virtual CPUs, group members and sessions before
 * resetting it to defaults.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ParentNameable;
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

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class CpuData extends AbstractData implements DataObject, Communicatable, ParentNameable, ExtenderFeature, PortFeature {

    /**
     * Used for per-field DEBUG traces while reading and writing, for the fixed-color fallback
     * error and for notes on extenders that point elsewhere.
     */
    private static final System.Logger LOG = System.getLogger(CpuData.class.getName());

    /**
     * Prefix of every property name below; the change events and rollbackImplImpl match on the
     * full prefixed strings.
     */
    public static final String PROPERTY_BASE = "CpuData.";

    // name
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    // status
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Sub-property names for single bits of the status word; BIT_FIELD_MAP pairs each with its
     * mask in TeraConstants.Cpu.Status.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_ALLOWPRIVATE = PROPERTY_STATUS + ".AllowPrivate";
    public static final String PROPERTY_STATUS_FORCEPRIVATE = PROPERTY_STATUS + ".ForcePrivate";
    public static final String PROPERTY_STATUS_FIXFRAME = PROPERTY_STATUS + ".FixFrame";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_PRIVATE = PROPERTY_STATUS + ".Private";
    public static final String PROPERTY_STATUS_VIRTUAL = PROPERTY_STATUS + ".Virtual";
    public static final String PROPERTY_STATUS_REFERENCE = PROPERTY_STATUS + ".Reference";
    public static final String PROPERTY_STATUS_GROUP = PROPERTY_STATUS + ".Group";
    public static final String PROPERTY_STATUS_SWITCH = PROPERTY_STATUS + ".Switch";
    public static final String PROPERTY_STATUS_2STEP = PROPERTY_STATUS + ".2Step";
    public static final String PROPERTY_STATUS_REMOTE = PROPERTY_STATUS + ".Remote";
    public static final String PROPERTY_STATUS_EXCLUSIVE = PROPERTY_STATUS + ".Exclusive";
    public static final String PROPERTY_STATUS_MSCDISABLE = PROPERTY_STATUS + ".MscDisable";
    public static final String PROPERTY_STATUS_ACCESSDIALOG = PROPERTY_STATUS + ".AccessDialog";
    public static final String PROPERTY_STATUS_SESSIONFOLLOW = PROPERTY_STATUS + ".SessionFollow";

    // console is 1-based: value 0 means none, value n means the console data with oid n - 1
    public static final String FIELD_CONSOLE = "Console";
    public static final String PROPERTY_CONSOLE = PROPERTY_BASE + FIELD_CONSOLE;

    // realCpu is 1-based: value 0 means none, value n means the cpu data with oid n - 1
    public static final String FIELD_REAL_CPU = "RealCpu";
    public static final String PROPERTY_REAL_CPU = PROPERTY_BASE + FIELD_REAL_CPU;

    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;

    /**
     * Number of ports; isOnline compares it with the count of online extenders and isAvailable
     * requires it to be non-zero for real CPUs.
     */
    public static final String FIELD_PORTS = "Ports";
    public static final String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;

    // Extender is 1-based but is stored bitmapped with the cpu index as upper 2 bytes. value 0 means none, value n means the extender data with oid n - 1
    public static final String FIELD_EXTENDER = "Extender";
    public static final String PROPERTY_EXTENDER = PROPERTY_BASE + FIELD_EXTENDER;
    /**
     * CpuIndex is the upper 16 bits of the same extender slot, reported as its own property so
     * rollback can restore each half separately.
     */
    public static final String FIELD_CPUINDEX = "CpuIndex";
    public static final String PROPERTY_CPUINDEX = PROPERTY_BASE + FIELD_CPUINDEX;

    // group is 1-based: value 0 means none, value n means the cpu data with oid n - 1
    public static final String FIELD_GROUP = "Group";
    public static final String PROPERTY_GROUP = PROPERTY_BASE + FIELD_GROUP;

    // switchCpu is 1-based: value 0 means none, value n means the cpu data with oid n - 1
    public static final String FIELD_SWITCHCPU = "SwitchCpu";
    public static final String PROPERTY_SWITCHCPU = PROPERTY_BASE + FIELD_SWITCHCPU;

    public static final String FIELD_SPORT = "SPort";
    public static final String PROPERTY_SPORT = PROPERTY_BASE + FIELD_SPORT;

    /**
     * SessionConfig has its own property name but no own field: its accessors read and write
     * sPort.
     */
    public static final String FIELD_SESSION_CONFIG = "SessionConfig";
    public static final String PROPERTY_SESSION_CONFIG = PROPERTY_BASE + FIELD_SESSION_CONFIG;

    public static final String FIELD_CPUCOLOR = "CpuColor";
    public static final String PROPERTY_CPUCOLOR = PROPERTY_BASE + FIELD_CPUCOLOR;

    public static final String FIELD_APORT = "APort";
    public static final String PROPERTY_APORT = PROPERTY_BASE + FIELD_APORT;

    public static final String FIELD_FIXCOLOR = "FixColor";
    public static final String PROPERTY_FIXCOLOR = PROPERTY_BASE + FIELD_FIXCOLOR;

    public static final String FIELD_DLG_RESPONSE = "DlgResponse";
    public static final String PROPERTY_DLG_RESPONSE = PROPERTY_BASE + FIELD_DLG_RESPONSE;

    public static final String FIELD_DLG_DELAY = "DlgDelay";
    public static final String PROPERTY_DLG_DELAY = PROPERTY_BASE + FIELD_DLG_DELAY;

    public static final String FIELD_RESERVED = "Reserved";
    public static final String PROPERTY_RESERVED = PROPERTY_BASE + FIELD_RESERVED;

    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    /**
     * Names of the list events fired on pcsExt when sessions or group children are added or
     * removed; the values carried are list sizes, not references.
     */
    public static final String FIELD_ADDSWITCHCPU = "AddSwitchCpu";
    public static final String PROPERTY_ADDSWITCHCPU = PROPERTY_BASE + FIELD_ADDSWITCHCPU;
    public static final String FIELD_REMOVESWITCHCPU = "RemoveSwitchCpu";
    public static final String PROPERTY_REMOVESWITCHCPU = PROPERTY_BASE + FIELD_REMOVESWITCHCPU;

    public static final String FIELD_ADDGROUP = "AddGroup";
    public static final String PROPERTY_ADDGROUP = PROPERTY_BASE + FIELD_ADDGROUP;
    public static final String FIELD_REMOVEGROUP = "RemoveGroup";
    public static final String PROPERTY_REMOVEGROUP = PROPERTY_BASE + FIELD_REMOVEGROUP;

    /**
     * Maps the status property to the bit entries that split it; only PROPERTY_STATUS has an
     * entry, and PRENEW has accessors but no entry here.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // A HashSet keeps no order, so code reading these entries must not depend on iteration
        // order.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();

        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_ACTIVE, TeraConstants.Cpu.Status.ACTIVE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_ALLOWPRIVATE, TeraConstants.Cpu.Status.ALLOWPRIVATE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_FORCEPRIVATE, TeraConstants.Cpu.Status.FORCEPRIVATE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_FIXFRAME, TeraConstants.Cpu.Status.FIXFRAME));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_DELETE, TeraConstants.Cpu.Status.DELETE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_NEW_DATA, TeraConstants.Cpu.Status.NEW));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_ONLINE, TeraConstants.Cpu.Status.ONLINE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_PRIVATE, TeraConstants.Cpu.Status.PRIVATE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_VIRTUAL, TeraConstants.Cpu.Status.VIRTUAL));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_SWITCH, TeraConstants.Cpu.Status.SWITCH));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_GROUP, TeraConstants.Cpu.Status.GROUP));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_REFERENCE, TeraConstants.Cpu.Status.REFERENCE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_2STEP, TeraConstants.Cpu.Status.TWOSTEP));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_REMOTE, TeraConstants.Cpu.Status.REMOTE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_EXCLUSIVE, TeraConstants.Cpu.Status.EXCLUSIVE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_MSCDISABLE, TeraConstants.Cpu.Status.MSCDISABLE));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_ACCESSDIALOG, TeraConstants.Cpu.Status.DIALOG));
        bitMapStatus.add(new BitFieldEntry(CpuData.PROPERTY_STATUS_SESSIONFOLLOW, TeraConstants.Cpu.Status.FOLLOW));


        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        // Both the inner collection and the outer map are wrapped unmodifiable, so this shared
        // static table cannot be changed at run time.
        bitMaps.put(CpuData.PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    /**
     * Count of reserved ints; readData and writeData each move exactly this many after the dialog
     * fields.
     */
    public static final int RESERVED_SIZE = 1;

    private String name = "";
    private int status = 0;
    private int console = 0;
    private int realCpu = 0;
    private int id = 0;
    private int ports = 0;
    /**
     * Eight slots, each packing a CPU index in the upper 16 bits and a 1-based extender reference
     * in the lower 16; for example 0x00030005 is CPU index 3 and extender oid 4.
     */
    private final int[] extender = createArrayInt(8);
    private int group;
    private int switchCpu;
    private int sPort;
    private int cpuColor = 0;
    private int aPort = 0;
    /**
     * NONE is the default; with version V0306, setting any other color also sets the FIXFRAME
     * status bit.
     */
    private FixColor fixColor = FixColor.NONE;
    private int dlgResponse;
    private int dlgDelay;
    private final int[] reserved = createArrayInt(RESERVED_SIZE);
    private boolean internalChange = false;

    /**
     * Session CPUs that name this CPU as their switch CPU; filled by setSwitchCpuData on the
     * session side, never read from the config stream.
     */
    private final List<CpuData> sessions = new ArrayList<>();
    /**
     * Member CPUs that name this CPU as their group; maintained by setGroupData on the child side.
     */
    private final List<CpuData> groupDatas = new ArrayList<>();

    /**
     * Separate listener support for the session and group list events, fired directly rather than
     * through the firePropertyChange the field setters use.
     */
    private final PropertyChangeSupport pcsExt;

    public CpuData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        pcsExt = new PropertyChangeSupport(this);
        initCommitRollback();
    }

    /**
     * Resets through the setters, so each reset fires its own change event; the two relation lists
     * are cleared directly at the end and fire nothing on pcsExt.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();

        for (int i = 0; i < reserved.length; ++i) {
            setReserved(i, 0);
        }

        // Clearing goes through the object-level setters, so 0 (meaning none) is stored in each
        // reference.
        setConsoleData(null);
        for (int i = 0; i < extender.length; ++i) {
            setExtenderData(i, null);
        }

        // Zeroing clears every bit, including REFERENCE; setStatus only registers a reference CPU
        // when that bit is set, and does not unregister one.
        setStatus(0);

        setId(0);
        setName("");
        setPorts(0);
        setRealCpuData(null);
        // setGroupData(null) and setSwitchCpuData(null) also take this CPU out of the old parent's
        // child or session list before the reference becomes 0.
        setGroupData(null);
        setSPort(0);
        setSessionConfig(0);
        setCpuColor(0);
        // Under version V0306 this also clears the FIXFRAME bit just zeroed above, firing one more
        // status event.
        setFixColor(FixColor.NONE);
        setSwitchCpuData(null);
        setDlgResponse(0);
        setDlgDelay(0);
        setInternalChange(false);

        sessions.clear();
        groupDatas.clear();
    }

    /**
     * Listeners added here receive only the AddSwitchCpu, RemoveSwitchCpu, AddGroup and
     * RemoveGroup events.
     */
    public void addExtendedPropertyChangeListener(PropertyChangeListener listener) {
        pcsExt.addPropertyChangeListener(listener);
    }

    public void removeExtendedPropertyChangeListener(PropertyChangeListener listener) {
        pcsExt.removePropertyChangeListener(listener);
    }

    public int getConsole() {
        return console;
    }

    /**
     * Takes the raw 1-based value; setConsoleData converts from an object, so a console with oid 4
     * is stored as 5.
     */
    public void setConsole(int console) {
        int oldValue = this.console;
        this.console = console;
        firePropertyChange(PROPERTY_CONSOLE, oldValue, this.console);
    }

    /**
     * Private raw accessors: outside code goes through getGroupData and setGroupData, which also
     * keep the group child lists in step.
     */
    private int getGroup() {
        return group;
    }

    private void setGroup(int group) {
        int oldValue = this.group;
        this.group = group;
        firePropertyChange(PROPERTY_GROUP, oldValue, this.group);
    }

    /**
     * Private raw accessors: outside code goes through getSwitchCpuData and setSwitchCpuData,
     * which also keep the session lists in step.
     */
    private int getSwitchCpu() {
        return switchCpu;
    }

    private void setSwitchCpu(int switchCpu) {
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

    /**
     * Returns sPort, the same field getSPort returns, so SessionConfig and SPort are one stored
     * value under two property names.
     */
    public int getSessionConfig() {
        return sPort;
    }

    /**
     * Writes sPort but reports PROPERTY_SESSION_CONFIG; a later setSPort sees the value set here
     * as its old value.
     */
    public void setSessionConfig(int sessionConfig) {
        int oldValue = this.sPort;
        this.sPort = sessionConfig;
        firePropertyChange(PROPERTY_SESSION_CONFIG, oldValue, this.sPort);
    }

    public int getCpuColor() {
        return cpuColor;
    }

    public void setCpuColor(int cpuColor) {
        int oldValue = this.cpuColor;
        this.cpuColor = cpuColor;
        firePropertyChange(PROPERTY_CPUCOLOR, oldValue, this.cpuColor);
    }

    public int getAPort() {
        return aPort;
    }

    public void setAPort(int aPort) {
        int oldValue = this.aPort;
        this.aPort = aPort;
        firePropertyChange(PROPERTY_APORT, oldValue, this.aPort);
    }

    public FixColor getFixColor() {
        return fixColor;
    }

    public void setFixColor(FixColor fixColor) {
        FixColor oldValue = this.fixColor;
        this.fixColor = fixColor;
        firePropertyChange(PROPERTY_FIXCOLOR, oldValue, this.fixColor);
        // Only under configuration version V0306 is the FIXFRAME bit derived from the color: any
        // color other than NONE sets it, and NONE clears it. This fires a status event after the
        // color event.
        if (this.getConfigDataManager().getConfigMetaData().getVersion() == Version.V0306)
            setStatusFixFrame(this.getFixColor() != FixColor.NONE);
    }

    /**
     * idx must be below RESERVED_SIZE, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public int getReserved(int idx) {
        return reserved[idx];
    }

    public void setReserved(int idx, int reserved) {
        int oldValue = this.reserved[idx];
        this.reserved[idx] = reserved;
        // The slot index travels with the event so rollback can restore the right slot through
        // indizes[0].
        firePropertyChange(PROPERTY_RESERVED, oldValue, this.reserved[idx], idx);
    }

    public int getCpuIndex(int idx) {
        // Arithmetic shift: slot 0x00030005 gives 3; if bit 31 of the slot is set, the result is
        // negative.
        return extender[idx] >> 16;
    }

    public void setCpuIndex(int idx, int cpuIndex) {
        int oldValue = getCpuIndex(idx);
        // Keeps the extender half and replaces only the upper half; for example slot 0x00020007
        // with cpuIndex 3 becomes 0x00030007.
        extender[idx] = extender[idx] & 0x0000FFFF;
        extender[idx] = extender[idx] | (cpuIndex << 16);
        firePropertyChange(PROPERTY_CPUINDEX, oldValue, cpuIndex, idx);
    }

    public int getExtender(int idx) {
        // The lower 16 bits are the 1-based extender reference, with 0 meaning none.
        return extender[idx] & 0x0000FFFF;
    }

    public void setExtender(int idx, int extender) {
        int oldValue = this.extender[idx] & 0x0000FFFF;
        // Keeps the CPU index half and ORs in the new value without masking it, so callers pass
        // numbers below 0x10000; for example slot 0x00030005 with 9 becomes 0x00030009.
        this.extender[idx] = this.extender[idx] & 0xFFFF0000;
        this.extender[idx] = this.extender[idx] | extender;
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

    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    @Override
    public int getPorts() {
        return ports;
    }

    @Override
    public void setPorts(int ports) {
        int oldValue = this.ports;
        this.ports = ports;
        firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
    }

    public int getRealCpu() {
        return realCpu;
    }

    public void setRealCpu(int realCpu) {
        int oldValue = this.realCpu;
        this.realCpu = realCpu;
        firePropertyChange(PROPERTY_REAL_CPU, oldValue, this.realCpu);
    }

    public int getDlgDelay() {
        return dlgDelay;
    }

    public void setDlgDelay(int dlgDelay) {
        int oldValue = this.dlgDelay;
        this.dlgDelay = dlgDelay;
        firePropertyChange(PROPERTY_DLG_DELAY, oldValue, this.dlgDelay);
    }

    public int getDlgResponse() {
        return dlgResponse;
    }

    public void setDlgResponse(int dlgResponse) {
        int oldValue = this.dlgResponse;
        this.dlgResponse = dlgResponse;
        firePropertyChange(PROPERTY_DLG_RESPONSE, oldValue, this.dlgResponse);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        // Any status write with the REFERENCE bit set registers this CPU as the manager's
        // reference CPU before the change event fires.
        if (Utilities.areBitsSet(status, TeraConstants.Cpu.Status.REFERENCE))
            this.getConfigDataManager().setReferenceCpuData(this);
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Each isStatus test checks its own mask against the current status word with
     * Utilities.areBitsSet.
     */
    public boolean isStatusPreNew() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.PRENEW);
    }

    public boolean isStatusActive() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.ACTIVE);
    }

    public boolean isStatusAllowPrivate() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.ALLOWPRIVATE);
    }

    public boolean isStatusForcePrivate() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.FORCEPRIVATE);
    }

    public boolean isStatusFixFrame() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.FIXFRAME);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.DELETE);
    }

    public boolean isStatusNewData() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.NEW);
    }

    public boolean isStatusOnline() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.ONLINE);
    }

    public boolean isStatusPrivate() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.PRIVATE);
    }

    public boolean isStatusVirtual() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.VIRTUAL);
    }

    public boolean isStatusReference() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.REFERENCE);
    }

    public boolean isStatusGroup() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.GROUP);
    }

    public boolean isStatusSwitch() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.SWITCH);
    }

    public boolean isStatusSwitchSubItem() {
        // A switch sub-item has the SWITCH bit set and a positive SPort value, which is the same
        // field as SessionConfig.
        return isStatusSwitch() && getSPort() > 0;
    }

    public boolean isStatus2Step() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.TWOSTEP);
    }

    public boolean isStatusRemote() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.REMOTE);
    }

    public boolean isStatusExclusive() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.EXCLUSIVE);
    }

    public boolean isStatusMscDisable() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.MSCDISABLE);
    }

    public boolean isStatusAccessDialog() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.DIALOG);
    }

    public boolean isStatusSessionFollow() {
        return Utilities.areBitsSet(this.getStatus(), TeraConstants.Cpu.Status.FOLLOW);
    }

    /**
     * Each setStatus setter rebuilds the whole word and passes it to setStatus, so each call fires
     * a full status event and reapplies the REFERENCE registration rule.
     */
    public void setStatusPreNew(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.PRENEW));
    }

    public void setStatusActive(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.ACTIVE));
    }

    public void setStatusAllowPrivate(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.ALLOWPRIVATE));
    }

    public void setStatusForcePrivate(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.FORCEPRIVATE));
    }

    public void setStatusFixFrame(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.FIXFRAME));
    }

    public void setStatusDelete(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.DELETE));
    }

    public void setStatusNewData(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.NEW));
    }

    public void setStatusOnline(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.ONLINE));
    }

    public void setStatusPrivate(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.PRIVATE));
    }

    public void setStatusVirtual(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.VIRTUAL));
    }

    public void setStatusReference(boolean enabled) {
        // Turning the bit off clears the manager's reference first; turning it on registers
        // through setStatus, because the new word then has REFERENCE set.
        if (!enabled) {
            this.getConfigDataManager().setReferenceCpuData(null);
        }
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.REFERENCE));
    }

    public void setStatusGroup(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.GROUP));
    }

    public void setStatusSwitch(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.SWITCH));
    }

    public void setStatus2Step(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.TWOSTEP));
    }

    public void setStatusRemote(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.REMOTE));
    }

    public void setStatusExclusive(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.EXCLUSIVE));
    }

    public void setStatusMscDisable(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.MSCDISABLE));
    }

    public void setStatusAccessDialog(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.DIALOG));
    }

    public void setStatusSessionFollow(boolean enabled) {
        this.setStatus(Utilities.setBits(this.getStatus(), enabled, TeraConstants.Cpu.Status.FOLLOW));
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    public void setInternalChange(boolean internalChange) {
        boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }

    /**
     * A read-only view over the live list, so later adds and removes show through it.
     */
    public Collection<CpuData> getSessionDatas() {
        return Collections.unmodifiableCollection(sessions);
    }

    public boolean hasSessions() {
        return !sessions.isEmpty();
    }

    /**
     * Adds a session to the list.
     *
     * @param sessionData the session which should be added.
     */
    public void addSession(CpuData sessionData) {
        // Duplicates are ignored and fire nothing; the event carries the old and new list sizes.
        int oldSize = this.sessions.size();
        if (!this.sessions.contains(sessionData)) {
            this.sessions.add(sessionData);
            this.pcsExt.firePropertyChange(PROPERTY_ADDSWITCHCPU, oldSize, sessions.size());
        }
    }

    /**
     * Removes a session from the list.
     *
     * @param sessionData the session which should be removed.
     */
    public void removeSession(CpuData sessionData) {
        // Always tries to fire, but PropertyChangeSupport drops events whose old and new values
        // are equal, so removing an absent session notifies nobody.
        int oldSize = this.sessions.size();
        this.sessions.remove(sessionData);
        this.pcsExt.firePropertyChange(PROPERTY_REMOVESWITCHCPU, oldSize, sessions.size());
    }

    public Collection<CpuData> getGroupChildren() {
        // A read-only view over the live list of group members.
        return Collections.unmodifiableCollection(groupDatas);
    }

    public boolean hasGroupChildren() {
        return !groupDatas.isEmpty();
    }

    /**
     * Adds a group child to the list.
     *
     * @param cpuData the group child which should be added.
     */
    public void addGroupChild(CpuData cpuData) {
        // Duplicates are ignored and fire nothing; the event carries the old and new list sizes.
        int oldSize = this.groupDatas.size();
        if (!this.groupDatas.contains(cpuData)) {
            this.groupDatas.add(cpuData);
            this.pcsExt.firePropertyChange(PROPERTY_ADDGROUP, oldSize, groupDatas.size());
        }
    }

    /**
     * Removes a group child from the list.
     *
     * @param cpuData the group child which should be removed.
     */
    public void removeGroupChild(CpuData cpuData) {
        // Removing an absent member leaves the size unchanged, so PropertyChangeSupport fires
        // nothing.
        int oldSize = this.groupDatas.size();
        this.groupDatas.remove(cpuData);
        this.pcsExt.firePropertyChange(PROPERTY_REMOVEGROUP, oldSize, groupDatas.size());
    }

    /**
     * Reverses a recorded change by dispatching on the property name to the matching setter with
     * the stored value. Indexed properties use indizes[0] as the slot, and unknown names are
     * ignored. Each setter fires a new change event in turn.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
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
            // The Extender and CpuIndex halves are restored separately, each leaving the other
            // half of the slot untouched.
            setExtender(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_CPUINDEX.equals(propertyName)) {
            setCpuIndex(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_GROUP.equals(propertyName)) {
            // Group and switch CPU are restored through the raw private setters, so the parents'
            // child and session lists are not updated here.
            setGroup(Integer.class.cast(value));
        } else if (PROPERTY_SWITCHCPU.equals(propertyName)) {
            setSwitchCpu(Integer.class.cast(value));
        } else if (PROPERTY_SPORT.equals(propertyName)) {
            setSPort(Integer.class.cast(value));
        } else if (PROPERTY_SESSION_CONFIG.equals(propertyName)) {
            // SPort and SessionConfig both land in sPort.
            setSessionConfig(Integer.class.cast(value));
        } else if (PROPERTY_CPUCOLOR.equals(propertyName)) {
            setCpuColor(Integer.class.cast(value));
        } else if (PROPERTY_APORT.equals(propertyName)) {
            setAPort(Integer.class.cast(value));
        } else if (PROPERTY_FIXCOLOR.equals(propertyName)) {
            // Under V0306 this also changes the FIXFRAME bit, as a normal set does.
            setFixColor(FixColor.class.cast(value));
        } else if (PROPERTY_DLG_DELAY.equals(propertyName)) {
            setDlgDelay(Integer.class.cast(value));
        } else if (PROPERTY_DLG_RESPONSE.equals(propertyName)) {
            setDlgResponse(Integer.class.cast(value));
        } else if (PROPERTY_RESERVED.equals(propertyName)) {
            setReserved(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        }
    }

    /**
     * Writes the fields in exactly the order readData consumes them; changing one side without the
     * other shifts every later field in the stream.
     */
    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_NAME);
        // The name field is 32 bytes from version V0505 on and 16 before; in anonymized mode the
        // id replaces the name, so id 42 is written as CPU_00042.
        cfgWriter.writeString(this.getConfigDataManager().isAnonymized() ? String.format("CPU_%05d", getId()) : getName(), Version.greaterOrEquals(this.getConfigDataManager().getConfigMetaData().getVersion(), Version.V0505) ? 32 : 16);
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        cfgWriter.writeInteger(getStatus());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_CONSOLE);
        cfgWriter.writeInteger(getConsole());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_REAL_CPU);
        cfgWriter.writeInteger(getRealCpu());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_ID);
        cfgWriter.writeInteger(getId());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_PORTS);
        cfgWriter.writeInteger(getPorts());
        // Each of the eight slots goes out as one int rebuilt from its two halves; CPU index 3 and
        // extender 5 give 0x00030005.
        for (int idx = 0; idx < extender.length; ++idx) {
            if (LOG.isLoggable(System.Logger.Level.DEBUG))
                LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}[{2}]", getFqn(), FIELD_EXTENDER, idx);
            int value = getCpuIndex(idx) << 16;
            value |= getExtender(idx);
            cfgWriter.writeInteger(value);
        }
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_GROUP);
        cfgWriter.writeInteger(getGroup());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_SWITCHCPU);
        cfgWriter.writeInteger(getSwitchCpu());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_SPORT);
        cfgWriter.writeInteger(getSPort());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_CPUCOLOR);
        cfgWriter.writeInteger(getCpuColor());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_APORT);
        cfgWriter.writeInteger(getAPort());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_FIXCOLOR);
        // The fixed color goes out as its RGB code, which readData turns back with
        // FixColor.valueOf.
        cfgWriter.writeInteger(getFixColor().getRGBCode());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_DLG_RESPONSE);
        // The dialog fields take two bytes each; the cast keeps only the low 16 bits, so 70000
        // becomes 4464.
        cfgWriter.writeShort((short) getDlgResponse());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_DLG_DELAY);
        cfgWriter.writeShort((short) getDlgDelay());
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_RESERVED);
        for (int idx = 0; idx < reserved.length; ++idx) {
            if (LOG.isLoggable(System.Logger.Level.DEBUG))
                LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}[{2}]", getFqn(), FIELD_RESERVED, idx);
            cfgWriter.writeInteger(reserved[idx]);
        }
    }

    /**
     * Every value is read from the stream even when it is then dropped, which keeps the stream
     * position in step. A value is applied only when isPropertyChangedByUI reports no pending UI
     * edit for that property.
     */
    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_NAME);
        // The width must match writeData: 32 bytes from V0505 on, 16 before.
        String str = cfgReader.readString(Version.greaterOrEquals(this.getConfigDataManager().getConfigMetaData().getVersion(), Version.V0505) ? 32 : 16);
        if (!isPropertyChangedByUI(PROPERTY_NAME))
            setName(str);

        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        // Status is applied before fixColor is read, and the fixed-color fallback below depends on
        // that. Applying it also registers a reference CPU when the REFERENCE bit is set.
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS))
            setStatus(status);

        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_CONSOLE);
        int console = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CONSOLE))
            setConsole(console);

        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_REAL_CPU);
        int realCpu = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_REAL_CPU))
            setRealCpu(realCpu);

        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_ID);
        int id = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID))
            setId(id);

        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_PORTS);
        int ports = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORTS))
            setPorts(ports);

        for (int idx = 0; idx < extender.length; ++idx) {
            if (LOG.isLoggable(System.Logger.Level.DEBUG))
                LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}[{2}]", getFqn(), FIELD_EXTENDER, idx);
            int extender = cfgReader.readInteger();
            // The UI check is per slot, and a UI-edited slot keeps both its extender half and its
            // CPU index half.
            if (!isPropertyChangedByUI(PROPERTY_EXTENDER, idx)) {
                // Splits the int, so 0x00030005 sets extender 5 and CPU index 3.
                setExtender(idx, extender & 0x0000FFFF);
                setCpuIndex(idx, extender >> 16);
            }
        }

        // Group and switch CPU are set through the raw private setters, so a load leaves the
        // parent CPUs' child and session lists as they were.
        int group = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_GROUP))
            setGroup(group);

        int switchCpu = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SWITCHCPU))
            setSwitchCpu(switchCpu);

        int sPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SPORT))
            setSPort(sPort);

        int cpuColor = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CPUCOLOR))
            setCpuColor(cpuColor);

        int aPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_APORT))
            setAPort(aPort);

        // The RGB code written by writeData comes back here as an int.
        int fixColor = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_FIXCOLOR)) {
            // A stored color of 0 with the FIXFRAME bit already set becomes RED. Otherwise the
            // code is mapped through FixColor.valueOf, and a code that valueOf rejects with
            // IllegalArgumentException falls back to NONE with an error logged.
            if ((fixColor == 0) && isStatusFixFrame())
                setFixColor(FixColor.RED);
            else
                try {
                    setFixColor(FixColor.valueOf(fixColor));
                } catch (IllegalArgumentException e) {
                    setFixColor(FixColor.NONE);
                    LOG.log(System.Logger.Level.ERROR, "set fixcolor to NONE", e);
                }
        }

        // Read as shorts to match the two-byte writes.
        int dlgResponse = cfgReader.readShort();
        if (!isPropertyChangedByUI(PROPERTY_DLG_RESPONSE))
            setDlgResponse(dlgResponse);

        int dlgDelay = cfgReader.readShort();
        if (!isPropertyChangedByUI(PROPERTY_DLG_DELAY))
            setDlgDelay(dlgDelay);

        for (int idx = 0; idx < reserved.length; ++idx) {
            if (LOG.isLoggable(System.Logger.Level.DEBUG))
                LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}[{2}]", getFqn(), FIELD_RESERVED, idx);
            int reserved = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_RESERVED))
                setReserved(idx, reserved);
        }

        // The test uses the id just read from the stream, even when a pending UI edit kept the id
        // field from changing.
        if (id == 0) { // no valid id read: drop the session and group relations
            sessions.clear();
            groupDatas.clear();
        }
    }

    /**
     * Collects the referenced extenders whose own status has the Extender ONLINE bit; empty slots
     * are already dropped by getExtenderDatas.
     */
    public Collection<ExtenderData> getOnlineExtenders() {
        Collection<ExtenderData> onlineExtenders = new ArrayList<>();
        for (ExtenderData extenderData : this.getExtenderDatas()) {
            if (null != extenderData) {
                if (Utilities.areBitsSet(extenderData.getStatus(), TeraConstants.Extender.Status.ONLINE)) {
                    onlineExtenders.add(extenderData);
                }
            }
        }
        return onlineExtenders;
    }

    public boolean isAvailable() {
        // Available means active and either virtual, or real with ports and no real CPU reference.
        // For example, active, not virtual, ports 2 and realCpu 0 gives true, while realCpu 5
        // gives false.
        return isStatusActive() && (isStatusVirtual() || ((0 != this.getPorts()) && (0 == this.getRealCpu())));
    }

    public boolean isOnline() {
        // Online needs the active bit, at least one online extender, and exactly as many online
        // extenders as ports; ports 2 with one online extender gives false.
        boolean online = isStatusActive() && getOnlineExtenders().size() > 0 && getPorts() == getOnlineExtenders().size();
        // This query has a side effect: the result is written back into the ONLINE status bit
        // through setStatus.
        this.setStatusOnline(online);
        return online;
    }

    public boolean isReal() {
        return !isStatusVirtual();
    }

    public boolean isVirtual() {
        return isStatusVirtual();
    }

    public boolean isGroup() {
        return isStatusGroup();
    }

    public boolean isRemote() {
        // REMOTE with no switch CPU is a remote itself; REMOTE with a switch CPU is a session of
        // that CPU, see isSession.
        return isStatusRemote() && getSwitchCpu() == 0;
    }

    public boolean isSession() {
        return isStatusRemote() && getSwitchCpu() != 0;
    }

    public ConsoleData getConsoleData() {
        // Converts the 1-based stored value to an oid for the manager lookup; a stored 0 asks for
        // oid -1.
        return this.getConfigDataManager().getConsoleData(console - 1);
    }

    public void setConsoleData(ConsoleData consoleData) {
        // Stores oid + 1 so that 0 can mean no console.
        setConsole((null == consoleData) ? 0 : consoleData.getOId() + 1);
    }

    @Override
    public ExtenderData getExtenderData(int idx) {
        // The oid is the lower 16 bits minus one; the CPU index half plays no part.
        return this.getConfigDataManager().getExtenderData(getExtender(idx) - 1);
    }

    @Override
    public Collection<ExtenderData> getExtenderDatas() {
        // Keeps slot order but drops slots whose lookup gave null, so positions in the result need
        // not match slot indices.
        Collection<ExtenderData> extenderDatas = new ArrayList<>();
        for (int i = 0; i < this.extender.length; ++i) {
            ExtenderData extenderData = getExtenderData(i);
            if (null != extenderData) {
                extenderDatas.add(extenderData);
            }
        }
        return extenderDatas;
    }

    @Override
    public void setExtenderData(int idx, ExtenderData extenderData) {
        setExtender(idx, (null == extenderData) ? 0 : extenderData.getOId() + 1);
    }

    public CpuData getRealCpuData() {
        return this.getConfigDataManager().getCpuData(getRealCpu() - 1);
    }

    public void setRealCpuData(CpuData cpuData) {
        setRealCpu((null == cpuData) ? 0 : cpuData.getOId() + 1);
    }

    public CpuData getGroupData() {
        return this.getConfigDataManager().getCpuData(getGroup() - 1);
    }

    public void setGroupData(CpuData cpuData) {
        // The old parent drops this CPU from its child list first, then the reference changes,
        // then the new parent lists it, so the link and both lists agree. Passing null only
        // detaches.
        CpuData oldValue = getGroupData();
        if (oldValue != null) {
            oldValue.removeGroupChild(this);
        }
        setGroup((null == cpuData) ? 0 : cpuData.getOId() + 1);
        if (cpuData != null) {
            cpuData.addGroupChild(this);
        }
    }

    @Override
    public String getParentName() {
        // The switch CPU's name for a session, otherwise null.
        if (getSwitchCpuData() != null) {
            return getSwitchCpuData().getName();
        }
        return null;
    }

    public CpuData getSwitchCpuData() {
        return this.getConfigDataManager().getCpuData(getSwitchCpu() - 1);
    }

    public void setSwitchCpuData(CpuData cpuData) {
        // The same three-step relink as setGroupData, applied to the switch CPU's session list.
        CpuData oldValue = getSwitchCpuData();
        if (oldValue != null) {
            oldValue.removeSession(this);
        }
        setSwitchCpu((null == cpuData) ? 0 : cpuData.getOId() + 1);
        if (cpuData != null) {
            cpuData.addSession(this);
        }
    }

    public RemoteData getSessionConfigData() {
        // The session config value is held in sPort, so this lookup uses SPort minus one as the
        // oid.
        return this.getConfigDataManager().getRemoteData(getSessionConfig() - 1);
    }

    public void setSessionConfigData(RemoteData remoteData) {
        setSessionConfig((null == remoteData) ? 0 : remoteData.getOId() + 1);
    }

    /**
     * Only extenders that point back to this CPU are cleared. Each takes the given threshold while
     * it changes and optionally commits, then gets its old threshold back. Other extenders are
     * logged at DEBUG and left as they are.
     */
    public void removeFromAssociatedExtenderDatas(boolean dependencyCommit, Threshold threshold) {
        for (ExtenderData extenderData : this.getExtenderDatas()) {
            if (this.equals(extenderData.getCpuData())) {
                Threshold oldThreshold = extenderData.getThreshold();
                extenderData.setThreshold(threshold);
                extenderData.setCpuData(null);
                if (dependencyCommit)
                    extenderData.commit(threshold);
                extenderData.setThreshold(oldThreshold);
            } else {
                LOG.log(System.Logger.Level.DEBUG, "{0} has {1} attached and it is not configured be attached to the CpuData.", this.getFqn(), extenderData.getFqn());
            }
        }
    }

    /**
     * For each active console, this denies access to this CPU, drops video access, clears private
     * status if set, and empties favorite slots holding this CPU. It also disconnects a console
     * showing this CPU. A commit happens only when something changed and dependencyCommit is true,
     * and each console's threshold is swapped for the work and restored after.
     */
    public void removeFromAssociatedConsoleDatas(boolean dependencyCommit, Threshold threshold) {
        for (ConsoleData consoleData : this.getConfigDataManager().getActiveConsoles()) {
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
            // Slots are scanned up to getFavoritesCount from the config metadata, and every slot
            // holding this CPU is cleared, not just the first.
            for (int i = 0; i < this.getConfigDataManager().getConfigMetaData().getFavoritesCount(); ++i) {
                if (this.equals(consoleData.getFavoriteData(i))) {
                    consoleData.setFavoriteData(i, null);
                    hasChanged = true;
                }
            }
            if (this.equals(consoleData.getCpuData())) {
                consoleData.setCpuData(null);
                // Disconnecting also clears video-only status.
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
     * The same steps as for consoles, applied to active users and user groups, without the private
     * status and connected-CPU parts.
     */
    public void removeFromAssociatedUserDatas(boolean commitDependencies, Threshold threshold) {
        for (UserData userData : this.getConfigDataManager().getActiveUsersAndGroups()) {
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
            for (int i = 0; i < this.getConfigDataManager().getConfigMetaData().getFavoritesCount(); ++i) {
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

    public void removeFromVirtualCpus(boolean commitDependencies, Threshold threshold) {
        for (CpuData cpuData : this.getConfigDataManager().getActiveCpus()) {
            // Matches virtual CPUs whose stored realCpu equals this oid + 1, the 1-based form, and
            // sets their realCpu to 0 under the given threshold.
            if (cpuData.isVirtual() && (cpuData.getRealCpu() == this.getOId() + 1)) {
                Threshold oldThreshold = cpuData.getThreshold();
                cpuData.setThreshold(threshold);
                cpuData.setRealCpu(0);
                cpuData.setThreshold(oldThreshold);
            }
        }
    }

    /**
     * Order matters. References in other objects are removed while this CPU still holds its status
     * and links, and the group and remote checks read the status before initDefaults zeroes it.
     * That zeroing also clears the DELETE bit set at the start. All dependants change under this
     * CPU's threshold.
     */
    @Override
    public void delete(boolean internalCommit) {

        // mark as deleted, then remove all cpu references in consoles, extenders, users, user groups and virtual cpus
        setStatusDelete(true);

        removeFromAssociatedConsoleDatas(internalCommit, this.getThreshold());
        removeFromAssociatedExtenderDatas(internalCommit, this.getThreshold());
        removeFromAssociatedUserDatas(internalCommit, this.getThreshold());
        removeFromVirtualCpus(internalCommit, this.getThreshold());

        // detach the group children and sessions of this cpu
        if (isGroup()) {
            // Members are found by scanning active CPUs and groups rather than groupDatas, because
            // setGroupData(null) removes each member from groupDatas while the loop runs.
            for (CpuData cpuData : this.getConfigDataManager().getActiveCpusAndGroups()) {
                if (this.equals(cpuData.getGroupData())) {
                    Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(this.getThreshold());
                    cpuData.setGroupData(null);
                    cpuData.setThreshold(oldThreshold);
                }
            }
        }
        if (isRemote()) {
            // Sessions are found the same way, and setSwitchCpuData(null) takes each out of this
            // CPU's session list.
            for (CpuData cpuData : this.getConfigDataManager().getActiveCpusAndGroups()) {
                if (this.equals(cpuData.getSwitchCpuData())) {
                    Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(this.getThreshold());
                    cpuData.setSwitchCpuData(null);
                    cpuData.setThreshold(oldThreshold);
                }
            }
        }

        // put defaults for all fields
        initDefaults();

        // --> commit
        if (internalCommit) {
            // Commits with this CPU's own threshold, after the dependants have been changed and
            // possibly committed.
            commit(this.getThreshold());
        }
    }

    @Override
    public void delete() {
        // The no-argument form always commits.
        delete(true);
    }

}
