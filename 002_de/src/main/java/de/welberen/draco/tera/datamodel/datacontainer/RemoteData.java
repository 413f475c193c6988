/*
 * Holds one remote-connection entry of the configuration and moves it to and from the binary
 * config stream. Every setter stores its value and fires a property change under a PROPERTY_*
 * name, and rollbackImplImpl replays such a name and old value through the same setters. The ints
 * status and option are bit sets: their single-bit accessors read or rewrite the whole int, and
 * BIT_FIELD_MAP lists their bits. writeData and readData walk the same sequence of fixed-width
 * slots, with widths and trailing slots chosen by the config version and by the type, so the two
 * methods must change together.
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
import de.welberen.draco.tera.datamodel.TeraConstants.Remote;
import de.welberen.draco.tera.datamodel.TeraConstants.Remote.Type;
import de.welberen.draco.tera.datamodel.TeraConstants.VideoMode2;
import de.welberen.draco.tera.datamodel.Version;

import java.lang.System.Logger.Level;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RemoteData extends AbstractData implements DataObject, Communicatable {

    private static final System.Logger LOG = System.getLogger(RemoteData.class.getName());

    /**
     * Property names are PROPERTY_BASE plus a FIELD_* part. The bare FIELD_* parts appear only in
     * the read/write debug logs, while the full names key the property changes, the rollback
     * dispatch and the isPropertyChangedByUI checks in readData.
     */
    public static final String PROPERTY_BASE = "RemoteData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Names for single status bits; in this class they are used only as keys in BIT_FIELD_MAP,
     * since the bit setters below fire PROPERTY_STATUS with the whole int.
     */
    public static final String PROPERTY_STATUS_UPDATEGRID = PROPERTY_STATUS + ".UpdateGrid";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_NEW = PROPERTY_STATUS + ".New";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_AUTOSTART = PROPERTY_STATUS + ".AutoStart";
    public static final String PROPERTY_STATUS_AUTOCLOSE = PROPERTY_STATUS + ".AutoClose";
    public static final String PROPERTY_STATUS_AUTOLOGIN = PROPERTY_STATUS + ".AutoLogin";
    public static final String FIELD_OPTION = "Option";
    public static final String PROPERTY_OPTION = PROPERTY_BASE + FIELD_OPTION;
    /**
     * Names for single option bits, used only in BIT_FIELD_MAP; the option bit setters fire
     * PROPERTY_OPTION with the whole int.
     */
    public static final String PROPERTY_OPTION_FULLSCREEN = PROPERTY_OPTION + ".Fullscreen";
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
    /**
     * FIELD_USER has no property or field of its own: its slot in the stream carries the full
     * name, and it only labels that slot in the logs.
     */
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
    /**
     * On VNC entries the reserved slot of the stream carries the password instead of this value.
     */
    public static final String FIELD_RESERVED = "Reserved";
    public static final String PROPERTY_RESERVED = PROPERTY_BASE + FIELD_RESERVED;
    /**
     * Only initDefaults, its setter and rollback touch this flag here; it is not part of the
     * stream.
     */
    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;
    /**
     * Maps each bit-set property, PROPERTY_STATUS and PROPERTY_OPTION, to entries that pair a
     * sub-property name with its mask. The map and both collections are wrapped unmodifiable, and
     * because they are built from HashSets their iteration order is not defined.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEGRID, TeraConstants.Remote.Status.UPDATEGRID));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, TeraConstants.Remote.Status.DELETE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW, TeraConstants.Remote.Status.NEW));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, TeraConstants.Remote.Status.ACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOSTART, TeraConstants.Remote.Status.AUTOSTART));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOCLOSE, TeraConstants.Remote.Status.AUTOCLOSE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOLOGIN, TeraConstants.Remote.Status.AUTOLOGIN));
        Collection<BitFieldEntry> bitMapOption = new HashSet<>();
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_FULLSCREEN, TeraConstants.Remote.Option.FULLSCREEN));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND, TeraConstants.Remote.Option.SOUND));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND_REMOTE, TeraConstants.Remote.Option.SOUND_REMOTE));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SSO_LOGIN, TeraConstants.Remote.Option.SSO_LOGIN));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_DUAL_HEAD, TeraConstants.Remote.Option.DUAL_HEAD));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_VMW_APPLICATION, TeraConstants.Remote.Option.VMW_APPLICATION));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_VMW_BLAST, TeraConstants.Remote.Option.VMW_BLAST));
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        bitMaps.put(PROPERTY_OPTION, Collections.unmodifiableCollection(bitMapOption));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    /**
     * Bit set of TeraConstants.Remote.Status masks, always stored as a whole int through
     * setStatus.
     */
    private int status;
    /**
     * Starts null until initDefaults, readData or setType runs; writeData calls getType().getId(),
     * so a type must be set before writing.
     */
    private TeraConstants.Remote.Type type;
    private String name = "";
    private String password = "";
    private String domain = "";
    /**
     * Four bytes by default. writeData writes one entry per element and readData sizes its buffer
     * from this array's length, so the length fixes that part of the record layout. It is copied
     * on get and set.
     */
    private byte[] address = new byte[4];
    private String hostname = "";
    private int port = 0;
    /**
     * Width and height are written only when resolution is null; readData sets resolution from the
     * stream, not these two fields.
     */
    private int width;
    private int height;
    private VideoMode2 resolution;
    /**
     * Bit set of TeraConstants.Remote.Option masks, always stored as a whole int through
     * setOption.
     */
    private int option;
    private int time;
    private int timeout;
    /**
     * fullName, url and reserved start null; initDefaults sets them to empty strings.
     */
    private String fullName;
    private String url;
    private String reserved;
    private boolean internalChange = false;

    /**
     * The constructor does not call initDefaults, so type, resolution and the three trailing
     * strings stay null until a setter, initDefaults or readData runs.
     */
    public RemoteData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setStatus(0);
        setType(Remote.Type.NONE);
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
        return getOId() + 1;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Replaces all status bits at once. The single-bit setters below route through here, so
     * listeners see PROPERTY_STATUS with the complete new int, not a per-bit property.
     */
    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Each is/set pair reads or rewrites one Remote.Status mask: the setter passes the current
     * status, the flag and the mask to Utilities.setBits and stores the result through setStatus,
     * firing one PROPERTY_STATUS change per call.
     */
    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Remote.Status.DELETE);
    }

    public void setStatusDelete(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Remote.Status.DELETE));
    }

    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Remote.Status.NEW);
    }

    public void setStatusNew(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Remote.Status.NEW));
    }

    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Remote.Status.ACTIVE);
    }

    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Remote.Status.ACTIVE));
    }

    public boolean isStatusAutoStart() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Remote.Status.AUTOSTART);
    }

    public void setStatusAutoStart(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Remote.Status.AUTOSTART));
    }

    public boolean isStatusAutoClose() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Remote.Status.AUTOCLOSE);
    }

    public void setStatusAutoClose(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Remote.Status.AUTOCLOSE));
    }

    public boolean isStatusAutoLogin() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Remote.Status.AUTOLOGIN);
    }

    public void setStatusAutoLogin(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Remote.Status.AUTOLOGIN));
    }

    public Type getType() {
        return type;
    }

    /**
     * The type later picks the stream layout: VNC moves the password into the reserved slot, and
     * WEB replaces the hostname and reserved slots with a single URL slot.
     */
    public void setType(Type type) {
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

    /**
     * Returns a copy, so changing the result does not change this entry.
     */
    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }

    /**
     * Stores a copy; a null array throws NullPointerException at address.length. The previous
     * array is passed as the old value, so listeners get two distinct arrays.
     */
    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public String getHostName() {
        return hostname;
    }

    /**
     * readData fills the hostname from the URL slot or, when that is empty, from the address
     * bytes; writeData turns a hostname that IpUtil accepts as an IP back into address bytes.
     */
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

    public VideoMode2 getResolution() {
        return resolution;
    }

    /**
     * readData sets this from the stored width and height via VideoMode2.valueOf, falling back to
     * NOTSUPPORTED when the pair is not accepted.
     */
    public void setResolution(VideoMode2 resolution) {
        VideoMode2 oldValue = this.resolution;
        this.resolution = resolution;
        firePropertyChange(PROPERTY_RESOLUTION, oldValue, this.resolution);
    }

    public int getOption() {
        return option;
    }

    /**
     * Replaces all option bits at once; the single-option setters below route through here.
     */
    public void setOption(int option) {
        int oldValue = this.option;
        this.option = option;
        firePropertyChange(PROPERTY_OPTION, oldValue, this.option);
    }

    /**
     * Each option pair reads or rewrites one Remote.Option mask, storing the result through
     * setOption so one PROPERTY_OPTION change fires per call.
     */
    public boolean isFullScreen() {
        return Utilities.areBitsSet(getOption(), TeraConstants.Remote.Option.FULLSCREEN);
    }

    public void setFullScreen(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, TeraConstants.Remote.Option.FULLSCREEN));
    }

    public boolean isSoundEnabled() {
        return Utilities.areBitsSet(getOption(), TeraConstants.Remote.Option.SOUND);
    }

    public void setSoundEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, TeraConstants.Remote.Option.SOUND));
    }

    public boolean isSoundRemoteEnabled() {
        return Utilities.areBitsSet(getOption(), TeraConstants.Remote.Option.SOUND_REMOTE);
    }

    public void setSoundRemoteEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, TeraConstants.Remote.Option.SOUND_REMOTE));
    }

    public boolean isSsoLoginEnabled() {
        return Utilities.areBitsSet(getOption(), TeraConstants.Remote.Option.SSO_LOGIN);
    }

    public void setSsoLoginEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, TeraConstants.Remote.Option.SSO_LOGIN));
    }

    public boolean isDualHeadEnabled() {
        return Utilities.areBitsSet(getOption(), TeraConstants.Remote.Option.DUAL_HEAD);
    }

    public void setDualHeadEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, TeraConstants.Remote.Option.DUAL_HEAD));
    }

    /**
     * The two VMware bits stay private and are reached only through the protocol and VM-type
     * accessors below.
     */
    private boolean isBlastEnabled() {
        return Utilities.areBitsSet(getOption(), TeraConstants.Remote.Option.VMW_BLAST);
    }

    private void setBlastEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, TeraConstants.Remote.Option.VMW_BLAST));
    }

    private boolean isApplicationEnabled() {
        return Utilities.areBitsSet(getOption(), TeraConstants.Remote.Option.VMW_APPLICATION);
    }

    private void setApplicationEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, TeraConstants.Remote.Option.VMW_APPLICATION));
    }

    /**
     * A clear VMW_BLAST bit reads as PCOIP, so an entry with option 0 reports PCOIP.
     */
    public Remote.Protocol getVmwProtocol() {
        return isBlastEnabled() ? Remote.Protocol.BLAST : Remote.Protocol.PCOIP;
    }

    /**
     * Any protocol other than BLAST, null included, clears the bit and so reads back as PCOIP.
     */
    public void setVmwProtocol(Remote.Protocol protocol) {
        setBlastEnabled(protocol == Remote.Protocol.BLAST);
    }

    /**
     * A clear VMW_APPLICATION bit reads as DESKTOP.
     */
    public Remote.VmType getVmwType() {
        return isApplicationEnabled() ? Remote.VmType.APPLICATION : Remote.VmType.DESKTOP;
    }

    /**
     * Any VM type other than APPLICATION, null included, clears the bit and so reads back as
     * DESKTOP.
     */
    public void setVmwType(Remote.VmType vmType) {
        setApplicationEnabled(vmType == Remote.VmType.APPLICATION);
    }

    public int getTime() {
        return time;
    }

    /**
     * Time and timeout are stored as consecutive ints after the option slot in the stream.
     */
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

    /**
     * Restores one property from its old value by calling the matching setter, which fires a new
     * change. indizes is not used, and an unknown property name does nothing. The value must have
     * the setter's type: a mismatch throws ClassCastException, and a null passed for an int or
     * boolean setter throws NullPointerException on unboxing.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes,
                                    final Object value) {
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
            // setAddress copies the array, so the entry does not share the array held as the old
            // value.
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
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {

        // isLoggable is read once, so each debug line costs only a boolean test when DEBUG is off.
        final Level logLevel = Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_TYPE);
        }
        // The type is stored by its id, which readData turns back into a type with
        // Remote.Type.valueOf.
        cfgWriter.writeInteger(getType().getId());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_NAME);
        }
        // The name slot is 16 wide in every version.
        cfgWriter.writeString(getName(), 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_USER);
        }
        // The USER slot carries the full name, not a separate user value; readData reads it back
        // into fullName.
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(),
                Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PASSWORD);
        }
        // VNC entries leave the password slot empty and write the password into the reserved slot
        // of the V0307 tail instead; other types write the password here.
        if(this.getType() == Remote.Type.VNC){
            cfgWriter.writeString("", Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        } else {
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_DOMAIN);
        }
        // The domain slot is 32 wide in every version.
        cfgWriter.writeString(getDomain(), 32);

        // From V0307 on, a hostname that IpUtil accepts as an IP replaces the stored address bytes
        // before they are written, so the written bytes match the hostname; the field is assigned
        // directly, not through setAddress, so no property change fires.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0307)) {
            final String hostname = getHostName();
            if (IpUtil.isValidIp(hostname)) {
                address = IpUtil.getAddressByte(hostname);
            }
        }
        // The address is written last byte first, one write4Byte call per byte: for {a0, a1, a2,
        // a3} the order is a3, a2, a1, a0. readData fills its buffer in the same reverse order, so
        // a round trip restores the original order.
        for (int idx = address.length; idx > 0; --idx) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, idx - 1);
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PORT);
        }
        cfgWriter.writeInteger(getPort());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_WIDTH);
        }
        // The size comes from the VideoMode2 resolution when one is set, otherwise from the width
        // and height fields.
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getWidth() : getWidth());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_HEIGHT);
        }
        // Height follows the same rule as width: the resolution's height when a resolution is set,
        // else the height field.
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getHeight() : getHeight());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_OPTION);
        }
        cfgWriter.writeInteger(getOption());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_TIME);
        }
        // Time and timeout are written back to back, and only FIELD_TIME is logged for the pair.
        cfgWriter.writeInteger(getTime());
        cfgWriter.writeInteger(getTimeout());

        // The full name, URL or hostname, and reserved slots exist only from V0307; older layouts
        // end after the timeout.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0307)) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_FULLNAME);
            }
            // The full name is written a second time here, 48 wide from V0403 and 32 before.
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(),
                    Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 48 : 32);

            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_URL);
            }
            // WEB entries use one 0x80 (128) wide slot for the URL and write no reserved slot;
            // other types write the hostname into a 0x40 (64) wide slot followed by a 60 wide
            // reserved slot.
            if (getType() == TeraConstants.Remote.Type.WEB) {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getUrl(), 0x80);
            } else {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getHostName(), 0x40);

                if (isLoggable) {
                    LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_RESERVED);
                }
                // VNC puts its password in the reserved slot, matching the empty password slot
                // written earlier.
                if (this.getType() == Remote.Type.VNC) {
                    cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 60);
                } else {
                    cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getReserved(), 60);
                }
            }
        }
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {

        final Level logLevel = Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_TYPE);
        }
        int type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            try {
                // An id that Remote.Type.valueOf rejects becomes NONE and is logged at ERROR, and
                // the rest of the record is still read.
                setType(TeraConstants.Remote.Type.valueOf(type));
            } catch (IllegalArgumentException ex) {
                setType(TeraConstants.Remote.Type.NONE);
                LOG.log(System.Logger.Level.ERROR, "set type to NONE", ex);
            }
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_NAME);
        }
        String name = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_USER);
        }
        // The USER slot fills fullName; from V0307 a non-empty full name in the tail replaces it
        // later.
        String user = cfgReader.readString(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        if (!isPropertyChangedByUI(PROPERTY_FULLNAME)) {
            setFullName(user);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_PASSWORD);
        }
        String pwd = cfgReader.readString(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 32 : 16);
        // For VNC the value read here is dropped, because the password comes from the reserved
        // slot later; the slot is still read so the position stays aligned.
        if ((!(this.getType() == Remote.Type.VNC)) && !isPropertyChangedByUI(PROPERTY_PASSWORD)) {
            setPassword(pwd);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_DOMAIN);
        }
        String domain = cfgReader.readString(32);
        if (!isPropertyChangedByUI(PROPERTY_DOMAIN)) {
            setDomain(domain);
        }

        // The buffer takes the length of the current address array, which has to match the number
        // of entries writeData wrote. Bytes are filled last index first, which undoes writeData's
        // reverse order.
        byte[] newAddress = new byte[address.length];
        for (int idx = newAddress.length; idx > 0; --idx) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, idx - 1);
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_PORT);
        }
        int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_WIDTH);
        }
        // Width and height are both read before the UI check so both slots are consumed. They
        // become a VideoMode2 resolution and the width and height fields are not set; a pair that
        // valueOf rejects becomes NOTSUPPORTED and is logged at ERROR.
        int width = cfgReader.readInteger();
        int height = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RESOLUTION)) {
            try {
                setResolution(TeraConstants.VideoMode2.valueOf(width, height));
            } catch (IllegalArgumentException ex) {
                setResolution(TeraConstants.VideoMode2.NOTSUPPORTED);
                LOG.log(System.Logger.Level.ERROR, "set resolution to NOTSUPPORTED", ex);
            }
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_OPTION);
        }
        int option = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OPTION)) {
            setOption(option);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_TIME);
        }
        // Time and timeout are read back to back, as writeData wrote them, each with its own UI
        // check.
        int time = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIME)) {
            setTime(time);
        }
        int timeout = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEOUT)) {
            setTimeout(timeout);
        }

        // The URL slot width follows the type just read, matching writeData: 0x80 for WEB and 0x40
        // otherwise, so a type that differs from the one written would misalign the rest of the
        // tail.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0307)) {
            String fullname = cfgReader.readString(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0403) ? 48 : 32);
            // An empty tail full name keeps the value read from the USER slot.
            if ((!fullname.isEmpty()) && !isPropertyChangedByUI(PROPERTY_FULLNAME)) {
                setFullName(fullname);
            }
            String url = cfgReader.readString(getType() == TeraConstants.Remote.Type.WEB ? 0x80 : 0x40);
            if (!isPropertyChangedByUI(PROPERTY_URL)) {
                setUrl(url);
            }
            // For non-WEB types this slot held the hostname, so it becomes the hostname. When it
            // is empty, the hostname is built by IpUtil.getAddressString from the address bytes
            // just read.
            if (getType() != TeraConstants.Remote.Type.WEB) {
                if (!isPropertyChangedByUI(PROPERTY_HOSTNAME)) {
                    if (!url.isEmpty()) {
                        setHostName(url);
                    } else {
                        setHostName(IpUtil.getAddressString(newAddress));
                    }
                }
                // 0x3c is 60, the width writeData uses for the reserved slot. VNC entries take
                // their password from it, and other types keep it as reserved.
                final String reserved = cfgReader.readString(0x3c);
                if (this.getType() == Remote.Type.VNC) {
                    if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
                        setPassword(reserved);
                    }
                } else {
                    if (!isPropertyChangedByUI(PROPERTY_RESERVED)) {
                        setReserved(reserved);
                    }
                }
            } else {
                // WEB entries with an empty URL slot and a valid address get a URL built from that
                // address. For example, with port 8080 the result is the address string followed
                // by ":8080", and with port 0 no suffix is added. port here is the value just
                // read, not the field.
                if (url.isEmpty() && IpUtil.isValidIp(IpUtil.getAddressString(newAddress))) {
                    String customUrl = IpUtil.getAddressString(newAddress);
                    if (port != 0) {
                        customUrl += String.format(":%s", String.valueOf(port));
                    }
                    setUrl(customUrl);
                }
            }
        } else {
            // Before V0307 there is no tail, so the hostname comes from the address bytes, unless
            // the UI changed it.
            if (!isPropertyChangedByUI(PROPERTY_HOSTNAME)) {
                setHostName(IpUtil.getAddressString(newAddress));
            }
        }
    }

    @Override
    public void delete(boolean internalCommit) {
        setStatusDelete(true);
        initDefaults();
        if (internalCommit) {
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        delete(true);
    }
}
