/*
 * Holds one user or user-group record of the configuration: name, password, full name, status and
 * rights bit masks, per-CPU video-access and no-access bit arrays, per-console login locks,
 * favorites, group links and a secret key. Setters capture the old value and pass each change to
 * firePropertyChange, and rollbackImplImpl replays a recorded value by property name through those
 * same setters. readData and writeData move the fields in one fixed order, and the string widths
 * and optional trailing blocks depend on the configuration version, so the two methods must change
 * together. Group membership is kept twice: as OId-plus-one indices in group and group2, and as a
 * child list on the parent that setGroupData keeps in step. Array sizes come from the
 * configuration meta data at construction.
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
import de.welberen.draco.tera.datamodel.Version;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance per user slot, addressed by its OId. Groups use the same class and are told apart
 * only by the GROUP status bit, which picks the anonymized name prefix in writeData and the CPU
 * cleanup in delete.
 */
public final class UserData extends AbstractData implements DataObject, AccessControlObject, FavoriteObject, Communicatable {

    /**
     * Used only for DEBUG traces of each field that is read or written. readData and writeData
     * check the level once per call, so log arguments are not built when tracing is off.
     */
    private static final System.Logger LOG = System.getLogger(UserData.class.getName());
    
    /**
     * Every property name is this prefix plus a field name, for example UserData.Name. Status and
     * rights sub-properties add a further suffix, such as UserData.Rights.ADMIN, and these are the
     * names paired with masks in BIT_FIELD_MAP.
     */
    public static final String PROPERTY_BASE = "UserData.";
    
    public static final String FIELD_VIDEO_ACCESS = "VideoAccess";
    public static final String PROPERTY_VIDEO_ACCESS = PROPERTY_BASE + FIELD_VIDEO_ACCESS;
    
    public static final String FIELD_NO_ACCESS = "NoAccess";
    public static final String PROPERTY_NO_ACCESS = PROPERTY_BASE + FIELD_NO_ACCESS;

    public static final String FIELD_LOGIN_LOCK = "LoginLock";
    public static final String PROPERTY_LOGIN_LOCK = PROPERTY_BASE + FIELD_LOGIN_LOCK;
    
    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;

    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public static final String FIELD_PASSWORD = "Password";
    public static final String PROPERTY_PASSWORD = PROPERTY_BASE + FIELD_PASSWORD;

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;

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
    
    public static final String PROPERTY_RIGHTS_FTP = PROPERTY_RIGHTS + ".FTP";
    public static final String PROPERTY_RIGHTS_POWER = PROPERTY_RIGHTS + ".POWER";
    public static final String PROPERTY_RIGHTS_SUPER = PROPERTY_RIGHTS + ".SUPER";
    public static final String PROPERTY_RIGHTS_SNMP = PROPERTY_RIGHTS + ".SNMP";
    public static final String PROPERTY_RIGHTS_LDAP = PROPERTY_RIGHTS + ".LDAP";
    public static final String PROPERTY_RIGHTS_ADMIN = PROPERTY_RIGHTS + ".ADMIN";
    public static final String PROPERTY_RIGHTS_CONNECT = PROPERTY_RIGHTS + ".CONNECT";
    public static final String PROPERTY_RIGHTS_2FA = PROPERTY_RIGHTS + ".2FA";

    public static final String FIELD_FAVORITE = "Favorite";
    public static final String PROPERTY_FAVORITE = PROPERTY_BASE + FIELD_FAVORITE;
    
    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;
    
    public static final String FIELD_GUID = "GUID";
    public static final String PROPERTY_GUID = PROPERTY_BASE + FIELD_GUID;

    public static final String FIELD_SECRET_KEY = "SecretKey";
    public static final String PROPERTY_SECRET_KEY = PROPERTY_BASE + FIELD_SECRET_KEY;

    public static final String FIELD_GROUP2 = "Group2";
    public static final String PROPERTY_GROUP2 = PROPERTY_BASE + FIELD_GROUP2;

    public static final String FIELD_ADDGROUP = "AddGroup";
    public static final String PROPERTY_ADDGROUP = PROPERTY_BASE + FIELD_ADDGROUP;

    public static final String FIELD_REMOVEGROUP = "RemoveGroup";
    public static final String PROPERTY_REMOVEGROUP = PROPERTY_BASE + FIELD_REMOVEGROUP;

