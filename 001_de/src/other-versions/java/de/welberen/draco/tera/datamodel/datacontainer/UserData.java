/*
 * Keeps one user or group entry of the configuration model. It holds plain fields, the status and
 * rights bit words, two per-CPU access bitsets, favorite CPU slots and a group link, and its field
 * setters fire change events through the support inherited from AbstractData. writeData and
 * readData move the same fields through CfgWriter and CfgReader in one fixed order, and the tail
 * of that layout depends on the configuration version, so the two methods must be changed
 * together. readData still consumes every field but applies only those the UI has not changed.
 * Group membership is mirrored in memory: setGroupData updates this record's group number and the
 * parents' child lists, which fire AddGroup and RemoveGroup events on a separate support, while
 * delete detaches member CPUs before resetting the record through initDefaults.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.AdvancedBitSet;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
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
 * A user or user group record of the configuration. Status and rights are bit fields. Per-CPU
 * access is held in two bitsets indexed by CPU OId. CPU and group references are stored as OId +
 * 1, with 0 meaning none.
 */
public final class UserData extends AbstractData implements DataObject, AccessControlObject, FavoriteObject, TeraCommunicatable {
    /**
     * Used only at FINER level, for per-field tracing in writeData and readData.
     */
    private static final Logger LOG = Logger.getLogger(UserData.class.getName());

    /**
     * Property names are this prefix plus a field name, e.g. "UserData.Name".
     */
    public static final String PROPERTY_BASE = "UserData.";

    public static final String FIELD_VIDEO_ACCESS = "VideoAccess";
    public static final String PROPERTY_VIDEO_ACCESS = PROPERTY_BASE + FIELD_VIDEO_ACCESS;

    public static final String FIELD_NO_ACCESS = "NoAccess";
    public static final String PROPERTY_NO_ACCESS = PROPERTY_BASE + FIELD_NO_ACCESS;

    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;

    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public static final String FIELD_PASSWORD = "Password";
    public static final String PROPERTY_PASSWORD = PROPERTY_BASE + FIELD_PASSWORD;

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * These sub-property names stand for single status bits, and BIT_FIELD_MAP ties each one to
     * its mask.
     */
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_NEW = PROPERTY_STATUS + ".New";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";

    public static final String FIELD_RIGHTS = "Rights";
    public static final String PROPERTY_RIGHTS = PROPERTY_BASE + FIELD_RIGHTS;

    public static final String FIELD_FULLNAME = "FullName";
    public static final String PROPERTY_FULLNAME = PROPERTY_BASE + FIELD_FULLNAME;

    public static final String FIELD_PRIORITY = "Priority";
    public static final String PROPERTY_PRIORITY = PROPERTY_BASE + FIELD_PRIORITY;

    public static final String FIELD_GROUP = "Group";
    public static final String PROPERTY_GROUP = PROPERTY_BASE + FIELD_GROUP;
    public static final String PROPERTY_STATUS_GROUP = PROPERTY_STATUS + ".Group";

    public static final String FIELD_ADSYNC = "AdSync";
    public static final String PROPERTY_STATUS_ADSYNC = PROPERTY_STATUS + ".AdSync";

    public static final String FIELD_ADLOCK = "AdLock";
    public static final String PROPERTY_STATUS_ADLOCK = PROPERTY_STATUS + ".AdLock";

    public static final String FIELD_CPU = "Cpu";
    public static final String PROPERTY_CPU = PROPERTY_BASE + FIELD_CPU;

    public static final String FIELD_MODE = "Mode";
    public static final String PROPERTY_MODE = PROPERTY_BASE + FIELD_MODE;

    /**
     * These sub-property names stand for single rights bits, and BIT_FIELD_MAP ties each one to
     * its mask.
     */
    public static final String PROPERTY_RIGHTS_FTP = PROPERTY_RIGHTS + ".FTP";
    public static final String PROPERTY_RIGHTS_POWER = PROPERTY_RIGHTS + ".POWER";
    public static final String PROPERTY_RIGHTS_SUPER = PROPERTY_RIGHTS + ".SUPER";
    public static final String PROPERTY_RIGHTS_SNMP = PROPERTY_RIGHTS + ".SNMP";
    public static final String PROPERTY_RIGHTS_LDAP = PROPERTY_RIGHTS + ".LDAP";
    public static final String PROPERTY_RIGHTS_ADMIN = PROPERTY_RIGHTS + ".ADMIN";
    public static final String PROPERTY_RIGHTS_CONNECT = PROPERTY_RIGHTS + ".CONNECT";

