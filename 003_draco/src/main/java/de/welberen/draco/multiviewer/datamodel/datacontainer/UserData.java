/*
 * Holds one user record of the multiviewer configuration: name, password, full name, a 16-byte
 * GUID, and two integer bit words, status and rights, whose single bits have their own getters and
 * setters. Every setter passes the old and new value to firePropertyChange under a
 * "UserData."-prefixed key, and rollbackImplImpl feeds saved values back through those same
 * setters. readData and writeData move the fields in one fixed order through CfgReader and
 * CfgWriter, adding five reserved integers from Version.V0106 on. On read, values the UI has
 * changed are kept. On write, the name, password and full name can be anonymized. Deleting marks
 * the record, resets it to defaults and may commit.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UserData extends AbstractData implements DataObject, Communicatable {

    private static final Logger LOG = Logger.getLogger(UserData.class.getName());

    /**
     * Property keys are this prefix plus a field name, so PROPERTY_NAME is "UserData.Name" and
     * PROPERTY_STATUS_DELETE is "UserData.Status.Delete". rollbackImplImpl and the UI-change
     * checks in readData compare against these exact strings.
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
    public final static String FIELD_FULLNAME = "FullName";
    public final static String PROPERTY_FULLNAME = PROPERTY_BASE + FIELD_FULLNAME;

    public final static String FIELD_GUID = "GUID";
    public final static String PROPERTY_GUID = PROPERTY_BASE + FIELD_GUID;
    public final static String FIELD_STATUS = "Status";
    public final static String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;

    public final static String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public final static String PROPERTY_STATUS_NEW = PROPERTY_STATUS + ".New";
    public final static String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public final static String FIELD_RIGHTS = "Rights";
    public final static String PROPERTY_RIGHTS = PROPERTY_BASE + FIELD_RIGHTS;
    public final static String PROPERTY_RIGHTS_SNMP = PROPERTY_RIGHTS + ".SNMP";

    public final static String PROPERTY_RIGHTS_ADMIN = PROPERTY_RIGHTS + ".ADMIN";
    public final static String FIELD_INTERNALCHANGE = "InternalChange";
    public final static String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    /**
     * Maps the key of each bit word, PROPERTY_RIGHTS and PROPERTY_STATUS, to entries that pair a
     * per-bit key with its mask from MultiviewerConstants.User. The static block wraps the map and
     * both collections as unmodifiable, so callers can only read them, and the HashSets give the
     * entries no fixed order.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, MultiviewerConstants.User.Status.ACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, MultiviewerConstants.User.Status.DELETE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW,    MultiviewerConstants.User.Status.NEW));

        Collection<BitFieldEntry> bitMapRights = new HashSet<>();
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_ADMIN, MultiviewerConstants.User.Rights.ADMIN));
        bitMapRights.add(new BitFieldEntry(PROPERTY_RIGHTS_SNMP,  MultiviewerConstants.User.Rights.SNMP));

        final Map<String, Collection<BitFieldEntry>> mapBitMaps = new HashMap<>();
        mapBitMaps.put(PROPERTY_RIGHTS, Collections.unmodifiableCollection(bitMapRights));
        mapBitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(mapBitMaps);
    }

//name Name; char[16]; default: „“
    private String name = "";
//PW Passwort; char[16]; default: „“
    private String password = "";
//fullName Name des Benutzers; char[32]; default: „“
    private String fullName = "";
//  UID eines Benutzers;     16 Byte; default: {0,...,0} -> leer
    private byte[] guid = new byte[16];
//status Statusbits; int; default: 0
    private int status = 0;
//rights Rechtebits; int; default: 0
    private int rights = 0;
    
    /**
     * True while initDefaults runs its setters; otherwise it holds whatever setInitMode last set,
     * and isInitMode reports it to other code.
     */
    private boolean init = false;
    
    // Reserved1 nicht genutzt; int; default 0
    private int reserved1;
    // Reserved2 nicht genutzt; int; default 0
    private int reserved2;
    // Reserved3 nicht genutzt; int; default 0
    private int reserved3;
    // Reserved4 nicht genutzt; int; default 0
    private int reserved4;
    // Reserved5 nicht genutzt; int; default 0
    private int reserved5;
    
    /**
     * A listener support of its own, separate from the CustomPropertyChangeSupport handed to the
     * superclass; the add and remove methods below register listeners only here.
     */
    private final PropertyChangeSupport pcsExt = new PropertyChangeSupport(this);

    /**
     * The field initializers above have run by the time initCommitRollback is called, since Java
     * runs them right after the superclass constructor returns.
     */
    public UserData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // The superclass defaults are applied first, then each setter in turn, so every reset goes
        // through firePropertyChange while init is true; the reserved integers are not touched.
        super.initDefaults();
        init = true;
        setName("");
        setPassword("");
        setFullName("");
        // A fresh zero array is made on each call, so records reset this way never share one GUID
        // array.
        setGuid(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        setRights(0);
        setStatus(0);
        init=false;
    }
    
    public void addExtendedPropertyChangeListener(PropertyChangeListener listener) {
        pcsExt.addPropertyChangeListener(listener);
    }
    
    public void removeExtendedPropertyChangeListener(PropertyChangeListener listener) {
        pcsExt.removePropertyChangeListener(listener);
    }
    public void setInitMode(boolean initMode) {
        init = initMode;
    }
    
    public boolean isInitMode() {
        return init;
    }

    @Override
    public int getId() {
        // Ids are one-based while oids are zero-based: oid 0 gives id 1, which writeData turns
        // into "USER_00001" when anonymizing.
        return getOId() + 1;
    }

    /**
     * @return the Name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the Name to set
     */
    public void setName(final String name) {
        // The old value is taken before the assignment so the change event can carry both old and
        // new.
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    /**
     * @return the Password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the Password to set
     */
    public void setPassword(final String password) {
        final String oldValue = this.password;
        this.password = password;
        firePropertyChange(PROPERTY_PASSWORD, oldValue, this.password);
    }

    /**
     * @return the fullName
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * @param fullName the fullName to set
     */
    public void setFullName(final String fullName) {
        final String oldValue = this.fullName;
        this.fullName = fullName;
        firePropertyChange(PROPERTY_FULLNAME, oldValue, this.fullName);
    }

    /**
     * @return the guid
     */
    public byte[] getGuid() {
        // Returns the stored array itself, not a copy; writing into it changes this record without
        // going through setGuid or firing an event.
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(final byte[] guid) {
        // Keeps the caller's array reference and does not check its length; writeData later passes
        // whatever array is stored to writeByteArray.
        final byte[] oldValue = this.guid;
        this.guid = guid;
        firePropertyChange(PROPERTY_GUID, oldValue, this.guid);
    }

    /**
     * @return the Rights
     */
    public int getRights() {
        return rights;
    }

    /**
     * @param rights the Rights to set
     */
    public void setRights(final int rights) {
        final int oldValue = this.rights;
        this.rights = rights;
        firePropertyChange(PROPERTY_RIGHTS, oldValue, this.rights);
    }

    /**
     * Bit 5: RIGHT_IS_ADMIN: user is admin
     *
     * @return
     */
    public boolean hasRightAdmin() {
        return Utilities.areBitsSet(rights, MultiviewerConstants.User.Rights.ADMIN);
    }

    public void setRightAdmin(final boolean value) {
        // Read-modify-write: the current rights word, the flag and the ADMIN mask go to
        // Utilities.setBits, and the result is stored through setRights. One PROPERTY_RIGHTS event
        // therefore reports the whole word, not the per-bit key PROPERTY_RIGHTS_ADMIN.
        setRights(Utilities.setBits(getRights(), value, MultiviewerConstants.User.Rights.ADMIN));
    }

    /**
     * Bit 9: ENABLE_SNMP: user is allowed to access SNMP.
     *
     * @return
     */
    public boolean hasRightSNMP() {
        return Utilities.areBitsSet(rights, MultiviewerConstants.User.Rights.SNMP);
    }

    public void setRightSNMP(final boolean value) {
        // Same pattern as setRightAdmin with the SNMP mask; the other bits of the current rights
        // word are handed to Utilities.setBits along with it.
        setRights(Utilities.setBits(getRights(), value, MultiviewerConstants.User.Rights.SNMP));
    }

    /**
     * @return the Status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the Status to set
     */
    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.User.Status.DELETE);
    }

    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.User.Status.NEW);
    }

    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.User.Status.ACTIVE);
    }

    public void setStatusDelete(final boolean value) {
        // Each status-flag setter rewrites the whole status word through setStatus, so the event
        // key is PROPERTY_STATUS rather than PROPERTY_STATUS_DELETE, _NEW or _ACTIVE.
        setStatus(Utilities.setBits(getStatus(), value, MultiviewerConstants.User.Status.DELETE));
    }
    
    public void setStatusNew(final boolean value) {
        setStatus(Utilities.setBits(getStatus(), value, MultiviewerConstants.User.Status.NEW));
    }

    public void setStatusActive(final boolean value) {
        setStatus(Utilities.setBits(getStatus(), value, MultiviewerConstants.User.Status.ACTIVE));
    }
    
    @Override
    protected void rollbackImplImpl(final String fieldName,  final int[] indizes, final Object value) {
        if (PROPERTY_NAME.equals(fieldName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_PASSWORD.equals(fieldName)) {
            setPassword(String.class.cast(value));
        } else if (PROPERTY_STATUS.equals(fieldName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_RIGHTS.equals(fieldName)) {
            setRights(Integer.class.cast(value));
        } else if (PROPERTY_FULLNAME.equals(fieldName)) {
            setFullName(String.class.cast(value));
        }
    }
    
    @Override
    public void readData(final CfgReader reader) throws ConfigException {
        // The loggable check is made once, so the argument arrays for each field message are built
        // only when FINER is enabled.
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), UserData.FIELD_NAME});
        }
        
        // Each field is read from the stream whether or not it is kept, because skipping a read
        // would shift every field after it; only the assignment is skipped when the UI has changed
        // that property.
        final String name = reader.readString(16);
        if (!isPropertyChangedByUI(UserData.PROPERTY_NAME)) {
            setName(name);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), UserData.FIELD_PASSWORD});
        }
        final String pwd = reader.readString(16);
        if (!isPropertyChangedByUI(UserData.PROPERTY_PASSWORD)) {
            setPassword(pwd);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), UserData.FIELD_STATUS});
        }
        
        final int status = reader.readInteger();
        if (!isPropertyChangedByUI(UserData.PROPERTY_STATUS)) {
            setStatus(status);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), UserData.FIELD_RIGHTS});
        }
        
        final int rights = reader.readInteger();
        if (!isPropertyChangedByUI(UserData.PROPERTY_RIGHTS)) {
            setRights(rights);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), UserData.FIELD_FULLNAME});
        }
        
        // Field order and widths must match writeData exactly: name 16, password 16, status,
        // rights, full name 32, then a 16-byte GUID.
        final String fullName = reader.readString(32);
        if (!isPropertyChangedByUI(UserData.PROPERTY_FULLNAME)) {
            setFullName(fullName);
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), UserData.FIELD_GUID});
        }
        
        final byte[] guid = reader.readByteArray(16);
        if (!isPropertyChangedByUI(UserData.PROPERTY_GUID)) {
            setGuid(guid);
        }
        
        // The five reserved integers are in the stream only for configuration version V0106 or
        // later; they are kept so writeData can put the same values back.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0106) {
            // Reserved1
            reserved1 = reader.readInteger();
            // Reserved2
            reserved2 = reader.readInteger();
            // Reserved3
            reserved3 = reader.readInteger();
            // Reserved4
            reserved4 = reader.readInteger();
            // Reserved5
            reserved5 = reader.readInteger();
        } 
    }
    
    @Override
    public void writeData(final CfgWriter writer) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), UserData.FIELD_NAME});
        }
        
        // With anonymizing on, the name becomes USER_ plus the id padded to five digits, for
        // example id 42 gives "USER_00042". The password and full name below are then written
        // empty, while status, rights and GUID go out unchanged.
        writer.writeString(getConfigDataManager().isAnonymized() ? String.format("USER_%05d", getId()) : getName(), 16);
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), UserData.FIELD_PASSWORD});
        }
        
        writer.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 16);
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), UserData.FIELD_STATUS});
        }
        
        writer.writeInteger(getStatus());
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), UserData.FIELD_RIGHTS});
        }
        
        writer.writeInteger(getRights());
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), UserData.FIELD_FULLNAME});
        }
        
        writer.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 32);
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), UserData.FIELD_GUID});
        }
        
        writer.writeByteArray(getGuid());
        
        // Uses the same version test as readData, so a configuration read and written back keeps
        // its layout.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0106) {
            // Reserved1
            writer.writeInteger(reserved1);
            // Reserved2
            writer.writeInteger(reserved2);
            // Reserved3
            writer.writeInteger(reserved3);
            // Reserved4
            writer.writeInteger(reserved4);
            // Reserved5
            writer.writeInteger(reserved5);
        }
    }

    @Override
    public void delete(final boolean internalCommit) {
        // The delete bit is set first, firing a status change that carries it, before initDefaults
        // resets every field, status included, to its default.
        setStatusDelete(true);
        initDefaults();
        // Commits with getThreshold only when asked; with false, the caller is left to commit.
        if (internalCommit) {
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // Alle Object-Variablen auf defaultwerte setzen
        this.delete(true);
    }

}