    /**
     * For the two bit-mask properties Rights and Status, maps each sub-property name to its
     * TeraConstants mask. The map and each collection are wrapped unmodifiable, so callers can
     * only read them. The collections are HashSets, so iteration order does not follow insertion
     * order.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    
    static {
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GROUP, TeraConstants.User.Status.GROUP));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ADSYNC, TeraConstants.User.Status.ADSYNC));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ADLOCK, TeraConstants.User.Status.ADLOCK));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, TeraConstants.User.Status.ACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, TeraConstants.User.Status.DELETE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW, TeraConstants.User.Status.NEW));
        
        Collection<BitFieldEntry> bitMapRights = new HashSet<>();
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_ADMIN, TeraConstants.User.Rights.ADMIN));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_SUPER, TeraConstants.User.Rights.SUPER));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_FTP, TeraConstants.User.Rights.FTP));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_POWER, TeraConstants.User.Rights.POWER));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_SNMP, TeraConstants.User.Rights.SNMP));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_LDAP, TeraConstants.User.Rights.LDAP));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_CONNECT, TeraConstants.User.Rights.CONNECT));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_2FA, TeraConstants.User.Rights.TWOFA));
        
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_RIGHTS, Collections.unmodifiableCollection(bitMapRights));
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    
    private String name = "";
    private String password = "";
    /**
     * Status and rights are bit masks. Single flags are changed through the setStatus/setRight
     * helpers, which rewrite the whole int.
     */
    private int status = 0;
    private int rights = 0;
    /**
     * Holds one int per 32 CPUs, with a bit per CPU OId set through AccessControlObject. readData
     * may replace the whole array object, so callers should not keep a reference to it.
     */
    private int[] videoAccess;
    /**
     * Uses the same layout as videoAccess. A fresh user starts with every word at 0xFFFFFFFF, and
     * a SUPER or ADMIN grant clears it to 0.
     */
    private int[] noAccess;
    /**
     * Each slot holds a CPU OId plus one, with 0 meaning empty, as setFavoriteData and
     * getFavoriteData show. The field is final because its length is fixed at construction.
     */
    private final int[] favorite;
    /**
     * Raised by initDefaults and around the access-array part of readData. In this class it is
     * otherwise only exposed through isInitMode and setInitMode.
     */
    private boolean init = false;
    private String fullName = "";
    private int priority = 0;
    /**
     * Parent group stored as OId plus one, with 0 meaning none. Outside this class it is changed
     * through setGroupData, which also updates the parents' child lists.
     */
    private int group = 0;
    private int cpu = 0;
    private int mode = 0;
    /**
     * Sixteen bytes, the same length readData reads back. writeData writes whatever array is held.
     */
    private byte[] guid = new byte[16];
    /**
     * Extra group references, each stored as OId plus one with 0 meaning none. The array has 16
     * slots from V0404 on or when there is no manager, and 8 otherwise.
     */
    private final int[] group2;
    /**
     * One bit per console OId. The array length comes from getLoginLockCount.
     */
    private int[] loginLock;
    private String secretKey = "";

    private boolean internalChange = false;
    
    /**
     * Users whose group points at this object. The list is filled by addGroupChild, which
     * setGroupData calls on the new parent; writeData does not store it.
     */
    private final List<UserData> groupDatas = new ArrayList<>();
    
    /**
     * A separate listener list that receives only the add and remove group-child events. It is
     * kept apart from the change support passed to the constructor.
     */
    private final PropertyChangeSupport pcsExt = new PropertyChangeSupport(this);