    /**
     * FIELD_FAVORITE has no PROPERTY_ constant, because favorite events use the name
     * "FavoriteObject.Favorite" instead.
     */
    public static final String FIELD_FAVORITE = "Favorite";
    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    public static final String FIELD_GUID = "GUID";
    public static final String PROPERTY_GUID = PROPERTY_BASE + FIELD_GUID;

    /**
     * AddGroup and RemoveGroup are fired only on pcsExt, with the child list size before and after
     * as values.
     */
    public static final String FIELD_ADDGROUP = "AddGroup";
    public static final String PROPERTY_ADDGROUP = PROPERTY_BASE + FIELD_ADDGROUP;

    public static final String FIELD_REMOVEGROUP = "RemoveGroup";
    public static final String PROPERTY_REMOVEGROUP = PROPERTY_BASE + FIELD_REMOVEGROUP;

    /**
     * This maps the Status and Rights properties to their named bits. The masks must equal the
     * ones used by the isStatus*, hasRight* and setter methods below.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    static {
        // A HashSet has no iteration order, so code reading these entries must not depend on their
        // order.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        // The status bits combine, e.g. group plus active gives 0x80010000, which isStatusGroup
        // and isStatusActive both report as set.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GROUP, 0x00010000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ADSYNC, 0x00020000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ADLOCK, 0x00040000));
        // 0x80000000 is the int sign bit, so an active status value is negative.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW, 0x40000000));

        Collection<BitFieldEntry> bitMapRights = new HashSet<>();
        // Admin (0x20) and super (0x80) are the two rights bits that the constructor's listener
        // watches.
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_ADMIN, 0x00000020));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_SUPER, 0x00000080));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_FTP, 0x00000002));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_POWER, 0x00000010));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_SNMP, 0x00000200));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_LDAP, 0x00000100));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_CONNECT, 0x00000400));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        // The inner collections and the outer map are all wrapped unmodifiable, so callers can't
        // alter the shared static table.
        bitMaps.put(PROPERTY_RIGHTS, Collections.unmodifiableCollection(bitMapRights));
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    /**
     * Name and password start empty and are written as fixed 16-character fields.
     */
    private String name = "";
    private String password = "";
    /**
     * Status and rights are bit words whose named bits are listed in BIT_FIELD_MAP.
     */
    private int status = 0;
    private int rights = 0;

    /**
     * Bit i of each set belongs to the CPU with OId i, and writeData packs them as 32 CPUs per
     * int.
     */
    private final AdvancedBitSet videoAccess;
    private final AdvancedBitSet noAccess;
    /**
     * Each slot holds a CPU OId + 1, and 0 means an empty slot.
     */
    private final int[] favorite;

    /**
     * This is true while initDefaults runs and while readData rebuilds the bitsets, and other code
     * can query it through isInitMode.
     */
    private boolean init = false;

    private String fullName = "";
    /**
     * Priority, group, CPU and mode are stored only from configuration version 196613 on. Group
     * and CPU hold OId + 1, with 0 meaning none.
     */
    private int priority = 0;
    private int group = 0;
    private int cpu = 0;
    private int mode = 0;
    /**
     * The GUID is 16 bytes, the same length that readData reads, and initDefaults resets it to
     * zeros.
     */
    private byte[] guid = new byte[16];
    /**
     * This flag is kept only in memory, because writeData does not write it. It can still be
     * restored through rollbackImplImpl.
     */
    private boolean internalChange = false;
    /**
     * These are users whose group points at this record. The list is kept only in memory and is
     * not written to the configuration.
     */
    private final List<UserData> groupDatas = new ArrayList<>();

    /**
     * This support is separate from the shared one and only carries AddGroup and RemoveGroup
     * events.
     */
    private final PropertyChangeSupport pcsExt = new PropertyChangeSupport(this);

    /**
     * Without a config data manager, default-sized bitsets and 16 favorite slots are used and no
     * rights listener is registered.
     */
    public UserData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();

