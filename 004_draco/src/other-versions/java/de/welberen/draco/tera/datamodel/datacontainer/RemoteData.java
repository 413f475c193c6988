/*
 * Holds one remote-connection entry of a configuration and converts it to and from a fixed-layout
 * binary record. Each setter stores its value and fires a property change named after the field,
 * which the inherited commit/rollback handling can later undo through rollbackImplImpl. Two int
 * words, status and option, pack boolean flags whose masks are listed in BIT_FIELD_MAP, and the
 * flag accessors read and rewrite the whole word. writeData and readData must visit the fields in
 * the same order with the same string widths, and both change layout with the configuration
 * version and with whether the entry type is WEB.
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
import de.welberen.draco.tera.datamodel.TeraConstants.REMOTE;
import de.welberen.draco.tera.datamodel.TeraConstants.VideoMode2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves as a DataObject (getId and getName) and as a Communicatable whose state goes through
 * readData and writeData against the configuration stream.
 */
public class RemoteData extends AbstractData implements DataObject, Communicatable {

    /**
     * Used only for FINER per-field tracing and for SEVERE reports when a read value cannot be
     * mapped.
     */
    private static final Logger LOG = Logger.getLogger(RemoteData.class.getName());

    /**
     * Property names take the form "RemoteData.<Field>"; names for single flags add a third
     * segment, so PROPERTY_STATUS_NEW is "RemoteData.Status.New".
     */
    public static final String PROPERTY_BASE = "RemoteData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_UPDATEGRID = PROPERTY_BASE + FIELD_STATUS + ".UpdateGrid";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_BASE + FIELD_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_NEW = PROPERTY_BASE + FIELD_STATUS + ".New";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_BASE + FIELD_STATUS + ".Active";
    public static final String PROPERTY_STATUS_AUTOSTART = PROPERTY_BASE + FIELD_STATUS + ".AutoStart";
    public static final String PROPERTY_STATUS_AUTOCLOSE = PROPERTY_BASE + FIELD_STATUS + ".AutoClose";
    public static final String PROPERTY_STATUS_AUTOLOGIN = PROPERTY_BASE + FIELD_STATUS + ".AutoLogin";
    public static final String FIELD_OPTION = "Option";
    public static final String PROPERTY_OPTION = PROPERTY_BASE + FIELD_OPTION;
    public static final String PROPERTY_OPTION_FULLSCREEN = PROPERTY_BASE + FIELD_OPTION + ".Fullscreen";
    public static final String PROPERTY_OPTION_SOUND = PROPERTY_BASE + FIELD_OPTION + ".Sound";
    public static final String PROPERTY_OPTION_SOUND_REMOTE = PROPERTY_BASE + FIELD_OPTION + ".SoundRemote";
    public static final String PROPERTY_OPTION_SSO_LOGIN = PROPERTY_BASE + FIELD_OPTION + ".SsoLogin";
    public static final String PROPERTY_OPTION_DUAL_HEAD = PROPERTY_BASE + FIELD_OPTION + ".DualHead";
    public static final String PROPERTY_OPTION_VMW_BLAST = PROPERTY_BASE + FIELD_OPTION + ".VmwBlast";
    public static final String PROPERTY_OPTION_VMW_APPLICATION = PROPERTY_BASE + FIELD_OPTION + ".VmwApplication";
    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    /**
     * FIELD_USER has no matching property because it only labels log lines for the user slot,
     * whose value is the full name.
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
    public static final String FIELD_RESERVED = "Reserved";
    public static final String PROPERTY_RESERVED = PROPERTY_BASE + FIELD_RESERVED;
    public static final String FIELD_INTERNALCHANGE = "InternalChange";
    public static final String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    /**
     * Maps each packed property (PROPERTY_STATUS, PROPERTY_OPTION) to the named bits inside it, so
     * callers can list the flags without knowing the masks.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // BIT_FIELD_VALUES
        final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        // The status masks use the four top bits and the three lowest bits; the same literals
        // appear again in the isStatus and setStatus accessors, so a mask change must be made in
        // both places.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEGRID, 0x10000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW, 0x40000000));
        // Integer.MIN_VALUE is 0x80000000, the sign bit, so a status with the active flag set is a
        // negative int.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, Integer.MIN_VALUE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOSTART, 0x01));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOCLOSE, 0x02));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AUTOLOGIN, 0x04));
        final Collection<BitFieldEntry> bitMapOption = new HashSet<>();
        // The option masks use bits 0x01 to 0x10 plus 0x100 and 0x200, and they match the literals
        // in the option accessors.
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_FULLSCREEN, 0x01));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND, 0x02));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SOUND_REMOTE, 0x04));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_SSO_LOGIN, 0x08));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_DUAL_HEAD, 0x10));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_VMW_APPLICATION, 0x200));
        bitMapOption.add(new BitFieldEntry(PROPERTY_OPTION_VMW_BLAST, 0x100));
        // BIT_FIELD_MAP
        final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        // Both the inner collections and the outer map are wrapped unmodifiable, so the shared
        // static table cannot be altered by callers.
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        bitMaps.put(PROPERTY_OPTION, Collections.unmodifiableCollection(bitMapOption));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    /**
     * Bit word for the status flags; the flag accessors change it only through setStatus, so each
     * flag change fires PROPERTY_STATUS with the whole old and new word.
     */
    private int status;
    private REMOTE.Type type;
    private String name = "";
    private String password = "";
    private String domain = "";
    /**
     * Four bytes by default; readData sizes its read buffer from this array's current length, so
     * its length sets how many address values are read.
     */
    private byte[] address = new byte[]{0, 0, 0, 0};
    private String hostname = "";
    private int port = 0;
    private int width;
    private int height;
    private VideoMode2 resolution;
    /**
     * Bit word for the option flags, including the two bits behind the VMware protocol and type
     * accessors.
     */
    private int option;
    private int time;
    private int timeout;
    private String fullName;
    private String url;
    private String reserved;