    /**
     * Calls initCommitRollback before any field is set. The manager decides the array sizes, so an
     * object built without one gets fixed sizes and no rights listener.
     */
    public UserData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);

        initCommitRollback();

        // ohne ConfigDataManager keine nähere Initialisierung
        if (configDataManager == null) {
            // Without meta data there is no CPU count, so the access and login-lock arrays are
            // empty, and favorites and group2 get 16 slots each.
            videoAccess = new int[0];
            noAccess = new int[0];
            favorite = createArrayInt(16);
            loginLock = new int[0];
            group2 = createArrayInt(16);
            return;
        }
        
        // group2 has 16 slots from V0404 on and 8 before. readData and writeData loop up to
        // getUserLdapGroupSize, which must not exceed this length.
        if (Version.greaterOrEquals(configDataManager.getConfigMetaData().getVersion(), Version.V0404)) {
            group2 = createArrayInt(16);
        } else {
            group2 = createArrayInt(8);
        }
        // Integer division gives one word per 32 CPUs; for example, 256 CPUs give 8 words. A count
        // that is not a multiple of 32 is rounded down.
        videoAccess = new int[configDataManager.getConfigMetaData().getCpuCount() / 32];
        noAccess = new int[configDataManager.getConfigMetaData().getCpuCount() / 32];
        favorite = createArrayInt(configDataManager.getConfigMetaData().getFavoritesCount());
        loginLock = new int[configDataManager.getConfigMetaData().getLoginLockCount()];

        // A new user starts with no-access set in every word, the same state that initDefaults
        // restores.
        for (int i = 0; i < configDataManager.getConfigMetaData().getCpuCount() / 32; i++) {
            noAccess[i] = 0xFFFFFFFF;
        }
        
        // Reacts to rights changes. Only indexed events whose index equals this OId are handled,
        // so events for other objects on the same support are ignored. When the SUPER bit goes
        // from clear to set, or failing that the ADMIN bit does, both access arrays are zeroed.
        // For example, old 0 and new with SUPER set clears every word, while a bit that was
        // already set triggers nothing. The arrays are written directly, with no further events.
        getPropertyChangeSupport().addPropertyChangeListener(PROPERTY_RIGHTS, new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent) {
                    if (((IndexedPropertyChangeEvent) evt).getIndex() == getOId()) {
                        Integer oldValue = (Integer) evt.getOldValue();
                        Integer newValue = (Integer) evt.getNewValue();
                        if (!Utilities.areBitsSet(oldValue, TeraConstants.User.Rights.SUPER) && Utilities.areBitsSet(newValue, TeraConstants.User.Rights.SUPER)) {
                            /* Super User bekommt alles */
                            for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
                                videoAccess[i] = 0x00000000;
                                noAccess[i] = 0x00000000;
                            }
                        } else if (!Utilities.areBitsSet(oldValue, TeraConstants.User.Rights.ADMIN) && Utilities.areBitsSet(newValue, TeraConstants.User.Rights.ADMIN)) {
                            /* Admin bekommt alles */
                            for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
                                videoAccess[i] = 0x00000000;
                                noAccess[i] = 0x00000000;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets every scalar field through its setter while init is raised, so each reset goes
     * through the normal event path. It then writes the bit arrays directly: login locks and video
     * access to 0, no access to all ones. It reads the counts from the config data manager, so it
     * requires one.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        
        init = true;
        setName("");
        setPassword("");
        setPriority(0);
        setRights(0);
        setStatus(0);
        setFullName("");
        // setGroupData(null) runs before groupDatas.clear, so this user first leaves its old
        // parent's child list. The clear then only empties this object's own list; its children
        // keep their group value.
        setGroupData(null);
        setInternalChange(false);
        // Resets the GUID to sixteen zero bytes, matching the 16-byte field that readData reads.
        setGuid(new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
        setSecretKey("");
        groupDatas.clear();
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getLoginLockCount(); i++) {
            loginLock[i] = 0;
        }
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            videoAccess[i] = 0;
        }
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            noAccess[i] = 0xFFFFFFFF;
        }
        // Clears the favorites through setFavoriteData(null), which stores 0 per slot and fires
        // one indexed event for each.
        for (int i = 0; i < favorite.length; i++) {
            setFavoriteData(i, null);
        }
        init = false;
    }
    
    /**
     * Listeners registered here receive only PROPERTY_ADDGROUP and PROPERTY_REMOVEGROUP events,
     * whose old and new values are the child counts.
     */
    public void addExtendedPropertyChangeListener(final PropertyChangeListener listener) {
        pcsExt.addPropertyChangeListener(listener);
    }
    
    public void removeExtendedPropertyChangeListener(final PropertyChangeListener listener) {
        pcsExt.removePropertyChangeListener(listener);
    }
    
    public void setInitMode(final boolean initMode) {
        this.init = initMode;
    }
    
    public boolean isInitMode() {
        return this.init;
    }
    
    public int getGroup2Size() {
        return group2.length;
    }
    
    /**
     * Replaces the whole video-access set: every word is cleared, then the bit of each given CPU's
     * OId is set. The array is written directly, so unlike setVideoAccess no event fires.
     */
    public void setVideoAccessCpus(final Collection<CpuData> cpuDatas) {
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            videoAccess[i] = 0;
        }
        int[] bitIndex = new int[cpuDatas.size()];
        CpuData[] cds = cpuDatas.toArray(CpuData[]::new);
        for (int i = 0; i < bitIndex.length; i++) {
            AccessControlObject.setBit(videoAccess, cds[i].getOId(), true);
        }
    }
    
    /**
     * Ids are the OId plus one, so OId 0 is id 1. writeData uses this id to build anonymized
     * names.
     */
    @Override
    public int getId() {
        return getOId() + 1;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * All scalar setters follow this pattern: capture the old value, assign, then call
     * firePropertyChange with the property name and the old and new values. rollbackImplImpl later
     * replays such a value by name.
     */
    public void setName(final String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        String oldValue = this.password;
        this.password = password;
        firePropertyChange(PROPERTY_PASSWORD, oldValue, this.password);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(final String fullName) {
        String oldValue = this.fullName;
        this.fullName = fullName;
        firePropertyChange(PROPERTY_FULLNAME, oldValue, this.fullName);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(final int priority) {
        int oldValue = this.priority;
        this.priority = priority;
        firePropertyChange(PROPERTY_PRIORITY, oldValue, this.priority);
    }

    /**
     * Returns the raw OId-plus-one value. It is private so that callers go through getGroupData.
     */
    private int getGroup() {
        return group;
    }
    
    /**
     * Changes only the index. readData calls it directly, so on that path the child lists of the
     * old and new parent are not updated.
     */
    private void setGroup(final int group) {
        int oldValue = this.group;
        this.group = group;
        firePropertyChange(PROPERTY_GROUP, oldValue, this.group);
    }
    
    public int getCpu() {
        return cpu;
    }

    public void setCpu(final int cpu) {
        int oldValue = this.cpu;
        this.cpu = cpu;
        firePropertyChange(PROPERTY_CPU, oldValue, this.cpu);
    }
    
    public int getMode() {
        return mode;
    }

    public void setMode(final int mode) {
        int oldValue = this.mode;
        this.mode = mode;
        firePropertyChange(PROPERTY_MODE, oldValue, this.mode);
    }

    public int getRights() {
        return rights;
    }

    /**
     * Every right toggle goes through here, so each change produces one rights event carrying the
     * whole mask as old and new value.
     */
    public void setRights(final int rights) {
        int oldValue = this.rights;
        this.rights = rights;
        firePropertyChange(PROPERTY_RIGHTS, oldValue, this.rights);
    }
    
    /**
     * Each right is a mask in TeraConstants.User.Rights. The setters read the current mask, change
     * that one mask with Utilities.setBits and store the full result.
     */
    public boolean hasRightAdmin() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.ADMIN);
    }
    
    public void setRightAdmin(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.ADMIN));
    }
    
    public boolean hasRightSuper() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.SUPER);
    }
    
    public void setRightSuper(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.SUPER));
    }
    
    public boolean hasRightFTP() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.FTP);
    }
    
    public void setRightFTP(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.FTP));
    }
    
    public boolean hasRightPower() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.POWER);
    }
    
    public void setRightPower(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.POWER));
    }
    
    public boolean hasRightSNMP() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.SNMP);
    }
    
    public void setRightSNMP(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.SNMP));
    }

    public boolean hasRightLDAP() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.LDAP);
    }
    
    public void setRightLDAP(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.LDAP));
    }

    public boolean hasRightConnect() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.CONNECT);
    }
    
    public void setRightConnect(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.CONNECT));
    }

    public boolean hasRight2FactorAuthentication() {
        return Utilities.areBitsSet(this.rights, TeraConstants.User.Rights.TWOFA);
    }
    
    /**
     * Turning two-factor off also empties the secret key, which fires its own event. Turning it on
     * keeps any stored key.
     */
    public void setRight2FactorAuthentication(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, TeraConstants.User.Rights.TWOFA));
        if (!enabled) {
            setSecretKey("");
        }
    }
    
    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.User.Status.DELETE);
    }

    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.User.Status.NEW);
    }

    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.User.Status.ACTIVE);
    }

    public boolean isStatusGroup() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.User.Status.GROUP);
    }

    public boolean isStatusAdSync() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.User.Status.ADSYNC);
    }

    public boolean isStatusAdLock() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.User.Status.ADLOCK);
    }

    /**
     * Each status setter changes one mask and stores the full status, leaving the other bits as
     * they were.
     */
    public void setStatusDelete(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.User.Status.DELETE));
    }

    public void setStatusNew(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.User.Status.NEW));
    }

    public void setStatusActive(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.User.Status.ACTIVE));
    }

    public void setStatusGroup(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.User.Status.GROUP));
    }

    public void setStatusAdLock(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.User.Status.ADLOCK));
    }
    
    public boolean isInternalChange() {
        return internalChange;
    }

    public void setInternalChange(final boolean internalChange) {
        boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }
    
    public byte[] getGuid() {
        return guid;
    }

    /**
     * Keeps the reference passed in, and getGuid returns that same array.
     */
    public void setGuid(final byte[] guid) {
        byte[] oldValue = this.guid;
        this.guid = guid;
        firePropertyChange(PROPERTY_GUID, oldValue, this.guid);
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(final String secretKey) {
        String oldValue = this.secretKey;
        this.secretKey = secretKey;
        firePropertyChange(PROPERTY_SECRET_KEY, oldValue, this.secretKey);
    }

    /**
     * Converts the stored OId plus one back to an OId, so a group value of 0 asks the manager for
     * OId -1.
     */
    public UserData getGroupData() {
        return getConfigDataManager().getUserData(getGroup() - 1);
    }
    
    /**
     * The old parent is looked up before setGroup changes the index; otherwise it could not be
     * found to remove this child. Null stores 0, and a group stores its OId plus one (OId 4 stores
     * 5). This object is then added to that group's children.
     */
    public void setGroupData(final UserData userData) {
        UserData oldValue = getGroupData();
        
        if (null != oldValue) {
            oldValue.removeGroupChild(this);
        }
        
        setGroup(null == userData ? 0 : userData.getOId() + 1);
        
        if (null != userData) {
            userData.addGroupChild(this);
        }
    }

    /**
     * Walks every group2 slot, resolves each through getGroup2Data and keeps the non-null results.
     * The result has at most group2.length entries, in slot order.
     */
    public Collection<UserData> getGroupData2() {
        Collection<UserData> userDatas = new ArrayList<>();
        for (int i = 0; i < group2.length; ++i) {
            UserData userData = getGroup2Data(i);
            if (null != userData) {
                userDatas.add(userData);
            }
        }
        return userDatas;
    }
    
    /**
     * The CPU is stored as OId plus one as well, and setCpuData(null) stores 0.
     */
    public CpuData getCpuData() {
        return getConfigDataManager().getCpuData(getCpu() - 1);
    }
    
    public void setCpuData(final CpuData cpuData) {
        setCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
    }
    
    /**
     * Returns a read-only view over the live list, so later adds and removes show through it.
     */
    public Collection<UserData> getGroupChildren() {
        return Collections.unmodifiableCollection(groupDatas);
    }
    
    public boolean hasGroupChildren() {
        return !groupDatas.isEmpty();
    }
    
    /**
     * A child that is already present is skipped and no event fires. Otherwise the event carries
     * the sizes, for example 2 and then 3.
     */
    public void addGroupChild(final UserData userData) {
        int oldSize = groupDatas.size();
        if (!groupDatas.contains(userData)) {
            groupDatas.add(userData);
            pcsExt.firePropertyChange(PROPERTY_ADDGROUP, oldSize, groupDatas.size());
        }
    }

    /**
     * Fires even when the child was absent. Old and new size are equal in that case, and
     * java.beans PropertyChangeSupport does not deliver an int event whose two values are equal.
     */
    public void removeGroupChild(final UserData userData) {
        int oldSize = groupDatas.size();
        groupDatas.remove(userData);
        pcsExt.firePropertyChange(PROPERTY_REMOVEGROUP, oldSize, groupDatas.size());
    }
    
    /**
     * Restores one recorded value by property name through the normal setters, so a rollback fires
     * the same events as the original change. Indexed properties take their index from indizes[0].
     * Access and login-lock values count as set only when they equal Boolean.TRUE. Group goes
     * through setGroupData, so the child lists follow. A property name not listed here is ignored.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_VIDEO_ACCESS.equals(propertyName)) {
            setVideoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
        } else if (PROPERTY_NO_ACCESS.equals(propertyName)) {
            setNoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
        } else if (PROPERTY_LOGIN_LOCK.equals(propertyName)) {
            setLoginLock(getConfigDataManager().getConsoleData(indizes[0]), Boolean.TRUE.equals(value));
        } else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_PASSWORD.equals(propertyName)) {
            setPassword(String.class.cast(value));
        } else if (PROPERTY_FULLNAME.equals(propertyName)) {
            setFullName(String.class.cast(value));
        } else if (PROPERTY_PRIORITY.equals(propertyName)) {
            setPriority(Integer.class.cast(value));
        } else if (PROPERTY_GROUP.equals(propertyName)) {
            // The stored value is OId plus one, so subtracting one finds the group; for example, 5
            // restores the group with OId 4.
            setGroupData(getConfigDataManager().getUserData(Integer.class.cast(value) - 1));
        } else if (PROPERTY_GROUP2.equals(propertyName)) {
            setGroup2(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_CPU.equals(propertyName)) {
            setCpu(Integer.class.cast(value));
        } else if (PROPERTY_MODE.equals(propertyName)) {
            setMode(Integer.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_RIGHTS.equals(propertyName)) {
            setRights(Integer.class.cast(value));
        } else if (PROPERTY_FAVORITE.equals(propertyName)) {
            setFavorite(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_SECRET_KEY.equals(propertyName)) {
            setSecretKey(String.class.cast(value));
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        }
    }
    
    /**
     * Writes the fields in the same fixed order in which readData reads them, so any field added
     * or moved must change both. Strings use fixed widths: names and passwords take 32 from V0403
     * on and 16 before, full names 48 or 32.
     */
    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "Name");
        }
        // Anonymized output replaces the name with a prefix and the five-digit id, so OId 6 is
        // written as GROUP_00007 for a group and USER_00007 for a user. Password, full name and
        // secret key are written empty.
        if (isStatusGroup()) {
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("GROUP_%05d", getId()) : getName(), Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        } else {
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("USER_%05d", getId()) : getName(), Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "Password");
        }
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "Rights");
        }
        cfgWriter.writeInteger(getRights());
        // Each access array is written word by word, so its length of cpuCount / 32 must match
        // what the reader expects.
        int[] lckControl = videoAccess;
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_VIDEO_ACCESS, idx);
            }
            cfgWriter.writeInteger(lckControl[idx]);
        }
        int[] lckVideo = noAccess;
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_NO_ACCESS, idx);
            }
            cfgWriter.writeInteger(lckVideo[idx]);
        }
        // Always writes 16 ints. From V0305 each int packs two favorites: slot idx in the low 16
        // bits and slot idx + 16 in the high 16 bits. For example, 5 and 3 give 5 + (3 << 16) =
        // 196613. Those versions need at least 32 favorite slots.
        for (int idx = 0; idx < 16; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_FAVORITE, idx);
            }

            int fav = getFavorite(idx);
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0305)) {
                fav = fav + (getFavorite(idx + 16) << 16);
            }

            cfgWriter.writeInteger(fav);
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), "FullName");
        }
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 48 : 32);
        // Everything below exists only from V0305; older formats end with the full name.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0305)) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PRIORITY);
            }
            cfgWriter.writeInteger(getPriority());
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_GROUP);
            }
            cfgWriter.writeInteger(getGroup());
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), "Cpu");
            }
            cfgWriter.writeInteger(getCpu());
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), "Mode");
            }
            cfgWriter.writeInteger(getMode());
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), "GUID");
            }
            cfgWriter.writeByteArray(getGuid());
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0307)) {
                // The count comes from getUserLdapGroupSize, not from group2.length, so it must
                // not exceed the slot count fixed in the constructor.
                for (int idx = 0; idx < getConfigDataManager().getConfigMetaData().getUserLdapGroupSize(); idx++) {
                    if (isLoggable) {
                        LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_GROUP, idx);
                    }
                    cfgWriter.writeInteger(getGroup2(idx));
                }
            }

            // LoginLock
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0401)) {
                int[] lckLogin = loginLock;
                for (int idx = 0; idx < lckLogin.length; idx++) {
                    if (isLoggable) {
                        LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_LOGIN_LOCK, idx);
                    }
                    cfgWriter.writeInteger(lckLogin[idx]);
                }
            }

            // SecretKey
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403)) {
                if (isLoggable) {
                    LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_SECRET_KEY);
                }
                // The secret key occupies a 32-byte field and is written with an extra 0 argument,
                // matched by readString(32, 0) in readData.
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : secretKey, 32, 0);
            }
        }
    }

    /**
     * Reads every field even when it is not applied, because skipping a read would shift the
     * stream for all later fields. A value is stored only if isPropertyChangedByUI does not report
     * its property, so a pending UI edit survives a reload.
     */
    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {

        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_NAME);
        }
        String name = cfgReader.readString(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), "Password");
        }
        String pwd = cfgReader.readString(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
            setPassword(pwd);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_RIGHTS);
        }
        int rights = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RIGHTS)) {
            setRights(rights);
        }
        // init is raised only while the two access arrays are read. The favorites and all later
        // fields are read with it lowered again.
        init = true;
        int[] lckControl = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount()/32);
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_VIDEO_ACCESS, idx);
            }
            lckControl[idx] = cfgReader.readInteger();

        }
        // When Arrays.compare finds a difference, the freshly read array replaces the old one as a
        // whole and one plain false-to-true event fires. An identical array causes no event.
        if (!isPropertyChangedByUI(PROPERTY_VIDEO_ACCESS) && Arrays.compare(videoAccess, lckControl) != 0) {
            videoAccess = lckControl;
            firePropertyChange(PROPERTY_VIDEO_ACCESS, false, true);
        }
        int[] lckVideo = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount()/32);
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_NO_ACCESS, idx);
            }
            lckVideo[idx] = cfgReader.readInteger();
        }
        if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS) && Arrays.compare(noAccess, lckVideo) != 0) {
            noAccess = lckVideo;
            firePropertyChange(PROPERTY_NO_ACCESS, false, true);
        }
        init = false;
        // Reverses the packing in writeData. The low 16 bits go to slot idx and, from V0305, the
        // value shifted right by 16 goes to slot idx + 16, so 196613 gives 5 and 3. The UI check
        // names the property without an index, so its result is the same for every slot.
        for (int idx = 0; idx < 16; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_FAVORITE, idx);
            }

            int favorite = cfgReader.readInteger();
            int fav1to16 = favorite & 0x0000FFFF;

            if (!isPropertyChangedByUI(PROPERTY_FAVORITE)) {
                setFavorite(idx, fav1to16);

                if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0305)) {
                    int fav17to32 = favorite >> 16;
                    setFavorite(idx + 16, fav17to32);
                }
            }

        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_FULLNAME);
        }
        String fullName = cfgReader.readString(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 48 : 32);
        if (!isPropertyChangedByUI(PROPERTY_FULLNAME)) {
            setFullName(fullName);
        }
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0305)) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_PRIORITY);
            }
            int priority = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_PRIORITY)) {
                setPriority(priority);
            }
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_GROUP);
            }
            // Stored with setGroup rather than setGroupData, so the loaded link is not added to
            // the parent's child list here.
            int group = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_GROUP)) {
                setGroup(group);
            }
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_CPU);
            }
            int cpu = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_CPU)) {
                setCpu(cpu);
            }
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_MODE);
            }
            int mode = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_MODE)) {
                setMode(mode);
            }
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_GUID);
            }
            byte[] guid = cfgReader.readByteArray(16);
            if (!isPropertyChangedByUI(PROPERTY_GUID)) {
                setGuid(guid);
            }
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0307)) {
                for (int idx = 0; idx < getConfigDataManager().getConfigMetaData().getUserLdapGroupSize(); idx++) {
                    if (isLoggable) {
                        LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_GROUP2, idx);
                    }
                    int group2 = cfgReader.readInteger();
                    if (!isPropertyChangedByUI(PROPERTY_GROUP2)) {
                        setGroup2(idx, group2);
                    }
                }
            }
            // LoginLock
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0401)) {
                int[] lckLogin = createArrayInt(getConfigDataManager().getConfigMetaData().getLoginLockCount());
                for (int idx = 0; idx < lckLogin.length; idx++) {
                    if (isLoggable) {
                        LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_LOGIN_LOCK, idx);
                    }
                    lckLogin[idx] = cfgReader.readInteger();

                }
                // Login locks follow the same whole-array replace and single event as the access
                // arrays, and only when the contents differ.
                if (!isPropertyChangedByUI(PROPERTY_LOGIN_LOCK) && Arrays.compare(loginLock, lckLogin) != 0) {
                    loginLock = lckLogin;
                    firePropertyChange(PROPERTY_LOGIN_LOCK, false, true);
                }
            }
            // SecretKey
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403)) {
                String secretKey = cfgReader.readString(32, 0);
                if (!isPropertyChangedByUI(PROPERTY_SECRET_KEY)) {
                    setSecretKey(secretKey);
                }
            }
        }
        // The decision uses the name read from the stream, even if the field kept a UI edit. An
        // empty name clears this object's child list.
        if (name.isEmpty()) {
            groupDatas.clear();
        }

    }
    
    /**
     * Starts from the manager's active CPUs and groups and removes each one with a video-access or
     * no-access bit, leaving those with neither bit. It removes through the iterator, so the
     * returned collection must support removal.
     */
    @Override
    public Collection<CpuData> getFullAccessCpuDatas() {
        Collection<CpuData> activeCpusAndGroups = getConfigDataManager().getActiveCpusAndGroups();
        Iterator<CpuData> iter = activeCpusAndGroups.iterator();
        while(iter.hasNext()) {
            CpuData cpuData = iter.next();
            if (isVideoAccess(cpuData) || isNoAccess(cpuData)) {
                iter.remove();
            }
        }
        return activeCpusAndGroups;
    }

    /**
     * A null CPU counts as not set.
     */
    @Override
    public boolean isVideoAccess(final CpuData cpuData) {
        return null == cpuData ? false : AccessControlObject.getBit(videoAccess, cpuData.getOId()) == 1;
    }

    /**
     * A null CPU is ignored. Otherwise the event is indexed by CPU OId and carries the old and new
     * bit; rollbackImplImpl reads that index back from indizes[0].
     */
    @Override
    public void setVideoAccess(final CpuData cpuData, final boolean locked) {
        if (null == cpuData) {
            return;
        }
        boolean oldValue = AccessControlObject.getBit(videoAccess, cpuData.getOId()) == 1;
        AccessControlObject.setBit(videoAccess, cpuData.getOId(), locked);
        firePropertyChange(PROPERTY_VIDEO_ACCESS, oldValue, locked, cpuData.getOId());
    }
    
    /**
     * Same filtering as getFullAccessCpuDatas, but keeps only CPUs whose video-access bit is set.
     */
    @Override
    public Collection<CpuData> getVideoAccessCpuDatas() {
        Collection<CpuData> activeCpusAndGroups = getConfigDataManager().getActiveCpusAndGroups();
        Iterator<CpuData> iter = activeCpusAndGroups.iterator();
        while(iter.hasNext()) {
            CpuData cpuData = iter.next();
            if (!isVideoAccess(cpuData)) {
                iter.remove();
            }
        }
        return activeCpusAndGroups;
    }

    @Override
    public boolean isNoAccess(final CpuData cpuData) {
        return null == cpuData ? false : AccessControlObject.getBit(noAccess, cpuData.getOId()) == 1;
    }

    @Override
    public void setNoAccess(final CpuData cpuData, final boolean locked) {
        if (null == cpuData) {
            return;
        }
        boolean oldValue = AccessControlObject.getBit(noAccess, cpuData.getOId()) == 1;
        AccessControlObject.setBit(noAccess, cpuData.getOId(), locked);
        firePropertyChange(PROPERTY_NO_ACCESS, oldValue, locked, cpuData.getOId());
    }
    
    /**
     * Same filtering as getFullAccessCpuDatas, but keeps only CPUs whose no-access bit is set.
     */
    @Override
    public Collection<CpuData> getNoAccessCpuDatas() {
        Collection<CpuData> activeCpusAndGroups = getConfigDataManager().getActiveCpusAndGroups();
        Iterator<CpuData> iter = activeCpusAndGroups.iterator();
        while(iter.hasNext()) {
            CpuData cpuData = iter.next();
            if (!isNoAccess(cpuData)) {
                iter.remove();
            }
        }
        return activeCpusAndGroups;
    }

    /**
     * Clears every no-access word, then sets the bit for each given CPU. The array is written
     * directly, so no event fires, and an empty collection leaves every no-access bit cleared.
     */
    public void setNoAccessCpus(final Collection<CpuData> cpuDatas) {
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount() / 32; i++) {
            noAccess[i] = 0;
        }
        int[] bitIndex = new int[cpuDatas.size()];
        CpuData[] cds = cpuDatas.toArray(CpuData[]::new);
        for (int i = 0; i < bitIndex.length; i++) {
            AccessControlObject.setBit(noAccess, cds[i].getOId(), true);
        }
    }
    
    /**
     * Reports false for null and for consoles that are neither active nor marked as new data. Only
     * otherwise is the bit at the console OId consulted.
     */
    public boolean isLoginLock(final ConsoleData consoleData) {
        return null == consoleData || (!consoleData.isStatusActive() && !consoleData.isStatusNewData()) ? false : AccessControlObject.getBit(loginLock, consoleData.getOId()) == 1;
    }

    public void setLoginLock(final ConsoleData consoleData, final boolean locked) {
        if (null == consoleData) {
            return;
        }
        boolean oldValue = AccessControlObject.getBit(loginLock, consoleData.getOId()) == 1;
        AccessControlObject.setBit(loginLock, consoleData.getOId(), locked);
        firePropertyChange(PROPERTY_LOGIN_LOCK, oldValue, locked, consoleData.getOId());
    }

    /**
     * Candidates are the consoles with ACTIVE or NEW status, and each one without a login-lock bit
     * is removed.
     */
    public Collection<ConsoleData> getLoginLockConsoleDatas() {
        Collection<ConsoleData> consoles = getConfigDataManager().getConsoles(TeraConstants.Console.Status.ACTIVE, TeraConstants.Console.Status.NEW);
        Iterator<ConsoleData> iter = consoles.iterator();
        while (iter.hasNext()) {
            ConsoleData consoleData = iter.next();
            if (!isLoginLock(consoleData)) {
                iter.remove();
            }
        }
        return consoles;
    }

    /**
     * Null clears all lock words. A collection sets the bit of each listed console on top of the
     * bits already set, without clearing first, and no event fires.
     */
    public void setLoginLockConsoles(final Collection<ConsoleData> consoleDatas) {
        if (null == consoleDatas) {
            for (int i = 0; i < getConfigDataManager().getConfigMetaData().getLoginLockCount(); i++) {
                loginLock[i] = 0;
            }
        } else {
            int[] bitIndex = new int[consoleDatas.size()];
            ConsoleData[] cds = consoleDatas.toArray(ConsoleData[]::new);
            for (int i = 0; i < bitIndex.length; i++) {
                AccessControlObject.setBit(loginLock, cds[i].getOId(), true);
            }
        }
    }

    /**
     * idx must fall within the array length fixed at construction.
     */
    @Override
    public int getFavorite(final int idx) {
        return favorite[idx];
    }

    @Override
    public void setFavorite(final int idx, final int favorite) {
        int oldValue = this.favorite[idx];
        this.favorite[idx] = favorite;
        firePropertyChange(PROPERTY_FAVORITE, oldValue, this.favorite[idx], idx);
    }
    
    /**
     * Favorite slots hold OId plus one, so an empty slot of 0 asks the manager for OId -1.
     */
    @Override
    public CpuData getFavoriteData(final int idx) {
        return getConfigDataManager().getCpuData(favorite[idx] - 1);
    }
    
    /**
     * Keeps only the slots that resolve to a CPU, in slot order.
     */
    @Override
    public Collection<CpuData> getFavoriteDatas() {
        Collection<CpuData> cpuDatas = new ArrayList<>();
        for (int i=0; i<favorite.length; ++i) {
            CpuData cpuData = getFavoriteData(i);
            if (null != cpuData) {
                cpuDatas.add(cpuData);
            }
        }
        return cpuDatas;
    }

    @Override
    public void setFavoriteData(final int idx, final CpuData cpuData) {
        setFavorite(idx, null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    /**
     * Getter for group2. Read the group id, but note, g2id starts at 1, but
     * groups starts at 0!
     *
     * @param idx index
     */
    public int getGroup2(final int idx) {
        return group2[idx];
    }

    /**
     * Stores raw OId-plus-one values. The event is indexed by slot, which rollbackImplImpl reads
     * back from indizes[0].
     */
    public void setGroup2(final int idx, final int group2) {
        int oldValue = this.group2[idx];
        this.group2[idx] = group2;
        firePropertyChange(PROPERTY_GROUP2, oldValue, this.group2[idx], idx);
    }

    public UserData getGroup2Data(final int idx) {
        return getConfigDataManager().getUserData(group2[idx] - 1);
    }

    public void setGroup2Data(final int idx, final UserData group2Data) {
        setGroup2(idx, null == group2Data ? 0 : group2Data.getOId() + 1);
    }
    
    /**
     * Sets the delete bit first. For a group, it then detaches every active CPU or CPU group that
     * points at it, switching each CPU's threshold to this user's for the setGroupData(null) call
     * and restoring it afterwards. initDefaults then resets all fields, status included. The
     * change is committed under this user's threshold only when internalCommit is true.
     */
    @Override
    public void delete(final boolean internalCommit) {
        setStatusDelete(true);
        if (isStatusGroup()) {
            for (CpuData cpuData : getConfigDataManager().getActiveCpusAndGroups()) {
                if (this.equals(cpuData.getGroupData())) {
                    // Gruppenzuordnung unter dem eigenen Threshold entfernen
                    Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(this.getThreshold());
                    cpuData.setGroupData(null);
                    cpuData.setThreshold(oldThreshold);
                }
            }
        }
        initDefaults();
        if (internalCommit) {
            commit(getThreshold());
        }
    }
    
    /**
     * Shortcut that always commits.
     */
    @Override
    public void delete() {
        delete(true);
    }
    
}
