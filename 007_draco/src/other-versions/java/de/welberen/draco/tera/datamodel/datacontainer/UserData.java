/*
 * Holds one user record of a configuration: name, password, full name, status and rights bit
 * words, two per-CPU bitsets (videoAccess and noAccess) and a fixed array of favorite CPU slots.
 * Each setter stores the new value and fires a property change, and rollbackImplImpl restores a
 * property by name through those same setters. readData and writeData move the fields through a
 * CfgReader or CfgWriter in one fixed order whose layout depends on the configuration version, and
 * readData leaves alone any value the UI has changed. The init flag mutes the bitset listeners
 * during bulk updates, and a rights listener clears both bitsets when the admin or super bit is
 * newly gained.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.AdvancedBitSet;
import de.welberen.draco.common.data.DataObject;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diese Klasse repräsentiert einen User.
 */
public final class UserData extends AbstractData implements DataObject, AccessControlObject, FavoriteObject, TeraCommunicatable {

    /**
     * Used only by readData and writeData, at FINER, to trace each field as it is read or written.
     */
    private final static Logger LOG = Logger.getLogger(UserData.class.getName());

    /**
     * Property names are PROPERTY_BASE plus a field name, for example "UserData." + "Name" gives
     * "UserData.Name"; the bare FIELD_ names appear only in the trace messages and in
     * FIELD_FAVORITE.
     */
    public final static String PROPERTY_BASE = "UserData.";
    public final static String FIELD_VIDEO_ACCESS = "VideoAccess";
    public final static String PROPERTY_VIDEO_ACCESS = PROPERTY_BASE + FIELD_VIDEO_ACCESS;
    public final static String FIELD_NO_ACCESS = "NoAccess";
    public final static String PROPERTY_NO_ACCESS = PROPERTY_BASE + FIELD_NO_ACCESS;
    public final static String FIELD_ID = "ID";
    public final static String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public final static String FIELD_NAME = "Name";
    public final static String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public final static String FIELD_PASSWORD = "Password";
    public final static String PROPERTY_PASSWORD = PROPERTY_BASE + FIELD_PASSWORD;
    public final static String FIELD_STATUS = "Status";
    public final static String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * These sub-properties label single bits in BIT_FIELD_MAP; no setter here fires them, since
     * setStatus and setRights fire only the whole-word PROPERTY_STATUS and PROPERTY_RIGHTS.
     */
    public final static String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public final static String PROPERTY_STATUS_NEW = PROPERTY_STATUS + ".New";
    public final static String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public final static String FIELD_RIGHTS = "Rights";
    public final static String PROPERTY_RIGHTS = PROPERTY_BASE + FIELD_RIGHTS;
    public final static String FIELD_FULLNAME = "FullName";
    public final static String PROPERTY_FULLNAME = PROPERTY_BASE + FIELD_FULLNAME;
    public final static String PROPERTY_RIGHTS_FTP = PROPERTY_RIGHTS + ".FTP";
    public final static String PROPERTY_RIGHTS_POWER = PROPERTY_RIGHTS + ".POWER";
    public final static String PROPERTY_RIGHTS_SUPER = PROPERTY_RIGHTS + ".SUPER";
    public final static String PROPERTY_RIGHTS_LDAP = PROPERTY_RIGHTS + ".LDAP";
    public final static String PROPERTY_RIGHTS_ADMIN = PROPERTY_RIGHTS + ".ADMIN";
    public final static String FIELD_FAVORITE = "Favorite";

    /**
     * Maps PROPERTY_RIGHTS and PROPERTY_STATUS to the named bits of that word, filled once in the
     * static block and read-only afterwards.
     */
    public final static Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    /**
     * Written and read as fixed-width strings of 16, and reset to empty by initDefaults.
     */
    private String name = "";
    private String password = "";

    /**
     * Bit words: status uses the three bits listed under STATUS below, and rights uses the masks
     * 2, 16, 32, 128 and 256.
     */
    private int status = 0;
    private int rights = 0;