        if (configDataManager == null) {
            videoAccess = new AdvancedBitSet();
            noAccess = new AdvancedBitSet();
            favorite = createArrayInt(16);

        } else {
            // Both bitsets are sized from the metadata CPU count, and the favorite array is sized
            // from the metadata favorites count.
            videoAccess = new AdvancedBitSet(getConfigDataManager().getConfigMetaData().getCpuCount());
            noAccess = new AdvancedBitSet(getConfigDataManager().getConfigMetaData().getCpuCount());
            favorite = createArrayInt(configDataManager.getConfigMetaData().getFavoritesCount());

            // when the admin or super right is granted, the access settings are cleared
            getPropertyChangeSupport().addPropertyChangeListener(PROPERTY_RIGHTS, new java.beans.PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // The property change support is shared with other records, so an event only
                    // counts when its index equals this user's OId. Access is cleared only on a
                    // transition from unset to set of the super bit (0x80) or the admin bit
                    // (0x20). Re-setting an already granted right leaves access alone.
                    if (evt instanceof IndexedPropertyChangeEvent
                            && ((IndexedPropertyChangeEvent) evt).getIndex() == getOId()) {
                        // Rights events come from setRights with Integer values, so these casts
                        // hold for that source.
                        Integer oldValue = (Integer) evt.getOldValue();
                        Integer newValue = (Integer) evt.getNewValue();
                        // For example, old 0x02 and new 0x22 sets admin and clears access. Old
                        // 0x22 and new 0xA2 sets super and also clears it. Old 0xA2 and new 0x22
                        // sets neither bit newly, so nothing is cleared.
                        if ((!Utilities.areBitsSet(oldValue, 0x00000080) && Utilities.areBitsSet(newValue, 0x00000080))
                                || (!Utilities.areBitsSet(oldValue, 0x00000020) && Utilities.areBitsSet(newValue, 0x00000020))) {
                            // Only indices below the CPU count are reset, which covers every CPU
                            // known to the metadata.
                            for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); i++) {
                                // The bitsets are written directly, so no VideoAccess or NoAccess
                                // change events are fired for the cleared CPUs.
                                noAccess.set(i, false);
                                videoAccess.set(i, false);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void initDefaults() {
        super.initDefaults();
        // The flag is set for the whole reset and then forced false at the end, whatever value it
        // had on entry.
        init = true;
        videoAccess.clear();
        noAccess.clear();

        // Each setter fires its own change event, so listeners see every field drop to its
        // default.
        setName("");
        setPassword("");
        setPriority(0);
        // setRights(0) never newly sets the admin or super bit, so the rights listener clears
        // nothing here. The access defaults come from the clear above and the loop below.
        setRights(0);
        setStatus(0);
        setFullName("");
        // Passing null takes this user out of its old parent's child list before the group number
        // drops to 0.
        setGroupData(null);
        setInternalChange(false);
        setGuid(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // Only this record's list of children is emptied. The children's own group numbers are not
        // touched here.
        groupDatas.clear();

        // The default is no access to every CPU and video access to none. For example, with 64
        // CPUs bits 0 to 63 of noAccess end up set.
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); i++) {
            noAccess.set(i, true);
        }
        // Each slot is set to 0 through setFavoriteData(i, null), which fires one indexed event
        // per slot.
        for (int i = 0; i < favorite.length; i++) {
            setFavoriteData(i, null);
        }

        init = false;
    }

    /**
     * Listeners registered here only receive group membership events, not field changes.
     */
    public void addExtendedPropertyChangeListener(final PropertyChangeListener listener) {
        pcsExt.addPropertyChangeListener(listener);
    }

    public void removeExtendedPropertyChangeListener(PropertyChangeListener listener) {
        pcsExt.removePropertyChangeListener(listener);
    }

    /**
     * This writes the flag directly, and later calls to initDefaults or readData overwrite it.
     */
    public void setInitMode(boolean initMode) {
        this.init = initMode;
    }

    public boolean isInitMode() {
        return init;
    }

    /**
     * A null input takes the argument-less setBits path. Otherwise the CPU OIds are passed as bit
     * indices. The bitset is changed directly and no change event is fired.
     */
    public void setLockControlCpus(Collection<CpuData> cpuDatas) {
        if (null == cpuDatas) {
            videoAccess.setBits();
        } else {
            // toArray fixes an order so that bitIndex[i] is the OId of cds[i]. A null element
            // throws NullPointerException at getOId.
            int[] bitIndex = new int[cpuDatas.size()];
            CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
            for (int i = 0; i < bitIndex.length; i++) {
                bitIndex[i] = cds[i].getOId();
            }
            videoAccess.setBits(bitIndex);
        }
    }

    /**
     * This follows the same rules as setLockControlCpus, but for the no access bitset.
     */
    public void setLockVideoCpus(Collection<CpuData> cpuDatas) {
        if (null == cpuDatas) {
            noAccess.setBits();
        } else {
            int[] bitIndex = new int[cpuDatas.size()];
            CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
            for (int i = 0; i < bitIndex.length; i++) {
                bitIndex[i] = cds[i].getOId();
            }
            noAccess.setBits(bitIndex);
        }
    }

    @Override
    public int getId() {
        // The id is 1-based, e.g. OId 0 gives id 1.
        return getOId() + 1;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Like the other field setters, this captures the old value before assigning so that the event
     * carries both values.
     */
    public void setName(String name) {
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        final String oldValue = this.password;
        this.password = password;
        firePropertyChange(PROPERTY_PASSWORD, oldValue, this.password);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        final String oldValue = this.fullName;
        this.fullName = fullName;
        firePropertyChange(PROPERTY_FULLNAME, oldValue, this.fullName);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        final int oldValue = this.priority;
        this.priority = priority;
        firePropertyChange(PROPERTY_PRIORITY, oldValue, this.priority);
    }

    /**
     * Returns the raw stored number, OId + 1. It is private, so outside code reaches the group
     * only through getGroupData and setGroupData.
     */
    private int getGroup() {
        return group;
    }

    /**
     * This only stores the number and touches no child list. It is called from setGroupData and
     * from readData.
     */
    private void setGroup(int group) {
        final int oldValue = this.group;
        this.group = group;
        firePropertyChange(PROPERTY_GROUP, oldValue, this.group);
    }
    public int getCpu() {
        return cpu;
    }

    /**
     * This takes the raw OId + 1 form. setCpuData converts from a record.
     */
    public void setCpu(int cpu) {
        final int oldValue = this.cpu;
        this.cpu = cpu;
        firePropertyChange(PROPERTY_CPU, oldValue, this.cpu);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        final int oldValue = this.mode;
        this.mode = mode;
        firePropertyChange(PROPERTY_MODE, oldValue, this.mode);
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        final int oldValue = this.rights;
        this.rights = rights;
        firePropertyChange(PROPERTY_RIGHTS, oldValue, this.rights);
    }

    public boolean hasRightAdmin() {
        // Tests the field directly. For example, rights 0x22 has the admin bit, while rights 0x02
        // does not.
        return Utilities.areBitsSet(rights, 0x00000020);
    }

    public void setRightAdmin(boolean enabled) {
        // The whole word is read, one bit is changed and the result goes back through setRights.
        // So one Rights event fires with the full old and new words, and the constructor's
        // listener compares their bits.
        setRights(Utilities.setBits(getRights(), enabled, 0x00000020));
    }

    public boolean hasRightSuper() {
        return Utilities.areBitsSet(rights, 0x00000080);
    }

    public void setRightSuper(boolean enabled) {
        // Granting super to a user who lacked it clears all of that user's access bits through the
        // constructor's listener.
        setRights(Utilities.setBits(getRights(), enabled, 0x00000080));
    }

    public boolean hasRightFTP() {
        return Utilities.areBitsSet(rights, 0x00000002);
    }

    public void setRightFTP(boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, 0x00000002));
    }

    public boolean hasRightPower() {
        return Utilities.areBitsSet(rights, 0x00000010);
    }

    public void setRightPower(boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, 0x00000010));
    }

    public boolean hasRightSNMP() {
        return Utilities.areBitsSet(rights, 0x00000200);
    }

    public void setRightSNMP(boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, 0x00000200));
    }

    public boolean hasRightLDAP() {
        return Utilities.areBitsSet(rights, 0x00000100);
    }

    public void setRightLDAP(boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, 0x00000100));
    }

    public boolean hasRightConnect() {
        return Utilities.areBitsSet(rights, 0x00000400);
    }

    public void setRightConnect(boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, 0x00000400));
    }

    public int getStatus() {
        return status;
    }

    /**
     * Replaces the whole word. The bit setters below all route through here, so each of them fires
     * one Status event.
     */
    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), 0x20000000);
    }

    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), 0x40000000);
    }

    /**
     * This mask is the int sign bit, so the test works on a negative status value.
     */
    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), 0x80000000);
    }

    public boolean isStatusGroup() {
        return Utilities.areBitsSet(getStatus(), 0x00010000);
    }

    public boolean isStatusAdSync() {
        return Utilities.areBitsSet(getStatus(), 0x00020000);
    }

    public boolean isStatusAdLock() {
        return Utilities.areBitsSet(getStatus(), 0x00040000);
    }

    public void setStatusDelete(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x20000000));
    }

    public void setStatusNew(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x40000000));
    }

    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x80000000));
    }

    public void setStatusGroup(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00010000));
    }

    public void setStatusAdLock(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00040000));
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    /**
     * The new value is only stored and announced. Nothing else in this class reads it apart from
     * the getter.
     */
    public void setInternalChange(boolean internalChange) {
        final boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }

    public byte[] getGuid() {
        return guid;
    }

    /**
     * The given array reference is stored as is, and writeData later writes whatever array is held
     * at that point.
     */
    public void setGuid(byte[] guid) {
        final byte[] oldValue = this.guid;
        this.guid = guid;
        firePropertyChange(PROPERTY_GUID, oldValue, this.guid);
    }

    public UserData getGroupData() {
        // The stored value is OId + 1, so group 0, meaning no group, looks up index -1.
        return getConfigDataManager().getUserData(getGroup() - 1);
    }

    /**
     * The order matters. This user leaves the old group's child list before the group number
     * changes and joins the new group's list afterwards. Without the first step the old parent
     * would keep a stale child. The stored number is OId + 1, e.g. a group with OId 4 is stored as
     * 5, and null stores 0.
     */
    public void setGroupData(UserData userData) {
        // The old parent is looked up from the current group number before that number is changed.
        final UserData oldValue = getGroupData();
        if (oldValue != null) {
            oldValue.removeGroupChild(this);
        }
        setGroup(null == userData ? 0 : userData.getOId() + 1);
        if (userData != null) {
            userData.addGroupChild(this);
        }
    }

    public CpuData getCpuData() {
        // The stored value is OId + 1, so cpu 0, meaning none, looks up index -1.
        return getConfigDataManager().getCpuData(getCpu() - 1);
    }

    public void setCpuData(CpuData cpuData) {
        // For example, a CPU with OId 9 is stored as 10, and null is stored as 0.
        setCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    /**
     * This reflects only the in-memory list, which readData and initDefaults empty.
     */
    public boolean hasGroupChildren() {
        return !groupDatas.isEmpty();
    }

    /**
     * Duplicates are not checked, so the same user can be listed twice. The event carries the old
     * and new sizes.
     */
    public void addGroupChild(UserData userData) {
        final int oldSize = groupDatas.size();
        groupDatas.add(userData);
        // After an add the sizes always differ by one, e.g. 2 to 3, so this event always fires.
        pcsExt.firePropertyChange(PROPERTY_ADDGROUP, oldSize, groupDatas.size());
    }

    /**
     * If the user is not in the list, both sizes are equal and PropertyChangeSupport fires no
     * event.
     */
    public void removeGroupChild(UserData userData) {
        final int oldSize = groupDatas.size();
        // List.remove takes out only the first equal element, so a user that was added twice stays
        // listed once.
        groupDatas.remove(userData);
        pcsExt.firePropertyChange(PROPERTY_REMOVEGROUP, oldSize, groupDatas.size());
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // For the two access properties, indizes[0] is the CPU OId that setVideoAccess and
        // setNoAccess passed as the event index.
        if (PROPERTY_VIDEO_ACCESS.equals(propertyName)) {
            // Boolean.TRUE.equals treats null or any non-Boolean value as false.
            setVideoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));

        } else if (PROPERTY_NO_ACCESS.equals(propertyName)) {
            setNoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));

        } else if (PROPERTY_NAME.equals(propertyName)) {
            // String.class.cast lets null through unchanged, so a null name can be restored.
            setName(String.class.cast(value));

        } else if (PROPERTY_PASSWORD.equals(propertyName)) {
            setPassword(String.class.cast(value));

        } else if (PROPERTY_FULLNAME.equals(propertyName)) {
            setFullName(String.class.cast(value));

        } else if (PROPERTY_PRIORITY.equals(propertyName)) {
            // The value is cast to Integer and then unboxed to int, so a null value throws
            // NullPointerException here and in the other int branches.
            setPriority(Integer.class.cast(value));

        } else if (PROPERTY_GROUP.equals(propertyName)) {
            // The stored value is OId + 1, so 1 is subtracted before the lookup. Unlike readData,
            // this goes through setGroupData, so the old and new parents' child lists are both
            // updated.
            setGroupData(getConfigDataManager().getUserData(Integer.class.cast(value) - 1));

        } else if (PROPERTY_CPU.equals(propertyName)) {
            // The CPU is restored as the raw stored number, without a lookup.
            setCpu(Integer.class.cast(value));

        } else if (PROPERTY_MODE.equals(propertyName)) {
            setMode(Integer.class.cast(value));

        } else if (PROPERTY_STATUS.equals(propertyName)) {
            // Status and rights are restored through their setters, so undoing a rights change
            // fires a Rights event again and runs the listener once more.
            setStatus(Integer.class.cast(value));

        } else if (PROPERTY_RIGHTS.equals(propertyName)) {
            setRights(Integer.class.cast(value));

        } else if ("FavoriteObject.Favorite".equals(propertyName)) {
            // Here indizes[0] is the slot index that setFavorite passed as the event index.
            setFavorite(indizes[0], Integer.class.cast(value));

        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            // Any other property name falls through with no change.
            setInternalChange(Boolean.class.cast(value));
        }
    }

    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // isLoggable is checked once, so the argument arrays are built only when FINER tracing is
        // on.
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        if (isStatusGroup()) {
            // Anonymized output uses the 1-based id, e.g. OId 6 gives "GROUP_00007", in the same
            // 16-character field.
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("GROUP_%05d", getId()) : getName(), 16);
        } else {
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("USER_%05d", getId()) : getName(), 16);
        }

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PASSWORD});
        // When the output is anonymized, the password is written as an empty 16-character field.
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 16);

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        // Status is written before rights. readData reads them in the same order, and the two
        // orders must stay equal.
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RIGHTS});
        cfgWriter.writeInteger(getRights());

        // video access bit field, one integer per 32 cpus
        int lckControl[] = videoAccess.getAsIntArray(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_VIDEO_ACCESS, idx});
            cfgWriter.writeInteger(lckControl[idx]);
        }

        // no access bit field, one integer per 32 cpus
        int lckVideo[] = noAccess.getAsIntArray(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NO_ACCESS, idx});
            cfgWriter.writeInteger(lckVideo[idx]);
        }

        // favorite(16)
        for (int idx = 0; idx < 16; idx++) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_FAVORITE, idx});
            // For example, slot 0 = 3 and slot 16 = 5 pack to 3 + (5 << 16) = 327683. Before
            // version 196613 only the low value 3 is written.
            int fav = getFavorite(idx);
            if (getConfigDataManager().getConfigMetaData().getVersion() >= 196613) {
                // At this version idx + 16 reaches slot 31, so the favorites array needs at least
                // 32 slots.
                fav += (getFavorite(idx + 16) << 16);
            }
            cfgWriter.writeInteger(fav);
        }

        // The 32-character full name exists only from version 196609 on.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FULLNAME});
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 32);
        }

        // Priority, group, CPU, mode and the 16-byte GUID exist only from version 196613 on. Group
        // and CPU are written as their stored OId + 1 values, with 0 for none.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196613) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PRIORITY});
            cfgWriter.writeInteger(getPriority());

            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_GROUP});
            // Group and CPU are written in their raw OId + 1 form, which readData stores back
            // through setGroup and setCpu.
            cfgWriter.writeInteger(getGroup());

            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CPU});
            cfgWriter.writeInteger(getCpu());

            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_MODE});
            cfgWriter.writeInteger(getMode());

            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_GUID});
            // The array is written as it is held, and readData reads 16 bytes back.
            cfgWriter.writeByteArray(getGuid());
        }
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final String theFullName;
        final String theName;
        final String thePassword;
        final int theGroup;
        final int theCpu;
        final int thePriority;
        final int theStatus;
        final int theRights;

        // The child list is emptied here. setGroup below only stores the number, so the list
        // refills only through setGroupData or addGroupChild.
        groupDatas.clear();

        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        // Each value is read even when it will not be applied, so the stream position stays in
        // step with the fixed layout.
        theName = cfgReader.readString(16);
        // A value the UI has already changed is kept, and the one read from the stream is dropped.
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(theName);
        }

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PASSWORD});
        thePassword = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
            setPassword(thePassword);
        }

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        theStatus = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(theStatus);
        }

        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_RIGHTS});
        theRights = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RIGHTS)) {
            setRights(theRights);
        }

        // The init flag stays set while both access bit fields are rebuilt from the stream, and it
        // is cleared again before the favorites are read.
        init = true;
        // The clear is skipped when the UI has changed this bitset, so those edits survive the
        // read.
        if (!isPropertyChangedByUI(PROPERTY_VIDEO_ACCESS)) {
            videoAccess.clear();
        }
        if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS)) {
            noAccess.clear();
        }

        // video access bit field, one integer per 32 cpus
        int lckControl[] = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_VIDEO_ACCESS, idx});
            lckControl[idx] = cfgReader.readInteger();
        }
        if (!isPropertyChangedByUI(PROPERTY_VIDEO_ACCESS)) {
            // The bitset is rebuilt from the words read, in the same 32-CPUs-per-int packing that
            // getAsIntArray produced.
            videoAccess.setFromInts(lckControl);
        }

        // no access bit field, one integer per 32 cpus
        int lckVideo[] = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NO_ACCESS, idx});
            lckVideo[idx] = cfgReader.readInteger();
        }
        if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS)) {
            noAccess.setFromInts(lckVideo);
        }

        // This is reset before the favorites are read, so setFavorite runs with init off.
        init = false;

        // favorite(16)
        for (int idx = 0; idx < 16; idx++) {
            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_FAVORITE, idx});
            // This local shadows the favorite field. setFavorite still writes into the field
            // array.
            final int favorite = cfgReader.readInteger();
            final int fav1to16;
            final int fav17to32;
            // For example, 327683 & 0xFFFF gives 3, which goes into slot idx.
            fav1to16 = favorite & 0xFFFF;
            // This single check covers all slots: if the UI changed any favorite, no favorite from
            // the stream is applied.
            if (!isPropertyChangedByUI("FavoriteObject.Favorite")) {
                setFavorite(idx, fav1to16);
                if (getConfigDataManager().getConfigMetaData().getVersion() >= 196613) {
                    // For example, 327683 >> 16 gives 5, which goes into slot idx + 16.
                    fav17to32 = favorite >> 16;
                    setFavorite(idx + 16, fav17to32);
                }
            }
        }

        // This version gate must match the one in writeData, or the later fields would be read
        // from the wrong offset.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FULLNAME});
            theFullName = cfgReader.readString(32);
            if (!isPropertyChangedByUI(PROPERTY_FULLNAME)) {
                setFullName(theFullName);
            }
        }

        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196613) {
            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PRIORITY});
            thePriority = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_PRIORITY)) {
                setPriority(thePriority);
            }

            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_GROUP});
            // The raw number is stored through setGroup, so no parent's child list is updated by
            // this read.
            theGroup = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_GROUP)) {
                setGroup(theGroup);
            }

            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_CPU});
            theCpu = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_CPU)) {
                setCpu(theCpu);
            }

            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_MODE});
            final int theMode = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_MODE)) {
                setMode(theMode);
            }

            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_GUID});
            // The GUID is always read as exactly 16 bytes, matching writeByteArray in writeData.
            final byte[] theGuid = cfgReader.readByteArray(16);
            if (!isPropertyChangedByUI(PROPERTY_GUID)) {
                setGuid(theGuid);
            }
        }
    }

    @Override
    public boolean isVideoAccess(CpuData cpuData) {
        // A null CPU counts as no access.
        return null == cpuData ? false : videoAccess.get(cpuData.getOId());
    }

    @Override
    public void setVideoAccess(CpuData cpuData, boolean locked) {
        if (null == cpuData) {
            return;
        }
        // The old bit is read before the change, so the event carries both the previous and the
        // new state.
        final boolean oldValue = videoAccess.get(cpuData.getOId());
        videoAccess.set(cpuData.getOId(), locked);
        // This is an indexed event with the CPU OId as index, and the rights listener and rollback
        // rely on that index.
        firePropertyChange(PROPERTY_VIDEO_ACCESS, oldValue, locked, cpuData.getOId());
    }

    @Override
    public Collection<CpuData> getVideoAccessCpuDatas() {
        // The set bit indices are CPU OIds, and the config data manager maps them to CPU records.
        return getConfigDataManager().getCpuData(videoAccess.getBits());
    }

    @Override
    public boolean isNoAccess(CpuData cpuData) {
        // A null CPU counts as no access, as in isVideoAccess.
        return null == cpuData ? false : noAccess.get(cpuData.getOId());
    }

    @Override
    public void setNoAccess(CpuData cpuData, boolean locked) {
        if (null == cpuData) {
            return;
        }
        final boolean oldValue = noAccess.get(cpuData.getOId());
        noAccess.set(cpuData.getOId(), locked);
        // The event index is the CPU OId, which rollbackImplImpl reads back as indizes[0].
        firePropertyChange(PROPERTY_NO_ACCESS, oldValue, locked, cpuData.getOId());
    }

    @Override
    public Collection<CpuData> getNoAccessCpuDatas() {
        // The set bit indices are CPU OIds, and the config data manager maps them to CPU records.
        return getConfigDataManager().getCpuData(noAccess.getBits());
    }

    /**
     * This follows the same rules as setLockVideoCpus, also for the no access bitset.
     */
    public void setNoAccessCpus(Collection<CpuData> cpuDatas) {
        if (null == cpuDatas) {
            noAccess.setBits();
        } else {
            int[] bitIndex = new int[cpuDatas.size()];
            CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
            for (int i = 0; i < bitIndex.length; i++) {
                // Each CPU OId becomes one bit index, in the order that toArray returns.
                bitIndex[i] = cds[i].getOId();
            }
            noAccess.setBits(bitIndex);
        }
    }

    @Override
    public int getFavorite(int idx) {
        // There is no bounds check, so an index outside the favorites count throws
        // ArrayIndexOutOfBoundsException.
        return favorite[idx];
    }

    @Override
    public void setFavorite(int idx, int favorite) {
        // There is no bounds check, so idx must lie within the favorite slots.
        final int oldValue = this.favorite[idx];
        this.favorite[idx] = favorite;
        // The event index is the slot, so rollback can restore the same slot.
        firePropertyChange("FavoriteObject.Favorite", oldValue, this.favorite[idx], idx);
    }

    @Override
    public CpuData getFavoriteData(int idx) {
        // Slot value 0 looks up index -1.
        return getConfigDataManager().getCpuData(favorite[idx] - 1);
    }

    @Override
    public Collection<CpuData> getFavoriteDatas() {
        // Empty slots are skipped, so positions in the result do not match slot indices.
        Collection<CpuData> cpuDatas = new ArrayList<>();
        for (int i = 0; i < favorite.length; i++) {
            // Each slot is resolved through getFavoriteData, so an empty slot and any value with
            // no matching CPU are both skipped.
            CpuData cpuData = getFavoriteData(i);
            if (null != cpuData) {
                cpuDatas.add(cpuData);
            }
        }
        return cpuDatas;
    }

    @Override
    public void setFavoriteData(int idx, CpuData cpuData) {
        // For example, a CPU with OId 2 is stored as 3, and null stores 0.
        setFavorite(idx, null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    @Override
    public void delete(boolean internalCommit) {
        // The delete bit is set first and fires a Status event before anything else changes.
        setStatusDelete(true);
        // For a group, every active CPU or CPU group that points at this record is detached from
        // it.
        if (isStatusGroup()) {
            for (CpuData cpuData : getConfigDataManager().getActiveCpusAndGroups()) {
                if (this.equals(cpuData.getGroupData())) {
                    // Around the detach, the CPU's threshold is set to this record's threshold and
                    // then set back to its own. So the detach runs under the same threshold that
                    // commit(getThreshold()) uses below.
                    Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(getThreshold());
                    cpuData.setGroupData(null); // remove the cpu from the group
                    cpuData.setThreshold(oldThreshold);
                }
            }
        }
        // This resets every field, including status back to 0, and it drops this record from its
        // parent's child list.
        initDefaults();
        if (internalCommit) {
            // When internalCommit is false, nothing is committed here and the changes stay
            // pending.
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // This deletes and commits in the same call.
        delete(true);
    }

}
