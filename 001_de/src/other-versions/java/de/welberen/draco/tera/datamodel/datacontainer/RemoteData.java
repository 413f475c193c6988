/*
 * Holds the fields of one Remote entry as observable properties, each setter firing a change event
 * under a "RemoteData."-prefixed name so the base class can track commits and rollbacks. Two int
 * fields, status and option, pack boolean flags. The flag accessors test and set these through
 * Utilities, and BIT_FIELD_MAP publishes the same masks by property name. writeData and readData
 * move the fields in one fixed order through CfgWriter and CfgReader. readData consumes every
 * field but only applies those the UI has not changed. rollbackImplImpl maps a property name back
 * to its setter to restore a saved value, and delete flags the entry, resets it to defaults and
 * may commit.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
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
 * The entire data set of one Remote entry.
 */
public class RemoteData extends AbstractData  implements DataObject, TeraCommunicatable {
    
    // <editor-fold defaultstate="collapsed" desc="static stuff">
    private static final Logger LOG = Logger.getLogger(RemoteData.class.getName());
      
    /**
     * Every property name starts with this prefix, so PROPERTY_NAME is "RemoteData.Name" and
     * PROPERTY_STATUS_NEW is "RemoteData.Status.New"; these strings identify a value in change
     * events, in rollbackImplImpl and in isPropertyChangedByUI.
     */
    public static final String PROPERTY_BASE = "RemoteData.";
    
    /** Status */
    
    public static final String FIELD_STATUS = "Status";
    
    /**
     * The name fired whenever the status int changes; the flag setters below also go through
     * setStatus, so a flag change is reported under this name rather than under a sub-name.
     */
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    
    /**
     * In this file the status sub-names are used only as keys of BIT_FIELD_MAP entries, each
     * paired with its mask.
     */
    public static final String PROPERTY_STATUS_UPDATEGRID = PROPERTY_STATUS + ".UpdateGrid";
    
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    
    public static final String PROPERTY_STATUS_NEW = PROPERTY_STATUS + ".New";
    
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    
    public static final String PROPERTY_STATUS_AUTOSTART = PROPERTY_STATUS + ".AutoStart";
    
    public static final String PROPERTY_STATUS_AUTOCLOSE = PROPERTY_STATUS + ".AutoClose";
    
    public static final String PROPERTY_STATUS_AUTOLOGIN = PROPERTY_STATUS + ".AutoLogin";
    
    /* Option */
    
    public static final String FIELD_OPTION = "Option";
    
    /**
     * Option packs independent flags like status; setFullScreen and the two sound setters all fire
     * their changes under this name.
     */
    public static final String PROPERTY_OPTION = PROPERTY_BASE + FIELD_OPTION;
    
    public static final String PROPERTY_OPTION_FULLSCREEN = PROPERTY_OPTION + ".Fullscreen";
    
    public static final String PROPERTY_OPTION_SOUND = PROPERTY_OPTION + ".Sound";
    
    public static final String PROPERTY_OPTION_SOUND_REMOTE = PROPERTY_OPTION + ".SoundRemote";
    
    /**
     * The FIELD_ labels are what writeData and readData log for each value, while the PROPERTY_
     * names add the prefix for events and rollback.
     */
    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    
    public static final String FIELD_USER = "User";
    public static final String PROPERTY_USER = PROPERTY_BASE + FIELD_USER;
    
    public static final String FIELD_PASSWORD = "Password";
    public static final String PROPERTY_PASSWORD = PROPERTY_BASE + FIELD_PASSWORD;
    
    public static final String FIELD_DOMAIN = "Domain";
    public static final String PROPERTY_DOMAIN = PROPERTY_BASE + FIELD_DOMAIN;
    
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    
    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    
    public static final String FIELD_WIDTH = "Width";
    public static final String PROPERTY_WIDTH = PROPERTY_BASE + FIELD_WIDTH;
    
    public static final String FIELD_HEIGHT = "Height";
    public static final String PROPERTY_HEIGHT = PROPERTY_BASE + FIELD_HEIGHT;
    
    public static final String FIELD_RESOLUTION = "Resolution";
    public static final String PROPERTY_RESOLUTION = PROPERTY_BASE + FIELD_RESOLUTION;
    
    public static final String FIELD_TIME = "Time";
    public static final String PROPERTY_TIME = PROPERTY_BASE + FIELD_TIME;
    
    public static final String FIELD_TIMEOUT = "Timeout";
    public static final String PROPERTY_TIMEOUT = PROPERTY_BASE + FIELD_TIMEOUT;
    
    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;
    
