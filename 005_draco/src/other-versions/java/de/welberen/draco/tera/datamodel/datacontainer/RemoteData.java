/*
 * Holds one remote-connection entry of the configuration model and converts it to and from a fixed
 * binary record. Every setter stores its value and fires a property change named by a PROPERTY_
 * constant, and rollbackImplImpl restores a value by that name through the same setters. The
 * status and option words pack boolean flags whose masks are also published in BIT_FIELD_MAP.
 * writeData and readData walk the same field sequence in the same order; the config version from
 * getConfigDataManager() chooses string widths and whether the trailing full-name, URL and
 * reserved block exists, and the remote type decides where the password and URL go. delete marks
 * the entry, resets it to defaults and can commit it.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.net.IpUtil;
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

public class RemoteData extends AbstractData implements DataObject, Communicatable {
    
    private final static Logger LOG = System.getLogger(RemoteData.class.getName());

    /**
     * Every property name is this prefix plus a field name, and flag names add one more segment;
     * for example PROPERTY_STATUS_NEW is "RemoteData.Status.New".
     */
    public static final String PROPERTY_BASE = "RemoteData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_UPDATEGRID = PROPERTY_STATUS + ".UpdateGrid";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_NEW = PROPERTY_STATUS + ".New";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_AUTOSTART = PROPERTY_STATUS + ".AutoStart";
    public static final String PROPERTY_STATUS_AUTOCLOSE = PROPERTY_STATUS + ".AutoClose";
    public static final String PROPERTY_STATUS_AUTOLOGIN = PROPERTY_STATUS + ".AutoLogin";
    public static final String FIELD_OPTION = "Option";
    public static final String PROPERTY_OPTION = PROPERTY_BASE + FIELD_OPTION;
    public static final String PROPERTY_OPTION_FULLSCREEN = PROPERTY_OPTION + ".Fullscreen";
    public static final String PROPERTY_OPTION_AUTOSCREEN = PROPERTY_OPTION + ".Autoscreen";
    public static final String PROPERTY_OPTION_FITSCREEN = PROPERTY_OPTION + ".Fitscreen";
    public static final String PROPERTY_OPTION_SOUND = PROPERTY_OPTION + ".Sound";
    public static final String PROPERTY_OPTION_SOUND_REMOTE = PROPERTY_OPTION + ".SoundRemote";
    public static final String PROPERTY_OPTION_SSO_LOGIN = PROPERTY_OPTION + ".SsoLogin";
    public static final String PROPERTY_OPTION_DUAL_HEAD = PROPERTY_OPTION + ".DualHead";
    public static final String PROPERTY_OPTION_VMW_BLAST = PROPERTY_OPTION + ".VmwBlast";
    public static final String PROPERTY_OPTION_VMW_APPLICATION = PROPERTY_OPTION + ".VmwApplication";
    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    public static final String FIELD_USER = "User";
    public static final String FIELD_PASSWORD = "Password";
    public static final String PROPERTY_PASSWORD = PROPERTY_BASE + FIELD_PASSWORD;
    public static final String FIELD_DOMAIN = "Domain";
    public static final String PROPERTY_DOMAIN = PROPERTY_BASE + FIELD_DOMAIN;
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_HOSTNAME = "Hostname";
    public static final String PROPERTY_HOSTNAME = PROPERTY_BASE + FIELD_HOSTNAME;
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
    public static final String FIELD_FULLNAME = "FullName";
    public static final String PROPERTY_FULLNAME = PROPERTY_BASE + FIELD_FULLNAME;
    public static final String FIELD_URL = "Url";
    public static final String PROPERTY_URL = PROPERTY_BASE + FIELD_URL;
    public static final String FIELD_RESERVED = "Reserved";
    public static final String PROPERTY_RESERVED = PROPERTY_BASE + FIELD_RESERVED;
    
    /**
     * Internal-change is part of defaults and rollback but not of the binary record: neither
     * writeData nor readData reads or writes it.
     */
    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;
    
    /**
     * Maps PROPERTY_STATUS and PROPERTY_OPTION to the flag masks packed into those words. The
     * masks match the ones hard-coded in the accessors below, so a mask changed in one place must
     * change in the other. Both the map and its collections are wrapped unmodifiable.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    
    static {
        // The status masks are single bits: 268435456, 536870912 and 1073741824 are bits 28, 29
        // and 30, Integer.MIN_VALUE is the sign bit 31, and 1, 2 and 4 are bits 0 to 2. With only
        // ACTIVE set, the status word equals Integer.MIN_VALUE, so it reads as negative.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEGRID, 268435456));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 536870912));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW, 1073741824));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, Integer.MIN_VALUE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOSTART, 1));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOCLOSE, 2));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOLOGIN, 4));
        
        // The option masks occupy bits 0 to 6 (1 to 64) and bits 8 and 9 (256 and 512); no entry
        // uses 128. A HashSet backs the collection, so iteration order need not match this
        // insertion order.
        Collection<BitFieldEntry> bitMapOption = new HashSet<>();
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_FULLSCREEN, 1));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_AUTOSCREEN, 32));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_FITSCREEN, 64));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND, 2));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND_REMOTE, 4));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SSO_LOGIN, 8));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_DUAL_HEAD, 16));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_VMW_APPLICATION, 512));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_VMW_BLAST, 256));
        
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        bitMaps.put(PROPERTY_OPTION, Collections.unmodifiableCollection(bitMapOption));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    
    /**
     * The whole word is written and read as one integer; the flag accessors below change it one
     * bit at a time.
     */
    private int status;
    /**
     * Stays null until initDefaults or readData sets it. writeData calls getType().getId(), so a
     * null type there throws NullPointerException.
     */
    private TeraConstants.Remote.Type type;
    private String name = "";
    private String password = "";
    private String domain = "";
    /**
     * The current length of this array decides how many address slots writeData and readData
     * process; the default has four.
     */
    private byte[] address = new byte[4];
    private String hostname = "";
    private int port = 0;
    private int width;
    private int height;
    /**
     * initDefaults leaves this unchanged. When non-null, writeData writes its width and height
     * instead of the width and height fields.
     */
    private TeraConstants.VideoMode2 resolution;
    private int option;
    private int time;
    private int timeout;
    /**
     * Like url and reserved, this starts as null, unlike the strings above, until initDefaults or
     * readData assigns it.
     */
    private String fullName;
    private String url;
    private String reserved;
    private boolean internalChange = false;

    /**
     * Java runs field initializers after super returns, so initCommitRollback sees the declared
     * defaults, such as the empty strings and the four-byte zero address.
     */
    public RemoteData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        
        initCommitRollback();
    }
    
    @Override
    public void initDefaults() {
        setStatus(0);
        setType(TeraConstants.Remote.Type.NONE);
        setName("");
        setPassword("");
        setDomain("");
        setAddress(new byte[]{0, 0, 0, 0});
        setHostName("");
        setPort(0);
        setWidth(0);
        setHeight(0);
        setOption(0);
        setTime(0);
        setTimeout(0);
        setFullName("");
        setUrl("");
        setReserved("");
        setInternalChange(false);
    }

    @Override
    public int getId() {
        // Ids are one-based: an object with oid 0 reports id 1.
        return getOId() + 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // The old value is captured before the assignment so that the event carries both old and
        // new values; the other setters follow the same pattern.
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }
    
    public boolean isStatusDelete() {
        // Tests bit 29 of the status word.
        return Utilities.areBitsSet(getStatus(), 536870912);
    }
    
    public void setStatusDelete(boolean enabled) {
        // Reads the whole word, switches the bit through Utilities.setBits and stores the result
        // with setStatus. Listeners therefore receive PROPERTY_STATUS with the full old and new
        // words, not PROPERTY_STATUS_DELETE.
        setStatus(Utilities.setBits(getStatus(), enabled, 536870912));
    }
    
    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), 1073741824);
    }
    
    public void setStatusNew(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 1073741824));
    }
    
    public boolean isStatusActive() {
        // Integer.MIN_VALUE as the mask tests the sign bit, so this is true exactly when the word
        // carries bit 31.
        return Utilities.areBitsSet(getStatus(), Integer.MIN_VALUE);
    }
    
    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, Integer.MIN_VALUE));
    }
    
    public boolean isStatusAutoStart() {
        return Utilities.areBitsSet(getStatus(), 1);
    }
    
    public void setStatusAutoStart(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 1));
    }
    
    public boolean isStatusAutoClose() {
        return Utilities.areBitsSet(getStatus(), 2);
    }
    
    public void setStatusAutoClose(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 2));
    }
    
    public boolean isStatusAutoLogin() {
        return Utilities.areBitsSet(getStatus(), 4);
    }
    
    public void setStatusAutoLogin(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 4));
    }

    public TeraConstants.Remote.Type getType() {
        return type;
    }

    public void setType(TeraConstants.Remote.Type type) {
        TeraConstants.Remote.Type oldValue = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldValue, type);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        String oldValue = this.password;
        this.password = password;
        firePropertyChange(PROPERTY_PASSWORD, oldValue, this.password);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        String oldValue = this.domain;
        this.domain = domain;
        firePropertyChange(PROPERTY_DOMAIN, oldValue, domain);
    }

    public byte[] getAddress() {
        // Returns a copy, so changing the returned array does not change the entry.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        // Stores a copy of the argument, keeping whatever length it has; that length then sets the
        // slot count in writeData and readData. A null array throws NullPointerException at
        // address.length.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }
    
    public String getHostName() {
        return hostname;
    }
    
    public void setHostName(String hostname) {
        String oldValue = this.hostname;
        this.hostname = hostname;
        firePropertyChange(PROPERTY_HOSTNAME, oldValue, this.hostname);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        int oldValue = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        int oldValue = this.width;
        this.width = width;
        firePropertyChange(PROPERTY_WIDTH, oldValue, this.width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        int oldValue = this.height;
        this.height = height;
        firePropertyChange(PROPERTY_HEIGHT, oldValue, this.height);
    }

    public TeraConstants.VideoMode2 getResolution() {
        return resolution;
    }

    public void setResolution(TeraConstants.VideoMode2 resolution) {
        TeraConstants.VideoMode2 oldValue = this.resolution;
        this.resolution = resolution;
        firePropertyChange(PROPERTY_RESOLUTION, oldValue, this.resolution);
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        int oldValue = this.option;
        this.option = option;
        // The option word also carries the full, auto and fit screen bits from which readData
        // derives the resolution.
        firePropertyChange(PROPERTY_OPTION, oldValue, this.option);
    }
    
    public boolean isFullScreen() {
        return Utilities.areBitsSet(getOption(), 1);
    }
    
    public void setFullScreen(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 1));
    }
    
    public boolean isAutoScreen() {
        return Utilities.areBitsSet(getOption(), 32);
    }
    
    public void setAutoScreen(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 32));
    }
    
    public boolean isFitScreen() {
        return Utilities.areBitsSet(getOption(), 64);
    }
    
    public void setFitScreen(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 64));
    }
    
    public boolean isSoundEnabled() {
        return Utilities.areBitsSet(getOption(), 2);
    }
    
    public void setSoundEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 2));
    }
    
    public boolean isSoundRemoteEnabled() {
        return Utilities.areBitsSet(getOption(), 4);
    }
    
    public void setSoundRemoteEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 4));
    }
    
    public boolean isSsoLoginEnabled() {
        return Utilities.areBitsSet(getOption(), 8);
    }
    
    public void setSsoLoginEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 8));
    }
    
    public boolean isDualHeadEnabled() {
        return Utilities.areBitsSet(getOption(), 16);
    }
    
    public void setDualHeadEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 16));
    }
    
    /**
     * The blast and application bits are reachable from outside only through the protocol and
     * VM-type mappings below.
     */
    private boolean isBlastEnabled() {
        return Utilities.areBitsSet(getOption(), 256);
    }
    
    private void setBlastEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 256));
    }
    
    private boolean isApplicationEnabled() {
        return Utilities.areBitsSet(getOption(), 512);
    }
    
    private void setApplicationEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 512));
    }

    public TeraConstants.Remote.Protocol getVmwProtocol() {
        // With bit 256 set the protocol is BLAST; with it clear it is PCOIP. For example, option
        // 257 yields BLAST.
        return isBlastEnabled() ? TeraConstants.Remote.Protocol.BLAST : TeraConstants.Remote.Protocol.PCOIP;
    }

    public void setVmwProtocol(TeraConstants.Remote.Protocol protocol) {
        // Any protocol other than BLAST, null included, clears bit 256, so getVmwProtocol then
        // reports PCOIP.
        setBlastEnabled(protocol == TeraConstants.Remote.Protocol.BLAST);
    }

    public TeraConstants.Remote.VmType getVmwType() {
        // With bit 512 set the type is APPLICATION; otherwise it is DESKTOP.
        return isApplicationEnabled() ? TeraConstants.Remote.VmType.APPLICATION : TeraConstants.Remote.VmType.DESKTOP;
    }

    public void setVmwType(TeraConstants.Remote.VmType vmType) {
        // Any VM type other than APPLICATION, null included, clears bit 512.
        setApplicationEnabled(vmType == TeraConstants.Remote.VmType.APPLICATION);
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        int oldValue = this.time;
        this.time = time;
        firePropertyChange(PROPERTY_TIME, oldValue, this.time);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        int oldValue = this.timeout;
        this.timeout = timeout;
        firePropertyChange(PROPERTY_TIMEOUT, oldValue, this.timeout);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        String oldValue = this.fullName;
        this.fullName = fullName;
        firePropertyChange(PROPERTY_FULLNAME, oldValue, this.fullName);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        String oldValue = this.url;
        this.url = url;
        firePropertyChange(PROPERTY_URL, oldValue, this.url);
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        String oldValue = this.reserved;
        this.reserved = reserved;
        firePropertyChange(PROPERTY_RESERVED, oldValue, this.reserved);
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    public void setInternalChange(boolean internalChange) {
        boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }
    
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Dispatches on the property name to the matching setter, so a rollback fires change
        // events like any other set. Names not listed here, such as the flag sub-properties, are
        // ignored. A value of the wrong type throws ClassCastException, and a null value for an
        // int or boolean setter throws NullPointerException when it is unboxed.
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(TeraConstants.Remote.Type.class.cast(value));
        } else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_PASSWORD.equals(propertyName)) {
            setPassword(String.class.cast(value));
        } else if (PROPERTY_DOMAIN.equals(propertyName)) {
            setDomain(String.class.cast(value));
        } else if (PROPERTY_ADDRESS.equals(propertyName)) {
            // setAddress copies the array, so the entry does not share the rollback value.
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_HOSTNAME.equals(propertyName)) {
            setHostName(String.class.cast(value));
        } else if (PROPERTY_PORT.equals(propertyName)) {
            setPort(Integer.class.cast(value));
        } else if (PROPERTY_WIDTH.equals(propertyName)) {
            setWidth(Integer.class.cast(value));
        } else if (PROPERTY_HEIGHT.equals(propertyName)) {
            setHeight(Integer.class.cast(value));
        } else if (PROPERTY_RESOLUTION.equals(propertyName)) {
            setResolution(TeraConstants.VideoMode2.class.cast(value));
        } else if (PROPERTY_OPTION.equals(propertyName)) {
            setOption(Integer.class.cast(value));
        } else if (PROPERTY_TIME.equals(propertyName)) {
            setTime(Integer.class.cast(value));
        } else if (PROPERTY_TIMEOUT.equals(propertyName)) {
            setTimeout(Integer.class.cast(value));
        } else if (PROPERTY_FULLNAME.equals(propertyName)) {
            setFullName(String.class.cast(value));
        } else if (PROPERTY_URL.equals(propertyName)) {
            setUrl(String.class.cast(value));
        } else if (PROPERTY_RESERVED.equals(propertyName)) {
            setReserved(String.class.cast(value));
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        } 
    }
    
    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // Checked once so that each per-field debug call below skips building its argument array
        // when debug logging is off.
        boolean isLoggable = LOG.isLoggable(Level.DEBUG);
        
        // Status
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // The write order here must match readData exactly, because the record has no field tags
        // and each field is found only by its position.
        cfgWriter.writeInteger(getStatus());

        // Type
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        }
        // Writes the enum's numeric id, not its ordinal or name; readData maps it back with
        // valueOf.
        cfgWriter.writeInteger(getType().getId());
        
        // Name
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        // The name slot is 16 wide and, unlike the user, password and URL slots, is written even
        // when the config is anonymized.
        cfgWriter.writeString(getName(), 16);

        // User
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_USER});
        }
        // The user slot carries fullName. It is 32 wide when greaterOrEquals accepts the version
        // against V0403 or NextGen V0100, and 16 wide otherwise. An anonymized config writes an
        // empty string.
        if (Version.greaterOrEquals(
            getConfigDataManager().getConfigMetaData().getVersion(),
            Version.ClassicConfig.V0403,
            Version.NextGenConfig.V0100
        )) {
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 32);
        } else {
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 16);
        }
        
        // Password
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PASSWORD});
        }
        // For VNC the password slot is written blank, and the password goes into the 60-wide
        // reserved slot near the end. That slot exists only for V0307 and later, so older records
        // carry no VNC password.
        if (getType() == TeraConstants.Remote.Type.VNC) {
            if (Version.greaterOrEquals(
                getConfigDataManager().getConfigMetaData().getVersion(),
                Version.ClassicConfig.V0403,
                Version.NextGenConfig.V0100
            )) {
                cfgWriter.writeString("", 32);
            } else {
                cfgWriter.writeString("", 16);
            }
        } else {
            if (Version.greaterOrEquals(
                getConfigDataManager().getConfigMetaData().getVersion(),
                Version.ClassicConfig.V0403,
                Version.NextGenConfig.V0100
            )) {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 32);
            } else {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 16);
            }
        }

        // Domain
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_DOMAIN});
        }
        // The domain is always 32 wide and is not blanked for anonymized configs.
        cfgWriter.writeString(getDomain(), 32);

        if (Version.greaterOrEquals(
            getConfigDataManager().getConfigMetaData().getVersion(),
            Version.ClassicConfig.V0307,
            Version.ClassicConfigSnmp.V0307,
            Version.NextGenConfig.V0100
        )) {
            String hostname = getHostName();
            if (IpUtil.isValidIp(hostname)) {
                address = IpUtil.getAddressByte(hostname);
            }
        }
        
        // Address
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(Level.DEBUG, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }

        // Port
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        }
        cfgWriter.writeInteger(getPort());
        
        // Width
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_WIDTH});
        }
        // Width and height come from the resolution when one is set, otherwise from the width and
        // height fields.
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getWidth() : getWidth());

        // Height
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HEIGHT});
        }
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getHeight() : getHeight());

        // Option
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_OPTION});
        }
        // The raw option word is written, resolution mode bits included; readData rebuilds the
        // resolution from these bits.
        cfgWriter.writeInteger(getOption());

        // Time
        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TIME});
        }
        // Time and timeout are written back to back, both under the Time log entry.
        cfgWriter.writeInteger(getTime());
        cfgWriter.writeInteger(getTimeout());

        // The trailing block exists only from V0307, in either classic family, or NextGen V0100
        // on. Older records end after the timeout.
        if (Version.greaterOrEquals(
            getConfigDataManager().getConfigMetaData().getVersion(),
            Version.ClassicConfig.V0307,
            Version.ClassicConfigSnmp.V0307,
            Version.NextGenConfig.V0100
        )) {
            // FullName
            if (isLoggable) {
                LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FULLNAME});
            }
            // The full-name slot is 48 or 32 wide, independent of the 32 or 16 wide user slot
            // above.
            if (Version.greaterOrEquals(
                getConfigDataManager().getConfigMetaData().getVersion(),
                Version.ClassicConfig.V0403,
                Version.NextGenConfig.V0100
            )) {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 48);
            } else {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 32);
            }

            // Url/Hostname
            if (isLoggable) {
                LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_URL});
            }
            // A WEB entry writes only a 128-wide URL. Every other type writes a 64-wide hostname
            // followed by a 60-wide reserved slot.
            if (getType() == TeraConstants.Remote.Type.WEB) {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getUrl(), 128);
            } else {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getHostName(), 64);

                // Reserved/Password
                if (isLoggable) {
                    LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RESERVED});
                }
                // VNC puts its password in the reserved slot, matching the blank password slot
                // written earlier.
                if (getType() == TeraConstants.Remote.Type.VNC) {
                    cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 60);
                } else {
                    cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getReserved(), 60);
                }
            }
        }
    }
    
    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        boolean isLoggable = LOG.isLoggable(Level.DEBUG);
        
        // Status
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Every value is read unconditionally so that the reader stays aligned with the record. It
        // is applied only when isPropertyChangedByUI returns false for its property.
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        // Type
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        }
        // An id that valueOf rejects falls back to NONE and is logged. The type must be set here,
        // before the password, URL and reserved fields, because their handling below depends on
        // getType(); when the type is kept from the UI, that kept type decides the layout instead.
        int type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            try {
                setType(TeraConstants.Remote.Type.valueOf(type));
            } catch (IllegalArgumentException ex) {
                setType(TeraConstants.Remote.Type.NONE);
                LOG.log(Level.ERROR, "set type to NONE", ex);
            }
        }
        
        // Name
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        String name = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }

        // User
        String user;
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_USER});
        }
        // The user slot fills fullName first; the later full-name slot overrides it only when that
        // slot is non-empty.
        if (Version.greaterOrEquals(
            getConfigDataManager().getConfigMetaData().getVersion(),
            Version.ClassicConfig.V0403,
            Version.NextGenConfig.V0100
        )) {
            user = cfgReader.readString(32);
        } else {
            user = cfgReader.readString(16);
        }
        if (!isPropertyChangedByUI(PROPERTY_FULLNAME)) {
            setFullName(user);
        }
        
        // Password
        String pwd;
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PASSWORD});
        }
        // The password slot is consumed for every type, but a VNC entry discards it and takes its
        // password from the 60-wide slot further on.
        if (Version.greaterOrEquals(
            getConfigDataManager().getConfigMetaData().getVersion(),
            Version.ClassicConfig.V0403,
            Version.NextGenConfig.V0100
        )) {
            pwd = cfgReader.readString(32);
        } else {
            pwd = cfgReader.readString(16);
        }
        if (getType() != TeraConstants.Remote.Type.VNC) {
            if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
                setPassword(pwd);
            }
        }

        // Domain
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_DOMAIN});
        }
        String domain = cfgReader.readString(32);
        if (!isPropertyChangedByUI(PROPERTY_DOMAIN)) {
            setDomain(domain);
        }

        // Address
        byte[] newAddress = new byte[address.length];
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(Level.DEBUG, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }
        
        // Port
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        }
        int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        
        // Width
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_WIDTH});
        }

        // Height
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HEIGHT});
        }
        
        // Option
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OPTION});
        }
        
        // The three debug lines above come first, and width, height and option are then read
        // together. Width and height never reach their own fields; they serve only to look up a
        // resolution.
        int width = cfgReader.readInteger();
        int height = cfgReader.readInteger();
        int option = cfgReader.readInteger();
        // The resolution is derived from the option bits, so both properties must be unchanged for
        // either to be replaced. Precedence is full screen (1), then auto screen (32), then fit
        // screen (64), then a width and height lookup. For example, option 96 sets both auto and
        // fit, and the result is AUTOSCREEN. A size that valueOf rejects becomes NOTSUPPORTED and
        // is logged.
        if (!isPropertyChangedByUI(PROPERTY_OPTION) && !isPropertyChangedByUI(PROPERTY_RESOLUTION)) {
            setOption(option);
            if (isFullScreen()) {
                setResolution(TeraConstants.VideoMode2.FULLSCREEN);
            } else if (isAutoScreen()) {
                setResolution(TeraConstants.VideoMode2.AUTOSCREEN);
            } else if (isFitScreen()) {
                setResolution(TeraConstants.VideoMode2.FITSCREEN);
            } else {
                try {
                    setResolution(TeraConstants.VideoMode2.valueOf(width, height));
                } catch (IllegalArgumentException ex) {
                    setResolution(TeraConstants.VideoMode2.NOTSUPPORTED);
                    LOG.log(Level.ERROR, "set resolution to NOTSUPPORTED", ex);
                }
            }
        }
        
        // Time
        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIME});
        }
        int time = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIME)) {
            setTime(time);
        }
        
        // The timeout follows the time directly, matching the write order.
        int timeout = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEOUT)) {
            setTimeout(timeout);
        }
        
        // Only these versions carry the trailing block; for older ones the hostname falls back to
        // the address string in the else branch.
        if (Version.greaterOrEquals(
            getConfigDataManager().getConfigMetaData().getVersion(),
            Version.ClassicConfig.V0307,
            Version.ClassicConfigSnmp.V0307,
            Version.NextGenConfig.V0100
        )) {
            // FullName
            String fullname;
            if (Version.greaterOrEquals(
                getConfigDataManager().getConfigMetaData().getVersion(),
                Version.ClassicConfig.V0403,
                Version.NextGenConfig.V0100
            )) {
                fullname = cfgReader.readString(48);
            } else {
                fullname = cfgReader.readString(32);
            }
            // An empty full-name slot keeps the value taken from the user slot; for example, a
            // user of "abc" with an empty full name leaves fullName as "abc".
            if (!fullname.isEmpty() && !isPropertyChangedByUI(PROPERTY_FULLNAME)) {
                setFullName(fullname);
            }
            
            // Url/Hostname
            String url = cfgReader.readString(getType() == TeraConstants.Remote.Type.WEB ? 128 : 64);
            if (!isPropertyChangedByUI(PROPERTY_URL)) {
                setUrl(url);
            }
            
            // For non-WEB types the hostname is the slot text when it is non-empty; otherwise it
            // is the address read above, converted to a string.
            if (getType() != TeraConstants.Remote.Type.WEB) {
                if (!isPropertyChangedByUI(PROPERTY_HOSTNAME)) {
                    if (!url.isEmpty()) {
                        setHostName(url);
                    } else {
                        setHostName(IpUtil.getAddressString(newAddress));
                    }
                }
                
                // Reserved/Password
                String reserved = cfgReader.readString(60);
                if (getType() == TeraConstants.Remote.Type.VNC) {
                    if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
                        setPassword(reserved);
                    }
                } else {
                    if (!isPropertyChangedByUI(PROPERTY_RESERVED)) {
                        setReserved(reserved);
                    }
                }
            } else { // WEB
                if (url.isEmpty() && IpUtil.isValidIp(IpUtil.getAddressString(newAddress))) {
                    String customUrl = IpUtil.getAddressString(newAddress);
                    if(port != 0) {
                        customUrl += String.format(":%s", String.valueOf(port));
                    }
                    setUrl(customUrl);
                }
            }
        } else {
            // Records before V0307 have no hostname text, so the hostname comes only from the
            // address bytes.
            if (!isPropertyChangedByUI(PROPERTY_HOSTNAME)) {
                setHostName(IpUtil.getAddressString(newAddress));
            }
        }
    }

    @Override
    public void delete(boolean internalCommit) {
        // The delete bit is set first, firing its own status event, and initDefaults then resets
        // every field through its setter.
        setStatusDelete(true);
        initDefaults();
        if (internalCommit) {
            // Only an internal commit commits here, at the threshold from getThreshold();
            // otherwise the changes are left uncommitted for the caller.
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // The no-argument form always commits the deletion.
        delete(true);
    }
    
}