    private boolean internalChange = false;

    /**
     * The base constructor runs first, then initCommitRollback is called before any field is used.
     */
    public RemoteData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Every value is reset through its setter rather than by direct assignment, so each reset
        // fires a property change like an ordinary edit.
        setStatus(0);
        setType(REMOTE.Type.NONE);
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
        // The public id is one-based while the object index is zero-based, so the object with oid
        // 0 reports id 1.
        return super.getOId() + 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        final int oldStatus = this.status;
        this.status = status;
        // Passing the old and new word lets listeners and rollback see every flag change in a
        // single event.
        firePropertyChange(PROPERTY_STATUS, oldStatus, this.status);
    }

    /**
     * Delete flag, mask 0x20000000; each flag getter tests its mask in the current status through
     * Utilities.areBitsSet.
     */
    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), 0x20000000);
    }

    /**
     * Passes the current status, the flag and the mask to Utilities.setBits and stores the result
     * through setStatus, so only the full-word PROPERTY_STATUS event is fired, never the per-flag
     * name.
     */
    public void setStatusDelete(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x20000000));
    }

    public boolean isStatusNew() {
        return Utilities.areBitsSet(getStatus(), 0x40000000);
    }

    public void setStatusNew(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x40000000));
    }

    /**
     * Tests the sign bit of status.
     */
    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), Integer.MIN_VALUE);
    }

    /**
     * Changes only the sign bit through Utilities.setBits, leaving the other flags as they are in
     * the stored word.
     */
    public void setStatusActive(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, Integer.MIN_VALUE));
    }

    /**
     * The auto start, auto close and auto login flags use the low bits 0x01, 0x02 and 0x04.
     */
    public boolean isStatusAutoStart() {
        return Utilities.areBitsSet(getStatus(), 0x01);
    }

    public void setStatusAutoStart(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x01));
    }

    public boolean isStatusAutoClose() {
        return Utilities.areBitsSet(getStatus(), 0x02);
    }

    public void setStatusAutoClose(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x02));
    }

    public boolean isStatusAutoLogin() {
        return Utilities.areBitsSet(getStatus(), 0x04);
    }

    public void setStatusAutoLogin(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x04));
    }

    public REMOTE.Type getType() {
        return type;
    }

    public void setType(final REMOTE.Type type) {
        final REMOTE.Type oldType = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldType, type);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        final String oldName = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldName, name);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        final String oldPassword = this.password;
        this.password = password;
        firePropertyChange(PROPERTY_PASSWORD, oldPassword, this.password);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        final String oldDomain = this.domain;
        this.domain = domain;
        firePropertyChange(PROPERTY_DOMAIN, oldDomain, domain);
    }

    /**
     * Returns a copy, so changes to the returned array do not reach the stored address.
     */
    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }

    /**
     * Arrays.copyOf throws NullPointerException on a null array, so a null address fails here
     * before any field changes.
     */
    public void setAddress(final byte[] address) {
        final byte[] oldAddress = this.address;
        // The old array is replaced rather than changed in place, so the oldAddress in the event
        // still holds the previous bytes.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldAddress, this.address);
    }

    public String getHostName() {
        return hostname;
    }

    public void setHostName(final String hostname) {
        final String oldHostname = this.hostname;
        this.hostname = hostname;
        firePropertyChange(PROPERTY_HOSTNAME, oldHostname, this.hostname);
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        final int oldPort = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldPort, this.port);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        final int oldWidth = this.width;
        this.width = width;
        firePropertyChange(PROPERTY_WIDTH, oldWidth, this.width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        final int oldHeight = this.height;
        this.height = height;
        firePropertyChange(PROPERTY_HEIGHT, oldHeight, this.height);
    }

    public VideoMode2 getResolution() {
        return this.resolution;
    }

    /**
     * When a resolution is set, writeData writes its width and height in place of the width and
     * height fields.
     */
    public void setResolution(final VideoMode2 resolution) {
        VideoMode2 oldResolution = this.resolution;
        this.resolution = resolution;
        firePropertyChange(PROPERTY_RESOLUTION, oldResolution, this.resolution);
    }

    public int getOption() {
        return option;
    }

    /**
     * All option flag setters below go through here, so the fired event always carries the whole
     * option word.
     */
    public void setOption(final int option) {
        final int oldOption = this.option;
        this.option = option;
        firePropertyChange(PROPERTY_OPTION, oldOption, this.option);
    }

    /**
     * Option flags: full screen 0x01, sound 0x02, remote sound 0x04, single sign-on 0x08, dual
     * head 0x10.
     */
    public boolean isFullScreen() {
        return Utilities.areBitsSet(getOption(), 0x01);
    }

    public void setFullScreen(final boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x01));
    }

    public boolean isSoundEnabled() {
        return Utilities.areBitsSet(getOption(), 0x02);
    }

    public void setSoundEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x02));
    }

    public boolean isSoundRemoteEnabled() {
        return Utilities.areBitsSet(getOption(), 0x04);
    }

    public void setSoundRemoteEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x04));
    }

    public boolean isSsoLoginEnabled() {
        return Utilities.areBitsSet(getOption(), 0x08);
    }

    public void setSsoLoginEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x08));
    }

    public boolean isDualHeadEnabled() {
        return Utilities.areBitsSet(getOption(), 0x10);
    }

    public void setDualHeadEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x10));
    }

    /**
     * Bit 0x100 is read and written only through the protocol accessors below.
     */
    private boolean isBlastEnabled() {
        return Utilities.areBitsSet(getOption(), 0x100);
    }

    private void setBlastEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x100));
    }

    /**
     * Bit 0x200 is read and written only through the VMware type accessors below.
     */
    private boolean isApplicationEnabled() {
        return Utilities.areBitsSet(getOption(), 0x200);
    }

    private void setApplicationEnabled(boolean enabled) {
        setOption(Utilities.setBits(getOption(), enabled, 0x200));
    }

    public REMOTE.Protocol getVmwProtocol() {
        // A clear 0x100 bit reads as PCOIP, so a fresh option word of 0 reports PCOIP.
        return isBlastEnabled() ? REMOTE.Protocol.BLAST : REMOTE.Protocol.PCOIP;
    }

    public void setVmwProtocol(final REMOTE.Protocol protocol) {
        // Any protocol other than BLAST, null included, clears the bit.
        setBlastEnabled(protocol == REMOTE.Protocol.BLAST);
    }

    public REMOTE.VmType getVmwType() {
        // A clear 0x200 bit reads as DESKTOP.
        return isApplicationEnabled() ? REMOTE.VmType.APPLICATION : REMOTE.VmType.DESKTOP;
    }

    public void setVmwType(final REMOTE.VmType vmType) {
        // Any value other than APPLICATION clears the bit, which reads back as DESKTOP.
        setApplicationEnabled(vmType == REMOTE.VmType.APPLICATION);
    }

    public int getTime() {
        return time;
    }

    public void setTime(final int time) {
        final int oldTime = this.time;
        this.time = time;
        firePropertyChange(PROPERTY_TIME, oldTime, this.time);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(final int timeout) {
        final int oldTimeout = this.timeout;
        this.timeout = timeout;
        firePropertyChange(PROPERTY_TIMEOUT, oldTimeout, this.timeout);
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(final String fullName) {
        String oldFullName = this.fullName;
        this.fullName = fullName;
        firePropertyChange(PROPERTY_FULLNAME, oldFullName, this.fullName);
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        String oldUrl = this.url;
        this.url = url;
        firePropertyChange(PROPERTY_URL, oldUrl, this.url);
    }

    public String getReserved() {
        return this.reserved;
    }

    public void setReserved(final String reserved) {
        String oldReserved = this.reserved;
        this.reserved = reserved;
        firePropertyChange(PROPERTY_RESERVED, oldReserved, this.reserved);
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    /**
     * Marks the entry deleted and commits straight away.
     */
    @Override
    public void delete() {
        delete(true);
    }

    /**
     * Fires PROPERTY_INTERNALCHANGE like the other setters, so this flag is tracked and can be
     * rolled back.
     */
    public void setInternalChange(final boolean internalChange) {
        final boolean oldInternalChange = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldInternalChange, this.internalChange);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_STATUS.equals(propertyName)) {
            // Status and option are recorded as whole words, so restoring the word brings back
            // every flag inside it at once.
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(REMOTE.Type.class.cast(value));
        } else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_PASSWORD.equals(propertyName)) {
            setPassword(String.class.cast(value));
        } else if (PROPERTY_DOMAIN.equals(propertyName)) {
            setDomain(String.class.cast(value));
        } else if (PROPERTY_ADDRESS.equals(propertyName)) {
            // setAddress copies the array again, so the recorded array is not shared with the
            // field.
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
            setResolution(VideoMode2.class.cast(value));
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
        Level logLevel = Level.FINER;
        // The level check is done once, so no log argument arrays are built when FINER is off.
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        cfgWriter.writeInteger(getType().getId());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        // The number after each string is the fixed slot width, and readData must read the same
        // width at the same position.
        cfgWriter.writeString(getName(), 16);
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_USER});
        // The user slot is filled with the full name; when the manager reports anonymized output,
        // the user, password, full name, URL, hostname and reserved values are written as empty
        // strings, while the name and domain are still written.
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 16);
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PASSWORD});
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getPassword(), 16);
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_DOMAIN});
        cfgWriter.writeString(getDomain(), 32);
        // At version 196615 and above, a hostname that is a valid IP literal replaces the stored
        // address before it is written, assigned straight to the field rather than through
        // setAddress, so no property change is fired.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196615) {
            final String hostname = getHostName();
            if (IpUtil.isValidIp(hostname)) {
                this.address = IpUtil.getAddressByte(hostname);
            }
        }
        // address bytes are stored in reverse order
        for (int i = address.length; i > 0; i--) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, (i - 1)});
            // For the bytes {a0, a1, a2, a3} the values go out as a3, a2, a1, a0, each through
            // write4Byte; readData fills its array from the last index down to restore the
            // original order.
            cfgWriter.write4Byte(address[i - 1]);
        }
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        cfgWriter.writeInteger(getPort());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_WIDTH});
        // On the wire, width and height come from the resolution when one is set, otherwise from
        // the width and height fields.
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getWidth() : getWidth());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HEIGHT});
        // The height follows the same rule as the width, so a resolution with only one of the two
        // fields also set still writes both values from the resolution.
        cfgWriter.writeInteger(getResolution() != null ? getResolution().getHeight() : getHeight());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_OPTION});
        cfgWriter.writeInteger(getOption());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TIME});
        cfgWriter.writeInteger(getTime());
        // The timeout follows the time with no log line of its own.
        cfgWriter.writeInteger(getTimeout());
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196615) {
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FULLNAME});
            // At version 196615 and above the full name is written a second time, in a 32-wide
            // slot, after the 16-wide user slot.
            cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getFullName(), 32);
            if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_URL});
            // WEB entries fill one 128-wide slot with the URL; other types write the hostname in a
            // 64-wide slot and then 60 reserved characters, and readData expects the same split.
            if (getType() == REMOTE.Type.WEB) {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getUrl(), 128);
            } else {
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getHostName(), 64);
                if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RESERVED});
                cfgWriter.writeString(getConfigDataManager().isAnonymized() ? "" : getReserved(), 60);
            }
        }
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        final int type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            try {
                // REMOTE.Type.valueOf throws IllegalArgumentException for an unknown id; the entry
                // then becomes NONE and a SEVERE line is logged instead of failing the whole read.
                setType(REMOTE.Type.valueOf(type));
            } catch (IllegalArgumentException ex) {
                setType(REMOTE.Type.NONE);
                LOG.log(Level.SEVERE, "set type to NONE", ex);
            }
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        final String name = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_USER});
        // The user slot is applied to the full name; with a newer version a non-empty 32-wide full
        // name read later replaces it.
        final String user = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_FULLNAME)) {
            setFullName(user);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PASSWORD});
        final String pwd = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_PASSWORD)) {
            setPassword(pwd);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_DOMAIN});
        final String domain = cfgReader.readString(32);
        if (!isPropertyChangedByUI(PROPERTY_DOMAIN)) {
            setDomain(domain);
        }
        // The buffer has the current address's length, four values by default.
        final byte[] newAddress = new byte[address.length];
        for (int i = newAddress.length; i > 0; i--) {
            if (isLoggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, (i - 1)});
            // Fills from the last index down, the reverse of the order writeData uses, so the
            // bytes come back in their stored order.
            newAddress[i - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        final int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_WIDTH});
        // Width and height are both read before the mapping is tried, so a failed mapping still
        // leaves the stream at the option field.
        final int width = cfgReader.readInteger();
        final int height = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RESOLUTION)) {
            try {
                // The pair becomes a VideoMode2; a pair with no matching mode becomes NOTSUPPORTED
                // with a SEVERE log line, and the width and height fields themselves are not set
                // here.
                setResolution(VideoMode2.valueOf(width, height));
            } catch (IllegalArgumentException ex) {
                setResolution(VideoMode2.NOTSUPPORTED);
                LOG.log(Level.SEVERE, "set resolution to NOTSUPPORTED", ex);
            }
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OPTION});
        final int option = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OPTION)) {
            setOption(option);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TIME});
        final int time = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIME)) {
            setTime(time);
        }
        final int timeout = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEOUT)) {
            setTimeout(timeout);
        }

        // Records at version 196615 or above carry the full name, the URL or hostname slot and,
        // for non-WEB types, the reserved text.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196615) {
            final String fullname = cfgReader.readString(32);
            // An empty full name is skipped, so the value taken from the user slot is kept.
            if (!fullname.isEmpty() && !isPropertyChangedByUI(PROPERTY_FULLNAME)) {
                setFullName(fullname);
            }

            // The slot width depends on the type already applied above: 128 for WEB, 64 for the
            // others, matching writeData.
            final String url = cfgReader.readString(getType() == REMOTE.Type.WEB ? 128 : 64);
            if (!isPropertyChangedByUI(PROPERTY_URL)) {
                setUrl(url);
            }

            // For non-WEB types the slot holds a hostname; when it is empty the hostname falls
            // back to the dotted form of the address just read.
            if (getType() != REMOTE.Type.WEB) {
                if (!isPropertyChangedByUI(PROPERTY_HOSTNAME)) {
                    if (!url.isEmpty()) {
                        setHostName(url);
                    } else {
                        setHostName(IpUtil.getAddressString(newAddress));
                    }
                }
                // Only non-WEB records carry the 60-wide reserved slot, so WEB records skip this
                // read.
                final String reserved = cfgReader.readString(60);
                if (!isPropertyChangedByUI(PROPERTY_RESERVED)) {
                    setReserved(reserved);
                }
            } else {
                // A WEB entry with an empty URL and a valid IP address gets a URL built from that
                // address, ignoring any UI change to the URL.
                if (url.isEmpty() && IpUtil.isValidIp(IpUtil.getAddressString(newAddress))) {
                    String customUrl = IpUtil.getAddressString(newAddress);
                    if (port != 0) {
                        customUrl += String.format(":%s", String.valueOf(port));
                    }
                    setUrl(customUrl);
                }
            }
        } else {
            // Older records have no hostname slot, so the hostname is always derived from the
            // address bytes.
            if (!isPropertyChangedByUI(PROPERTY_HOSTNAME)) {
                setHostName(IpUtil.getAddressString(newAddress));
            }
        }
    }

    @Override
    public void delete(boolean fireUpdate) {
        setStatusDelete(true);
        initDefaults();
        if (fireUpdate) {
            // Commits using the threshold from getThreshold.
            commit(getThreshold());
        }
    }
}