    /**
     * One bit per CPU, indexed by the CPU's OId; sized to the CPU count unless the object was
     * built without a ConfigDataManager.
     */
    private final AdvancedBitSet videoAccess;
    private final AdvancedBitSet noAccess;

    /**
     * Each slot holds a CPU OId plus one, so 0 marks an empty slot; setFavoriteData and
     * getFavoriteData apply and undo that shift.
     */
    private final int[] favorite = createArrayInt(16);

    /**
     * While true, bit changes in videoAccess and noAccess are not relayed as property changes;
     * initDefaults and readData set it around their bulk edits.
     */
    private boolean init = false;
    private String fullName = "";
    
    static {

        // STATUS
        final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        // The same masks are tested by isStatusActive, isStatusNew and isStatusDelete.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW, 0x40000000));

        // RIGHTS
        final Collection<BitFieldEntry> bitMapRights = new HashSet<>();
        // These masks match the decimal values in the hasRight methods: admin 0x20 = 32, super
        // 0x80 = 128, FTP 2, power 0x10 = 16, LDAP 0x100 = 256.
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_ADMIN, 0x00000020));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_SUPER, 0x00000080));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_FTP, 0x00000002));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_POWER, 0x00000010));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_LDAP, 0x00000100));

        // All
        final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_RIGHTS, Collections.unmodifiableCollection(bitMapRights));
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        // Both the outer map and each inner collection are wrapped unmodifiable, so callers can
        // read the bit layout but not change it.
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    
    /**
     * Dieser Konstruktor initialisiert ein neues DataObject.
     *
     * @param pcs Der Provider für die IndexedPropertyChangeEvents.
     * @param configDataManager Der ConfiguratonManager, welcher den Bezug zum
     * konkreten ConfigRack darstellt.
     * @param oid Das Objekt-Id.
     * @param fqn Der Name als fullyQualifiedNamespace.
     */
    public UserData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);

        // Called before any field work in the constructor, so commit and rollback are set up
        // before any later setter runs.
        initCommitRollback();

        // Im Initialisierungsfall sind noch keine Cpus bekannt und daher auch
        // noch keine Verbindungen.
        if (configDataManager == null) {
            videoAccess = new AdvancedBitSet();
            noAccess = new AdvancedBitSet();
            return;
        }

        // Sized by the CPU count from the config metadata, because bits are addressed by CPU OId.
        videoAccess = new AdvancedBitSet(getConfigDataManager().getConfigMetaData().getCpuCount());
        noAccess = new AdvancedBitSet(getConfigDataManager().getConfigMetaData().getCpuCount());

        // Relays each single-bit change of videoAccess as two indexed events, under
        // PROPERTY_VIDEO_ACCESS and "AccessControlObject.VideoAccess", with the bit index as the
        // event index.
        videoAccess.addPropertyChangeListener("AdvancedBitSet.bit", new PropertyChangeListener() {
            @Override
            @SuppressWarnings("element-type-mismatch")
            public void propertyChange(PropertyChangeEvent evt) {
                if (init) {
                    return;
                }
                // Only indexed events carry a bit position to pass on; any other event is dropped.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    firePropertyChange(PROPERTY_VIDEO_ACCESS, evt.getOldValue(), evt.getNewValue(), ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex());
                    firePropertyChange("AccessControlObject.VideoAccess", evt.getOldValue(), evt.getNewValue(), ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex());
                }
            }
        });

        // Same relay as for videoAccess, firing PROPERTY_NO_ACCESS and
        // "AccessControlObject.NoAccess", and also silenced while init is true.
        noAccess.addPropertyChangeListener("AdvancedBitSet.bit", new PropertyChangeListener() {
            @Override
            @SuppressWarnings("element-type-mismatch")
            public void propertyChange(PropertyChangeEvent evt) {
                if (init) {
                    return;
                }
                if (evt instanceof IndexedPropertyChangeEvent) {
                    firePropertyChange(PROPERTY_NO_ACCESS, evt.getOldValue(), evt.getNewValue(), ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex());
                    firePropertyChange("AccessControlObject.NoAccess", evt.getOldValue(), evt.getNewValue(), ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex());
                }
            }
        });

        // role may have changed to Administrator or Supervisor
        // => remove all restrictions
        getPropertyChangeSupport().addPropertyChangeListener(PROPERTY_RIGHTS, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Acts only on indexed rights events whose index equals this user's OId; a rights
                // change reported with another index through the same change support is ignored.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    if (((IndexedPropertyChangeEvent)evt).getIndex() ==
                            UserData.this.getOId()) {
                        final Integer oldValue = (Integer)evt.getOldValue();
                        final Integer newValue = (Integer)evt.getNewValue();

                        // Clears only on a 0-to-1 change of bit 128 (super) or bit 32 (admin).
                        // Example: old 16, new 48 gains bit 32, so both bitsets are cleared; old
                        // 32, new 34 already had admin, so nothing happens.
                        if ((!Utilities.areBitsSet(oldValue, 128)
                                && Utilities.areBitsSet(newValue, 128))
                                || (!Utilities.areBitsSet(oldValue, 32)
                                && Utilities.areBitsSet(newValue, 32))) {
                            // Clears every CPU index below the CPU count in both bitsets; with
                            // init false, each changed bit is also relayed by the bitset
                            // listeners.
                            for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); ++i) {
                                noAccess.set(i, false);
                                videoAccess.set(i, false);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets every field to its default. init is true throughout, so the bitset rebuild is not
     * relayed bit by bit, while the plain setters still fire their own events.
     */
    @Override
    public void initDefaults() {
        // The base class resets first, so this class's defaults are applied over it.
        super.initDefaults();

        init = true;

        videoAccess.clear();
        noAccess.clear();

        setName("");
        setPassword("");
        // Setting rights to 0 fires PROPERTY_RIGHTS, but it gains no admin or super bit, so the
        // rights listener clears nothing.
        setRights(0);
        setStatus(0);
        setFullName("");

        // After the clear above, every CPU ends up marked in noAccess and none in videoAccess.
        for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); ++i) {
            noAccess.set(i, true);
        }

        // setFavoriteData with null stores 0, the empty-slot value, in each slot.
        for (int i = 0; i < favorite.length; ++i) {
            this.setFavoriteData(i, null);
        }

        // Only after this line are later per-bit changes relayed again.
        init = false;
    }

    /**
     * Schaltet den Initialisierungsmodus ein bzw. aus. Im Initialisierungsmodus
     * werden Änderungen der Zugriffs-Bitsets nicht als Events weitergeleitet.
     *
     * @param initMode true ein, false aus.
     */
    public void setInitMode(boolean initMode) {
        // Lets callers silence bitset relaying around their own bulk edits; it must be switched
        // off again or later single-bit changes stay silent.
        this.init = initMode;
    }

    /**
     * Liefert den Modistatus.
     *
     * @return true ist eingeschaltet, false Modus aus.
     */
    public boolean isInitMode() {
        return init;
    }

    /**
     * Setzt die CPUs im VideoAccess-Bitset; null setzt alle Bits.
     *
     * @param cpuDatas Die CPUs.
     */
    public void setLockControlCpus(final Collection<CpuData> cpuDatas) {
        // A null collection calls setBits() with no indices; otherwise each CPU's OId becomes a
        // bit index, for example CPUs with OIds 0 and 5 give setBits(new int[]{0, 5}).
        if (null == cpuDatas) {
            videoAccess.setBits();
        } else {
            final int[] bitIndex = new int[cpuDatas.size()];
            // The array gives positional access so each slot of bitIndex takes the OId of the CPU
            // at the same position in the collection's order.
            final CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
            for (int i = 0; i < bitIndex.length; i++) {
                bitIndex[i] = cds[i].getOId();
            }
            videoAccess.setBits(bitIndex);
        }
    }

    /**
     * Setzt die CPUs im NoAccess-Bitset; null setzt alle Bits.
     *
     * @param cpuDatas Die CPUs.
     */
    public void setLockVideoCpus(final Collection<CpuData> cpuDatas) {
        // Same OId-to-index conversion as setLockControlCpus, but applied to noAccess instead of
        // videoAccess.
        if (null == cpuDatas) {
            noAccess.setBits();
        } else {
            final int[] bitIndex = new int[cpuDatas.size()];
            final CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
            for (int i = 0; i < bitIndex.length; i++) {
                bitIndex[i] = cds[i].getOId();
            }
            noAccess.setBits(bitIndex);
        }
    }

    @Override
    public int getId() {
        // The ID is one-based: OId 0 gives ID 1, the same plus-one shift that favorites use.
        return getOId() + 1;
    }

    /**
     * @return Liefert den Namen des Users.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Setzt den Namen des Users.
     *
     * @param name Der neue Name.
     */
    public void setName(final String name) {
        // The old value is captured before the overwrite so the event carries both;
        // rollbackImplImpl later feeds a stored value back in here.
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    /**
     * Liefert das Passwort des Users.
     *
     * @return Das Passwort.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Setzt das Passwort des Users neu.
     *
     * @param password Das neue Passwort.
     */
    public void setPassword(final String password) {
        final String oldValue = this.password;
        this.password = password;
        firePropertyChange(PROPERTY_PASSWORD, oldValue, this.password);
    }

    /**
     * Returns the fullname.
     * 
     * @return the fullname.
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the fullname.
     * 
     * @param fullName the fullname.
     */
    public void setFullName(final String fullName) {
        final String oldValue = this.fullName;
        this.fullName = fullName;
        firePropertyChange(PROPERTY_FULLNAME, oldValue, this.fullName);
    }

    /**
     * Liefert die Rechte für die Operation des Benutzers.
     *
     * @return Die Rechte.
     */
    public int getRights() {
        return rights;
    }

    /**
     * Setzt die Rechte des Users neu.
     *
     * @param rights die neuen Rechte.
     */
    public void setRights(final int rights) {
        final int oldValue = this.rights;
        this.rights = rights;
        // Listeners on PROPERTY_RIGHTS, including the one added in the constructor, see this
        // change and may clear both bitsets.
        firePropertyChange(PROPERTY_RIGHTS, oldValue, this.rights);
    }

    /**
     *
     * @return true, wenn der Benutzer Admin-Rechte besitzt.
     */
    public boolean hasRightAdmin() {
        // Mask 32 is the admin bit listed in BIT_FIELD_MAP.
        return Utilities.areBitsSet(rights, 32);
    }

    /**
     * Setzt das Admin Recht.
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setRightAdmin(final boolean enabled) {
        // The change goes through setRights so it fires PROPERTY_RIGHTS. Example: rights 16 with
        // enabled true becomes 48, and the constructor listener then clears both bitsets.
        setRights(Utilities.setBits(getRights(), enabled, 32));
    }

    /**
     *
     * @return true, wenn der Benutzer Super-Rechte besitzt.
     */
    public boolean hasRightSuper() {
        return Utilities.areBitsSet(rights, 128);
    }

    /**
     * Setzt das Super Recht
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setRightSuper(final boolean enabled) {
        // Setting the super bit (128) through setRights can trigger the same clearing as admin,
        // while clearing it never does.
        setRights(Utilities.setBits(getRights(), enabled, 128));
    }

    /**
     *
     * @return true, wenn der Benutzer FTP-Rechte besitzt.
     */
    public boolean hasRightFTP() {
        return Utilities.areBitsSet(rights, 2);
    }

    /**
     * Setzt das FTP Recht
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setRightFTP(final boolean enabled) {
        // FTP, power and LDAP bits are not watched by the rights listener, so setting them leaves
        // the bitsets untouched.
        setRights(Utilities.setBits(getRights(), enabled, 2));
    }

    /**
     *
     * @return true, wenn der Benutzer Power-Rechte besitzt.
     */
    public boolean hasRightPower() {
        return Utilities.areBitsSet(rights, 16);
    }

    /**
     * Setzt das Power Recht
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setRightPower(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, 16));
    }

    /**
     *
     * @return true, wenn der Benutzer LDAP-Rechte besitzt.
     */
    public boolean hasRightLDAP() {
        return Utilities.areBitsSet(rights, 256);
    }

    /**
     * Setzt das LDAP Recht
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setRightLDAP(final boolean enabled) {
        setRights(Utilities.setBits(getRights(), enabled, 256));
    }

    /**
     * Liefert den Status des Users.
     *
     * @return Der Status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Setzt den Status des Users neu.
     *
     * @param status Der neue Status.
     */
    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        // The whole status word is fired as a single event; the status bits have no events of
        // their own.
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     *
     * @return true, wenn der Benutzer zum loeschen vorgemerkt ist.
     */
    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), 0x20000000);
    }

    /**
     *
     * @return true, wenn der Benutzer als neuer, ungesicherter User vorgemerkt ist.
     */
    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), 0x40000000);
    }

    /**
     * @return true, wenn der Benutzer im Sinne der Erfassung aktiv ist.
     */
    public boolean isStatusActive() {
        // 0x80000000 is the int sign bit, so a status with the active bit set is negative as an
        // int.
        return Utilities.areBitsSet(getStatus(), 0x80000000);
    }

    /**
     * Setzt das Delete-Statusbit
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setStatusDelete(final boolean enabled) {
        // Like the other status setters, this changes one mask and keeps the other bits, then
        // fires through setStatus.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x20000000));
    }

    /**
     * Setzt das New-Statusbit
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setStatusNew(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x40000000));
    }

    /**
     * Setzt das Active-Statusbit
     *
     * @param enabled true = Bit setzen false Bit löschen
     */
    public void setStatusActive(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x80000000));
    }

    /**
     * Restores one property by name through the normal setters, so a rollback fires events too.
     * For indexed properties, indizes[0] is the CPU OId or the favorite slot. A null or non-true
     * value clears a bitset bit, and unknown names are ignored.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_VIDEO_ACCESS.equals(propertyName)) {
            // The CPU is looked up by OId, because setVideoAccess and setNoAccess fire their
            // events with the OId as index.
            setVideoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
        } else if (PROPERTY_NO_ACCESS.equals(propertyName)) {
            setNoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
        } else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_PASSWORD.equals(propertyName)) {
            setPassword(String.class.cast(value));
        } else if (PROPERTY_FULLNAME.equals(propertyName)) {
            setFullName(String.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_RIGHTS.equals(propertyName)) {
            setRights(Integer.class.cast(value));
        } else if ("FavoriteObject.Favorite".equals(propertyName)) {
            setFavorite(indizes[0], Integer.class.cast(value));
        }
    }

    /**
     * Writes in a fixed order: name, password, status, rights, videoAccess words, noAccess words,
     * favorites, then full name. readData must consume exactly this layout.
     */
    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_NAME });
        }
        // Name and password are written at a fixed width of 16.
        cfgWriter.writeString(getName(), 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_PASSWORD });
        }
        cfgWriter.writeString(getPassword(), 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_STATUS });
        }
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_RIGHTS });
        }
        cfgWriter.writeInteger(getRights());

        // Each bitset is written as cpuCount / 32 ints, for example 64 CPUs give 2 ints covering
        // bits 0 to 63.
        final int[] lckControl = videoAccess.getAsIntArray(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[] { getFqn(), FIELD_VIDEO_ACCESS, idx });
            }
            cfgWriter.writeInteger(lckControl[idx]);
        }
        final int[] lckVideo = noAccess.getAsIntArray(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[] { getFqn(), FIELD_NO_ACCESS, idx });
            }
            cfgWriter.writeInteger(lckVideo[idx]);
        }
        final int favoriteLength;
        // Versions at or above 65540 write every favorite slot; older versions write only the
        // first 8.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 65540) {
            favoriteLength = favorite.length;
        } else {
            favoriteLength = 8;
        }

        for (int idx = 0; idx < favoriteLength; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[] { getFqn(), FIELD_FAVORITE, idx });
            }
            cfgWriter.writeInteger(getFavorite(idx));
        }

        // The full name, at a fixed width of 32, exists only in versions at or above 196609, and
        // readData applies the same check.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_FULLNAME });
            }
            cfgWriter.writeString(getFullName(), 32);
        }        
    }

    /**
     * Every value is read whether or not it is applied, so the reader stays in step with the
     * layout of writeData. A value is applied only when isPropertyChangedByUI reports no UI edit
     * for that property.
     */
    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_NAME });
        }
        final String name = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_PASSWORD });
        }
        final String pwd = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
            setPassword(pwd);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_STATUS });
        }
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_RIGHTS });
        }
        final int rights = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RIGHTS)) {
            setRights(rights);
        }

        // Mutes the bitset listeners so clearing and reloading the access bits does not relay one
        // event per bit.
        init = true;

        // A bitset is cleared only when it will be replaced from the stream, so UI edits in it
        // survive.
        if (!isPropertyChangedByUI(PROPERTY_VIDEO_ACCESS)) {
            videoAccess.clear();
        }
        if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS)) {
            noAccess.clear();
        }

        // Sized exactly as writeData writes it, cpuCount / 32 ints, so reading stays aligned.
        final int[] lckControl = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckControl.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[] { getFqn(), FIELD_VIDEO_ACCESS, idx });
            }
            lckControl[idx] = cfgReader.readInteger();
        }
        // videoAccess is only replaced from the stream while no UI edit is pending; noAccess is
        // guarded below.
        if (!isPropertyChangedByUI(PROPERTY_VIDEO_ACCESS)) {
            videoAccess.setFromInts(lckControl);
        }

        final int[] lckVideo = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
        for (int idx = 0; idx < lckVideo.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[] { getFqn(), FIELD_NO_ACCESS, idx });
            }
            lckVideo[idx] = cfgReader.readInteger();
        }

        if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS)) {
            noAccess.setFromInts(lckVideo);
        }

        // older config versions: lock access to all inactive cpus
        if (getOId() != 0 && getConfigDataManager().getConfigMetaData().getVersion() < 65539) {
            final Collection<CpuData> allCpus = getConfigDataManager().getCpus();

            if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS)) {
                for (final CpuData cpuData : allCpus) {
                    if (!cpuData.isStatusActive()) {
                        noAccess.set(cpuData.getOId(), true);
                    }
                }
            }
        }

        // init is reset before the favorites, since those go through setFavorite and not the
        // bitsets.
        init = false;

        for (int idx = 0; idx < favorite.length; idx++) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[] { getFqn(), FIELD_FAVORITE, idx });
            }
            // At 65540 or above, one int is read per slot. From 65538 to 65539, 8 are read and the
            // remaining slots are zeroed. Below 65538, none are read and every slot is zeroed.
            if (getConfigDataManager().getConfigMetaData().getVersion() >= 65540) {
                final int favorite = cfgReader.readInteger();
                if (!isPropertyChangedByUI("FavoriteObject.Favorite")) {
                    setFavorite(idx, favorite);
                }
            } else if (getConfigDataManager().getConfigMetaData().getVersion() >= 65538) {
                if (idx < 8) {
                    final int favorite = cfgReader.readInteger();
                    if (!isPropertyChangedByUI("FavoriteObject.Favorite")) {
                        setFavorite(idx, favorite);
                    }
                } else {
                    if (!isPropertyChangedByUI("FavoriteObject.Favorite")) {
                        setFavorite(idx, 0);
                    }
                }
            } else {
                if (!isPropertyChangedByUI("FavoriteObject.Favorite")) {
                    setFavorite(idx, 0);
                }
            }
        }
        
        // Must match the version check in writeData, or the reader would fall out of step with the
        // stream.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196609) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_FULLNAME });
            }
            final String fullName = cfgReader.readString(32);
            if (!isPropertyChangedByUI(PROPERTY_FULLNAME)) {
                setFullName(fullName);
            }            
        }  

    }

    @Override
    public boolean isVideoAccess(final CpuData cpuData) {
        // A null CPU reports false instead of failing.
        return (null == cpuData) ? false : videoAccess.get(cpuData.getOId());
    }

    @Override
    public void setVideoAccess(final CpuData cpuData, final boolean locked) {
        if (null == cpuData) {
            return;
        }
        final boolean oldValue = videoAccess.get(cpuData.getOId());
        videoAccess.set(cpuData.getOId(), locked);
        // The event is indexed by the CPU OId, which rollbackImplImpl later reads from indizes[0].
        firePropertyChange(PROPERTY_VIDEO_ACCESS, oldValue, locked, cpuData.getOId());
    }

    @Override
    public Collection<CpuData> getVideoAccessCpuDatas() {
        // The set bit indices are OIds, which the manager turns back into CpuData objects.
        return getConfigDataManager().getCpuData(videoAccess.getBits());
    }

    @Override
    public boolean isNoAccess(final CpuData cpuData) {
        // A null CPU reports false, as in isVideoAccess.
        return (null == cpuData) ? false : noAccess.get(cpuData.getOId());
    }

    @Override
    public void setNoAccess(final CpuData cpuData, final boolean locked) {
        if (null == cpuData) {
            return;
        }
        final boolean oldValue = noAccess.get(cpuData.getOId());
        noAccess.set(cpuData.getOId(), locked);
        firePropertyChange(PROPERTY_NO_ACCESS, oldValue, locked, cpuData.getOId());
    }

    @Override
    public Collection<CpuData> getNoAccessCpuDatas() {
        // Like getVideoAccessCpuDatas, this maps the set bit indices of noAccess back to CPUs by
        // OId.
        return getConfigDataManager().getCpuData(noAccess.getBits());
    }

    /**
     * Setzt die CPUs, auf die der Benutzer keinen Zugriff hat; null setzt
     * alle Bits.
     *
     * @param cpuDatas Die gesperrten CPUs.
     */
    public void setNoAccessCpus(final Collection<CpuData> cpuDatas) {
        // Same conversion as setLockVideoCpus: null calls setBits() with no indices, otherwise
        // each CPU's OId becomes a bit index.
        if (null == cpuDatas) {
            noAccess.setBits();
        } else {
            final int[] bitIndex = new int[cpuDatas.size()];
            final CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
            for (int i = 0; i < bitIndex.length; i++) {
                bitIndex[i] = cds[i].getOId();
            }
            noAccess.setBits(bitIndex);
        }
    }

    @Override
    public int getFavorite(int idx) {
        // No bounds check: an index outside the array throws ArrayIndexOutOfBoundsException.
        return favorite[idx];
    }

    @Override
    public void setFavorite(int idx, int favorite) {
        final int oldValue = this.favorite[idx];
        this.favorite[idx] = favorite;
        // Fired with the slot as index; rollbackImplImpl uses indizes[0] to restore the same slot.
        firePropertyChange("FavoriteObject.Favorite", oldValue, this.favorite[idx], idx);
    }

    @Override
    public CpuData getFavoriteData(int idx) {
        // Undoes the plus-one shift: a stored 5 asks for the CPU with OId 4, and an empty slot (0)
        // asks for OId -1.
        return getConfigDataManager().getCpuData(favorite[idx] - 1);
    }

    @Override
    public Collection<CpuData> getFavoriteDatas() {
        final Collection<CpuData> cpuDatas = new ArrayList<>();

        // Keeps only non-null lookups, in slot order, so the result can be shorter than the number
        // of slots.
        for (int i = 0; i < favorite.length; i++) {
            final CpuData cpuData = getFavoriteData(i);

            if (null != cpuData) {
                cpuDatas.add(cpuData);
            }
        }

        return cpuDatas;
    }

    @Override
    public void setFavoriteData(int idx, CpuData cpuData) {
        // A null CPU stores 0, the empty-slot value; otherwise OId + 1, for example OId 4 is
        // stored as 5.
        this.setFavorite(idx, (null == cpuData) ? 0 : (cpuData.getOId() + 1));
    }

    @Override
    public void delete(final boolean internalCommit) {
        // Sets the delete status bit, then resets all fields through initDefaults; with
        // internalCommit, the changes are then committed at getThreshold().
        setStatusDelete(true);
        initDefaults();
        if (internalCommit) {
            commit(getThreshold());
        }
    }
    
    
    @Override
    public void delete() {
        // The no-argument form always commits the deletion itself.
        delete(true);
    }
    

}