    // </editor-fold>
    
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    
    static {
        // A HashSet keeps no fixed order, so readers of this collection must not rely on iteration
        // order; the masks are the same literals the isStatus and setStatus accessors use, so a
        // mask changed here must be changed there too.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<BitFieldEntry>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEGRID, 0x10000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW, 0x40000000));
        // 0x80000000 is the int sign bit, so any status with this flag set is a negative int.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOSTART, 0x00000001));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOCLOSE, 0x00000002));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOLOGIN, 0x00000004));
    
        Collection<BitFieldEntry> bitMapOption = new HashSet<BitFieldEntry>();
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_FULLSCREEN, 0x00000001));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND, 0x00000002));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND_REMOTE, 0x00000004));
    
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<String, Collection<BitFieldEntry>>();
        // Wrapping both collections and the map as unmodifiable means callers can read the masks,
        // but any add or put on them throws UnsupportedOperationException.
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        bitMaps.put(PROPERTY_OPTION, Collections.unmodifiableCollection(bitMapOption));
    
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    
    // <editor-fold defaultstate="collapsed" desc="private values">
    private int status;

    /**
     * Stays null until initDefaults, readData or rollback sets it; writeData calls
     * getType().getId(), so a type must be set before writing.
     */
    private TeraConstants.REMOTE.Type type;

    private String name = "";

    private String user = "";

    private String password = "";

    private String domain = "";

    /**
     * The length of this array fixes how many entries writeData writes and readData reads, four by
     * default.
     */
    private byte[] address = new byte[4];

    private int port = 0;

    private int width;

    private int height;

    /**
     * Starts null; while it is null writeData falls back to the width and height fields, and
     * readData replaces it with the mode found for the width and height it read.
     */
    private TeraConstants.VideoMode2 resolution;

    private int option;

    private int time;

    private int timeout;

    // </editor-fold>

    private boolean internalChange = false;

    // <editor-fold defaultstate="collapsed" desc="LifeCycle">
    
    /**
     * Creates a new instance of RemoteData.
     */
    public RemoteData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Runs after the super constructor has stored the change support, manager, oid and fqn, so
        // the commit and rollback setup sees a fully initialised base.
        initCommitRollback();
    }
    // </editor-fold>

    /**
     * Sets the default values.
     */
    @Override
    public void initDefaults() {
        // Each value goes through its setter, so a change event fires for every reset field;
        // resolution is not touched here and keeps its current value.
        setStatus(0);
        setType(TeraConstants.REMOTE.Type.NONE);
        setName("");
        setUser("");
        setPassword("");
        setDomain("");
        setAddress(new byte[] {0,0,0,0});
        setPort(0);
        setWidth(0);
        setHeight(0);
        setOption(0);
        setTime(0);
        setTimeout(0);
        setInternalChange(false);
    }

    /**
     * Calculates the persistent id from the data object's oid.
     *
     * @return the data object's id. the first id is 1 (one).
     */
    @Override
    public int getId() {
        // The oid counts from zero while the persistent id counts from one, so oid 0 gives id 1
        // and oid 5 gives id 6.
        return getOId() + 1;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        // The old value is captured before the assignment so the event carries both values; the
        // flag setters rely on this to report the whole int.
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isStatusDelete() {
        // Tests mask 0x20000000 on the current status with Utilities.areBitsSet, the same mask
        // BIT_FIELD_MAP lists under PROPERTY_STATUS_DELETE.
        return Utilities.areBitsSet(getStatus(), 0x20000000);
    }

    public void setStatusDelete(boolean enabled) {
        // Reads the current status, lets Utilities.setBits combine it with the flag and mask, and
        // stores the result through setStatus, so the change fires as one PROPERTY_STATUS event.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x20000000));
    }
    
    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), 0x40000000);
    }
    
    public void setStatusNew(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x40000000));
    }
    
    public boolean isStatusActive() {
        // This mask is the sign bit, so the test is against a bit that makes the status int
        // negative when set.
        return Utilities.areBitsSet(getStatus(), 0x80000000);
    }
    
    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x80000000));
    }
    
    public boolean isStatusAutoStart() {
        return Utilities.areBitsSet(getStatus(), 0x00000001);
    }
    
    public void setStatusAutoStart(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000001));
    }
    
    public boolean isStatusAutoClose() {
        return Utilities.areBitsSet(getStatus(), 0x00000002);
    }
    
    public void setStatusAutoClose(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000002));
    }
    
    public boolean isStatusAutoLogin() {
        return Utilities.areBitsSet(getStatus(), 0x00000004);
    }
    
    public void setStatusAutoLogin(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000004));
    }
    
    /**
     * @return the type
     */
    public TeraConstants.REMOTE.Type getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(TeraConstants.REMOTE.Type type) {
        TeraConstants.REMOTE.Type oldValue = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldValue, type);
    }
    
    /**
     * @return the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        String oldValue = this.user;
        this.user = user;
        firePropertyChange(PROPERTY_USER, oldValue, this.user);
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        String oldValue = this.password;
        this.password = password;
        firePropertyChange(PROPERTY_PASSWORD, oldValue, this.password);
    }

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        String oldValue = this.domain;
        this.domain = domain;
        firePropertyChange(PROPERTY_DOMAIN, oldValue, domain);
    }

    /**
     * @return the address
     */
    public byte[] getAddress() {
        // Returns a copy, so a caller changing the returned array cannot change the stored
        // address.
        return Arrays.copyOf(address, address.length);
    }

    /**
     * @param address the address to set
     */
    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        // Copying means later edits to the caller's array do not reach this object; a null
        // argument throws NullPointerException at address.length, and the argument's length
        // becomes the new length used by writeData and readData.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port) {
        int oldValue = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port);
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        int oldValue = this.width;
        this.width = width;
        firePropertyChange(PROPERTY_WIDTH, oldValue, this.width);
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        int oldValue = this.height;
        this.height = height;
        firePropertyChange(PROPERTY_HEIGHT, oldValue, this.height);
    }
    /**
     * @return the resolution
     */
    public TeraConstants.VideoMode2 getResolution() {
        return resolution;
    }

    /**
     * @param resolution the resolution to set
     */
    public void setResolution(TeraConstants.VideoMode2 resolution) {
        TeraConstants.VideoMode2 oldValue = this.resolution;
        this.resolution = resolution;
        firePropertyChange(PROPERTY_RESOLUTION, oldValue, this.resolution);
    }
            
    /**
     * @return the option
     */
    public int getOption() {
        return option;
    }

    /**
     * @param option the option to set
     */
    public void setOption(int option) {
        int oldValue = this.option;
        this.option = option;
        firePropertyChange(PROPERTY_OPTION, oldValue, this.option);
    }
    
    public boolean isFullScreen() {
        // The option flags work like the status flags: a read through getOption, a mask test, and
        // writes routed through setOption.
        return Utilities.areBitsSet(getOption(), 0x00000001);
    }
    
    public void setFullScreen(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x00000001));
    }
    
    public boolean isSoundEnabled() {
        return Utilities.areBitsSet(getOption(), 0x00000002);
    }
    
    public void setSoundEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x00000002));
    }
    
    public boolean isSoundRemoteEnabled() {
        return Utilities.areBitsSet(getOption(), 0x00000004);
    }
    
    public void setSoundRemoteEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x00000004));
    }

    /**
     * @return the time
     */
    public int getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(int time) {
        int oldValue = this.time;
        this.time = time;
        firePropertyChange(PROPERTY_TIME, oldValue, this.time);
    }

    /**
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(int timeout) {
        int oldValue = this.timeout;
        this.timeout = timeout;
        firePropertyChange(PROPERTY_TIMEOUT, oldValue, this.timeout);
    }

    /**
     * Kein TERA-Datenfeld!
     * Internes Property.
     * @return the internalChange
     */
    public boolean isInternalChange() {
        // Not moved by writeData or readData, but still restored by rollbackImplImpl like the
        // stored fields.
        return internalChange;
    }

    /**
     * Kein TERA-Datenfeld!
     * Internes Property.
     * @param internalChange the internalChange to set
     */
    public void setInternalChange(boolean internalChange) {
        boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }
    
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        // Dispatches on the property name to the matching setter, and a name that matches none is
        // ignored; Class.cast throws ClassCastException on a value of the wrong type, and unboxing
        // a null Integer or Boolean throws NullPointerException.
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        }
        else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(TeraConstants.REMOTE.Type.class.cast(value));
        }
        else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        }
        else if (PROPERTY_USER.equals(propertyName)) {
            setUser(String.class.cast(value));
        }
        else if (PROPERTY_PASSWORD.equals(propertyName)) {
            setPassword(String.class.cast(value));
        }
        else if (PROPERTY_DOMAIN.equals(propertyName)) {
            setDomain(String.class.cast(value));
        }
        else if (PROPERTY_ADDRESS.equals(propertyName)) {
            // The restored array is copied again by setAddress, so later changes to the saved
            // value do not affect this object.
            setAddress(byte[].class.cast(value));
        }
        else if (PROPERTY_PORT.equals(propertyName)) {
            setPort(Integer.class.cast(value));
        }
        else if (PROPERTY_WIDTH.equals(propertyName)) {
            setWidth(Integer.class.cast(value));
        }
        else if (PROPERTY_HEIGHT.equals(propertyName)) {
            setHeight(Integer.class.cast(value));
        }
        else if (PROPERTY_RESOLUTION.equals(propertyName)) {
            setResolution(TeraConstants.VideoMode2.class.cast(value));
        }
        else if (PROPERTY_OPTION.equals(propertyName)) {
            setOption(Integer.class.cast(value));
        }
        else if (PROPERTY_TIME.equals(propertyName)) {
            setTime(Integer.class.cast(value));
        }
        else if (PROPERTY_TIMEOUT.equals(propertyName)) {
            setTimeout(Integer.class.cast(value));
        }
        else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        } 
    }
    
    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        // The level check is done once, so the argument arrays for the log calls are built only
        // when FINER logging is on.
        final boolean isLoggable = LOG.isLoggable(logLevel);
        String logMsg = "writing {0}.{1}";

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_STATUS});
        }
        // The order of these writes is the record layout; readData reads the same fields in the
        // same order, so any field added or moved here must be matched there.
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_TYPE});
        }
        // The type is written as its numeric id, and readData turns it back into the enum with
        // Type.valueOf.
        cfgWriter.writeInteger(getType().getId());

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_NAME});
        }
        // The fixed widths, 16 for name, user and password and 32 for domain, match the lengths
        // readData passes to readString.
        cfgWriter.writeString(getName(), 16);

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_USER});
        }
        // When the manager is anonymized, user and password are written as empty strings while the
        // stored values stay unchanged.
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getUser(), 16);

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_PASSWORD});
        }
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 16);

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_DOMAIN});
        }
        cfgWriter.writeString(getDomain(), 32);

        // Walks from the last index down, so with four entries it writes address[3], address[2],
        // address[1], then address[0]; readData fills its array in the same descending order, so a
        // write then read keeps each byte in place.
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_PORT});
        }
        cfgWriter.writeInteger(getPort());

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_WIDTH});
        }
        // Width and height are taken from the resolution when one is set, otherwise from the width
        // and height fields.
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getWidth() : getWidth());

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_HEIGHT});
        }
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getHeight() : getHeight());

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_OPTION});
        }
        cfgWriter.writeInteger(getOption());

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_TIME});
        }
        cfgWriter.writeInteger(getTime());
        // Timeout follows time directly and is written without its own log line.
        cfgWriter.writeInteger(getTimeout());
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        String logMsg = "reading {0}.{1}";

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_STATUS});
        }
        int status = cfgReader.readInteger();
        // Each value is read from the stream even when the UI has changed it, which keeps the
        // reader positioned on the next field; only the assignment is skipped.
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_TYPE});
        }
        int type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            // The stored numeric id is mapped back to the enum constant here.
            setType(TeraConstants.REMOTE.Type.valueOf(type));
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_NAME});
        }
        String name = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_USER});
        }
        String user = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_USER)) {
            setUser(user);
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_PASSWORD});
        }
        String pwd = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
            setPassword(pwd);
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_DOMAIN});
        }
        String domain = cfgReader.readString(32);
        if (!isPropertyChangedByUI(PROPERTY_DOMAIN)) {
            setDomain(domain);
        }

        // The new array takes the current address length and is filled completely before
        // setAddress, so only one address change event fires.
        byte newAddress[] = new byte[address.length];        
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_PORT});
        }
        int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }

        // width and height have to be read before the resolution is set
        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_WIDTH});
        }
        int width = cfgReader.readInteger();
        // Width and height are only used to find a resolution through VideoMode2.valueOf; the
        // width and height fields are not set here, and only a UI change of PROPERTY_RESOLUTION,
        // not of width or height, keeps the old value.
        int height = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RESOLUTION)) {
            setResolution(TeraConstants.VideoMode2.valueOf(width, height));
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_OPTION});
        }
        int option = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OPTION)) {
            setOption(option);
        }

        if (isLoggable) {
            LOG.log(logLevel, logMsg, new Object[]{getFqn(), FIELD_TIME});
        }
        int time = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIME)) {
            setTime(time);
        }

        // Timeout is the last field of the record, matching the last write in writeData.
        int timeout = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEOUT)) {
            setTimeout(timeout);
        }
    }

    /**
     * Sets the status to 'delete', sets the current instance to its default
     * values and commits the changes if <code>internalCommit</code> is set.
     */
    @Override
    public void delete(boolean internalCommit) {
        // Sets the delete flag through setStatus, then resets every field with initDefaults, and
        // commits with the base class threshold only when internalCommit is true.
        setStatusDelete(true);
        initDefaults();
        if (internalCommit) {
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // Always passes true, so this form commits the deletion at once.
        delete(true);
    }
    
}
